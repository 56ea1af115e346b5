/*
 * Runs a dictation exercise in which the user plays a clip and taps word tiles in the order given
 * by exercise.answers. setupViews fills the answer row and the option grid, and wires the play
 * button through initAudio to playAudio, which gets a MediaPlayer from the host and drives a pie
 * progress animation. onClick checks each tap against answers[answerIndex]. A match flies the tile
 * to its slot through animateAnswerTransfer and advances the index; a miss records the joined
 * answer and marks the attempt wrong. Once the index reaches the answer count, the options are
 * locked, the next button fades in, and the last flight to land replays the audio and shows the
 * answer card.
 */
package com.tordezo.prepare.exercise;

import com.nineoldandroids.animation.Animator;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.prepare.support.ShakeAnimator;
import com.tordezo.prepare.widget.PieProgressView;
import com.tordezo.prepare.widget.TransferManager;
import com.tordezo.prepare.widget.TransferManager.TransferInfo;
import com.tordezo.prepare.widget.TransferManager.TransferListener;
import com.tordezo.prepare.widget.ViewTransferLayer;
import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NumberParser;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 听写：听音频，按顺序选择单词组成答案
 */
public class ExerciseListenTypingFragment extends ExerciseBaseFragment implements OnClickListener {

	/**
	 * The audio is queued only when the page is visible, the view exists (viewCreated), and the
	 * exercise has not been answered.
	 */
	private static final String TAG = ExerciseListenTypingFragment.class.getName();
	/**
	 * All answer words joined with no separator, e.g. ["I","am"] gives "Iam"; this string is shown
	 * on the answer card and is what gets recorded on a wrong tap.
	 */
	private StringBuilder answerBuilder; // 正确答案
	/**
	 * Index of the next expected word in exercise.answers and also of its slot in answersLayout;
	 * it equals answers.size() once every word is placed.
	 */
	private int answerIndex = 0; // 当前回答正确组成正确答案的单词索引
	private boolean viewCreated = false; // 视图是否已创建
	private View rootView; // Fragment 创建的页面
	private View nextButton;
	private PieProgressView progressBar; // 饼状进度条
	public MediaPlayer mediaPlayer; // 播放器
	private View progressButton; // 播放按钮
	private LinearLayout answersLayout; // 展示正确答案的布局
	private TextView answersText; // 正确答案文本
	private View answerCard; // 答案卡片
	/**
	 * Created once in onCreate and not cleared by reset, so a given answer string is recorded at
	 * most once for this fragment instance.
	 */
	private List<String> wrongAnswers; // 收集答错
	private GridLayout optionsLayout; // 待选答案布局
	/**
	 * Set only when exercise.score is non-null, so otherwise it keeps its previous value (0 at
	 * first).
	 */
	private int starScore;
	/**
	 * At most one progress animation runs at a time; playAudio cancels the old one before creating
	 * a new one.
	 */
	private ValueAnimator progressAnimator;

	@Override
	public void reset() {
		// Clearing this lets a clean retry earn starScore again.
		answeredWrong = false; // 是否有过错误
		answerIndex = 0; // 正确答案索引
		setupViews(rootView);
		// Replays the clip right away through the listener that setupViews installed.
		progressButton.performClick();
	}

