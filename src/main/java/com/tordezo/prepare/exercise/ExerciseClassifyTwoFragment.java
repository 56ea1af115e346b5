/*
 * Specialises the classify-with-audio fragment with its own layout and a tip sentence in which
 * exercise.tip is shown in the "right" colour. reset simply delegates to the parent. Views on the
 * transfer layer are cleared by release, which runs whenever the fragment stops being visible to
 * the user.
 */
package com.tordezo.prepare.exercise;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.tool.R;

public class ExerciseClassifyTwoFragment extends
		ExerciseClassifyTwoWithAudioFragment {

	@Override
	public void reset() {
		super.reset();
	}

	/**
	 * Packs the exercise under the same "exercise" key as the other factory, returning this
	 * subclass.
	 */
	public static ExerciseClassifyTwoFragment newInstance2(LessonDetailEntity.Exercise exercise) {
		ExerciseClassifyTwoFragment fragment = new ExerciseClassifyTwoFragment();
		Bundle args = new Bundle();
		args.putSerializable("exercise", exercise);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected CharSequence buildTipText() {
		SpannableStringBuilder ssb = new SpannableStringBuilder("把属于"
				+ exercise.tip + "的单词放入框中");
		// The prefix 把属于 is three characters, so the tip spans from 3 to 3 + its length. For
		// example, tip "fruit" covers indices 3 to 8, and the trailing text stays uncoloured.
		ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.btn_text_right)), 3, exercise.tip.length() + 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContentLayout(R.layout.fragment_exercise_classfy_two);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void release() {
		// setUserVisibleHint can fire before the view exists, so a null layer is skipped.
		if (transferLayer != null) {
			transferLayer.removeAllViews();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The stored hint is read back after super, so release runs for every hide, including an
		// initial false hint.
		if (!getUserVisibleHint()) {
			// 释放资源
			release();
		}
	}
}
