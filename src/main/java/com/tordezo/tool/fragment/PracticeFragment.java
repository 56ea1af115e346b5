/*
 * Builds the practice tab. It inflates the tab layout and appends a footer view to its root
 * LinearLayout. The evaluation area shows only when the stored level is 0 or below, and the
 * divider shows exactly when that area is hidden. Tapping the area sets a preference flag and
 * opens the prepare activity for the user's level.
 */
package com.tordezo.tool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tordezo.BaseFragment;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.PreferenceUtils;

public class PracticeFragment extends BaseFragment {
	UserProfileManger userProfileManager;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userProfileManager = UserProfileManger.getInstance(getActivity().getApplicationContext());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab_practice, container, false);
		View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.main_footview, null, false);
		LinearLayout rootLL = (LinearLayout) view.findViewById(R.id.ll_root);
		rootLL.addView(view2);
		View mEvaluationArea = view.findViewById(R.id.fl_practice_green_area);
		View mDivView = view.findViewById(R.id.v_divider);
		mEvaluationArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceUtils.putBoolean(getActivity().getApplicationContext(), "hasInAssessmentArea", true);
				Intent intent = PrepareActivity.createUserLevelIntent(getActivity().getApplicationContext(), userProfileManager.getLevel());
				startActivity(intent);
			}
		});

		// Any positive level hides the area. Level 0 keeps it visible, e.g. for a user not yet
		// assessed.
		if (userProfileManager.getLevel() > 0) {
			mEvaluationArea.setVisibility(View.GONE);
		}
		// Keeps the divider's visibility opposite to the area's.
		if (mEvaluationArea.getVisibility() == View.GONE) {
			mDivView.setVisibility(View.VISIBLE);
		} else {
			mDivView.setVisibility(View.GONE);
		}
		return view;
	}


}
