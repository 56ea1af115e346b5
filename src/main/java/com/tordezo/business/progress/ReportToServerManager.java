/*
 * Records lesson progress per user in a PreferenceHelper store and reports it to the server,
 * keeping unconfirmed reports so that they can be sent again. Each report first writes a JSON
 * ConfigData with reportedOk false, sends it through ApiClient, and rewrites the record with
 * reportedOk true only on success. reportAllCachedStatus later drops confirmed records and resends
 * the others, and combineLessonDetails merges stored statuses into lesson details fetched from the
 * server. init must run before getInstance returns a non-null instance. The store is created
 * lazily by ensureConfig from the current user id and is replaced by switchConfigOnLogin.
 */
package com.tordezo.business.progress;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.tordezo.MyApplication;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.biz.BizLessonDetailEntity;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.GsonUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Map;

public class ReportToServerManager {
    private static final String TAG = "ReportToServerManager:report.";
    private static ReportToServerManager instance;
    private Context context;
    /**
     * Stays null until ensureConfig or switchConfigOnLogin runs; every method that touches it
     * calls ensureConfig first, except those reached only through other public methods.
     */
    private PreferenceHelper configStore;

    private ReportToServerManager(Context context) {
        this.context = context;
    }

    /**
     * Each call replaces the singleton and drops any store opened by the previous instance.
     */
    public static void init(Application application) {
        LogUtil.info(TAG, "init");
        instance = new ReportToServerManager(application);
    }

    public static ReportToServerManager getInstance() {
        return instance;
    }

    public void reportAllCachedStatus() {
        LogUtil.trace(TAG, "reportAllCachedLessonStatus");
        ensureConfig();

        Map<String,?> allData = configStore.getAll();
        // Entries whose values are not Strings are skipped, and JSON that fails to parse is logged
        // and left in the store.
        for(Map.Entry<String, ?> entry : allData.entrySet()){
            String key = entry.getKey();
            Object value = entry.getValue();
            if(!(value instanceof String)){
                continue;
            }
            String valueJson = (String) value;
            ConfigData configData;
            try{
                configData = GsonUtil.fromJson(valueJson, ConfigData.class);
            }catch (Exception e){
                LogUtil.error(TAG, "jason to configData failed.e:" + e);
                continue;
            }
            if(configData.reportedOk){
                LogUtil.trace(TAG, "config:" + configData + " is already reported_ok ,remove it");
                configStore.remove(key);
            }else{
                LogUtil.trace(TAG, "config:" + configData + " not reported ok last time");

                // Records written by reportStep keep courseId and lessonStepId at 0 and are resent
                // through reportStep. Records written by reportStepDetail carry both ids and are
                // resent through reportStepDetail.
                if(configData.courseId==0||configData.lessonStepId==0) {

                    reportStep(configData.lessonId, configData.step, configData.status);
                }else{
                    reportStepDetail(configData.courseId,configData.lessonId,configData.lessonStepId, configData.status);
                }

            }

        }
    }

    /**
     * Rebuilds the store for the current user id, unlike ensureConfig, which only builds it when
     * none exists.
     */
    public void switchConfigOnLogin(){
        LogUtil.trace(TAG, "switchConfigOnLoginOk");
        initConfig();
    }

    private void initConfig() {
        LogUtil.trace(TAG, "initConfig");
        String configName = getConfigName();
        LogUtil.trace(TAG, "configName:" + configName);
        configStore = new PreferenceHelper(context, configName);
    }

    private String getConfigName() {
        String uid = UserProfileManger.getInstance(context).getId();
        // Example: uid "42" gives "42_biz_lesson_status", and an empty uid gives
        // "global_biz_lesson_status", which is shared by all signed-out use.
        if(TextUtils.isEmpty(uid)){
            LogUtil.error(TAG, "uid is empty");
            uid = "global";
        }
        return uid + "_biz_lesson_status";
    }



