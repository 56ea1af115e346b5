/*
 * Sends client-side failure reports to the server, each as a cid, a code and a message. Every
 * public report method picks a fixed code, sometimes with a number appended as text, builds a
 * message, and passes the result to postReport. postReport logs the report and hands it to
 * ApiClient.reportClientError. dispatchFailedMessage routes message-send failures by message type
 * to private helpers, and checkEmptyAndReport sends only when the checked value is null or empty.
 * All members are static, no state is kept between calls, and the server's reply is never
 * examined.
 */
package com.tordezo.util;

import android.text.TextUtils;

import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;

/**
 * 异常信息上报
 * 
 *
 */
public class AbnormalInfoFeedback {

	private static final String TAG = "AbnoramlInfoFeedbackUtil";

	// ////////////////////////////////服务器数据//////////////////////////////////////////////////////
	private static final String MALFORMED_JSON_RESPONSE_SELF_SERVER = "1";

	/**
	 * Codes 1 and 2 are sent as they stand, with no suffix: 1 by reportMalformedResponse and 2 by
	 * reportMemberNotInList.
	 */
	private static final String MEMBER_NOT_IN_LIST_SELF_SERVER = "2";

	// ////////////////////////////////设备/网络/文件//////////////////////////////////////////////////////
	private static final String CAMERA_FAIL = "101";

	private static final String MIC_FAIL = "102";

	private static final String NETWORK_UNSTABLE = "103";

	private static final String FILE_CREATE_FAIL = "104";
	
	private static final String WIFI_NOT_OPEN = "105";
	
	/**
	 * 直接上报服务器返回的错误信息
	 */
	private static final String GENERIC_FAILURE = "106";

	// ////////////////////////////////课程/房间//////////////////////////////////////////////////////
	private static final String ROOM_ERROR = "30";

	/**
	 * Codes 3001 to 3004 are sent only through checkEmptyAndReport, so they reach the server only
	 * when the checked value is null or empty; 3005 and 3006 are sent directly.
	 */
	private static final String JOIN_ROOM_EMPTY_C_ID = "3001";

	private static final String JOIN_ROOM_EMPTY_RID = "3002";

	private static final String JOIN_ROOM_EMPTY_TEACHER = "3003";
	
	private static final String JOIN_ROOM_EMPTY_PDF = "3004";
	
	private static final String INVALID_PDF_URL = "3005";
	
	private static final String MEMBER_LIST_EMPTY = "3006";

	// ////////////////////////////////腾讯账号/////////////////////////////////////////////////////
	private static final String PUSH_STREAM_REQUEST_FAIL = "4001";

	private static final String LOGIN_ACCOUNT_KICK_OFF = "4002";

	private static final String LOGIN_ACCOUNT_EXPIRED = "4003";
	
	/**
	 * Although it is declared among the account codes, 3101 is the code reportInvalidLineColor
	 * sends for a bad line colour value.
	 */
	private static final String LINE_VIDEO_INVALID = "3101";

	// ////////////////////////////////发送消息/////////////////////////////////////////////////////
	private static final String DISCONNECTED = "41";

	/**
	 * Codes 4101 to 4109 act as prefixes: each send-failure helper appends moduleCode as decimal
	 * text, so SEND_CHAT_FAIL with module 2 becomes "41032" and with module 12 becomes "410312".
	 */
	private static final String SEND_ENTER_FAIL = "4101";

	private static final String SEND_EXIT_FAIL = "4102";

	private static final String SEND_CHAT_FAIL = "4103";
	
	private static final String SEND_JOIN_FAIL = "4104";

	private static final String SEND_EXIT_ROOM_FAIL = "4105";

	private static final String SEND_TURN_PAGE_FAIL = "4106";

	private static final String SEND_LINE_FAIL = "4107";
	
	private static final String SEND_ERASE_FAIL = "4108";

	private static final String SEND_NEW_LINE_FAIL = "4109";

	// ////////////////////////////////视频请求/////////////////////////////////////////////////////
	private static final String VIDEO_REQUEST_FAIL = "420";


	public static void reportCameraOpenFailed(String cid) {
		postReport(cid, CAMERA_FAIL, "摄像头打开失败");
	}

	/**
	 * errorCode is appended as text with no separator, so 5 gives "40015" and -1 gives "4001-1";
	 * this report carries a null cid.
	 */
	public static void reportLoginServerFailed(int errorCode) {
		postReport(null, PUSH_STREAM_REQUEST_FAIL + errorCode, "登陆腾讯服务器失败");
	}

	public static void reportMicOpenFailed(String cid) {
		postReport(cid, MIC_FAIL, "麦克风打开失败");
	}

