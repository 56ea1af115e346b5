/*
 * Runs one spoken exercise page. For type 11 it shows a dialog: a teacher line with its own audio
 * and the reply the learner must say. For other types it shows a build-a-sentence puzzle with
 * shuffled word tiles. Holding the microphone bar records against the expected sentence through
 * the inherited evaluator, whose volume, score and per-word callbacks drive the progress bar and a
 * color-coded copy of the sentence. A single MediaPlayer field plays the question, original and
 * recorded audio under audio focus. Separate pause flags make focus loss and lifecycle pauses each
 * resume only the playback they paused.
 */
package com.tordezo.prepare.exercise;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.tordezo.config.PathConfig;
import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.prepare.entity.xunfei.XunFeiResult;
import com.tordezo.prepare.entity.xunfei.XunFeiSentence;
import com.tordezo.prepare.entity.xunfei.XunFeiWord;
import com.tordezo.prepare.support.PrefsHelper;
import com.tordezo.prepare.widget.CircleImageView;
import com.tordezo.prepare.widget.MicrophoneProgressBar;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.NumberParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class ExerciseQuestionFragment extends ExerciseChivoxFragment {

	private static final String TAG = ExerciseQuestionFragment.class.getName();

	private TextView questionView;
	private TextView answerView;
	private View rightView;
	public View originalView;

	private View makeSentenceWordView;
	private TextView makeSentenceAnswerView;
	public View nextView;

	public MicrophoneProgressBar microphoneProgressBar;
	public View coverView;
	public View progressLayout, microphoneView;
	public View scoreRemindLayout;
	public View recordRemindTextView, recordRemindIconView;
	private View operationIconView;

	private AudioManager audioManager;
	private OnAudioFocusChangeListener audioFocusListener;
	private OnCompletionListener completionListener;
	private PlaybackCallback completionCallback;
	private PlaybackCallback questionCallback;

	private String recordPath;
	private String resultPath;
	private String sentenceText;
	private String sentenceLowerText;
	private StringBuilder sentenceBuilder;
	private String answerText;

	private DynamicDrawableSpan voiceIconSpan;
	private boolean released = false;
	private boolean answerLocked = false;
	private boolean waitingOriginalPlay;
	private boolean pendingOriginalPlay;
	
	
	public MediaPlayer player;
	
	
	private File tempFile;
	private File cacheFile;

	private int replayCount;
	private int duration;

	private boolean recordEnabled = true;
	private int score;
	private boolean viewCreated;
	private boolean pausedByFocus = false;
	private boolean pausedByLifecycle = false;

	private int recordCount;

	/**
	 * Character ranges rebuilt by buildWordRanges on each evaluation result, one entry per scored
	 * word, in the same order as wordScores and wordTexts.
	 */
	ArrayList<WordScoreRange> wordRanges;
	

	/**
	 * Stores the exercise as a Serializable argument under the key "exercise", so it is kept when
	 * the framework recreates the fragment.
	 */
	public static ExerciseQuestionFragment newInstance(
			LessonDetailEntity.Exercise exercise) {
		ExerciseQuestionFragment fragment = new ExerciseQuestionFragment();
		Bundle args = new Bundle();
		args.putSerializable("exercise", exercise);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * In a pager, becoming visible after the view exists reruns the onResume logic, which resumes
	 * or starts the question audio. The viewCreated guard matters because onResume touches views
	 * bound in initLayout. Becoming hidden stops any playing audio.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint() && viewCreated) {
			onResume();
		}
		if (!getUserVisibleHint()) {
			if (player != null && player.isPlaying()) {
				player.stop();
			}
		}
	}
	
	private View rootView;
	private PrefsHelper preferences;

	private int[] scoreColors ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		setContentLayout(R.layout.exercise_question);
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		viewCreated = true;
		return rootView;
	}

	@Override
	protected void initLayout(View view) {
		bindViews(view);
	}

	private void bindViews(View view) {
		UserProfileManger mUserProfileManger = UserProfileManger.getInstance(getContext());
		
		CircleImageView iv_user_avatar = (CircleImageView) view.findViewById(R.id.iv_user_avatar);
		ImageLoader.getInstance().displayImage(mUserProfileManger.getAvatar(), iv_user_avatar, ImageLoaderUtil.defaultOptions());
		
		if(exercise.score !=null)
			score = NumberParser.parseIntOrMinusOne(exercise.score);
		
		preferences = new PrefsHelper(getActivity());

		audioManager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);
		// A transient loss pauses playback and sets pausedByFocus, and only a later gain with that
		// flag set resumes it. This leaves audio that was paused for lifecycle reasons untouched.
		// A permanent loss gives up focus and stops playback.
		audioFocusListener = new OnAudioFocusChangeListener() {

			@Override
			public void onAudioFocusChange(int focusChange) {
				if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {//暂时焦点失去
					if (isPlaying()) {
						pausedByFocus = true;
						pausePlayback();
					}
				} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {// 重新获得焦点，继续播放
					if (pausedByFocus) {
						pausedByFocus = false;
						resumePlayback();
					}
				} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {//永久失去焦点
					audioManager.abandonAudioFocus(audioFocusListener);
					stopPlayback();
				}
			}
		};

		// Looping playback never finishes, so it is ignored. The player is released, which also
		// abandons focus, before the callback runs, so the callback sees player as null and can
		// start new audio.
		completionListener = new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {//完成播放时
				if (!mp.isLooping()) {
					audioManager.abandonAudioFocus(audioFocusListener);//abandonAudioFocus，放弃AudioFocus的控制权；
					releasePlayer();
					if (completionCallback != null) {
						completionCallback.onPlaybackFinished();
					}
				}
			}
		};

		progressLayout = view.findViewById(R.id.rl_progress);
		microphoneProgressBar = (MicrophoneProgressBar) view
				.findViewById(R.id.mic_progress);
		microphoneProgressBar.setColor(Color.parseColor("#50e3ca"));
		initProgressBar(microphoneProgressBar);
		microphoneView = view.findViewById(R.id.iv_microphone);
		coverView = view.findViewById(R.id.rl_cover);
		recordRemindTextView = view.findViewById(R.id.tv_record_remind);
		recordRemindIconView = view.findViewById(R.id.iv_record_remind);
		scoreRemindLayout = view.findViewById(R.id.ll_score_remind);

		originalView = view.findViewById(R.id.tv_original);
		nextView = view.findViewById(R.id.tv_next);
		
		TextView tv_blue =(TextView) view.findViewById(R.id.tv_blue);
		// Tints the first two characters of each legend label in the color its text describes.
		highlightFirstChars(tv_blue, getResources().getColor(R.color.exercise_tip));
		
		TextView tv_black =(TextView) view.findViewById(R.id.tv_black);
		highlightFirstChars(tv_black, getResources().getColor(R.color.txt_main_color));
		
		TextView tv_red =(TextView) view.findViewById(R.id.tv_red);
		highlightFirstChars(tv_red, getResources().getColor(R.color.exercise_question_red));
		
		
		TextView tv_answer_remind = (TextView) view.findViewById(R.id.tv_answer_remind);
		
		// Dialog type: contents index 0 is the teacher's line and index 1 is the sentence the
		// learner must say. localAudios index 0 is the question audio and index 1 is the original
		// audio for the answer.
		if (exercise.type == 11) {
			View ll_dialog = view.findViewById(R.id.ll_dialog);
			tv_answer_remind.setText(exercise.contents.get(1));
			ll_dialog.setVisibility(View.VISIBLE);
			CircleImageView iv_teacher_avatar = (CircleImageView) view.findViewById(R.id.iv_teacher_avatar);
			ImageLoader.getInstance().displayImage(exercise.pic, iv_teacher_avatar);
			
			questionView = (TextView) view.findViewById(R.id.tv_question);
			
			appendVoiceIcon(questionView, R.drawable.ic_voice_blue,
					exercise.contents.get(0));
			answerView = (TextView) view.findViewById(R.id.tv_answer);
			appendVoiceIcon(answerView, R.drawable.ic_voice_white,
					exercise.contents.get(1));
			rightView = view.findViewById(R.id.rl_right);

			// The answer side and the microphone stay hidden until the question audio ends, so the
			// learner hears the prompt before recording.
			questionCallback = new PlaybackCallback() {

				@Override
				public void onPlaybackFinished() {
					rightView.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.VISIBLE);
				}
			};


			questionView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (exercise.type == 11 && !TextUtils.isEmpty(exercise.localAudios[0])) {
						playAudio(exercise.localAudios[0], questionCallback);
					}
				}
			});
		} else {
			//造句
			sentenceBuilder = new StringBuilder();
			for (int i = 0; i < exercise.contents.size(); i++) {
				if (i == 0) {
					sentenceBuilder.append(exercise.contents.get(i));
				} else {
					sentenceBuilder.append(" ");
					sentenceBuilder.append(exercise.contents.get(i));
				}
			}
			
			makeSentenceWordView = view
					.findViewById(R.id.rl_make_sentence_word);
			makeSentenceAnswerView = (TextView) view
					.findViewById(R.id.tv_make_sentence_answer);
			
			view.findViewById(R.id.ll_make_sentence).setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.VISIBLE);
			TextView tv_answer_explain = (TextView) view.findViewById(R.id.tv_answer_explain);
			tv_answer_explain.setText(exercise.content);
			

			GridView gv_word = (GridView) view.findViewById(R.id.gv_word);
			com.joanzapata.android.QuickAdapter<String> wordAdapter = new com.joanzapata.android.QuickAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_1) {
				@Override
				protected void convert(com.joanzapata.android.BaseAdapterHelper helper, String item) {
					TextView tv_word = (TextView) helper
							.getView(android.R.id.text1);
					tv_word.setGravity(Gravity.CENTER);
					tv_word.setBackgroundResource(R.drawable.bg_tv_question_gv_item);
					tv_word.setText(item);
				}
			};
			gv_word.setAdapter(wordAdapter);
			// Shuffling comes after sentenceBuilder is built, so the reference keeps the original
			// order while the tiles appear mixed. It reorders exercise.contents itself, so any
			// later read of contents sees the shuffled order.
			Collections.shuffle(exercise.contents);
			wordAdapter.addAll(exercise.contents);
		}

		// sentenceText keeps the original case for display. The lowercase copy is used to find the
		// evaluator's words. Offsets found in the lowercase copy are applied to the display text,
		// which assumes lowercasing keeps the length, as it does for plain letters.
		if (exercise.type == 11) {
			sentenceText = exercise.contents.get(1);
			sentenceLowerText = exercise.contents.get(1);
		} else {
			sentenceText = sentenceBuilder.toString();
			sentenceLowerText = sentenceBuilder.toString();
		}
		sentenceLowerText = sentenceLowerText.toLowerCase();//转化小写

		microphoneProgressBar.setClickable(false);
		// Recording follows the touch: press starts it, and release or cancel stops the evaluator
		// and finishes. Returning true consumes the whole gesture so the up event arrives.
		// recordEnabled turns false once a score is shown.
		microphoneProgressBar.setOnTouchListener(new OnTouchListener() {//录音

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (recordEnabled) {
						startRecording();
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (recordEnabled) {
						recording = false;
						if (speechEvaluator.isEvaluating()) {
							speechEvaluator.stopEvaluating();
						}
						finishRecording();
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
								}
							});
						}
					}
					break;
				}
				return true;
			}
		});

		originalView.setOnClickListener(new OnClickListener() {//查看原音

			@Override
			public void onClick(View v) {
				playOriginal();
			}
		});

		nextView.setOnClickListener(new OnClickListener() {//下一个

			@Override
			public void onClick(View v) {
				goToNext();
			}
		});

		// 只有对话题型才有答案文本
		if (answerView != null) {
			answerView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(recordPath)) {
						playAudio(recordPath, null);
					}
				}
			});
		}

		operationIconView = view.findViewById(R.id.v_operation_icon);
	}

	/**
	 * Appends " x" to the text and covers the final "x" with the voice drawable sized from dimens.
	 * For "Hello" the text becomes "Hello x" and the span covers index 6 to 7.
	 */
	private void appendVoiceIcon(TextView target, final int resId, String tip) {
		DynamicDrawableSpan span = new DynamicDrawableSpan(
				DynamicDrawableSpan.ALIGN_BASELINE) {

			@Override
			public Drawable getDrawable() {
				Drawable d = getActivity().getResources().getDrawable(resId);
				if (d != null) {
					d.setBounds(
							0,
							0,
							(int) getActivity()
									.getResources()
									.getDimension(R.dimen.ic_voice_width),
							(int) getActivity()
									.getResources()
									.getDimension(R.dimen.ic_voice_height));
				}
				return d;
			}
		};
		tip += " x";
		SpannableString ss = new SpannableString(tip);
		ss.setSpan(span, tip.length() - 1, tip.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		target.setText(ss);
	}

	/**
	 * With no question audio, the callback is fired directly, so the answer area and microphone
	 * still appear.
	 */
	private void playQuestionAudio() {//播放问题的声音
		if (!TextUtils.isEmpty(exercise.localAudios[0])) {
			playAudio(exercise.localAudios[0], questionCallback);
		} else if (questionCallback != null) {
			questionCallback.onPlaybackFinished();
		}
	}

	/**
	 * Any open session is stopped and finished first, so only one recording runs at a time. Each
	 * attempt gets a new timestamp-named .wav file under the record directory, which recordPath
	 * then points to for replay.
	 */
	private void startRecording() {
		if (recording) {
			if (speechEvaluator.isEvaluating()) {
				speechEvaluator.stopEvaluating();
			}
			recording = false;
			finishRecording();
		}
	
		recording = true;
		setProgressValue(microphoneProgressBar, 0);
		recordPath = PathConfig.recordDir + File.separator + System.currentTimeMillis() + ".wav";
		if (exercise.type == 11) {
			startEvaluating(exercise.contents.get(1), recordPath);
		} else {
			startEvaluating(sentenceBuilder.toString(), recordPath);
		}
	}

	/**
	 * Stops the evaluator, then finishes the recording on the UI thread. It then submits
	 * resultPath and advances, all only while an activity is attached.
	 */
	private void goToNext() {
		if (speechEvaluator.isEvaluating()) {
			speechEvaluator.stopEvaluating();
		}
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					finishRecording();
				}
			});
			submitResult(resultPath);
			goNext();
		}
	}

	/**
	 * Does nothing unless audio focus is granted. Any earlier player is released before a new one
	 * is created, so only one playback exists at a time. On an IOException the completion listener
	 * is called by hand, so the player is released and the callback still runs. For example, the
	 * question callback still reveals the answer area.
	 */
	public void playAudio(String path, PlaybackCallback callback) {
		if (requestAudioFocus()) {
			completionCallback = callback;
			if (player != null) {
				player.release();
			}
			try {
				player = new MediaPlayer();
				player.setDataSource(path);
				player.prepare();
				player.setOnCompletionListener(completionListener);
				player.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
			} catch (IOException e) {
				completionListener.onCompletion(player);
				e.printStackTrace();
			}
		}
	}

	private void loadDuration(String path) {
		try {
			final MediaPlayer plajyer = new MediaPlayer();
			plajyer.setDataSource(path);
			plajyer.prepare();
			plajyer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					duration = plajyer.getDuration();
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * While waitingOriginalPlay is set, a tap only marks pendingOriginalPlay instead of playing.
	 * Dialog exercises play their second local audio; other types play exercise.localAudio if it
	 * is set.
	 */
	protected void playOriginal() {
		if (waitingOriginalPlay) {
			pendingOriginalPlay = true;
		} else {
			if (exercise.type == 11 && !TextUtils.isEmpty(exercise.localAudios[1])) {
				playAudio(exercise.localAudios[1], new PlaybackCallback() {

					@Override
					public void onPlaybackFinished() {

					}

				});
			} else if (!TextUtils.isEmpty(exercise.localAudio)) {
				playAudio(exercise.localAudio, null);
			}
		}
	}

	@Override
	public void onVolumeChanged(int factor) {
		microphoneProgressBar.postProgress((int) (-25 -(factor/127f)*50 ));
	}

	private boolean requestAudioFocus() {
		// Asks for long-term focus on the music stream. Only a granted result counts as success.
		return audioManager.requestAudioFocus(audioFocusListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	private boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public void pausePlayback() {
		if (isPlaying()) {
			player.pause();
		}
	}

	public void resumePlayback() {
		if (player != null) {
			player.start();
		}
	}

	private void stopPlayback() {
		if (isPlaying()) {
			player.stop();
		}
	}

	/**
	 * The player is reset and released, then nulled so that isPlaying, pausePlayback and the other
	 * helpers treat it as idle. Focus is abandoned only when a player existed.
	 */
	public void releasePlayer() {
		if (player != null) {
			player.reset();
			player.release();
			player = null;
			audioManager.abandonAudioFocus(audioFocusListener);
		}
	}

	/**
	 * pausedByLifecycle is set only if audio was actually playing, so onResume resumes only what
	 * this pause stopped.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (isPlaying()) {
			pausedByLifecycle = true;
			pausePlayback();
		}
	}

	/**
	 * A lifecycle pause is resumed first. Otherwise an unanswered, visible page starts the
	 * question audio. After an answer, the original button and the microphone stay disabled.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint() && pausedByLifecycle) {
			pausedByLifecycle = false;
			resumePlayback();
		} else if (getUserVisibleHint() && !answered) {
			playQuestionAudio();
		}
		if(answered){
			originalView.setClickable(false);
			microphoneProgressBar.setEnabled(false);
		}else{
			originalView.setClickable(true);
			microphoneProgressBar.setEnabled(true);
		}
	}

	
	/**
	 * Clears the attempt counters and pause flags and turns recording back on. It hides the result
	 * and answer areas, replays the question by clicking its view, and restores the plain answer
	 * text with its voice icon.
	 */
	@Override
	public void reset() {
		lowScore = false;
		released = false;
		recordCount = 0;
		replayCount = 0;
		duration = 0;
		pausedByLifecycle = false;
		pausedByFocus = false;
		originalView.setClickable(true);
		microphoneProgressBar.setEnabled(true);
		recordEnabled = true;
		
		progressLayout.setVisibility(View.GONE);
		originalView.setVisibility(View.GONE);
		nextView.setVisibility(View.GONE);
		rightView.setVisibility(View.GONE);
		questionView.performClick();
		appendVoiceIcon(answerView, R.drawable.ic_voice_white, exercise.contents.get(1));
	}

	@Override
	public void onDestroy() {
		// released is set after the player is freed. onEvaluateResult checks it to skip view
		// updates once the fragment is destroyed.
		super.onDestroy();
		releasePlayer();
		released = true;
	}
	@Override
	protected void onRecordStart() {
		super.onRecordStart();
		microphoneProgressBar.setClickable(false);
		microphoneProgressBar.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				microphoneProgressBar.setClickable(true);
			}
		}, 1000);
	}
	
	@Override
	protected void onScoreReady(float score) {
		super.onScoreReady(score);
		int intValue = 0;
		if (score < 3) {// 低于3分按0分处理
			lowScore = true;
		} else {
			intValue = Math.round(score);
		}
		answered = true;
		setProgressValue(viewHolder.scoreBar, intValue);
		// Recording stays off until reset turns it back on.
		recordEnabled = false;//出分后不再允许录音
		showResultViews();
	}

	private void showResultViews() {
		originalView.setVisibility(View.VISIBLE);
		nextView.setVisibility(View.VISIBLE);
		microphoneView.setVisibility(View.VISIBLE);
	}

	ArrayList<Float> wordScores;
	ArrayList<String> wordTexts;

	@Override
	protected void onEvaluateResult(XunFeiResult result) {
		super.onEvaluateResult(result);
		if (!released) {
			wordScores = new ArrayList<Float>();
			wordTexts = new ArrayList<String>();

			for (XunFeiSentence sentence : result.sentences) {
				if (sentence == null || TextUtils.isEmpty(sentence.content)
						|| "sil".equals(sentence.content)
						|| "silv".equals(sentence.content)
						|| "fil".equals(sentence.content))
					continue;
				for (XunFeiWord word : sentence.words) {
					if (word == null || TextUtils.isEmpty(word.content)
							|| "sil".equals(word.content)
							|| "silv".equals(word.content)
							|| "fil".equals(word.content))
						continue;
					wordScores.add(word.total_score);
					wordTexts.add(word.content);
				}
			}
			showResultText();
		}
	}
	
	
	/** 前2个字符的颜色*/
	private void highlightFirstChars(TextView tv , int color){
		SpannableString ssb =new SpannableString(tv.getText());
		ssb.setSpan(new ForegroundColorSpan(color), 0, 2, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		tv.setText(ssb);
	}

	/**
	 * A scored word's character range in the sentence, end exclusive, with the color resource
	 * chosen from its score.
	 */
	public class WordScoreRange {
		public int start;
		public int end;
		public int colorRes;
	}

	/**
	 * Ranges are found in the lowercase sentence but applied to the original-case text plus " x".
	 * A word that was not found has start -1 and is skipped. The trailing "x" becomes the voice
	 * icon, as in appendVoiceIcon.
	 */
	private void showResultText() {
		buildWordRanges(sentenceLowerText);
		String text = sentenceText + " x";
		SpannableString resultText = new SpannableString(text);
		
		for (WordScoreRange range : wordRanges) {
			if (range.start >= 0 && range.end >= 0) {
				resultText.setSpan(new ForegroundColorSpan(getResources()
						.getColor(range.colorRes)), range.start, range.end,
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}

		DynamicDrawableSpan span = new DynamicDrawableSpan(
				DynamicDrawableSpan.ALIGN_BASELINE) {

			@Override
			public Drawable getDrawable() {
				Drawable d = getActivity().getResources().getDrawable(
						R.drawable.ic_voice_white);
				if (d != null) {
					d.setBounds(
							0,
							0,
							(int) getActivity()
									.getResources()
									.getDimension(R.dimen.ic_voice_width),
							(int) getActivity()
									.getResources()
									.getDimension(R.dimen.ic_voice_height));
				}
				return d;
			}
		};
		resultText.setSpan(span, text.length() - 1,
				text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// Dialog pages color the answer bubble. Sentence pages reveal and fill the separate answer
		// line.
		if (exercise.type == 11) {
			answerView.setText(resultText);
		} else {
			makeSentenceAnswerView.setVisibility(View.VISIBLE);
			makeSentenceAnswerView.setText(resultText);
		}
	}

	/**
	 * Walks left to right, skipping spaces, then searches from searchPos, so a repeated word
	 * matches its next occurrence. Below 2 is wrong, 2 up to 4 is normal, and 4 or more is
	 * perfect. In "i like tea" with scores 1.5, 3 and 4.5, the ranges are 0-1 wrong, 2-6 normal
	 * and 7-10 perfect.
	 */
	private void buildWordRanges(String baseText) {
		wordRanges = new ArrayList<ExerciseQuestionFragment.WordScoreRange>();
		int searchPos = 0;
		for (int i = 0; i < wordScores.size(); i++) {
			WordScoreRange item = new WordScoreRange();
			char space = ' ';
			while (baseText.charAt(searchPos) == space) {
				searchPos++;
			}
			int start = baseText.indexOf(wordTexts.get(i), searchPos);

			if (wordScores.get(i) < 2) {
				item.colorRes = R.color.exercise_question_wrong;
			} else if (wordScores.get(i) >= 2 && wordScores.get(i) < 4) {
				item.colorRes = R.color.exercise_question_normal;
			} else {
				item.colorRes = R.color.exercise_question_perfect;
			}

			item.start = start;
			item.end = start + wordTexts.get(i).length();

			searchPos = item.end;
			wordRanges.add(item);
		}
	}

	/**
	 * Builds a key of the form sentence::scores::words with comma-separated items. For example
	 * "hi" with score 3.5 gives "hi::3.5::hi". Scores come from the parameter and words from the
	 * wordTexts field.
	 */
	private String buildResultKey(String sentenceText,
			ArrayList<Float> wordScores) {
		StringBuilder keyBuilder = new StringBuilder();
		keyBuilder.append(sentenceText);
		keyBuilder.append("::");
		for (int i = 0; i < wordScores.size(); i++) {
			keyBuilder.append(wordScores.get(i));
			if (i < wordScores.size() - 1) {
				keyBuilder.append(",");
			}
		}
		keyBuilder.append("::");
		for (int i = 0; i < wordTexts.size(); i++) {
			keyBuilder.append(wordTexts.get(i));
			if (i < wordTexts.size() - 1) {
				keyBuilder.append(",");
			}
		}
		return keyBuilder.toString();
	}
	
	/**
	 * Called by the completion listener after a non-looping playback ends and the player is
	 * released, or when the audio fails to load.
	 */
	public interface PlaybackCallback {
		void onPlaybackFinished();
	}

}
