/*
 * Stores the signed-in user's profile in a private preferences file named "Profile", behind a
 * lazily created process-wide instance. saveProfileFromBean writes a whole login response in one
 * batch. getUserBean reads every key back into a new UserBean. The small getters and setters read
 * or change single keys. Level progress is the exception: it goes through PrefsHelper, not this
 * file. Each setter opens a fresh editor and applies it asynchronously, while reads always go
 * straight to the preferences object.
 */
package com.tordezo.tool.userdeta;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.LoginEntity;
import com.tordezo.prepare.support.PrefsHelper;
import com.tordezo.tool.R;
import com.tordezo.tool.entity.UserBean;
import com.tordezo.util.NumberParser;

public class UserProfileManger {

    /**
     * Values for the alert setting, which is stored as a decimal string under UB_KEY_GT_ALERT.
     */
    public static final int GT_ALERT_ENABLED = 1;
    public static final int GT_ALERT_DISABLED = 2;

    /**
     * Application context, kept so the long-lived instance does not pin an activity.
     */
    private Context context;

    public static final int ROLE_TOTUR = 3;//老师

    private static UserProfileManger instance;

    /**
     * These strings are the on-disk key names; renaming one leaves values saved under the old name
     * unread, and readers fall back to their defaults.
     */
    private static final String UB_NICKNAME = "nickname";
    private static final String UB_AVATAR = "avatar";
    private static final String UB_SKYPE = "skype";
    private static final String UB_QQ = "qq";
    private static final String UB_MOBILE = "mobile";
    private static final String UB_EMAIL = "email";
    private static final String UB_GTID = "gtid";
    private static final String UB_MAINT_MATERIAL_ID = "mt_id";

    private static final String UB_STUDY_AIM = "studyAim";
    private static final String UB_LEVEL = "level";
    private static final String UB_SUB_LEVEL = "sub_level";
    private static final String UB_ACOIN = "acoin";
    /**
     * Written and read through PrefsHelper rather than the Profile file.
     */
    private static final String UB_LEVEL_PROGRESS = "LevelProgress";
    private static final String UB_STUDY_ABILITY = "studyAbility";
    private static final String UB_TOKEN = "token";
    private static final String UB_NIM_ACCID = "my_nim_id";
    private static final String UB_NIM_TOKEN = "nim_token";
    private static final String UB_MAIN_MATERIAL = "my_default_materials";
    private static final String UB_MY_TUTOR = "my_tutor";
    private static final String UB_TUTOR_ID = "tutor_id";
    private static final String UB_ID = "id";
    private static final String UB_LSNS_PER_DAY = "lsnsPerDay";
    private static final String UB_LSNS_PER_DAY_EU = "lsnsPerDayEu";
    private static final String UB_ACOIN_EXPIRY = "acoinExpiry";
    private static final String UB_ROLE = "role";
    private static final String UB_USE_TOOL = "useTool";
    private static final String UB_MEDAL = "medal";
    private static final String UB_ST_STATUS = "stStatus";


    /**
     * Third-party account fields, copied from the nested info object of the login data.
     */
    private static final String UB_T_ACCOUNT_TYPE = "account_type";
    private static final String UB_T_APPID = "appid_at_3rd";
    private static final String UB_T_SDK_APPID = "sdk_appid";
    private static final String UB_T_EXPIRY_AFTER = "expiry_after";
    private static final String UB_T_IDENTIFIER = "identifier";
    private static final String UB_T_SIG = "tx_sig";
    private static final String UB_KEY_TUTOR_IM_ID = "key_tutor_im_id";
    private static final String UB_KEY_RECOMMEND_CODE = "key_recommend_code";
    private static final String UB_KEY_RECOMMEND_CNT = "key_recommend_cnt";
    private static final String UB_KEY_GT_ALERT = "key_gt_alert";


    /**
     * Opened once by the private constructor; every read and write below uses this file.
     */
    private SharedPreferences preferences;
    /**
     * Holds only the editor from the most recent write; each setter replaces it with a new one
     * before use.
     */
    SharedPreferences.Editor edit;

