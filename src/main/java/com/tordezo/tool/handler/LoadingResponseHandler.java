package com.tordezo.tool.handler;

import android.app.ProgressDialog;
import android.view.View;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.util.LogUtil;

/**
 * Shows a progress dialog while a request runs, with the activity's network-down view hidden.
 * onFinish closes the dialog again.
 */
public abstract class LoadingResponseHandler<T extends BaseEntity> extends AsyncHttpClientUtil.ResponseHandler<T> {

    protected BaseToolBarActivity activity;
    protected ProgressDialog progressDialog;
    private boolean showLoading = true;

    public LoadingResponseHandler(BaseToolBarActivity activity, boolean showLoading) {
        bindActivity(activity, showLoading);
    }

    /**
     * 存在点击事件的请求
     *
     * @param activity
     * @param showLoading
     * @param clickListener
     */
    public LoadingResponseHandler(BaseToolBarActivity activity, boolean showLoading, View.OnClickListener clickListener) {
        bindActivity(activity, showLoading);
        // The listener goes on the activity's network-down view only if that view exists. A null listener
        // leaves any listener already set there in place.
        if (activity.defaultViewUtil.networkDownView != null) {
            if (clickListener == null) return;
            activity.defaultViewUtil.networkDownView.setOnClickListener(clickListener);
        }
    }

    private void bindActivity(BaseToolBarActivity activity, boolean showLoading) {
        this.activity = activity;
        this.showLoading = showLoading;
    }


    @Override
    public void onStart() {
        super.onStart();
        // With no activity, or a finishing one, no dialog is created or shown.
        if (activity == null || activity.isFinishing()) {
            LogUtil.error("CommonLoadingRestResponseHandler", "onStart activity== null || acitvity is finishing,return");
            return;
        }

        // If onStart runs again before onFinish, the existing dialog is reused instead of creating
        // a second one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.show();
        activity.defaultViewUtil.hideNetworkDown();
    }


    /**
     * onStart 中弹出progress dialog,onFinish 必须能关闭所有弹出的progress
     */
    @Override
    public void onFinish() {
        super.onFinish();

        if (activity == null || activity.isFinishing()) {
            LogUtil.error("CommonLoadingRestResponseHandler", "onFinish activity== null || acitvity is finishing,return");
            return;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so that the next onStart builds a new dialog.
            progressDialog = null;
        }
    }

    @Override
    public void onFailed(BaseEntity entity) {
        // A null entity is ignored. Error code -1234 shows the activity's network-down view instead of
        // the default failure handling.
        if (entity != null) {
            //根据服务器返回的errorcode 不同执行后面的操作
            if (entity.getErrorCode() == -1234) {
                activity.defaultViewUtil.showNetworkDown();
            } else {
                super.onFailed(entity);
            }
        }
    }
}
