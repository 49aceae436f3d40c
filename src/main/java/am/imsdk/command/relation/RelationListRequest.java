/*
 * Sends only the list type to fetch that list. listType must be set first, since buildParams reads
 * its number.
 */
package am.imsdk.command.relation;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;

/**
 * 获取好友列表或黑名单；应答带 "uidlist"
 */
public final class RelationListRequest extends NetRequest {
	public RelationAddRequest.RelationListType listType;

	public RelationListRequest() {
		cmdCode = CommandType.IM_CMD_TEAM_GET_MEMBER_FROM_WB.getCode();
	}

	@Override
	public final void buildParams() throws JSONException {
		params.put("type", listType.getValue());
	}
}
