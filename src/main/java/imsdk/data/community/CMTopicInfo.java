/*
 * Describes one post: the author's id and profile, title, text, creation time, image strings,
 * comment count, like and dislike counts, the comments, and the users behind the likes and
 * dislikes. It is a mutable holder. setTopicInfo fills it from another instance, and the
 * individual setters change single fields.
 */
package imsdk.data.community;

import java.util.List;

/**
 * 动态帖子
 */
public class CMTopicInfo {
    private long uid;//创建者ID
    private long topicId;//帖子ID
    private String topicTitle;//帖子标题
    private String topicContent;//帖子内容
    private long topicTime;//帖子创建时间
    /**
     * The getter and setter hand out this array itself, so writing into an array obtained from
     * getTopicImages also changes this post's images.
     */
    private String[] topicImages;//帖子的图片
    /**
     * commentNums is set on its own and is not derived from commInfoList, so the count and the
     * list's size can differ.
     */
    private int commentNums;//评论数量
    private int praiseNums;//赞数量
    private int despiseNums;//踩数量
    private List commInfoList;//所有评论
    private CMUserInfo topicCreator;//帖子创建者
    private List likeUsers;//点过赞的用户，即这些用户都who点过赞

    private List disLikeUsers;//点过踩的用户，即这些用户都who点过踩

    /**
     * Copies fields from mInfo by plain assignment, so the image array, comment list, creator and
     * likeUsers list become shared between the two objects. A null argument throws
     * NullPointerException at the first getter call.
     */
    public void setTopicInfo(CMTopicInfo mInfo){
        uid = mInfo.getUid();
        topicId = mInfo.getTopicId();
        topicTitle = mInfo.getTopicTitle();
        topicContent = mInfo.getTopicContent();
        topicTime = mInfo.getTopicTime();
        topicImages = mInfo.getTopicImages();
        commentNums = mInfo.getCommentNums();
        praiseNums = mInfo.getPraiseNums();
        despiseNums = mInfo.getDespiseNums();
        commInfoList = mInfo.getCommInfoList();
        topicCreator = mInfo.getTopicCreator();
        likeUsers = mInfo.getLikeUsers();
    }

    public List getCommInfoList() {
        return commInfoList;
    }

    public int getCommentNums() {
        return commentNums;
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

    public String getTopicContent() {
        return topicContent;
    }

    public CMUserInfo getTopicCreator() {
        return topicCreator;
    }

    public long getTopicId() {
        return topicId;
    }

    public String[] getTopicImages() {
        return topicImages;
    }

    public long getTopicTime() {
        return topicTime;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public long getUid() {
        return uid;
    }

    public void setCommInfoList(List commInfoList) {
        this.commInfoList = commInfoList;
    }

    public void setCommentNums(int commentNums) {
        this.commentNums = commentNums;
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

    public void setTopicContent(String topicContent) {
        this.topicContent = topicContent;
    }

    public void setTopicCreator(CMUserInfo topicCreator) {
        this.topicCreator = topicCreator;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public void setTopicImages(String[] topicImages) {
        this.topicImages = topicImages;
    }

    public void setTopicTime(long topicTime) {
        this.topicTime = topicTime;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
