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
import com.loopj.android.http.s;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * API请求接口
 */
public interface ApiService {

	class ApiHosts {
		public String apiBaseUrl;
		public String bbsBaseUrl;

	}

	class HostResolver {

		public static ApiHosts getHosts() {
			ApiHosts hosts = new ApiHosts();
			switch (StatusCodes.getDefaultStatus()) {
				case 3:
					hosts.apiBaseUrl = "http://192.168.2.245/app/";
					if (TextUtils.isEmpty(FactorySettingActivity.apiRoot)) {
						FactorySettingActivity.apiRoot = hosts.apiBaseUrl;
					} else {
						hosts.apiBaseUrl = FactorySettingActivity.apiRoot;
					}
					hosts.bbsBaseUrl = "http://192.168.2.245/bbs/api/";
					break;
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
					hosts.apiBaseUrl = "http://api.example/";
					hosts.bbsBaseUrl = "http://bbs.example/api/";
					break;
			}
			return hosts;
		}
	}

	static final String baseUrlV1 = HostResolver.getHosts().apiBaseUrl + "V1/";
	static final String baseUrlV2 = HostResolver.getHosts().apiBaseUrl + "V2/";
	static final String baseUrlV3 = HostResolver.getHosts().apiBaseUrl + "V3/";
	static final String imSystemUrl = HostResolver.getHosts().apiBaseUrl + "IMSystem/";

	// 邀请学生接口
	static final String appInviteUrl = HostResolver.getHosts().apiBaseUrl + "AppInvite";

	// 邀请码分享链接
	static final String appInviteShareUrl = HostResolver.getHosts().apiBaseUrl + "AppInvite/share?sid=";

	// 邀请码分享链接
	static final String shareInviteUrl = "https://www.example/Web/AppInvite/share?sid=";

	static final String bbsBaseUrlV1 = HostResolver.getHosts().bbsBaseUrl + "V1/";

	static final String shareTemplateUrl = HostResolver.getHosts().apiBaseUrl + "V1/Share/share/tid/$tid/sid/$sid";

	static final String liuShuiUrl = HostResolver.getHosts().apiBaseUrl + "Web/index/appLiuShui";

	static final String appLogUploadUrl = baseUrlV1+"Public/appLogUpload";

	// 上传学生自制教材
	static final String saveCollectMaterialUrl = baseUrlV1+"Materials/saveCollectMaterial";

	// 老师列表
	static final String teachersUrl = baseUrlV2 + "Teachers";

	// 老师搜索列表
	static final String searchTeacherUrl = baseUrlV2 + "Teachers/searchTch";

	// 搜索老师列表
	static final String teacherClassUrl = baseUrlV1 + "Teachers/tchClass";

	// 学生套餐列表
	static final String studentCombosUrl = baseUrlV1 + "Students/combos";

	// 学生阅读官方消息
	static final String activitiesReadUrl = baseUrlV1 + "Activities/read";

	// 官方消息学生领取A币
	static final String receiveAcoinUrl = baseUrlV1 + "Activities/receiveAcoin";

	// 学生===登录
	static final String studentLoginUrl = baseUrlV1 + "Students/login";

	// 学生===自动登录
	static final String autoLoginUrl = baseUrlV1 + "Students/autoLogin";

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

	// 学生===推荐给朋友
	static final String shareClassUrl = baseUrlV1 + "Public/shareClass";

	// 学生===提交修改昵称接口
	static final String setProfileUrl = baseUrlV1 + "Students/setProfile";

	// 学生===更新个推启动ID
	static final String updateGtidUrl = baseUrlV1 + "Students/updateGtid";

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

	// 学生===记录使用工具
	static final String saveUseToolUrl = baseUrlV1 + "ClassRecords/saveUseTool";

	// 学生=======另存课程额外金额
	static final String payNowUrl = baseUrlV1 + "Order/payNow";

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

	// 学生==A币记录
	static final String acoinRecordUrl = baseUrlV1 + "Students/acoinRecord";

	static final String reviewMemoUrl = baseUrlV3 + "Students/reviewMemo";

	// 商务卡课后笔记
	static final String bizReviewMemoUrl = baseUrlV3 + "SmileBusinessApi/bizReviewMemo";

	// 老师收藏==添加老师到收藏列表
	static final String saveMyFavTeacherUrl = baseUrlV1 + "Teachers/saveMyFavTeacher";

	// 老师收藏==取消老师的收藏
	static final String delMyFavTeacherUrl = baseUrlV1 + "Teachers/delMyFavTeacher";

