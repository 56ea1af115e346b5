/*
 * Draws a divider drawable along the leading edge of each list item after the first, or after the
 * first two when skipHeader is set. For horizontal lists getItemOffsets reserves the drawable's
 * width on the item's left; vertical lists get a zero top inset, so the divider is painted over
 * the item's top edge. onDrawOver paints after the items, and getOrientation throws unless the
 * layout manager is a LinearLayoutManager.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Null when the theme defines no listDivider; both callbacks then neither offset nor draw.
     */
    private Drawable divider;

    private boolean skipHeader = false;

    public ListDividerDecoration(Context context, AttributeSet attrs) {
        // recycle must come after getDrawable, because it hands the TypedArray back for reuse.
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.listDivider
        });
        divider = a.getDrawable(0);
        a.recycle();
    }

    public ListDividerDecoration(Drawable drawable) {
        divider = drawable;
    }

    public ListDividerDecoration(Drawable drawable, boolean skipHeader) {
        this.skipHeader = skipHeader;
        divider = drawable;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (divider == null) {
            return;
        }
        // Position 0 gets no divider, and neither does NO_POSITION (-1), as for a child that is
        // being removed.
        if (parent.getChildAdapterPosition(view) < 1) {
            return;
        }

        // With skipHeader, position 1 is skipped as well, so the first divider sits above position
        // 2.
        if(skipHeader&&parent.getChildAdapterPosition(view)<2){
            return;
        }

        int orientation = getOrientation(parent);
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.top = 0;
        } else {
            // Only horizontal lists reserve space: a drawable 2px wide pushes each qualifying item
            // 2px to the right.
            outRect.left = divider.getIntrinsicWidth();
        }

    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent) {
        if (divider == null) {
            super.onDrawOver(c, parent);
            return;
        }

        int orientation = getOrientation(parent);
        if (orientation == LinearLayoutManager.VERTICAL) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            // firstPosition is 1, or 2 with skipHeader. It is an adapter position; attached
            // children below it (or with NO_POSITION) get no divider.
            int i=0;
            if(skipHeader){
                i++;
            }
            int firstPosition = i + 1;
            // Walks the attached children only and checks each one's adapter position, because
            // child index 0 is no longer adapter position 0 once the list has scrolled.
            for (i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (parent.getChildAdapterPosition(child) < firstPosition) {
                    continue;
                }
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // No top inset was reserved, so the divider overlaps the child's top by the
                // drawable's intrinsic height, starting at the outer edge of its margin.
                int top = child.getTop() - params.topMargin;
                int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            int childCount = parent.getChildCount();
            int i=0;
            if(skipHeader){
                i++;
            }
            int firstPosition = i + 1;
            for (i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (parent.getChildAdapterPosition(child) < firstPosition) {
                    continue;
                }
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Mirrors the vertical case: the divider spans the padded height and fills the
                // left inset reserved in getItemOffsets.
                int left = child.getLeft() - params.leftMargin;
                int right = left + divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    private int getOrientation(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }
}
