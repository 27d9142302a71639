package com.solberen.android;

/**
 * Shared int codes between Unity and the SDK layer. Values must stay distinct within each group
 * that one call compares, since they are matched by number.
 */
public interface SystemConstant {
	
	// WEB 相关
	String MARKET_URI = "market://search?q=pname:";
	/*
	 * SDK 相关 
	 */
	int SDK_TYPE_DEFAULT = 0;
	/**
	 * The SDK type codes are not in numeric order, for example GAME_CENTER 106 comes before
	 * QUICKGAME 105, so new codes must be checked against every existing one.
	 */
	int SDK_TYPE_BENJIE = 1000;
	
	int SDK_TYPE_R2GAME = 101;
	int SDK_TYPE_FACEBOOK = 102;
	int SDK_TYPE_GAME_CENTER = 106;
	int SDK_TYPE_QUICKGAME = 105;
	
	int SDK_TYPE_WEIXIN = 108;
	
	
	int SDK_TYPE_MOFANG_SHARE = 10201;
	
	int SDK_TYPE_MOFANG_WEB_PAY = 40001;
	
	int SDK_TYPE_PC = 9;
	
	/**
	 * Command codes 10001 to 10003 sit inside the same number space as the other codes, so a new
	 * code must not reuse one of them.
	 */
	int CMD_CONFIRM_EXIT = 10001;
	int CMD_SHARE_SUCCESS = 10002;
	int CMD_SHARE_FAIL = 10003;
	/*
	 * SDK 自定义错误码
	 */
	int SDK_INVOKE_LOGIN_FAIL = 9999;
	
	// 数据统计
	int SDK_TYPE_STAT_LOGIN_SERVER = 20001;
	int SDK_TYPE_STAT_CREATE_ROLE = 20002;
	int SDK_TYPE_STAT_ROLE_LEVELUP = 20003;
	int SDK_TYPE_STAT_EXIT_GAME = 20007;
	
	int GAME_CENTER_ACHIEVEMENT_UNLOCK = 22001;
	int GAME_CENTER_LEADERBOARD_SUBMIT_SCORE = 22002;
		
	int GAME_CENTER_ACHIEVEMENTS = 23001;
	int GAME_CENTER_LEADERBOARDS = 23002;

	/**
	 * The Facebook codes have six digits while the other groups have five.
	 */
	int FACEBOOK_SHARE = 240001;
	int FACEBOOK_GET_FRIENDS = 240002;
	int FACEBOOK_INVITE_FRIENDS = 240003;
	
	int WX_SHARE = 45001;

	// 版本更新类型
	int VERSION_UPDATE_MANUAL = 0;
	int VERSION_UPDATE_FORCE = 1;
	
	// 游戏重启
	int SDK_RESTART_GAME = 30001;	
}
