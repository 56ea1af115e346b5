/*
 * Abstract base for lesson screens; its onCreate only forwards to BizBaseActivity, adding no
 * behavior of its own.
 */
package com.tordezo.business.activity;

import android.os.Bundle;

public abstract class BizBaseLessonActivity extends BizBaseActivity {
    private static final String TAG = "BizBaseLessonActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
