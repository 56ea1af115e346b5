/*
 * Final page of the tip pager, holding a single start button. The button asks the parent tip
 * fragment to finish, and the parent reports the result to the host.
 */
package com.tordezo.prepare.exercise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.tool.R;

public class ExerciseTipFinishFragment extends ExerciseTipAudioBaseFragment {
    protected PrepareActivity activity;


    public ExerciseTipFinishFragment() {

    }

    /**
     * Stores the tip text in the arguments under the key "tip".
     */
    public static ExerciseTipFinishFragment newInstance(String tip) {
        ExerciseTipFinishFragment exerciseFragment = new ExerciseTipFinishFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tip", tip);
        exerciseFragment.setArguments(bundle);

        return exerciseFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the hosting activity, cast to PrepareActivity, before the layout id is set and the
        // base class inflates it.
        activity = (PrepareActivity) getActivity();
        setLayoutId(R.layout.fragment_exercise_tip_finish);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initView(View rootView) {
        View button = rootView.findViewById(R.id.btn_start);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipFragment.finishExercise();
            }
        });
    }
}