	// 订单管理剑兵上课日期
	static final String chgComDateUrl = baseUrlV1 + "Combo/chgComDate";

	// 学生===我的A币详情
	static final String userAcoinUrl = baseUrlV1 + "Students/userAcoin";

	// smileDaily===检测tip做题情况
	static final String prepareStatusUrl = baseUrlV1 + "SmiledailyApi/prepareStatus";

	// 获取开机图接口
	static final String splashUrl = baseUrlV1 + "AppInfo/splash";

	// 学生===意见反馈
	static final String saveFeedbackUrl = baseUrlV3 + "Students/saveFeedback";

	// 订单管理===取消待支付订单
	static final String deleteOrderUrl = baseUrlV1 + "Order/deleteOrder";

	// SmileDaily===tip完成情况
	static final String delTipResultUrl = baseUrlV1 + "SmiledailyApi/delTipResult";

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

	// 学生===教材柜主教材
	static final String mainMtUrl = baseUrlV1 + "Students/mainMt";

	// 学生===保存主教材
	static final String setMainMtUrl = baseUrlV1 + "Students/setMainMt";

	// 学生===学习圈
	static final String studyCircleListUrl = baseUrlV1 + "StudyCircle/list";

	// 学生===获取请假信息
	static final String myStuLeaveUrl = baseUrlV1 + "Students/myStuLeave";

	// 学生==提交请假信息
	static final String setStuLeaveUrl = baseUrlV1 + "Students/setStuLeave";

	// 学生==单元详情
	static final String maSerialUrl = baseUrlV1 + "Materials/ma_serial";

	// 学生==选择老师列表==new
	static final String teacherListV2Url = baseUrlV2 + "Teachers/Teachers";

	static final String tchCommentsUrl = baseUrlV1 + "Teachers/tchComments";

	static final String lessonsPerUnitUrl = baseUrlV1 + "SmileBusinessApi/lessonsPerUnit";

	static final String lessonsInfoUrl = baseUrlV3 + "SmileBusinessApi/lessonsInfo";

	static final String videoInfoUrl = baseUrlV3 + "SmileBusinessApi/videoInfo";

	static final String reviewVideoUrl = baseUrlV3 + "SmileBusinessApi/reviewVideo";

	static final String topicVideoUrl = baseUrlV3 + "SmileBusinessApi/topicVideo";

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

	//获取导学团队数量
	static final String tutorNormalTeamNumberUrl = baseUrlV1 + "Tutor/normalTeamNumber";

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

	static final String bbsPostInfoUrl5 = bbsBaseUrlV1 + "GetBbsPostInfo.php";

