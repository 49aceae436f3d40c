package imsdk.data.group;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.t.DTLog;

/**
 * IMSDK的群相关类
 * 
 * <ul>
 * <strong>该类主要处理IMSDK的群相关</strong>
 * </ul>
 */
public final class IMSDKGroup
{
	/**
	 * Shared static state: every call to getGroupInfo overwrites it, so read it right after the
	 * call that failed.
	 */
	private static String sLastError = "";

	/**
	 * 获取群详细信息
	 * <p>
	 * <ul>
	 * 逻辑处理：
	 * <li>如果接口调用成功， SDK会返回群详细信息类的对象</li>
	 * <ul>
	 * <ul>
	 * 错误信息说明：
	 * <li>接口调用失败，可以调用：{@link #getLastError()}</li>
	 * <ul>
	 * 
	 * @param groupID
	 *            群ID
	 * @return 群详细信息类的对象
	 */
	public static IMGroupInfo getGroupInfo(String groupID)
	{
		IMGroupInfo result = null;
		// The ID must pass the legality check before parseLong runs; on failure the checker's own
		// error text is copied here.
		if (!IMParamJudge.isGroupIDLegal(groupID))
		{
			sLastError = IMParamJudge.getLastError();
			return result;
		}

		long teamID = Long.parseLong(groupID);
		// Zero is rejected on its own even if it passes the legality check, because team ID 0
		// means "no team" throughout this package.
		if (teamID == 0)
		{
			sLastError = "IMSDK Error";
			DTLog.e("teamID == 0");
			return result;
		}

		result = IMTeamsMgr.getInstance().getGroupInfo(teamID);

		if (result == null)
		{
			// On success sLastError is not cleared, so it may still hold the text from an earlier
			// failure.
			sLastError = "IMSDK Error";
		}

		return result;
	}

	/**
	 * 获取最后一次操作发生的错误信息
	 * <p>
	 * 
	 * @return 错误信息
	 */
	public static String getLastError()
	{
		return sLastError;
	}

}
