/*
 * Holds one comment on a post as a mutable value: its post and author ids, author profile, id,
 * time, text, like and dislike counts with the matching user lists, and a deletion flag. Fields
 * start at Java defaults (0 or null) until they are set one at a time through the setters or
 * together from another instance through setCommInfo.
 */
package imsdk.data.community;

import java.util.List;

/**
 * 动态帖子的评论
 */
public class CMCommInfo {
    private long topicId;//帖子Id
    private long uid;//创建者ID
    private CMUserInfo commCreator;//评论的创建者
    private long commId;//评论id
    private long commTime;//评论创建时间
    private String commContent;//评论内容
    private int praiseNums;//赞数量
    private int despiseNums;//踩数量
    private List likeUsers;//赞过的用户，即这些用户都who点过赞
    private List disLikeUsers;//踩过的用户，即这些用户都who点过踩
    /**
     * delFlag is an int rather than a boolean, so any value given to setDelFlag is stored and
     * returned unchanged.
     */
    private int delFlag;//评论是否被删除

    /**
     * Overwrites this object's fields by reading mInfo's getters. The creator and likeUsers are
     * assigned by reference, so afterwards both objects point at the same CMUserInfo and List, and
     * a change made to that list through either object shows in both. A null mInfo throws
     * NullPointerException at the first getter call.
     */
    public void setCommInfo(CMCommInfo mInfo){
        topicId = mInfo.getTopicId();
        uid = mInfo.getUid();
        commCreator = mInfo.getCommCreator();
        commId = mInfo.getCommId();
        commTime = mInfo.getCommTime();
        commContent = mInfo.getCommContent();
        praiseNums = mInfo.getPraiseNums();
        despiseNums = mInfo.getDespiseNums();
        likeUsers = mInfo.getLikeUsers();
        delFlag = mInfo.getDelFlag();

    }

    public String getCommContent() {
        return commContent;
    }

    public CMUserInfo getCommCreator() {
        return commCreator;
    }

    public long getCommId() {
        return commId;
    }

    public long getCommTime() {
        return commTime;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public int getDespiseNums() {
        return despiseNums;
    }

    public List getDisLikeUsers() {
        return disLikeUsers;
    }

    public List getLikeUsers() {
        return likeUsers;
    }

    public int getPraiseNums() {
        return praiseNums;
    }

    public long getTopicId() {
        return topicId;
    }

    public long getUid() {
        return uid;
    }

    public void setCommContent(String commContent) {
        this.commContent = commContent;
    }

    public void setCommCreator(CMUserInfo commCreator) {
        this.commCreator = commCreator;
    }

    public void setCommId(long commId) {
        this.commId = commId;
    }

    public void setCommTime(long commTime) {
        this.commTime = commTime;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public void setDespiseNums(int despiseNums) {
        this.despiseNums = despiseNums;
    }

    public void setDisLikeUsers(List disLikeUsers) {
        this.disLikeUsers = disLikeUsers;
    }

    public void setLikeUsers(List likeUsers) {
        this.likeUsers = likeUsers;
    }

    public void setPraiseNums(int praiseNums) {
        this.praiseNums = praiseNums;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
