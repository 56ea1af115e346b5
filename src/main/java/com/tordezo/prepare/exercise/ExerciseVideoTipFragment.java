/*
 * Shows a video tip page. The tip argument is split on "|" into a main line and a sub line, or
 * shown whole with the sub line hidden when it has no "|". An "isFirst" argument switches the
 * category label, and an "isLast" argument shows a finish button that calls finishVideo on the
 * parent fragment.
 */
package com.tordezo.prepare.exercise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordezo.BaseFragment;
import com.tordezo.tool.R;

public class ExerciseVideoTipFragment extends BaseFragment {
	
	private View finishButton;
	private LinearLayout finishLayout;
	public static ExerciseVideoTipFragment newInstance(String tip) {
		ExerciseVideoTipFragment f = new ExerciseVideoTipFragment();
		Bundle args = new Bundle();
		args.putString("tip", tip);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_exercise_video_tip, container, false);
		bindViews(view);
		return view;
	}
	public void bindViews(View view){
		TextView tv_info=(TextView)view.findViewById(R.id.tv_info);
		TextView tv_sub=(TextView)view.findViewById(R.id.tv_sub);
		TextView textTipCategory=(TextView)view.findViewById(R.id.textTipCategory);
		finishButton = view.findViewById(R.id.btn_finish);
		finishLayout = (LinearLayout) view.findViewById(R.id.lin_finish);
		String tip = getArguments().getString("tip");
		if(tip!=null&&tip.contains("|")){
			// A limit of -1 keeps trailing empty parts, so "Title|" gives ["Title", ""]. Because
			// the tip contains "|", there are at least two parts and tips[1] exists; any parts
			// after the second are not shown.
			String[] tips=tip.split("\\|", -1);
			if(tips.length!=0){
				tv_info.setText(tips[0]);
				tv_sub.setText(tips[1]);
			}
		}else{
			tv_info.setText(tip);
			tv_sub.setVisibility(View.GONE);
		}
		// Only the presence of the key is checked, not its value.
		if(getArguments().containsKey("isFirst")){
			textTipCategory.setText(getString(R.string.video_tip_introduction));
		}
		if (getArguments().containsKey("isLast")) {
			finishLayout.setVisibility(View.VISIBLE);
			// The cast requires this fragment to be a child of an ExerciseVideoFragment.
			finishButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ExerciseVideoFragment) getParentFragment()).finishVideo();
				}
			});
		}
	}
}
