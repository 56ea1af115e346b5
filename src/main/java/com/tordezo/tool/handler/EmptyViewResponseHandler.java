/*
 * Extends the loading handler so that a request can also show a no-data view inside a parent
 * layout. onStart first runs the parent's loading start, then hides any empty view left by an
 * earlier request. showEmptyView inflates the view once and afterwards only makes it visible
 * again.
 */
package com.tordezo.tool.handler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.tool.R;

/**
 * 没有数据显示空布局
 * 每次启动时候隐藏空布局
 *
 */
public abstract class EmptyViewResponseHandler<T extends BaseEntity> extends LoadingResponseHandler<T> {
    private LayoutInflater inflater;

    private View emptyView;

    private View placeholderView;

    private final View.OnClickListener clickListener;

    /**
     * 没有点击事件 则 传入null
     *
     * @param activity
     * @param showLoading
     */
    public EmptyViewResponseHandler(BaseToolBarActivity activity, boolean showLoading,View.OnClickListener clickListener) {
        // Uses the parent's two-argument constructor, so clickListener goes to the empty view, not
        // to the network-down view.
        super(activity, showLoading);
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        hideEmptyView();
        resetState();
    }

    private void clearState() {

    }

    private void resetState() {

    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 展示空布局
     * parentView 需要把空布局添加到的父布局
     *
     * @param parentView
     */
    public void showEmptyView(ViewGroup parentView) {
        if (inflater == null) {
            return;
        }

        // After the first call the view is reused and parentView is ignored, so the view stays in
        // its first parent.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            //空布局
            emptyView = inflater.inflate(R.layout.layout_no_data, null);
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
                parentView.addView(emptyView);
                if (clickListener != null) {
                    emptyView.setOnClickListener(clickListener);
                }
            }
        }
    }
}
