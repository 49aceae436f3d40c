/*
 * Brings one user's info up to date in two steps, then reads the main photo file ID from
 * IMUsersMgr and builds its download address.
 */
package am.imsdk.action.callback;

import am.imsdk.action.BaseAction;
import am.imsdk.action.upload.FileUploadTask;
import am.imsdk.model.userinfo.IMPrivateUserInfo;
import am.imsdk.model.userinfo.IMUsersMgr;

/**
 * 同步一个用户的基本信息（主图文件ID与昵称）：fileID、fileUrl 为其主图
 */
public final class BaseInfoSyncTask extends BaseAction {
	public String customUserID;

	public String fileID = "";
	public String fileUrl = "";

	public BaseInfoSyncTask() {
		stepCount = 3;
	}

	@Override
	public final void checkParams() {
	}

	@Override
	public final void runStep(int step) {
		switch (step) {
		case 1:
			lookupUid(customUserID);
			break;
		case 2:
			// Step 2 reads the uid for customUserID from IMUsersMgr.
			fetchBaseInfo(IMUsersMgr.getInstance().getUID(customUserID));
			break;
		case 3: {
			IMPrivateUserInfo userInfo = IMUsersMgr.getInstance().getUserInfo(customUserID);
			fileID = userInfo.getMainPhotoFileID();
			// fileUrl stays "" when the user has no main photo; a fileID "abc" gives http_base +
			// "/file/abc".
			if (fileID.length() > 0) {
				fileUrl = FileUploadTask.getHttpBase() + "/file/" + fileID;
			}
			complete();
		}
			break;
		default:
		}
	}
}
