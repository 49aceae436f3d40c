/*
 * Sets the user's own nickname in one step. checkParams merges the nickname under "n" into the
 * stored base info JSON, keeping its other keys, and keeps the result. runStep sends that string
 * with a BaseInfoRequest. On success onDone stores the same string in IMPrivateMyself, saves it
 * and posts a notification.
 */
package am.imsdk.action.nickname;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.base.lib.net.cmd.NetRequest.ResponseListener;
import am.imsdk.action.BaseAction;
import am.imsdk.command.userinfo.BaseInfoRequest;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTNotificationCenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置自己的昵称：写入 baseinfo 的 "n"，成功后保存并发出 "MainPhotoUpdated"
 */
public final class SetNicknameTask extends BaseAction {
	public String nickname;

	private String baseInfo;

	public SetNicknameTask() {
		stepCount = 1;
	}

	@Override
	public final void checkParams() {
		// An empty or null nickname fails before anything is built or sent.
		if (nickname == null || nickname.length() == 0) {
			failWith("nickname is null");
			return;
		}

		try {
			JSONObject json = new JSONObject();
			String oldBaseInfo = IMPrivateMyself.getInstance().getBaseInfo();
			if (oldBaseInfo.length() > 0) {
				json = new JSONObject(oldBaseInfo);
			}
			json.put("n", nickname);
			baseInfo = json.toString();
		} catch (JSONException e) {
			// Stored base info that isn't valid JSON fails the task, and baseInfo stays null.
			failInternal();
		}
	}

	@Override
	public final void runStep(int step) {
		BaseInfoRequest request = new BaseInfoRequest();
		request.baseInfo = baseInfo;
		request.requestCallback = new RequestCallback() {
			@Override
			public void onCommonFailed(RequestError error, long errorCode, JSONObject data) {
				// Each failure kind (send, receive, timeout) is passed on as its RequestError; the
				// server's code is not used.
				failWithError(error);
			}
		};
		request.responseListener = new ResponseListener() {
			@Override
			public void onRecvEnd(JSONObject body) {
				complete();
			}
		};
		request.send();
	}

	@Override
	public final void onDone() {
		// Stores the exact string that was sent to the server.
		IMPrivateMyself.getInstance().setBaseInfo(baseInfo);
		IMPrivateMyself.getInstance().saveFile();
		DTNotificationCenter.getInstance().postNotification("MainPhotoUpdated",
				IMPrivateMyself.getInstance().getCustomUserID());
	}
}
