/*
 * Sends the list type's number and a UID to add that user to the friends list or the blacklist.
 */
package am.imsdk.command.relation;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;

/**
 * 把用户加入好友列表或黑名单
 */
public final class RelationAddRequest extends NetRequest {

	/**
	 * 用户列表类型
	 */
	public enum RelationListType {
		/**
		 * These numbers are what the server receives in "type": 1 for friends, 2 for the
		 * blacklist. RelationListRequest and RelationRemoveRequest use the same values.
		 */
		Friends(1), BlackList(2);

		private final int value;

		RelationListType(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}
	}

	public RelationListType listType;
	public long uid;

	public RelationAddRequest() {
		cmdCode = CommandType.IM_CMD_TEAM_ADD_MEMBER_2_WB.getCode();
	}

	@Override
	public final void buildParams() throws JSONException {
		params.put("type", listType.getValue());
		params.put("uid", uid);
	}
}