	public static void reportNetworkUnstable(String cid, String speedDown, String speedUpload) {
		// Both speeds are inserted as given, so a null speed shows up as the text "null" in the
		// message.
		postReport(cid, NETWORK_UNSTABLE, "网络不稳定," + "下载速度：" + speedDown + ",上传速度:" + speedUpload);
	}

	/**
	 * The file, Wi-Fi and resource URL reports send a null cid and put the path or URL in the
	 * message instead.
	 */
	public static void reportFileCreateFailed(String path) {
		postReport(null, FILE_CREATE_FAIL, "文件创建失败,url=" + path);
	}
	
	public static void reportWifiNotOpened(String path) {
		postReport(null, WIFI_NOT_OPEN, "下载文件时未打开wifi,url=" + path);
	}
	
	public static void reportInvalidResourceUrl(String url) {
		postReport(null, INVALID_PDF_URL, "需要下载的资源地址有误，url=" + url);
	}
	
	public static void reportEmptyMemberList(String cid) {
		postReport(cid, MEMBER_LIST_EMPTY, "学生列表为空");
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////
	// 服务器返回的上课平台数据为空时上报
	
	public static void reportEmptyCourseId(String courseId) {
		// courseId is passed as both the cid and the checked value, so whenever this report goes
		// out its cid is itself null or empty.
		checkEmptyAndReport(courseId, courseId, JOIN_ROOM_EMPTY_C_ID, "服务器返回上课平台课程id为空");
	}

	public static void reportEmptyRoomId(String cid, String roomId) {
		checkEmptyAndReport(cid, roomId, JOIN_ROOM_EMPTY_RID, "服务器返回上课平台房间号为空");
	}

	public static void reportEmptyTeacherAccount(String cid, String accountId) {

		checkEmptyAndReport(cid, accountId, JOIN_ROOM_EMPTY_TEACHER, "服务器返回上课平台教师腾讯账号为空");
	}

	public static void reportEmptyPdfUrl(String cid, String pdfUrl) {
		checkEmptyAndReport(cid, pdfUrl, JOIN_ROOM_EMPTY_PDF, "服务器返回上课平台PDF链接为空");
	}
	
	public static void reportInvalidLineColor(String cid, String lineColor) {
		postReport(cid, LINE_VIDEO_INVALID, "上课平台对方发送画线消息的线条颜色值不合法：" + lineColor);
	}

	/**
	 * 上课教室页面账号被踢下线
	 * 
	 * @param cid
	 */
	public static void reportKickedOffline(String cid) {
		postReport(cid, LOGIN_ACCOUNT_KICK_OFF, "腾讯账号被踢下线");
	}

	/**
	 * 上课教室页面账号过期
	 * 
	 * @param cid
	 */
	public static void reportAccountExpired(String cid) {
		postReport(cid, LOGIN_ACCOUNT_EXPIRED, "腾讯账号过期");
	}

	public static void reportDisconnected(String cid, int moduleCode) {
		// The code is DISCONNECTED followed by the module digits. Example: moduleCode 2 gives
		// "412".
		postReport(cid, DISCONNECTED + moduleCode, "与腾讯服务区断开连接");
	}
	

	public static void reportVideoRequestFailed(String cid, String account, int moduleCode) {
		// moduleCode is appended to 420, so module 3 gives "4203"; the other party's account
		// appears only in the message text.
		postReport(cid, VIDEO_REQUEST_FAIL + moduleCode, "请求对方视频失败，对方：" + account);
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////
	/**
	 * 发送消息失败上报
	 * 
	 * @param cid
	 * @param msgType
	 * @param account
	 * @param moduleCode
	 */
	public static void dispatchFailedMessage(String cid, int msgType, String account, int moduleCode) {
		// Message types map to helpers as follows: 1 chat, 101 enter, 103 joined, 104 exit room,
		// 106 leave-class receipt, 300 new line, 301 page turn, 302 draw line, 303 erase. Any
		// other type is dropped without a report.
		switch (msgType) {
		case 101:
			reportEnterRoomSendFailed(cid, account, moduleCode);
			break;

		case 106:
			reportLeaveClassAckFailed(cid, account, moduleCode);
			break;

		case 1:
			reportChatSendFailed(cid, account, moduleCode);
			break;

		case 103:
			reportJoinRoomSendFailed(cid, account, moduleCode);
			break;
			
		case 104:
			reportExitRoomSendFailed(cid, account, moduleCode);
			break;
			
		case 301:
			reportPageTurnSendFailed(cid, account, moduleCode);
			break;
			
		case 302:
			reportDrawLineSendFailed(cid, account, moduleCode);
			break;
			
		case 300:
			reportNewLineSendFailed(cid, account, moduleCode);
			break;
			
		case 303:
			reportEraseSendFailed(cid, account, moduleCode);
			break;
			
		default:
			break;
		}
	}

	private static void reportEraseSendFailed(String cid, String accountId, int moduleCode) {
		postReport(cid, SEND_ERASE_FAIL + moduleCode, "给" + accountId + "发送擦出消息失败");
	}

	private static void reportDrawLineSendFailed(String cid, String accountId, int moduleCode) {
		postReport(cid, SEND_LINE_FAIL + moduleCode, "给" + accountId + "发送画线消息失败");
	}

	private static void reportNewLineSendFailed(String cid, String accountId, int moduleCode) {
		postReport(cid, SEND_NEW_LINE_FAIL + moduleCode, "给" + accountId + "发送新画线消息失败");
	}

	private static void reportPageTurnSendFailed(String cid, String accountId, int moduleCode) {
		postReport(cid, SEND_TURN_PAGE_FAIL + moduleCode, "给" + accountId + "发送翻页消息失败");
	}

	private static void reportExitRoomSendFailed(String cid, String accountId, int moduleCode) {
		postReport(cid, SEND_EXIT_ROOM_FAIL + moduleCode, "给" + accountId + "发送退出房间消息失败");
	}

	private static void reportEnterRoomSendFailed(String cid, String accountId, int moduleCode) {
		postReport(cid, SEND_ENTER_FAIL + moduleCode, "给" + accountId + "发送进入房间申请消息失败");
	}

	private static void reportLeaveClassAckFailed(String cid, String accountId, int moduleCode) {
		// Unlike the other send-failure helpers, this message leaves out accountId, though
		// moduleCode is still appended to the code.
		postReport(cid, SEND_EXIT_FAIL + moduleCode, "发送切课回执消息失败");
	}

	private static void reportChatSendFailed(String cid, String accountId, int moduleCode) {
		postReport(cid, SEND_CHAT_FAIL + moduleCode, "给" + accountId + "发送聊天消息失败");
	}

	private static void reportJoinRoomSendFailed(String cid, String account, int moduleCode) {
		postReport(cid, SEND_JOIN_FAIL + moduleCode, "给" + account + "发送已加入房间消息失败");
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	/**
	 * 数据为空时上报的通用方法
	 * 
	 * @param cid
	 * @param data
	 * @param errorCode
	 * @param message
	 */
	public static void checkEmptyAndReport(String cid, String data, String errorCode, String message) {
		// TextUtils.isEmpty is true only for null and "", so only those values trigger a report;
		// whitespace, or the text "null", passes silently.
		if (TextUtils.isEmpty(data)) {
			LogUtil.info(TAG, "checkAndPostEmptyData  data is empty:" + message);
			postReport(cid, errorCode, message);
		}
	}

	/**
	 * 上报服务器返回的非法Json的方法
	 * 
	 * @param urlSuffix
	 * @param requestParams
	 * @param response
	 */
	public static void reportMalformedResponse(String urlSuffix, com.loopj.android.http.RequestParams requestParams, String response) {
		// The test is a case-sensitive substring match, so any suffix containing "login" anywhere
		// is skipped. urlSuffix must not be null, because contains would throw
		// NullPointerException. A null requestParams is written as "no params ".
		if (!urlSuffix.contains("login")) {
			// 登录接口不上报
			postReport(null, MALFORMED_JSON_RESPONSE_SELF_SERVER, "服务器返回数据格式错误，url=" + urlSuffix + " ,params="
					+ (requestParams != null ? requestParams.toString() : "no params ") + " ,json：" + response);
		}
	}

	/**
	 * 上报非法成员列表
	 * 
	 * @param cid
	 * @param invalidMemberId
	 */
	public static void reportMemberNotInList(String cid, String invalidMemberId) {
		postReport(cid, MEMBER_NOT_IN_LIST_SELF_SERVER, "上课成员列表信息有误，该成员不在列表中：" + invalidMemberId);
	}

	/**
	 * 直接上报服务器返回的错误信息
	 * 
	 * @param cid
	 * @param errorMsg 该错误的上报信息
	 */
	public static void reportGenericFailure(String cid, String errorMsg) {
		postReport(cid, GENERIC_FAILURE, errorMsg);
	}
	
	// ////////////////////////////////////////////通用的上报方法///////////////////////////////////////////
	private static void postReport(String cid, String errorCode, String message) {
		// Each report is logged locally before the request is made.
		LogUtil.info(TAG, "post cid=" + cid + ",code=" + errorCode + ",message=" + message);
		// Both callbacks are empty, so the server's reply is neither checked nor passed back;
		// nothing here retries a failed report, and callers get no result.
		ApiClient.getInstance().reportClientError(cid, errorCode, message, new AsyncHttpClientUtil.ResponseHandler() {

			@Override
			public void onSuccess(BaseEntity response) {
			}

			@Override
			public void onFailed(BaseEntity response) {
			}
		});

	}
}
