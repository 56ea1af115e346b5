/*
 * Gathers the server addresses and the request operations of a client that talks to a main API
 * host and a separate community (bbs) host. HostResolver picks both host roots from the status
 * that StatusCodes reports and from FactorySettingActivity.apiRoot. Most constant fields then
 * append a versioned base (V1/, V2/ or V3/) and an endpoint path to those roots, once, when the
 * interface is first initialized. The abstract methods declare the operations an implementation
 * offers. Each returns void and takes an AsyncHttpClientUtil.ResponseHandler as its last
 * parameter, so callers receive results only through that handler.
 */
package com.tordezo.http;

import android.content.Context;
import android.text.TextUtils;

import com.tordezo.config.StatusCodes;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.MessageEntity;
import com.tordezo.http.entity.StudentsDetailEntity;
import com.tordezo.http.entity.StudentsOfTutorEntity;
import com.tordezo.http.entity.TutorStatusEntity;
import com.tordezo.tool.activity.FactorySettingActivity;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * API请求接口
 */
public interface ApiService {

	/**
	 * Mutable holder for the two roots that getHosts resolves. As a class nested in an interface
	 * it is implicitly public and static, and both fields stay null until getHosts assigns them.
	 */
	class ApiHosts {
		/**
		 * Root of the main API. Every constant built from it appends its path with no separator,
		 * so a root R yields R + "V1/". Each built-in root ends in a slash, and any value placed
		 * in FactorySettingActivity.apiRoot has to end in one too, or the path runs into the host
		 * part.
		 */
		public String apiBaseUrl;
		/**
		 * Root of the community service, read only by bbsBaseUrlV1. In cases 3 to 5 it is fixed
		 * for the status and ignores apiRoot. In the default case it follows apiRoot whenever
		 * apiRoot is set.
		 */
		public String bbsBaseUrl;

	}

	/**
	 * Nothing is cached. Each constant initializer below calls getHosts again, so the switch and
	 * its possible write to FactorySettingActivity.apiRoot run once per such field during
	 * interface initialization.
	 */
	class HostResolver {

		/**
		 * Builds a fresh ApiHosts on every call. Every branch assigns both fields, and a non-empty
		 * value always wins over an empty one, so neither field comes back null or empty. The
		 * method reads the static FactorySettingActivity.apiRoot and may write it, so results
		 * depend on what earlier calls did.
		 */
		public static ApiHosts getHosts() {
			ApiHosts hosts = new ApiHosts();
			// Branches on whatever StatusCodes.getDefaultStatus() returns. Only 3, 4 and 5 have
			// branches of their own; every other value, including an unexpected one, goes to
			// default.
			switch (StatusCodes.getDefaultStatus()) {
				// Cases 3 to 5 follow one pattern. Each starts from its built-in API root, then
				// either saves that root into an empty apiRoot or replaces it with the non-empty
				// apiRoot. After the first call has saved a root, every later call takes the else
				// branch and returns that saved root, even if the status has changed since.
				case 3:
					hosts.apiBaseUrl = "http://192.168.2.245/app/";
					// TextUtils.isEmpty counts both null and the empty string as empty, so an
					// unset apiRoot and a blanked one take the same path here.
					if (TextUtils.isEmpty(FactorySettingActivity.apiRoot)) {
						FactorySettingActivity.apiRoot = hosts.apiBaseUrl;
					} else {
						hosts.apiBaseUrl = FactorySettingActivity.apiRoot;
					}
					// The bbs root in cases 3 to 5 is a fixed literal. Setting apiRoot does not
					// move it, unlike the default branch.
					hosts.bbsBaseUrl = "http://192.168.2.245/bbs/api/";
					break;
				// Same save-or-override steps as case 3, with this status's own pair of roots.
				case 4:
					hosts.apiBaseUrl = "http://api-mobile.example/";
					if (TextUtils.isEmpty(FactorySettingActivity.apiRoot)) {
						FactorySettingActivity.apiRoot = hosts.apiBaseUrl;
					} else {
						hosts.apiBaseUrl = FactorySettingActivity.apiRoot;
					}
					hosts.bbsBaseUrl = "http://release-bbs.example/api/";
					break;
				case 5:
					hosts.apiBaseUrl = "http://api-master.example/";
					if (TextUtils.isEmpty(FactorySettingActivity.apiRoot)) {
						FactorySettingActivity.apiRoot = hosts.apiBaseUrl;
					} else {
						hosts.apiBaseUrl = FactorySettingActivity.apiRoot;
					}
					hosts.bbsBaseUrl = "http://bbs.example/api/";
					break;
				default:
					// Unlike cases 3 to 5, this branch only reads apiRoot and never writes the
					// fallback back, so apiRoot stays empty and each call picks the fallback
					// again. Example: with apiRoot set to a root R, apiBaseUrl becomes R, the next
					// line sets bbsBaseUrl to R + "bbs/api/", and bbsBaseUrlV1 ends up as R +
					// "bbs/api/V1/".
					hosts.apiBaseUrl = TextUtils.isEmpty(FactorySettingActivity.apiRoot) ? "http://api.example/" : FactorySettingActivity.apiRoot;
					// A chosen root serves the community too, under bbs/api/ on the same host.
					hosts.bbsBaseUrl = TextUtils.isEmpty(FactorySettingActivity.apiRoot) ? "http://bbs.example/api/" : FactorySettingActivity.apiRoot + "bbs/api/";
					break;
			}
			return hosts;
		}
	}

	/**
	 * Interface fields are implicitly public static final. They are computed once, in textual
	 * order, when the interface is initialized, so changing FactorySettingActivity.apiRoot
	 * afterwards does not alter any of them. These bases must stay above every field that uses
	 * them, because Java rejects a simple-name reference to a static field declared later in its
	 * own initializer.
	 */
	static final String baseUrlV1 = HostResolver.getHosts().apiBaseUrl + "V1/";
	/**
	 * Example: with an API root R, this field is R + "V2/", and teachersUrl below becomes R +
	 * "V2/Teachers".
	 */
	static final String baseUrlV2 = HostResolver.getHosts().apiBaseUrl + "V2/";
	static final String baseUrlV3 = HostResolver.getHosts().apiBaseUrl + "V3/";
	/**
	 * Prefix for IM system paths, which imStudentUrl builds on. imGroupAnnouncementUrl and
	 * imRecommendUrl call getHosts directly instead. They still start with the same R +
	 * "IMSystem/" as long as getHosts returns the same root each time.
	 */
	static final String imSystemUrl = HostResolver.getHosts().apiBaseUrl + "IMSystem/";

	// 邀请学生接口
	static final String appInviteUrl = HostResolver.getHosts().apiBaseUrl + "AppInvite";

