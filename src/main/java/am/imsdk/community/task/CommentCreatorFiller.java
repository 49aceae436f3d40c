/*
 * Attaches creator user info to a flat list of comments, then reports them. CommentListTask sets
 * it as the doneEndListener of a UserInfoLoadTask that was given every comment's uid. When it
 * runs, each comment's creator is looked up by uid in that task's userInfoMap, and the list goes
 * to the listener with the end-of-list flag.
 */
package am.imsdk.community.task;

import am.imsdk.action.BaseAction.DoneEndListener;

import imsdk.data.community.CMCommInfo;
import imsdk.data.community.CMUserInfo;
import imsdk.data.community.IMCommunity;

import java.util.List;

final class CommentCreatorFiller implements DoneEndListener
{
	private final List<CMCommInfo> comments; 
	private final UserInfoLoadTask batch; 
	private final IMCommunity.OnGetCommInfoListListener listener; 
	
	/**
	 * Passed unchanged to onSuccess. CommentListTask computes it from the response's end-of-list
	 * check.
	 */
	private final boolean moreFlag;
	
	private CommentListTask owner;
	
	CommentCreatorFiller(final CommentListTask owner, final List<CMCommInfo> comments, 
			final UserInfoLoadTask batch, final IMCommunity.OnGetCommInfoListListener listener, final boolean moreFlag) {
		this.comments = comments;
		this.batch = batch;
		this.listener = listener;
		this.moreFlag = moreFlag;
	}


	@Override
	public void onActionDoneEnd() {
		
		CMUserInfo _userinfo = null;  
		for (final CMCommInfo comment : comments)
		{
			// The result is set even when it is null, so a uid the batch did not load leaves that
			// comment with a null creator.
			_userinfo = batch.userInfoMap.get(comment.getUid());
			
			comment.setCommCreator(_userinfo);
		}
		
		if (listener != null)
		{
			listener.onSuccess(comments, moreFlag);	
		}
	}
	


}
