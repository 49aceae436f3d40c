/*
 * Fetches one bundle of emoticon images, splits it into files in the gif directory, and parses an
 * emoticon XML into lookup maps. downloadGifs skips the request when a SharedPreferences flag and
 * the directory's file count show the images are present. Otherwise it starts a DownloadTask whose
 * GifLoadCallback later calls unpackGifs with the finished body. The body's first 1402 characters
 * hold a JSON array of name-to-byte-length pairs, and the images follow back to back in that
 * order. parseFaceXml fills the two static face maps that the getters expose, and loadCachedBitmap
 * decodes one unpacked image by file name.
 */
package am.imsdk.community.parse;

import am.imsdk.action.download.DownloadTask;
import am.imsdk.t.DTLog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class EmoticonGifLoader {
	
	private volatile static int loadState;
	
	private volatile static int downloadState;
	
	/**
	 * Used both as the SharedPreferences file name and as the boolean key inside it that marks the
	 * bundle as unpacked.
	 */
	private static String gifLoadedKey = "gifLoaded";
	
	/**
	 * Minimum entry count each face map needs before isFaceMapsLoaded reports true; 60 XML faces
	 * reach it, since parseFaceXml adds a delete entry after every 20 faces (60 + 3 = 63).
	 */
	private static int faceCountThreshold = 63;
	
	private static int minListCount = 61;
	
	/**
	 * key:{/fac:alien.png}, value:alien.png
	 */
	private static LinkedHashMap faceCodeToName;
	
	/**
	 * key:序号, value:{/fac:alien.png}
	 */
	private static LinkedHashMap faceIndexMap;
	
	/**
	 * Decoded emoticon bitmaps by file name.
	 */
	public static ConcurrentHashMap bitmapCache = new ConcurrentHashMap();
	
	/**
	 * Size of the first emoticon decoded; every emoticon span takes it.
	 */
	public static int emoticonWidth;
	
	public static int emoticonHeight;
	
	private static boolean initialized;
	
	/**
	 * True once downloadGifs has been asked for the bundle in this process.
	 */
	public static boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * 从gif目录中读取图片
	 */
	public static Bitmap loadCachedBitmap(String imgName) {
		// Returns null when the gif directory is unknown, the file is absent, or BitmapFactory
		// cannot decode it; nothing is put into bitmapCache here.
		Bitmap bitmap = null;
		String gifPath = GifStorage.getGifDir();
		if (gifPath != null) {
			File imgFile = new File(gifPath, imgName);
			if (imgFile.exists()) {
				bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			}
		}
		return bitmap;
	}
	
	public static boolean isFaceMapsLoaded() {
		// parseFaceXml returns at once while this holds, so full maps are never rebuilt.
		return faceCodeToName != null && faceCodeToName.size() >= faceCountThreshold
				&& faceIndexMap != null && faceIndexMap.size() >= faceCountThreshold;
	}
	
	
	public static LinkedHashMap getFaceCodeToName() {
		return faceCodeToName;
	}
	
	private static boolean isInsideDir(File dir, File file) {
		try {
			// Compares canonical paths so names containing .. or symlinks are resolved first; the
			// trailing separator stops a sibling such as .../imGif2/a from matching the prefix
			// .../imGif/. Any IOException counts as outside.
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Writes each image named in the body's header to the gif directory, then sets the unpacked
	 * flag; runs from GifLoadCallback once the download ends, and does nothing when the body is
	 * null.
	 */
	static void unpackGifs(DownloadTask download, Context context) {
		if(download.responseBody != null){
			String header = null;
			JSONArray jsonArray = null;
			int i = 0;
			try {
				header = new String(download.responseBody, "UTF-8");
				// On a decode, length or parse failure jsonArray stays null, so no file is written
				// and the flag is not set.
				header = header.substring(0, 1402);
				jsonArray = new JSONArray(header);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				DTLog.e("UnsupportedEncodingException error!");
			} catch (StringIndexOutOfBoundsException e) {
				// The decoded body is shorter than the 1402-character header.
				DTLog.e("body shorter than the header! length=" + header.length());
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog.e("JSONException error! header="+ header + " jsonArray=" + jsonArray + " i=" + i);
			}
			LinkedHashMap resMap = null;
			if(jsonArray != null){
				resMap = new LinkedHashMap<String, Integer>();
				try {
					for(i = 0; i < jsonArray.length(); i++){
						JSONObject imgObj = jsonArray.getJSONObject(i);
						// Each object is read by its first key, the file name, whose int value is
						// that image's byte length. The LinkedHashMap keeps header order, which is
						// the order of the bytes; a repeated name keeps its first position but
						// takes the later length.
						String imgName = (String) imgObj.keys().next();
						resMap.put(imgName, imgObj.getInt(imgName));
					}
				} catch (org.json.JSONException e) {
					e.printStackTrace();
					DTLog.e("JSONException error! header="+ header + " jsonArray=" + jsonArray + " i=" + i);
				}
			}
			if(resMap != null){
				// Example: header entries a.png:100 then b.png:50 put a.png at bytes 1402–1501 and
				// b.png at bytes 1502–1551.
				int beginPos = 1402;	//存储图片数据的起始位置
				FileOutputStream fos;
				for (Iterator<Entry> iter = resMap.entrySet().iterator(); iter.hasNext();) {
					Entry newItem = (Entry)iter.next();
					String key = (String)newItem.getKey();
					int length = ((Integer)newItem.getValue()).intValue();
					File file = new File(GifStorage.getGifDir(), key);
					// Entries that would resolve outside the directory are not written but still
					// advance the offset.
					if (!isInsideDir(new File(GifStorage.getGifDir()), file)) {
						beginPos += length;
						continue;
					}
					
					// Existing files are left as they are, even if an earlier run left them short.
					if (!file.exists()) {
						File parentDir = file.getParentFile();
						parentDir.mkdirs();
						fos = null;
						try {
							fos = new FileOutputStream(file);
							fos.write(download.responseBody, beginPos, length);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (IndexOutOfBoundsException e) {
							// A truncated body ends before this image.
							DTLog.e("body ends before " + key);
						}finally{
							if(fos != null){
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
									DTLog.e("fos.close error!");
								}
							}
						}
						// A failed write still advances, so later images stay aligned.
						beginPos += length;
					}else{
						beginPos += length;
					}
				}
				
				// Drops the task's reference to the body once every image has been handled.
				download.responseBody = null;
				
				// The flag is set even when some writes failed; downloadGifs also checks the file
				// count before trusting it.
				context.getSharedPreferences(gifLoadedKey,Context.MODE_PRIVATE).edit().putBoolean(gifLoadedKey, true).commit();
			}
		}
	}
	
	/**
	 * Starts the bundle download unless the images are judged present; a null context returns
	 * before anything, including setting initialized.
	 */
	public static void downloadGifs(Context context) {
		DTLog.d("begin downLoadGif");
		if (context == null) {
			return;
		}
		initialized = true;
		SharedPreferences preferences = context.getSharedPreferences(gifLoadedKey, Context.MODE_PRIVATE);
		// The context is set only around getGifDir so getRootPath can fall back to internal
		// storage; the directory is cached by then, so resetting afterwards does not change it.
		GifStorage.setContext(context);
		String gifDirName = GifStorage.getGifDir();
		if(gifDirName == null)
			return;
		File file = new File(gifDirName);
		GifStorage.resetContext();
		//文件夹存在且文件个数不少于62时，判定为下载成功
		if(preferences.getBoolean(gifLoadedKey, false)){	//可根据是否清空手机存储空间，判断如果文件夹（imGif）不存在，标记下载失败
			if(file.exists()){	//且下载成功，判断图片个数
				// A set flag with fewer than 62 entries, or a missing directory, clears the flag
				// and falls through to a new download.
				if(file.listFiles()!=null && file.listFiles().length >= 62){
					return;
				}else{
					preferences.edit().putBoolean(gifLoadedKey, false).commit();//文件夹内的gif文件被删除后，标记为false
				}
			}else{
				preferences.edit().putBoolean(gifLoadedKey, false).commit();//文件夹内的gif文件被删除后，标记为false
			}
		}else{
			// Without the flag, a directory already holding 62 or more entries is accepted and the
			// flag is set.
			if(file.exists() && file.listFiles()!=null && file.listFiles().length >= 62){
				preferences.edit().putBoolean(gifLoadedKey, true).commit();
				return;
			}
		}
		
		DownloadTask request = new DownloadTask();
		// The callback keeps this task and the context so unpackGifs can read the body from the
		// same task; progress and failures go to listeners that ignore them.
		request.fileSize = 582045;
		request.timeoutSeconds = 30;
		request.fileID = "c00491677735021792154de316703732c531514bce841cfe25872";
		request.progressListener = new DownloadProgressListener();
		request.doneEndListener = new GifLoadCallback(request,context);
		request.failedListener = new DownloadErrorListener();
		request.start();
	}
	
	
	/**
	 * 解析表情xml
	 * 
	 * @return true if successfully parse xml file format.
	 */
	public static boolean parseFaceXml(InputStream inputStream) {
		// When both maps are already full the stream is not read at all.
		if (isFaceMapsLoaded()) {
			return true;
		}
		if (inputStream == null) {
			return false;
		}
		int index = 0;
		int delIndex = 0;
		int slot = 0;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// A fresh parse replaces both maps, discarding any earlier partial result.
					faceCodeToName = new LinkedHashMap<String, String>();
					faceIndexMap = new LinkedHashMap<Integer, String>();
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("Face")) {
						// Attributes are taken by position (third and fourth), not by name, so
						// their order in each Face tag matters; together they form the file name
						// and the {/fac:...} code.
						String name = parser.getAttributeValue(2);
						String imgName = parser.getAttributeValue(3);
						String value = "{/fac:" + name + "." + imgName + "}";
						faceCodeToName.put(value, name + "." + imgName);
						faceIndexMap.put(index, value);
						index++;
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("Face")) {
						slot++;
						// slot counts faces plus inserted delete entries: after face 20 it reaches
						// 20, so [DEL]0 takes index 20 and slot becomes 21; after face 40 it
						// reaches 41 and [DEL]1 takes index 41. Every delete key maps to the same
						// image.
						if ((slot % 21) == 20) { // 每行21个表情,包括1个删除图标
							faceCodeToName.put("[DEL]" + delIndex, "emoticon_delete_button@2x.png");
							faceIndexMap.put(index, "[DEL]" + delIndex);
							index++;
							slot++;
							delIndex++;
						}
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// On a parse or read error the maps keep whatever was added so far; isFaceMapsLoaded
			// judges them by size later.
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static LinkedHashMap getFaceIndexMap() {
			return faceIndexMap;
	}
}
