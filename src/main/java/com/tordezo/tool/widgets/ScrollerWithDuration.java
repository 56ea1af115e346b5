/*
 * A Scroller that runs every startScroll over its own duration, 1500 ms unless setScrollDuration
 * changes it.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScrollerWithDuration extends Scroller{

	private int duration = 1500;
	
	public ScrollerWithDuration(Context context) {
		super(context);
	}
	
	public ScrollerWithDuration(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}
	
	@Override
	public void startScroll(int startX, int startY, int dx, int dy,
			int duration) {
		// The duration argument is discarded, so a caller that asks for 200 ms still gets
		// this.duration.
		super.startScroll(startX, startY, dx, dy, this.duration);
	}
	
	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// The four-argument form also uses the fixed duration instead of Scroller's default.
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

	public void setScrollDuration(int duration){
		this.duration = duration;
	}
	
	public int getScrollDuration(){
		return this.duration;
	}

}
