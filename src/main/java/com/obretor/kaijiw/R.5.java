package com.obretor.kaijiw;

/**
 This file is an excerpt of the R class. It holds the final resource id constants
 for the menu, string, style and styleable resource groups.
 **/
public final class R {
	public static final class style {
		public static final int AppBaseTheme = 2131361793;

		/**
		 * Application theme. All customizations that are NOT specific to a
		 * particular API-level can go here.
		 */
		public static final int AppTheme = 2131361794;

		public static final int Theme_UMDialog = 2131361808;
		public static final int Theme_UMDefault = 2131361809;
		public static final int chat_text_date_style = 2131361792;

		public static final int chat_content_date_style = 2131361797;
		public static final int chat_text_name_style = 2131361798;
		public static final int custom_dialog_transparent = 2131361799;
		public static final int customProgressBar = 2131361796;
		public static final int popwindow_delete_btn_anim_style = 2131361795;

		public static final int umeng_socialize_action_bar_itemlayout = 2131361800;
		public static final int umeng_socialize_action_bar_item_im = 2131361801;
		public static final int umeng_socialize_action_bar_item_tv = 2131361802;
		public static final int umeng_socialize_popup_dialog_anim = 2131361803;
		public static final int umeng_socialize_popup_dialog = 2131361804;
		public static final int umeng_socialize_dialog_animations = 2131361805;
		public static final int umeng_socialize_dialog_anim_fade = 2131361806;
		public static final int umeng_socialize_shareboard_animation = 2131361807;
		public static final int umeng_socialize_divider = 2131361810;
		public static final int umeng_socialize_list_item = 2131361811;
		public static final int umeng_socialize_edit_padding = 2131361812;

	}

	public static final class string {
		public static final int app_name = 2131296273;
		public static final int menu_settings = 2131296275;
		public static final int hello_world = 2131296274;
		public static final int radio0 = 2131296282;
		public static final int radio1 = 2131296283;
		public static final int radio2 = 2131296284;
		public static final int radio3 = 2131296285;
		public static final int password = 2131296286;
		public static final int username = 2131296287;
		public static final int filmOn = 2131296288;
		public static final int login = 2131296289;
		public static final int register = 2131296290;
		public static final int phone = 2131296291;
		public static final int email = 2131296292;
		public static final int customuserid_im_ = 2131296293;
		public static final int password_im_ = 2131296294;
		public static final int one_key_login = 2131296295;
		public static final int target_custom_user_id = 2131296297;
		public static final int appkey = 2131296296;
		public static final int custom_content = 2131296299;
		public static final int send = 2131296300;
		public static final int msg_content = 2131296298;
		public static final int found_a_group = 2131296303;
		public static final int my_groups = 2131296302;
		public static final int surround = 2131296301;
		public static final int contact_name = 2131296307;
		public static final int contact_time = 2131296308;
		public static final int contact_message = 2131296309;
		public static final int userinfo = 2131296333;
		public static final int addBlack = 2131296329;
		public static final int removeBlack = 2131296328;
		public static final int addFriend = 2131296326;
		public static final int removeFriend = 2131296327;
		public static final int friend_request_message = 2131296325;
		public static final int blacklist = 2131296321;
		public static final int friends_list = 2131296320;
		public static final int local_chatmessage = 2131296323;
		public static final int recent_contacts = 2131296322;
		public static final int modify_password = 2131296324;
		public static final int hint_nickname = 2131296317;
		public static final int hint_new_pass = 2131296318;
		public static final int hint_old_pass = 2131296319;
		public static final int old_password = 2131296316;
		public static final int new_password = 2131296315;
		public static final int nickname = 2131296314;
		public static final int users_relations = 2131296313;
		public static final int submit_modifypass = 2131296312;
		public static final int submit_nickname = 2131296311;
		public static final int submit_userinfo = 2131296310;
		public static final int group_name = 2131296337;
		public static final int group_info = 2131296338;
		public static final int submit = 2131296336;
		public static final int group_chat_ui_demo = 2131296335;
		public static final int user_relation_operations = 2131296334;
		public static final int request = 2131296330;
		public static final int thumbnail_head = 2131296344;
		public static final int cmd_origin_head = 2131296345;
		public static final int cmd_ChatUIDemo = 2131296343;
		public static final int hint_message = 2131296346;
		public static final int hint_custom_message = 2131296347;
		public static final int delete_text = 2131296348;
		public static final int empty_data = 2131296349;
		public static final int feedback = 2131296350;
		public static final int add_person_web_head = 2131296351;
		public static final int add_person_web_save = 2131296352;
		public static final int add_person_web_add = 2131296353;
		public static final int collection_tishi = 2131296354;
		public static final int collection_ti = 2131296355;
		public static final int collection_shi = 2131296356;
		public static final int collection_sure = 2131296357;
		public static final int collection_cancle = 2131296358;
		public static final int collection_cancle_win = 2131296359;
		public static final int collection_shoucang_win = 2131296360;
		public static final int pull_to_refresh = 2131296361;
		public static final int release_to_refresh = 2131296362;
		public static final int lastUpdateTime = 2131296363;
		public static final int load_full = 2131296364;
		public static final int no_data = 2131296365;
		public static final int more = 2131296366;
		public static final int more_d = 2131296367;
		public static final int net_slow = 2131296368;
		public static final int release_yingpeng = 2131296369;
		public static final int release_shijing = 2131296370;
		public static final int release_qicai = 2131296371;
		public static final int useagreement = 2131296373;
		public static final int privacyareement = 2131296372;
		public static final int pull_to_refresh_tap_label = 2131296374;

