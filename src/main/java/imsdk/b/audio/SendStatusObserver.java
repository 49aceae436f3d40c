/*
 * Rebinds one list row when a message's send-status notification fires. It is built either for a
 * team row, holding TeamChatAdapter and an IMTeamMsg, or for a one-to-one row, holding
 * ChatListAdapter and an IMUserMsg. The update method takes the one-to-one path whenever userOwner
 * is set; otherwise it calls bindTeamMsg with the captured position, view and message.
 */
package imsdk.b.audio;

import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amimteam.IMTeamMsg;

import android.view.View;

import java.util.Observable;
import java.util.Observer;

final class SendStatusObserver implements Observer {
	private TeamChatAdapter owner;
	private final int position;
	private final View view;
	private final IMTeamMsg teamMsg;
	private ChatListAdapter userOwner;
	private IMUserMsg userMsg;
	
	SendStatusObserver(TeamChatAdapter owner, int position, View view, IMTeamMsg teamMsg) {
		this.owner = owner;
		this.position = position;
		this.view = view;
		this.teamMsg = teamMsg;
	}

	SendStatusObserver(ChatListAdapter owner, int position, View view, IMUserMsg userMsg) {
		this.userOwner = owner;
		this.position = position;
		this.view = view;
		this.teamMsg = null;
		this.userMsg = userMsg;
	}

	@Override
	public final void update(Observable observable, Object data) {
		if (userOwner != null) {
			userOwner.bindItemView(position, view, userMsg);
		} else {
			owner.bindTeamMsg(position, view, teamMsg);
		}
	}
}