    public void reportStep(final int lessonId, final int step, final int status) {
        final String desc = "lessonId:" + lessonId + ", step:" + step + ", status:" + status;
        LogUtil.trace(TAG, "reportStep " + desc);
        ensureConfig();
        // Saved as not reported before the request, so a report still survives if the response
        // never arrives. A later success overwrites the same key with reportedOk true.
        saveStatusToLocal(lessonId, step, status, false);

        LogUtil.trace(TAG, "report to server");
        ApiClient.getInstance().saveLessonStepStatus(MyApplication.getInstance(), lessonId, step, status,new AsyncHttpClientUtil.ResponseHandler<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity bizData) {
                LogUtil.trace(TAG, "report to server ok." + desc);
                saveStatusToLocal(lessonId, step, status, true);
            }

            @Override
            public void onFailed(BaseEntity failedData) {
                LogUtil.trace(TAG, "report to server failed." + desc);
                saveStatusToLocal(lessonId, step, status, false);
            }
        });

    }

    public void reportStepDetail(final int courseId,final int lessonId, final int step, final int status) {
        final String desc = "lessonId:" + lessonId + ", step:" + step + ", status:" + status;
        LogUtil.trace(TAG, "reportStep " + desc);
        ensureConfig();
        saveStepStatusToLocal(courseId,lessonId,step,status,false);
        LogUtil.trace(TAG, "report to server");
        // The argument order here differs from this method's own parameters: lessonId, status,
        // courseId and then step.
        ApiClient.getInstance().saveLessonStatus(MyApplication.getInstance(), lessonId, status, courseId, step, new AsyncHttpClientUtil.ResponseHandler<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity bizData) {
                LogUtil.trace(TAG, "report to server ok." + desc);
                saveStepStatusToLocal(courseId, lessonId, step, status, true);
            }
            @Override
            public void onFailed(BaseEntity failedData) {
                LogUtil.trace(TAG, "report to server failed." + desc);
                saveStepStatusToLocal(courseId, lessonId, step, status, false);
            }
        });

    }

    private void ensureConfig() {
        LogUtil.trace(TAG, "tryPrepareConfig");
        if (this.configStore == null) {
            LogUtil.trace(TAG, "configUtil is null");
            initConfig();
        }
    }

    private void saveStatusToLocal(int lessonId, int step, int status, boolean reportedOk) {
        LogUtil.trace(TAG, "saveStatusToLocal, lessonId:" + lessonId + ", step:" + step + ", status:" + status + ", reported_ok:" + reportedOk);
        // Two-part key, for example lessonId 12 and step 3 give "12_3". mergeLocalStatus never
        // looks these keys up because it builds three-part keys.
        String key = lessonId + "_" + step;
        ConfigData data = new ConfigData(lessonId, step, status, reportedOk);
        try {
            String value = GsonUtil.toJson(data);
            configStore.putString(key, value);
            LogUtil.trace(TAG, "save to config file. key:" + key + ", value:" + value);
        } catch (Exception e) {
            LogUtil.error(TAG, "configData to Json failed.e:" + e);
        }

    }


    private void saveStepStatusToLocal(int courseId,int lessonId, int lessonStepId, int status, boolean reportedOk) {
        LogUtil.trace(TAG, "saveStatusToLocal, lessonId:" + lessonId + ", lessonStepId:" + lessonStepId + ", status:" + status + ", reported_ok:" + reportedOk);
        String key = buildKey(courseId,lessonId,lessonStepId);
        // This constructor leaves step at 0, and toString does not print courseId or lessonStepId,
        // so log lines for these records show step=0.
        ConfigData data = new ConfigData(courseId,lessonId, lessonStepId, status, reportedOk);
        try {
            String value = GsonUtil.toJson(data);
            configStore.putString(key, value);
            LogUtil.trace(TAG, "save to config file. key:" + key + ", value:" + value);
        } catch (Exception e) {
            LogUtil.error(TAG, "configData to Json failed.e:" + e);
        }

    }

    private String buildKey(int courseId,int lessonId, int stepId) {
        // Example: course 5, lesson 12 and step 40 give "5_12_40".
        return courseId + "_" + lessonId+"_"+stepId;
    }

    public void combineLessonDetails(int courseId,int lessonId, BizLessonDetailEntity.LessonDetailData bizData) {
        LogUtil.trace(TAG, "combine lessonDetail:" + bizData);
        // Called before the null check, so the store is opened even when bizData is null.
        ensureConfig();
        if (bizData == null) {
            LogUtil.error(TAG, "lessonDetail is empty");
            return;
        }
        ArrayList<BizLessonDetailEntity.LessonDetail> list = bizData.getList();
        if (list == null) {
            return;
        }
        for (BizLessonDetailEntity.LessonDetail detail : list) {
            // Each detail may have its status overwritten in place, so the caller's list reflects
            // the merged values.
            mergeLocalStatus(courseId,lessonId, detail);
        }
    }

    private void mergeLocalStatus(int courseId,int lessonId, BizLessonDetailEntity.LessonDetail detail) {
        LogUtil.trace(TAG, "combineLessonDetail lessonId:" + lessonId + ", detail:" + detail);
        String key = buildKey(courseId,lessonId , detail.lsn_step_id);
        LogUtil.trace(TAG, "key:" + key);
        String valueJson = configStore.getString(key,"");
        if(TextUtils.isEmpty(valueJson)){
            LogUtil.trace(TAG, "no local status for key:" + key);
            return;
        }
        try {
            ConfigData localData = GsonUtil.fromJson(valueJson, ConfigData.class);

            int netStatus = detail.status;
            int localStatus = localData.status;
            LogUtil.trace(TAG, "serverStatus:" + netStatus + ", localStatus:" + localStatus);
            // Example: server 2 and local 2 removes the local record. Server 1 and local 2 sets
            // detail.status to 2 and keeps the record so it can be resent. Removal happens whether
            // or not the record was confirmed.
            if(netStatus>= localStatus){
                LogUtil.trace(TAG, "serverStatus >= localStatus");
                removeLocalStatus(key);
            }else{
                LogUtil.trace(TAG, "localStatus > serverStatus, using localStatus:" + localStatus);
                detail.status = localStatus;
            }
        } catch (Exception e) {
            // A record that cannot be parsed leaves detail unchanged and stays in the store.
            LogUtil.error(TAG, "json to ConfigData got exception:" + e);
        }

    }

    private void removeLocalStatus(String key) {
        LogUtil.trace(TAG, "removeLocalStatus:" + key);
        configStore.remove(key);
    }

    /**
     * Serialized with GsonUtil as the stored value. Records of either kind are told apart only by
     * whether courseId and lessonStepId are 0.
     */
    public class ConfigData{
        public int lessonId;
        public int step;
        public int status;
        public boolean reportedOk;
        public int courseId;
        public int lessonStepId;

        public ConfigData(int lessonId, int step, int status, boolean reportedOk) {
            this.lessonId = lessonId;
            this.step = step;
            this.status = status;
            this.reportedOk = reportedOk;
        }
        public ConfigData(int courseId,int lessonId, int lessonStepId, int status, boolean reportedOk) {
            this.courseId=courseId;
            this.lessonId = lessonId;
            this.lessonStepId = lessonStepId;
            this.status = status;
            this.reportedOk = reportedOk;
        }
        @Override
        public String toString() {

            return "ConfigData{" +
                    "lessonId=" + lessonId +
                    ", step=" + step +
                    ", status=" + status +
                    ", reported_ok=" + reportedOk +
                    '}';
        }
    }
}
