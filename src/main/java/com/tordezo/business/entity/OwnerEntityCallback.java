package com.tordezo.business.entity;

import android.view.View;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;

/**
 * Ties a response handler to an activity whose defaultViewUtil supplies the error view
 * (the network-down view, whose click retries).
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

        // owner must be non-null. A click on the network-down view retries; each new callback
        // replaces its listener, so the most recently created one wins.
        if (owner.defaultViewUtil.networkDownView != null && errorBtnListener != null) {
            owner.defaultViewUtil.networkDownView.setOnClickListener(errorBtnListener);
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
        owner.defaultViewUtil.hideNetworkDown();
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
                owner.defaultViewUtil.showNetworkDown();
            } else {
                super.onFailed(failedResponse);
            }
        }

    }
}
