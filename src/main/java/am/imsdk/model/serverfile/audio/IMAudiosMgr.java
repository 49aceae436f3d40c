package am.imsdk.model.serverfile.audio;

import am.imsdk.model.IMParamJudge;
import am.imsdk.t.DTLog;

import java.util.HashMap;

/**
 * 录音文件管理器: the IMAudio of each fileID, read from its file on first use.
 */
public final class IMAudiosMgr {
	private HashMap mMapAudios = new HashMap();
	private volatile static IMAudiosMgr singleton;

	private IMAudiosMgr() {
	}

	public final static IMAudiosMgr getInstance() {
		if (singleton == null) {
			synchronized (IMAudiosMgr.class) {
				if (singleton == null) {
					singleton = new IMAudiosMgr();
				}
			}
		}
		return singleton;
	}

	/**
	 * A new audio holding buffer under a local fileID that no file uses yet ("0", "1", ...), as
	 * IMImagesMgr.getPhoto(Bitmap) does for photos.
	 */
	public final IMAudio getAudio(byte[] buffer) {
		IMAudio audio = new IMAudio();
		// Takes the lowest number that has neither a file nor a cache entry. If all 100000 are
		// taken, the loop ends on "99999" and that ID is used anyway.
		for (int i = 0; i < 100000; ++i) {
			audio.mFileID = i + "";
			if (!audio.isLocalFileExist() && !mMapAudios.containsKey(audio.mFileID)) {
				break;
			}
		}
		audio.mBuffer = buffer;
		mMapAudios.put(audio.mFileID, audio);
		return audio;
	}

	public final IMAudio getAudio(String fileID) {
		// Logged only as a warning. Null means the ID was blank or held a character that is not a
		// letter or digit.
		if (!IMParamJudge.isFileIDLegal(fileID)) {
			DTLog.w("!IMParamJudge.isFileIDLegal(fileID),fileID=" + fileID);
			return null;
		}

		IMAudio audio = (IMAudio) mMapAudios.get(fileID);
		if (audio == null) {
			audio = new IMAudio();
			audio.mFileID = fileID;
			audio.readFromFile();
			mMapAudios.put(fileID, audio);
		}
		return audio;
	}

	/**
	 * 用服务器返回的 newFileID 替换本地的 oldFileID
	 */
	public final void replaceClientFileID(String oldFileID, String newFileID) {
		// The same object moves to the new key and its mFileID is left unchanged. An entry already
		// under newFileID is overwritten.
		IMAudio audio = (IMAudio) mMapAudios.remove(oldFileID);
		if (audio == null) {
			DTLog.e("audio == null, oldFileID=" + oldFileID);
			return;
		}
		mMapAudios.put(newFileID, audio);
	}
}
