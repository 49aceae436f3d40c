/*
 * Forwards an avatar click in the team chat list to the adapter's avatar listener, if one is set,
 * passing the view and the message sender's custom user ID.
 */
package imsdk.b.audio;

import am.imsdk.model.amimteam.IMTeamMsg;

import android.view.View;

final class TeamAvatarClickListener implements View.OnClickListener {
    private TeamChatAdapter owner;
    private final IMTeamMsg teamMsg;

    TeamAvatarClickListener(TeamChatAdapter owner, IMTeamMsg teamMsg) {
        this.owner = owner;
        this.teamMsg = teamMsg;
    }

    @Override
    public final void onClick(View v) {
        if (owner.mAvatarClickListener != null) {
            owner.mAvatarClickListener.onClick(v, this.teamMsg.mFromCustomUserID);
        }
    }
}
