/*
 * Request that applies an operation to a comment or topic. buildParams sends the target's type and
 * id and the operation type under the operation command code. NetRequest's default handling
 * processes the response.
 */
package am.imsdk.command.commu;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区对评论或话题进行操作
 */
public final class CommuOptCmd extends NetRequest {

    public int destType;

    public long destId;

    public int optType;

    public CommuOptCmd() {
        cmdCode = CommandType.IM_CMD_COMMU_OPT.getCode();
    }

    @Override
    public final void parseResponse(JSONObject jsonResponse) throws JSONException {
        super.parseResponse(jsonResponse);
    }

    @Override
    public final void buildParams() throws JSONException {
        params.put("dest_type", destType);
        params.put("dest_id", destId);
        params.put("opt_type", optType);
    }
}
