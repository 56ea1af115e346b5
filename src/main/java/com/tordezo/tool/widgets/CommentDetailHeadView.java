/*
 * A RelativeLayout whose content is the comment_detail_head layout, inflated straight into this
 * view when it is constructed.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.tordezo.tool.R;

public class CommentDetailHeadView extends RelativeLayout {

	public CommentDetailHeadView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.comment_detail_head, this);
	}

}