	// 邀请码分享链接
	static final String appInviteShareUrl = HostResolver.getHosts().apiBaseUrl + "AppInvite/share?sid=";

	// 邀请码分享链接
	static final String shareInviteUrl = "https://www.example/Web/AppInvite/share?sid=";

	/**
	 * The only field built from the bbs root. Each bbsPostInfoUrl field appends
	 * "GetBbsPostInfo.php" to it.
	 */
	static final String bbsBaseUrlV1 = HostResolver.getHosts().bbsBaseUrl + "V1/";

	/**
	 * The literal text $tid and $sid stays in this string, and nothing in this interface replaces
	 * it. The field is built from apiBaseUrl plus "V1/" rather than from baseUrlV1, but gives the
	 * same prefix.
	 */
	static final String shareTemplateUrl = HostResolver.getHosts().apiBaseUrl + "V1/Share/share/tid/$tid/sid/$sid";

	/**
	 * Sits under "Web/" on the API root rather than under a versioned base, so it does not change
	 * if the V1, V2 or V3 bases are adjusted.
	 */
	static final String liuShuiUrl = HostResolver.getHosts().apiBaseUrl + "Web/index/appLiuShui";

	/**
	 * The first field that joins a path to baseUrlV1. From here on, paths are appended to one of
	 * the three versioned bases, not to the raw root.
	 */
	static final String appLogUploadUrl = baseUrlV1+"Public/appLogUpload";

	// 上传学生自制教材
	static final String saveCollectMaterialUrl = baseUrlV1+"Materials/saveCollectMaterial";

	// same path as saveCollectMaterialUrl
	static final String materialFlagUrl = baseUrlV1 + "Materials/saveCollectMaterial";

	// 老师列表
	static final String teachersUrl = baseUrlV2 + "Teachers";

	// 老师搜索列表
	static final String searchTeacherUrl = baseUrlV2 + "Teachers/searchTch";

	// 搜索老师列表
	static final String teacherClassUrl = baseUrlV1 + "Teachers/tchClass";

	// same path as teacherClassUrl
	static final String teacherTimesUrl = baseUrlV1 + "Teachers/tchClass";

	// 学生套餐列表
	static final String studentCombosUrl = baseUrlV1 + "Students/combos";

	// same path as studentCombosUrl
	static final String studentsDiscountUrl = baseUrlV1 + "Students/combos";

	// 学生阅读官方消息
	static final String activitiesReadUrl = baseUrlV1 + "Activities/read";

	// 官方消息学生领取A币
	static final String receiveAcoinUrl = baseUrlV1 + "Activities/receiveAcoin";

	// 学生===登录
	static final String studentLoginUrl = baseUrlV1 + "Students/login";

	// 学生===自动登录
	static final String autoLoginUrl = baseUrlV1 + "Students/autoLogin";

	// same path as autoLoginUrl
	static final String tokenLoginUrl = baseUrlV1 + "Students/autoLogin";

	// 学生===注册
	static final String registerUrl = baseUrlV1 + "Students/register";

	// 学生===验证短信验证码
	static final String verifyCodeUrl = baseUrlV1 + "Students/verifyCode";

	// 学生===重置密码
	static final String resetPasswordUrl = baseUrlV1 + "Students/resetPassword";

	// 学生===获取验证码
	static final String smsCodeUrl = baseUrlV1 + "Students/smsCode";

	// 学生===提交手机号
	static final String saveMobileUrl = baseUrlV1 + "Students/saveMobile";

	// 学生===教材库====>>>>>>==推荐教材列表数据
	static final String recommendMaterialsUrl = baseUrlV1 + "Materials/recommendMaterials";

	// 学生===教材库====>>>>>>==最近使用教材列表数据
	static final String recentUsedMaterialsUrl = baseUrlV1 + "Materials/recentUsedMt";

	// 学生===教材库====>>>>>>==最近使用教材更多页码
	static final String nextPageMaterialsUrl = baseUrlV2 + "Materials/nextPage";

	// 学生===教材库====>>>>>>==收藏教材列表数据
	static final String collectionMaterialsUrl = baseUrlV1 + "Materials/collectionMaterials";

	// 学生===教材库====>>>>>>==其他教材列表数据
	static final String otherMaterialsUrl = baseUrlV1 + "Materials/otherMaterials";

	// 学生=======>>>>>>>>======预约课列表
	static final String bookedClassUrl = baseUrlV2 + "ClassRecords/bookedClass";

	// 学生===已完课列表
	static final String finishedClassUrl = baseUrlV3 + "ClassRecords/finishedClass";

	// 学生===查看老师详情
	static final String teacherReadUrl = baseUrlV2 + "Teachers/read";

	// 学生===套餐详情
	static final String cardsUrl = baseUrlV1 + "Cards";

	// 学生===套餐激活详情
	static final String cardActiveUrl = baseUrlV1 + "Cards/cardActive";

	// 学生===订单支付
	static final String orderPayUrl = baseUrlV1 + "Order/orderPay";

	// 学生===订单支付
	static final String orderPayV3Url = baseUrlV3 + "Order/orderPay";

	// 商务卡订单支付
	static final String bizCardPayUrl = baseUrlV2 + "ExpensesBuy/bizCardPay";

	// same path as bizCardPayUrl
	static final String makeupCardPayUrl = baseUrlV2 + "ExpensesBuy/bizCardPay";

	// 学生===阅读教材
	static final String classMaterialUrl = baseUrlV1 + "Materials/classMaterial";

	// 学生===获取当前消息列表数据
	static final String messageListUrl = baseUrlV2 + "Message/list";

	// 学生===获取消息详情数据
	static final String messageDetailUrl = baseUrlV1 + "Message/detail";

	// 学生===获取重要消息
	static final String importanceMsgUrl = baseUrlV1 + "Message/importanceMsg";

	// 学生===意见反馈
	static final String feedBacksUrl = baseUrlV3 + "Students/feedBacks";

	// 学生===预约课
	static final String bookClassUrl = baseUrlV1 + "ClassRecords/bookClass";

	// 学生===检查时间是否可以约课
	static final String checkClassTimeUrl = baseUrlV1 + "ClassRecords/checkClassTime";

	// 教师===获取差评原因列表
	static final String badCommentReasonUrl = baseUrlV1 + "Teachers/badCmtReason";

	// same path as badCommentReasonUrl
	static final String badCommentItemsUrl = baseUrlV1 + "Teachers/badCmtReason";

	// 学生===推荐给朋友
	static final String shareClassUrl = baseUrlV1 + "Public/shareClass";

	// 学生===提交修改昵称接口
	static final String setProfileUrl = baseUrlV1 + "Students/setProfile";

