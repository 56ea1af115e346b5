/*
 * Shows a choose-the-word exercise: a picture or HTML text prompt with up to four buttons that
 * hold the exercise's shuffled options. A tap compares the button's tag with exercise.answer. A
 * right tap plays a sound and scores only if no wrong tap came before it. It then locks every
 * button, moves on after 2000 ms and plays local audio. A wrong tap records each distinct wrong
 * text once and shakes the button. reset rebinds the view saved by initLayout, and an AsyncTask
 * path downloads audio through CacheManager and offers a retry view on failure.
 */
package com.tordezo.prepare.exercise;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.audio.CacheManager;
import com.tordezo.prepare.support.ShakeAnimator;
import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.NumberParser;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExerciseChooseWordFragment extends ExerciseBaseFragment implements
		View.OnClickListener {
	private final static String logTag = ExerciseChooseWordFragment.class
			.getName();
	private List<Button> optionButtons;
	private View rootView;

	@Override
	public void reset() {
		// Clearing the flag lets a fresh attempt earn score again, while wrongAnswers is kept so a
		// repeated wrong option is not recorded twice.
		answeredWrong = false;
		bindExercise(rootView);
	}

	/**
	 * Created once in onCreate and never cleared, so duplicate detection spans every reset of this
	 * fragment.
	 */
	private List<String> wrongAnswers;

	public static ExerciseChooseWordFragment newInstance(LessonDetailEntity.Exercise exercise) {
		ExerciseChooseWordFragment fragment = new ExerciseChooseWordFragment();
		Bundle args = new Bundle();
		args.putSerializable("exercise", exercise);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wrongAnswers = new ArrayList<String>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		setContentLayout(R.layout.fragment_exercise_choose_word);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void initLayout(View v) {
		// Kept so reset and ensureAudioFile can rebind without a new view.
		this.rootView = v;
		bindExercise(this.rootView);
	}

	private void bindExercise(View v) {
		Button btn1 = (Button) v.findViewById(R.id.btn_1);
		Button btn2 = (Button) v.findViewById(R.id.btn_2);
		Button btn3 = (Button) v.findViewById(R.id.btn_3);
		Button btn4 = (Button) v.findViewById(R.id.btn_4);
		TextView tvTip = (TextView) v.findViewById(R.id.tv_tip);
		ImageView ivBackGroud = (ImageView) v.findViewById(R.id.iv_background);
		// With no picture, a fixed drawable fills the background and the prompt comes from
		// content, with its HTML markup rendered.
		if (TextUtils.isEmpty(exercise.pic)) {
			ImageLoader.getInstance().displayImage("drawable://2130837614", ivBackGroud);
			TextView tvWord = (TextView) v.findViewById(R.id.tv_word);
			tvWord.setText(Html.fromHtml(exercise.content));
			tvTip.setText(getString(R.string.tip_cn));
		} else {
			tvTip.setText(getString(R.string.tip_pic));
			ImageLoader.getInstance().displayImage(exercise.pic, ivBackGroud,
					ImageLoaderUtil.buildOptions(R.drawable.loading_default,
							R.drawable.loading_failed,
							R.drawable.loading_failed));
		}

		// Rebuilt on each bind so repeated resets do not pile up buttons.
		optionButtons = new ArrayList<Button>();
		optionButtons.add(btn1);
		optionButtons.add(btn2);
		optionButtons.add(btn3);
		optionButtons.add(btn4);
		//在4个按钮中随机填入答案
		Collections.shuffle(exercise.contents);
		// The shuffle reorders exercise.contents in place, so each bind gives a new order. With
		// three options, index 3 is skipped and that button keeps its layout state.
		for (int i = 0; i < 4; i++) {
			if (i >= exercise.contents.size()) {
				continue;
			}
			Button btn = optionButtons.get(i);
			String conent = exercise.contents.get(i);
			btn.setText(conent);
			// The tag, not the visible text, is what onClick compares with exercise.answer.
			btn.setTag(conent);
			btn.setOnClickListener(this);
			// Restores clickability and the normal background that a previous correct tap changed.
			btn.setClickable(true);
			btn.setBackgroundResource(R.drawable.pre_exec_button_back);
		}

		Collections.reverse(optionButtons);
	}

	@Override
	public void onClick(View v) {
		Button btn = (Button) v;
		if (exercise.answer.equals(v.getTag())) {
			host.playSound(R.raw.right);
			// exercise.score is a string parsed to an int. A wrong tap followed by a right one
			// adds nothing.
			if (!answeredWrong) {
				addScore(activity.score,
						NumberParser.parseIntOrMinusOne(exercise.score));
			}
			v.setClickable(false);
			// Locking all buttons stops further taps during the 2000 ms before goNext.
			for (int i = 0; i < optionButtons.size(); i++) {
				optionButtons.get(i).setClickable(false);
			}
			v.setBackgroundResource(R.drawable.pre_exec_select_world);
			goNext(v, 2000);
			playLocalAudio();
		} else {
			if (!wrongAnswers.contains(btn.getText().toString())) {
				wrongAnswers.add(btn.getText().toString());
				recordWrongAnswer(btn.getText().toString());
			}
			host.playSound(R.raw.wrong);
			answeredWrong = true;
			// The button is disabled while it shakes and is re-enabled at the end only if answered
			// is still false.
			ShakeAnimator.shakeWithListener(v, new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator arg0) {
					v.setClickable(false);
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					if (!answered) {
						v.setClickable(true);
					}
				}
			});
		}
	}

	private void playLocalAudio() {
		if (!TextUtils.isEmpty(exercise.localAudio)) {
			host.startPlayback(exercise.localAudio, null);
		}
	}

	private void ensureAudioFile() {
		bindExercise(rootView);
		// An existing file is left alone. Otherwise an empty file is created, and the download
		// starts only when createNewFile reports that it made a new one.
		if (audioFile.exists()) {

		} else {
			try {
				if (audioFile.createNewFile()) {
					downloadAudio();
				}
			} catch (IOException e) {

			}
		}
	}

	private File audioFile;
	private boolean downloading = false;
	private boolean playWhenReady = false;

	private void downloadAudio() {
		// Without an audio URL there is nothing to fetch, so no loading indicator is shown.
		if (exercise == null || TextUtils.isEmpty(exercise.audio)) {
			LogUtil.error(logTag, "download  but mexercise.audio == null,so return");
			return;
		}
		downloading = true;
		host.showLoading();
		// download runs off the main thread, and onDownloadFinished runs on the main thread, where
		// the host's loading, retry and playback calls are made.
		new AsyncTask<File, Void, String>() {
			@Override
			protected String doInBackground(File... params) {
				return download(params);
			}

			@Override
			protected void onPostExecute(String result) {
				onDownloadFinished(result);
			}

			protected String download(File... params) {
				return CacheManager.downloadToFile(exercise.audio, audioFile);
			}

			protected void onDownloadFinished(String result) {
				host.hideLoading();
				downloading = false;
				// A non-null result is used as the playback path, while null leads to the retry
				// view.
				if (result != null) {
					host.hideLoading();
				}
				if (result != null) {
					// Playback starts only if playWhenReady was set while the download ran.
					if (playWhenReady) {
						host.startPlayback(result, null);
					}
				}

				if (result == null) {
					// The retry handler hides the retry view and goes back through
					// ensureAudioFile, which downloads again only if it creates the file anew.
					host.showRetry(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 重新下载
							host.retryView.setVisibility(View.GONE);
							ensureAudioFile();
						}
					});
				}
			}

		}.execute();
	}
}
