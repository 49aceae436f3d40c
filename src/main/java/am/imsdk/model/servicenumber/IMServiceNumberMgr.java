/*
 * Tracks service accounts through two mirrored maps, one from uid string to customUserID and one
 * from customUserID to uid. The singleton loads these maps from its own file when it is created,
 * and saveSNInfo saves them. Full IMServiceNumberInfo objects are loaded lazily, one file per uid,
 * into mSNInfosList. saveSNInfo writes an info and updates both maps. Lookups, removals, set and
 * list pruning change only memory until the next saveSNInfo.
 */
package am.imsdk.model.servicenumber;

import am.imsdk.t.DTLog;
import am.persist.PersistentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务号管理器
 */
public class IMServiceNumberMgr extends PersistentModel{

	/**
	 * Keys are uid strings such as "42", while mMapUIDs stores the uid as a number; the two maps
	 * must be updated together.
	 */
	private HashMap mMapCustomUserIDs = new HashMap(); // 公共帐号 key:UID   value:customUserID
	private HashMap mMapUIDs = new HashMap();// 公共帐号key:customUserID  value:UID
	private ArrayList mSNInfosList = new ArrayList();	//存放所有服务号 的 IMServiceNumberInfo对象，目的是为了获取服务号信息
	private static volatile IMServiceNumberMgr sSingleton;

	public IMServiceNumberMgr(){
		super();
		// Passed to addIgnoreField; the list fills only as infos are looked up or saved.
		addIgnoreField("mSNInfosList");

		addDirectory("ISNI");
		addDecryptedDirectory("IMServiceNumberInfo");

		mLocalFileName = "ISNM";
		mDecryptedLocalFileName = "IMServiceNumberMgr";
		readFromFile();

		// In case loading leaves either map null, both are recreated empty.
		if (mMapCustomUserIDs == null){
			mMapCustomUserIDs = new HashMap();
		}
		if (mMapUIDs == null){
			mMapUIDs = new HashMap();
		}
	}

	/**
	 * 获取单例，首次创建时从本地读取
	 */
	public static IMServiceNumberMgr getInstance() {
		if (sSingleton == null) {
			synchronized (IMServiceNumberMgr.class) {
				if (sSingleton == null) {
					sSingleton = new IMServiceNumberMgr();
				}
			}
		}

		return sSingleton;
	}

	/**
	 * 重新创建实例，清除内存中缓存的服务号信息
	 */
	public static void newInstance() {
		synchronized (IMServiceNumberMgr.class) {
			// The replacement rereads the saved maps through its constructor, so map changes not
			// yet saved are dropped.
			sSingleton = new IMServiceNumberMgr();
		}
	}


	/**
	 * 根据uid获取服务号的 customUserID
	 */
	public String getCustomUserID(long uid) {
		// A cached ID is still checked against a loadable info; if none exists, "" is returned and
		// the map entry remains. On a cache miss, the info's service ID fills both maps.
		String uidStr = uid + "";
		String customUserID = (String) mMapCustomUserIDs.get(uidStr);
		if (customUserID == null || customUserID.length() == 0){
			IMServiceNumberInfo snInfo = getServiceNumberInfo(uid);
			// getServiceId() is null if the saved info had no "cid".
			if (snInfo == null || snInfo.getServiceId() == null || snInfo.getServiceId().length() == 0){
				return "";
			}else {
				customUserID = snInfo.getServiceId();
				mMapCustomUserIDs.put(uidStr, customUserID);
				mMapUIDs.put(customUserID, uid);
			}
		}else {
			IMServiceNumberInfo snInfo = getServiceNumberInfo(uid);
			if (snInfo == null || snInfo.getServiceId() == null || snInfo.getServiceId().length() == 0){
				return "";
			}
		}

		return customUserID;
	}


	/**
	 * 根据UID获取保存的  IMServiceNumberInfo 对象
	 */
	public IMServiceNumberInfo getServiceNumberInfo(long uid){
		if (uid <= 0) {
			DTLog.e("uid <= 0");
			return null;
		}else {

			IMServiceNumberInfo loopInfo = null;
			for (Iterator iterator = mSNInfosList.iterator(); iterator.hasNext();) {
				loopInfo = (IMServiceNumberInfo) iterator.next();
				if (loopInfo.getUID() == uid) {
					return loopInfo;
				}
			}

			IMServiceNumberInfo saveInfo = new IMServiceNumberInfo();
			saveInfo.setUID(uid);
			// Failed reads are not cached, so each later lookup for that uid tries the file again.
			if (!saveInfo.readFromFile()) {
				return null;
			}else {
				mSNInfosList.add(saveInfo);
				return saveInfo;
			}
		}
	}

