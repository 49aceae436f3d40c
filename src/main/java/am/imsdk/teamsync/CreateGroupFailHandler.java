/*
 * Passes any failure of the group-creation request to CreateGroupTask.failWithErrorCode with the
 * error kind, code and JSON unchanged; a receive error with code 5 also gets a warning log.
 */
package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

/**
 * 创建群错误时的处理
 * 
 *
 */
final class CreateGroupFailHandler implements RequestCallback{
	private CreateGroupTask target;
	
	CreateGroupFailHandler(CreateGroupTask parent){
		target=parent;
	}
	@Override
	public final void onCommonFailed(RequestError error, long code, JSONObject json) {
		if(error==RequestError.RecvError){
			if(code==5){
				DTLog.w("errorCode == 5");
			}
		}
		target.failWithErrorCode(error,code,json);
	}

}
