/*
 * Caches image objects in one map, with photos keyed by file ID and thumbnails keyed by
 * "fileID_width_height", creating and loading each one on first request. New local photos get the
 * lowest numeric ID that has no file yet. replacePhotoFileID moves a cached photo to a new key.
 */
package am.imsdk.model.serverfile.image;

import am.imsdk.model.IMParamJudge;
import am.imsdk.t.DTLog;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * 服务器端的图片文件管理器
 */
public final class IMImagesMgr{
	
	/**
	 * Shared by photos and thumbnails; the form of the key decides which type the value is.
	 */
	private HashMap mMapImages = new HashMap();
	private volatile static IMImagesMgr singleton;
	
	private IMImagesMgr(){
	}
	
	public final static IMImagesMgr getInstance(){
		if (singleton == null) {
			synchronized (IMImagesMgr.class) {
				if (singleton == null) {
					singleton = new IMImagesMgr();
				}
			}
		}
		return singleton;
	}
	
	/**
	 * 用来生成一个本地未被占用的 fileID，并将数据保存进内存
	 */
	public final IMImagePhoto getPhoto(Bitmap bitmap){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		byte[] buffer = baos.toByteArray();
		
		IMImagePhoto photo = new IMImagePhoto();
		// Probes "0", "1", "2" and so on, stopping at the first ID with no local file. If "0" and
		// "1" exist, the photo gets "2"; after 100000 misses the ID stays "99999".
		for (int i = 0; i < 100000; ++i){
			photo.mFileID = i + "";
			if (!photo.isLocalFileExist()){
				break;
			}
		}
		photo.setBitmap(bitmap);
		photo.setBuffer(buffer);
		
		// The photo is only cached here; nothing is written to disk until saveFile is called.
		mMapImages.put(photo.mFileID, photo);
		
		return photo;
	}
	
	public final IMImagePhoto getPhoto(String fileID){
		if (!IMParamJudge.isFileIDLegal(fileID)){
			DTLog.w("!IMParamJudge.isFileIDLegal(fileID),fileID=" + fileID + "," + IMParamJudge.getLastError());
			return null;
		}
		
		IMImagePhoto imagePhoto = (IMImagePhoto) mMapImages.get(fileID);
		
		if (imagePhoto != null){
			if (!(imagePhoto instanceof IMImagePhoto)){
				DTLog.e("!(photo instanceof IMImagePhoto)");
				return null;
			}
		}else{
			imagePhoto = new IMImagePhoto();
			imagePhoto.mFileID = fileID;
			// The load result is ignored, so a photo is cached even when no file exists yet.
			imagePhoto.readFromFile();
			
			mMapImages.put(fileID, imagePhoto);
		}
		
		return imagePhoto;
	}
	
	public final IMImageThumbnail getThumbnail(String fileID, int width, int height){
		if (fileID.length() == 0){
			DTLog.e("fileID.length() == 0");
			return null;
		}else if (width == 0){
			DTLog.e("width == 0");
			return null;
		}else if (height == 0){
			DTLog.e("height == 0");
			return null;
		}
		
		// Example: file ID "abc" at 100 by 80 gives key "abc_100_80", so each size is cached
		// separately.
		String key = fileID + "_" + width + "_" + height;
		IMImageThumbnail imageThumbnail = (IMImageThumbnail) mMapImages.get(key);
		
		if (imageThumbnail != null){
			if (!(imageThumbnail instanceof IMImageThumbnail)){
				DTLog.e("!(thumbnail instanceof IMImageThumbnail)");
				return null;
			}
		}else{
			imageThumbnail = new IMImageThumbnail();
			imageThumbnail.mFileID = fileID;
			imageThumbnail.mWidth = width;
			imageThumbnail.mHeight = height;
			imageThumbnail.readFromFile();
			
			mMapImages.put(key, imageThumbnail);
		}
		
		return imageThumbnail;
	}
	
	/**
	 * 用新的 newFileID 替换掉原有的 oldFileID
	 * 
	 * @param oldFileID 被替换的 fileID
	 * @param newFileID 新的 fileID
	 */
	public final void replacePhotoFileID(String oldFileID, String newFileID){
		if (oldFileID == null || oldFileID.length() == 0){
			DTLog.e("oldFileID == null || oldFileID.length() == 0");
			return;
		}
		
		if (!IMParamJudge.isFileIDLegal(newFileID)){
			DTLog.e("!IMParamJudge.isFileIDLegal(newFileID),newFileID=" + newFileID);
			return;
		}
		
		// oldFileID must also pass isFileIDLegal here. If the photo is not cached, it is loaded
		// from disk first.
		IMImagePhoto imagePhoto = getPhoto(oldFileID);
		if (imagePhoto == null){
			DTLog.e("photo == null");
			return;
		}
		
		// The old key is mapped to null rather than removed, so a later getPhoto(oldFileID) builds
		// a fresh object from disk. Only the in-memory ID changes, and the photo's file paths now
		// follow newFileID.
		mMapImages.put(oldFileID, null);
		imagePhoto.mFileID = newFileID;
		mMapImages.put(newFileID, imagePhoto);
	}
	
}
