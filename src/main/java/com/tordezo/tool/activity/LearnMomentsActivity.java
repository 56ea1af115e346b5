/*
 * Declares a refreshable list screen of MessagesEntity.Data items, and sets only its layout here.
 */
package com.tordezo.tool.activity;

import com.tordezo.BaseListRefreshActivity;
import com.tordezo.http.entity.MessagesEntity;
import com.tordezo.tool.R;

public class LearnMomentsActivity extends BaseListRefreshActivity<MessagesEntity.Data> {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_learn_moments;
    }
}
