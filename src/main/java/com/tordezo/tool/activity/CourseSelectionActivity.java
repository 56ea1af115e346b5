/*
 * Hosts a BookChangeFragment built from the intent's teacher and course extras, under a fixed
 * title with a back button that finishes the activity.
 */
package com.tordezo.tool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.tordezo.BaseActivity;
import com.tordezo.tool.R;
import com.tordezo.tool.fragment.BookChangeFragment;

public class CourseSelectionActivity extends BaseActivity {
	private TextView titleView;
	private String teacherId;
	@Nullable
	private String courseId = null;
	private boolean fromTeacherDetail;
	@Nullable
	private String teacherName;

	@Nullable
	private String selectorChoose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_course_selection);
		titleView = (TextView) findViewById(R.id.course_select_or_choose);
		findViewById(R.id.reservation_button_back).setOnClickListener(this::onBackClicked);

		final Intent intent = getIntent();
		selectorChoose = intent.getStringExtra("selectorchoose");

		// The title is the same string whatever extras arrive.
		titleView.setText(R.string.changecourse);
		fromTeacherDetail = intent.getBooleanExtra("fromTeacherDetail", false);
		teacherName = intent.getStringExtra("teacherName");
		teacherId = intent.getStringExtra("teacherId");
		// A course id reaches the fragment only when the "isChange" extra is true; otherwise the
		// fragment gets null.
		if (intent.getBooleanExtra("isChange", false)) {
			courseId = intent.getStringExtra("id");
		}

		final BookChangeFragment fragment = BookChangeFragment.newInstance(teacherId, courseId, fromTeacherDetail, teacherName);
		// replace swaps out whatever main_frame already holds, and commit schedules the
		// transaction rather than running it at once.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, fragment).commit();
	}

	final void onBackClicked(View v) {
		finish();
	}


}