		public static final int xlistview_header_hint_normal = 2131296276;
		public static final int xlistview_header_hint_ready = 2131296277;
		public static final int xlistview_header_hint_loading = 2131296278;
		public static final int xlistview_header_last_time = 2131296279;
		public static final int xlistview_footer_hint_normal = 2131296280;
		public static final int xlistview_footer_hint_ready = 2131296281;
		public static final int str_image = 2131296256;
		public static final int str_take_photo = 2131296257;
		public static final int str_send = 2131296258;
		public static final int str_voice_press = 2131296259;
		public static final int str_voice_up = 2131296260;
		public static final int chatfooter_too_short = 2131296261;
		public static final int chatfooter_cancel_rcd = 2131296262;
		public static final int chatfooter_cancel_rcd_release = 2131296263;
		public static final int str_emoji = 2131296264;
		public static final int str_emoji_classical = 2131296265;
		public static final int str_back = 2131296266;

		public static final int pull_to_refresh_from_bottom_pull_label = 2131296267;
		public static final int pull_to_refresh_from_bottom_release_label = 2131296268;
		public static final int pull_to_refresh_from_bottom_refreshing_label = 2131296269;
		public static final int pull_to_refresh_pull_label = 2131296270;
		public static final int pull_to_refresh_refreshing_label = 2131296272;
		public static final int pull_to_refresh_release_label = 2131296271;

		/**
		 * 系统默认忙碌提示
		 */
		public static final int com_facebook_loading = 2131296430;

		public static final int back = 2131296306;
		public static final int chat_ctrl_demo = 2131296304;
		public static final int customerservice_demo = 2131296305;

		public static final int image_height = 2131296331;
		public static final int image_width = 2131296332;

		public static final int confirm_add = 2131296341;
		public static final int custom_user_id_to_be_added = 2131296340;
		public static final int release_group = 2131296339;
		public static final int exit_Group = 2131296342;
		
		public static final int umeng_socialize_cancel_btn_str = 2131296426;
		public static final int umeng_example_home_btn_plus = 2131296423;
		public static final int umeng_socialize_back = 2131296378;
		public static final int umeng_socialize_comment = 2131296376;
		public static final int umeng_socialize_comment_detail = 2131296377;
		public static final int umeng_socialize_content_hint = 2131296425;
		public static final int umeng_socialize_friends = 2131296380;
		public static final int umeng_socialize_img_des = 2131296428;
		public static final int umeng_socialize_login = 2131296391;
		public static final int umeng_socialize_login_qq = 2131296390;
		public static final int umeng_socialize_msg_hor = 2131296386;
		public static final int umeng_socialize_msg_min = 2131296385;
		public static final int umeng_socialize_msg_sec = 2131296384;
		public static final int umeng_socialize_near_At = 2131296379;
		public static final int umeng_socialize_network_break_alert = 2131296375;
		public static final int umeng_socialize_send = 2131296381;
		public static final int umeng_socialize_send_btn_str = 2131296427;
		public static final int umeng_socialize_share = 2131296429;
		public static final int umeng_socialize_share_content = 2131296389;
		public static final int umeng_socialize_text_add_custom_platform = 2131296422;
		public static final int umeng_socialize_text_authorize = 2131296393;
		public static final int umeng_socialize_text_choose_account = 2131296392;
		public static final int umeng_socialize_text_comment_hint = 2131296397;
		public static final int umeng_socialize_text_douban_key = 2131296419;
		public static final int umeng_socialize_text_friend_list = 2131296398;
		public static final int umeng_socialize_text_loading_message = 2131296413;
		public static final int umeng_socialize_text_login_fail = 2131296396;
		public static final int umeng_socialize_text_qq_key = 2131296416;
		public static final int umeng_socialize_text_qq_zone_key = 2131296417;
		public static final int umeng_socialize_text_renren_key = 2131296418;
		public static final int umeng_socialize_text_sina_key = 2131296415;
		public static final int umeng_socialize_text_tencent_key = 2131296414;
		public static final int umeng_socialize_text_tencent_no_connection = 2131296400;
		public static final int umeng_socialize_text_tencent_no_install = 2131296403;
		public static final int umeng_socialize_text_tencent_oauth_login_fail = 2131296401;
		public static final int umeng_socialize_text_tencent_version_no_match = 2131296402;
		public static final int umeng_socialize_text_ucenter = 2131296395;
		public static final int umeng_socialize_text_unauthorize = 2131296394;
		public static final int umeng_socialize_text_visitor = 2131296399;
		public static final int umeng_socialize_text_waitting = 2131296404;
		public static final int umeng_socialize_text_waitting_message = 2131296412;
		public static final int umeng_socialize_text_waitting_qq = 2131296409;
		public static final int umeng_socialize_text_waitting_qzone = 2131296410;
		public static final int umeng_socialize_text_waitting_redirect = 2131296411;
		public static final int umeng_socialize_text_waitting_share = 2131296424;
		public static final int umeng_socialize_text_waitting_weixin = 2131296405;
		public static final int umeng_socialize_text_waitting_weixin_circle = 2131296406;
		public static final int umeng_socialize_text_waitting_yixin = 2131296407;
		public static final int umeng_socialize_text_waitting_yixin_circle = 2131296408;
		public static final int umeng_socialize_text_weixin_circle_key = 2131296421;
		public static final int umeng_socialize_text_weixin_key = 2131296420;
		public static final int umeng_socialize_tip_blacklist = 2131296382;
		public static final int umeng_socialize_tip_loginfailed = 2131296383;
		public static final int umeng_socialize_ucenter_login_title_guide = 2131296387;
		public static final int umeng_socialize_ucenter_login_title_platform = 2131296388;
	}

