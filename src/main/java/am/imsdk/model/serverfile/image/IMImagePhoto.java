/*
 * Represents one server image, holding its bytes and decoded bitmap behind soft references so
 * memory pressure can drop them, while width and height stay in plain ints. readFromFile loads the
 * whole file, keeps the bytes and decodes them. getBitmap reloads or re-decodes when the
 * references have been cleared. saveFile writes the raw bytes when they are still held and
 * otherwise recompresses the bitmap as JPEG.
 */
package am.imsdk.model.serverfile.image;

import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;
import am.persist.PersistentModel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * 服务器的图片文件，图片路径根据 fileID 来计算。
 */
public final class IMImagePhoto extends PersistentModel{
		
	public  String mFileID = "";
	/**
	 * Both references start empty rather than null, so get() can be called on them without a null
	 * check.
	 */
	private SoftReference mBitmapReference = new SoftReference(null);
	private SoftReference mBufferReference = new SoftReference(null);
	private int mWidth = 0;
	private int mHeight = 0;
	 
	public IMImagePhoto(){
		addDirectory("II");
		addDecryptedDirectory("IMImage");
		
		mIsStreamData = true;
	}
	
	@Override
	public final boolean generateLocalFullPath(){
		if (mFileID.length() == 0){
			return false;
		}
		
		mLocalFileName =  DTTool.getMD5String(mFileID);
		// The readable copy carries a ".jpg" suffix, e.g. file ID "abc" gives "abc.jpg".
		mDecryptedLocalFileName = mFileID + ".jpg";
		
		return true;
	}
	
	public final Bitmap getBitmap(){
		// The file is read again only when both the bitmap and the bytes are gone; if the bytes
		// survive, the next step decodes them without touching disk.
		if (mBitmapReference.get() == null && mBufferReference.get() == null){
			readFromFile();
		}
		
		if (mBitmapReference.get() == null && mBufferReference.get() !=  null && ((byte[]) mBufferReference.get()).length != 0){
			// decodeByteArray returns null for bad data, and so does this method then.
			Bitmap bitmap = BitmapFactory.decodeByteArray((byte[]) mBufferReference.get(), 0, ((byte[]) mBufferReference.get()).length);
			if (bitmap == null){
				return null;
			}
			mBitmapReference = new SoftReference(bitmap);
			mWidth = bitmap.getWidth();
			mHeight = bitmap.getHeight();
		}

		return (Bitmap) mBitmapReference.get();
	}
	
	public final byte[] getBuffer(){
		if (mBufferReference.get() == null){
			// Returns an empty array, not null, when the bytes were never set or have been
			// cleared.
			return new byte[0];
		}
		
		return (byte[]) mBufferReference.get();
	}
	
	public final long getBufferLength(){
		if (mBufferReference.get() == null){
			return 0;
		}
		
		return ((byte[]) mBufferReference.get()).length;
	}
	
	public final int getHeight(){
		if (mHeight > 0){
			return mHeight;
		}
		if (mBitmapReference != null && mHeight == 0){
			DTLog.e("mBitmapReference != null && mHeight == 0");
		}
		
		// readFromFile fills mHeight only when decoding succeeds, so a missing or undecodable file
		// leaves this at 0.
		readFromFile();
		
		return mHeight;
	}
	
	public final Uri getUri(){
		// Unlike readFromFile and saveFile, it does not call generateLocalFullPath first.
		return Uri.fromFile(new File(getLocalFullPath()));
	}
	
	public final int getWidth(){
		if (mWidth > 0){
			return mWidth;
		}
		if (mBitmapReference != null && mWidth == 0){
			DTLog.e("mBitmapReference != null && mWidth == 0");
		}
		
		readFromFile();
		
		return mWidth;
	}

	@Override
	public final boolean readFromFile(){
		if (!generateLocalFullPath()){
			DTLog.e("!generateLocalFullPath()");
			return false;
		}
		
		if (!isLocalFileExist()){
			return false;
		}
		
		File fileImage = new File(getLocalFullPath());
		FileInputStream fileInputStream;
		try {
			fileInputStream = new FileInputStream(fileImage);
		} catch (FileNotFoundException e) {
			DTLog.e("FileInputStream FileNotFoundException  file=" + fileImage);
			return false;
		}
		
		byte[] tempBuffer;
		try {
			// The array is sized from available() and filled by a single read call.
			tempBuffer = new byte[fileInputStream.available()];
			fileInputStream.read(tempBuffer);
			fileInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// The bytes are kept even when decoding fails, so getBuffer can still return them.
		mBufferReference = new SoftReference(tempBuffer);

		Bitmap bitmap = BitmapFactory.decodeByteArray(tempBuffer, 0, tempBuffer.length);
		if (bitmap != null){
			mBitmapReference = new SoftReference(bitmap);
			mWidth = bitmap.getWidth();
			mHeight = bitmap.getHeight();
		}else{
			// Clearing drops a bitmap left from earlier content, so a failed decode returns false
			// instead of leaving a stale image.
			mBitmapReference.clear();
		}
		
		if (mBitmapReference.get() == null){
			return false;
		}

		return true;
	}
	
	@Override
	public final boolean saveFile(){
		if (!generateLocalFullPath()){
			DTLog.e("!generateLocalFullPath()");
			return false;
		}else{
			// Held bytes take priority, so the file gets exactly what was set or read, with no
			// recompression.
			byte[] tempBuffer = (byte[]) mBufferReference.get();
			if (tempBuffer != null){
				return protectedWriteToFile(tempBuffer, getLocalFullPath());
			}else{
				Bitmap bitmap = (Bitmap) mBitmapReference.get();
				if (bitmap == null){
					DTLog.e("bitmap == null");
					return false;
				}
				
				FileOutputStream outputSteam;
				try {
					outputSteam = new FileOutputStream(getLocalFullPath());
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					DTLog.e("FileOutputStream FileNotFoundException  getLocalFullPath()=" + getLocalFullPath());
					return false;
				}
				
				// Uses the same JPEG quality 50 as IMImagesMgr.getPhoto; opening the stream above
				// replaces any existing file.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputSteam);
				
				try {
					outputSteam.flush();
					outputSteam.close();
				} catch (IOException e) {
					e.printStackTrace();
					DTLog.e("outputSteam.flush");
					return false;
				}
			}
			return true;
		}
	}
	
	public final void setBitmap(Bitmap bitmap){
		// The bitmap must be non-null, since its size is read below; passing the same object again
		// does nothing.
		if (mBitmapReference.get() == bitmap){
			return;
		}
		
		mBitmapReference = new SoftReference(bitmap);
		
		mWidth = bitmap.getWidth();
		mHeight = bitmap.getHeight();
	}
	
	public final void setBuffer(byte[] buffer){
		if (mBufferReference.get() == buffer){
			return;
		}
		mBufferReference = new SoftReference(buffer);
	}

}
