/*
 * Observer for user messages that hands a received photo, as a Bitmap, to MyselfFacade's two
 * static listeners. A message passes only if it is a received IMUserMsg of Photo type that arrives
 * while logged in and is addressed to the current user's nonzero UID with a legal file ID. Each
 * rejected case logs an error, except the not-logged-in case. The bitmap is looked up in
 * IMImagesMgr by file ID, and both listeners get the same bitmap, message ID, sender custom user
 * ID and server send time.
 */
package am.imsdk.facade;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

final class PhotoMessageObserver implements Observer {

    @Override
    public final void update(Observable observable, Object data) {

        if (!(data instanceof IMUserMsg)) {
            DTLog.e("!(data instanceof IMUserMsg)");
            return;
        }

        IMUserMsg userMsg = (IMUserMsg) data;

        if (!userMsg.mIsRecv) {
            DTLog.e("!userMsg.mIsRecv");
            return;
        }

        if (userMsg.mUserMsgType != IMUserMsg.UserMsgType.Photo) {
            DTLog.e("userMsg.mUserMsgType != UserMsgType.Photo");
            return;
        }

        // Not being logged in ends here silently, unlike every other rejection in this method.
        if (MyselfFacade.getLoginStatus() != IMMyself.LoginStatus.Logined) {
            return;
        } else if (IMPrivateMyself.getInstance().getUID() == 0) {
            DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
        } else if (userMsg.getToUID() == 0) {
            DTLog.e("userMsg.getToUID() == 0");
        } else if (userMsg.getToUID() != IMPrivateMyself.getInstance().getUID()) {
            DTLog.e("userMsg.getToUID() != IMPrivateMyself.getInstance().getUID() "
                    + ", userMsg.getToUID()=" + userMsg.getToUID());
        } else {
            String fileID = userMsg.getFileID();
            if (!IMParamJudge.isFileIDLegal(fileID)) {
                DTLog.e("!IMParamJudge.isFileIDLegal(fileID)");
            } else {
                IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(fileID);

                // Only a photo whose bitmap is already available is delivered; a null bitmap ends
                // here with a log and no callback.
                if (photo.getBitmap() == null) {
                    DTLog.e("photo.getBitmap() == null");
                } else {
                    // receiveBitmapListener is called before imMyselfListener, and each is skipped
                    // on its own when null.
                    if (MyselfFacade.receiveBitmapListener != null) {
                        // The numeric message ID reaches the listener as text through
                        // String.valueOf, so 42 arrives as "42".
                        MyselfFacade.receiveBitmapListener.onReceiveBitmap(photo.getBitmap(),
                                String.valueOf(userMsg.mMsgID),
                                userMsg.mFromCustomUserID,
                                userMsg.mServerSendTime);
                    }

                    if (MyselfFacade.imMyselfListener != null) {
                        MyselfFacade.imMyselfListener.onReceiveBitmap(photo.getBitmap(),
                                String.valueOf(userMsg.mMsgID),
                                userMsg.mFromCustomUserID,
                                userMsg.mServerSendTime);
                    }
                }
            }
        }

    }

}
