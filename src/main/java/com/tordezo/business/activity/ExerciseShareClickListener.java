/*
 * Click listener that holds a BizExerciseActivity and forwards each click, with the clicked view,
 * to its onShareClicked; instances come from create, since the constructor is private.
 */
package com.tordezo.business.activity;

import android.view.View;

final class ExerciseShareClickListener implements View.OnClickListener {
	private final BizExerciseActivity activity;

	private ExerciseShareClickListener(BizExerciseActivity activity) {
		this.activity = activity;
	}

	public static View.OnClickListener create(BizExerciseActivity activity) {
		return new ExerciseShareClickListener(activity);
	}

	private static View.OnClickListener getLambda(BizExerciseActivity activity) {
		return new ExerciseShareClickListener(activity);
	}

	@Override
	public void onClick(View view) {
		activity.onShareClicked(view);
	}
}
