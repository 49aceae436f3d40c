/*
 * Wraps one group's team record for app code. The constructor binds to the team ID that IMTeamsMgr
 * currently reports as being created, copies that team's name and custom info into local fields,
 * and subscribes to the team's update notification so those copies are reloaded. The setters
 * change only the local copies, and commitGroupInfo sends them through GroupInfoSyncTask. The two
 * request methods start a member sync or a team info request. All three network methods check the
 * same things in the same order (group module initialized, then a nonzero team ID), report through
 * an OnActionListener and return the call time in seconds.
 */
package imsdk.data.group;

import am.foundation.lib.runtime.app.AppContext;
import am.imsdk.command.team.TeamInfoRequest;
import am.imsdk.sync.team.GroupInfoSyncTask;
import am.imsdk.teamsync.GroupMemberSyncTask;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.t.DTObserver;

import imsdk.data.IMMyself;

import java.util.ArrayList;

/**
 * 群信息类
 * 
 * <ul>
 * <strong>该类用于处理群信息的相关功能</strong>
 * <li>获取群成员列表</li>
 * <li>获取群名称</li>
 * <li>修改群名称</li>
 * <li>其他群资料的获取及修改</li>
 * </ul>
 */
public final class IMGroupInfo
{
	/**
	 * Zero means the constructor found no team to bind, and update and the network methods treat
	 * zero as a group that does not exist.
	 */
	private long mTeamID = 0;
	/**
	 * Set only in the constructor and never refreshed; the getters for ID, maximum count, members
	 * and owner read it and fall back to empty or zero values when it is null.
	 */
	private IMPrivateTeamInfo mTeamInfo;

	/**
	 * Local editable copies; they stay empty when no team is bound.
	 */
	private String mGroupName = "";
	private String mCustomGroupInfo = "";

	public IMGroupInfo()
	{
		// The ID comes from shared state in IMTeamsMgr, not from a parameter, so this object binds
		// to whichever team the manager is creating at the moment of construction.
		mTeamID = IMTeamsMgr.getInstance().getCreatingGroupInfoTeamID();

		if (mTeamID != 0)
		{
			mTeamInfo = IMTeamsMgr.getInstance().getTeamInfo(mTeamID);

			mGroupName = mTeamInfo.mTeamName;
			mCustomGroupInfo = mTeamInfo.mExInfo;

			// Reloads the same two fields from IMTeamsMgr and logs the member UID list.
			update();

			// Each TeamUpdated notification for this ID re-runs update, which replaces any name or
			// custom info set locally but not yet committed.
			DTNotificationCenter.getInstance().addObserver("TeamUpdated:" + mTeamID, new DTObserver()
			{
				@Override
				public void onMessage(String aName, Object anObject, Object aParam)
				{
					IMGroupInfo.this.update();
				}
			});

		}
	}

	/*
	 * package
	 */
	final void update()
	{
		DTLog.d("GroupInfo update");

		DTLog.d("mTeamID:" + mTeamID);
		// Without a bound team there is nothing to reload, so the local copies keep their current
		// values.
		if (mTeamID == 0)
		{
			DTLog.e("mTeamID == 0");
			return;
		}

		// Looks the record up again from the manager instead of using mTeamInfo.
		IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(mTeamID);

		mGroupName = teamInfo.mTeamName;
		mCustomGroupInfo = teamInfo.mExInfo;

		DTLog.d("teamInfo.getUIDList():" + teamInfo.getUIDList());
	}

	/**
	 * 设置群名称
	 * <p>
	 * <ul>
	 * 逻辑处理：
	 * <li>调用该接口后，需要调用群资料提交接口{@link #commitGroupInfo(IMMyself.OnActionListener)}
	 * ，群名称最终生效</li>
	 * <ul>
	 * 
	 * @param groupName
	 *            群名称
	 */
	public final void setGroupName(String groupName)
	{
		// A team update notification that arrives before commitGroupInfo overwrites this value.
		mGroupName = groupName;
	}

	/**
	 * 获取群名称
	 * <p>
	 * 
	 * @return 群名称
	 */
	public final String getGroupName()
	{
		return mGroupName;
	}

	/**
	 * 获取群ID
	 * <p>
	 * 
	 * @return 群ID
	 */
	public final String getGroupID()
	{
		// With a bound record, team ID 1024 gives "1024"; with no record the result is the empty
		// string.
		if (mTeamInfo == null)
		{
			DTLog.e("mTeamInfo == null");
			return "";
		}

		return String.valueOf(mTeamInfo.mTeamID);
	}

