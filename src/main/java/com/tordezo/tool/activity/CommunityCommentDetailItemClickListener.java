/*
 * Sends taps on reply rows in the comment detail AdapterView to the activity's onReplyItemClicked,
 * which maps the position to a reply.
 */
package com.tordezo.tool.activity;

import android.view.View;
import android.widget.AdapterView;

final class CommunityCommentDetailItemClickListener implements AdapterView.OnItemClickListener {
    private final CommunityCommentDetailActivity activity;
    
    private CommunityCommentDetailItemClickListener(CommunityCommentDetailActivity activity) {
        this.activity = activity;
    }
    
    public static AdapterView.OnItemClickListener create(CommunityCommentDetailActivity activity) {
        return new CommunityCommentDetailItemClickListener(activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // All four AdapterView arguments are forwarded in their original order, so position still
        // counts any header rows the list adds.
        activity.onReplyItemClicked(parent, view, position, id);
    }
}
