/*
 * Checks the server for a newer app version and, if the user accepts, downloads and installs the
 * APK. init stores the context and starts the check. The installed versionCode is compared with
 * the server's version, and a higher one opens a dialog whose confirm button calls downloadApp.
 * The download shows a progress dialog; on failure it offers a retry dialog that calls downloadApp
 * again with the same entity, and on success it opens the system installer on the file. An
 * update_status of "1" removes the cancel label and makes the progress dialog non-cancelable.
 */
package com.tordezo.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.AppUpdateEntity;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.tool.R;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

import org.apache.http.Header;

public class AppUpdater {
    public Context context;

    public void init(Context context){
        this.context = context;
        checkUpdate();
    }

    private void checkUpdate(){
        // Nothing happens when init was given a null context.
        if(context != null){
            PackageManager pm= context.getPackageManager();
            // Stays 0 if this package cannot be found, so any positive server version counts as
            // newer.
            int currentVersion = 0;
            try {
                currentVersion = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            // Copied into a final local so the anonymous handler can read it.
            final int finalCurrentVersion = currentVersion;
            ApiClient.getInstance().checkAppUpdate(context, new ResponseHandler(){

                @Override
                public void onSuccess(BaseEntity baseEntity) {
                    handleResponse((AppUpdateEntity) baseEntity);
                }
                public void handleResponse(final AppUpdateEntity entity){
                    if(entity != null && entity.data != null){
                        // 有最新版本
                        if(entity.data.version > finalCurrentVersion){
                            DialogUtil.showWarnDialogWithButtons(context,
                                    context.getString(R.string.find_new_version),
                                    buildUpdateMessage(entity),
                                    context.getString(R.string.update),
                                    entity.data.update_status.equals("1") ? null : "取消",
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            downloadApp(entity);
                                        }
                                    },false
                            );
                        }
                    }else {
                        LogUtil.error("app_auto_upload_util","appUpdate   response error,entity="+entity);
                    }
                }

                @Override
                public void onFailed(BaseEntity baseEntity) {

                }
            });
        }
    }

    private void downloadApp(final AppUpdateEntity baseEntity){
        if(baseEntity != null && baseEntity.data != null){
            // The last argument is the cancelable flag, which is false when update_status is "1".
            final ProgressDialog progressDialog = DialogUtil.showCancelableProgressDialog(context, R.string.progress_waitting,!baseEntity.data.update_status.equals("1"));
            progressDialog.show();
            DownloadUtil.downloadWithHandler(context, baseEntity.data.url, new DownloadUtil.FileDownloadHandler(context,
                    DownloadUtil.FileDownloadHandler.FLAG_FORCE_DOWNLOAD){

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    LogUtil.error("app_auto_upload_util","downloadApp  onFailure  statusCode="+statusCode);
                    LogUtil.error("app_auto_upload_util","downloadApp  onFailure  throwable="+throwable.getMessage());
                    progressDialog.dismiss();
                    DialogUtil.showWarnDialogWithPositive(context, context.getString(R.string.download_failed),
                            context.getString(R.string.redownload),context.getString(R.string.exit),
                            new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    // Retrying starts a fresh download with a new progress dialog;
                                    // the previous dialog was dismissed above.
                                    downloadApp(baseEntity);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                }
                            });
                }

                @Override
                public void onProgress(int percent) {
                    LogUtil.trace("app_auto_upload_util","downloadApp  onProgress  percent="+percent);
                    super.onProgress(percent);
                    progressDialog.setProgress(percent);
                }

                @Override
                public void onSuccess(int i, Header[] headers, File file) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The APK MIME type lets the system package installer handle the downloaded
                    // file.
                    intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
                    // Needed because the stored context does not have to be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }else {
            LogUtil.error("app_auto_upload_util","downloadApp  baseEntity="+baseEntity);
        }
    }

    private String buildUpdateMessage(AppUpdateEntity entity){
        // Example: versionName "2.1" with contents ["a", "b"] gives "版本号：2.1\n更新内容：\na\nb\n".
        String message = "版本号："+ entity.data.versionName+"\n更新内容：\n";
        for(String s : entity.data.contents){
            message += s+"\n";
        }
        return message;
    }
}
