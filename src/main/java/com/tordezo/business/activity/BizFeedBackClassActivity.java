/*
 * Reuses BizBaseLessonActivity unchanged, supplying only activity_biz_comment_class as its layout.
 */
package com.tordezo.business.activity;

import com.tordezo.tool.R;

public class BizFeedBackClassActivity extends BizBaseLessonActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_biz_comment_class;
    }
}
