/*
 * The last page of the exercise pager, holding only a finish button. The layout is set before the
 * base class builds the view, and initLayout wires the button, which turns itself off and then
 * calls the base class's finishExercise.
 */
package com.tordezo.prepare.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tordezo.prepare.exercise.ExerciseBaseFragment;
import com.tordezo.tool.R;

public class ExerciseBeforeFinishFragment extends ExerciseBaseFragment {
    private ImageView finishButton;

    @Override
    public void onExerciseShown() {

    }

    public static ExerciseBeforeFinishFragment newInstance() {
        return new ExerciseBeforeFinishFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.fragment_exercise_before_finish);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initLayout(View view) {
        finishButton = (ImageView) view.findViewById(R.id.beforefinishbtn);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is made unclickable before finishing, so a quick second tap cannot
                // call finishExercise again.
                finishButton.setClickable(false);
                finishExercise();
            }
        });
    }
}
