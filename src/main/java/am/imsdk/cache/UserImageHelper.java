/*
 * Thin static access to the image and user managers. It looks up a uid by name, and fetches a
 * bitmap from IMImagesMgr either as a styled thumbnail or as the full photo.
 */
package am.imsdk.cache;

import am.imsdk.model.IMAppSettings;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImageThumbnail;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.model.userinfo.IMUsersMgr;

import android.graphics.Bitmap;

public final class UserImageHelper {
	private static long getLastLoginUid() {
		return IMAppSettings.getInstance().mLastLoginUid;
	}

	public static long getUidByName(String name) {
		return IMUsersMgr.getInstance().getUID(name);
	}

	private static Bitmap loadBitmap(String strCachePath, int nImgStyle,
                                     int nImageQuality) {
		// A nonzero style selects a thumbnail built with that style and quality. Style 0 selects
		// the full photo, and nImageQuality is then not used.
		if (nImgStyle != 0) {
			IMImageThumbnail thumbImage = IMImagesMgr.getInstance()
                    .getThumbnail(strCachePath, nImgStyle, nImageQuality);
			if (thumbImage != null) {
				return thumbImage.getBitmap();
			}
		} else {
			IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(
                    strCachePath);
			if (photo != null) {
				return photo.getBitmap();
			}
		}
		return null;
	}

	/**
	 * Returns null when IMImagesMgr has no photo for this name.
	 */
	public static Bitmap getPhotoBitmap(String name) {
		Bitmap photoBM = null;
		IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(name);
		if (photo != null) {
			photoBM = photo.getBitmap();
		}
		return photoBM;
	}
}