	// 学生===更新个推启动ID
	static final String updateGtidUrl = baseUrlV1 + "Students/updateGtid";

	// same path as updateGtidUrl
	static final String saveGtidUrl = baseUrlV1 + "Students/updateGtid";

	// 学生===已完课课程详情
	static final String classDetailUrl = baseUrlV2 + "ClassRecords/classDetail";

	// 学生===修改密码
	static final String changePasswordUrl = baseUrlV1 + "Students/chgPwd";

	// 学生===我有教材
	static final String saveTextbookUrl = baseUrlV1 + "Materials/saveTextbook";

	// 学生===取消课程
	static final String cancelClassUrl = baseUrlV1 + "ClassRecords/cancelClass";

	// 学生===获取工具箱图标
	static final String getToolsUrl = baseUrlV1 + "AppInfo/getTools";

	// same path as getToolsUrl
	static final String toolsUrl = baseUrlV1 + "AppInfo/getTools";

	// 学生===记录使用工具
	static final String saveUseToolUrl = baseUrlV1 + "ClassRecords/saveUseTool";

	// 学生=======另存课程额外金额
	static final String payNowUrl = baseUrlV1 + "Order/payNow";

	// same path as payNowUrl
	static final String repayOrderUrl = baseUrlV1 + "Order/payNow";

	// 学生===已完课弹出点评框===提交点评
	static final String saveClassCommentUrl = baseUrlV3 + "ClassRecords/saveClassComment";

	// 学生==检查app更新
	static final String newAppUpdateUrl = baseUrlV1 + "AppInfo/newAppUpdate";

	// 学生==修改头像
	static final String saveAvatarUrl = baseUrlV1 + "Students/saveAvatar";

	// 学生==可用优惠券列表数据
	static final String couponUrl = baseUrlV1 + "Coupon";

	// 学生==最新价目表
	static final String priceListUrl = baseUrlV1 + "priceList";

	// 学生==订单管理订单列表(简单)
	static final String myOrderListUrl = baseUrlV2 + "Order/myOrderList";

	// same path as myOrderListUrl
	static final String orderListUrl = baseUrlV2 + "Order/myOrderList";

	// 学生==A币记录
	static final String acoinRecordUrl = baseUrlV1 + "Students/acoinRecord";

	/**
	 * V3 path under Students. bizReviewMemoUrl below uses the same reviewMemo name, with a biz
	 * prefix, under SmileBusinessApi.
	 */
	static final String reviewMemoUrl = baseUrlV3 + "Students/reviewMemo";

	// 商务卡课后笔记
	static final String bizReviewMemoUrl = baseUrlV3 + "SmileBusinessApi/bizReviewMemo";

	// 老师收藏==添加老师到收藏列表
	static final String saveMyFavTeacherUrl = baseUrlV1 + "Teachers/saveMyFavTeacher";

	// same path as saveMyFavTeacherUrl
	static final String addFavTeacherUrl = baseUrlV1 + "Teachers/saveMyFavTeacher";

	// 老师收藏==取消老师的收藏
	static final String delMyFavTeacherUrl = baseUrlV1 + "Teachers/delMyFavTeacher";

	// 订单管理剑兵上课日期
	static final String chgComDateUrl = baseUrlV1 + "Combo/chgComDate";

	// 学生===我的A币详情
	static final String userAcoinUrl = baseUrlV1 + "Students/userAcoin";

	// smileDaily===检测tip做题情况
	static final String prepareStatusUrl = baseUrlV1 + "SmiledailyApi/prepareStatus";

	// same path as prepareStatusUrl
	static final String previewStatusUrl = baseUrlV1 + "SmiledailyApi/prepareStatus";

	// 获取开机图接口
	static final String splashUrl = baseUrlV1 + "AppInfo/splash";

	// 学生===意见反馈
	static final String saveFeedbackUrl = baseUrlV3 + "Students/saveFeedback";

	// 订单管理===取消待支付订单
	static final String deleteOrderUrl = baseUrlV1 + "Order/deleteOrder";

	// same path as deleteOrderUrl
	static final String deleteRecordUrl = baseUrlV1 + "Order/deleteOrder";

	// SmileDaily===tip完成情况
	static final String delTipResultUrl = baseUrlV1 + "SmiledailyApi/delTipResult";

	// same path as delTipResultUrl
	static final String saveTipsUrl = baseUrlV1 + "SmiledailyApi/delTipResult";

	// SmileDaily===列表数据
	static final String getLessonListUrl = baseUrlV1 + "SmiledailyApi/getLessonList";

	// SmileDaily===列表详情(6个tip及单元)
	static final String getLessonDetailUrl = baseUrlV1 + "SmiledailyApi/getLessonDetail";

	// SmileDaily===提交tip完成情况
	static final String saveTipResultUrl = baseUrlV1 + "SmiledailyApi/saveTipResult";

	// SmileDaily ====v2===> 学生查询最新的TIP完成情况
	static final String newGetTipResultUrl = baseUrlV1 + "SmiledailyApi/newGetTipResult";

	// 学生===学生选择上课老师
	static final String myFavTeacherUrl = baseUrlV2 + "Teachers/myFavTeacher";

	// 学生===我的尊享特权
	static final String myCombosUrl = baseUrlV1 + "Students/myCombos";

	// 学生===wx获取我的老师
	static final String myStuTutorUrl = baseUrlV1 + "Teachers/myStuTutor";

	// 学生===我的绑定导学列表
	static final String myBindTeachersUrl = baseUrlV2 + "Teachers/myBindTeachers";

	// 学生===课堂工具使用情况
	static final String classToolUrl = baseUrlV1 + "AppInfo/classTool";

	// 学生===全部上课未上课
	static final String choiceUrl = baseUrlV1 + "Students/choice";

	// same path as choiceUrl
	static final String setDefaultToolUrl = baseUrlV1 + "Students/choice";

	// 学生===教材柜主教材
	static final String mainMtUrl = baseUrlV1 + "Students/mainMt";

	// same path as mainMtUrl
	static final String mainMaterialsUrl = baseUrlV1 + "Students/mainMt";

	// 学生===保存主教材
	static final String setMainMtUrl = baseUrlV1 + "Students/setMainMt";

	// 学生===学习圈
	static final String studyCircleListUrl = baseUrlV1 + "StudyCircle/list";

	// 学生===获取请假信息
	static final String myStuLeaveUrl = baseUrlV1 + "Students/myStuLeave";

	// 学生==提交请假信息
	static final String setStuLeaveUrl = baseUrlV1 + "Students/setStuLeave";

	// same path as setStuLeaveUrl
	static final String askForLeaveUrl = baseUrlV1 + "Students/setStuLeave";

