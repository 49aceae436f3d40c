package imsdk.data.community;

import am.imsdk.cache.UserImageHelper;
import am.imsdk.community.task.CommunityRequests;
import am.imsdk.facade.CommunityActions;

import android.graphics.Bitmap;

import imsdk.data.IMMyself;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区（动态帖子）相关接口
 */
public final class IMCommunity {


    /**
     * 取消点踩
     *
     * @param commentId 评论ID
     * @param listener  {@link IMMyself.OnActionListener} 回调
     */
    public static void cancelDislikeComment(long commentId, final IMMyself.OnActionListener listener) {
        // The first argument is 1 for a topic and 2 for a comment here, and the last is 1 for like
        // and 2 for dislike, matching the other cancel methods.
        CommunityActions.sendIdRequest(2, commentId, 2, listener);
    }
    /**
     * 取消点踩
     *
     * @param topicId  帖子ID
     * @param listener {@link IMMyself.OnActionListener} 回调
     */
    public static void cancelDislikeTopic(long topicId, final IMMyself.OnActionListener listener) {
        CommunityActions.sendIdRequest(1, topicId, 2, listener);
    }
    /**
     * 取消点赞
     *
     * @param commentId 评论ID
     * @param listener  {@link IMMyself.OnActionListener} 回调
     */
    public static void cancelLikeComment(long commentId, final IMMyself.OnActionListener listener) {
        CommunityActions.sendIdRequest(2, commentId, 1, listener);
    }
    /**
     * 取消点赞
     *
     * @param topicId  帖子ID
     * @param listener {@link IMMyself.OnActionListener} 回调
     */
    public static void cancelLikeTopic(long topicId, final IMMyself.OnActionListener listener) {
        CommunityActions.sendIdRequest(1, topicId, 1, listener);
    }

    /**
     * 发布评论
     *
     * @param topicId  目标帖子ID
     * @param text     评论内容
     * @param listener {@link IMMyself.OnActionResultListener} 回调
     */
    public static void createComment(long topicId, String text, final IMMyself.OnActionResultListener listener) {
        // A comment is sent through postTopic with the topic id; only the text goes with it.
        CommunityActions.postTopic(topicId, text, listener);
    }


    /**
     * 发布帖子
     *
     * @param topicTitle 帖子主题
     * @param text       帖子内容
     * @param images     动态图片数据
     * @param listener   {@link IMMyself.OnActionResultListener} 回调
     */
    public static void createTopic(String topicTitle, String text, ArrayList images, final IMMyself.OnActionResultListener listener) {
        CommunityActions.postTopicImages(topicTitle, text, images, listener);
    }

    /**
     * 删除评论
     *
     * @param commentId 评论ID
     * @param listener  {@link IMMyself.OnActionListener} 回调
     */
    public static void deleteComment(long commentId, final IMMyself.OnActionListener listener) {
        // Deleting uses the same 1 for topic, 2 for comment target code as the like calls.
        CommunityActions.sendSimpleRequest(2, commentId, listener);
    }

    /**
     * 删除帖子
     *
     * @param topicId  帖子ID
     * @param listener {@link IMMyself.OnActionListener} 回调
     */
    public static void deleteTopic(long topicId, final IMMyself.OnActionListener listener) {
        CommunityActions.sendSimpleRequest(1, topicId, listener);
    }

    /**
     * 点踩
     *
     * @param commentId 评论ID
     * @param listener  {@link IMMyself.OnActionListener} 回调
     */
    public static void dislikeComment(long commentId, final IMMyself.OnActionListener listener) {
        // In sendObjectRequest the like or dislike type is the second argument, not the last one
        // as in sendIdRequest; keep this order when editing these calls.
        CommunityActions.sendObjectRequest(2, 2, commentId, listener);
    }

    /**
     * 点踩
     *
     * @param topicId  帖子ID
     * @param listener {@link IMMyself.OnActionListener} 回调
     */
    public static void dislikeTopic(long topicId, final IMMyself.OnActionListener listener) {
        CommunityActions.sendObjectRequest(1, 2, topicId, listener);
    }

