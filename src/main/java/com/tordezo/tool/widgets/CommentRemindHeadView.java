/*
 * A RelativeLayout whose only content is the comment_remind_head layout, inflated straight into
 * this view when it is constructed.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.tordezo.tool.R;

public class CommentRemindHeadView extends RelativeLayout {

	public CommentRemindHeadView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.comment_remind_head, this);
	}

}
