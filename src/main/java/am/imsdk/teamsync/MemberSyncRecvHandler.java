/*
 * Reads the "members" array of the member-list reply into GroupMemberSyncTask.memberUIDs as longs
 * and then calls nextStep.
 */
package am.imsdk.teamsync;

import am.imsdk.t.DTLog;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群成员读取完成后的接收处理
 * 
 *
 */
final class MemberSyncRecvHandler implements ResponseListener{
	private GroupMemberSyncTask target;
	
	MemberSyncRecvHandler(GroupMemberSyncTask parent){
		target=parent;
	}
	@Override
	public final void onRecvEnd(JSONObject json) throws JSONException {
		JSONArray jsonArray=json.getJSONArray("members");
		// Cleared first so that a reply replaces any earlier members instead of adding to them.
		target.memberUIDs.clear();
        for(int index=0; index<jsonArray.length(); index++){
            long uid=jsonArray.getLong(index);
            // A zero UID logs an error and returns without calling nextStep, keeping only the UIDs
            // read before it.
            if(uid==0){
            	DTLog.e("uid == 0");
            	return;
            }
            target.memberUIDs.add(uid);
        }
        target.nextStep();
	}

}