	/**
	 * 获取缓存中的所有公共账号信息
	 */
	public ArrayList getServiceNumberList(){
		IMServiceNumberInfo saveInfo = null;
		Map map = new HashMap();
		// Stale keys are collected first and removed after the loop, because removing from
		// mMapUIDs while iterating its keySet would throw ConcurrentModificationException.
		// Example: with "a"→5 and "b"→7 and no file for 7, "b" and "7" are dropped.
		for (String key : (Set<String>) mMapUIDs.keySet()) {
			saveInfo = getServiceNumberInfo(getUID(key));
			if (saveInfo == null) {//如果未找到对应的服务号文件，则清除该服务号的ID信息
				map.put(key, getUID(key));
			}
		}

		//清除未找到对应的服务号文件的标识
		if (map.size() > 0) {
			for (String staleKey : ((Set<String>) map.keySet())) {
				mMapUIDs.remove(staleKey);
				mMapCustomUserIDs.remove(String.valueOf(map.get(staleKey)));
			}
		}

		// Returns the live list, not a copy, so callers see later additions and removals.
		return mSNInfosList;
	}

	/**
	 * 根据 customUserID 获取uid
	 * @param key customUserID
	 */
	public long getUID(String key){
		long uid = 0;
		if (mMapUIDs.get(key) != null) {
			// String.valueOf accepts either a numeric or a string value; an absent key gives 0.
			String uidStr = String.valueOf(mMapUIDs.get(key));
			if (uidStr != null && uidStr.length() > 0) {
				uid = Long.parseLong(uidStr);
			}
		}

		return uid;
	}

	/**
	 * 删除服务号文件
	 */
	public void removeServiceNumberInfo(long uid){
		if (uid == 0) {
			DTLog.e("uid == 0");
			return;
		}else {
			// The lookup may load the info from disk just so its file can be removed.
			IMServiceNumberInfo  serviceNumberInfo = getServiceNumberInfo(uid);
			if (serviceNumberInfo != null) {
				serviceNumberInfo.removeFile();
			}
			for (Iterator iterator = mSNInfosList.iterator(); iterator.hasNext();) {
				IMServiceNumberInfo  loopInfo = (IMServiceNumberInfo) iterator.next();
				if (loopInfo.getUID() == uid) {
					// Breaking right after the removal keeps the iterator from being used on the
					// modified list.
					mSNInfosList.remove(loopInfo);
					break;
				}
			}

			String uidStr = uid + "";
			String customUserID = (String) mMapCustomUserIDs.get(uidStr);
			if (mMapUIDs.containsKey(customUserID)) {
				mMapUIDs.remove(customUserID);
			}

			if (mMapCustomUserIDs.containsKey(uidStr)) {
				mMapCustomUserIDs.remove(uidStr);
			}
		}

	}


	/**
	 * 保存服务号信息
	 */
	public IMServiceNumberInfo saveSNInfo(JSONObject jsonObject){
		if (jsonObject == null) {
			DTLog.w("jsonObject == null");
			return null;
		}

		IMServiceNumberInfo snInfo = null;
		try {

			snInfo = new IMServiceNumberInfo();

			// Fields missing from the JSON stay unset, and a JSONException leaves a partly filled
			// info that is still saved and listed.
			if (jsonObject.has("uid")) {
				snInfo.setUID(jsonObject.getLong("uid"));
			}

			if(jsonObject.has("snname")){
				snInfo.setServiceName(jsonObject.getString("snname"));
			}
			if (jsonObject.has("cid")) {
				snInfo.setServiceId(jsonObject.getString("cid"));
			}

			if (jsonObject.has("fid")) {
				snInfo.setServiceFileID(jsonObject.getString("fid"));
			}

			if (jsonObject.has("desc")) {
				snInfo.setServiceDesc(jsonObject.getString("desc"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			DTLog.e("jsonObject.get error! jsonObject=" + jsonObject);
		}

		snInfo.saveFile();
		// The new info takes the place of one listed for the same uid, so each is listed once.
		for (Iterator iterator = mSNInfosList.iterator(); iterator.hasNext();) {
			if (((IMServiceNumberInfo) iterator.next()).getUID() == snInfo.getUID()) {
				iterator.remove();
			}
		}
		mSNInfosList.add(snInfo);
		// Example: {"uid":5,"cid":"svc"} maps "5" to "svc" and "svc" to 5.
		mMapCustomUserIDs.put(snInfo.getUID() + "", snInfo.getServiceId());
		mMapUIDs.put(snInfo.getServiceId(), snInfo.getUID());

		saveFile();

		return snInfo;

	}

	public void set(String customUserID, long uid){
		if (customUserID == null || customUserID.length() == 0){
			DTLog.e("customUserID == null || customUserID.length() == 0");
			return;
		}
		if (uid == 0){
			DTLog.e("uid == 0");
			return;
		}
		// Only memory is updated, and an earlier pairing is not removed: set("a",5) then
		// set("b",5) leaves "a" still mapped to 5.
		mMapCustomUserIDs.put(uid + "", customUserID);
		mMapUIDs.put(customUserID, uid);
	}
}
