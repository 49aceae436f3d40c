/*
 * Carries one page of users who liked or disliked a post, chosen by ntype, together with the id it
 * belongs to, a flag saying whether the list is complete, and an endTime marker from the server
 * for fetching further back. setTopicOptInfo copies all five fields and shares the user list by
 * reference.
 */
package imsdk.data.community;

import java.util.List;

/**
 * 帖子的点赞或者踩信息
 */
public class CMTopicOptInfo {
    private long communityId;//动态（帖子）ID
    private int ntype;//点的动作类型：1（赞），2（踩）
    private boolean isOver;//是否获取完整个相关点赞用户信息
    private List<CMUserInfo> userInfoList;//用户信息List，里面是CMUserInfo实体类，按ntype区分是踩还是赞
    private long endTime;//从服务器往回获取的截止信息

    public long getCommunityId() {
        return communityId;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getNtype() {
        return ntype;
    }

    public List<CMUserInfo> getUserInfoList() {
        return userInfoList;
    }

    public boolean isOver() {
        return isOver;
    }

    public void setCommunityId(long communityId) {
        this.communityId = communityId;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setNtype(int ntype) {
        this.ntype = ntype;
    }

    public void setOver(boolean over) {
        isOver = over;
    }

    public void setTopicOptInfo(CMTopicOptInfo mInfo){
        communityId = mInfo.getCommunityId();
        ntype = mInfo.getNtype();
        isOver = mInfo.isOver();
        userInfoList = mInfo.getUserInfoList();
        endTime = mInfo.getEndTime();
    }

    /**
     * The raw List is stored as given; its elements are treated as CMUserInfo only when they are
     * read through getUserInfoList.
     */
    public void setUserInfoList(List userInfoList) {
        this.userInfoList = userInfoList;
    }
}
