// Stand-in for the MuPDF page reader view (com.artifex.mupdfdemo.MuPDFReaderView), not served: a
// ViewPager that shows the adapter's pages one at a time and calls onMoveToChild(index) when the
// reader moves to another page.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.support.v4.view.ViewPager;

public class MuPDFReaderView extends ViewPager {

    public MuPDFReaderView(Activity activity) {
        super(activity);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onMoveToChild(position);
            }
        });
    }

    protected void onMoveToChild(int i) {
    }
}