	public static final class menu {
		public static final int activity_main = 2131427328;
	}

	public static final class styleable {
		public static final int SwitchButton_select_bg = 0;
		public static final int SwitchButton_unselect_bg = 1;
		public static final int SwitchButton_select_border_color = 2;
		public static final int SwitchButton_select_cricle_color = 3;
		public static final int SwitchButton_unselect_cricle_color = 4;
		public static final int SwitchButton_isChecked = 5;
		public static final int[] SwitchButton = { 2130771968, 2130771969,
				2130771970, 2130771971, 2130771972, 2130771973 };
		public static final int[] CustomImageButton = { 2130771998, 2130771999,
				2130772000, 2130772001, 2130772002, 2130772003, 2130772004,
				2130772005 };
		public static final int CustomImageButton_custom_background = 0;
		public static final int CustomImageButton_custom_src = 1;
		public static final int CustomImageButton_custom_text = 2;
		public static final int CustomImageButton_custom_textColor = 3;
		public static final int CustomImageButton_custom_textSize = 4;
		public static final int CustomImageButton_custom_width = 5;
		public static final int CustomImageButton_custom_height = 6;
		public static final int CustomImageButton_custom_weight = 7;
		/**
		 * Attributes that can be used with a IMChatView.
		 */
		public static final int[] IMChatView = { 2130771993, 2130771994,
				2130771995, 2130771996, 2130771997 };
		public static final int IMChatView_max_gif_count_in_message = 0;
		public static final int IMChatView_title_bar_visible = 1;
		public static final int IMChatView_user_name_visible = 2;
		public static final int IMChatView_main_photo_visible = 3;
		public static final int IMChatView_main_photo_corner_radius = 4;

		public static final int[] PullToRefresh = { 2130771974, 2130771975,
				2130771976, 2130771977, 2130771978, 2130771979, 2130771980,
				2130771981, 2130771982, 2130771983, 2130771984, 2130771985,
				2130771986, 2130771987, 2130771988, 2130771989, 2130771990,
				2130771991, 2130771992 };
		/**
		 * PullToRefresh Background
		 */
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		/**
		 * PullToRefresh Animation Style
		 */
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		/**
		 * PullToRefresh Drawable used in Indicators
		 */
		public static final int PullToRefresh_ptrDrawable = 6;
		/**
		 * PullToRefresh Bottom Drawable
		 */
		public static final int PullToRefresh_ptrDrawableBottom = 18;
		/**
		 * PullToRefresh Drawable End
		 */
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		/**
		 * PullToRefresh Drawable Start
		 */
		public static final int PullToRefresh_ptrDrawableStart = 7;
		/**
		 * PullToRefresh Top Drawable
		 */
		public static final int PullToRefresh_ptrDrawableTop = 17;
		/**
		 * PullToRefresh Header Background
		 */
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		/**
		 * PullToRefresh Header Text Color
		 */
		public static final int PullToRefresh_ptrHeaderTextColor = 2;

		/**
		 * Text Appearance of all Text in Header
		 */
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;

		/**
		 * PullToRefresh additional Header Text Color
		 */
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;

		/**
		 * PullToRefresh Text Appearance of the Sub Header Text
		 */
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;

		/**
		 * PullToRefresh Mode
		 */
		public static final int PullToRefresh_ptrMode = 4;
		/**
		 * PullToRefresh Over Scroll Mode
		 */
		public static final int PullToRefresh_ptrOverScroll = 9;

		/**
		 * PullToRefresh Indicator View
		 */
		public static final int PullToRefresh_ptrShowIndicator = 5;
		/**
		 * PullToRefresh Listview Extras Enabled
		 */
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;

		/**
		 * PullToRefresh Refreshable View Background
		 */
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;

		/**
		 * PullToRefresh Rotate Drawable whilst pulling
		 */
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;

		/**
		 * PullToRefresh Scrolling While Refreshing Enabled
		 */
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
	};

}