	// 学生==单元详情
	static final String maSerialUrl = baseUrlV1 + "Materials/ma_serial";

	// 学生==选择老师列表==new
	static final String teacherListV2Url = baseUrlV2 + "Teachers/Teachers";

	static final String tchCommentsUrl = baseUrlV1 + "Teachers/tchComments";

	/**
	 * Most SmileBusinessApi fields in this run sit on V3, but this one and unitsInfoUrl use V1.
	 * Moving the group to another version therefore means checking each field's base one by one.
	 */
	static final String lessonsPerUnitUrl = baseUrlV1 + "SmileBusinessApi/lessonsPerUnit";

	static final String lessonsInfoUrl = baseUrlV3 + "SmileBusinessApi/lessonsInfo";

	// same path as lessonsInfoUrl
	static final String bizLessonDetailUrl = baseUrlV3 + "SmileBusinessApi/lessonsInfo";

	static final String videoInfoUrl = baseUrlV3 + "SmileBusinessApi/videoInfo";

	static final String reviewVideoUrl = baseUrlV3 + "SmileBusinessApi/reviewVideo";

	static final String topicVideoUrl = baseUrlV3 + "SmileBusinessApi/topicVideo";

	/**
	 * On V1, unlike the V3 fields around it.
	 */
	static final String unitsInfoUrl = baseUrlV1 + "SmileBusinessApi/unitsInfo";

	static final String mtsInfoUrl = baseUrlV3 + "SmileBusinessApi/MtsInfo";

	static final String coursePackUrl = baseUrlV3 + "SmileBusinessApi/coursePack";

	static final String dialogueInfoUrl = baseUrlV3 + "SmileBusinessApi/dialogueInfo";

	static final String roleplayInfoUrl = baseUrlV3 + "SmileBusinessApi/roleplayInfo";

	//配音
	static final String dubInfoUrl = baseUrlV3 + "SmileBusinessApi/Dubinfo";

	//关键词
	static final String keywordsInfoUrl = baseUrlV3 + "SmileBusinessApi/keywordsInfo";

	//老师预约可用时间
	static final String setStuScheduleUrl = baseUrlV3 + "SmileBusinessApi/setStuSchedule";

	// same path as setStuScheduleUrl
	static final String bizClassScheduleUrl = baseUrlV3 + "SmileBusinessApi/setStuSchedule";

	//老师预约可用时间v2版本
	static final String setStuScheduleV2Url = baseUrlV2 + "SmileBusinessApi/setStuSchedule";

	//预约课程查询
	static final String bookClassTimeUrl = baseUrlV3 + "SmileBusinessApi/bookClassTime";

	//商务卡预约
	static final String bizBookClassUrl = baseUrlV3 + "SmileBusinessApi/bookClass";

	//商务卡修改预约
	static final String modifyClassUrl = baseUrlV3 + "SmileBusinessApi/modifyClass";
	//商务卡取消课程
	static final String bizCancelClassUrl = baseUrlV3 + "SmileBusinessApi/cancelClass";

	//商务卡已预约课程详情
	static final String bizClassDetailUrl = baseUrlV3 + "SmileBusinessApi/classDetail";

	//商务卡查看单节课详情(已完课的)
	static final String finishedClassV1Url = baseUrlV1 + "SmileBusinessApi/finishedClass";

	//商务卡已预约
	static final String bookedClassV1Url = baseUrlV1 + "SmileBusinessApi/bookedClass";

	//商务卡课堂开始前
	static final String classroomInfoUrl = baseUrlV3 + "SmileBusinessApi/classroomInfo";

	//良好练习习惯上传
	static final String exerciseUrl = baseUrlV3 + "SmileBusinessApi/exercise";

	// lesson status report (no path in the code; named after the constant)
	static final String lessonStatusUrl = baseUrlV3 + "SmileBusinessApi/lessonStatus";

	// lesson step status report (no path in the code; named after the constant)
	static final String lessonStepStatusUrl = baseUrlV3 + "SmileBusinessApi/lessonStepStatus";

	// 购物车==套餐套餐列表
	static final String combosUrl = baseUrlV2 + "Order/combos";

	// 购物车==最新价目表
	static final String priceListV1Url = baseUrlV1 + "Order/priceList";

	// 购物车==商务卡最新价目
	static final String priceBizListUrl = baseUrlV2 + "ExpensesBuy/priceBizList";

	// 购物车==商务卡最新价目==根据展示类型获取数据
	static final String combosFilterUrl = baseUrlV2 + "ExpensesBuy/combosFilter";

	// A币商城==兑换说明和明细
	static final String acoinExplainUrl = baseUrlV1 + "Acoin/acoinExplain";

	// A币商城==获取服务器时间
	static final String serverTimeUrl = baseUrlV1 + "Public/serverTime";

	// course start times: the server time path, as serverTimeUrl
	static final String courseStartTimeUrl = baseUrlV1 + "Public/serverTime";

	// A币商品页==立即抢购
	static final String acoinCartUrl = baseUrlV1 + "Order/acoinCart";

	// A币商品页==立即抢购==new
	static final String acoinCartV2Url = baseUrlV2 + "Order/acoinCart";

	// 购物车==查询购物车信息
	static final String cartInfoUrl = baseUrlV1 + "Order/cartInfo";

	// 购物车==< 商务卡>查询购物车信息
	static final String bizCardInfoUrl = baseUrlV2 + "ExpensesBuy/bizCardInfo";

	// 购物车==清空购物车
	static final String removeCartUrl = baseUrlV1 + "Acoin/removeCart";

	// 购物车==验证优惠券
	static final String couponUseUrl = baseUrlV1 + "Coupon/couponUse";

	// 购物车==清除购物车中优惠券
	static final String removeCartCouponUrl = baseUrlV1 + "Coupon/removeCartCoupon";

	// 学生==设置消息状态
	static final String setMessStatusUrl = baseUrlV2 + "Message/setMessStatus";

	// 学生==设置消息已读
	static final String setMessStuAllUrl = baseUrlV1 + "Message/setMessStuAll";

	// 买卡活动==可用优惠券列表
	static final String cardCouponsUrl = baseUrlV2 + "Cards/cardCoupons";

	// 学生==补课卡列表
	static final String makeupCardsUrl = baseUrlV2 + "Cards/makeupCards";

	// 学生==官方消息列表
	static final String activitiesUrl = baseUrlV3 + "Activities";

	// 官方消息图片统计
	static final String imgPlayUrl = baseUrlV1 + "Activities/imgPlay";

	// 销假
	static final String cancelLeaveUrl = baseUrlV1 + "Students/cancelLeave";

	// 21卡活动==报名
	static final String twentyOneSignupUrl = baseUrlV1 + "TwentyOneCards/signup";

