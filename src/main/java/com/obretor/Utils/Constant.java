package com.obretor.Utils;

/**
 * The app's WeChat share settings: its credentials there and the text, title and link it shares.
 */
public class Constant {
	/**
	 * Public and mutable; readers get whatever value was last assigned.
	 */
	public static String wx_appId = "wx0000000000000000";
	public static String wx_appSecret = "00000000000000000000000000000000";
	public static String wx_share_context = "发布影棚、实景、器材，找剧组职位";
	public static String wx_circle_share_title = "kaijiw";
	public static String wx_circle_share_content_target_url = "http://127.0.0.1/kaijiw";
	public static String wx_circle_share_context = "发布影棚、实景、器材，找剧组职位";
}
