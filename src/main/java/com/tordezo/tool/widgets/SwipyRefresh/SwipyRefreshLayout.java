package com.tordezo.tool.widgets.SwipyRefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh container for one scrolling child. Pulling the child down from its top shows
 * the spinning indicator and reports a refresh from SwipyRefreshLayoutDirection.TOP; the screens
 * load further pages themselves when their list is scrolled to its end.
 */
public class SwipyRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    public SwipyRefreshLayout(Context context) {
        super(context);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        if (listener == null) {
            super.setOnRefreshListener(null);
            return;
        }
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }
}
