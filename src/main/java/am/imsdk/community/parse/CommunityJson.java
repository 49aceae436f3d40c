/*
 * Converts community server responses between JSON and the CM* data objects, and builds the JSON
 * request arrays sent back out. parseToJSONObject turns raw text into a JSONObject, or null when
 * the text is empty or malformed. The parse methods read one named array ("topiclists",
 * "topicinfos", "batchopts", "commlists", "infolist") into lists of topic, vote, comment or user
 * objects, and drop entries whose del_flag is 1. Those objects carry only uids until
 * parseUserInfos has filled a uid-to-CMUserInfo map and an attach method copies or links the
 * matching user records, so user parsing has to come first. A JSONException is printed, and
 * whatever was built before it is returned.
 */
package am.imsdk.community.parse;

import am.imsdk.community.task.CommInfoRequest;
import am.imsdk.community.task.UserInfoRequest;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import imsdk.data.community.CMCommInfo;
import imsdk.data.community.CMTopicCommInfo;
import imsdk.data.community.CMTopicInfo;
import imsdk.data.community.CMTopicOptInfo;
import imsdk.data.community.CMUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so calls share no state beyond the lists and maps
 * callers pass in.
 */
public final class CommunityJson {

    /**
     * 解析topiclist
     */
    private static List parseTopicListFromString(String string) {
        // Empty or invalid text gives a null object here, and parseTopicList then returns null for
        // it.
        JSONObject object = CommunityJson.parseToJSONObject(string);
        return CommunityJson.parseTopicList(object);
    }

