package am.imsdk.community.task;

/**
 * Per-target entry for the batch opt request. commId carries a cached time or 0, and extra carries
 * the caller's mType.
 */
public final class UserInfoRequest {
    private long uid;         //uid
    private int type;   //用户操作类型
    private long commId;        //选填
    private int extra;       //选填
    private int pageNum;     //每页数量

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCommId() {
        return commId;
    }

    public void setCommId(long commId) {
        this.commId = commId;
    }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
}
