/*
 * Holds a signed-in user's profile as parsed from JSON by Gson: @SerializedName fields read
 * snake_case keys, and unannotated fields read keys equal to their own names. Fields missing from
 * the JSON keep Java defaults, which are null for strings, lists and TencentInfo and zero for
 * ints, so readers must guard against null. Most fields have a getter and setter, but tutorId,
 * tutorIMId, study_ability, recommendCode, recommendCnt, gt_alert, studyAim, nim_accid and
 * nim_token are reached only as public fields. The nested TencentInfo groups IM sign-in values
 * read from the tencentinfo key.
 */
package com.tordezo.tool.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Code-like values are split between types: role, level, medal, studyAim and acoinExpiry are ints,
 * while stStatus, useTool, gt_alert and subLevel are strings. Compare the string codes with equals
 * against "0", "1" and so on, not with ==.
 */
public class UserBean {

    /**
     * 学生:1     老师:2
     */
    public int role;
    /**
     * 用户ID
     */
    public String id;
    /**
     * 昵称
     */
    public String nickname;
    /**
     * 头像地址
     */
    public String avatar;

    /**
     * 主Level
     */
    public int level;
    /**
     * 子Level
     */
    @SerializedName("sub_level")
    public String subLevel;

    /**
     * 拥有多少阿币
     */
    public int acoin;
    /**
     * Skype ID
     */
    public String skype;
    /**
     * QQ
     */
    public String qq;
    /**
     * 手机 prefix + mobile
     */
    public String mobile;

    /**
     * 0未绑定 1已绑定未枚举  2已绑定已枚举  3未绑定已枚举'
     */
    @SerializedName("st_status")
    public String stStatus;

    /**
     * 邮箱
     */
    public String email;
    /**
     * gtid, levelId and medal have no annotation, so Gson reads keys named exactly gtid, levelId
     * and medal.
     */
    public String gtid;
    /**
     * A string id, kept apart from the int level field.
     */
    public String levelId;
    /**
     * An int, so a JSON value that is not a whole number within int range makes Gson parsing fail.
     */
    public int medal;
    /**
     * 我的老师
     */
    @SerializedName("mytutor")
    public String myTutor;


    /**
     * 主教 String
     */
    public String mainMt;

    /**
     * 主教ID
     */
    @SerializedName("mainMt_id")
    public String mainMtId;

    /**
     * 已绑定老师
     */
    @SerializedName("bind_tchs_type")
    public ArrayList<String> bindTeacherType;

    /**
     * 每天不可免费看课
     */
    @SerializedName("lsns_per_day")
    public String lsnsPerDay;

    /**
     * 每天免费看课
     */
    @SerializedName("lsns_per_day_eu")
    public String lsnsPerDayEu;

    /**
     * Stored as received and printed in full by toString.
     */
    public String token;

    /**
     * acoin过期时间戳
     */
    @SerializedName("acoin_expiry")
    public int acoinExpiry;

    /**
     * 1:学习能力测试
     * 0 :普通测试
     */
    @SerializedName("use_tool")
    public String useTool;

    /**
     * 腾讯IM信息
     */
    @SerializedName("tencentinfo")
    public TencentInfo tencentInfo;

    /**
     * 绑定老师id
     */
    @SerializedName("tutor_id")
    public String tutorId;

    /**
     * 绑定老师 IM id
     */
    @SerializedName("tutor_accid")
    public String tutorIMId;


    /**
     * A string with no annotation or accessor, so its JSON key is study_ability.
     */
    public String study_ability;

    /**
     * referral code
     */
    @SerializedName("referral_code")
    public String recommendCode;

    /**
     * referral count
     */
    @SerializedName("referral_cnt")
    public int recommendCnt;

    /**
     * gt_alert: 1 (学生只能在草稿纸使用透明编辑模式)  0：任何角色都可以使用所有功能
     */
    public String gt_alert;


    /**
     * 1: 要考试 2:要提分 3:要刷分 4: 要升学
     */
    @SerializedName("study_aim")
    public int studyAim;

    /**
     * nim_accid and nim_token match their JSON keys by name and are left out of toString.
     */
    public String nim_accid;
    public String nim_token;

    /**
     * Returns the raw int: any value from the JSON passes through, and it is 0 when the key is
     * absent.
     */
    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * A string read from sub_level, unlike the int level, so parse it before any numeric use.
     */
    public String getSubLevel() {
        return subLevel;
    }

    public void setSubLevel(String subLevel) {
        this.subLevel = subLevel;
    }

    public int getAcoin() {
        return acoin;
    }

    /**
     * Sets the count directly; no check keeps it non-negative.
     */
    public void setAcoin(int acoin) {
        this.acoin = acoin;
    }

    public String getSkype() {
        return skype;
    }

