/*
 * Runs a pattern-lock exercise. The expected answer is built from exercise.contents entries picked
 * by the 1-based indices in exercise.answers, and LockView reports the pattern the user drew. A
 * correct pattern scores, plays the local audio and moves on; a wrong one records the expected
 * answer once, marks the exercise wrong and resets the lock. While a finger is on the lock, the
 * enclosing ViewPager is told not to intercept touches, so drawing does not swipe pages.
 */
package com.tordezo.prepare.exercise;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.prepare.widget.LockView;
import com.tordezo.tool.R;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.NumberParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExerciseUnlockFragment extends ExerciseBaseFragment{
	private static final String TAG = ExerciseUnlockFragment.class.getName();
	private File cacheFile;
	private boolean isAnswered = false;
	private boolean isLoaded = false;
	private View rootView;
	/**
	 * Expected answers already passed to recordWrongAnswer, so repeated failures record each one
	 * once per fragment instance.
	 */
	private List<String> wrongAnswers;
	
	/**
	 * Clears the wrong mark and rebuilds the lock through initLayout, so the next correct attempt
	 * scores again.
	 */
	@Override
	public void reset() {
		answeredWrong = false;
		initLayout(rootView);
	}
	
	public static ExerciseUnlockFragment newInstance(LessonDetailEntity.Exercise exercise) {
		ExerciseUnlockFragment f = new ExerciseUnlockFragment();
		Bundle args = new Bundle();
		args.putSerializable("exercise", exercise);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		wrongAnswers = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContentLayout(R.layout.fragment_exercise_unlock);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void initLayout(View root) {
		rootView = root;
		// Example: contents [A, B, C] and answers ["3", "1"] give the expected answer "CA". It
		// starts from empty on each call, so reset does not append twice.
		exercise.answer = "";
		for (String i : exercise.answers) {
			int j = NumberParser.parseIntOrMinusOne(i) - 1;
			exercise.answer += exercise.contents.get(j);
		}
		final LockView lockView = (LockView) root.findViewById(R.id.lock_view);
		lockView.reset();
		// The pager is looked up on the activity, not in this fragment's view; when it is absent,
		// the touch callbacks do nothing.
		final ViewPager pager = (ViewPager) getActivity().findViewById(R.id.ex_pager);
		lockView.setOnTouchUsingChangeListener(new LockView.OnTouchUsingChangeListener() {
			@Override
			public void onTouchDown() {
				if (pager != null) {
					pager.requestDisallowInterceptTouchEvent(true);
				}
			}

			@Override
			public void onTouchUp() {
				if (pager != null) {
					pager.requestDisallowInterceptTouchEvent(false);
				}
			}
		});
		lockView.setPattern(exercise.contents, exercise.answers);
		lockView.setOnCompleteListener(new LockView.OnCompleteListener() {
			@Override
			public void onAnswerFinished(String answer) {
				if (exercise.answer.equals(answer)) {
					// Scores only if no wrong attempt came first since the last reset.
					if(!answeredWrong) addScore(activity.score, NumberParser.parseIntOrMinusOne(exercise.score));
					host.playSound(R.raw.right);
					goNext(lockView, 2000);
					playLocalAudio();
				} else {
					if(!wrongAnswers.contains(exercise.answer)){
						wrongAnswers.add(exercise.answer);
						recordWrongAnswer(exercise.answer);
					}
					answeredWrong = true;
					host.playSound(R.raw.wrong);
					lockView.showErrorAndReset();
				}
			}

			@Override
			public void onPartialAnswer(String answer) {
				host.playSound(R.raw.right);
			}
		});
        ImageView imgView = (ImageView)root.findViewById(R.id.iv_lesson);
		ImageLoader.getInstance().displayImage(exercise.pic,imgView, ImageLoaderUtil.buildOptions(R.drawable.loading_default, R.drawable.loading_failed, R.drawable.loading_failed));
	}

	private void playLocalAudio() {
        if (!TextUtils.isEmpty(exercise.localAudio)) {
            host.startPlayback(exercise.localAudio, null);
        }
	}
}
