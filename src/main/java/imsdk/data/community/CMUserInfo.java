/*
 * Holds the public profile of one user taking part in posts, comments, likes or dislikes: a
 * numeric uid, a readable id string, a nickname and a head picture address. setUserInfo overwrites
 * all four fields from another instance by plain assignment, and a null argument throws
 * NullPointerException.
 */
package imsdk.data.community;

/**
 * 类似于这里的联系人，这里的是点赞的用户。
 */
public class CMUserInfo {
    private long uid;//用户ID
    private String customUserID;//用户的可读ID
    private String nickname;//用户昵称
    private String headPicture;//用户头像地址

    public String getCustomUserID() {
        return customUserID;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public String getNickname() {
        return nickname;
    }

    public long getUid() {
        return uid;
    }

    public void setCustomUserID(String customUserID) {
        this.customUserID = customUserID;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserInfo(CMUserInfo mInfo){
        uid = mInfo.getUid();
        customUserID = mInfo.getCustomUserID();
        nickname = mInfo.getNickname();
        headPicture = mInfo.getHeadPicture();
    }
}
