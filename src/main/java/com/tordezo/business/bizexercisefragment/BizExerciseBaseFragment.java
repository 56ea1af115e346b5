/*
 * Shared base for the exercise page fragments. onCreate binds the host BizExerciseActivity and the
 * exercise read from the arguments, and the onResume/onPause pair measures how long the page has
 * been on screen. Subclasses set answered and mistaken while the user works and read exercise to
 * build their views.
 */
package com.tordezo.business.bizexercisefragment;

import android.os.Bundle;
import android.view.View;

import com.tordezo.BaseFragment;
import com.tordezo.business.activity.BizExerciseActivity;
import com.tordezo.http.entity.biz.BizExEntity;
import com.tordezo.util.LogUtil;

public class BizExerciseBaseFragment extends BaseFragment {

    private static final String TAG = "BizExerciseBaseFragment";
    public static final String KEY_EXERCISE="exercise";
    public static final String KEY_POSITION="position";

    public BizExEntity.BizEx exercise;
    protected BizExerciseActivity activity;
    public View rootView;
    public String label;

    /*答题情况统计*/
    public boolean answered, mistaken;
    protected int elapsedTime = 0;//练习题答题耗时
    protected long startTime;//当前fragment的开始显示时间,为绝对时间
    public int itemIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a BizExerciseActivity; any other host fails this cast.
        activity = (BizExerciseActivity) getActivity();
        if(getArguments() != null && getArguments().containsKey(KEY_EXERCISE)){
            exercise = (BizExEntity.BizEx) getArguments().getSerializable(KEY_EXERCISE);
        }else {
            // Without arguments an empty exercise is used, so exercise is never null after
            // onCreate.
            exercise = new BizExEntity.BizEx();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 保存统计记录
     */
    protected void saveStatisticRecord() {
        LogUtil.log(TAG,"saveStatisticRecord");

    }

    @Override
    public void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        // Adds the span since the last onResume, so time builds up across visits: shown 3000 ms,
        // paused, shown 2000 ms gives elapsedTime 5000.
        elapsedTime += System.currentTimeMillis() - startTime;
        super.onPause();
    }
}
