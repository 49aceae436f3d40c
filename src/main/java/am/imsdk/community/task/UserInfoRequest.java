/*
 * Holds one entry of the batch opt request: target id, operation type, page size, order and time.
 * CommunityRequests fills it, and CommunityJson.toCommunityJsonArray serializes a list of these.
 */
package am.imsdk.community.task;

/**
 * Per-target entry for the batch opt request. time carries a cached time or 0.
 */
public final class UserInfoRequest {
    private long communityId;         //话题或评论id
    private int type;   //用户操作类型
    /**
     * Only getUserInfoList sets a nonzero value, read from the CMMOPLT cache; getBatchUserInfoList
     * always sets 0.
     */
    private long time;        //选填
    private int pageNum;       //每页数量
    /**
     * Both getUserInfoList and getBatchUserInfoList copy their order argument here unchanged.
     */
    private int order;     //2是话题，其余是评论

    public long getCommunityId() {
        return communityId;
    }

    public void setCommunityId(long communityId) {
        this.communityId = communityId;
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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
