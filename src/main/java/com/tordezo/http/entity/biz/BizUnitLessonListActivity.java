/*
 * Supplies activity_biz_unit_lesson_list as this screen's layout resource id; onCreate adds
 * nothing beyond the superclass call.
 */
package com.tordezo.http.entity.biz;

import android.os.Bundle;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.tool.R;

public class BizUnitLessonListActivity extends BaseToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_biz_unit_lesson_list;
    }
}