	public static ExerciseListenTypingFragment newInstance(LessonDetailEntity.Exercise exercise) {
		ExerciseListenTypingFragment fragment = new ExerciseListenTypingFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("exercise", exercise);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// viewCreated is only set once onCreateView has run, so becoming visible before the view
		// exists does not start playback.
		if (getUserVisibleHint() && viewCreated) {
			onResume();
		}
		// When the page is hidden after audio has been played, the player is loaded again from the
		// last path through host.prepareMediaPlayer.
		if (!getUserVisibleHint() && !TextUtils.isEmpty(audioPath)) {
			mediaPlayer = host.prepareMediaPlayer(audioPath, null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		wrongAnswers = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setContentLayout(R.layout.fragment_exercise_listen_typing);
		viewCreated = true;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initLayout(View view) {
		this.rootView = view;
		setupViews(view);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The click is posted 100 ms later rather than performed directly; answered pages never
		// auto-play.
		if (getUserVisibleHint() && !answered) {
			progressButton.postDelayed(new Runnable() {
				@Override
				public void run() {
					progressButton.performClick();
				}
			}, 100);
		}
	}

	/**
	 * 初始化数据,控件
	 */
	private void setupViews(View view) {
		// A null score leaves starScore unchanged rather than resetting it.
		if(exercise.score != null){
			starScore = NumberParser.parseIntOrMinusOne(exercise.score);
		}

		answersLayout = (LinearLayout) view.findViewById(R.id.answers_layout);
		optionsLayout = (GridLayout) view.findViewById(R.id.options_layout);
		progressBar = (PieProgressView) view.findViewById(R.id.circle_progress_bar);
		nextButton = view.findViewById(R.id.tv_next);
		progressButton = view.findViewById(R.id.circle_progress_btn);
		answerCard = view.findViewById(R.id.cd_answer);
		answersText = (TextView) view.findViewById(R.id.answers_tv);

		answerBuilder = new StringBuilder();
		for (String s : exercise.answers) {
			answerBuilder.append(s);
		}
		answersText.setText(answerBuilder);

		// Cleared first because reset calls setupViews again on the same rootView; without this
		// the slots would be duplicated.
		answersLayout.removeAllViews();
		for (String answer : exercise.answers) {
			// One slot per answer word, in answer order, with its card hidden until that word is
			// picked correctly.
			ViewGroup item = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.item_prepare_fm_e_lt_optionview, answersLayout, false);
			TextView tv = (TextView) item.findViewById(R.id.tv);
			View cdItem = item.findViewById(R.id.cd_item_answer);
			tv.setText(answer);
			cdItem.setVisibility(View.INVISIBLE);
			answersLayout.addView(item);
		}

		// The grid's cells come from the layout file. A TextView is created only if a cell is
		// empty, so a reset reuses the existing tiles. Only the first contents.size() tiles get
		// text and this fragment as click listener, which also re-attaches listeners that earlier
		// correct picks removed.
		for (int i = 0; i < optionsLayout.getChildCount(); i++) {
			FrameLayout frameLayout = (FrameLayout) optionsLayout.getChildAt(i);
			TextView tv = (TextView) frameLayout.getChildAt(0);
			if (tv == null) {
				tv = new TextView(getActivity());
				tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				tv.setBackgroundResource(R.drawable.selector_prepare_fm_e_lt);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(18);
				tv.setTextColor(getResources().getColor(R.color.prepare_tip_content_text_color));
				frameLayout.addView(tv);
			}
			if (i < exercise.contents.size()) {
				tv.setText(exercise.contents.get(i));
				tv.setOnClickListener(this);
			}
		}

		// An AnimatorSet's duration applies to each child, so the sequence below runs five 1200 ms
		// steps, about 6 s in all. The scaleX 1→1 step only holds the card for one step.
		ObjectAnimator il = ObjectAnimator.ofFloat(optionsLayout, "alpha", new float[] { 0F, 1F }); // 待选答案显示动画增量
		ObjectAnimator il2 = ObjectAnimator.ofFloat(answerCard, "alpha", new float[] { 1F, 0F }); // 答案卡片隐藏动画增量
		ObjectAnimator il3 = ObjectAnimator.ofFloat(answersLayout, "alpha", new float[] { 0F, 1F }); // 正确答案显示动画程度
		ObjectAnimator il4 = ObjectAnimator.ofFloat(answerCard, "scaleX", new float[] { 1F, 1F }); // 答案卡片缩放程序
		ObjectAnimator il5 = ObjectAnimator.ofFloat(answersLayout, "scaleX", new float[] { 0.1F, 1F }); // 准确答案缩放程度
		AnimatorSet as = new AnimatorSet();
		as.setDuration(1200).playSequentially(il, il4, il5, il2, il3);
		as.start();

		// The card stays GONE until the final flight is removed in animateAnswerTransfer, which
		// makes it visible again.
		answerCard.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		initAudio(exercise.localAudio);
	}

	/**
	 * 点击播放按钮时播放音频
	 */
	private void initAudio(final String path) {
		LogUtil.error(TAG, "initAudio path=" + path);

		progressButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.error(TAG, "initAudio onClick=");
				// An empty or null path makes the play button do nothing.
				if (!TextUtils.isEmpty(path)) {
					playAudio(path);
				}
			}
		});
	}

	private void playAudio(String soundUrl) {
		LogUtil.error(TAG, "playAudio");
		// Stored so setUserVisibleHint can prepare the player again from this path when the page
		// is hidden.
		audioPath = soundUrl;
		mediaPlayer = host.prepareMediaPlayer(soundUrl, null);
		// If the host gives no player, the method returns before touching the progress animation.
		if (null == mediaPlayer) {
			LogUtil.error(TAG, "playAudio mMediaPlayer == null return;");
			return;
		}

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The progress animator has already been started below with its default duration.
				// Once the clip is prepared, its duration is reset to the clip length, so the pie
				// finishes together with the audio.
				progressAnimator.setDuration(mp.getDuration());
				mp.start();
			}
		});

		if (progressAnimator != null) {
			progressAnimator.cancel();
		}
		// Values 0 to 360 are passed to progressBar.setScale on each frame.
		progressAnimator = ValueAnimator.ofInt( 0, 360 );
		progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				progressBar.setScale(value);
			}
		});

		progressAnimator.start();
	}

	/**
	 * 单个单词的点击事件
	 */
	@Override
	public void onClick(View v) {
		TextView tv = (TextView) v;
		// Only the tile text is compared, so any tile whose text equals the next expected word is
		// accepted, including a duplicate word.
		if (tv.getText().toString().equals(exercise.answers.get(answerIndex))) { // 回答正确
			// Removing the listener ensures a tile counts only once; setupViews restores it on
			// reset.
			v.setOnClickListener(null);
			// The slot at the same index as the accepted word, because setupViews added the slots
			// in answer order.
			View answerItem = answersLayout.getChildAt(answerIndex);
			View cdItem = answerItem.findViewById(R.id.cd_item_answer);
			host.playSound(R.raw.right);
			animateAnswerTransfer(tv, cdItem);
			// Incremented after the transfer starts; the transfer's onRemoved callback reads this
			// value later to detect the last word.
			answerIndex++;
		} else { // 回答错误
			// The whole joined answer is recorded, not the tapped word, so several wrong taps
			// record it only once.
			if (!wrongAnswers.contains(answerBuilder.toString())) {
				wrongAnswers.add(answerBuilder.toString());
				recordWrongAnswer(answerBuilder.toString());
			}
			answeredWrong = true;
			host.playSound(R.raw.wrong);
			// The tile's parent FrameLayout shakes; when the shake ends the tile's background
			// selector is set again.
			ShakeAnimator.shakeWithListener((ViewGroup) tv.getParent(), new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					tv.setBackgroundResource(R.drawable.selector_prepare_fm_e_lt);
				}
			});
		}

		// Checked after both branches, but it can only become true right after the last correct
		// pick.
		if (answerIndex >= exercise.answers.size()) {
			// Every tile is disabled so nothing can be tapped while the closing animation runs.
			for (int i = 0; i < optionsLayout.getChildCount(); i++) {
				FrameLayout frameLayout = (FrameLayout) optionsLayout.getChildAt(i);
				if (frameLayout.getChildAt(0) != null) {
					TextView tv0 = (TextView) frameLayout.getChildAt(0);
					tv0.setOnClickListener(null);
					tv0.setClickable(false);
				}
			}

			ObjectAnimator il = ObjectAnimator.ofFloat(optionsLayout, "alpha", new float[] { 1F, 0F }); // 待选答案隐藏动画增量
			ObjectAnimator il8 = ObjectAnimator.ofFloat(nextButton, "alpha", new float[] { 0F, 1F }); // 下一步按钮显示动画增量
			AnimatorSet as3 = new AnimatorSet();
			as3.setDuration(1200);
			// After a 1200 ms delay the options fade out over 1200 ms and the next button then
			// fades in over 1200 ms, so the button starts to appear about 2.4 s after the last
			// correct tap.
			as3.setStartDelay(1200);
			as3.playSequentially(il, il8);
			il8.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					nextButton.setVisibility(View.VISIBLE);
					// Set when the fade-in starts; from then on onResume no longer auto-plays the
					// clip.
					answered = true;

					if (!answeredWrong) {
						// Score is added only when no wrong tap happened since the last reset.
						addScore(activity.score, starScore);
					}

					nextButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							goNext();
						}
					});

				}
			});
			as3.start();
		}

	}

	/**
	 * 正确答案飞出
	 */
	private void animateAnswerTransfer(final View view, final View view2) {
		// Window coordinates are used for both ends so the flying copy in the activity's transfer
		// layer lines up with the source tile and the target slot.
		int[] location1 = new int[2];
		view.getLocationInWindow(location1);
		int[] location2 = new int[2];
		view2.getLocationInWindow(location2);

		// Requires the host activity to be a PrepareActivity, which owns the transfer layer.
		final PrepareActivity activity = (PrepareActivity) getActivity();
		final ViewTransferLayer transferLayer = activity.getTransferLayer();
		final TransferManager animator = TransferManager.getInstance();
		// The start size uses the tile's laid-out width and height, while the end size uses the
		// slot card's measured size, since the card is INVISIBLE but still measured.
		TransferInfo transferInfo = new TransferInfo(view, location1[0], location1[1], view.getWidth(), view.getHeight(), location2[0], location2[1], view2.getMeasuredWidth(), view2.getMeasuredHeight());
		transferInfo.setFadeDuration(1);

		animator.transferOne(transferLayer, transferInfo, true, new TransferListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onEnd() {
				// The slot card is revealed when the flight ends, so the word appears to land in
				// its slot.
				view2.setVisibility(View.VISIBLE);
			}

			@Override
			public void onRemoved() {
				// This runs for every removed flight, but acts only once all words are placed and
				// no flight is left in the layer, i.e. after the last one is gone.
				if (answerIndex >= exercise.answers.size() && transferLayer.getChildCount() <= 0) {
					// Replays the clip while the answer card appears.
					progressButton.performClick();
					answerCard.setVisibility(View.VISIBLE);
					// The answer card fades in and shrinks from double width while the slot row
					// fades out and narrows to a tenth, all at the same time.
					ObjectAnimator il = ObjectAnimator.ofFloat(answerCard, "alpha", new float[] { 0F, 1F }); // 答案卡片显示动画程度
					ObjectAnimator il2 = ObjectAnimator.ofFloat(answersLayout, "alpha", new float[] { 1F, 0F }); // 正确答案隐藏动画程度
					ObjectAnimator il3 = ObjectAnimator.ofFloat(answerCard, "scaleX", new float[] { 2F, 1F }); // 答案卡片缩放程度
					ObjectAnimator il4 = ObjectAnimator.ofFloat(answersLayout, "scaleX", new float[] { 1F, 0.1F }); // 准确答案缩放程度
					AnimatorSet as = new AnimatorSet();
					as.playTogether(il2, il3, il4, il);
					as.start();

				}
			}
		});
	}

}