    /**
     * 下载受限图片资源
     *
     * @param url      待下载的图片地址
     * @param listener {@link IMCommunity.onDownloadImageListener} 回调来获取下载的图片
     */
    public static void downloadImage(String url, final int width, int height, final onDownloadImageListener listener) {
        CommunityActions.downloadImage(url, width, height, listener);
    }
    /**
     * 下载受限图片资源
     *
     * @param url      待下载的图片地址
     * @param listener {@link IMCommunity.onDownloadImageListener} 回调来获取下载的图片
     */
    public static void downloadImage(String url, final onDownloadImageListener listener) {
        // Passes 0 for both width and height; the two-size overload passes the caller's values
        // straight through.
        CommunityActions.downloadImage(url, 0, 0, listener);
    }
    /**
     * 批量获取评论列表
     *
     * @param getmode    获取模式
     * @param count      当前帖子下评论数量
     * @param userInfos  多个相关ID
     * @param listener 批量的评论列表
     */
    public static void getBatchCommentList(int getmode, int count, List userInfos, final OnGetBatchCommInfoListListener listener) {
        CommunityRequests.getBatchCommInfoList(getmode, count, userInfos, listener);
    }

    /**
     * 批量获取评论列表
     *
     * @param count      当前帖子下评论数量
     * @param userInfos  多个相关ID
     * @param listener   {@link OnGetBatchCommInfoListListener} 回调
     */
    public static void getBatchCommentList(int count, List userInfos, final OnGetBatchCommInfoListListener listener){
        CommunityRequests.getBatchCommInfoList(1, count, userInfos, listener);
    }
    /**
     * 批量获取点踩用户列表
     *
     * @param nType     1帖子，2评论
     * @param count      数量
     * @param infos     多个相关ID
     * @param listener 批量用户list
     */
    public static void getBatchDisLikeUserList(int nType, int count, List infos, final OnGetBatchUserInfoListListener listener) {
        // The caller's nType of 1 for topic is sent as 2 and any other value as 1, so this inverts
        // the public code; the same mapping appears in every nType overload.
        if (nType == 1) {
            CommunityActions.getBatchUserInfoListByType(2, count, infos, listener);
        } else {
            CommunityActions.getBatchUserInfoListByType(1, count, infos, listener);
        }
    }

    /**
     * 批量获取点踩用户列表
     *
     * @param count     数量
     * @param infos     多个相关ID
     * @param listener 批量用户list
     */
    public static void getBatchDisLikeUserList(int count, List infos, final OnGetBatchUserInfoListListener listener){
        // Unlike the nType overload, this calls CommunityRequests directly with a fixed first
        // argument of 2 and 2 for dislike.
        CommunityRequests.getBatchUserInfoList(2, 2, count, infos, listener);
    }
    /**
     * 批量获取点赞用户列表
     *
     * @param nType     1帖子，2评论
     * @param count      当前帖子下赞数
     * @param infos     多个相关ID
     * @param listener 批量用户list
     */
    public static void getBatchLikeUserList(int nType, int count, List infos, final OnGetBatchUserInfoListListener listener) {
        if (nType == 1) {
            CommunityActions.getBatchUserInfoList(2, count, infos, listener);
        } else {
            CommunityActions.getBatchUserInfoList(1, count, infos, listener);
        }
    }

    /**
     * 批量获取点赞用户列表
     *
     * @param count      数量
     * @param infos       多个相关ID
     * @param listener {@link OnGetBatchUserInfoListListener} 回调
     */
    public static void getBatchLikeUserList(int count,List infos, final OnGetBatchUserInfoListListener listener){
        // Same as the dislike version but with 1 for like; the first argument of 2 is the value
        // the nType overloads send for a topic.
        CommunityRequests.getBatchUserInfoList(2, 1, count, infos, listener);
    }

    /**
     * 获取最新全部帖子列表
     *
     * @param count      想要获取的数量
     * @param listener {@link OnGetDynamicTopicsListener} 回调
     */
    public static void getNewAllTopicList(int count, final OnGetDynamicTopicsListener listener) {
        // The arguments are order, next page, list kind, uid and count. Kind 1 is all topics, 2 is
        // friends and 0 is one user's topics, with uid 0 where no user applies.
        CommunityRequests.getNewDynamicList(true, false, 1, 0, count, listener);
    }
    /**
     * 获取全部帖子列表
     *
     * @param order      获取顺序
     * @param count      想要获取的数量
     * @param listener {@link OnGetDynamicTopicsListener} 回调
     */
    public static void getNewAllTopicList(boolean order, int count, final OnGetDynamicTopicsListener listener){
        CommunityRequests.getNewDynamicList(order, false, 1, 0, count, listener);
    }

