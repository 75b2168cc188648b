/*
 * Defines the action strings for broadcasts sent inside the app, such as the one VersionChecker
 * sends through LocalBroadcastManager. Senders and receivers match an action only by exact string
 * equality, so each value must stay distinct from the others. Every value starts with the same
 * package-style prefix and ends in a lowercase suffix.
 */
package com.taltevo.android.app.actions;

/**
 * Holds only public static final String fields initialised with literals. Each field is therefore
 * a compile-time constant that Java copies into every class that uses it, so changing a value
 * takes effect only after those classes are rebuilt.
 */
public class EHAction {

	/**
	 * VersionChecker.updateNow sends this action with the AuthKeys.KEY_AUTHORIZATION extra set to
	 * AuthorizationState.EXIT.code, and then finishes its activity.
	 */
	public static final String EH_LOCAL_ACTION_AUTHORIZATION = "com.taltevo.android.innospring.localaction.authorization";
	/** jssdk 回调 */
	public static final String EH_LOCAL_ACTION_JS_CALLBACK = "com.taltevo.android.innospring.localaction.js_callback";
	/** WebView 响应物理键back 退格 */
	public static final String EH_LOCAL_ACTION_WEBVIEW_BACK_PRESSED = "com.taltevo.android.innospring.localaction.webview_back_pressed";
	/**
	 * Both this value and EH_LOCAL_ACTION_PAY_SUCCESS are about payment but are different strings,
	 * so a receiver registered for one does not get broadcasts sent with the other.
	 */
	public static final String EH_LOCAL_ACTION_PAYMENT_NOTIFIER = "com.taltevo.android.innospring.localaction.payment_notifier";
	public static final String EH_LOCAL_ACTION_BIZ_PRE_PROCESS = "com.taltevo.android.innospring.localaction.biz_preprocess";
	/** 登录成功 */
	public static final String EH_LOCAL_ACTION_LOGON_IN = "com.taltevo.android.innospring.localaction.logon_in";
	public static final String EH_LOCAL_ACTION_DATA_SYNC = "com.taltevo.android.innospring.localaction.data_sync";
	/** 同步用户地理位置 */
	public static final String EH_LOCAL_ACTION_SYNC_USER_LOCATION = "com.taltevo.android.innospring.localaction.sync_user_location";
	public static final String EH_LOCAL_ACTION_QRCODE_SERVICE = "com.taltevo.android.innospring.localaction.qrcode_service";
	/** 离线包应用升级 */
	public static final String EH_LOCAL_ACTION_OFFLINE_APPS_UPGRADE = "com.taltevo.android.innospring.localaction.offline_apps_upgrade";
	/** 微信支付 回调 */
	public static final String EH_LOCAL_ACTION_WX_PAY = "com.taltevo.android.innospring.localaction.wx_pay";
	/** 微信 分享回调 */
	public static final String EH_LOCAL_ACTION_WX_SHARE = "com.taltevo.android.innospring.localaction.wx_share";
	public static final String EH_LOCAL_ACTION_PAY_SUCCESS = "com.taltevo.android.innospring.localaction.pay_success";
	public static final String EH_LOCAL_ACTION_REFRESH_POST_LIST = "com.taltevo.android.innospring.localaction.refresh_post_list";
	public static final String EH_LOCAL_ACTION_UPDATE_LAUNCHPAD_ITEMS = "com.taltevo.android.innospring.localaction.update_launchpad_items";
	/** 通过二维码加入圈 */
	public static final String EH_LOCAL_ACTION_JOIN_GROUP_BY_QRCODE = "com.taltevo.android.innospring.localaction.join_group_by_qrcode";
	/** 公众号订阅状态发生变化 */
	public static final String EH_LOCAL_ACTION_PUBLIC_GROUP_SUBCRIBE_STATUS_CHANGED = "com.taltevo.android.innospring.localaction.public_group_subcribe_status_changed";
	public static final String EH_LOCAL_ACTION_SYNC_ACTIVITIES = "com.taltevo.android.innospring.localaction.sync_activities";
	/**
	 * 刷新资源预定列表
	 * The string value lacks the word "refresh" from the constant's name. Always refer to it
	 * through the constant, never by retyping the string.
	 */
	public static final String EH_LOCAL_ACTION_REFRESH_RESOURCE_RESERVATION_LIST = "com.taltevo.android.innospring.localaction.resource_reservation_list";
	public static final String EH_LOCAL_ACTION_VIDEOMEETING_UPDATE = "com.taltevo.android.innospring.localaction.videomeeting_update";
	public static final String EH_LOCAL_ACTION_CHECK_IN_ACTIVITY = "com.taltevo.android.innospring.localaction.check_in_activity";
}
