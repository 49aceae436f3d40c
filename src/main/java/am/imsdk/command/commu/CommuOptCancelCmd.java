/*
 * Request that cancels a community operation on a target. buildParams sends the target's type and
 * id plus ntype under the cancel command code. NetRequest's default handling processes the
 * response.
 */
package am.imsdk.command.commu;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消社区的操作
 */
public final class CommuOptCancelCmd extends NetRequest {

    public int destType;

    public long destId;

    public int ntype;

    public CommuOptCancelCmd() {
        cmdCode = CommandType.IM_CMD_COMMU_OPT_CANCEL.getCode();
    }

    @Override
    public final void parseResponse(JSONObject jsonResponse) throws JSONException {
        super.parseResponse(jsonResponse);
    }

    @Override
    public final void buildParams() throws JSONException {
        params.put("dest_type", destType);
        params.put("dest_id", destId);
        params.put("ntype", ntype);
    }
}
