/*
 * Request that creates a comment. The constructor sets the command code, buildParams copies the
 * comment id, topic id and text into the request parameters, and NetRequest's handling processes
 * the response.
 */
package am.imsdk.command.commu;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建评论
 */
public final class CommuCreateCommCmd extends NetRequest {
	public long commId;

	public long topicId;

	public String txt;

	public CommuCreateCommCmd() {
		cmdCode = CommandType.IM_CMD_COMMU_CREAT_COMM.getCode();
	}

	@Override
	public final void parseResponse(JSONObject jsonResponse) throws JSONException {
		super.parseResponse(jsonResponse);
	}

	@Override
	public final void buildParams() throws JSONException {
		params.put("comm_id", commId);
		params.put("topic_id", topicId);
		params.put("txt", txt);
	}
}
