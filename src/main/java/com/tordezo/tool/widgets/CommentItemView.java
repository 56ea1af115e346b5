/*
 * Builds a vertical white card from a title and a map of labels to values: the title becomes a
 * header TextView and each map entry becomes a CheckBox that shows the key and is tagged with the
 * value. Checking or unchecking a box adds or removes its value in valueSet, which callers read
 * through getValueSet. Everything is built in the constructor, with initStyle running before
 * buildContent.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CommentItemView extends LinearLayout {
	private static final String TAG = "CommentItemView";
	private Map<String, String> items;
	private String title;
	/**
	 * A HashSet, so equal values reached through different keys are stored only once.
	 */
	Set<Object> valueSet = new HashSet<Object>();;
	TextView titleView ;

	public Set<Object> getValueSet() {
		return valueSet;
	}

	/**
	 * The listeners look up this field at each change, so the new set receives later changes but
	 * not values that were checked before the swap.
	 */
	public CommentItemView setValueSet(Set<Object> valueSet) {
		this.valueSet = valueSet;
		return this;
	}

	public CommentItemView(Context context, String title, Map<String, String> items) {
		super(context);
		this.title=title;
		this.items=items;
		initStyle();
		buildContent();
	}

	private void initStyle() {
		int padding_commentitem_horizontal = (int) getResources().getDimension(
				R.dimen.padding_commentitem_horizontal);
		int padding_commentitem_vertical = (int) getResources().getDimension(
				R.dimen.padding_commentitem_vertical);
		int margin_commentitem_bottom= (int) getResources().getDimension(
				R.dimen.margin_commentitem_bottom);
		setBackgroundColor(Color.RED);
		setPadding(padding_commentitem_horizontal, padding_commentitem_vertical,
				padding_commentitem_horizontal,padding_commentitem_vertical);
		setOrientation(LinearLayout.VERTICAL);

		// The bottom margin spaces this card from whatever is stacked below it in a vertical
		// parent.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, margin_commentitem_bottom);
		setLayoutParams(params);
		// Replaces the red background set earlier, so the card shows white.
		setBackgroundColor(getResources().getColor(R.color.white));

	}

	private void buildContent() {
		// Building is skipped only when the title is empty and the map is null or empty; a map
		// without a title still gets an empty header view.
		if (TextUtils.isEmpty(title)&&(items==null||items.size()==0)) {
			LogUtil.error(TAG, "generateCommentItem but there is no data ,return,items=" + items
					+ ",title=" + title);
		} else {
			addTitle();
			addItems();
		}
	}

	private void addItems() {
		if (items == null || items.size() == 0) {
			LogUtil.error(TAG, "generateItems but there is no data ,return");
		} else {
			LinearLayout  groupView = new LinearLayout(getContext());
			groupView.setOrientation(LinearLayout.VERTICAL);
			groupView.setPadding(0, (int) getResources().getDimension(R.dimen.padding_commentitem_group_top), 0, 0);
			// Boxes appear in the map's key iteration order, for example insertion order for a
			// LinkedHashMap.
			for (String key : items.keySet()) {
				CheckBox itemView = (CheckBox) LayoutInflater
						.from(getContext()).inflate(
								R.layout.commentitemview_item, null);
				itemView.setText(key);
				itemView.setTag(items.get(key));
				itemView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							CommentItemView.this.valueSet.add(buttonView.getTag());
						}else{
							CommentItemView.this.valueSet.remove(buttonView.getTag());
						}
					}
				});
				groupView.addView(itemView);
			}
			addView(groupView);

		}
	}

	private void addTitle() {
		titleView = (TextView) LayoutInflater.from(getContext()).inflate(
				R.layout.commentitemview_head, null);
		titleView.setText(title);
		this.addView(titleView);
	}
}
