/*
 * Copies loaded user details into the users of a single operation record, then reports that list
 * with the end-of-list flag. UserOptListTask sets it as the doneEndListener only for a record
 * whose user list is non-empty, after starting lookups for exactly those uids.
 */
package am.imsdk.community.task;

import am.imsdk.action.BaseAction.DoneEndListener;

import imsdk.data.community.CMTopicOptInfo;
import imsdk.data.community.CMUserInfo;
import imsdk.data.community.IMCommunity;

import java.util.List;

final class UserInfoFiller implements DoneEndListener
{
	private final UserInfoLoadTask batch; 
	private final IMCommunity.OnGetUserInfoListListener listener; 
	
	private final boolean moreFlag;
	
	private final CMTopicOptInfo topicInfo;
	
	private UserOptListTask owner;
	
	UserInfoFiller(final UserOptListTask owner, final CMTopicOptInfo topicInfo, 
			final UserInfoLoadTask batch, final IMCommunity.OnGetUserInfoListListener listener, final boolean moreFlag) {
		this.topicInfo = topicInfo;
		this.batch = batch;
		this.listener = listener;
		this.moreFlag = moreFlag;
	}


	@Override
	public void onActionDoneEnd() {
		
		final List<CMUserInfo> comments = topicInfo.getUserInfoList();
		
		for (final CMUserInfo topicUserInfo : comments)
		{
			CMUserInfo _userinfo = batch.userInfoMap.get(topicUserInfo.getUid());
			// Entries without a loaded match keep their parsed fields. Only the custom ID, head
			// picture and nickname are overwritten.
			if (_userinfo != null)
			{
				topicUserInfo.setCustomUserID(_userinfo.getCustomUserID());
				topicUserInfo.setHeadPicture(_userinfo.getHeadPicture());
				topicUserInfo.setNickname(_userinfo.getNickname());
			}
		}
		
		if (listener != null)
		{
			// The list passed on is the record's own list, now updated in place.
			listener.onSuccess(comments, moreFlag);	
		}
	}
	


}
