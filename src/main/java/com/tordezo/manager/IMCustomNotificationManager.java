/*
 * Listens for custom notifications from the NIM SDK and routes them by their JSON content. Content
 * without an action updates the stored tutor profile through UserProfileManger. Content with the
 * action IM_TUTOR_STATUS forwards a tutor status change to NimKit. observeCustomNotifications must
 * be called after init before anything is received.
 */
package com.tordezo.manager;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.LogUtil;
import com.netease.nim.uikit.NimKit;
import com.netease.nim.uikit.entities.TutorStatusChangedEntity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM自定义通知消息管理者
 */
public class IMCustomNotificationManager {
    private static final String TAG = "IMCustomNotificationManager";

    private static IMCustomNotificationManager sInstance;
    private Context context;


    public static void init(Application application) {
        LogUtil.info(TAG, "init");
        sInstance=new IMCustomNotificationManager(application);
    }

    public static IMCustomNotificationManager getInstance() {
        return sInstance;
    }


    private IMCustomNotificationManager(Application application) {
        context=application;
    }

    public void observeCustomNotifications() {
        // The true argument registers this observer with the SDK.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(new Observer<CustomNotification>() {
            @Override
            public void onEvent(CustomNotification notification) {
                handleCustomNotification(notification);
            }
        },true);
    }

    private void handleCustomNotification(CustomNotification notification) {
        if(notification==null){
            return;
        }
        JSONObject json;
        try {
            // Content that is not a JSON object is logged and dropped.
            json=new JSONObject(notification.getContent());
        } catch (JSONException e) {
            LogUtil.error(TAG,"custom notification is not json");
            return;
        }


        // optString gives an empty string when action is missing, and that selects the tutor-info
        // path.
        String action= json.optString("action");
        if(TextUtils.isEmpty(action)){
            handleTutorInfo(json);
        }else {
            dispatchAction(action, json);
        }
    }


    private void dispatchAction(String action, JSONObject json) {
        // Every action needs a data object. Without one the notification is dropped before its
        // action is even checked, including unknown actions.
        JSONObject data=json.optJSONObject("data");
        if(data==null){
            LogUtil.error(TAG,"dataString is empty");
            return;
        }


        switch (action){
            case "IM_TUTOR_STATUS":
                handleTutorStatus(data);
                break;

            default:
                LogUtil.error(TAG,"unhandled action:"+action);
                break;
        }
    }

    private void handleTutorStatus(JSONObject data) {
        // Missing fields fall back to defaults: im_status to 0 and msg to an empty string. For
        // example, data {'tutor_accid':'t1','im_status':2} forwards ('t1', 2, ''). Only an empty
        // tutor_accid stops the forward.
        String tutorId=data.optString("tutor_accid");
        int im_status=data.optInt("im_status");
        String msg=data.optString("msg");

        if(TextUtils.isEmpty(tutorId)){
            LogUtil.error(TAG,"tutorId is empty");
        }else {
            LogUtil.info(TAG,"tutorId:"+tutorId+", im_status:"+im_status+",msg:"+msg);
            NimKit.getInstance().onTutorStatusChanged(new TutorStatusChangedEntity(tutorId,im_status,msg));
        }
    }

    private void handleTutorInfo(JSONObject dataString) {
        String ghs;
        String tutor_id;
        try {
            // Both keys are read before either is saved. If either key is missing, getString
            // throws and neither value is stored.
            ghs = dataString.getString("ghs");
            tutor_id = dataString.getString("tutor_id");
            UserProfileManger.getInstance(context).setMyTutor(ghs);
            UserProfileManger.getInstance(context).setTutorID(tutor_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
