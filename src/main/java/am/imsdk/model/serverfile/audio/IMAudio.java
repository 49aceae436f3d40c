/*
 * Keeps a recording's bytes in mBuffer and moves them to and from a local stream file. Both file
 * names are derived from mFileID, and readFromFile and saveFile each regenerate the path before
 * touching disk.
 */
package am.imsdk.model.serverfile.audio;

import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;
import am.persist.DataCleaner;
import am.persist.PersistentModel;

/**
 * 录音文件Model类
 */
public final class IMAudio extends PersistentModel{
	
	public byte[] mBuffer;
	public String mFileID;
	
	public IMAudio(){
		mIsStreamData = true;
		setDirectory("IA", 0);
		setDecryptedDirectory("IMAudio", 0);
		
	}
	
	@Override
	public final boolean generateLocalFullPath(){
		// mFileID gets no default, so it must be assigned before any load or save reaches this
		// check; an empty ID gives no path.
		if (mFileID.length() == 0){
			return false;
		}
		
		mLocalFileName =  DTTool.getMD5String(mFileID);
		mDecryptedLocalFileName = mFileID;
		
		return true;
	}
	
	@Override
	public final boolean readFromFile(){
		if (!generateLocalFullPath()){
			return false;
		}
		String path = getLocalFullPath();
		if (!DataCleaner.isFileExist(path)){
			return false;
		}
		mBuffer = DataCleaner.readFile(path);
		
		if (mBuffer.length == 0){
			DTLog.e("mBuffer.length == 0");
			return false;
		}
		
		return true;
	}
	
	@Override
	public final boolean saveFile(){
		if (!generateLocalFullPath()){
			DTLog.e("!generateLocalFullPath()");
			return false;
		}else if (DataCleaner.isFileExist(getLocalFullPath())){
			return false;
		}else if (mBuffer == null || mBuffer.length == 0){
			return true;
		}
		DataCleaner.writeFile(mBuffer, getLocalFullPath());
		return true;
	}
	
}