	/**
	 * 提交当前群资料
	 * <p>
	 * <ul>
	 * 逻辑处理：
	 * <li>提交结果通过回调函数（listener）返回给开发者</li>
	 * <li>提交失败时，回调失败的错误码（errorCode）和错误信息（errorMsg）</li>
	 * <ul>
	 * 
	 * @param listener
	 *            提交群资料回调函数
	 * @return 调用时的时间戳（秒）
	 */
	public final long commitGroupInfo(final IMMyself.OnActionListener listener)
	{
		// Integer division gives whole seconds, so 5999 ms becomes 5; this value is returned on
		// every path, failures included.
		long currentTime = System.currentTimeMillis() / 1000;

		// The failure callbacks here are posted to the main handler, so they arrive on the main
		// thread after this method has returned.
		if (!(IMPrivateMyself.getInstance().getGroupInfoInitedInFact()))
		{
			if (listener != null)
			{
				AppContext.getMainHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						String errorMsg = Code.getErrMsgByErrCode(Code.GROUPINFONOTINIT);
						listener.onFailure(errorMsg);
					}
				});
			}
		}
		else
		{
			// This is checked only after the module check, so an uninitialized module reports
			// GROUPINFONOTINIT even when no team is bound.
			if (mTeamID == 0)
			{
				AppContext.getMainHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						if (listener != null)
						{
							listener.onFailure(Code.getErrMsgByErrCode(Code.GROUPNOTEXIST));
						}
					}
				});

				DTLog.e("mTeamID == 0");
				return currentTime;
			}

			// The task takes the local name and custom info as they are at this call, so the
			// setters must run first; values set afterwards are not sent.
			GroupInfoSyncTask task = new GroupInfoSyncTask();

			task.groupID = this.getGroupID();
			task.groupName = this.mGroupName;
			task.customInfo = this.mCustomGroupInfo;

			// The task's timestamp is dropped; the listener only learns success, or an error
			// message mapped from the task's error code.
			task.successListener = new GroupInfoSyncTask.OnSuccessListener()
			{
				@Override
				public void onSuccess(long aIMSyncTaskTimeStamp)
				{
					if (listener != null)
					{
						listener.onSuccess();
					}

				}
			};

			task.failureListener = new GroupInfoSyncTask.OnFailureListener()
			{

				@Override
				public void onFailure(long aIMSyncTaskTimeStamp, int errorCode)
				{
					if (listener != null)
					{
						String errorMsg = Code.getErrMsgByErrCode(errorCode);
						listener.onFailure(errorMsg);
					}

				}
			};

			task.start();

		}

		return currentTime;

	}

	/**
	 * 修改群自定义信息
	 * <p>
	 * <ul>
	 * 逻辑处理：
	 * <li>调用该接口后，需要调用群资料提交接口{@link #commitGroupInfo(IMMyself.OnActionListener)}
	 * ，群自定义信息最终生效</li>
	 * <ul>
	 * 
	 * @param customGroupInfo
	 *            群自定义信息
	 */
	public final void setCustomGroupInfo(String customGroupInfo)
	{
		this.mCustomGroupInfo = customGroupInfo;
	}

	/**
	 * 获取群自定义信息
	 * <p>
	 * 
	 * @return 群自定义信息
	 */
	public final String getCustomGroupInfo()
	{
		return mCustomGroupInfo;
	}

	/**
	 * 人数上限
	 * 
	 * @return 人数上限
	 */
	public final int getMaxUserCount()
	{
		// Returns 0 when no record is bound; otherwise returns the record's maximum count narrowed
		// to int by the cast.
		if (mTeamInfo == null)
		{
			DTLog.e("mTeamInfo == null");
			return 0;
		}
		return (int) mTeamInfo.mMaxCount;

	}

	/**
	 * 请求更新本地群成员列表
	 * <p>
	 * <ul>
	 * 逻辑处理：
	 * <li>调用该接口，IMSDK会从服务器同步最新的群成员列表（更新本地群成员列表）</li>
	 * <li>请求结果通过回调函数（listener）返回给开发者</li>
	 * <ul>
	 * 
	 * @param listener
	 *            请求更新群成员列表回调函数
	 * @return 调用时的时间戳（秒）
	 */
	public final long requestUpdateMemberList(final IMMyself.OnActionListener listener)
	{
		long currentTime = System.currentTimeMillis() / 1000;

		if (!(IMPrivateMyself.getInstance().getGroupInfoInitedInFact()))
		{
			if (listener != null)
			{
				AppContext.getMainHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						String errorMsg = Code.getErrMsgByErrCode(Code.GROUPINFONOTINIT);
						listener.onFailure(errorMsg);
					}
				});
			}
		}
		else
		{

			if (mTeamID == 0)
			{
				AppContext.getMainHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						if (listener != null)
						{
							listener.onFailure(Code.getErrMsgByErrCode(Code.GROUPNOTEXIST));
						}
					}
				});

				DTLog.e("mTeamID=0");
				return currentTime;
			}

			// Only the group ID is given to the task, and the listener receives no member data on
			// success.
			GroupMemberSyncTask task = new GroupMemberSyncTask();
			task.groupID = this.getGroupID();

			task.successListener = new GroupMemberSyncTask.OnSuccessListener()
			{
				@Override
				public void onSuccess(long aIMSyncTaskTimeStamp)
				{
					if (listener != null)
					{
						listener.onSuccess();
					}

				}
			};

			task.failureListener = new GroupMemberSyncTask.OnFailureListener()
			{
				@Override
				public void onFailure(long aIMSyncTaskTimeStamp, int errorCode)
				{
					if (listener != null)
					{
						String errorMsg = Code.getErrMsgByErrCode(errorCode);
						listener.onFailure(errorMsg);
					}
				}
			};

			task.start();
		}

		return currentTime;
	}

	/**
	 * 请求更新群信息
	 * <p>
	 * <ul>
	 * 逻辑处理：
	 * <li>调用该接口，IMSDK会从服务器同步最新的群资料（更新本地群资料）</li>
	 * <li>请求结果通过回调函数（listener）返回给开发者</li>
	 * <ul>
	 * 
	 * @param listener
	 *            请求更新群资料回调函数
	 * @return 调用时的时间戳（秒）
	 */
	public final long requestUpdateGroupInfo(final IMMyself.OnActionListener listener)
	{
		long currentTime = System.currentTimeMillis() / 1000;

		if (!(IMPrivateMyself.getInstance().getGroupInfoInitedInFact()))
		{
			if (listener != null)
			{
				AppContext.getMainHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						String errorMsg = Code.getErrMsgByErrCode(Code.GROUPINFONOTINIT);
						listener.onFailure(errorMsg);
					}
				});

			}

		}
		else
		{
			if (mTeamID == 0)
			{
				AppContext.getMainHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						if (listener != null)
						{
							listener.onFailure(Code.getErrMsgByErrCode(Code.GROUPNOTEXIST));
						}
					}
				});

				DTLog.e("mTeamID == 0");
				return currentTime;
			}

			// Unlike the other two methods, this request is keyed by the numeric mTeamID rather
			// than the string from getGroupID.
			TeamInfoRequest request = new TeamInfoRequest();
			request.setTeamID(mTeamID);
			request.successListener = new TeamInfoRequest.OnSuccessListener()
			{
				@Override
				public void onSuccess(long aIMSyncTaskTimeStamp)
				{
					if (listener != null)
					{
						listener.onSuccess();
					}

				}
			};

			request.failureListener = new TeamInfoRequest.OnFailureListener()
			{
				@Override
				public void onFailure(long aIMSyncTaskTimeStamp, int errorCode)
				{
					if (listener != null)
					{
						String errorMsg = Code.getErrMsgByErrCode(errorCode);
						listener.onFailure(errorMsg);
					}

				}
			};

			request.start();

		}

		return currentTime;
	}

	/**
	 * 获取群成员ID列表
	 * <p>
	 * 
	 * @return 群成员ID列表
	 */
	public final ArrayList getMemberList()
	{
		// A new empty list is returned when nothing is bound; otherwise the record's custom user
		// ID list is returned as given.
		ArrayList result = new ArrayList();

		if (mTeamInfo == null)
		{
			DTLog.e("mTeamInfo == null");
			return result;
		}

		result = mTeamInfo.getCustomUserIDsList();

		// An empty list after the group module is initialized is only logged and is still
		// returned.
		if (IMMyselfGroup.isInitialized() == true)
		{
			if (result.size() == 0)
			{
				DTLog.e("IMMyselfGroup.isInitialized() && result.size() == 0");
			}
		}

		return result;

	}

	/**
	 * 获取群拥有者的用户ID
	 * <p>
	 * 
	 * @return 群拥有者的用户ID
	 */
	public final String getOwnerCustomUserID()
	{
		if (mTeamInfo == null)
		{
			DTLog.e("mTeamInfo == null");
			return "";
		}

		// The owner is stored as an internal UID and mapped to a custom user ID; a result that
		// fails the legality check becomes the empty string.
		String result = IMUsersMgr.getInstance().getCustomUserID(mTeamInfo.mOwnerUID);
		if (IMParamJudge.isCustomUserIDLegal(result) == false)
		{
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(result) , result=" + result);
			result = "";
		}

		return result;
	}

}
