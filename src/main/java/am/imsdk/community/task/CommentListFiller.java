/*
 * Fills creator user info into the comments nested in each topic of a batch comment response, then
 * reports the topics. CommentListTask sets it as the doneEndListener of a UserInfoLoadTask that
 * was given the uid of every nested comment, so each lookup reads that task's userInfoMap.
 */
package am.imsdk.community.task;

import am.imsdk.action.BaseAction.DoneEndListener;

import imsdk.data.community.CMTopicCommInfo;
import imsdk.data.community.CMUserInfo;
import imsdk.data.community.IMCommunity;

import java.util.List;

final class CommentListFiller implements DoneEndListener
{
	private final List<CMTopicCommInfo> comments; 
	private final UserInfoLoadTask batch; 
	private final IMCommunity.OnGetBatchCommInfoListListener listener; 
	
	private CommentListTask owner; 
	
	
	CommentListFiller(final CommentListTask owner, final List<CMTopicCommInfo> comments, final UserInfoLoadTask batch, 
			final IMCommunity.OnGetBatchCommInfoListListener listener) {
		this.comments = comments;
		this.batch = batch;
		this.listener = listener;
	}


	@Override
	public void onActionDoneEnd() {
		
		CMUserInfo _userinfo = null;  
		for (final CMTopicCommInfo comment : comments)
		{
			// Topics without a comment list are skipped here but are still passed to the listener.
			if (comment.getComminfoList() == null)
			{
				continue;
			}
			for (int i = 0; i < comment.getComminfoList().size(); i++)
			{
				// A uid the batch did not load sets a null creator on that comment.
				_userinfo = batch.userInfoMap.get(comment.getComminfoList().get(i).getUid());
				comment.getComminfoList().get(i).setCommCreator(_userinfo);
			}
		}
		
		if (listener != null)
		{
			listener.onSuccess(comments);	
		}
	}
	


}
