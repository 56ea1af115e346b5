/*
 * Shows student search results using the address-book child row layout and its ChildViewHolder.
 * Each bound row fills in the student's text, sets a click that opens the student's data card with
 * the id and login flag, and highlights the search keyword in either the nickname or the id field.
 * Which field is highlighted depends on the result's matchType.
 */
package com.tordezo.tool.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tordezo.tool.R;
import com.tordezo.tool.activity.StudentsDataCardActivity;
import com.tordezo.tool.activity.StudentsSearchListActivity;
import com.tordezo.util.TextHighlightUtils;

public class StudentsSearchAdapter extends BaseListAdapter<StudentsSearchListActivity.MatchResult> {

    public StudentsSearchAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_students_address_book_child;
    }

    @Override
    protected BaseViewHolder createViewHolder(View view, int viewType) {
        return new StudentsAddressBookAdapter.ChildViewHolder(view, context);
    }

    @Override
    protected void bindItem(int position, final StudentsSearchListActivity.MatchResult matchResult, BaseViewHolder viewHolder) {
        super.bindItem(position, matchResult, viewHolder);
        StudentsAddressBookAdapter.ChildViewHolder holder = (StudentsAddressBookAdapter.ChildViewHolder) viewHolder;
        // The text must be set before highlighting, because the highlight step reads the text
        // already in the chosen view.
        holder.bindText(matchResult.student);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A result with a null student ignores the click.
                if (matchResult.student != null) {
                    StudentsDataCardActivity.startWithImCheck(context, matchResult.student.id, matchResult.student.is_login);
                }
            }
        });

        TextView highlightTextView = null;
        //高亮匹配的关键字
        if (matchResult.matchType == 1) {
            //昵称
            highlightTextView = holder.nickname;
        } else if (matchResult.matchType == 2) {
            //编号
            highlightTextView = holder.idText;
        }

        // Match types other than 1 and 2 leave both fields unhighlighted. The highlight reuses the
        // text currently shown, the keyword, a true flag and primaryColor.
        if (highlightTextView != null) {
            TextHighlightUtils.setHighlightText(context, highlightTextView,
                    highlightTextView.getText().toString(), matchResult.keyword, true,
                    R.color.primaryColor);
        }
    }
}
