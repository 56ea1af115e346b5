/*
 * Shows a congratulations screen after the exercises; tapping its one button disables it and asks
 * the hosting activity to finish the exercises.
 */
package com.tordezo.business.bizexercisefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordezo.tool.R;

public class BizExerciseCongratulationFragment extends BizExerciseBaseFragment {
    /**
     * Takes no arguments, unlike the exercise pages.
     */
    public static BizExerciseCongratulationFragment newInstance() {
        return new BizExerciseCongratulationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.biz_ex_congratulate, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button is bound once the layout has been inflated and its views exist.
        bindButton(view);
    }

    private void bindButton(View parent) {
        final TextView btn = (TextView) parent.findViewById(R.id.biz_click_to_get_score);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the call so a repeated tap cannot trigger finishExercises again.
                btn.setEnabled(false);
                activity.finishExercises();

            }
        });
    }
}
