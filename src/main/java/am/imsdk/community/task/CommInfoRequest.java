package am.imsdk.community.task;

/**
 * Per-topic entry for the batch comm request. time is the cached time or 0.
 */
public final class CommInfoRequest {
    private long topicId;         //话题id
    private int type; //话题类型
    private long time; //时间戳
    private int pageNum;     //每页数量

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
}
