package com.tordezo.tool.widgets.PinnedHeader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView for a SectionedAdapter. With setPinHeaders(true) the header of the section at the
 * top of the list is drawn over the list's top edge, and the next section's header pushes it up
 * as it scrolls in.
 */
public class PinnedHeaderListView extends ListView {

    private boolean pinHeaders = true;
    private View pinnedHeader;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinHeaders(boolean pinHeaders) {
        this.pinHeaders = pinHeaders;
        invalidate();
    }

    private SectionedAdapter getSectionedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionedAdapter ? (SectionedAdapter) adapter : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        SectionedAdapter adapter = getSectionedAdapter();
        if (!pinHeaders || adapter == null || getChildCount() == 0) {
            return;
        }
        // Positions of the adapter start after the list's own header views.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (first < 0 || first >= adapter.getCount()) {
            return;
        }
        int section = adapter.getSectionForPosition(first);
        if (section < 0) {
            return;
        }
        // The first row is itself the header, fully in place: nothing to draw over it.
        if (adapter.isSectionHeader(first) && getChildAt(0).getTop() >= 0) {
            return;
        }
        // Every section header is of one view type, so the last pinned view is reused.
        View header = adapter.getSectionHeaderView(section, pinnedHeader, this);
        pinnedHeader = header;
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

        // When the next section's header comes within reach, the pinned one moves up with it.
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (position >= adapter.getCount()) {
                break;
            }
            if (adapter.isSectionHeader(position)) {
                int top = getChildAt(i).getTop();
                if (top < header.getMeasuredHeight()) {
                    offset = top - header.getMeasuredHeight();
                }
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), offset);
        header.draw(canvas);
        canvas.restore();
    }
}
