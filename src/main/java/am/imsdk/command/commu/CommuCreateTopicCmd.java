/*
 * Request that creates a topic. The id and text are always sent, while the title and images are
 * added only when supplied. NetRequest's default handling processes the response.
 */
package am.imsdk.command.commu;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建话题
 */
public final class CommuCreateTopicCmd extends NetRequest {

    public long topicId;

    public String txt;

    public String[] images;

    public String title;

    public CommuCreateTopicCmd() {
        cmdCode = CommandType.IM_CMD_COMMU_CREAT_TOPIC.getCode();
    }

    @Override
    public final void parseResponse(JSONObject jsonResponse) throws JSONException {
        super.parseResponse(jsonResponse);
    }

    @Override
    public final void buildParams() throws JSONException {
        params.put("topic_id", topicId);
        params.put("txt", txt);
        // A null title is omitted rather than sent.
        if (title != null) {
            params.put("title", title);
        }

        // A null or empty array adds no images key. For example, two image strings become a
        // two-element JSON array in the same order.
        if (images != null && images.length > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < images.length; i++) {
                array.put(images[i]);
            }
            params.put("images", array);
        }
    }
}
