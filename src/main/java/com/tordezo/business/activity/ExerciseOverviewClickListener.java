/*
 * Click listener that holds only a data object. A click calls the static
 * BizExerciseActivity.dismissShareDialog with that object and the clicked view, so no activity
 * instance is kept.
 */
package com.tordezo.business.activity;

import android.view.View;

final class ExerciseOverviewClickListener implements View.OnClickListener {
	private final com.f.a.a.a data;

	private ExerciseOverviewClickListener(com.f.a.a.a data) {
		this.data = data;
	}

	public static View.OnClickListener create(com.f.a.a.a data) {
		return new ExerciseOverviewClickListener(data);
	}

	private static View.OnClickListener getLambda(com.f.a.a.a data) {
		return new ExerciseOverviewClickListener(data);
	}

	@Override
	public void onClick(View view) {
		BizExerciseActivity.dismissShareDialog(data, view);
	}
}
