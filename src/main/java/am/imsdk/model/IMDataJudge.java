/*
 * Validates one entry of my group list: non-null and a positive team ID.
 */
package am.imsdk.model;

/**
 * 本地数据合法性检查
 */
public final class IMDataJudge {
	/**
	 * 我的群列表中的一项是否合法
	 */
	public static boolean isMyGroupLegal(Long groupID) {
		return groupID != null && IMParamJudge.isTeamIDLegal(groupID.longValue());
	}
}
