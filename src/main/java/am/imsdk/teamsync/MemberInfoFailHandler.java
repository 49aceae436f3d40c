/*
 * Fails TeamInfoLoadTask with the error kind when a custom-ID batch request fails; the code and
 * JSON are dropped.
 */
package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

import org.json.JSONObject;

/**
 * 成员信息错误
 * 
 *
 */
final class MemberInfoFailHandler implements RequestCallback{
	private TeamInfoLoadTask target;
	
	MemberInfoFailHandler(TeamInfoLoadTask parent){
		target=parent;
	}
	@Override
	public final void onCommonFailed(RequestError error, long code,
			JSONObject json) {
		target.failWithError(error);
	}

}
