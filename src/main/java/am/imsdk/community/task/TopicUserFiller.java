/*
 * Copies loaded user details into the user entries nested in each operation record of a batch
 * response, then reports the records. UserOptListTask sets it as the doneEndListener of a
 * UserInfoLoadTask that was given every nested user's uid. Existing entries are updated in place
 * rather than replaced, so only their custom ID, head picture and nickname change.
 */
package am.imsdk.community.task;

import am.imsdk.action.BaseAction.DoneEndListener;

import imsdk.data.community.CMTopicOptInfo;
import imsdk.data.community.CMUserInfo;
import imsdk.data.community.IMCommunity;

import java.util.List;

final class TopicUserFiller implements DoneEndListener
{
	private final List<CMTopicOptInfo> comments; 
	private final UserInfoLoadTask batch; 
	private final IMCommunity.OnGetBatchUserInfoListListener listener; 
	
	private UserOptListTask owner; 
	
	TopicUserFiller(final UserOptListTask owner, final List<CMTopicOptInfo> comments, final UserInfoLoadTask batch, 
			final IMCommunity.OnGetBatchUserInfoListListener listener) {
		this.comments = comments;
		this.batch = batch;
		this.listener = listener;
	}


	@Override
	public void onActionDoneEnd() {
		
		CMUserInfo _userinfo = null;  
		for (final CMTopicOptInfo comment : comments)
		{
			// Records without a user list are skipped but are still included in the reported list.
			if (comment.getUserInfoList() == null)
			{
				continue;
			}
			for (int i = 0; i < comment.getUserInfoList().size(); i++)
			{
				_userinfo = comment.getUserInfoList().get(i);
				
				CMUserInfo topicUserInfo = batch.userInfoMap.get(_userinfo.getUid());
				// A uid the lookup did not return leaves that entry exactly as parsed.
				if (topicUserInfo != null)
				{
					_userinfo.setCustomUserID(topicUserInfo.getCustomUserID());
					_userinfo.setHeadPicture(topicUserInfo.getHeadPicture());
					_userinfo.setNickname(topicUserInfo.getNickname());
				}
				
			}
		}
		
		if (listener != null)
		{
			listener.onSuccess(comments);	
		}
	}
}