    public void setSkype(String skype) {
        this.skype = skype;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    /**
     * Prefix and number come as one string, and nothing here splits them.
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGtid() {
        return gtid;
    }

    public void setGtid(String gtid) {
        this.gtid = gtid;
    }

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public int getMedal() {
        return medal;
    }

    public void setMedal(int medal) {
        this.medal = medal;
    }

    public String getMyTutor() {
        return myTutor;
    }

    public void setMyTutor(String myTutor) {
        this.myTutor = myTutor;
    }

    public String getMainMt() {
        return mainMt;
    }

    public void setMainMt(String mainMt) {
        this.mainMt = mainMt;
    }

    public String getMainMtId() {
        return mainMtId;
    }

    public void setMainMtId(String mainMtId) {
        this.mainMtId = mainMtId;
    }

    /**
     * Returns the stored list itself, so changes by the caller show in this bean; it is null when
     * bind_tchs_type is absent.
     */
    public ArrayList<String> getBindTeacherType() {
        return bindTeacherType;
    }

    /**
     * Keeps the given list rather than a copy, so later changes the caller makes to it show here.
     */
    public void setBindTeacherType(ArrayList<String> bindTeacherType) {
        this.bindTeacherType = bindTeacherType;
    }

    /**
     * Both lsns counts are strings, so parse them before comparing them as numbers.
     */
    public String getLsnsPerDay() {
        return lsnsPerDay;
    }

    public void setLsnsPerDay(String lsnsPerDay) {
        this.lsnsPerDay = lsnsPerDay;
    }

    public String getLsnsPerDayEu() {
        return lsnsPerDayEu;
    }

    public void setLsnsPerDayEu(String lsnsPerDayEu) {
        this.lsnsPerDayEu = lsnsPerDayEu;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Null when the JSON has no tencentinfo object, so check before reading its fields.
     */
    public TencentInfo getTencentInfo() {
        return tencentInfo;
    }

    public void setTencentInfo(TencentInfo tencentInfo) {
        this.tencentInfo = tencentInfo;
    }

    /**
     * A string code, so "1".equals(getUseTool()) is the safe test, and it also copes with null.
     */
    public String getUseTool() {
        return useTool;
    }

    public void setUseTool(String useTool) {
        this.useTool = useTool;
    }

    /**
     * Holds one of the string codes listed on stStatus; tests of the form "1".equals(...) avoid a
     * null pointer when the key is absent.
     */
    public String getStStatus() {
        return stStatus;
    }

    public void setStStatus(String stStatus) {
        this.stStatus = stStatus;
    }

    /**
     * An int timestamp cannot hold values past 2147483647, so a millisecond timestamp in the JSON
     * would fail to parse.
     */
    public int getAcoinExpiry() {
        return acoinExpiry;
    }

    public void setAcoinExpiry(int acoinExpiry) {
        this.acoinExpiry = acoinExpiry;
    }

    /**
     * Prints most fields, using the labels sub_level and mytutor, and nests TencentInfo.toString.
     * It leaves out role, the tutor ids, study_ability, the referral fields, gt_alert, studyAim
     * and the nim fields.
     */
    @Override
    public String
    toString() {
        return "UserBean{" +
                "id='" + id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", level=" + level +
                ", sub_level='" + subLevel + '\'' +
                ", acoin=" + acoin +
                ", skype='" + skype + '\'' +
                ", qq='" + qq + '\'' +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                ", gtid='" + gtid + '\'' +
                ", levelId='" + levelId + '\'' +
                ", medal=" + medal +
                ", mytutor='" + myTutor + '\'' +
                ", mainMt='" + mainMt + '\'' +
                ", mainMtId='" + mainMtId + '\'' +
                ", bindTeacherType=" + bindTeacherType +
                ", lsnsPerDay='" + lsnsPerDay + '\'' +
                ", lsnsPerDayEu='" + lsnsPerDayEu + '\'' +
                ", token='" + token + '\'' +
                ", tencentInfo=" + tencentInfo +
                ", useTool='" + useTool + '\'' +
                ", stStatus='" + stStatus + '\'' +
                ", acoinExpiry=" + acoinExpiry +
                '}';
    }

    /**
     * Static nested, so building it needs no enclosing UserBean instance; all six values are
     * strings read from keys equal to the field names.
     */
    public static class TencentInfo {
        public String account_type;
        public String appid_at_3rd;
        public String sdk_appid;
        /**
         * A string, not a number, so convert it before doing any time arithmetic.
         */
        public String expiry_after;
        public String identifier;
        /**
         * A signature string, printed in full by toString below.
         */
        public String tx_sig;

        public String getAccount_type() {
            return account_type;
        }

        public void setAccount_type(String account_type) {
            this.account_type = account_type;
        }

        public String getAppid_at_3rd() {
            return appid_at_3rd;
        }

        public void setAppid_at_3rd(String appid_at_3rd) {
            this.appid_at_3rd = appid_at_3rd;
        }

        public String getSdk_appid() {
            return sdk_appid;
        }

        public void setSdk_appid(String sdk_appid) {
            this.sdk_appid = sdk_appid;
        }

        public String getExpiry_after() {
            return expiry_after;
        }

        public void setExpiry_after(String expiry_after) {
            this.expiry_after = expiry_after;
        }

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public String getTx_sig() {
            return tx_sig;
        }

        public void setTx_sig(String tx_sig) {
            this.tx_sig = tx_sig;
        }

        /**
         * Prints all six fields, including tx_sig.
         */
        @Override
        public String toString() {
            return "TencentInfo{" +
                    "account_type='" + account_type + '\'' +
                    ", appid_at_3rd='" + appid_at_3rd + '\'' +
                    ", sdk_appid='" + sdk_appid + '\'' +
                    ", expiry_after='" + expiry_after + '\'' +
                    ", identifier='" + identifier + '\'' +
                    ", tx_sig='" + tx_sig + '\'' +
                    '}';
        }
    }
}
