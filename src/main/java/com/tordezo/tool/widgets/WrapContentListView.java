/*
 * A ListView whose height grows to fit all of its rows, so it can sit inside a scrolling parent.
 * It does this by replacing the height constraint in onMeasure.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/*	自适应ListView，如果要在ScrollView中使用ListView，则引用这个ListView可以让
 *	listview的高度随着具体内容而变化	
 */
public class WrapContentListView extends ListView {

	// 构造函数
	public WrapContentListView(Context context) {
		super(context);
	}

	public WrapContentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WrapContentListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 通过MeasureSpec来重新定义测量后的高度
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
		// size that fits. AT_MOST with that size lets ListView measure every row and report their
		// total height, instead of capping the list at the parent's height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
			MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
