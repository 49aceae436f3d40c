/*
 * Bundles one post's id with a batch of its comments, a flag saying whether the whole comment list
 * has been fetched, and an end_time value. setTopicCommInfo copies the id, the flag and the list
 * from another instance, and both instances then share the same List object instead of each
 * holding a copy of its elements.
 */
package imsdk.data.community;

import java.util.List;

/**
 * 动态帖子的评论，具体包括一个动态帖子的所有评论信息。
 */
public class CMTopicCommInfo {
    private long topicId;//帖子ID，为了标识对哪个帖子评论
    private boolean isOver;//是否评论取完
    private List<CMCommInfo> comminfoList;//评论列表标识，里面是CMCommInfo实体类
    private long end_time;

    public List<CMCommInfo> getComminfoList() {
        return comminfoList;
    }

    public long getEnd_time() {
        return end_time;
    }

    public long getTopicId() {
        return topicId;
    }

    public boolean isOver() {
        return isOver;
    }

    public void setComminfoList(List comminfoList) {
        this.comminfoList = comminfoList;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public void setOver(boolean over) {
        isOver = over;
    }

    public void setTopicCommInfo(CMTopicCommInfo mInfo){
        topicId = mInfo.getTopicId();
        isOver = mInfo.isOver();
        comminfoList = mInfo.getComminfoList();
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }
}