	// 21卡活动==报名后，获取卡信息
	static final String twentyOneUserCardUrl = baseUrlV1 + "TwentyOneCards/userCard";

	// 21卡活动==报名后，参与抽奖
	static final String twentyOneSweepstakesUrl = baseUrlV1 + "TwentyOneCards/sweepstakes";

	// 获取上课详情
	static final String classInfoUrl = baseUrlV1 + "ClassRecords/classInfo";

	// 教师详情==老师绑定详情
	static final String teacherBindDetailUrl = baseUrlV1 + "Teachers/teacherBindDetail";

	// 申请绑定老师
	static final String saveBindUrl = baseUrlV1 + "Teachers/saveBind";

	// 取消绑定老师
	static final String cancelBindUrl = baseUrlV1 + "Teachers/cancelBind";

	// 绑定老师列表
	static final String getBindTeachersUrl = baseUrlV2 + "Teachers/getBindTeachers";

	//设置群类型
	static final String imGroupAnnouncementUrl = HostResolver.getHosts().apiBaseUrl + "IMSystem/group/announcement";

	//获取导学团队数量
	static final String tutorTeamNumberUrl = baseUrlV1 + "Tutor/teamNumber";

	// same path as tutorTeamNumberUrl
	static final String teamMembersUrl = baseUrlV1 + "Tutor/teamNumber";

	//获取导学团队数量
	static final String tutorNormalTeamNumberUrl = baseUrlV1 + "Tutor/normalTeamNumber";

	// same path as tutorNormalTeamNumberUrl
	static final String teamMembersByAccidsUrl = baseUrlV1 + "Tutor/normalTeamNumber";

	//获取机器人人格信息接口
	static final String imRecommendUrl = HostResolver.getHosts().apiBaseUrl + "IMSystem/recommend/url";

	//获取学生intention 与timestamp的关系
	static final String studyAbilityUrl = baseUrlV2 + "Students/studyAbility";

	//多卡领取
	static final String useCardCouponsUrl = baseUrlV2 + "Cards/useCardCoupons";

	//faceT
	static final String classRecordLogUrl = baseUrlV3 + "ClassRecords/classRecordLog";

	//家测学生行为log
	static final String clientEnvLogUrl = baseUrlV1 + "Public/clientEnvLog";

	//学生课堂点赞接口
	static final String clickLikeUrl = baseUrlV1 + "ClassRecords/clickLike";

	//学生IM 群聊
	static final String chatContentUrl = baseUrlV1 + "ClassRecords/chatContent";

	//三方登陆==获取启动页的背景和用户协议
	static final String appDermaUrl = baseUrlV1 + "Public/appDerma";

	//三方登陆==三方登陆接口
	static final String stuThirdPartyLoginUrl = baseUrlV1 + "ThirdLogin/stuThirdPartyLogin";

	//三方登陆==获取已绑定的第三方列表
	static final String getBindThirdPartyUrl = baseUrlV1 + "ThirdLogin/getBindThirdParty";

	//三方登陆==绑定第三方账户
	static final String thirdPartyBindUrl = baseUrlV1 + "ThirdLogin/thirdPartyBind";

	//三方登陆==解绑第三方账户
	static final String thirdPartyUnbindUrl = baseUrlV1 + "ThirdLogin/thirdPartyUnbind";

	//三方登陆==第三方登陆极速绑定接口
	static final String appFastBindUrl = baseUrlV1 + "ThirdLogin/appFastBind";

	//bbs===条款详情接口
	static final String bbsPostInfoUrl1 = bbsBaseUrlV1 + "GetBbsPostInfo.php";

	//bbs===条款详情接口
	static final String bbsPostInfoUrl2 = bbsBaseUrlV1 + "GetBbsPostInfo.php";

	//bbs===条款详情接口
	static final String bbsPostInfoUrl3 = bbsBaseUrlV1 + "GetBbsPostInfo.php";

	//bbs===条款详情接口
	static final String bbsPostInfoUrl4 = bbsBaseUrlV1 + "GetBbsPostInfo.php";

	//导学tutor版apis==获取导学分配的学生清单
	static final String tutorStudentsUrl = baseUrlV1 + "Tutor/students/";

	//导学tutor版apis==获取导学的状态
	static final String tutorStatusUrl = baseUrlV1 + "Tutor/tutorStatus";

	//导学tutor版apis==修改导学的状态
	static final String setTutorStatusUrl = baseUrlV1 + "Tutor/setStatus";

	//IMSystem==获取学生的详情：家测数据及备注数据
	static final String imStudentUrl = imSystemUrl + "student/";

	//家测==保存备注
	static final String tutorImRemarkUrl = baseUrlV1 + "Tutor/imRemark";

	/**
	 * Resolves to exactly the same string as bbsPostInfoUrl1 to bbsPostInfoUrl4, that is
	 * bbsBaseUrlV1 + "GetBbsPostInfo.php".
	 */
	static final String bbsPostInfoUrl5 = bbsBaseUrlV1 + "GetBbsPostInfo.php";