	void loadAppInfo(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadClassTools(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadPriceList(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadCombos(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadTeacherList(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadMessageList(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadTutorStatus(Context context, AsyncHttpClientUtil.ResponseHandler<TutorStatusEntity> responseHandler);
	void loadCardList(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadCoupons(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void submitScheduleSlots(Context context, int studentId, int teacherId, int goodSlots, int userSlotSum, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void submitBookingTime(Context context, int bookId, int studentId, int comId, long bookTime, int classroomIntervals, int classroomType, AsyncHttpClientUtil.ResponseHandler handler);
	void submitClassRating(Context context, int classId, int reason, int order, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void uploadMaterialFiles(Context context, int materialId, int vocabulary, int graphic, String questionOrder, String questionAnswer, int textbookType, String questionOrderUrl, String questionAnswerUrl, File picFile, File audioFile, int level, int isPublic, int classId, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void submitIdPair(Context context, int tutorId, int type, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void submitIdNameCount(Context context, int subject, int service, String path, int old, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void requestByType(Context context, int type, AsyncHttpClientUtil.ResponseHandler responseHandler);

	void submitTwoStringsInt(Context context, int subject, String grade, String school, int numOfKids, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void submitClassWithNotes(Context context, int classId, String nickName, String auto, String mobile, int numOfKids, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void requestByTwoLongs(Context context, long version, long year, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void requestById(Context context, long zoneId, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void requestAll(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void postWithParams(Context context, s params, AsyncHttpClientUtil.ResponseHandler responseHandler);

	void requestStringInts(Context context, String id, int start, int end, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void requestStringInt(Context context, String month, int day, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void requestStringIntString(Context context, String fromZoneId, int slots, String studentId, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void submitRegistration(Context context, String password, int paperworkFlag, int goodSlots, String userName, String mobile, int zoneId, String effectDate, int bindFlag, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void submitLoginPayload(Context context, String eventId, long time, String auth, String data, int flag, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void requestByString(Context context, String type, AsyncHttpClientUtil.ResponseHandler responseHandler);


	void uploadStream(Context context, String path, InputStream inputStream, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void uploadFile(Context context, String remark, String classIds, int sourceType, File file, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void submitWithStrings(Context context, String feedback, String picUrl, int star, String remark, int emoticon, String classId, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void submitStringIntString(Context context, String name, String sex, int zoneId, String birth, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void setFlagRequest(Context context, String intro, String subject, int experience, boolean flag, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void submitTwoStrings(Context context, String classId, String reason, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void submitThreeStrings(Context context, String unitId, String old, String class_id, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void submitCompleteForm(Context context, String appNo, String zoneId, String effectDate, String weekDay, int categoryId, int auth, int combosId, ArrayList<String> seriesIdArray, int score, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void submitFourStrings(Context context, String classId, String result, String CellSpacingReason, String unRead, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void submitFiveStrings(Context context, String content_id, String word_type, String tag_id, String word_text, String content_name, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void submitSixStrings(Context context, String word_list, String module, String unit, String given_answer, String cet, String score, AsyncHttpClientUtil.ResponseHandler responseHandler);


	void submitStringArrayList(Context context, String answer, ArrayList<String> jsonArray, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void submitStringList(Context context, String subjectId, List<String> alias, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void submitList(Context context, List<String> questions, AsyncHttpClientUtil.ResponseHandler responseHandler);

	void uploadFiles(Context context, List<File> files, String classId, int schedule, String prevKeyPoints, List<String> questionCache, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void submitListWithStrings(Context context, List<String> questions, String classId, String keyPointsStr, String question, AsyncHttpClientUtil.ResponseHandler responseHandler);



	void setBooleanRequest(Context context, boolean isEnabled, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void submitBooleanIds(Context context, boolean isAllCheck, List<Integer> teachers, String zoneId, String subjectId, AsyncHttpClientUtil.ResponseHandler responseHandler);

	void requestStringInt2(String classId, int start, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void requestThreeStringsNoCtx(String topTeapicId, String topicId, String materialId, AsyncHttpClientUtil.ResponseHandler responseHandler);

	void cancelScheduleSlots(Context context, int studentId, int teacherId, int goodSlots, int userSlotSum, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void cancelClassRating(Context context, int followTeacher, int teacherId, int classId, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void cancelIdPair(Context context, int userId, int type, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void cancelByType(Context context, int type, AsyncHttpClientUtil.ResponseHandler responseHandler);

	void cancelWithNotes(Context context, int fromZoneId, String nickName, String auto, String reason, int contentId, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void cancelById(Context context, long version, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void cancelAll(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void cancelStringInt(Context context, String month, int start, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void cancelStringIntString(Context context, String fromMonth, int lang, String reason, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void cancelPayload(Context context, String eventId, long time, String auth, String data, int flag, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void cancelByString(Context context, String type, AsyncHttpClientUtil.ResponseHandler responseHandler);

	void cancelWithStrings(Context context, String toZoneId, String auditUrl, int score, String seriesId, int limitStatus, String comboId, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void cancelTwoStrings(Context context, String ids, String comment, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void cancelThreeStrings(Context context, String courseId, String topTeapicId, String topicId, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void cancelFourStrings(Context context, String classId, String zoneId, String remark, String reason, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void cancelStringList(Context context, String keyPointObject, List<String> string, AsyncHttpClientUtil.ResponseHandler responseHandler);

	void cancelIdList(Context context, List<Integer> ids, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void refreshIdPair(Context context, int classId, int recordId, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void refreshByType(Context context, int type, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void refreshById(Context context, long value, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void refreshAll(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void refreshStringInt(Context context, String subject, int state, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void refreshByString(Context context, String keyword, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void refreshTwoStrings(Context context, String pageName, String comment, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void refreshThreeStrings(Context context, String categoryId, String page, String limit, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void refreshStringList(Context context, List<String> type, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void removeByType(Context context, int type, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void removeAll(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void removeStringInt(Context context, String pageName, int value, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void removeByString(Context context, String keywords, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void removeTwoStrings(Context context, String DrawablesUrl, String ListUrl, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void removeThreeStrings(Context context, String bgUrl, String beginTime, String endTime, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void fetchByType(Context context, int type, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void fetchAll(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void fetchByString(Context context, String month, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void fetchTwoStrings(Context context, String classId, String answerIds, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void fetchThreeStrings(Context context, String maId, String quizzAnswer, String platform, AsyncHttpClientUtil.ResponseHandler responseHandler);

	void loadMessageDetail(Context context, int messageId, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadMessageSummary(Context context, AsyncHttpClientUtil.ResponseHandler<MessageEntity> responseHandler);
	void loadMessageByString(Context context, String month, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadMessageTwoStrings(Context context, String classId, String subject, AsyncHttpClientUtil.ResponseHandler responseHandler);


	void loadGroupById(Context context, int id, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadGroup(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadGroupByString(Context context, String subjectId,  AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadGroupTwoStrings(Context context, String classRecordId, String keyWords, AsyncHttpClientUtil.ResponseHandler responseHandler);


	void loadHistoryById(Context context, int id, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadHistory(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadHistoryByString(Context context, String zoneId, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadHistoryTwoStrings(Context context, String countryCode, String mobile, AsyncHttpClientUtil.ResponseHandler responseHandler);

	void loadItemById(Context context, int id, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadItems(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadItemByString(Context context, String zoneId, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadItemTwoStrings(Context context, String packId, String isNewCombo, AsyncHttpClientUtil.ResponseHandler responseHandler);

	void loadJobById(Context context, int id, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadJobs(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadJobByString(Context context, String classId, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadJobTwoStrings(Context context, String maId, String money, AsyncHttpClientUtil.ResponseHandler responseHandler);

	void loadKeyById(Context context, int id, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadKeys(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadKeyByString(Context context, String classRecordId, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadKeyTwoStrings(Context context, String token, String comboId, AsyncHttpClientUtil.ResponseHandler responseHandler);

	void loadLessonById(Context context, int id, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadLessons(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadLessonByString(Context context, String keyWord, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadLessonTwoStrings(Context context, String mtDrawablesCount, String isModify, AsyncHttpClientUtil.ResponseHandler responseHandler);


	void loadMemoById(Context context, int id, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadMemos(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadMemoByString(Context context, String classId, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadMemoTwoStrings(Context context, String tchName, String stuName, AsyncHttpClientUtil.ResponseHandler responseHandler);


	void loadNoticeById(Context context, int id, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadNotices(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadNoticeByString(Context context, String subjectId, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadNoticeTwoStrings(Context context, String maId, String isPublic, AsyncHttpClientUtil.ResponseHandler responseHandler);


	void loadOrderById(Context context, int id, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadOrders(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadOrderByString(Context context, String token, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadOrderTwoStrines(Context context, String action, String seriesId, AsyncHttpClientUtil.ResponseHandler responseHandler);


	void loadPackById(Context context, int id, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadPacks(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadPackByString(Context context, String packId, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadPackTwoStrines(Context context, String comboId, String pid, AsyncHttpClientUtil.ResponseHandler responseHandler);

	void loadQuestionById(Context context, int id, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadQuestions(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadQuestionByString(Context context, String maId, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadQuestionTwoStrines(Context context, String interviewKey, String module, AsyncHttpClientUtil.ResponseHandler responseHandler);

	void loadRecordById(Context context, int id, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadRecords(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadRecordByString(Context context, String maSign, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadRecordTwoStrines(Context context, String appNo, String payType, AsyncHttpClientUtil.ResponseHandler responseHandler);


	void loadSeriesById(Context context, int id, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadSeries(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadSeriesByString(Context context, String subjectId, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadSeriesBase(Context context, String seriesId, String bookId, AsyncHttpClientUtil.ResponseHandler<BaseEntity> responseHandler);

	void loadTopicById(Context context, int id, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadTopics(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadTopicByString(Context context, String seriesId, AsyncHttpClientUtil.ResponseHandler responseHandler);


	void loadUnitById(Context context, int id, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadUnits(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadUnitByString(Context context, String unitId, AsyncHttpClientUtil.ResponseHandler responseHandler);

	void loadVideoById(Context context, int id, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadVideos(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadVideoByString(Context context, String lessonId, AsyncHttpClientUtil.ResponseHandler responseHandler);

	void loadWordById(Context context, int id, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadWords(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadWordByString(Context context, String count, AsyncHttpClientUtil.ResponseHandler responseHandler);


	void loadExerciseById(Context context, int id, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadExercises(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadStudentsOfTutor(Context context, String tutorId, AsyncHttpClientUtil.ResponseHandler<StudentsOfTutorEntity> responseHandler);
	void loadYears(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);
	void loadStudentDetail(Context context, String tutorId, AsyncHttpClientUtil.ResponseHandler<StudentsDetailEntity> responseHandler);

	void loadZones(Context context, AsyncHttpClientUtil.ResponseHandler responseHandler);

}