    /**
     * 解析话题列表
     */
    public static List parseTopicList(JSONObject object) {
        if (object == null) {
            return null;
        }
        List list = null;
        try {
            // A response without the key gives null rather than an empty list, so callers can tell
            // a missing array from an empty one.
            if (!object.has("topiclists")) {
                return null;
            }
            JSONArray array = object.getJSONArray("topiclists");
            // The list exists only once the array is found; if a later entry throws, the topics
            // parsed before it are still returned.
            list = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                JSONObject topic = array.getJSONObject(i);
                CMTopicInfo info = new CMTopicInfo();
                // topic_id, uid and ctime are required: if any is missing, getLong throws and
                // parsing stops at this entry, while the optional fields below are guarded by
                // has().
                info.setTopicId(topic.getLong("topic_id"));
                info.setUid(topic.getLong("uid"));
                info.setTopicTime(topic.getLong("ctime"));
                if (topic.has("comment_cnt")) {
                    info.setCommentNums(topic.getInt("comment_cnt"));
                }
                if (topic.has("praise_cnt")) {
                    info.setPraiseNums(topic.getInt("praise_cnt"));
                }
                if (topic.has("despise_cnt")) {
                    info.setDespiseNums(topic.getInt("despise_cnt"));
                }
                if (topic.has("title")) {
                    info.setTopicTitle(topic.getString("title"));
                }
                if (topic.has("txt")) {
                    info.setTopicContent(topic.getString("txt"));
                }
                if (topic.has("images")) {
                    JSONArray imageArray = topic.getJSONArray("images");
                    // The array is sized from the JSON array, e.g. three URLs give a String[3]
                    // filled in order.
                    String[] images = new String[imageArray.length()];
                    for (int j = 0; j < imageArray.length(); j++) {
                        images[j] = imageArray.getString(j);
                    }
                    info.setTopicImages(images);
                }
                // This check runs after every field has been read, so a deleted entry with a
                // malformed field still stops the loop before it can be skipped.
                if (topic.has("del_flag") && topic.getInt("del_flag") == 1) {//删除状态
                    continue;
                }
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析话题操作状态列表
     */
    public static List parseBatchOpts(String string) {
        JSONObject object = CommunityJson.parseToJSONObject(string);
        if (object == null) {
            return null;
        }
        List list = null;
        try {
            // There is no has() guard here, so a missing "batchopts" throws, is caught, and the
            // method returns null.
            JSONArray array = object.getJSONArray("batchopts");
            list = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                JSONObject opt = array.getJSONObject(i);
                // Entries without opt_userid are left out of the result entirely.
                if (opt.has("opt_userid")) {
                    JSONArray useridArray = opt.getJSONArray("opt_userid");
                    CMTopicOptInfo optInfo = new CMTopicOptInfo();
                    List userInfoList = new ArrayList();
                    for (int j = 0; j < useridArray.length(); j++) {
                        CMUserInfo userInfo = new CMUserInfo();
                        // Only the uid is set here; the custom id, head picture and nickname are
                        // copied in later by attachOptUserInfo.
                        userInfo.setUid(useridArray.getLong(j));
                        userInfoList.add(userInfo);
                    }
                    optInfo.setCommunityId(opt.getLong("communityid"));
                    optInfo.setUserInfoList(userInfoList);
                    optInfo.setNtype(opt.getInt("ntype"));
                    if (opt.has("end_time")) {
                        optInfo.setEndTime(opt.getLong("end_time"));
                        // A positive end_time marks the list as unfinished: end_time 1500 gives
                        // over false, while 0 or a negative value gives over true.
                        optInfo.setOver(opt.getLong("end_time") <= 0L);
                    } else {
                        // An entry with no end_time is treated as finished, with end time 0.
                        optInfo.setEndTime(0L);
                        optInfo.setOver(true);
                    }
                    list.add(optInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析topicoptinfo信息
     */
    public static CMTopicOptInfo parseTopicOptInfo(JSONObject object) {
        if (object == null) {
            return null;
        }
        // All entries are folded into this single object, so each later entry overwrites the
        // community id, type and end fields of the one before; the result reflects the last entry.
        CMTopicOptInfo optInfo = new CMTopicOptInfo();
        try {
            // A missing "batchopts" is caught below and returns the empty object created above,
            // not null.
            JSONArray array = object.getJSONArray("batchopts");
            for (int i = 0; i < array.length(); i++) {
                JSONObject opt = array.getJSONObject(i);
                if (opt.has("opt_userid")) {
                    JSONArray useridArray = opt.getJSONArray("opt_userid");
                    List userInfoList = new ArrayList();
                    for (int j = 0; j < useridArray.length(); j++) {
                        CMUserInfo userInfo = new CMUserInfo();
                        userInfo.setUid(useridArray.getLong(j));
                        userInfoList.add(userInfo);
                    }
                    // The user list is replaced only by entries that carry opt_userid, so it can
                    // come from an earlier entry than the other fields.
                    optInfo.setUserInfoList(userInfoList);
                }
                optInfo.setCommunityId(opt.getLong("communityid"));
                optInfo.setNtype(opt.getInt("ntype"));
                if (opt.has("end_time")) {
                    optInfo.setEndTime(opt.getLong("end_time"));
                    optInfo.setOver(opt.getLong("end_time") <= 0L);
                } else {
                    optInfo.setEndTime(0L);
                    optInfo.setOver(true);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return optInfo;
    }

    /**
     * 解析话题添加的附加评论
     */
    public static List parseTopicCommInfos(String string) {
        JSONObject object = CommunityJson.parseToJSONObject(string);
        if (object == null) {
            return null;
        }
        List list = null;
        try {
            // Without "commlists" the exception is caught and null is returned; an empty array
            // gives an empty list.
            JSONArray array = object.getJSONArray("commlists");
            list = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                JSONObject topic = array.getJSONObject(i);
                // Topics without a comminfo array produce no CMTopicCommInfo at all.
                if (topic.has("comminfo")) {
                    JSONArray comminfoarray = topic.getJSONArray("comminfo");
                    CMTopicCommInfo info = new CMTopicCommInfo();
                    List comminfoList = new ArrayList();
                    for (int j = 0; j < comminfoarray.length(); j++) {
                        CMCommInfo commentinfo = new CMCommInfo();
                        // topic_id, uid, comm_id, txt and ctime are required for each comment; a
                        // missing one throws and ends the whole parse.
                        commentinfo.setTopicId(comminfoarray.getJSONObject(j).getLong("topic_id"));
                        commentinfo.setUid(comminfoarray.getJSONObject(j).getLong("uid"));
                        commentinfo.setCommId(comminfoarray.getJSONObject(j).getLong("comm_id"));
                        commentinfo.setCommContent(comminfoarray.getJSONObject(j).getString("txt"));
                        commentinfo.setCommTime(comminfoarray.getJSONObject(j).getLong("ctime"));
                        if (comminfoarray.getJSONObject(j).has("praise_cnt")) {
                            commentinfo.setPraiseNums(comminfoarray.getJSONObject(j).getInt("praise_cnt"));
                        }
                        if (comminfoarray.getJSONObject(j).has("despise_cnt")) {
                            commentinfo.setDespiseNums(comminfoarray.getJSONObject(j).getInt("despise_cnt"));
                        }
                        // A deleted comment is skipped only after its fields are read, so it never
                        // reaches comminfoList.
                        if (comminfoarray.getJSONObject(j).has("del_flag") && comminfoarray.getJSONObject(j).getInt("del_flag") == 1) {//删除状态
                            continue;

                        }
                        comminfoList.add(commentinfo);
                    }
                    info.setComminfoList(comminfoList);
                    info.setTopicId(topic.getLong("topic_id"));
                    // end_time follows the same rule as in the vote parsers: a value of 0 or less,
                    // or no value at all, means over is true.
                    if (topic.has("end_time")) {
                        info.setOver(topic.getLong("end_time") <= 0L);
                        info.setEnd_time(topic.getLong("end_time"));
                    } else {
                        info.setOver(true);
                        info.setEnd_time(0L);
                    }
                    list.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析话题信息
     */
    public static List parseTopicInfos(JSONObject object) {
        if (object == null) {
            return null;
        }
        List list = null;
        try {
            // A missing key returns null instead of an empty list.
            if (!object.has("topicinfos")) {
                return null;
            }
            JSONArray array = object.getJSONArray("topicinfos");
            list = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                JSONObject topic = array.getJSONObject(i);
                CMTopicInfo info = new CMTopicInfo();
                info.setTopicId(topic.getLong("topic_id"));
                info.setUid(topic.getLong("uid"));
                info.setTopicTime(topic.getLong("ctime"));
                if (topic.has("comment_cnt")) {
                    info.setCommentNums(topic.getInt("comment_cnt"));
                }
                if (topic.has("praise_cnt")) {
                    info.setPraiseNums(topic.getInt("praise_cnt"));
                }
                if (topic.has("despise_cnt")) {
                    info.setDespiseNums(topic.getInt("despise_cnt"));
                }
                if (topic.has("title")) {
                    info.setTopicTitle(topic.getString("title"));
                }
                if (topic.has("txt")) {
                    info.setTopicContent(topic.getString("txt"));
                }
                if (topic.has("images")) {
                    JSONArray imageArray = topic.getJSONArray("images");
                    String[] images = new String[imageArray.length()];
                    for (int j = 0; j < imageArray.length(); j++) {
                        images[j] = imageArray.getString(j);
                    }
                    info.setTopicImages(images);
                }
                if (topic.has("del_flag") && topic.getInt("del_flag") == 1) {//删除状态
                    continue;
                }
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析评论是否已经最后一个
     */
    public static boolean isCommentsEnd(JSONObject object) {
        if (object == null) {
            return true;
        }
        // Starts as true, so a missing or empty "commlists" array reports the end of the comments.
        boolean isend = true;
        try {
            JSONArray array = object.getJSONArray("commlists");
            for (int i = 0; i < array.length(); i++) {
                JSONObject commobj = array.getJSONObject(i);
                // Each pass overwrites isend, so only the last entry decides: last_comm values 3
                // then 0 give true, and 0 then 3 give false.
                isend = commobj.has("last_comm") ? commobj.getInt("last_comm") <= 0 : true;
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return isend;
    }


    /**
     * 解析评论信息
     */
    public static List parseCommInfos(JSONObject object) {
        if (object == null) {
            return null;
        }
        // Stays null when no topic carries comminfo, so callers get null rather than an empty
        // list.
        List list = null;
        try {
            JSONArray array = object.getJSONArray("commlists");

            for (int i = 0; i < array.length(); i++) {
                JSONObject topic = array.getJSONObject(i);
                if (topic.has("comminfo")) {
                    JSONArray comminfoarray = topic.getJSONArray("comminfo");
                    // A new list is created for each topic that has comminfo, so only the comments
                    // of the last such topic are returned.
                    list = new ArrayList();
                    for (int j = 0; j < comminfoarray.length(); j++) {
                        CMCommInfo commentinfo = new CMCommInfo();
                        commentinfo.setTopicId(comminfoarray.getJSONObject(j).getLong("topic_id"));
                        commentinfo.setUid(comminfoarray.getJSONObject(j).getLong("uid"));
                        commentinfo.setCommId(comminfoarray.getJSONObject(j).getLong("comm_id"));
                        commentinfo.setCommContent(comminfoarray.getJSONObject(j).getString("txt"));
                        commentinfo.setCommTime(comminfoarray.getJSONObject(j).getLong("ctime"));
                        // Deleted comments are dropped after their fields are parsed; a bad field
                        // in one of them still aborts the loop.
                        if (comminfoarray.getJSONObject(j).has("del_flag") && comminfoarray.getJSONObject(j).getInt("del_flag") == 1) {//删除状态
                            continue;
                        }
                        list.add(commentinfo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析userinfo
     */
    public static Map parseUserInfos(Map map, JSONObject object) {
        if (object == null) {
            return null;
        }
        try {
            JSONArray array = object.getJSONArray("infolist");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                CMUserInfo userInfo = new CMUserInfo();
                userInfo.setUid(obj.getLong("uid"));
                // uid and cid are required; the profile is read from baseinfo, which is decoded
                // from Base64 into JSON text.
                userInfo.setCustomUserID(obj.getString("cid"));
                String base64 = DTTool.getBase64DecodedString(obj.getString("baseinfo"));
                if (base64 != null && base64.length() > 0) {
                    // Decoded text that is not valid JSON throws here, and the catch below stops
                    // processing the rest of the infolist.
                    JSONObject base64obj = new JSONObject(base64);
                    if (base64obj.has("p")) {
                        // Key "p" supplies the head picture and "n" the nickname; either may be
                        // absent and is then left unset.
                        userInfo.setHeadPicture(base64obj.getString("p"));
                    }
                    if (base64obj.has("n")) {
                        userInfo.setNickname(base64obj.getString("n"));
                    }
                }
                // Keys are the uid boxed as Long; a repeated uid replaces the earlier entry, so
                // the last occurrence wins.
                map.put(obj.getLong("uid"), userInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 将话题请求转成jsonarray
     */
    public static JSONArray toTopicJsonArray(List commReqInfos) {
        JSONArray array = new JSONArray();
        // Every element must be a CommInfoRequest; any other type throws ClassCastException, which
        // is not caught here.
        for (int i = 0; i < commReqInfos.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("topicid", ((CommInfoRequest) commReqInfos.get(i)).getTopicId());
                object.put("ntype", ((CommInfoRequest) commReqInfos.get(i)).getType());
                object.put("time", ((CommInfoRequest) commReqInfos.get(i)).getTime());
                object.put("pagenum", ((CommInfoRequest) commReqInfos.get(i)).getPageNum());
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * 构造获取评论边界的topiclist
     */
    private static JSONArray buildCommentTopicArray(List topicList, int ntype) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < topicList.size(); i++) {
            // Topics with no comments are left out, so the array can be shorter than topicList or
            // even empty.
            if (((CMTopicInfo) topicList.get(i)).getCommentNums() > 0) {
                JSONObject object = new JSONObject();
                try {
                    object.put("topicid", ((CMTopicInfo) topicList.get(i)).getTopicId());
                    object.put("ntype", ntype);
                    // Every entry uses the same fixed time 0 and page size 20, with ntype taken
                    // from the caller.
                    object.put("time", 0);
                    object.put("pagenum", 20);
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    /**
     * 将社区请求转成jsonarray
     */
    public static JSONArray toCommunityJsonArray(List commReqInfos) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < commReqInfos.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                // Elements are cast to UserInfoRequest; unlike toTopicJsonArray, each object also
                // carries an "order" field.
                object.put("communityid", ((UserInfoRequest) commReqInfos.get(i)).getCommunityId());
                object.put("ntype", ((UserInfoRequest) commReqInfos.get(i)).getType());
                object.put("time", ((UserInfoRequest) commReqInfos.get(i)).getTime());
                object.put("order", ((UserInfoRequest) commReqInfos.get(i)).getOrder());
                object.put("pagenum", ((UserInfoRequest) commReqInfos.get(i)).getPageNum());
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * 构造获取赞踩边界的topiclist
     */
    private static JSONArray buildCommunityArray(List topicList, int ntype) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < topicList.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                // The topic id is sent under the "communityid" key.
                object.put("communityid", ((CMTopicInfo) topicList.get(i)).getTopicId());
                object.put("ntype", ntype);
                // time 0, order 2 and page size 50 are fixed for every topic; only ntype comes
                // from the caller.
                object.put("time", 0);
                object.put("order", 2);
                object.put("pagenum", 50);
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * 对话题内容进行统一赋值
     */
    public static List attachTopicCreators(List infoList, Map userInfos) {
        // The list is cast unchecked to CMTopicInfo, and it is modified in place and then
        // returned.
        for (CMTopicInfo info : (List<CMTopicInfo>) infoList) {
            // A uid missing from the map sets the creator to null, replacing any earlier value.
            info.setTopicCreator((CMUserInfo) userInfos.get(info.getUid()));
        }
        return infoList;
    }

    /**
     * 对评论内容进行统一赋值
     */
    public static List attachTopicCommCreators(List commInfoList, Map userInfos) {
        for (CMTopicCommInfo info : (List<CMTopicCommInfo>) commInfoList) {
            // Walks each topic's nested comment list, linking each comment to the map entry for
            // its uid, or to null when none is found.
            for (int i = 0; i < info.getComminfoList().size(); i++) {
                ((CMCommInfo) info.getComminfoList().get(i)).setCommCreator((CMUserInfo) userInfos.get(((CMCommInfo) info.getComminfoList().get(i)).getUid()));
            }
        }
        return commInfoList;
    }

    /**
     * 对评论内容进行统一赋值
     */
    public static List attachCommCreators(List commInfoList, Map userInfos) {
        for (CMCommInfo info : (List<CMCommInfo>) commInfoList) {
            // A comment whose uid is not in the map gets a null creator.
            info.setCommCreator((CMUserInfo) userInfos.get(info.getUid()));
        }
        return commInfoList;
    }

    /**
     * 对赞踩内容进行统一赋值
     */
    public static List attachOptUserInfo(List optInfoList, Map userInfos) {
        for (CMTopicOptInfo info : (List<CMTopicOptInfo>) optInfoList) {
            for (int i = 0; i < info.getUserInfoList().size(); i++) {
                CMUserInfo optUserInfo = (CMUserInfo) info.getUserInfoList().get(i);
                CMUserInfo uInfo = (CMUserInfo) userInfos.get(optUserInfo.getUid());
                // The fields are copied into the existing CMUserInfo rather than replacing it; an
                // unknown uid leaves the object holding only its uid.
                if (uInfo != null) {
                    optUserInfo.setCustomUserID(uInfo.getCustomUserID());
                    optUserInfo.setHeadPicture(uInfo.getHeadPicture());
                    optUserInfo.setNickname(uInfo.getNickname());
                }
            }
        }
        return optInfoList;
    }

    /**
     * 对用户列表进行统一赋值
     */
    public static List attachUserInfos(List optInfoList, Map userInfos) {
        // Same copy rule as attachOptUserInfo, applied to a flat list of CMUserInfo rather than to
        // the users nested in vote entries.
        for (CMUserInfo info : (List<CMUserInfo>) optInfoList) {
            {
                CMUserInfo uInfo = (CMUserInfo) userInfos.get(info.getUid());
                if (uInfo != null) {
                    info.setCustomUserID(uInfo.getCustomUserID());
                    info.setHeadPicture(uInfo.getHeadPicture());
                    info.setNickname(uInfo.getNickname());
                }
            }
        }
        return optInfoList;
    }

    /**
     * 判断赞踩是否全部获取完
     */
    public static boolean isBatchOptsOver(JSONObject object) {
        if (object == null) {
            return true;
        }
        // Defaults to true, so a null object, a missing "batchopts" or an empty array each report
        // that all votes have been fetched.
        boolean isEnd = true;
        try {
            JSONArray array = object.getJSONArray("batchopts");
            for (int i = 0; i < array.length(); i++) {
                JSONObject optobj = array.getJSONObject(i);
                // Overwritten on every pass, so only the last entry's end_time counts: 200 then 0
                // gives true.
                isEnd = optobj.has("end_time") ? optobj.getLong("end_time") <= 0L : true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isEnd;
    }

    /**
     * 将字符串解析为JSONObject，为空或解析失败时返回null
     */
    public static JSONObject parseToJSONObject(String text) {
        // Both null and the empty string return null without any parse attempt.
        if (text == null || text.length() == 0) {
            return null;
        }
        JSONObject object = null;
        try {
            object = new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
            // The full input text is written to the log together with the parser's message.
            DTLog.e("IMBroadcastReceiverUtils parseToJSONObject error! jsonstr=" + text + " error=" + e.getMessage());
        }

        return object;
    }

    /**
     * 转成jsonarray
     */
    public static JSONArray toJsonArray(List ids) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < ids.size(); i++) {
            // Elements are put as they are, so the values and their order in ids decide the
            // contents of the JSON array.
            array.put(ids.get(i));
        }
        return array;
    }
}
