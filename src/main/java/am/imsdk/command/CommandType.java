/*
 * Maps each protocol command to an integer code, built as a base code plus an offset: user
 * commands start at 10000, IM at 30000, IM_CMD_AROUND_SYSTEM at 40000 and team at 50000, and push
 * commands add 5000 more. A static block fills a SparseArray from code to constant once all
 * constants exist. fromCode then turns an integer code back into its constant, and getCode gives
 * the reverse.
 */
package am.imsdk.command;

import am.imsdk.t.DTLog;

import android.util.SparseArray;

public enum CommandType {

    /**
     * 推送命令偏移
     */
    IM_CMD_PUSH_OFFSET(5000),



    /**
     * 用户系统
     */
    IM_CMD_USER_SYSTEM(10000),

    /**
     * IM系统
     */
    IM_CMD_IM_SYSTEM(30000),

    IM_CMD_AROUND_SYSTEM(40000),

    /**
     * Base codes must stay declared above the constants that add to them, because constants are
     * built in declaration order and each base must exist before its code is read.
     */
    IM_CMD_TEAM_SYSTEM(50000),

    /**
     * 	问候协议
     */
    IM_CMD_USER_HELLO(IM_CMD_USER_SYSTEM.code + 100),

    /**
     * 	用户注册
     */
    IM_CMD_USER_REGISTER(IM_CMD_USER_SYSTEM.code + 101),

    /**
     * 用户登录
     */
    IM_CMD_USER_LOGIN(IM_CMD_USER_SYSTEM.code + 102),

    /**
     * 	设置用户DeviceToken
     */
    IM_CMD_USER_SET_DEVICE_TOKEN(IM_CMD_USER_SYSTEM.code + 103),

    IM_CMD_USER_SET_INFO(IM_CMD_USER_SYSTEM.code + 104),

    IM_CMD_USER_GET_INFO(IM_CMD_USER_SYSTEM.code + 105),

    IM_CMD_USER_GET_UID(IM_CMD_USER_SYSTEM.code + 106),

    IM_CMD_USER_MODIFY_PASSWORD(IM_CMD_USER_SYSTEM.code + 107),

    /**
     * 检查cid
     */
    IM_CMD_CHECK_CID(IM_CMD_USER_SYSTEM.code + 108),

    IM_CMD_USER_PURE(IM_CMD_USER_SYSTEM.code + 111),

    IM_CMD_USER_GET_APP_INFO(IM_CMD_USER_SYSTEM.code + 1000),

    /**
     * 获取用户的setup id
     */
    IM_CMD_USER_GET_SETUP_ID(IM_CMD_USER_SYSTEM.code + 1001),

    /**
     * 设置用户的setup id
     */
    IM_CMD_USER_SET_SETUP_ID(IM_CMD_USER_SYSTEM.code + 1002),

    /**
     * 获取客服列表
     */
    IM_CMD_USER_GET_CUSTOMER_SERVICE_LIST(IM_CMD_USER_SYSTEM.code + 1003),

    /**
     * 获取客服信息
     */
    IM_CMD_USER_GET_CUSTOMER_SERVICE_INFO(IM_CMD_USER_SYSTEM.code + 1004),

    /**
     * 	用户已在其他设备登录
     */
    IM_PUSH_CMD_USER_LOGIN_CONFLICT(IM_CMD_USER_SYSTEM.code + IM_CMD_PUSH_OFFSET.code + 100),

    IM_CMD_AROUND_GET_AROUND_USER_LOCATION(IM_CMD_AROUND_SYSTEM.code + 1),

    IM_CMD_TEAM_CREATE(IM_CMD_TEAM_SYSTEM.code + 1),

    IM_CMD_TEAM_DELETE(IM_CMD_TEAM_SYSTEM.code + 2),

    IM_CMD_TEAM_GET_INFO(IM_CMD_TEAM_SYSTEM.code + 11),

