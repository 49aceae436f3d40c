/*
 * Sends the same list type number and UID under the same keys as the add request, but with its own
 * command code.
 */
package am.imsdk.command.relation;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;

/**
 * 把用户从好友列表或黑名单中移除
 */
public final class RelationRemoveRequest extends NetRequest {
	public RelationAddRequest.RelationListType listType;
	public long uid;

	public RelationRemoveRequest() {
		cmdCode = CommandType.IM_CMD_TEAM_DEL_MEMBER_FROM_WB.getCode();
	}

	@Override
	public final void buildParams() throws JSONException {
		params.put("type", listType.getValue());
		params.put("uid", uid);
	}
}