	/**
	 * Most methods take a raw ResponseHandler, which accepts a handler of any type argument. Only
	 * five narrow it to an entity type: loadTutorStatus, loadImportantMessage, saveStudentRemark,
	 * loadStudentsOfTutor and loadStudentDetail.
	 */
	void clearCart(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void loadBannerActivities(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void loadBusinessDetail(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void loadStudyAbility(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void loadCardTypes(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void loadMakeupCards(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * Typed to TutorStatusEntity, so a handler declared for another entity type does not compile
	 * here. A raw handler is still accepted through an unchecked conversion. saveTutorStatus, the
	 * matching write, takes a raw handler.
	 */
	void loadTutorStatus(Context ctx, AsyncHttpClientUtil.ResponseHandler<TutorStatusEntity> handler);
	void loadSkinData(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void loadThirdPartyBindings(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * lessonId, status, stdCmbId and lsnStepId are all plain ints. The compiler cannot catch two
	 * of them swapped, so every caller must keep exactly this order.
	 */
	void saveLessonStatus(Context ctx, int lessonId, int status, int stdCmbId, int lsnStepId, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * beginTime is the only long. stype, mid, classType, stdCmbId and lsnStepId are all ints whose
	 * order the compiler cannot check. stdCmbId and lsnStepId come last, in the same order as in
	 * saveLessonStatus.
	 */
	void bookBizClass(Context ctx, int stype, int mid, int classType, long beginTime, int stdCmbId, int lsnStepId, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * Three int parameters in a row: lessonId, type and status. A swap between them compiles
	 * without complaint.
	 */
	void saveLessonStepStatus(Context ctx, int lessonId, int type, int status, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * Fifteen parameters in all. Seven are ints (tid, fid, sid, timestamp, pid, addComment,
	 * replyPersonId), so argument order is the main thing to keep straight. Photo and audio are
	 * passed as File objects. timestamp is an int here, while the business booking calls take
	 * their time as a long.
	 */
	void publishCommunityPost(Context ctx, int tid, int fid, int sid, String username, String message, int timestamp, String apicode, String action, File photo, File audio, int pid, int addComment, int replyPersonId, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * Takes id as an int, whereas markMessageRead takes its id as a String. Callers moving a
	 * message id between the two calls must convert it.
	 */
	void loadMessageDetail(Context ctx, int id, int msgType, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * comboId is an int here but a String in addToCart, and only this variant takes a type. The
	 * two cart methods are not drop-in replacements for each other.
	 */
	void addToCartV2(Context ctx, int comboId, int comboCount, String beginDate, int type, AsyncHttpClientUtil.ResponseHandler handler);
	void loadBookedClasses(Context ctx, int pageNum, AsyncHttpClientUtil.ResponseHandler handler);

	/**
	 * The time range comes as two Strings, createTimeStart and createTimeEnd. Their format is
	 * fixed by callers and the server, not by this signature.
	 */
	void loadMessages(Context ctx, int msgType, String createTimeStart, String createTimeEnd, int pageNum, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * Same parameter list, in the same order, as loadBindTeachers: catalog, marks, type2,
	 * maSerial, pNum.
	 */
	void loadTeacherList(Context ctx, int catalog, String marks, String type2, String maSerial, int pNum, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * Business class ids are longs here, as in cancelBizClass and loadBizClassDetail. The regular
	 * class calls, such as cancelClass and checkClassTime, pass the class id as a String.
	 */
	void modifyBizClass(Context ctx, long classId, long beginTime, AsyncHttpClientUtil.ResponseHandler handler);
	void loadBizReviewMemo(Context ctx, long cid, AsyncHttpClientUtil.ResponseHandler handler);
	void loadRecommendMaterials(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * Takes a ready loopj RequestParams instead of typed fields, so the caller assembles every
	 * parameter itself. Nothing in the signature names the target path.
	 */
	void postWithParams(Context ctx, RequestParams params, AsyncHttpClientUtil.ResponseHandler handler);

	/**
	 * Paging here uses page plus listrows, while other list calls take a single page number
	 * (pageNum, pNum or pagenum).
	 */
	void loadGroupAnnouncements(Context ctx, String groupId, int page, int listrows, AsyncHttpClientUtil.ResponseHandler handler);
	void loadFinishedClasses(Context ctx, String date_yyyyMMdd, int pageNum, AsyncHttpClientUtil.ResponseHandler handler);
	void searchTeachers(Context ctx, String searchString, int pageNum, String st, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * Identifiers are ints here (sid, fid), while loadCommunityComments and loadCommentReplies
	 * take pid and tid as Strings.
	 */
	void loadCommunityPosts(Context ctx, String action, int timestamp, int sid, String nickname, String avatar, int pageNum, String apicode, int fid, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * Same parameter list as bindThirdParty, with expiresIn as a long and vendor as an int.
	 * bindThirdPartyMobile, by contrast, takes expiresIn as a String.
	 */
	void thirdPartyLogin(Context ctx, String accessToken, long expiresIn, String refreshToken, String openid, int vendor, AsyncHttpClientUtil.ResponseHandler handler);
	void loadTeacherTimes(Context ctx, String tid, AsyncHttpClientUtil.ResponseHandler handler);


	/**
	 * The only method that takes its upload as an InputStream; saveFeedback and saveClassComment
	 * take File objects. The signature does not say which side closes the stream.
	 */
	void saveAvatar(Context ctx, String sid, InputStream avatarinputstream, AsyncHttpClientUtil.ResponseHandler handler);
	void saveFeedback(Context ctx, String sid, String content, int type, File pic, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * Identical parameter list to loadCommentReplies: pid, tid, pageNum, action, timestamp,
	 * apicode.
	 */
	void loadCommunityComments(Context ctx, String pid, String tid, int pageNum, String action, int timestamp, String apicode, AsyncHttpClientUtil.ResponseHandler handler);
	void submitPostAction(Context ctx, String action, String pid, int timestamp, String apicode, AsyncHttpClientUtil.ResponseHandler handler);
	void loadMaterialsByType(Context ctx, String type, String isRcmd, int pageNum, boolean isRefresh, AsyncHttpClientUtil.ResponseHandler handler);
	void login(Context ctx, String username, String password, AsyncHttpClientUtil.ResponseHandler handler);
	void changePassword(Context ctx, String sid, String oldPassword, String newPassword, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * tag must be an ArrayList, not any List, so a List from elsewhere has to be copied into one
	 * first. catalog, canTexting, sex and pNum are all ints in a row.
	 */
	void loadTeachers(Context ctx, String beginDate, String timeHH, String timeMM, String type, int catalog, int canTexting, int sex, ArrayList<String> tag, int pNum, AsyncHttpClientUtil.ResponseHandler handler);
	void saveProfile(Context ctx, String nickname, String email, String skype, String qq, AsyncHttpClientUtil.ResponseHandler handler);
	void loadLessonDetail(Context ctx, String sid, String levelId, String unitId, String lessonId, String mid, AsyncHttpClientUtil.ResponseHandler handler);
	void bindThirdPartyMobile(Context ctx, String openId, String accessToken, String expiresIn, String refreshToken, String phonenum, String password, AsyncHttpClientUtil.ResponseHandler handler);


	/**
	 * accids is declared as ArrayList<String>, while the neighbouring removeFavoriteTeachers and
	 * saveTips accept any List<String>.
	 */
	void loadTeamMembersByAccids(Context ctx, String ownerId, ArrayList<String> accids, AsyncHttpClientUtil.ResponseHandler handler);
	void removeFavoriteTeachers(Context ctx, String sid, List<String> tids, AsyncHttpClientUtil.ResponseHandler handler);
	void saveTips(Context ctx, List<String> tipIds, AsyncHttpClientUtil.ResponseHandler handler);

	/**
	 * Attachments arrive as a List of File objects. degree is the only int, and classId is a
	 * String.
	 */
	void saveClassComment(Context ctx, List<File> files, String classId, int degree, String content, List<String> tag, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * Takes several class ids at once as cids, while the single-class calls such as cancelClass
	 * take one String cid.
	 */
	void bookClasses(Context ctx, List<String> cids, String mid, String useTool, String extra, AsyncHttpClientUtil.ResponseHandler handler);



	void setGroupAlert(Context ctx, boolean isSoundOpen, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * catalogs is a List<Integer>. The leave period is given as two Strings, from and to, whose
	 * format the signature does not fix.
	 */
	void askForLeave(Context ctx, boolean confirmTax, List<Integer> catalogs, String from, String to, AsyncHttpClientUtil.ResponseHandler handler);

	/**
	 * One of only two operations without a Context, with reportClientError, so it can be called
	 * where no Context is at hand.
	 */
	void logClassEvent(String cid, int type, AsyncHttpClientUtil.ResponseHandler handler);
	void reportClientError(String cid, String code, String msg, AsyncHttpClientUtil.ResponseHandler handler);

	void loadBizClassSchedule(Context ctx, int stdCmbId, int mid, int stype, int classType, AsyncHttpClientUtil.ResponseHandler handler);
	void loadBusinessPackages(Context ctx, int tchFrom, int stuNum, int coursePackId, AsyncHttpClientUtil.ResponseHandler handler);
	void loadBizLessonDetail(Context ctx, int lessonId, int stdCmbId, AsyncHttpClientUtil.ResponseHandler handler);
	void loadFavoriteTeachers(Context ctx, int pageNum, AsyncHttpClientUtil.ResponseHandler handler);

	/**
	 * Parameter list identical to loadTeacherList.
	 */
	void loadBindTeachers(Context ctx, int catalog, String marks, String type2, String maSerial, int pNum, AsyncHttpClientUtil.ResponseHandler handler);
	void cancelBizClass(Context ctx, long classId, AsyncHttpClientUtil.ResponseHandler handler);
	void loadRecentUsedMaterials(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void loadTeacherComments(Context ctx, String tid, int pageNum, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * comboId is a String here; see addToCartV2 for the int form.
	 */
	void addToCart(Context ctx, String comboId, int comboCount, String beginDate, AsyncHttpClientUtil.ResponseHandler handler);
	void bindThirdParty(Context ctx, String accessToken, long expiresIn, String refreshToken, String openid, int vendor, AsyncHttpClientUtil.ResponseHandler handler);
	void loadStudentsDiscount(Context ctx, String tid, AsyncHttpClientUtil.ResponseHandler handler);

	void loadCommentReplies(Context ctx, String pid, String tid, int pageNum, String action, int timestamp, String apicode, AsyncHttpClientUtil.ResponseHandler handler);
	void register(Context ctx, String mobile, String password, AsyncHttpClientUtil.ResponseHandler handler);
	void resetPassword(Context ctx, String mobile, String code, String newPwd, AsyncHttpClientUtil.ResponseHandler handler);
	void loadLessonList(Context ctx, String appraisal, String sid, String levelId, String unitId, AsyncHttpClientUtil.ResponseHandler handler);
	void saveTeacherBind(Context ctx, String tid, List<String> justTime, AsyncHttpClientUtil.ResponseHandler handler);

	/**
	 * Weekdays are a List<Integer>. Values and ordering are left to callers and the server.
	 */
	void saveCommonWeekdays(Context ctx, List<Integer> weekdays, AsyncHttpClientUtil.ResponseHandler handler);
	void loadChatHistory(Context ctx, int cid, int pageNum, AsyncHttpClientUtil.ResponseHandler handler);
	void loadFeedbacks(Context ctx, int pageNum, AsyncHttpClientUtil.ResponseHandler handler);
	void loadBizClassDetail(Context ctx, long classId, AsyncHttpClientUtil.ResponseHandler handler);
	void loadCollectionMaterials(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * id is a String here but an int in loadMessageDetail, while msgType is an int in both.
	 */
	void markMessageRead(Context ctx, String id, int msgType, AsyncHttpClientUtil.ResponseHandler handler);
	void loadTeacherDetail(Context ctx, String tid, AsyncHttpClientUtil.ResponseHandler handler);
	void noOpRequest(Context ctx, String first, String second, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * Like payCart, payMakeupCard and repayOrder, it takes the payment channel as a String
	 * parameter.
	 */
	void payCombo(Context ctx, String comboId, String beginDate, String channel, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * Takes a list of resource strings, while loadAdActivity takes a single int type.
	 */
	void loadAdActivities(Context ctx, List<String> resources, AsyncHttpClientUtil.ResponseHandler handler);
	void loadTipResults(Context ctx, int pageNum, AsyncHttpClientUtil.ResponseHandler handler);
	void loadOtherMaterials(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void loadTeamMembers(Context ctx, String teamId, int pageNum, AsyncHttpClientUtil.ResponseHandler handler);
	void activateCard(Context ctx, String id, AsyncHttpClientUtil.ResponseHandler handler);
	void saveMobile(Context ctx, String mobile, String code, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * Extends requestSmsCode's mobile and option with a third String, yzm.
	 */
	void requestVerifyCode(Context ctx, String mobile, String option, String yzm, AsyncHttpClientUtil.ResponseHandler handler);
	void loadOrders(Context ctx, int pageNum, AsyncHttpClientUtil.ResponseHandler handler);
	void loadCards(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void payCart(Context ctx, String channel, AsyncHttpClientUtil.ResponseHandler handler);
	void payMakeupCard(Context ctx, String makeupCardId, String channel, AsyncHttpClientUtil.ResponseHandler handler);
	void saveUseTool(Context ctx, String sid, String cid, String useTool, AsyncHttpClientUtil.ResponseHandler handler);

	void loadShareContent(Context ctx, int id, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * Typed to MessageEntity, unlike loadMessages and loadMessageDetail, which take raw handlers.
	 */
	void loadImportantMessage(Context ctx, AsyncHttpClientUtil.ResponseHandler<MessageEntity> handler);
	void loadClassMaterials(Context ctx, String tid, AsyncHttpClientUtil.ResponseHandler handler);
	void requestSmsCode(Context ctx, String mobile, String option, AsyncHttpClientUtil.ResponseHandler handler);


	void loadStudyCircle(Context ctx, int pagenum, AsyncHttpClientUtil.ResponseHandler handler);
	void checkAppUpdate(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void checkClassTime(Context ctx, String cid, AsyncHttpClientUtil.ResponseHandler handler);
	void saveGtid(Context ctx, String sid, String gtid, AsyncHttpClientUtil.ResponseHandler handler);


	/**
	 * Single int type; see loadAdActivities for the list form.
	 */
	void loadAdActivity(Context ctx, int type, AsyncHttpClientUtil.ResponseHandler handler);
	void loadUsableCoupons(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void cancelClass(Context ctx, String cid, AsyncHttpClientUtil.ResponseHandler handler);
	void loadClassDetail(Context ctx, String sid, String cid, AsyncHttpClientUtil.ResponseHandler handler);

	void loadBizLessons(Context ctx, int unitId, AsyncHttpClientUtil.ResponseHandler handler);
	void loadSplashInfo(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void cancelTeacherBind(Context ctx, String id, AsyncHttpClientUtil.ResponseHandler handler);
	void saveTextbook(Context ctx, String id, String mid, AsyncHttpClientUtil.ResponseHandler handler);

	void loadReviewVideo(Context ctx, int lessonId, AsyncHttpClientUtil.ResponseHandler handler);
	void loadUserAcoin(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void loadPriceList(Context ctx, String catalog, AsyncHttpClientUtil.ResponseHandler handler);
	void loadClassTools(Context ctx, String cid, String tid, AsyncHttpClientUtil.ResponseHandler handler);

	void loadTopicVideo(Context ctx, int lessonId, AsyncHttpClientUtil.ResponseHandler handler);
	void loadBadCommentItems(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void deleteRecord(Context ctx, String id, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * Takes an orderId and a channel, while payCombo and payCart build their payment from a combo
	 * or from the cart.
	 */
	void repayOrder(Context ctx, String orderId, String channel, AsyncHttpClientUtil.ResponseHandler handler);

	void loadVideoInfo(Context ctx, int lessonId, AsyncHttpClientUtil.ResponseHandler handler);
	void loadMyPackages(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * Token-based counterpart to login. It takes one token String instead of a username and
	 * password.
	 */
	void loginWithToken(Context ctx, String token, AsyncHttpClientUtil.ResponseHandler handler);
	void loadAcoinRecords(Context ctx, String year, String month, AsyncHttpClientUtil.ResponseHandler handler);


	void loadBizUnits(Context ctx, int cpId, AsyncHttpClientUtil.ResponseHandler handler);
	void loadMyExclusiveTutor(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * The only method whose argument is itself a url String.
	 */
	void translate(Context ctx, String url, AsyncHttpClientUtil.ResponseHandler handler);
	void loadReviewMemo(Context ctx, String sid, String cid, AsyncHttpClientUtil.ResponseHandler handler);


	void loadListenData(Context ctx, int lessonId, AsyncHttpClientUtil.ResponseHandler handler);
	void loadMyBoundTeachers(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void saveDefaultTool(Context ctx, String useTool, AsyncHttpClientUtil.ResponseHandler handler);
	void addFavoriteTeacher(Context ctx, String tid, String sid, AsyncHttpClientUtil.ResponseHandler handler);


	void loadWordList(Context ctx, int lessonId, AsyncHttpClientUtil.ResponseHandler handler);
	void loadTools(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void saveMainMaterial(Context ctx, String chiefMaterial, AsyncHttpClientUtil.ResponseHandler handler);
	void savePreviewStatus(Context ctx, String cid, String previewStatus, AsyncHttpClientUtil.ResponseHandler handler);


	void loadExercises(Context ctx, int lessonId, AsyncHttpClientUtil.ResponseHandler handler);
	void loadMainMaterials(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void useMakeupCard(Context ctx, String classId, AsyncHttpClientUtil.ResponseHandler handler);
	void saveMaterialFlag(Context ctx, String mid, String flag, AsyncHttpClientUtil.ResponseHandler handler);

	void loadBizBookedClasses(Context ctx, int pNum, AsyncHttpClientUtil.ResponseHandler handler);
	void loadLeaveRecords(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void useCoupon(Context ctx, String couponId, AsyncHttpClientUtil.ResponseHandler handler);
	void loadCourseDetail(Context ctx, String catalog, String sign, AsyncHttpClientUtil.ResponseHandler handler);

	void loadDubData(Context ctx, int lessonId, AsyncHttpClientUtil.ResponseHandler handler);
	void loadTextbookNames(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void removeCoupon(Context ctx, String couponId, AsyncHttpClientUtil.ResponseHandler handler);
	void clickLike(Context ctx, String classId, String tid, AsyncHttpClientUtil.ResponseHandler handler);


	void loadBizFinishedClasses(Context ctx, int pNum, AsyncHttpClientUtil.ResponseHandler handler);
	void loadAcoin(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void cancelLeave(Context ctx, String leaveId, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * The only write operation typed to BaseEntity. The student is identified by an accid String,
	 * as in loadStudentDetail.
	 */
	void saveStudentRemark(Context ctx, String studentAccid, String remark, AsyncHttpClientUtil.ResponseHandler<BaseEntity> handler);

	void loadRolePlayData(Context ctx, int lessonId, AsyncHttpClientUtil.ResponseHandler handler);
	void loadCoursePacks(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void loadLatestClassInfo(Context ctx, String cid, AsyncHttpClientUtil.ResponseHandler handler);


	/**
	 * msg_type is the same int kind of value that loadMessages and markMessageRead receive as
	 * msgType.
	 */
	void markAllMessagesRead(Context ctx, int msg_type, AsyncHttpClientUtil.ResponseHandler handler);
	void loadCoursePriceList(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void loadTeacherBindTimes(Context ctx, String tid, AsyncHttpClientUtil.ResponseHandler handler);

	void loadActivities(Context ctx, int pagenum, AsyncHttpClientUtil.ResponseHandler handler);
	void loadWeeklyRecommend(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void loadClassroomInfo(Context ctx, String classId, AsyncHttpClientUtil.ResponseHandler handler);

	/**
	 * Sends the status as an int, but takes a raw handler, while loadTutorStatus is typed to
	 * TutorStatusEntity.
	 */
	void saveTutorStatus(Context ctx, int status, AsyncHttpClientUtil.ResponseHandler handler);
	void loadPurchaseInstructions(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	void saveTipResult(Context ctx, String tipId, AsyncHttpClientUtil.ResponseHandler handler);


	/**
	 * vendor is the same int that thirdPartyLogin and bindThirdParty receive, so one value
	 * identifies a vendor across login, bind and unbind.
	 */
	void unbindThirdParty(Context ctx, int vendor, AsyncHttpClientUtil.ResponseHandler handler);
	void loadCourseStartTimes(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * Typed to StudentsOfTutorEntity. The tutor is identified by an imAccid String rather than a
	 * numeric id.
	 */
	void loadStudentsOfTutor(Context ctx, String imAccid, AsyncHttpClientUtil.ResponseHandler<StudentsOfTutorEntity> handler);
	void loadCartInfo(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);
	/**
	 * Typed to StudentsDetailEntity and keyed by an accid String, matching saveStudentRemark's
	 * studentAccid.
	 */
	void loadStudentDetail(Context ctx, String accid, AsyncHttpClientUtil.ResponseHandler<StudentsDetailEntity> handler);

	/**
	 * Takes only a Context and a handler, like loadCartInfo just above.
	 */
	void loadCardCartInfo(Context ctx, AsyncHttpClientUtil.ResponseHandler handler);

}
