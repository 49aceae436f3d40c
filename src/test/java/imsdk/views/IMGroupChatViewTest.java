/*
 * Drives IMGroupChatView in Robolectric against ImServer. Alice signs up, waits for the group
 * module, creates a group and adds bob through its callbacks, then opens the view. The test checks
 * that the title shows the group's name, that a typed text reaches bob, and that bob's reply
 * appears below it.
 */
package imsdk.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import am.imsdk.model.amimteam.IMTeamMsg.TeamMsgType;

import android.view.View;
import android.widget.TextView;

import imsdk.data.IMMyself;
import imsdk.data.group.IMMyselfGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IMGroupChatViewTest extends ChatViewTestBase {

	/**
	 * Filled in by createGroup's callback with the result converted to a string; the test polls
	 * it.
	 */
	private String groupID;

	@Test
	public void showsTheGroupsNameAndHistorySendsAndReceives() throws Exception {
		Peer bob = peer("bob" + suffix);
		signUp("alice" + suffix);
		// The test waits for the group module to finish initializing before createGroup is called.
		waitFor(IMMyselfGroup::isInitialized);
		IMMyselfGroup.createGroup("ui group", new IMMyself.OnActionResultListener() {
			@Override
			public void onSuccess(Object result) {
				groupID = String.valueOf(result);
			}

			@Override
			public void onFailure(String error) {
				lastFailure = error;
			}
		});
		waitFor(() -> groupID != null || lastFailure != null);
		assertNull(lastFailure);
		// The success count is captured first, so only this addMember's callback ends the wait.
		int before = successes;
		IMMyselfGroup.addMember(groupID, "bob" + suffix, listener());
		waitFor(() -> successes > before || lastFailure != null);
		assertNull(lastFailure);

		IMGroupChatView view = show(new IMGroupChatView(activity, groupID));
		assertEquals("ui group", ((TextView) view.findViewById(id("imbase_titlebar_title"))).getText().toString());

		typeAndSend(view, "hello group");
		// the first team push to bob tells him he was added; the text comes after it
		JSONObject push = bob.nextPush(35102, 30202);
		// Team pushes are skipped until one carries a Normal message type; each skipped push is
		// acked as well.
		while (push.getInt("msgtype") != TeamMsgType.Normal.getValue()) {
			push = bob.nextPush(35102, 30202);
		}
		assertEquals("hello group", push.getString("msgcontent"));
		waitFor(() -> list(view).getAdapter().getCount() == 1);

		// The group ID comes back as a string, so it is parsed to a long for teamid.
		bob.request(30102, new JSONObject().put("teamid", Long.parseLong(groupID))
				.put("msgtype", TeamMsgType.Normal.getValue()).put("msgcontent", "hi all"));
		waitFor(() -> list(view).getAdapter().getCount() == 2);
		// oldest first: the sent text above, the received one below
		View sent = row(view, 0);
		assertEquals(View.VISIBLE, sent.findViewById(id("chatting_right_row")).getVisibility());
		assertEquals("hello group", ((TextView) sent.findViewById(id("chatting_right_content"))).getText().toString());
		View received = row(view, 1);
		assertEquals(View.VISIBLE, received.findViewById(id("chatting_left_row")).getVisibility());
		assertEquals("hi all", ((TextView) received.findViewById(id("chatting_left_content"))).getText().toString());
	}
}