    /**
     * 获取最新好友动态帖子列表
     *
     * @param order      获取顺序
     * @param count      想要获取的数量
     * @param lastKey    最后一个的key
     * @param listener {@link OnGetDynamicTopicsListener} 回调
     */
    public static void getNewFriendsTopicList(boolean order, int count, String lastKey, final OnGetDynamicTopicsListener listener){
        CommunityActions.getDynamicTopicsFilteredByKey(order, count, lastKey,listener);
    }

    /**
     * 获取最新好友动态帖子列表
     *
     * @param order      获取顺序
     * @param count      想要获取的数量
     * @param listener {@link OnGetDynamicTopicsListener} 回调
     */
    public static void getNewFriendsTopicList(boolean order, int count, final OnGetDynamicTopicsListener listener){
        CommunityRequests.getNewDynamicList(order, false, 2, 0, count, listener);
    }

    /**
     * 获取最新好友动态帖子列表
     *
     * @param count      想要获取的数量
     * @param listener {@link OnGetDynamicTopicsListener} 回调
     */
    public static void getNewFriendsTopicList(int count, String lastKey,final OnGetDynamicTopicsListener listener) {
        CommunityActions.getDynamicTopicsFilteredByKey(true, count, lastKey,listener);
    }
    /**
     * 获取最新好友动态帖子列表
     *
     * @param count      想要获取的数量
     * @param listener {@link OnGetDynamicTopicsListener} 回调
     */
    public static void getNewFriendsTopicList(int count, final OnGetDynamicTopicsListener listener) {
        CommunityRequests.getNewDynamicList(true, false, 2, 0, count, listener);
    }

    /**
     * 获取当前某用户的帖子列表
     *
     * @param count      想要获取的数量
     * @param userName   目标用户名
     * @param listener {@link OnGetDynamicTopicsListener} 回调
     */
    public static void getNewUserTopicList(int count, String userName, final OnGetDynamicTopicsListener listener) {
        // The user name is resolved to a uid through UserImageHelper before the request is made.
        CommunityRequests.getNewDynamicList(true, false, 0, UserImageHelper.getUidByName(userName), count, listener);
    }

    /**
     * 获取当前某用户的帖子列表
     *
     * @param order      获取顺序
     * @param count      想要获取的数量
     * @param userName   目标用户名
     * @param listener {@link OnGetDynamicTopicsListener} 回调
     */
    public static void getNewUserTopicList(boolean order, int count, String userName, final OnGetDynamicTopicsListener listener){
        CommunityRequests.getNewDynamicList(order, false, 0, UserImageHelper.getUidByName(userName), count, listener);
    }




    /**
     * 获取下一批全部帖子列表
     *
     * @param count      想要获取的数量
     * @param listener {@link OnGetDynamicTopicsListener} 回调
     */
    public static void getNextAllTopicList(int count, final OnGetDynamicTopicsListener listener) {
        // The second argument true asks for the next page instead of the newest, for the same kind
        // and order.
        CommunityRequests.getNewDynamicList(true, true, 1, 0, count, listener);
    }

    /**
     * 获取下一批评论列表
     *
     * @param getmode    获取模式
     * @param totalNum   当前帖子下评论数量
     * @param topicId    目标动态帖子ID
     * @param listener 帖子评论列表
     */
    public static void getNextCommentList(int getmode, int totalNum, long topicId, final OnGetCommInfoListListener listener) {
        CommunityActions.getCommunityInfoList(getmode, totalNum, topicId, listener);
    }

    /**
     * 获取下一批评论列表
     *
     * @param totalNum   当前帖子下评论数量
     * @param topicId    目标动态帖子ID
     * @param listener 帖子评论列表
     */
    public static void getNextCommentList(int totalNum, long topicId, final OnGetCommInfoListListener listener){
        CommunityActions.getCommunityInfoList(1, totalNum, topicId, listener);
    }

    /**
     * 获取下一批点踩用户列表
     *
     * @param nType 1:帖子，2：评论
     * @param count 踩总数
     * @param targetId 帖子ID或者评论ID
     * @param listener 下一批点踩的用户
     */
    public static void getNextDisLikeUserList(int nType, int count, long targetId, final OnGetUserInfoListListener listener) {
        if (nType == 1) {
            CommunityActions.getUserInfoListByType(2, count, targetId, listener);
        } else {
            CommunityActions.getUserInfoListByType(1, count, targetId, listener);
        }
    }

