/*
 * Request that deletes a comment or a topic. The caller sets destType and destId, which
 * buildParams sends as dest_type and dest_id under the delete command code. NetRequest handles the
 * response.
 */
package am.imsdk.command.commu;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除评论或者话题
 */
public final class CommuDeleteCmd extends NetRequest {
    public int destType;
    public long destId;
    public CommuDeleteCmd() {
        cmdCode = CommandType.IM_CMD_COMMU_DELETE.getCode();
    }

    @Override
    public final void parseResponse(JSONObject jsonResponse) throws JSONException {
        super.parseResponse(jsonResponse);
    }

    @Override
    public final void buildParams() throws JSONException {
        params.put("dest_type", destType);
        params.put("dest_id", destId);
    }
}