    /**
     * The first call's context decides the instance; contexts passed later are ignored.
     */
    public static UserProfileManger getInstance(Context context) {
        if (instance == null) {
            synchronized (UserProfileManger.class) {
                if (instance == null) {
                    instance = new UserProfileManger(context);
                }
            }
        }
        return instance;
    }

    private UserProfileManger() {

    }

    private UserProfileManger(Context context) {
        this.context = context.getApplicationContext();
        // The file is opened from the caller's context, which names the same per-app file as the
        // application context.
        this.preferences = context.getSharedPreferences("Profile", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new bean on every call, so changes made to it are not saved back. Missing string
     * keys read as "" and missing int keys as 0, even where single-field getters below use other
     * defaults. A key saved with a different type than the one read here makes the getter throw
     * ClassCastException.
     */
    public UserBean getUserBean() {
        UserBean user = new UserBean();

        user.id = preferences.getString(UB_ID, "");
        user.studyAim = preferences.getInt(UB_STUDY_AIM, 0);
        user.setNickname(preferences.getString(UB_NICKNAME, ""));
        user.setAvatar(preferences.getString(UB_AVATAR, ""));
        user.setSkype(preferences.getString(UB_SKYPE, ""));
        user.setQq(preferences.getString(UB_QQ, ""));
        user.setMobile(preferences.getString(UB_MOBILE, ""));
        user.setEmail(preferences.getString(UB_EMAIL, ""));
        user.setGtid(preferences.getString(UB_GTID, ""));
        user.gt_alert = preferences.getString(UB_KEY_GT_ALERT, "");

        user.setLevel(preferences.getInt(UB_LEVEL, 0));
        user.setSubLevel(preferences.getString(UB_SUB_LEVEL, ""));

        user.setAcoin(preferences.getInt(UB_ACOIN, 0));
        user.study_ability = preferences.getString(UB_STUDY_ABILITY, "");

        user.setToken(preferences.getString(UB_TOKEN, ""));
        user.setMyTutor(preferences.getString(UB_MY_TUTOR, ""));
        user.nim_accid = preferences.getString(UB_NIM_ACCID, "");
        user.nim_token = preferences.getString(UB_NIM_TOKEN, "");
        user.setMainMt(preferences.getString(UB_MAIN_MATERIAL, ""));
        user.tutorId = preferences.getString(UB_TUTOR_ID, "");
        user.tutorIMId = preferences.getString(UB_KEY_TUTOR_IM_ID, "");
        user.recommendCode = preferences.getString(UB_KEY_RECOMMEND_CODE, "");
        user.recommendCnt = preferences.getInt(UB_KEY_RECOMMEND_CNT, 0);
        user.setMainMtId(preferences.getString(UB_MAINT_MATERIAL_ID, ""));
        user.setLsnsPerDay(preferences.getString(UB_LSNS_PER_DAY, ""));
        user.setLsnsPerDayEu(preferences.getString(UB_LSNS_PER_DAY_EU, ""));
        user.setAcoinExpiry(preferences.getInt(UB_ACOIN_EXPIRY, 0));
        user.setMedal(preferences.getInt(UB_MEDAL, 0));
        user.setRole(preferences.getInt(UB_ROLE, 0));
        user.setUseTool(preferences.getString(UB_USE_TOOL, ""));
        user.setStStatus(preferences.getString(UB_ST_STATUS, ""));

        // Read from PrefsHelper to match where saveProfileFromBean wrote it.
        user.setLevelId(new PrefsHelper(context).getString(UB_LEVEL_PROGRESS, ""));

        UserBean.TencentInfo tencentInfo = new UserBean.TencentInfo();
        tencentInfo.account_type = preferences.getString(UB_T_ACCOUNT_TYPE, "");
        tencentInfo.appid_at_3rd = preferences.getString(UB_T_APPID, "");
        tencentInfo.sdk_appid = preferences.getString(UB_T_SDK_APPID, "");
        tencentInfo.expiry_after = preferences.getString(UB_T_EXPIRY_AFTER, "");
        tencentInfo.identifier = preferences.getString(UB_T_IDENTIFIER, "");
        tencentInfo.tx_sig = preferences.getString(UB_T_SIG, "");
        user.setTencentInfo(tencentInfo);

        return user;
    }

    /**
     * A null data field saves nothing and leaves the User-Agent untouched. When data is present,
     * tencentInfo must be non-null because it is dereferenced. SharedPreferences treats putString
     * with null as a removal, so null fields erase stored values, which then read back as
     * defaults.
     */
    public void saveProfileFromBean(LoginEntity loginEntity) {
        if (loginEntity.data != null) {
            edit = preferences.edit();

            // The User-Agent is refreshed from the same login entity before any key is written.
            AsyncHttpClientUtil.updateUserAgent(loginEntity, context);

            edit.putString(UB_ID, loginEntity.data.getId());
            // Int fields are stored with putInt so that getUserBean and the int getters can read
            // them with getInt.
            edit.putInt(UB_STUDY_AIM, loginEntity.data.studyAim);
            edit.putString(UB_NICKNAME, loginEntity.data.getNickname());
            edit.putString(UB_AVATAR, loginEntity.data.getAvatar());
            edit.putString(UB_SKYPE, loginEntity.data.getSkype());
            edit.putString(UB_QQ, loginEntity.data.getQq());
            edit.putString(UB_MOBILE, loginEntity.data.getMobile());
            edit.putString(UB_EMAIL, loginEntity.data.getEmail());
            edit.putString(UB_GTID, loginEntity.data.getGtid());
            // gt_alert is saved as given, so getGtAlert later parses whatever string the login
            // data carried.
            edit.putString(UB_KEY_GT_ALERT, loginEntity.data.gt_alert);

            edit.putInt(UB_LEVEL, loginEntity.data.getLevel());
            edit.putString(UB_SUB_LEVEL, loginEntity.data.getSubLevel());

            edit.putInt(UB_ACOIN, loginEntity.data.getAcoin());
            edit.putString(UB_STUDY_ABILITY, loginEntity.data.study_ability);

            edit.putString(UB_TOKEN, loginEntity.data.getToken());
            edit.putString(UB_MY_TUTOR, loginEntity.data.getMyTutor());
            edit.putString(UB_NIM_ACCID, loginEntity.data.nim_accid);
            edit.putString(UB_NIM_TOKEN, loginEntity.data.nim_token);
            edit.putString(UB_MAIN_MATERIAL, loginEntity.data.getMainMt());
            edit.putString(UB_TUTOR_ID, loginEntity.data.tutorId);
            edit.putString(UB_KEY_TUTOR_IM_ID, loginEntity.data.tutorIMId);
            edit.putString(UB_KEY_RECOMMEND_CODE, loginEntity.data.recommendCode);
            edit.putInt(UB_KEY_RECOMMEND_CNT, loginEntity.data.recommendCnt);
            edit.putString(UB_MAINT_MATERIAL_ID, loginEntity.data.getMainMtId());
            edit.putString(UB_LSNS_PER_DAY, loginEntity.data.getLsnsPerDay());
            edit.putString(UB_LSNS_PER_DAY_EU, loginEntity.data.getLsnsPerDayEu());
            edit.putInt(UB_ACOIN_EXPIRY, loginEntity.data.getAcoinExpiry());
            edit.putInt(UB_MEDAL, loginEntity.data.getMedal());
            edit.putInt(UB_ROLE, loginEntity.data.getRole());

            // A null nested info object throws here, after the earlier puts were staged but before
            // apply, so nothing from this call is saved, although the User-Agent was already
            // updated.
            edit.putString(UB_T_ACCOUNT_TYPE, loginEntity.data.tencentInfo.account_type);
            edit.putString(UB_T_APPID, loginEntity.data.tencentInfo.appid_at_3rd);
            edit.putString(UB_T_SDK_APPID, loginEntity.data.tencentInfo.sdk_appid);
            edit.putString(UB_T_EXPIRY_AFTER, loginEntity.data.tencentInfo.expiry_after);
            edit.putString(UB_T_IDENTIFIER, loginEntity.data.tencentInfo.identifier);
            edit.putString(UB_T_SIG, loginEntity.data.tencentInfo.tx_sig);
            edit.putString(UB_USE_TOOL, loginEntity.data.useTool);
            edit.putString(UB_ST_STATUS, loginEntity.data.stStatus);

            // apply makes the new values visible to reads at once and writes the file in the
            // background.
            edit.apply();
            // Level progress goes to PrefsHelper after the batch, so it is not part of the same
            // write.
            new PrefsHelper(context).putString(UB_LEVEL_PROGRESS, loginEntity.data.getLevelId());
        }
    }

    public String getUseTool() {
        return preferences.getString(UB_USE_TOOL, "");
    }

    /**
     * Like every setter here, this writes one key and applies it at once, leaving the rest of the
     * profile untouched.
     */
    public void setUseTool(String useTool) {
        edit = preferences.edit();
        edit.putString(UB_USE_TOOL, useTool);
        edit.apply();
    }

    public String getId() {
        return preferences.getString(UB_ID, "");
    }

    public String getNickname() {
        return preferences.getString(UB_NICKNAME, "");
    }

    /**
     * Passing null removes the key, so getNickname then returns "".
     */
    public void setNickName(String nickName) {
        edit = preferences.edit();
        edit.putString(UB_NICKNAME, nickName);
        edit.apply();
    }

    public void setMyNimId(String nimId) {
        edit = preferences.edit();
        edit.putString(UB_NIM_ACCID, nimId);
        edit.apply();
    }

    public String getMyNimId() {
        return preferences.getString(UB_NIM_ACCID, "");
    }

    public String getTutorIMId() {
        return preferences.getString(UB_KEY_TUTOR_IM_ID, "");
    }

    public String getRecommendCode() {
        return preferences.getString(UB_KEY_RECOMMEND_CODE, "");
    }

    public int getRecommendCnt() {
        return preferences.getInt(UB_KEY_RECOMMEND_CNT, 0);
    }

    /**
     * setAvatar(null) removes the key, so getAvatar then reads "0".
     */
    public void setAvatar(String avatar) {
        edit = preferences.edit();
        edit.putString(UB_AVATAR, avatar);
        edit.apply();
    }

    public String getAvatar() {
        // A missing avatar reads as "0" here but as "" through getUserBean.
        return preferences.getString(UB_AVATAR, "0");
    }

    public String getStStatus() {
        // A missing status reads as "0" here but as "" through getUserBean.
        return preferences.getString(UB_ST_STATUS, "0");
    }

    /**
     * Returns "" when no token is saved or after clearToken.
     */
    public String getToken() {
        return preferences.getString(UB_TOKEN, "");
    }

    /**
     * Removes only the token; getToken then returns "" while the other profile fields stay.
     */
    public void clearToken() {
        preferences.edit().remove(UB_TOKEN).apply();
    }

    public String getSkype() {
        return preferences.getString(UB_SKYPE, "");
    }

    public void setSkype(String skype) {
        edit = preferences.edit();
        edit.putString(UB_SKYPE, skype);
        edit.apply();
    }

    public String getQq() {
        return preferences.getString(UB_QQ, "");
    }

    public void setQq(String qq) {
        edit = preferences.edit();
        edit.putString(UB_QQ, qq);
        edit.apply();
    }

    public String getMobile() {
        return preferences.getString(UB_MOBILE, "");
    }

    public int getGtAlert() {
        // A missing key reads as "1", which parses to GT_ALERT_ENABLED.
        return NumberParser.parseInt(preferences.getString(UB_KEY_GT_ALERT, "1"), GT_ALERT_ENABLED);
    }

    public void setGtAlert(int gtAlert) {
        edit = preferences.edit();
        // Stored as a string, e.g. 2 becomes "2", to share the key that saveProfileFromBean fills
        // from gt_alert.
        edit.putString(UB_KEY_GT_ALERT, gtAlert + "");
        edit.apply();
    }

    public void setMobille(String mobilePhone) {
        edit = preferences.edit();
        edit.putString(UB_MOBILE, mobilePhone);
        edit.apply();
    }

    public String getEmail() {
        return preferences.getString(UB_EMAIL, "");
    }

    public void setEmail(String email) {
        edit = preferences.edit();
        edit.putString(UB_EMAIL, email);
        edit.apply();
    }

    public String getGtId() {
        return preferences.getString(UB_GTID, "");
    }


    public int getLevel() {
        return preferences.getInt(UB_LEVEL, 0);
    }

    public String getSubLevel() {
        return preferences.getString(UB_SUB_LEVEL, "");
    }

    public int getAcoin() {
        return preferences.getInt(UB_ACOIN, 0);
    }

    public void setAcoin(int acoin) {
        edit = preferences.edit();
        edit.putInt(UB_ACOIN, acoin);
        edit.apply();
    }

    public String getStudyAbility() {
        return preferences.getString(UB_STUDY_ABILITY, "");
    }

    public void setStudyAbility(String studyAbility) {
        edit = preferences.edit();
        edit.putString(UB_STUDY_ABILITY, studyAbility);
        edit.apply();
    }

    public void setMyTutor(String myTutor) {
        edit = preferences.edit();
        edit.putString(UB_MY_TUTOR, myTutor);
        edit.apply();
    }

    public String getMyTutor() {
        return preferences.getString(UB_MY_TUTOR, "");
    }

    public void setTutorID(String tutorId) {
        edit = preferences.edit();
        edit.putString(UB_TUTOR_ID, tutorId);
        edit.apply();
    }

    public String getTutorID() {
        return preferences.getString(UB_TUTOR_ID, "");
    }


    public int getAcoinExpiry() {
        return preferences.getInt(UB_ACOIN_EXPIRY, 0);
    }

    /**
     * Holds the raw string saved from getMainMt at login or set later through
     * setMyDefaultMaterials.
     */
    public String getMyDefaultMaterials() {
        return preferences.getString(UB_MAIN_MATERIAL, "");
    }

    public void setMyDefaultMaterials(String mt) {
        edit = preferences.edit();
        edit.putString(UB_MAIN_MATERIAL, mt);
        edit.apply();
    }

    /**
     * This key also receives the main material id at login, so setMtId and saveProfileFromBean
     * overwrite each other.
     */
    public String getMtId() {
        return preferences.getString(UB_MAINT_MATERIAL_ID, "");
    }

    public void setMtId(String mtId) {
        edit = preferences.edit();
        edit.putString(UB_MAINT_MATERIAL_ID, mtId);
        edit.apply();
    }

    public String getLsnsPerDay() {
        // A stored "0" yields ""; any other value, including a missing key read as "", yields the
        // localized package label.
        String code = preferences.getString(UB_LSNS_PER_DAY, "");
        if (code.equals("0")) {
            return "";
        } else {
            return context.getString(R.string.philippines_package);
        }
    }

    public String getLsnsPerDayEu() {
        // Same rule as getLsnsPerDay, with the European label.
        String code = preferences.getString(UB_LSNS_PER_DAY_EU, "");
        if (code.equals("0")) {
            return "";
        } else {
            return context.getString(R.string.european_packages);
        }
    }

    public String getAccountType() {
        // These getters read the fields saved from the nested info object; each returns "" when
        // nothing was saved under its key.
        return preferences.getString(UB_T_ACCOUNT_TYPE, "");
    }

    public String getAppidAt3rd() {
        return preferences.getString(UB_T_APPID, "");
    }

    public String getSdkAppid() {
        return preferences.getString(UB_T_SDK_APPID, "");
    }

    public String getExpiryAfter() {
        return preferences.getString(UB_T_EXPIRY_AFTER, "");
    }

    public String getIdentifier() {
        return preferences.getString(UB_T_IDENTIFIER, "");
    }

    public String geTxSig() {
        return preferences.getString(UB_T_SIG, "");
    }


    public int getRole() {
        // A missing role reads as 0; ROLE_TOTUR is 3.
        return preferences.getInt(UB_ROLE, 0);
    }


    public int getMedal() {
        // A missing medal reads as -1 here but as 0 through getUserBean.
        return preferences.getInt(UB_MEDAL, -1);
    }

}