    /**
     * 获取下一批点踩用户列表
     *
     * @param totalDislike 踩的总数
     * @param topicId 帖子ID
     * @param listener 下一批点踩的用户
     */
    public static void getNextDisLikeUserList(int totalDislike, long topicId, final OnGetUserInfoListListener listener){
        // Always sends 2, which the nType overload uses for a topic, so this fetches dislikes on a
        // topic id only.
        CommunityActions.getUserInfoListByType(2, totalDislike, topicId, listener);
    }
    /**
     * 获取下一批好友动态帖子列表
     *
     * @param count      想要获取的数量
     * @param listener {@link OnGetDynamicTopicsListener} 回调
     */
    public static void getNextFriendsTopicList(int count, final OnGetDynamicTopicsListener listener) {
        CommunityRequests.getNewDynamicList(true, true, 2, 0, count, listener);
    }

    /**
     * 获取下一批好友动态帖子列表
     *
     * @param count      想要获取的数量
     * @param userName   目标用户名
     * @param listener {@link OnGetDynamicTopicsListener} 回调
     */
    public static void getNextFriendsTopicList(int count, String userName, final OnGetDynamicTopicsListener listener) {
        // The friends list here also carries a uid resolved from userName, unlike
        // getNextFriendsTopicList(int, listener), which passes 0.
        CommunityRequests.getNewDynamicList(true, true, 2, UserImageHelper.getUidByName(userName), count, listener);
    }

    /**
     * 获取下一批当前某用户的帖子列表
     *
     * @param count      想要获取的数量
     * @param userName   目标用户名
     * @param listener {@link OnGetDynamicTopicsListener} 回调
     */
    public static void getNextUserTopicList(int count, String userName, final OnGetDynamicTopicsListener listener) {
        CommunityRequests.getNewDynamicList(true, true, 0, UserImageHelper.getUidByName(userName), count, listener);
    }

    /**
     * 获取下一批点赞用户列表
     *
     * @param nType 1:帖子，2：评论
     * @param totalLike 点赞总数
     * @param id 帖子ID或者评论ID
     * @param listener 下一批点赞的用户
     */
    public static void getNextLikeUserList(int nType, int totalLike, long id, final OnGetUserInfoListListener listener) {
        if (nType == 1) {
            CommunityActions.getUserInfoList(2, totalLike, id, listener);
        } else {
            CommunityActions.getUserInfoList(1, totalLike, id, listener);
        }
    }
    /**
     * 获取下一批点赞用户列表
     *
     * @param totalLike 点赞总数
     * @param id 帖子ID或者评论ID
     * @param listener 下一批赞过的用户
     */
    public static void getNextLikeUserList(int totalLike, long id, final OnGetUserInfoListListener listener){
        // Always sends 2, the topic code in the nType overload, even though the id may be a
        // comment id.
        CommunityActions.getUserInfoList(2, totalLike, id, listener);
    }

    /**
     * 获取当前某一主题帖子的信息
     *
     * @param topicId  需要获取的帖子的ID
     * @param listener {@link OnGetTopicInfoListener} 回调
     */
    public static void getTopicInfo(long topicId, final OnGetTopicInfoListener listener) {
        // Wraps a single id in a list so the batch request path can be reused; the boolean false
        // selects the single-result listener and the list listener is null.
        List topicInfoList = new ArrayList();
        topicInfoList.add(topicId);
        CommunityRequests.getTopicInfo(false, topicInfoList, null, listener);
    }

    /**
     * 获取所有主题帖子的信息
     *
     * @param topicInfoList 需要获取的主题帖子
     * @param listener      {@link OnGetTopicInfoListListener} 回调
     */
    public static void getTopicInfo(List topicInfoList, final OnGetTopicInfoListListener listener) {
        // true selects the list listener and the single listener is null; the two getTopicInfo
        // overloads are the mirror of each other.
        CommunityRequests.getTopicInfo(true, topicInfoList, listener, null);
    }

    /**
     * 点赞
     *
     * @param commentId 评论ID
     * @param listener  {@link IMMyself.OnActionListener} 回调
     */
    public static void likeComment(long commentId, final IMMyself.OnActionListener listener) {
        CommunityActions.sendObjectRequest(2, 1, commentId, listener);
    }
    /**
     * 点赞
     *
     * @param topicId 帖子ID
     * @param listener  {@link IMMyself.OnActionListener} 回调
     */
    public static void likeTopic(long topicId, final IMMyself.OnActionListener listener) {
        CommunityActions.sendObjectRequest(1, 1, topicId, listener);
    }

