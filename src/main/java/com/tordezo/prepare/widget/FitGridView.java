/*
 * Sizes a grid's width to its widest item. Before each measure pass it asks the adapter for every
 * item view, measures each one and forces the width to that maximum plus the horizontal padding.
 */
package com.tordezo.prepare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 自定义gridview,可根据子项的宽度设置父容器的宽度
 */

    public class FitGridView extends GridView {
    public FitGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 这里把父容器的宽度置为最宽子项的宽度加上内边距
        int width=measureMaxChildWidth()+getPaddingLeft()+getPaddingRight();
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }

    public int measureMaxChildWidth(){
        View childView=null;
        int maxWidth=0;
        for(int i=0;i < getAdapter().getCount(); i++){
            // The previous view goes back in as the convert view, so the adapter may reuse it, and
            // only its measured width is kept.
            childView=getAdapter().getView(i,childView,FitGridView.this);
            // Specs of 0 mean UNSPECIFIED, so each item reports its preferred size.
            childView.measure(0,0);
            if(childView.getMeasuredWidth() > maxWidth)
                maxWidth=childView.getMeasuredWidth();
        }
        return maxWidth;
        }
    }
