/*
 * Singleton that fetches the user's acoin value from the server, stores it in UserProfileManger
 * and broadcasts a refresh. getInstance stores the application context in a static field on every
 * call, and refreshAcoin reads that field. So getInstance must be called before refreshAcoin.
 */
package com.tordezo.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.GetUserAcoinEntity;
import com.tordezo.tool.userdeta.UserProfileManger;

public class UserAcoinManager {

    public static UserAcoinManager instance = null;
    UserProfileManger userProfileManager;
    static Context appContext;

    public static UserAcoinManager getInstance(Context context){
        appContext = context.getApplicationContext();
        if (instance == null) {
            instance = new UserAcoinManager();
        }
        return instance;
    }


    public void refreshAcoin() {
        userProfileManager = UserProfileManger.getInstance(appContext);
        ApiClient.getInstance().loadUserAcoin(appContext, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                // The response is cast directly, so this handler expects loadUserAcoin to deliver
                // a GetUserAcoinEntity.
                updateAcoin((GetUserAcoinEntity) baseEntity);
            }

            public void updateAcoin(GetUserAcoinEntity acoinEntity) {
                // Only error code 200 counts as success. In that case the broadcast is sent even
                // when acoin was empty and the stored value was left unchanged.
                if (appContext != null && acoinEntity.getErrorCode() == 200) {
                    if (!TextUtils.isEmpty(acoinEntity.data.acoin)) {
                        userProfileManager.setAcoin(NumberParser.parseIntOrMinusOne(acoinEntity.data.acoin));
                    }
                    Intent refreshCoin = new Intent(RefreshActions.refreshCoin);
                    if (appContext != null) {
                        appContext.sendBroadcast(refreshCoin);
                    }
                }
            }

        });

    }
}