    /**
     * 修改评论
     *
     * @param topicId   目标帖子ID
     * @param commentId 要修改的评论ID
     * @param text      修改的评论内容
     * @param listener  {@link IMMyself.OnActionResultListener} 回调
     */
    public static void modifyComment(long topicId, long commentId, String text, final IMMyself.OnActionResultListener listener) {
        // The comment being changed goes first, then its topic, as postTopicContent takes them.
        CommunityActions.postTopicContent(commentId, topicId, text, listener);
    }

    /**
     * 修改帖子
     *
     * @param topicId    要修改的帖子ID
     * @param topicTitle 帖子主题
     * @param text       帖子内容
     * @param images     动态图片数据
     * @param listener   {@link IMMyself.OnActionResultListener} 回调
     */
    public static void modifyTopic(long topicId, String topicTitle, String text, ArrayList images, final IMMyself.OnActionResultListener listener) {
        CommunityActions.postTopicWithImages(topicId, topicTitle, text, images, listener);
    }


    /**
     * 该接口定义批量获取评论列表的函数回调.
     */
    public static interface OnGetBatchCommInfoListListener {
        void onSuccess(List topicCommInfoList);

        /**
         * 该回调接口在用户批量获取评论列表失败的情况下被调用
         *
         * @param optCode 错误码
         * @param optMsg  错误描述
         */
        void onFailure(int optCode, String optMsg);
    }

    /**
     * 该接口定义批量获取点赞或踩用户列表的函数回调.
     */
    public static interface OnGetBatchUserInfoListListener {
        void onSuccess(List infoList);

        /**
         * 该回调接口在用户批量获取点赞或踩用户列表失败的情况下被调用
         *
         * @param optCode 错误码
         * @param optMsg  错误描述
         */
        void onFailure(int optCode, String optMsg);
    }

    /**
     * 该接口定义获取评论列表的函数回调.
     */
    public static interface OnGetCommInfoListListener {
        void onSuccess(List commList, boolean isLast);

        /**
         * 该回调接口在用户获取评论列表失败的情况下被调用
         *
         * @param optCode 错误码
         * @param optMsg  错误描述
         */
        void onFailure(int optCode, String optMsg);
    }

    /**
     * Callback for topic list requests; isLast reports whether this page is the final one.
     */
    public static interface OnGetDynamicTopicsListener {
        void onSuccess(List topicList, boolean isLast);

        /**
         * 该回调接口在用户获取帖子列表失败的情况下被调用
         *
         * @param optCode 错误码
         * @param optMsg  错误描述
         */
        void onFailure(int optCode, String optMsg);
    }

    /**
     * 该接口定义获取主题帖子信息的函数回调.
     */
    public static interface OnGetTopicInfoListener {
        void onSuccess(CMTopicInfo topicInfo);

        /**
         * 该回调接口在用户获取主题帖子失败的情况下被调用
         *
         * @param optCode 错误码
         * @param optMsg  错误描述
         */
        void onFailure(int optCode, String optMsg);
    }

    /**
     * 该接口定义获取多个主题帖子信息的函数回调.
     */
    public static interface OnGetTopicInfoListListener {
        void onSuccess(List topicInfoList);

        /**
         * 该回调接口在用户获取主题帖子列表失败的情况下被调用
         *
         * @param optCode 错误码
         * @param optMsg  错误描述
         */
        void onFailure(int optCode, String optMsg);
    }

    /**
     * 该接口定义获取点赞或踩用户列表的函数回调.
     */
    public static interface OnGetUserInfoListListener {
        void onSuccess(List userInfoList, boolean isLast);

        /**
         * 该回调接口在用户获取点赞或踩用户列表失败的情况下被调用
         *
         * @param optCode 错误码
         * @param optMsg  错误描述
         */
        void onFailure(int optCode, String optMsg);
    }

    /**
     * onProgress may be called before onSuccess or onFailure; the percent scale is whatever the
     * download code reports.
     */
    public static interface onDownloadImageListener {
        void onSuccess(String url, Bitmap bitmap);

        /**
         * 该回调接口在下载图片失败的情况下被调用
         *
         * @param optCode 错误码
         * @param optMsg  错误描述
         */
        void onFailure(int optCode, String optMsg);

        /**
         * 下载进度回调
         *
         * @param percent 下载进度
         */
        void onProgress(double percent);
    }


}
