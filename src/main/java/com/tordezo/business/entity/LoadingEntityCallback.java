/*
 * Adds a loading dialog to OwnerEntityCallback. onStart first runs the parent's start, which hides
 * the owner's network-down view, and then shows the dialog on the owner activity. onFinish and
 * onCancel dismiss it after their parent calls. Each instance owns its own LoadingDialogHelper.
 */
package com.tordezo.business.entity;

import android.view.View;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.business.dialog.LoadingDialogHelper;
import com.tordezo.http.entity.BaseEntity;

public abstract class LoadingEntityCallback<T extends BaseEntity> extends OwnerEntityCallback<T> {

    private LoadingDialogHelper loadingHelper = new LoadingDialogHelper();

    public LoadingEntityCallback(BaseToolBarActivity owner, View.OnClickListener errorBtnListener) {
        super(owner, errorBtnListener);
    }

    public LoadingEntityCallback(String processName, BaseToolBarActivity owner, View.OnClickListener errorBtnListener) {
        super(processName, owner, errorBtnListener);
    }

    public void setLoadingCancelable(boolean loadingCancelable) {
        this.loadingCancelable = loadingCancelable;
    }

    /**
     * Defaults to true; call setLoadingCancelable before onStart, because the value is read only
     * when the dialog is shown.
     */
    private boolean loadingCancelable = true;

    @Override
    public void onStart() {
        super.onStart();
        loadingHelper.show(owner, loadingCancelable);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        loadingHelper.dismiss();
    }

    @Override
    public void onCancel() {
        super.onCancel();
        loadingHelper.dismiss();
    }

}
