package com.tordezo;

import android.os.Bundle;

import com.tordezo.util.BaseListUtil;

/**
 * A toolbar screen whose layout holds one paged list: R.id.swipeRefresh around R.id.listview,
 * plus the shared no-data and network-down containers. refreshHelper drives it: the screen hands
 * it its request listener and adapter (init), then reports each page's result to it.
 */
public abstract class BaseListRefreshActivity<T> extends BaseToolBarActivity {

    protected BaseListUtil<T> refreshHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set by the superclass, so the list and status views can be found now.
        refreshHelper = new BaseListUtil<T>(this, findViewById(android.R.id.content), defaultViewUtil);
    }
}
