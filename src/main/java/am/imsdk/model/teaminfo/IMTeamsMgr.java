package am.imsdk.model.teaminfo;

import am.imsdk.model.IMPrivateMyself;

import imsdk.data.group.IMGroupInfo;

import java.util.HashMap;

/**
 * In-memory cache of team records and of their public IMGroupInfo views, one of each per team ID.
 */
public final class IMTeamsMgr {
	private static volatile IMTeamsMgr sSingleton;

	private final HashMap<Long, IMPrivateTeamInfo> mTeamInfos = new HashMap<Long, IMPrivateTeamInfo>();
	private final HashMap<Long, IMGroupInfo> mGroupInfos = new HashMap<Long, IMGroupInfo>();

	/**
	 * Read by the IMGroupInfo constructor, which takes its team ID from here.
	 */
	private long mCreatingGroupInfoTeamID;

	public static IMTeamsMgr getInstance() {
		if (sSingleton == null) {
			synchronized (IMTeamsMgr.class) {
				if (sSingleton == null) {
					sSingleton = new IMTeamsMgr();
				}
			}
		}
		return sSingleton;
	}

	/**
	 * The record for a team, read from its file the first time it is asked for.
	 */
	public final IMPrivateTeamInfo getTeamInfo(long teamID) {
		IMPrivateTeamInfo teamInfo = mTeamInfos.get(teamID);
		if (teamInfo == null) {
			teamInfo = new IMPrivateTeamInfo();
			teamInfo.mTeamID = teamID;
			teamInfo.readFromFile();
			// Set after readFromFile, so the record holds the signed-in account's UID whatever the
			// file had.
			teamInfo.mUID = IMPrivateMyself.getInstance().getUID();
			mTeamInfos.put(teamID, teamInfo);
		}
		return teamInfo;
	}

	public final IMGroupInfo getGroupInfo(long teamID) {
		// Team 0 never gets a group info, though getTeamInfo accepts 0.
		if (teamID == 0) {
			return null;
		}

		IMGroupInfo groupInfo = mGroupInfos.get(teamID);
		if (groupInfo == null) {
			// Set just before construction because the constructor reads it, and reset to 0 after.
			// If the constructor throws, it stays set.
			mCreatingGroupInfoTeamID = teamID;
			groupInfo = new IMGroupInfo();
			mCreatingGroupInfoTeamID = 0;
			mGroupInfos.put(teamID, groupInfo);
		}
		return groupInfo;
	}

	public final long getCreatingGroupInfoTeamID() {
		return mCreatingGroupInfoTeamID;
	}
}
