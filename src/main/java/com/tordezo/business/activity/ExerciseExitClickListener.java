/*
 * Click listener that holds a BizExerciseActivity and forwards each click, with the clicked view,
 * to its onExitClicked; instances come from create, since the constructor is private.
 */
package com.tordezo.business.activity;

import android.view.View;

final class ExerciseExitClickListener implements View.OnClickListener {
	private final BizExerciseActivity activity;

	private ExerciseExitClickListener(BizExerciseActivity activity) {
		this.activity = activity;
	}

	public static View.OnClickListener create(BizExerciseActivity activity) {
		return new ExerciseExitClickListener(activity);
	}

	private static View.OnClickListener getLambda(BizExerciseActivity activity) {
		return new ExerciseExitClickListener(activity);
	}

	@Override
	public void onClick(View view) {
		activity.onExitClicked(view);
	}
}
