/*
 * Holds one team's profile as a persistent model and fills it from a server JSON reply. The team
 * ID must be set before use: generateLocalFullPath derives both file names from it, and
 * parseServerData accepts only a reply whose "teamid" equals it. Parsing stops at the first
 * missing key (JSONException) or failed zero check. Fields assigned before that point keep their
 * new values, and later ones keep their old ones.
 */
package am.imsdk.model.teaminfo;

import am.imsdk.model.IMBaseUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import android.util.SparseArray;

import org.json.JSONException;
import org.json.JSONObject;

public final class IMPrivateTeamInfo extends IMBaseUsersMgr {
	public IMPrivateTeamInfo() {
		// 设置目录
		addDirectory("IPTI");

		// 解密目录
		addDecryptedDirectory("IMPrivateTeamInfo");
	}

	public enum TeamType {
		Default(0), Group(1);

		private final int value;

		/**
		 * Maps each numeric code to its constant so fromInt finds it without scanning values(); it
		 * is filled once when the enum class initializes.
		 */
		private static final SparseArray sValuesArray = new SparseArray();
		static {
			for (TeamType type : TeamType.values()) {
				sValuesArray.put(type.getValue(), type);
			}
		}

		private TeamType(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}

		/**
		 * Returns null, after logging, for a code with no constant, e.g. 2; parseServerData stores
		 * that null in mTeamType as is.
		 */
		public static TeamType fromInt(int value) {
			TeamType teamType = (TeamType) sValuesArray.get(value);
			if (teamType == null) {
				DTLog.e("type == null");
			}
			return teamType;
		}
	}

	public TeamType mTeamType = TeamType.Default;
	public long mTeamID;
	public String mTeamName = "";
	public long mFounderUID;
	public long mOwnerUID;
	public String mCoreInfo = "";
	public String mExInfo = "";
	public long mMaxCount;

	@Override
	public final boolean generateLocalFullPath() {
		if (mTeamID == 0) {
			return false;
		}

		// Both names come from the ID: for mTeamID 255 the decrypted name is "255" and the encoded
		// name is its hex form "ff".
		mDecryptedLocalFileName = String.valueOf(mTeamID);
		mLocalFileName = DTTool.getEncodedString(mTeamID);
		return true;
	}

	public final void parseServerData(JSONObject jsonRoot)
			throws JSONException {
		if (mTeamID == 0) {
			DTLog.e("mTeamID == 0");
			return;
		}

		long teamID = jsonRoot.getLong("teamid");
		if (teamID == 0) {
			DTLog.e("teamID == 0");
			return;
		}

		if (teamID != mTeamID) {
			DTLog.e("teamID != mTeamID");
			return;
		}

		mTeamType = TeamType.fromInt(jsonRoot.getInt("teamtype"));
		mTeamName = jsonRoot.getString("teamname");
		mFounderUID = jsonRoot.getLong("uid");
		if (mFounderUID == 0) {
			DTLog.e("mFounderUID == 0");
			return;
		} else {
			// The owner is set to the founder on every parse, because no separate owner key is
			// read.
			mOwnerUID = mFounderUID;
		}

		// Core info arrives Base64-encoded and is stored decoded; an empty string clears it, while
		// an absent key leaves the previous value. Extra info is kept as sent, and an empty value
		// does not overwrite it.
		if (jsonRoot.has("coreinfo")) {
			String coreInfo = jsonRoot.getString("coreinfo");
			if (coreInfo.length() > 0) {
				mCoreInfo = DTTool.getBase64DecodedString(coreInfo);
			} else {
				mCoreInfo = "";
			}
		}
		if (jsonRoot.has("exinfo")) {
			String exInfo = jsonRoot.getString("exinfo");
			if (exInfo.length() > 0) {
				mExInfo = exInfo;
			}
		}

		// A zero maxcount is logged but still stored; the return only ends a method that has
		// nothing left to do.
		mMaxCount = jsonRoot.getLong("maxcount");
		if (mMaxCount == 0) {
			DTLog.e("mMaxCount == 0");
			return;
		}
	}
}
