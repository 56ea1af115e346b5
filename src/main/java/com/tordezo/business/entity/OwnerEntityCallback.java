package com.tordezo.business.entity;

import android.view.View;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;

/**
 * Ties a response handler to an activity whose defaultViewUtil supplies the error view and retry
 * button.
 */
public abstract class OwnerEntityCallback<T extends BaseEntity> extends AsyncHttpClientUtil.ResponseHandler<T> {

    protected BaseToolBarActivity owner;


    public OwnerEntityCallback(BaseToolBarActivity owner, View.OnClickListener errorBtnListener) {
        bindOwner(owner, errorBtnListener);
    }

    public OwnerEntityCallback(String processName, BaseToolBarActivity owner, View.OnClickListener errorBtnListener) {
        super(processName);
        bindOwner(owner, errorBtnListener);
    }

    private void bindOwner(BaseToolBarActivity owner, View.OnClickListener errorBtnListener) {
        this.owner = owner;

        // owner must be non-null. Each new callback replaces the retry button's listener, so the
        // most recently created one wins.
        if (owner.defaultViewUtil.retryButton != null && errorBtnListener != null) {
            owner.defaultViewUtil.retryButton.setOnClickListener(errorBtnListener);
        }
    }

    @Override
    public void onSuccess(String s) {
        super.onSuccess(s);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new request starts with the error view hidden.
        owner.defaultViewUtil.hideErrorView();
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }


    @Override
    public void onFailed(BaseEntity failedResponse) {
        // A null response is ignored: no error view and no default handling.
        if (failedResponse != null) {
            // this error code shows the owner's error view instead of the default handling
            if (failedResponse.getErrorCode() == -1234) {
                owner.defaultViewUtil.showErrorView();
            } else {
                super.onFailed(failedResponse);
            }
        }

    }
}
