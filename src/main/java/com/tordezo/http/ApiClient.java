/*
 * Turns app-level calls into HTTP requests: a method packs its arguments into a RequestParams
 * object and passes it to a static AsyncHttpClientUtil method together with an endpoint URL
 * constant, an entity class and the caller's handler. The helper method is picked by HTTP verb
 * (get, post, put or delete) and by a WithLogin or WithoutLogin variant; the WithoutLogin variants
 * are used by the account-entry calls (login, register, verification and SMS codes, password
 * reset, splash info, token and third-party login and binding). Every method returns void, so
 * results reach the caller only through the handler. The only shared state is the lazily created
 * singleton. Optional arguments are often left out of the request when they hold a sentinel: -1
 * for numbers, an empty string for text, 0 for an expiry time.
 */
package com.tordezo.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tordezo.MyApplication;
import com.tordezo.http.entity.AcoinEntity;
import com.tordezo.http.entity.AcoinRecordEntity;
import com.tordezo.http.entity.ActivitiesZoneContentEntity;
import com.tordezo.http.entity.AdActivityEntity;
import com.tordezo.http.entity.AppUpdateEntity;
import com.tordezo.http.entity.BadCommitItem;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.BookedClassEntity;
import com.tordezo.http.entity.BusinessPackageContentEntity;
import com.tordezo.http.entity.BuyBusinessDetailEntity;
import com.tordezo.http.entity.BuyCourseDetailEntity;
import com.tordezo.http.entity.BuyCoursePriceListEntity;
import com.tordezo.http.entity.CardEntity;
import com.tordezo.http.entity.CardTypeListEntity;
import com.tordezo.http.entity.ChatHistoryEntity;
import com.tordezo.http.entity.ClassMaterialEntity;
import com.tordezo.http.entity.CommentListEntity;
import com.tordezo.http.entity.CommentReplyEntity;
import com.tordezo.http.entity.CommonUseTextbookEntity;
import com.tordezo.http.entity.CommunityCommentListEntity;
import com.tordezo.http.entity.CommunityEntity;
import com.tordezo.http.entity.CourseDetailsDataEntity;
import com.tordezo.http.entity.CourseStartTimeEntity;
import com.tordezo.http.entity.FeedbackListEntity;
import com.tordezo.http.entity.FinishedClassEntity;
import com.tordezo.http.entity.GetCpnsCanUseEntity;
import com.tordezo.http.entity.GetUserAcoinEntity;
import com.tordezo.http.entity.GroupNotificationEntity;
import com.tordezo.http.entity.LastestClassInfoEntity;
import com.tordezo.http.entity.LeaveRecordEntity;
import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.http.entity.LessonListEntity;
import com.tordezo.http.entity.LoginEntity;
import com.tordezo.http.entity.MainMaterialsEntity;
import com.tordezo.http.entity.MaterialEntity;
import com.tordezo.http.entity.MaterialTypeEntity;
import com.tordezo.http.entity.MemoReviewerBizEntity;
import com.tordezo.http.entity.MemoReviewerEntity;
import com.tordezo.http.entity.MessageEntity;
import com.tordezo.http.entity.MessagesEntity;
import com.tordezo.http.entity.MyBoundTeacherDetailEntity;
import com.tordezo.http.entity.MyExclusiveTutorDetailEntity;
import com.tordezo.http.entity.MyPackageDetailEntity;
import com.tordezo.http.entity.OrderListEntity;
import com.tordezo.http.entity.PaymentCardDetailsEntity;
import com.tordezo.http.entity.PaymentDetailsEntity;
import com.tordezo.http.entity.PriceListEntity;
import com.tordezo.http.entity.PurchaseInstructionsEntity;
import com.tordezo.http.entity.SaveAvatarEntity;
import com.tordezo.http.entity.ShareContentItem;
import com.tordezo.http.entity.SkinDataEntity;
import com.tordezo.http.entity.SplashInfoEntity;
import com.tordezo.http.entity.StudentsDetailEntity;
import com.tordezo.http.entity.StudentsDiscountEntity;
import com.tordezo.http.entity.StudentsOfTutorEntity;
import com.tordezo.http.entity.StudyCircleContentEntity;
import com.tordezo.http.entity.TeacherBindTimesEntity;
import com.tordezo.http.entity.TeacherDetailEntity;
import com.tordezo.http.entity.TeacherEntity;
import com.tordezo.http.entity.TeacherTimesEntity;
import com.tordezo.http.entity.TeamMembersEntity;
import com.tordezo.http.entity.TextbookClassEntity;
import com.tordezo.http.entity.TextbookNameEntity;
import com.tordezo.http.entity.TipResultEntity;
import com.tordezo.http.entity.ToolsEntity;
import com.tordezo.http.entity.TranslateEntity;
import com.tordezo.http.entity.TutorStatusEntity;
import com.tordezo.http.entity.WeeklyRecommendEntity;
import com.tordezo.http.entity.biz.BizBookClass;
import com.tordezo.http.entity.biz.BizClassHistoryEntity;
import com.tordezo.http.entity.biz.BizClassScheduleList;
import com.tordezo.http.entity.biz.BizDubEntity;
import com.tordezo.http.entity.biz.BizExEntity;
import com.tordezo.http.entity.biz.BizLessonDetailEntity;
import com.tordezo.http.entity.biz.BizLessonListEntity;
import com.tordezo.http.entity.biz.BizListenDataEntity;
import com.tordezo.http.entity.biz.BizPackListEntity;
import com.tordezo.http.entity.biz.BizRolePlayDataEntity;
import com.tordezo.http.entity.biz.BizUnitListEntity;
import com.tordezo.http.entity.biz.BizVideo;
import com.tordezo.http.entity.biz.BizWordList;
import com.tordezo.http.entity.biz.MarkupCardEntity;
import com.tordezo.tool.entity.StudyAbilityEntity;
import com.tordezo.tool.entity.ThirdLoginBindEntity;
import com.tordezo.util.AppInfoUtils;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NumberParser;
import com.tordezo.util.ScreenUtil2;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Endpoint URLs such as studentLoginUrl are written without a prefix here. No superclass or static
 * import supplies them, so they resolve to constants of the ApiService interface. The few calls
 * that write ApiService.bizClassDetailUrl and similar reach the same constants.
 */
public class ApiClient implements ApiService {

    /**
     * Fully qualified class name, used as the log tag by the LogUtil calls in loadBookedClasses,
     * loadFinishedClasses, saveFeedback and publishCommunityPost.
     */
    private static final String TAG = ApiClient.class.getName();

    /**
     * Single client handed out by getInstance; it stays null until the first getInstance call.
     */
    private static ApiClient instance = null;

    /**
     * Creates the client on the first call and returns that same object on later calls. The return
     * type is ApiService, so callers depend on the interface rather than on this class.
     */
    public static ApiService getInstance() {
        if (instance == null)
            instance = new ApiClient();
        return instance;
    }

    /**
     * Password login. Besides the credentials it sends device details so the request carries the
     * phone model, Android version and network state. The handler is paired with LoginEntity
     * rather than the BaseEntity used by most write calls.
     */
    @Override
    public void login(Context ctx, String username, String password, AsyncHttpClientUtil.ResponseHandler handler) {
        // Assigning SafeRequestParams to a RequestParams variable shows it is a RequestParams
        // subtype, so the loopj put and add overloads used below apply to it.
        RequestParams params = new SafeRequestParams();

        params.put("username", username);
        params.put("password", password);
        // source is fixed at 2 here and in register, saveFeedback, thirdPartyLogin and
        // bindThirdPartyMobile; loginWithToken does not send it.
        params.put("source", 2);
        params.put("phoneModel", ScreenUtil2.getPhoneModel());
        params.put("androidVersion", ScreenUtil2.getAndroidVersion());
        params.put("networkStatus", ScreenUtil2.getNetworkStatus());
        // The app version is added with add under the key version. loginWithToken and the
        // third-party calls send the same value under appVername instead, and saveFeedback also
        // uses appVername.
        params.add("version", AppInfoUtils.getVersionName());

        AsyncHttpClientUtil.postWithoutLogin(ctx, studentLoginUrl, params, LoginEntity.class, handler);
    }

    /**
     * Account creation by mobile number and password. It has the same source and version fields as
     * login but no device details, and it is paired with the plain BaseEntity.
     */
    @Override
    public void register(Context ctx, String mobile, String password, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("mobile", mobile);
        params.put("password", password);
        params.put("source", 2);
        params.add("version", AppInfoUtils.getVersionName());

        AsyncHttpClientUtil.postWithoutLogin(ctx, registerUrl, params, BaseEntity.class, handler);
    }

    /**
     * GET without login that sends yzm alongside the mobile number and option. requestSmsCode
     * sends only the mobile number and option, to smsCodeUrl.
     */
    @Override
    public void requestVerifyCode(Context ctx, String mobile, String option, String yzm, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("mobile", mobile);
        params.put("option", option);
        params.put("yzm", yzm);

        AsyncHttpClientUtil.getWithoutLogin(ctx, verifyCodeUrl, params, BaseEntity.class, handler);
    }

