/*
 * Resolves the storage paths used for emoticons and photos, and launches the gallery and the
 * camera. A root directory is chosen once, external storage when mounted or else internal files
 * storage, and cached in a static field. The gif directory and the capture folder are built
 * beneath it. appContext is only consulted during that first root lookup, so callers set it just
 * before and reset it after, as downloadGifs does. getPathFromUri turns gallery results into file
 * paths.
 */
package am.imsdk.community.parse;

import am.foundation.lib.runtime.app.AppContext;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class GifStorage {
	private static GifStorage instance = null;

	private String imDir = null;

	private static String rootPath = null;
	
	private static String gifDir = null;
	
	private static String fileSuffix = ".ik";

	private static Context appContext = null;
	
	
	//禁止通过new实例化
	private GifStorage() {
		// imDir is fixed when the instance is built, as the root path followed by im/.
		imDir = new StringBuilder().append(GifStorage.getRootPath()).append("im/").toString();
	}
	
	/**
	 * 从Uri中获取文件路径
	 */
	public static String getPathFromUri(Context context, Uri contentUri) {
		// Returns an empty string when the query finds no row or anything throws; other schemes
		// return the Uri text with a leading file: removed.
		String filePath = "";
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		try {
			if ("content".equalsIgnoreCase(contentUri.getScheme())) {
				cursor = cr.query(contentUri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			} else{
				filePath = contentUri.toString();
				cursor = null;
			}
			if (cursor != null) {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					// If the DATA column is absent, getColumnIndex gives -1, getString throws, and
					// the handler leaves the empty string.
					filePath = cursor
							.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				}
			}
			if (null != filePath && filePath.length() != 0
					&& filePath.startsWith("file:")) {
				filePath = filePath.replaceFirst("file:", "");
			}
		} catch (Exception e) {

		} finally {
			// Runs on every path, so the cursor is closed even after an exception.
			if (null != cursor) {
				cursor.close();
				cursor = null;
			}
		}
		
		return filePath;
	}
	
	public static void resetContext(){
		appContext = null;
	}
	
	/**
	 * 从图库中获取图片
	 */
	public static void startImagePicker(Activity activity, int requestCode) {
		// The chosen image comes back through the activity's onActivityResult under requestCode.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 通过摄像头拍照
	 */
	public static void startCamera(Activity activity, Uri photoUri, int requestCode) {
		// The camera is launched only with external storage mounted and writes its full image to
		// photoUri; otherwise a short toast asks for an SD card and nothing starts.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				activity.startActivityForResult(intent, requestCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(activity, "请确认已经插入SD卡", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Takes effect only if the root path has not been cached yet; pair it with resetContext.
	 */
	public static void setContext(Context context){
		appContext = context;
	}
	
	/**
	 * 删除文件夹
	 */
	private static void deleteRecursively(File folderFile) {
		// Files and folders are only marked with deleteOnExit, so they are removed when the VM
		// exits, not now.
		if (folderFile.exists()) {
			if (folderFile.isDirectory()) {
				File[] files = folderFile.listFiles();
				for (File file : files) {
					if (file.isDirectory()) {
						deleteRecursively(file);
					} else {
						file.deleteOnExit();
					}
				}
			}
			folderFile.deleteOnExit();
		}
	}
	
	public static String getGifDir(){
		// Computed once; the result always ends with a separator, e.g. root /x/ gives /x/imGif/.
		if(gifDir==null){
			if(rootPath==null){
				getRootPath();
			}
			gifDir = rootPath+"imGif"+File.separator;
		}
		return gifDir;
	}

	private static GifStorage getInstance() {
		if (instance == null) {
			instance = new GifStorage();
		}
		return instance;
	}

	private String getImDir() {
		return imDir;
	}
	
	/**
	 * 创建拍照照片文件
	 */
	public static Uri createCaptureUri() {
		// The folder is created if missing; the file itself is not created, only named after the
		// current time to the millisecond, so two calls in one millisecond get the same Uri.
		String fileFolder = String.valueOf(GifStorage.getRootPath()).concat("im/dcim");
		File imageFolder = new File(fileFolder);
		if(!imageFolder.exists()){
			imageFolder.mkdirs();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.getDefault());
		File imageFile = new File(imageFolder.getAbsolutePath()+"/"+ sdf.format(Calendar.getInstance().getTime()) + ".jpg");
		return Uri.fromFile(imageFile);
	}
	
	private static String getRootPath(){
		if(rootPath==null){
			// Falls back to internal files storage when external storage is not mounted; without a
			// context set here, the application's context is used.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (path == null || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				path = (appContext != null ? appContext : AppContext.getContext()).getFilesDir().getPath();
			}
			// A trailing separator lets callers append names directly; the cached value is not
			// refreshed if storage state changes later.
			if(!path.endsWith(File.separator)){
				path += File.separator;
			}
			rootPath = path;
		}
		return rootPath;
	}
}
