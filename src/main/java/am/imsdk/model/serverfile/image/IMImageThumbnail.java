package am.imsdk.model.serverfile.image;

import am.imsdk.t.DTTool;
import am.persist.PersistentModel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * A scaled copy (mWidth x mHeight) of the photo mFileID, kept as a JPEG file beside the photos;
 * made from the photo the first time the photo is there.
 */
public final class IMImageThumbnail extends PersistentModel {
	public String mFileID = "";
	public int mWidth;
	public int mHeight;

	private byte[] mBuffer;
	private Bitmap mBitmap;

	public IMImageThumbnail() {
		addDirectory("II");
		addDecryptedDirectory("IMImage");

		mIsStreamData = true;
	}

	@Override
	public final boolean generateLocalFullPath() {
		if (mFileID.length() == 0) {
			return false;
		}

		// Each size gets its own file. For fileID "ab12" at 100x80, the decrypted name is
		// "ab12_100_80.jpg" and the stored name is the MD5 of "ab12_100_80".
		String name = mFileID + "_" + mWidth + "_" + mHeight;
		mLocalFileName = DTTool.getMD5String(name);
		mDecryptedLocalFileName = name + ".jpg";

		return true;
	}

	/**
	 * Reads the thumbnail file, or scales the photo and saves the result; false while neither
	 * exists.
	 */
	@Override
	public final boolean readFromFile() {
		if (!generateLocalFullPath()) {
			return false;
		}

		if (isLocalFileExist()) {
			byte[] buffer = protectedReadFromFile(getLocalFullPath());
			// A file that does not decode is ignored, and the thumbnail is rebuilt from the photo.
			Bitmap bitmap = buffer == null ? null : BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			if (bitmap != null) {
				mBuffer = buffer;
				mBitmap = bitmap;
				return true;
			}
		}

		IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(mFileID);
		Bitmap source = photo == null ? null : photo.getBitmap();
		if (source == null) {
			return false;
		}

		// The name keeps the signed sizes but scaling uses their absolute values. A zero width or
		// height makes createScaledBitmap throw IllegalArgumentException.
		mBitmap = Bitmap.createScaledBitmap(source, Math.abs(mWidth), Math.abs(mHeight), true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Always JPEG at quality 50, whatever the photo's format.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		mBuffer = baos.toByteArray();
		// The save result is ignored: true is returned even if writing fails.
		saveFile();
		return true;
	}

	@Override
	public final boolean saveFile() {
		if (!generateLocalFullPath() || mBuffer == null) {
			return false;
		}
		return protectedWriteToFile(mBuffer, getLocalFullPath());
	}

	public final Bitmap getBitmap() {
		if (mBitmap == null) {
			readFromFile();
		}
		return mBitmap;
	}

	public final byte[] getBuffer() {
		if (mBuffer == null) {
			readFromFile();
		}
		return mBuffer;
	}

	public final Uri getUri() {
		if (mBuffer == null) {
			readFromFile();
		}
		// The path is returned even when no file has been written there.
		return Uri.fromFile(new File(getLocalFullPath()));
	}
}
