/*
 * Forwards a tap on a message avatar to the adapter's avatar listener, if one is set, passing the
 * custom user ID of the message's sender.
 */
package imsdk.b.audio;

import am.imsdk.model.amim.IMUserMsg;

import android.view.View;

final class AvatarClickListener implements View.OnClickListener {
	
	private ChatListAdapter adapter;
	
	AvatarClickListener(ChatListAdapter adapter,IMUserMsg userMsg) {
		this.adapter=adapter;
		this.msg=userMsg;
	}

	private final IMUserMsg msg;
	
	@Override
	public void onClick(View v) {
		if(adapter.mAvatarClickListener!=null){
			adapter.mAvatarClickListener.onClick(v,msg.mFromCustomUserID);
		}
	}
}