    IM_CMD_TEAM_GET_ALL(IM_CMD_TEAM_SYSTEM.code + 12),

    IM_CMD_TEAM_SET_INFO(IM_CMD_TEAM_SYSTEM.code + 21),

    IM_CMD_TEAM_ADD_MEMBER(IM_CMD_TEAM_SYSTEM.code + 22),

    IM_CMD_TEAM_REMOVE_MEMBER(IM_CMD_TEAM_SYSTEM.code + 23),

    IM_CMD_TEAM_GET_MEMBERS(IM_CMD_TEAM_SYSTEM.code + 24),

    IM_CMD_TEAM_ADD_MEMBER_2_WB(IM_CMD_TEAM_SYSTEM.code + 25),

    IM_CMD_TEAM_DEL_MEMBER_FROM_WB(IM_CMD_TEAM_SYSTEM.code + 26),

    IM_CMD_TEAM_GET_MEMBER_FROM_WB(IM_CMD_TEAM_SYSTEM.code + 27),

    IM_CMD_IM_SEND_USER_MSG(IM_CMD_IM_SYSTEM.code + 101),

    IM_CMD_IM_SEND_TEAM_MSG(IM_CMD_IM_SYSTEM.code + 102),

    IM_CMD_IM_SYSTEM_MSG_RECEIVED(IM_CMD_IM_SYSTEM.code + 200),

    IM_CMD_IM_USER_MSG_RECEIVED(IM_CMD_IM_SYSTEM.code + 201),

    IM_CMD_IM_TEAM_MSG_RECEIVED(IM_CMD_IM_SYSTEM.code + 202),

    /**
     * Push codes add three values, for example 30000 + 5000 + 100 = 35100, which keeps them apart
     * from IM request codes such as 30101.
     */
    IM_PUSH_CMD_IM_SYSTEM_MSG(IM_CMD_IM_SYSTEM.code + IM_CMD_PUSH_OFFSET.code + 100),

    IM_PUSH_CMD_IM_USER_MSG(IM_CMD_IM_SYSTEM.code + IM_CMD_PUSH_OFFSET.code + 101),

    IM_PUSH_CMD_IM_TEAM_MSG(IM_CMD_IM_SYSTEM.code + IM_CMD_PUSH_OFFSET.code + 102),
	
	/**
     * 创建主题
     */    
    IM_CMD_COMMU_CREAT_TOPIC(IM_CMD_IM_SYSTEM.code + 2100),

    IM_CMD_COMMU_CREAT_COMM(IM_CMD_IM_SYSTEM.code + 2101),

    IM_CMD_COMMU_OPT(IM_CMD_IM_SYSTEM.code + 2102),
    
    /**
     *删除
     */    
    IM_CMD_COMMU_DELETE(IM_CMD_IM_SYSTEM.code + 2103),

    IM_CMD_COMMU_OPT_CANCEL(IM_CMD_IM_SYSTEM.code + 2104),
	
	/**
     * 获取服务信息
     */    
    IM_CMD_SERVICE_GET_INFO(IM_CMD_IM_SYSTEM.code + 3100),
    
    ;

    private static final SparseArray<CommandType> codeMap;

    private final int code;

    CommandType(int code) {
        this.code = code;
    }

    static {
        // The map is filled here rather than in the constructor because the static block runs only
        // after every constant has been built.
        codeMap = new SparseArray<>();

        CommandType[] types = CommandType.values();

        for (CommandType type : types) {
            // put replaces any earlier entry with the same key, so if two constants shared a code,
            // fromCode could reach only the later one.
            codeMap.put(type.code, type);
        }
    }

    public final int getCode() {
        return code;
    }

    public static CommandType fromCode(int code) {
        CommandType type = codeMap.get(code);

        // An unknown code is logged and null is returned, so callers must check the result.
        if (type == null) {
            DTLog.e("type == null");
        }

        return type;
    }

}
