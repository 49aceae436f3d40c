package am.imsdk.community.task;

/**
 * Per-owner entry for the batch comm request. commId is sent as a time value: the cached time or
 * 0.
 */
public final class CommInfoRequest {
    private long uid;         //uid
    private int type; //话题类型
    private long commId; //时间戳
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

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
}