    /**
     * Password reset is a PUT sent without login. The new password uses the key newpassword, the
     * same key changePassword uses.
     */
    @Override
    public void resetPassword(Context ctx, String mobile, String code, String newPwd, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("newpassword", newPwd);

        AsyncHttpClientUtil.putWithoutLogin(ctx, resetPasswordUrl, params, BaseEntity.class, handler);
    }

    /**
     * Two-field GET without login; the option string is passed through untouched, so its allowed
     * values are set by the callers.
     */
    @Override
    public void requestSmsCode(Context ctx, String mobile, String option, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("mobile", mobile);
        params.put("option", option);

        AsyncHttpClientUtil.getWithoutLogin(ctx, smsCodeUrl, params, BaseEntity.class, handler);
    }

    /**
     * Same mobile and code pair as resetPassword, but sent with putWithLogin to saveMobileUrl.
     */
    @Override
    public void saveMobile(Context ctx, String mobile, String code, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("mobile", mobile);
        params.put("code", code);

        AsyncHttpClientUtil.putWithLogin(ctx, saveMobileUrl, params, BaseEntity.class, handler);
    }

    /**
     * Parameterless GETs such as this one pass null as params. loadAcoin, loadBusinessDetail,
     * loadWeeklyRecommend, loadStudentDetail and loadThirdPartyBindings pass an empty
     * SafeRequestParams instead.
     */
    @Override
    public void loadRecommendMaterials(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, recommendMaterialsUrl, null, TextbookClassEntity.class, handler);
    }

    @Override
    public void loadRecentUsedMaterials(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, recentUsedMaterialsUrl, null, CommonUseTextbookEntity.class, handler);
    }

    /**
     * When isRefresh is true the request carries no page number; otherwise pageNum is sent as
     * given. For example, isRefresh false with pageNum 3 sends p=3, and isRefresh true with
     * pageNum 3 sends no p at all.
     */
    @Override
    public void loadMaterialsByType(Context ctx, String type, String isRcmd, int pageNum, boolean isRefresh, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("stype", type);
        params.put("isRcmd", isRcmd);
        if (!isRefresh)
            params.put("p", pageNum);

        AsyncHttpClientUtil.getWithLogin(ctx, nextPageMaterialsUrl, params, MaterialTypeEntity.class, handler);
    }

    @Override
    public void loadCollectionMaterials(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, collectionMaterialsUrl, null, MaterialEntity.class, handler);
    }

    @Override
    public void loadOtherMaterials(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, otherMaterialsUrl, null, MaterialEntity.class, handler);
    }

    /**
     * The page number is logged and then sent without clamping, so pageNum 0 goes out as p=0.
     * loadFinishedClasses, by contrast, raises such values to 1.
     */
    @Override
    public void loadBookedClasses(Context ctx, int pageNum, AsyncHttpClientUtil.ResponseHandler handler) {
        LogUtil.log(TAG, "getBookedClasses, pageNum:" + pageNum);

        RequestParams params = new SafeRequestParams();

        params.put("p", pageNum);
        AsyncHttpClientUtil.getWithLogin(ctx, bookedClassUrl, params, BookedClassEntity.class, handler);
    }

    @Override
    public void loadFinishedClasses(Context ctx, String date_yyyyMMdd, int pageNum, AsyncHttpClientUtil.ResponseHandler handler) {
        LogUtil.log(TAG, "getFinishedClasses, date_yyyyMMdd:" + date_yyyyMMdd + ", pageNum:" + pageNum);
        RequestParams params = new SafeRequestParams();

        // Non-positive pages are raised to 1: pageNum 0 or -2 sends p=1, while pageNum 5 sends
        // p=5.
        params.put("p", pageNum<=0?1:pageNum);
        // Only null leaves the date filter out; an empty string still goes out as date=.
        if(date_yyyyMMdd!=null)
            params.put("date", date_yyyyMMdd);

        AsyncHttpClientUtil.getWithLogin(ctx, finishedClassUrl, params, FinishedClassEntity.class, handler);
    }

    /**
     * Sends the page number unchanged and reuses TeacherEntity, the same result class as the
     * teacher search and list calls.
     */
    @Override
    public void loadFavoriteTeachers(Context ctx, int pageNum, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("p", pageNum);

        AsyncHttpClientUtil.getWithLogin(ctx, myFavTeacherUrl, params, TeacherEntity.class, handler);
    }

    /**
     * Teacher filter query. catalog, type, date, hour, minute and page are always sent. canTexting
     * and sex equal to -1 mean that filter is left out, and an empty tag list leaves out marks.
     */
    @Override
    public void loadTeachers(Context ctx, String beginDate, String timeHH,
                             String timeMM, String type, int catalog, int canTexting, int sex, ArrayList<String> tag, int pNum,
                             AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("sType", type);
        params.put("catalog", catalog);
        // Example: canTexting -1 with sex 1 sends gender=1 and no toolAllow.
        if(canTexting!=-1)
            params.put("toolAllow", canTexting);
        if(sex!=-1)
            params.put("gender", sex);
        // tag must not be null, because size() is called on it. A non-empty list goes into the
        // request as a list under marks.
        if(tag.size() > 0)
            params.put("marks", tag);
        params.put("p", pNum);
        params.put("date", beginDate);
        params.put("timeHH", timeHH);
        params.put("timeMM", timeMM);

        AsyncHttpClientUtil.getWithLogin(ctx, teachersUrl, params, TeacherEntity.class, handler);
    }

    /**
     * Free-text teacher search. The type arrives as a string and is turned into a number before it
     * is sent.
     */
    @Override
    public void searchTeachers(Context ctx, String searchString, int pageNum, String st,
                               AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("searchString", searchString);
        params.put("p", pageNum);
        // st goes through NumberParser.parseInt with 0 as its second argument, so sType is sent as
        // a number rather than the raw string.
        params.put("sType", NumberParser.parseInt(st, 0));

        AsyncHttpClientUtil.getWithLogin(ctx, searchTeacherUrl, params, TeacherEntity.class, handler);
    }

    /**
     * Looks up by teacher id alone; tid is sent as the string it is given.
     */
    @Override
    public void loadTeacherTimes(Context ctx, String tid, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("tid", tid);

        AsyncHttpClientUtil.getWithLogin(ctx, teacherTimesUrl, params, TeacherTimesEntity.class, handler);
    }

    /**
     * Same single-tid GET shape as loadTeacherTimes, aimed at studentsDiscountUrl and paired with
     * StudentsDiscountEntity.
     */
    @Override
    public void loadStudentsDiscount(Context ctx, String tid, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("tid", tid);

        AsyncHttpClientUtil.getWithLogin(ctx, studentsDiscountUrl, params, StudentsDiscountEntity.class, handler);
    }

    /**
     * Single-tid GET to teacherReadUrl; the result is paired with TeacherDetailEntity.
     */
    @Override
    public void loadTeacherDetail(Context ctx, String tid, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("tid", tid);

        AsyncHttpClientUtil.getWithLogin(ctx, teacherReadUrl, params, TeacherDetailEntity.class, handler);
    }

    /**
     * No parameters; the card list is paired with CardEntity.
     */
    @Override
    public void loadCards(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, cardsUrl, null, CardEntity.class, handler);
    }

    /**
     * PUT that names the card through the key card_id, not id.
     */
    @Override
    public void activateCard(Context ctx, String id, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("card_id", id);

        AsyncHttpClientUtil.putWithLogin(ctx, cardActiveUrl, params, BaseEntity.class, handler);
    }

    /**
     * POST naming a combo, a start date and a payment channel. payCart sends only the channel, and
     * payMakeupCard names a makeup card instead of a combo.
     */
    @Override
    public void payCombo(Context ctx, String comboId, String beginDate, String channel, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("combo_id", comboId);
        params.put("begin_date", beginDate);
        params.put("channel", channel);

        AsyncHttpClientUtil.postWithLogin(ctx, orderPayUrl, params, BaseEntity.class, handler);
    }

    /**
     * Only the payment channel is sent, to orderPayV3Url; no item id is included.
     */
    @Override
    public void payCart(Context ctx, String channel, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("channel", channel);

        AsyncHttpClientUtil.postWithLogin(ctx, orderPayV3Url, params, BaseEntity.class, handler);
    }

    /**
     * POST with the makeup card id and channel to makeupCardPayUrl.
     */
    @Override
    public void payMakeupCard(Context ctx, String makeupCardId, String channel, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("makeup_card_id", makeupCardId);
        params.put("channel", channel);

        AsyncHttpClientUtil.postWithLogin(ctx, makeupCardPayUrl, params, BaseEntity.class, handler);
    }

    /**
     * GET keyed by teacher id to classMaterialUrl.
     */
    @Override
    public void loadClassMaterials(Context ctx, String tid, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("tid", tid);

        AsyncHttpClientUtil.getWithLogin(ctx, classMaterialUrl, params, ClassMaterialEntity.class, handler);
    }

    /**
     * Message list query. Time bounds are optional, and the page is clamped to at least 1.
     */
    @Override
    public void loadMessages(Context ctx, int msgType, String createTimeStart, String createTimeEnd, int pageNum, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        // A null or empty start bound leaves create_time_start out; createTimeEnd below follows
        // the same rule.
        if (null != createTimeStart && !createTimeStart.equals(""))
            params.put("create_time_start", createTimeStart);
        if (null != createTimeEnd && !createTimeEnd.equals(""))
            params.put("create_time_end", createTimeEnd);

        // Clamping example: pageNum 0 sends p=1 and pageNum 4 sends p=4. msg_type is turned into a
        // string first; markMessageRead puts it as an int.
        params.put("p", pageNum < 1 ? 1 : pageNum);
        params.put("msg_type", String.valueOf(msgType));

        AsyncHttpClientUtil.getWithLogin(ctx, messageListUrl, params, MessagesEntity.class, handler);
    }

    /**
     * Builds a plain RequestParams and adds both numbers as strings with add, where the other
     * calls construct SafeRequestParams and use put.
     */
    @Override
    public void loadMessageDetail(Context ctx, int id, int msgType, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("id", String.valueOf(id));
        params.add("msg_type", String.valueOf(msgType));

        AsyncHttpClientUtil.getWithLogin(ctx, messageDetailUrl, params, MessageEntity.class, handler);
    }

    /**
     * Declares a handler typed to MessageEntity, while most methods take a raw ResponseHandler.
     */
    @Override
    public void loadImportantMessage(Context ctx, AsyncHttpClientUtil.ResponseHandler<MessageEntity> handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, importanceMsgUrl, null, MessageEntity.class, handler);
    }

    /**
     * The page is clamped as in loadMessages: pageNum -1 sends p=1.
     */
    @Override
    public void loadFeedbacks(Context ctx, int pageNum, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("p", pageNum < 1 ? 1 : pageNum);

        AsyncHttpClientUtil.getWithLogin(ctx, feedBacksUrl, params, FeedbackListEntity.class, handler);
    }

    /**
     * No request is built and the handler is not called, so a caller of this method gets no
     * callback.
     */
    @Override
    public void noOpRequest(Context ctx, String first, String second, AsyncHttpClientUtil.ResponseHandler handler) {
        // Intentionally sends no request.
    }

    /**
     * Books one or more classes in a single PUT: the whole cids list is sent under cid.
     */
    @Override
    public void bookClasses(Context ctx, List<String> cids, String mid, String useTool, String extra, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("cid", cids);
        // mid is sent only when it is non-null and non-empty, because TextUtils.isEmpty is true
        // for both. use_tool is sent unconditionally.
        if (!TextUtils.isEmpty(mid))
            params.put("mid", mid);
        params.put("use_tool", useTool);

        AsyncHttpClientUtil.putWithLogin(ctx, bookClassUrl, params, BaseEntity.class, handler);
    }

    /**
     * GET with a single cid to checkClassTime; the result is paired with BaseEntity.
     */
    @Override
    public void checkClassTime(Context ctx, String cid, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("cid", cid);

        AsyncHttpClientUtil.getWithLogin(ctx, checkClassTimeUrl, params, BaseEntity.class, handler);
    }

    /**
     * Each profile field is sent only when it is non-empty. For example, a nickname plus empty
     * email, skype and qq sends nickname alone; four empty values produce a PUT with no fields.
     */
    @Override
    public void saveProfile(Context ctx, String nickname, String email, String skype, String qq, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        if (!TextUtils.isEmpty(nickname))
            params.put("nickname", nickname);
        if (!TextUtils.isEmpty(email))
            params.put("email", email);
        if (!TextUtils.isEmpty(skype))
            params.put("skype", skype);
        if (!TextUtils.isEmpty(qq))
            params.put("qq", qq);

        AsyncHttpClientUtil.putWithLogin(ctx, setProfileUrl, params, BaseEntity.class, handler);
    }

    /**
     * Shares setProfileUrl with saveProfile but sends only the gtalert field.
     */
    @Override
    public void setGroupAlert(Context ctx, boolean isSoundOpen, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        // Maps the boolean to the codes 1 (true) and 2 (false), not to 1 and 0.
        params.put("gtalert", isSoundOpen ? 1 : 2);

        AsyncHttpClientUtil.putWithLogin(ctx, setProfileUrl, params, BaseEntity.class, handler);
    }

    /**
     * PUT that pairs the student id with gtid; both are sent as given.
     */
    @Override
    public void saveGtid(Context ctx, String sid, String gtid, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("sid", sid);
        params.put("gtid", gtid);

        AsyncHttpClientUtil.putWithLogin(ctx, saveGtidUrl, params, BaseEntity.class, handler);
    }

    /**
     * GET keyed by sid and cid, paired with CourseDetailsDataEntity.
     */
    @Override
    public void loadClassDetail(Context ctx, String sid, String cid, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("sid", sid);
        params.put("cid", cid);

        AsyncHttpClientUtil.getWithLogin(ctx, classDetailUrl, params, CourseDetailsDataEntity.class, handler);
    }

    /**
     * The whole list of tip ids is sent under the single key tipId. saveTipResult uses the same
     * key for one id.
     */
    @Override
    public void saveTips(Context ctx, List<String> tipIds, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("tipId", tipIds);

        AsyncHttpClientUtil.postWithLogin(ctx, saveTipsUrl, params, BaseEntity.class, handler);
    }

    /**
     * PUT carrying the student id, the old password and the new password under oldpassword and
     * newpassword.
     */
    @Override
    public void changePassword(Context ctx, String sid, String oldPassword, String newPassword, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("sid", sid);
        params.put("oldpassword", oldPassword);
        params.put("newpassword", newPassword);

        AsyncHttpClientUtil.putWithLogin(ctx, changePasswordUrl, params, BaseEntity.class, handler);
    }

    /**
     * POST pairing id with mid to saveTextbookUrl.
     */
    @Override
    public void saveTextbook(Context ctx, String id, String mid, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("id", id);
        params.put("mid", mid);

        AsyncHttpClientUtil.postWithLogin(ctx, saveTextbookUrl, params, BaseEntity.class, handler);
    }

    /**
     * Cancels by cid with a DELETE; cancelBizClass uses class_id and a different URL.
     */
    @Override
    public void cancelClass(Context ctx, String cid, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("cid", cid);

        AsyncHttpClientUtil.deleteWithLogin(ctx, cancelClassUrl, params, BaseEntity.class, handler);
    }

    /**
     * Fetches a page of tip results with POST rather than GET; the page is sent unclamped.
     */
    @Override
    public void loadTipResults(Context ctx, int pageNum, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("p", pageNum);

        AsyncHttpClientUtil.postWithLogin(ctx, newGetTipResultUrl, params, TipResultEntity.class, handler);
    }

    /**
     * POST of one tipId, paired with TipResultEntity rather than BaseEntity.
     */
    @Override
    public void saveTipResult(Context ctx, String tipId, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("tipId", tipId);

        AsyncHttpClientUtil.postWithLogin(ctx, saveTipResultUrl, params, TipResultEntity.class, handler);
    }

    /**
     * Fetches class tools for either a class or a teacher, depending on which id is filled.
     */
    @Override
    public void loadClassTools(Context ctx, String cid, String tid, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        // Only one of class id and teacher id is sent
        if (TextUtils.isEmpty(tid))
            params.put("cid", cid);
        // Each id is sent only when the other is empty. For example, cid "12" with an empty tid
        // sends cid=12 only. When both are filled, neither condition holds and no id is sent.
        if (TextUtils.isEmpty(cid))
            params.put("tid", tid);

        AsyncHttpClientUtil.getWithLogin(ctx, toolsUrl, params, ToolsEntity.class, handler);
    }

    /**
     * PUT of sid, cid and use_tool; saveDefaultTool sends a similar value under the camel-case key
     * useTool.
     */
    @Override
    public void saveUseTool(Context ctx, String sid, String cid, String useTool, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("sid", sid);
        params.put("cid", cid);
        params.put("use_tool", useTool);

        AsyncHttpClientUtil.putWithLogin(ctx, saveUseToolUrl, params, BaseEntity.class, handler);
    }

    /**
     * Repays an existing order by its order id with a chosen channel, using PUT.
     */
    @Override
    public void repayOrder(Context ctx, String orderId, String channel, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("order_id", orderId);
        params.put("channel", channel);

        AsyncHttpClientUtil.putWithLogin(ctx, repayOrderUrl, params, BaseEntity.class, handler);
    }

    /**
     * Posts a class rating with optional image files. files must not be null, because size() is
     * read on it.
     */
    @Override
    public void saveClassComment(Context ctx, List<File> files, String classId, int degree, String content, List<String> tag, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("cid", classId);
        params.put("comment", degree);
        params.put("memo", content);
        params.put("detail_v2", tag);

        // Logs the parameters before the files are attached, so the log shows only the text
        // fields.
        Log.d("saveClassComment", params.toString());

        // Files are numbered by list position: two files are sent as file0 and file1.
        if (files.size() > 0) {
            int i = 0;
            File file;
            while (i < files.size()) {
                try {
                    file = files.get(i);
                    // Loopj throws FileNotFoundException for a missing file. That file is then
                    // skipped and the loop continues, so the other files and the comment are still
                    // posted. saveFeedback instead stops without sending.
                    params.put("file" + i, file);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // The counter advances after the catch, so a failed file still uses up its index;
                // if file0 fails, the next file is still sent as file1.
                ++i;
            }
        }

        AsyncHttpClientUtil.postWithLogin(ctx, saveClassCommentUrl, params, BaseEntity.class, handler);
    }

    /**
     * Sends the distribution channel name from AppInfoUtils so the update check is made for that
     * channel.
     */
    @Override
    public void checkAppUpdate(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("channelName", AppInfoUtils.getChannel());
        AsyncHttpClientUtil.getWithLogin(ctx, newAppUpdateUrl, params, AppUpdateEntity.class, handler);
    }

    /**
     * Uploads the avatar from an InputStream under the key file, paired with SaveAvatarEntity.
     */
    @Override
    public void saveAvatar(Context ctx, String sid, InputStream avatarinputstream, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("sid", sid);
        params.put("file", avatarinputstream);

        AsyncHttpClientUtil.postWithLogin(ctx, saveAvatarUrl, params, SaveAvatarEntity.class, handler);
    }

    /**
     * No parameters; coupons are paired with GetCpnsCanUseEntity.
     */
    @Override
    public void loadUsableCoupons(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, couponUrl, null, GetCpnsCanUseEntity.class, handler);
    }

    /**
     * The catalog string is sent as given; loadCourseDetail sends the same key to priceListV1Url.
     */
    @Override
    public void loadPriceList(Context ctx, String catalog, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("catalog", catalog);

        AsyncHttpClientUtil.getWithLogin(ctx, priceListUrl, params, PriceListEntity.class, handler);
    }

    /**
     * Order list page, sent without clamping.
     */
    @Override
    public void loadOrders(Context ctx, int pageNum, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("p", pageNum);

        AsyncHttpClientUtil.getWithLogin(ctx, orderListUrl, params, OrderListEntity.class, handler);
    }

    /**
     * Year and month are sent as the strings the caller passes.
     */
    @Override
    public void loadAcoinRecords(Context ctx, String year, String month, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("year", year);
        params.put("month", month);

        AsyncHttpClientUtil.getWithLogin(ctx, acoinRecordUrl, params, AcoinRecordEntity.class, handler);
    }

    /**
     * Review memo lookup with string ids. loadBizReviewMemo takes a long cid, sends no sid and is
     * paired with MemoReviewerBizEntity.
     */
    @Override
    public void loadReviewMemo(Context ctx, String sid, String cid, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("sid", sid);
        params.put("cid", cid);

        AsyncHttpClientUtil.getWithLogin(ctx, reviewMemoUrl, params, MemoReviewerEntity.class, handler);
    }

    @Override
    public void loadBizReviewMemo(Context ctx, long cid, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("cid", cid);

        AsyncHttpClientUtil.getWithLogin(ctx, bizReviewMemoUrl, params, MemoReviewerBizEntity.class, handler);
    }

    /**
     * PUT adding one teacher for the given student.
     */
    @Override
    public void addFavoriteTeacher(Context ctx, String tid, String sid, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("sid", sid);
        params.put("tid", tid);

        AsyncHttpClientUtil.putWithLogin(ctx, addFavTeacherUrl, params, BaseEntity.class, handler);
    }

    /**
     * DELETE of several teachers at once: the tids list is sent under tids.
     */
    @Override
    public void removeFavoriteTeachers(Context ctx, String sid, List<String> tids, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("tids", tids);

        AsyncHttpClientUtil.deleteWithLogin(ctx, delMyFavTeacherUrl, params, BaseEntity.class, handler);
    }

    /**
     * The weekday integers are sent as one list under weekdays with PUT.
     */
    @Override
    public void saveCommonWeekdays(Context ctx, List<Integer> weekdays, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("weekdays", weekdays);

        AsyncHttpClientUtil.putWithLogin(ctx, chgComDateUrl, params, BaseEntity.class, handler);
    }

    /**
     * PUT setting preview_status for one class id.
     */
    @Override
    public void savePreviewStatus(Context ctx, String cid, String previewStatus, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("cid", cid);
        params.put("preview_status", previewStatus);

        AsyncHttpClientUtil.putWithLogin(ctx, previewStatusUrl, params, BaseEntity.class, handler);
    }

    /**
     * GET without login and without parameters, paired with SplashInfoEntity.
     */
    @Override
    public void loadSplashInfo(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithoutLogin(ctx, splashUrl, null, SplashInfoEntity.class, handler);
    }

    /**
     * levelId must not be null, because equals is called on it. The value "-1" switches the
     * request from level, unit and lesson ids to mid.
     */
    @Override
    public void loadLessonDetail(Context ctx, String sid, String levelId, String unitId, String lessonId, String mid,
                                 AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("sid", sid);
        // Example: levelId "3" sends levelId, unitId and lessonId and leaves out mid; levelId "-1"
        // sends sid and mid only.
        if(!levelId.equals("-1")){
            params.put("levelId", levelId);
            params.put("unitId", unitId);
            params.put("lessonId", lessonId);
        }else{
            params.put("mid", mid);
        }

        AsyncHttpClientUtil.postWithLogin(ctx, getLessonDetailUrl, params, LessonDetailEntity.class, handler);
    }

    /**
     * appraisal must not be null. "-1" means list by level and unit; any other value is sent as
     * appraisal instead of the level and unit.
     */
    @Override
    public void loadLessonList(Context ctx, String appraisal, String sid, String levelId, String unitId,
                               AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("sid", sid);
        // Example: appraisal "-1" sends sid, levelId and unitId; appraisal "2" sends sid and
        // appraisal only.
        if(appraisal.equals("-1")){
            params.put("levelId", levelId);
            params.put("unitId", unitId);
        }else{
            params.put("appraisal", appraisal);
        }

        AsyncHttpClientUtil.postWithLogin(ctx, getLessonListUrl, params, LessonListEntity.class, handler);
    }

    /**
     * Feedback POST with an optional picture plus the same device fields that login sends, where
     * the OS version is named sysVersion.
     */
    @Override
    public void saveFeedback(Context ctx, String sid, String content, int type, File pic, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("sid", sid);
        params.put("content", content);
        params.put("type", type);
        // The exists check means a null or missing picture is left out and the feedback is still
        // sent.
        if (null != pic && pic.exists()) {
            try {
                params.put("pic", pic);

            } catch (FileNotFoundException e) {
                LogUtil.error(TAG, "no such file:" + pic.getAbsolutePath());
                // If attaching throws, the method returns before posting, so no request is made
                // and the handler is not called.
                return;
            }
        }

        // These fields are added after the picture, so they are present only when the method
        // reaches the post call.
        params.put("source", 2);
        params.put("phoneModel", ScreenUtil2.getPhoneModel());
        params.put("sysVersion", ScreenUtil2.getAndroidVersion());
        params.put("networkStatus", ScreenUtil2.getNetworkStatus());
        params.add("appVername", AppInfoUtils.getVersionName());

        AsyncHttpClientUtil.postWithLogin(ctx, saveFeedbackUrl, params, BaseEntity.class, handler);
    }

    /**
     * DELETE by a single id to deleteRecordUrl.
     */
    @Override
    public void deleteRecord(Context ctx, String id, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("id", id);

        AsyncHttpClientUtil.deleteWithLogin(ctx, deleteRecordUrl, params, BaseEntity.class, handler);
    }

    /**
     * No parameters; the result is paired with GetUserAcoinEntity.
     */
    @Override
    public void loadUserAcoin(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, userAcoinUrl, null, GetUserAcoinEntity.class, handler);
    }

    /**
     * Fetches the list of bad-comment items, paired with BadCommitItem.
     */
    @Override
    public void loadBadCommentItems(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, badCommentItemsUrl, null, BadCommitItem.class, handler);
    }

    /**
     * The share content is looked up by the numeric id, sent as id.
     */
    @Override
    public void loadShareContent(Context ctx, int id, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("id", id);
        AsyncHttpClientUtil.getWithLogin(ctx, shareClassUrl, params, ShareContentItem.class, handler);
    }

    /**
     * Login with a stored token instead of a password. Device details go with it, but the source
     * field is not sent, and the version uses the key appVername.
     */
    @Override
    public void loginWithToken(Context ctx, String token, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("token", token);
        params.put("phoneModel", ScreenUtil2.getPhoneModel());
        params.put("androidVersion", ScreenUtil2.getAndroidVersion());
        params.put("networkStatus", ScreenUtil2.getNetworkStatus());
        params.add("appVername", AppInfoUtils.getVersionName());

        AsyncHttpClientUtil.postWithoutLogin(ctx, tokenLoginUrl, params, LoginEntity.class, handler);
    }

    /**
     * The caller supplies the complete URL; no parameters are added.
     */
    @Override
    public void translate(Context ctx, String url, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, url, null, TranslateEntity.class, handler);
    }

    /**
     * No-parameter GET to myCombosUrl, paired with MyPackageDetailEntity.
     */
    @Override
    public void loadMyPackages(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, myCombosUrl, null, MyPackageDetailEntity.class, handler);
    }

    /**
     * No-parameter GET to myStuTutorUrl, paired with MyExclusiveTutorDetailEntity.
     */
    @Override
    public void loadMyExclusiveTutor(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, myStuTutorUrl, null, MyExclusiveTutorDetailEntity.class, handler);
    }

    /**
     * No-parameter GET to myBindTeachersUrl, paired with MyBoundTeacherDetailEntity.
     */
    @Override
    public void loadMyBoundTeachers(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, myBindTeachersUrl, null, MyBoundTeacherDetailEntity.class, handler);
    }

    /**
     * Lists the available tools with no filter, while loadClassTools narrows them by class or
     * teacher; both are paired with ToolsEntity.
     */
    @Override
    public void loadTools(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, classToolUrl, null, ToolsEntity.class, handler);
    }

    /**
     * Sends the tool value under the camel-case key useTool, unlike the use_tool key in
     * saveUseTool and bookClasses.
     */
    @Override
    public void saveDefaultTool(Context ctx, String useTool, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("useTool", useTool);

        AsyncHttpClientUtil.putWithLogin(ctx, setDefaultToolUrl, params, BaseEntity.class, handler);
    }

    /**
     * No-parameter GET to mainMaterialsUrl, paired with MainMaterialsEntity.
     */
    @Override
    public void loadMainMaterials(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, mainMaterialsUrl, null, MainMaterialsEntity.class, handler);
    }

    /**
     * PUT sending chiefMaterial as given to setMainMtUrl.
     */
    @Override
    public void saveMainMaterial(Context ctx, String chiefMaterial, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("chiefMaterial", chiefMaterial);

        AsyncHttpClientUtil.putWithLogin(ctx, setMainMtUrl, params, BaseEntity.class, handler);
    }

    /**
     * Page number sent as p without clamping.
     */
    @Override
    public void loadStudyCircle(Context ctx, int pagenum, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("p", pagenum);

        AsyncHttpClientUtil.getWithLogin(ctx, studyCircleListUrl, params, StudyCircleContentEntity.class, handler);
    }

    /**
     * No parameters; leave records are paired with LeaveRecordEntity.
     */
    @Override
    public void loadLeaveRecords(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, myStuLeaveUrl, null, LeaveRecordEntity.class, handler);
    }

    /**
     * The list of catalogs is sent under catalog, together with the from and to bounds.
     */
    @Override
    public void askForLeave(Context ctx, boolean confirmTax, List<Integer> catalogs, String from, String to, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("catalog", catalogs);
        params.put("from", from);
        params.put("to", to);
        // confirm_tax is added only when it is true, and then as a Boolean; false leaves the key
        // out rather than sending false.
        if (confirmTax)
            params.put("confirm_tax", Boolean.valueOf(confirmTax));

        AsyncHttpClientUtil.putWithLogin(ctx, askForLeaveUrl, params, BaseEntity.class, handler);
    }

    /**
     * No-parameter GET to maSerialUrl, paired with TextbookNameEntity.
     */
    @Override
    public void loadTextbookNames(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, maSerialUrl, null, TextbookNameEntity.class, handler);
    }

    /**
     * Every filter is sent as given, with no sentinels. loadBindTeachers sends the identical set
     * to getBindTeachersUrl.
     */
    @Override
    public void loadTeacherList(Context ctx, int catalog, String marks, String type2, String maSerial, int pNum, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("catalog", catalog);
        params.put("marks", marks);
        params.put("type2", type2);
        params.put("ma_serial", maSerial);
        params.put("p", pNum);

        AsyncHttpClientUtil.getWithLogin(ctx, teacherListV2Url, params, TeacherEntity.class, handler);
    }

    /**
     * Teacher comments by tid and page, paired with CommentListEntity.
     */
    @Override
    public void loadTeacherComments(Context ctx, String tid, int pageNum, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("tid", tid);
        params.put("p", pageNum);

        AsyncHttpClientUtil.getWithLogin(ctx, tchCommentsUrl, params, CommentListEntity.class, handler);
    }

    /**
     * POST setting a flag string on a material.
     */
    @Override
    public void saveMaterialFlag(Context ctx, String mid, String flag, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("mid", mid);
        params.put("flag", flag);

        AsyncHttpClientUtil.postWithLogin(ctx, materialFlagUrl, params, BaseEntity.class, handler);
    }

    /**
     * Sends several resource types in one request. resources must not be null.
     */
    @Override
    public void loadAdActivities(Context ctx, List<String> resources, AsyncHttpClientUtil.ResponseHandler handler) {

        // The list is copied into an array of the same length, so three resources give a
        // three-element array in the same order.
        String[] resourcesArr = new String[resources.size()];
        for (int i = 0; i < resourcesArr.length; ++i) {
            resourcesArr[i] = resources.get(i);
        }
        RequestParams params = new SafeRequestParams();
        // Loopj encodes a String array as repeated values for type. loadAdActivity sends one int
        // under the same key to the same URL.
        params.put("type", resourcesArr);

        AsyncHttpClientUtil.getWithLogin(ctx, activitiesReadUrl, params, AdActivityEntity.class, handler);
    }

    /**
     * Single-type form of loadAdActivities, to the same activitiesReadUrl.
     */
    @Override
    public void loadAdActivity(Context ctx, int type, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("type", type);

        AsyncHttpClientUtil.getWithLogin(ctx, activitiesReadUrl, params, AdActivityEntity.class, handler);
    }

    /**
     * Sends an empty parameter object rather than null.
     */
    @Override
    public void loadAcoin(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        SafeRequestParams params = new SafeRequestParams();

        AsyncHttpClientUtil.getWithLogin(ctx, receiveAcoinUrl, params, AcoinEntity.class, handler);
    }

    /**
     * Posts a parameter set built by the caller to appLogUploadUrl; this method adds nothing to
     * it.
     */
    @Override
    public void postWithParams(Context ctx, RequestParams params, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.postWithLogin(ctx, ApiService.appLogUploadUrl, params, BaseEntity.class, handler);
    }

    /**
     * Lessons for one unit, keyed by unit_id.
     */
    @Override
    public void loadBizLessons(Context ctx, int unitId, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("unit_id", unitId);

        AsyncHttpClientUtil.getWithLogin(ctx, lessonsPerUnitUrl, params, BizLessonListEntity.class, handler);
    }

    /**
     * The three video calls share one shape: a lesson_id GET paired with BizVideo, differing only
     * in the URL (review, topic or general video info).
     */
    @Override
    public void loadReviewVideo(Context ctx, int lessonId, AsyncHttpClientUtil.ResponseHandler handler){
        RequestParams params = new SafeRequestParams();
        params.put("lesson_id", lessonId);

        AsyncHttpClientUtil.getWithLogin(ctx, reviewVideoUrl, params, BizVideo.class, handler);
    }

    @Override
    public void loadTopicVideo(Context ctx, int lessonId, AsyncHttpClientUtil.ResponseHandler handler){
        RequestParams params = new SafeRequestParams();
        params.put("lesson_id", lessonId);

        AsyncHttpClientUtil.getWithLogin(ctx, topicVideoUrl, params, BizVideo.class, handler);
    }

    @Override
    public void loadVideoInfo(Context ctx, int lessonId, AsyncHttpClientUtil.ResponseHandler handler){
        RequestParams params = new SafeRequestParams();

        params.put("lesson_id", lessonId);

        AsyncHttpClientUtil.getWithLogin(ctx, videoInfoUrl, params, BizVideo.class, handler);
    }

    /**
     * Units of a course pack, keyed by cp_id and paired with BizUnitListEntity.
     */
    @Override
    public void loadBizUnits(Context ctx, int cpId, AsyncHttpClientUtil.ResponseHandler handler){
        RequestParams params = new SafeRequestParams();
        params.put("cp_id", cpId);

        AsyncHttpClientUtil.getWithLogin(ctx, mtsInfoUrl, params, BizUnitListEntity.class, handler);
    }

    /**
     * No-parameter list of course packs.
     */
    @Override
    public void loadCoursePacks(Context ctx, AsyncHttpClientUtil.ResponseHandler handler){
        AsyncHttpClientUtil.getWithLogin(ctx, coursePackUrl, null, BizPackListEntity.class, handler);
    }

    /**
     * PUT that records a status together with the student combo and lesson-step ids.
     * saveLessonStepStatus records it by step type instead.
     */
    @Override
    public void saveLessonStatus(Context ctx, int lessonId, int status, int stdCmbId, int lsnStepId, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("lesson_id", lessonId);
        params.put("status", status);
        params.put("std_cmb_id", stdCmbId);
        params.put("lsn_step_id", lsnStepId);

        AsyncHttpClientUtil.putWithLogin(ctx, lessonStatusUrl, params, BaseEntity.class, handler);
    }

    /**
     * PUT of lesson_id, type and status to lessonStepStatusUrl.
     */
    @Override
    public void saveLessonStepStatus(Context ctx, int lessonId, int type, int status, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("lesson_id", lessonId);
        params.put("type", type);
        params.put("status", status);

        AsyncHttpClientUtil.putWithLogin(ctx, lessonStepStatusUrl, params, BaseEntity.class, handler);
    }

    /**
     * Lesson detail needs both the lesson id and std_cmb_id.
     */
    @Override
    public void loadBizLessonDetail(Context ctx, int lessonId, int stdCmbId, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("lesson_id", lessonId);
        params.put("std_cmb_id", stdCmbId);

        AsyncHttpClientUtil.getWithLogin(ctx, bizLessonDetailUrl, params, BizLessonDetailEntity.class, handler);
    }

    /**
     * The listen, word list, exercise, role-play and dub loaders all send only lesson_id and
     * differ in URL and result class.
     */
    @Override
    public void loadListenData(Context ctx, int lessonId, AsyncHttpClientUtil.ResponseHandler handler){
        RequestParams params = new SafeRequestParams();
        params.put("lesson_id", lessonId);

        AsyncHttpClientUtil.getWithLogin(ctx, dialogueInfoUrl, params, BizListenDataEntity.class, handler);
    }

    @Override
    public void loadWordList(Context ctx, int lessonId, AsyncHttpClientUtil.ResponseHandler handler){
        RequestParams params = new SafeRequestParams();
        params.put("lesson_id", lessonId);

        AsyncHttpClientUtil.getWithLogin(ctx, keywordsInfoUrl, params, BizWordList.class, handler);
    }

    @Override
    public void loadExercises(Context ctx, int lessonId, AsyncHttpClientUtil.ResponseHandler handler){
        RequestParams params = new SafeRequestParams();
        params.put("lesson_id", lessonId);

        AsyncHttpClientUtil.getWithLogin(ctx, exerciseUrl, params, BizExEntity.class, handler);
    }

    /**
     * Schedule query. All four ints are sent as given; no value is treated as absent.
     */
    @Override
    public void loadBizClassSchedule(Context ctx, int stdCmbId, int mid, int stype, int classType, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("class_type", classType);
        params.put("stype", stype);
        params.put("mid", mid);
        params.put("std_cmb_id", stdCmbId);

        AsyncHttpClientUtil.getWithLogin(ctx, bizClassScheduleUrl, params, BizClassScheduleList.class, handler);
    }

    /**
     * POST booking with begin_time as a long, paired with BizBookClass; modifyBizClass and
     * loadBizClassDetail are paired with the same class.
     */
    @Override
    public void bookBizClass(Context ctx, int stype, int mid, int classType, long beginTime, int stdCmbId, int lsnStepId, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("stype", stype);
        params.put("mid", mid);
        params.put("class_type", classType);
        params.put("begin_time", beginTime);
        params.put("std_cmb_id", stdCmbId);
        params.put("lsn_step_id", lsnStepId);

        AsyncHttpClientUtil.postWithLogin(ctx, bizBookClassUrl, params, BizBookClass.class, handler);
    }

    @Override
    public void loadRolePlayData(Context ctx, int lessonId, AsyncHttpClientUtil.ResponseHandler handler){
        RequestParams params = new SafeRequestParams();
        params.put("lesson_id", lessonId);

        AsyncHttpClientUtil.getWithLogin(ctx, roleplayInfoUrl, params, BizRolePlayDataEntity.class, handler);
    }

    @Override
    public void loadDubData(Context ctx, int lessonId, AsyncHttpClientUtil.ResponseHandler handler){
        RequestParams params = new SafeRequestParams();
        params.put("lesson_id", lessonId);

        AsyncHttpClientUtil.getWithLogin(ctx, dubInfoUrl, params, BizDubEntity.class, handler);
    }

    /**
     * PUT moving a class to a new begin_time, keyed by class_id.
     */
    @Override
    public void modifyBizClass(Context ctx, long classId, long beginTime, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("class_id", classId);
        params.put("begin_time", beginTime);

        AsyncHttpClientUtil.putWithLogin(ctx, modifyClassUrl, params, BizBookClass.class, handler);
    }

    /**
     * DELETE by class_id to bizCancelClassUrl.
     */
    @Override
    public void cancelBizClass(Context ctx, long classId, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("class_id", classId);

        AsyncHttpClientUtil.deleteWithLogin(ctx, bizCancelClassUrl, params, BaseEntity.class, handler);
    }

    /**
     * GET by class_id, paired with BizBookClass.
     */
    @Override
    public void loadBizClassDetail(Context ctx, long classId, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("class_id", classId);

        AsyncHttpClientUtil.getWithLogin(ctx, ApiService.bizClassDetailUrl, params, BizBookClass.class, handler);
    }

    /**
     * Finished and booked business classes share BizClassHistoryEntity; only the URL differs.
     */
    @Override
    public void loadBizFinishedClasses(Context ctx, int pNum, AsyncHttpClientUtil.ResponseHandler handler){
        RequestParams params = new SafeRequestParams();

        params.put("p", pNum);

        AsyncHttpClientUtil.getWithLogin(ctx, ApiService.finishedClassV1Url, params, BizClassHistoryEntity.class, handler);
    }

    @Override
    public void loadBizBookedClasses(Context ctx, int pNum, AsyncHttpClientUtil.ResponseHandler handler){
        RequestParams params = new SafeRequestParams();

        params.put("p", pNum);

        AsyncHttpClientUtil.getWithLogin(ctx, ApiService.bookedClassV1Url, params, BizClassHistoryEntity.class, handler);
    }

    /**
     * Takes the class id as a string, while the other business class calls take a long.
     */
    @Override
    public void loadClassroomInfo(Context ctx, String classId, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("class_id", classId);

        AsyncHttpClientUtil.getWithLogin(ctx, ApiService.classroomInfoUrl, params, BizBookClass.class, handler);
    }

    /**
     * No-parameter GET to combosUrl for the course price list.
     */
    @Override
    public void loadCoursePriceList(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, combosUrl, null, BuyCoursePriceListEntity.class, handler);
    }

    /**
     * sign must not be null. isCombo is added only when sign is "1": sign "1" sends catalog and
     * isCombo=1, and sign "0" sends catalog alone.
     */
    @Override
    public void loadCourseDetail(Context ctx, String catalog, String sign, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("catalog", catalog);
        if (sign.equals("1"))
            params.put("isCombo", sign);

        AsyncHttpClientUtil.getWithLogin(ctx, priceListV1Url, params, BuyCourseDetailEntity.class, handler);
    }

    /**
     * Sends an empty parameter object to priceBizListUrl.
     */
    @Override
    public void loadBusinessDetail(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        SafeRequestParams params = new SafeRequestParams();

        AsyncHttpClientUtil.getWithLogin(ctx, priceBizListUrl, params, BuyBusinessDetailEntity.class, handler);
    }

    /**
     * The three filter ints go to combosFilterUrl unchanged.
     */
    @Override
    public void loadBusinessPackages(Context ctx, int tchFrom, int stuNum, int coursePackId, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("tch_from", tchFrom);
        params.put("stu_num", stuNum);
        params.put("course_pack_id", coursePackId);

        AsyncHttpClientUtil.getWithLogin(ctx, combosFilterUrl, params, BusinessPackageContentEntity.class, handler);
    }

    /**
     * No-parameter GET to acoinExplainUrl, paired with PurchaseInstructionsEntity.
     */
    @Override
    public void loadPurchaseInstructions(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, acoinExplainUrl, null, PurchaseInstructionsEntity.class, handler);
    }

    /**
     * No-parameter GET paired with CourseStartTimeEntity.
     */
    @Override
    public void loadCourseStartTimes(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, courseStartTimeUrl, null, CourseStartTimeEntity.class, handler);
    }

    /**
     * Adds a combo to the cart with a count and start date; comboId is a string here.
     */
    @Override
    public void addToCart(Context ctx, String comboId, int comboCount, String beginDate, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("combo_id", comboId);
        params.put("combo_count", comboCount);
        params.put("begin_date", beginDate);

        AsyncHttpClientUtil.postWithLogin(ctx, acoinCartUrl, params, BaseEntity.class, handler);
    }

    /**
     * Second cart call: comboId is an int, a type field is added, and the request goes to
     * acoinCartV2Url.
     */
    @Override
    public void addToCartV2(Context ctx, int comboId, int comboCount, String beginDate, int type, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("combo_id", comboId);
        params.put("combo_count", comboCount);
        params.put("begin_date", beginDate);
        params.put("type", type);

        AsyncHttpClientUtil.postWithLogin(ctx, acoinCartV2Url, params, BaseEntity.class, handler);
    }

    /**
     * Cart contents are paired with PaymentDetailsEntity; loadCardCartInfo reads a separate card
     * cart from bizCardInfoUrl.
     */
    @Override
    public void loadCartInfo(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, cartInfoUrl, null, PaymentDetailsEntity.class, handler);
    }

    @Override
    public void loadCardCartInfo(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, bizCardInfoUrl, null, PaymentCardDetailsEntity.class, handler);
    }

    /**
     * DELETE with null params, clearing the cart at removeCartUrl.
     */
    @Override
    public void clearCart(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.deleteWithLogin(ctx, removeCartUrl, null, BaseEntity.class, handler);
    }

    /**
     * Applies a coupon with PUT; removeCoupon sends the same coupon_id with DELETE to another URL.
     */
    @Override
    public void useCoupon(Context ctx, String couponId, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("coupon_id", couponId);

        AsyncHttpClientUtil.putWithLogin(ctx, couponUseUrl, params, BaseEntity.class, handler);
    }

    @Override
    public void removeCoupon(Context ctx, String couponId, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("coupon_id", couponId);

        AsyncHttpClientUtil.deleteWithLogin(ctx, removeCartCouponUrl, params, BaseEntity.class, handler);
    }

    /**
     * Marks one message read; msg_type is put as an int here, while loadMessages turns it into a
     * string first.
     */
    @Override
    public void markMessageRead(Context ctx, String id, int msgType, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("id", id);
        params.put("msg_type", msgType);

        AsyncHttpClientUtil.putWithLogin(ctx, setMessStatusUrl, params, BaseEntity.class, handler);
    }

    /**
     * Marks every message of one type read, keyed by msg_type alone.
     */
    @Override
    public void markAllMessagesRead(Context ctx, int msg_type, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("msg_type", msg_type);

        AsyncHttpClientUtil.putWithLogin(ctx, setMessStuAllUrl, params, BaseEntity.class, handler);
    }

    /**
     * Activity list by page; loadBannerActivities uses imgPlayUrl and no page but is paired with
     * the same entity.
     */
    @Override
    public void loadActivities(Context ctx, int pagenum, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("p", pagenum);

        AsyncHttpClientUtil.getWithLogin(ctx, activitiesUrl, params, ActivitiesZoneContentEntity.class, handler);
    }

    @Override
    public void loadBannerActivities(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, imgPlayUrl, null, ActivitiesZoneContentEntity.class, handler);
    }

    /**
     * The leave id is sent under id with DELETE.
     */
    @Override
    public void cancelLeave(Context ctx, String leaveId, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("id", leaveId);

        AsyncHttpClientUtil.deleteWithLogin(ctx, cancelLeaveUrl, params, BaseEntity.class, handler);
    }

    /**
     * Latest class info by cid, paired with LastestClassInfoEntity.
     */
    @Override
    public void loadLatestClassInfo(Context ctx, String cid, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("cid", cid);

        AsyncHttpClientUtil.getWithLogin(ctx, classInfoUrl, params, LastestClassInfoEntity.class, handler);
    }

    /**
     * Bindable times of one teacher, keyed by tid.
     */
    @Override
    public void loadTeacherBindTimes(Context ctx, String tid, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("tid", tid);

        AsyncHttpClientUtil.getWithLogin(ctx, teacherBindDetailUrl, params, TeacherBindTimesEntity.class, handler);
    }

    /**
     * Binds a teacher for the listed time slots, sent as one list under just_time.
     */
    @Override
    public void saveTeacherBind(Context ctx, String tid, List<String> justTime, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("tid", tid);
        params.put("just_time", justTime);

        AsyncHttpClientUtil.postWithLogin(ctx, saveBindUrl, params, BaseEntity.class, handler);
    }

    /**
     * DELETE of a binding by its id.
     */
    @Override
    public void cancelTeacherBind(Context ctx, String id, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("id", id);

        AsyncHttpClientUtil.deleteWithLogin(ctx, cancelBindUrl, params, BaseEntity.class, handler);
    }

    /**
     * Same filter set as loadTeacherList, aimed at getBindTeachersUrl.
     */
    @Override
    public void loadBindTeachers(Context ctx, int catalog, String marks, String type2, String maSerial, int pNum, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("catalog", catalog);
        params.put("marks", marks);
        params.put("type2", type2);
        params.put("ma_serial", maSerial);
        params.put("p", pNum);

        AsyncHttpClientUtil.getWithLogin(ctx, getBindTeachersUrl, params, TeacherEntity.class, handler);
    }

    /**
     * Uses page and listrows for paging instead of the p key used elsewhere.
     */
    @Override
    public void loadGroupAnnouncements(Context ctx, String groupId, int page, int listrows, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("group_id", groupId);
        params.put("page", page);
        params.put("listrows", listrows);

        AsyncHttpClientUtil.getWithLogin(ctx, imGroupAnnouncementUrl, params, GroupNotificationEntity.class, handler);
    }

    /**
     * Team members by team id and page.
     */
    @Override
    public void loadTeamMembers(Context ctx, String teamId, int pageNum, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("team_id", teamId);
        params.put("p", pageNum);

        AsyncHttpClientUtil.getWithLogin(ctx, teamMembersUrl, params, TeamMembersEntity.class, handler);
    }

    /**
     * Looks members up by a list of accids under accids, scoped by owner_id; the result class
     * matches loadTeamMembers.
     */
    @Override
    public void loadTeamMembersByAccids(Context ctx, String ownerId, ArrayList<String> accids, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("accids", accids);
        params.put("owner_id", ownerId);

        AsyncHttpClientUtil.getWithLogin(ctx, teamMembersByAccidsUrl, params, TeamMembersEntity.class, handler);
    }

    /**
     * Sends an empty parameter object to imRecommendUrl.
     */
    @Override
    public void loadWeeklyRecommend(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        SafeRequestParams params = new SafeRequestParams();

        AsyncHttpClientUtil.getWithLogin(ctx, imRecommendUrl, params, WeeklyRecommendEntity.class, handler);
    }

    /**
     * No-parameter GET paired with StudyAbilityEntity.
     */
    @Override
    public void loadStudyAbility(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, studyAbilityUrl, null, StudyAbilityEntity.class, handler);
    }

    /**
     * No-parameter GET to cardCouponsUrl, paired with CardTypeListEntity.
     */
    @Override
    public void loadCardTypes(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, cardCouponsUrl, null, CardTypeListEntity.class, handler);
    }

    /**
     * Makeup cards are paired with MarkupCardEntity.
     */
    @Override
    public void loadMakeupCards(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, makeupCardsUrl, null, MarkupCardEntity.class, handler);
    }

    /**
     * Uses a makeup card on a class with PUT, keyed by class_id.
     */
    @Override
    public void useMakeupCard(Context ctx, String classId, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("class_id", classId);

        AsyncHttpClientUtil.putWithLogin(ctx, useCardCouponsUrl, params, BaseEntity.class, handler);
    }

    /**
     * Takes no Context; it posts through MyApplication.getInstance(), so it can be called without
     * a screen's context.
     */
    @Override
    public void logClassEvent(String cid, int type, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("cid", cid);
        params.put("platform", 1);
        params.put("type", type);
        // The timestamp is the current time in milliseconds since the epoch, from Date.getTime;
        // platform is fixed at 1.
        params.put("timestamp", new Date().getTime());

        AsyncHttpClientUtil.postWithLogin(MyApplication.getInstance(), classRecordLogUrl, params, BaseEntity.class, handler);
    }

    /**
     * Like logClassEvent, it uses the application instance as its context and posts cid, code and
     * msg as given.
     */
    @Override
    public void reportClientError(String cid, String code, String msg, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("cid", cid);
        params.put("code", code);
        params.put("msg", msg);

        AsyncHttpClientUtil.postWithLogin(MyApplication.getInstance(), clientEnvLogUrl, params, BaseEntity.class, handler);
    }

    /**
     * Community post list, sent as a POST even though it reads data; timestamp and apicode
     * accompany every community call.
     */
    @Override
    public void loadCommunityPosts(Context ctx, String action, int timestamp, int sid, String nickname, String avatar, int pageNum, String apicode, int fid, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("action", action);
        params.put("timestamp", timestamp);
        params.put("sid", sid);
        params.put("nickname", nickname);
        params.put("avatar", avatar);
        params.put("fid", fid);
        params.put("p", pageNum);
        params.put("apicode", apicode);

        AsyncHttpClientUtil.postWithLogin(ctx, bbsPostInfoUrl1, params, CommunityEntity.class, handler);
    }

    /**
     * Comment list for one post, sent with GET and the same action, timestamp and apicode fields.
     */
    @Override
    public void loadCommunityComments(Context ctx, String pid, String tid, int pageNum, String action, int timestamp, String apicode, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("pid", pid);
        params.put("tid", tid);
        params.put("p", pageNum);
        params.put("action", action);
        params.put("timestamp", timestamp);
        params.put("apicode", apicode);

        AsyncHttpClientUtil.getWithLogin(ctx, bbsPostInfoUrl2, params, CommunityCommentListEntity.class, handler);
    }

    /**
     * POST pairing class_id with tid to clickLikeUrl.
     */
    @Override
    public void clickLike(Context ctx, String classId, String tid, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("class_id", classId);
        params.put("tid", tid);

        AsyncHttpClientUtil.postWithLogin(ctx, clickLikeUrl, params, BaseEntity.class, handler);
    }

    /**
     * Publishes a post or reply. Media files are optional, and -1 in pid, addComment or
     * replyPersonId leaves that key out.
     */
    @Override
    public void publishCommunityPost(Context ctx, int tid, int fid, int sid, String username, String message, int timestamp, String apicode, String action, File photo, File audio, int pid, int addComment, int replyPersonId, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("tid", tid);
        params.put("fid", fid);
        params.put("sid", sid);
        params.put("username", username);
        params.put("timestamp", timestamp);
        params.put("apicode", apicode);
        params.put("action", action);
        // An empty or null message is left out, so a post can consist of media alone.
        if (!TextUtils.isEmpty(message))
            params.put("message", message);
        // The photo goes under pic with content type image/png. A null or missing file is skipped;
        // if attaching still throws, the method returns without posting or calling the handler.
        if (null != photo && photo.exists()) {
            try {
                params.put("pic", photo, "image/png");

            } catch (FileNotFoundException e) {
                LogUtil.error(TAG, "no such file:" + photo.getAbsolutePath());
                return;
            }
        }
        // The audio goes under audio with content type audio/m4a and follows the same
        // skip-or-return rule as the photo.
        if (null != audio && audio.exists()) {
            try {
                params.put("audio", audio, "audio/m4a");

            } catch (FileNotFoundException e) {
                LogUtil.error(TAG, "no such file:" + audio.getAbsolutePath());
                return;
            }
        }
        // Example: pid 7, addComment -1 and replyPersonId -1 send pid=7 and neither of the other
        // two keys.
        if (pid != -1)
            params.put("pid", pid);
        if (addComment != -1)
            params.put("add_comment", addComment);
        if (replyPersonId != -1)
            params.put("reply_person_id", replyPersonId);

        AsyncHttpClientUtil.postWithLogin(ctx, bbsPostInfoUrl3, params, BaseEntity.class, handler);
    }

    /**
     * Posts an action on one post, identified by pid.
     */
    @Override
    public void submitPostAction(Context ctx, String action, String pid, int timestamp, String apicode, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("action", action);
        params.put("pid", pid);
        params.put("timestamp", timestamp);
        params.put("apicode", apicode);

        AsyncHttpClientUtil.postWithLogin(ctx, bbsPostInfoUrl4, params, BaseEntity.class, handler);
    }

    /**
     * The accid is appended to tutorStudentsUrl to form the path, and no query parameters are
     * sent.
     */
    @Override
    public void loadStudentsOfTutor(Context ctx, String imAccid, AsyncHttpClientUtil.ResponseHandler<StudentsOfTutorEntity> handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, tutorStudentsUrl + imAccid, null,
                StudentsOfTutorEntity.class, handler);
    }

    /**
     * No-parameter GET with a handler typed to TutorStatusEntity.
     */
    @Override
    public void loadTutorStatus(Context ctx, AsyncHttpClientUtil.ResponseHandler<TutorStatusEntity> handler) {
        AsyncHttpClientUtil.getWithLogin(ctx, tutorStatusUrl, null,
                TutorStatusEntity.class, handler);
    }

    /**
     * Same fields as loadCommunityComments, sent to bbsPostInfoUrl5 and paired with
     * CommentReplyEntity.
     */
    @Override
    public void loadCommentReplies(Context ctx, String pid, String tid, int pageNum, String action, int timestamp, String apicode, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("pid", pid);
        params.put("tid", tid);
        params.put("p", pageNum);
        params.put("action", action);
        params.put("timestamp", timestamp);
        params.put("apicode", apicode);

        AsyncHttpClientUtil.getWithLogin(ctx, bbsPostInfoUrl5, params, CommentReplyEntity.class, handler);
    }

    /**
     * Sets the status under the key im_status with POST.
     */
    @Override
    public void saveTutorStatus(Context ctx, int status, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("im_status", status);

        AsyncHttpClientUtil.postWithLogin(ctx, setTutorStatusUrl, params, BaseEntity.class, handler);
    }

    /**
     * The accid is appended to imStudentUrl as part of the path; the parameter object stays empty.
     */
    @Override
    public void loadStudentDetail(Context ctx, String accid, AsyncHttpClientUtil.ResponseHandler<StudentsDetailEntity> handler) {
        SafeRequestParams params = new SafeRequestParams();

        AsyncHttpClientUtil.getWithLogin(ctx, imStudentUrl + accid, params, StudentsDetailEntity.class, handler);
    }

    /**
     * The student accid is sent under sid, not accid.
     */
    @Override
    public void saveStudentRemark(Context ctx, String studentAccid, String remark, AsyncHttpClientUtil.ResponseHandler<BaseEntity> handler) {
        RequestParams params = new SafeRequestParams();
        params.put("remark", remark);
        params.put("sid", studentAccid);

        AsyncHttpClientUtil.postWithLogin(ctx, tutorImRemarkUrl, params, BaseEntity.class, handler);
    }

    /**
     * The int class id is sent under class_id together with the page.
     */
    @Override
    public void loadChatHistory(Context ctx, int cid, int pageNum, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("class_id", cid);
        params.put("p", pageNum);

        AsyncHttpClientUtil.getWithLogin(ctx, chatContentUrl, params, ChatHistoryEntity.class, handler);
    }

    /**
     * Requests the skin size code that matches the screen width.
     */
    @Override
    public void loadSkinData(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        // Only an exact width of 720 pixels selects size 0; any other width, such as 1080 or 1440,
        // selects 1.
        int screenWeight = ctx.getResources().getDisplayMetrics().widthPixels;
        if (screenWeight == 720)
            params.put("size", 0);
        else
            params.put("size", 1);

        AsyncHttpClientUtil.getWithLogin(ctx, appDermaUrl, params, SkinDataEntity.class, handler);
    }

    /**
     * Third-party login. Blank strings, an expiresIn of 0 and a vendor of -1 are left out, then
     * the same device fields as login are appended.
     */
    @Override
    public void thirdPartyLogin(Context ctx, String accessToken, long expiresIn, String refreshToken, String openid, int vendor, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        if (!TextUtils.isEmpty(accessToken))
            params.put("access_token", accessToken);
        // Example: expiresIn 7200 sends expires_in=7200, while 0 leaves the key out.
        if (expiresIn != 0)
            params.put("expires_in", expiresIn);
        if (!TextUtils.isEmpty(refreshToken))
            params.put("refresh_token", refreshToken);
        if (!TextUtils.isEmpty(openid))
            params.put("openid", openid);
        if (vendor != -1)
            params.put("vendor", vendor);

        params.put("source", 2);
        params.put("phoneModel", ScreenUtil2.getPhoneModel());
        params.put("androidVersion", ScreenUtil2.getAndroidVersion());
        params.put("networkStatus", ScreenUtil2.getNetworkStatus());
        params.add("appVername", AppInfoUtils.getVersionName());

        AsyncHttpClientUtil.postWithoutLogin(ctx, stuThirdPartyLoginUrl, params, LoginEntity.class, handler);
    }

    /**
     * Binds a mobile number to a third-party account. Unlike thirdPartyLogin, every field is sent
     * unconditionally and expiresIn arrives as a string.
     */
    @Override
    public void bindThirdPartyMobile(Context ctx, String openId, String accessToken, String expiresIn, String refreshToken, String phonenum, String password, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        params.put("openid", openId);
        params.put("access_token", accessToken);
        params.put("expires_in", expiresIn);
        params.put("refresh_token", refreshToken);
        // vendor is fixed at 3 here instead of being taken from the caller.
        params.put("vendor", 3);
        // The phone number goes through NumberParser.parseLongOrZero before it is sent, rather
        // than being sent as the raw string.
        params.put("mobile", NumberParser.parseLongOrZero(phonenum));
        params.put("password", password);

        params.put("source", 2);
        params.put("phoneModel", ScreenUtil2.getPhoneModel());
        params.put("androidVersion", ScreenUtil2.getAndroidVersion());
        params.put("networkStatus", ScreenUtil2.getNetworkStatus());
        params.add("appVername", AppInfoUtils.getVersionName());

        AsyncHttpClientUtil.postWithoutLogin(ctx, thirdPartyBindUrl, params, LoginEntity.class, handler);

    }

    /**
     * Sends an empty parameter object and is paired with ThirdLoginBindEntity.
     */
    @Override
    public void loadThirdPartyBindings(Context ctx, AsyncHttpClientUtil.ResponseHandler handler) {
        SafeRequestParams params = new SafeRequestParams();
        AsyncHttpClientUtil.getWithLogin(ctx, getBindThirdPartyUrl, params, ThirdLoginBindEntity.class, handler);
    }

    /**
     * DELETE identified only by vendor.
     */
    @Override
    public void unbindThirdParty(Context ctx, int vendor, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();

        params.put("vendor", vendor);

        AsyncHttpClientUtil.deleteWithLogin(ctx, thirdPartyUnbindUrl, params, BaseEntity.class, handler);
    }

    /**
     * Applies the same omission rules as thirdPartyLogin but adds no device fields.
     */
    @Override
    public void bindThirdParty(Context ctx, String accessToken, long expiresIn, String refreshToken, String openid, int vendor, AsyncHttpClientUtil.ResponseHandler handler) {
        RequestParams params = new SafeRequestParams();
        if (!TextUtils.isEmpty(accessToken))
            params.put("access_token", accessToken);
        if (expiresIn != 0)
            params.put("expires_in", expiresIn);
        if (!TextUtils.isEmpty(refreshToken))
            params.put("refresh_token", refreshToken);
        if (!TextUtils.isEmpty(openid))
            params.put("openid", openid);
        if (vendor != -1)
            params.put("vendor", vendor);

        // Posted with the WithoutLogin variant to appFastBindUrl and paired with BaseEntity.
        AsyncHttpClientUtil.postWithoutLogin(ctx, appFastBindUrl, params, BaseEntity.class, handler);
    }
}
