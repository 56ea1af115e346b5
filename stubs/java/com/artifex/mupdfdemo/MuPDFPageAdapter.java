// Stand-in for the MuPDF page adapter (com.artifex.mupdfdemo.MuPDFPageAdapter), not served: one plain
// page view per page of the document, white, with the page's proportions, centred on grey.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MuPDFPageAdapter extends PagerAdapter {
    private final Context context;
    private final MuPDFCore core;

    /**
     * The file picker support is ignored in this stub, whereas the MuPDF adapter passes it on to
     * the page views it creates.
     */
    public MuPDFPageAdapter(Context context, FilePicker.FilePickerSupport filePickerSupport, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    @Override
    public int getCount() {
        return core.countPages();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(Color.GRAY);
        frame.addView(new PageView(context, core.getPageSize(position)),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        container.addView(frame);
        return frame;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** A white page as large as fits the space it is given. */
    private static class PageView extends View {
        private final PointF size;

        PageView(Context context, PointF size) {
            super(context);
            this.size = size;
            setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int maxW = MeasureSpec.getSize(widthMeasureSpec);
            int maxH = MeasureSpec.getSize(heightMeasureSpec);
            float scale = Math.min(maxW / size.x, maxH / size.y);
            setMeasuredDimension((int) (size.x * scale), (int) (size.y * scale));
        }
    }
}
