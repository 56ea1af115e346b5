/*
 * Runs one step of a lesson, chosen by the "step" argument: step 1 shows tips, step 2 builds a
 * ViewPager of exercise pages, and any other value shows a video. Tips and video are placed in
 * R.id.container through showFragment. For exercises, each server exercise type maps to a page
 * fragment, and a finish page is added at the end. The header progress, the line indicator and the
 * state icon follow the pager. The score lives in the host PrepareActivity's score field, which
 * setupExercises, addScore and the reset button change and which the finish dialog receives.
 * moveToNext on the last page marks the lesson done, saves status and shows that dialog, whose
 * result in onActivityResult closes the activity.
 */
package com.tordezo.prepare.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.model.Node;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.prepare.activity.WrongTitleSetActivity;
import com.tordezo.prepare.exercise.ExerciseBaseFragment;
import com.tordezo.prepare.exercise.ExerciseChoicePicForWord;
import com.tordezo.prepare.exercise.ExerciseChooseWordFragment;
import com.tordezo.prepare.exercise.ExerciseClassifyTwoFragment;
import com.tordezo.prepare.exercise.ExerciseClassifyTwoWithAudioFragment;
import com.tordezo.prepare.exercise.ExerciseFindDiffFragment;
import com.tordezo.prepare.exercise.ExerciseJigsawFragment;
import com.tordezo.prepare.exercise.ExerciseListenChooseFourFragment;
import com.tordezo.prepare.exercise.ExerciseListenChooseTwoFragment;
import com.tordezo.prepare.exercise.ExerciseListenTypingFragment;
import com.tordezo.prepare.exercise.ExerciseMakeSentencesFragment;
import com.tordezo.prepare.exercise.ExerciseMediaFragment;
import com.tordezo.prepare.exercise.ExercisePicTypingFragment;
import com.tordezo.prepare.exercise.ExerciseQuestionFragment;
import com.tordezo.prepare.exercise.ExerciseStressChooseFragment;
import com.tordezo.prepare.exercise.ExerciseTipFragment;
import com.tordezo.prepare.exercise.ExerciseTurnMatchFragment;
import com.tordezo.prepare.exercise.ExerciseUnlockFragment;
import com.tordezo.prepare.exercise.ExerciseVideoFragment;
import com.tordezo.prepare.support.OneTimeFlag;
import com.tordezo.prepare.widget.LineIndicator;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.NumberParser;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class PrepareFragment extends ExerciseMediaFragment {

	/**
	 * 介绍
	 */
	public static final int STEP_TIP = 1;

	// header
	private TextView progressLabel;
	private LineIndicator lineIndicator;

	// top
	private ImageView closeButton;

	/**
	 * Denominator of the header label; set by setExerciseCount to the number of pages, including
	 * the finish page.
	 */
	private int exerciseCount;
	// 当前已回答的题目数
	private int progressCount = 0;

	// progress
	public FrameLayout contentFrame;
	public ProgressBar progressBar;
	public TextView scoreText, progressText;
	public LinearLayout topLayout;
	private LessonDetailEntity lessonDetail;
	/**
	 * Parallel lists filled in onCreate from lessonDetail.tips, so one index refers to the same
	 * tip in all three.
	 */
	public ArrayList<String> tipIds, tipContents, tipInfos;
	/**
	 * Set in onCreate by casting the host, so this fragment must live in a PrepareActivity.
	 */
	protected PrepareActivity activity;
	private int levelId, unitId, lessonId;
	private UserProfileManger userProfileManager;

	public TextView scoreAnimView;

	public View contentView;

	public View loadingView, retryView;

	/**
	 * Set up in onCreate with the level, unit and lesson ids, and marked done by moveToNext when
	 * the last page is passed.
	 */
	private OneTimeFlag lessonTracker = new OneTimeFlag(3);
	// 练习交互fragment
	private ArrayList<ExerciseBaseFragment> exercises;
	public ExerciseFragmentPagerAdapter adapter;
	// 题目滑动ViewPager
	private  ViewPager exercisePager;
	/**
	 * Set in onDestroy and checked by the posted score animation, which can run after the fragment
	 * is gone.
	 */
	private boolean destroyed = false;

	private String lessonName = null;

	/**
	 * Sent to savePreviewStatus; stays empty when newInstance received no cId.
	 */
	private String courseId = "";

	private String fragmentTag = "PrepareFragment";

	public TextView resetButton;
	private ImageView stateIcon;
	/**
	 * Empty lessonName or cId values are not stored, so onCreate keeps its defaults of null and
	 * "".
	 */
	public static PrepareFragment newInstance(LessonDetailEntity detail, int step, String lessonName, String cId) {
		PrepareFragment fragment = new PrepareFragment();
		Bundle args = new Bundle();
		args.putSerializable("detail", detail);
		args.putInt("step", step);
		if (!TextUtils.isEmpty(lessonName)){
			args.putString("lessonName",lessonName);
		}
		if (!TextUtils.isEmpty(cId)){
			args.putString("cId",cId);
		}
		
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = (PrepareActivity) getActivity();
		if(getActivity() != null){
			userProfileManager = UserProfileManger.getInstance(getContext());

		}

		lessonDetail = (LessonDetailEntity) getArguments().getSerializable(
				"detail");
		if (getArguments().containsKey("lessonName")){
			this.lessonName = getArguments().getString("lessonName");
		}

		if (getArguments().containsKey("cId")){
			this.courseId = getArguments().getString("cId");
		}

		// Returns before ids, tip lists and lessonTracker are set, leaving the ids at 0 and the
		// lists null; the toast is skipped when no activity is attached.
		if(TextUtils.isEmpty(lessonDetail.id) ||
				TextUtils.isEmpty(lessonDetail.levelId) ||
				TextUtils.isEmpty(lessonDetail.unitId)){
			if(getActivity() != null){
				Toast.makeText(getActivity(), getString(R.string.fail), Toast.LENGTH_SHORT).show();
			}
			return;
		}

		levelId = NumberParser.parseIntOrMinusOne(lessonDetail.levelId);
		unitId = NumberParser.parseIntOrMinusOne(lessonDetail.unitId);
		lessonId = NumberParser.parseIntOrMinusOne(lessonDetail.id);
		tipContents = new ArrayList<String>();
		tipInfos = new ArrayList<String>();
		tipIds = new ArrayList<String>();
		// lessonDetail.tips must be non-null here, since it is iterated directly.
		for (LessonDetailEntity.TipAudio tipAudio : lessonDetail.tips) {
			tipIds.add(tipAudio.id);
			tipContents.add(tipAudio.content);
			tipInfos.add(tipAudio.info);
		}
		lessonTracker.init(getActivity(), getLevelId(), getUnitId(),
				getLessonId());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_prepare, container,
				false);
		// bindViews ends by calling setupStep, so the state from onCreate must be ready before the
		// view is created.
		bindViews(contentView);
		return contentView;
	}

	protected void bindViews(View root) {
		contentFrame = (FrameLayout) root.findViewById(R.id.frame_exec_content);
		scoreText = (TextView) root.findViewById(R.id.tv_score);
		progressText = (TextView) root.findViewById(R.id.txt_progress);
		progressBar = (ProgressBar) root.findViewById(R.id.progress_bar_exec);
		topLayout = (LinearLayout) root.findViewById(R.id.lin_exec_top);
		closeButton = (ImageView) root.findViewById(R.id.iv_close);
		progressLabel = (TextView) root.findViewById(R.id.tv_progress);
		lineIndicator = (LineIndicator) root.findViewById(R.id.progress_bar);
		stateIcon = (ImageView) root.findViewById(R.id.iv_state);
		resetButton = (TextView) root.findViewById(R.id.tv_reset);
		// Undoing an answer takes its earnedScore back off activity.score, marks it unanswered
		// and shows the exercise fresh.
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// exercises and exercisePager are filled only in the exercise step, and
				// onPageSelected makes this button visible only for answered pages.
				ExerciseBaseFragment baseFragment = exercises.get(exercisePager.getCurrentItem());
				baseFragment.answered = false;
				activity.score -= baseFragment.earnedScore;
				baseFragment.earnedScore = 0;
				scoreText.setText(""+activity.score);
				// Lets the page show itself fresh, as if it were first shown, now that it is
				// unanswered.
				baseFragment.onExerciseShown();
				resetButton.setVisibility(View.GONE);
				stateIcon.setImageResource(R.drawable.pre_exec_top_icon);
			}
		});
		scoreAnimView = (TextView) root.findViewById(R.id.tv_score_anim);
		loadingView = root.findViewById(R.id.v_loading);
		retryView = root.findViewById(R.id.tv_retry);
		exercisePager = (ViewPager) root.findViewById(R.id.ex_pager);

		// 初始化步骤
		setupStep();
	}

	/**
	 * 所有题目是否都已作答
	 */
	public boolean isAllAnswered() {
		// Null entries are skipped and count as answered, and an empty list returns true.
		for (ExerciseBaseFragment exerciseBaseFragment : exercises) {
			if (exerciseBaseFragment != null && !exerciseBaseFragment.answered) {
				return false;
			}
		}
		return true;
	}

	private void setupStep() {
		// getInt returns 0 when "step" is missing, so that case takes the default branch and shows
		// the video.
		int step = getArguments().getInt("step");

		switch (step) {
		case STEP_TIP:
			setupTips();
			break;
		case 2:
			setupExercises();
			break;
		default:
			setupVideo();
			break;
		}
	}

	private void updateProgressText(int currentPosition , int size) {
		// Positions are zero based and shown one based with two digits; position 0 of 12 reads
		// "01/12".
		progressText.setText(String.format("%02d/%02d", currentPosition + 1 ,
				size));
	}

	/**
	 * Updated in onPageSelected and read by onPageScrollStateChanged to find the page being
	 * dragged.
	 */
	private int currentPosition = 0;
	/**
	 * 初始化所有习题
	 */
	private void setupExercises() {
		// activity.score is the value shown in scoreText and passed to the finish dialog; each
		// lesson starts it at 50.
		activity.score = 50;
		exercises = new ArrayList<>();
		LessonDetailEntity.Exercise exerciseBeforeFinish = new LessonDetailEntity.Exercise();
		// An internal type with no server meaning that maps to ExerciseBeforeFinishFragment;
		// appended last so the finish page is the last page. Each call adds one more entry to the
		// entity's list.
		exerciseBeforeFinish.type = 127;
		lessonDetail.exercises.add(exerciseBeforeFinish);
		// Types with no case add no page, and type 2 adds none when its content is empty, so the
		// page count can be smaller than lessonDetail.exercises.
		for (LessonDetailEntity.Exercise exercise : lessonDetail.exercises) {
			switch (exercise.type) {
			case 1:
				exercises.add(ExerciseChooseWordFragment.newInstance(exercise));
				break;
			case 2:
				if (!TextUtils.isEmpty(exercise.content))
					exercises.add(ExerciseChooseWordFragment
							.newInstance(exercise));

				break;
			case 3:
				exercises.add(ExerciseChoicePicForWord.newInstance(exercise));
				break;
			case 4:
				exercises
						.add(ExerciseUnlockFragment.newInstance(exercise));
				break;
			case 5:
				exercises.add(ExerciseListenTypingFragment.newInstance(exercise));
				break;
			case 6:
				exercises.add(ExercisePicTypingFragment.newInstance(exercise));
				break;
			case 7:
				exercises.add(ExerciseListenChooseTwoFragment.newInstance(exercise));
				break;
			case 8:
				exercises.add(ExerciseListenChooseFourFragment.newInstance(exercise));
				break;
			case 9:
				exercises.add(ExerciseClassifyTwoFragment.newInstance2(exercise));
				break;
			case 10:
				exercises.add(ExerciseFindDiffFragment.newInstance(exercise));
				break;
			case 15:
				exercises.add(ExerciseStressChooseFragment.newInstance(exercise));
				break;
			case 16:
				exercises.add(ExerciseMakeSentencesFragment.newInstance(exercise));
				break;
			case 11:
				exercises.add(ExerciseQuestionFragment.newInstance(exercise));
				break;
			case 18:
				exercises.add(ExerciseTurnMatchFragment.newInstance(exercise));
				break;
			case 12:
				exercises.add(ExerciseClassifyTwoWithAudioFragment.newInstance(exercise));
				break;
			case 13:
				exercises.add(ExerciseJigsawFragment.newInstance(exercise));
				break;
			case 127:
				exercises.add(ExerciseBeforeFinishFragment.newInstance());
				break;
			default:
				break;
			}
		}
		// Each page's index equals its pager position; moveToNext compares it with size - 1 to
		// detect the last page.
		for (int i =0 ;i<exercises.size();i++){
			exercises.get(i).index = i;
		}

		final int size = exercises.size();
		progressBar.setMax(size);
		// The bar starts at 1 so the first page reads as page 1 of size.
		progressBar.setProgress(1);
		updateProgressText(0, size);

		adapter = new ExerciseFragmentPagerAdapter(getChildFragmentManager());
		adapter.addFragments(exercises);
		exercisePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}


			@Override
			public void onPageSelected(int i) {
				currentPosition = i;
				// Converts to one-based display: selecting position 2 shows "3/size" and sets the
				// bar to 3.
				showProgress(i + 1);
				progressBar.setProgress(i + 1);
				updateProgressText(i, size);
				// Answered pages offer the reset button and show a right or wrong icon; unanswered
				// pages show the neutral icon.
				if (exercises.get(i).answered){
					resetButton.setVisibility(View.VISIBLE);
					if (exercises.get(i).answeredWrong)
						stateIcon.setImageResource(R.drawable.pre_exec_top_icon_wrong);
					else
						stateIcon.setImageResource(R.drawable.pre_exec_top_icon_right);
				}else {
					resetButton.setVisibility(View.GONE);
					stateIcon.setImageResource(R.drawable.pre_exec_top_icon);
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
				// Hides the options of a ClassifyTwoWithAudio page while the pager is dragging or
				// settling, and shows them again once it is idle.
				Fragment currentFragment = exercises.get(currentPosition);
				if(currentFragment != null && currentFragment instanceof ExerciseClassifyTwoWithAudioFragment){
					ExerciseClassifyTwoWithAudioFragment exerciseClassifyTwoWithAudioFragment = (ExerciseClassifyTwoWithAudioFragment) currentFragment;
					if(i == ViewPager.SCROLL_STATE_DRAGGING || i == ViewPager.SCROLL_STATE_SETTLING){
						exerciseClassifyTwoWithAudioFragment.setOptionVisible(false);
					}else {
						exerciseClassifyTwoWithAudioFragment.setOptionVisible(true);
					}
				}
			}
		});
		// onPageSelected does not fire for the first page when the adapter is set, which is why
		// the progress for position 0 was set by hand above.
		exercisePager.setAdapter(adapter);
		contentFrame.setVisibility(View.VISIBLE);
		setExerciseCount(exercises.size());
		showProgress(1);
	}

	private void setupVideo() {
		ExerciseVideoFragment videoFragment = ExerciseVideoFragment.newInstance(lessonDetail.video,lessonName);
		showFragment(videoFragment);
	}
	public void setupTips() {
		lineIndicator.setVisibility(View.GONE);
		progressLabel.setVisibility(View.GONE);
		showClose();
		ExerciseTipFragment tipFragment = ExerciseTipFragment
				.newInstance(lessonDetail.tips);
		showFragment(tipFragment);
	}

	public void finishWithResult(int result) {
		if (activity != null) {
			activity.finishWithResult(result);
		}
	}

	public void setExerciseCount(int count) {
		this.exerciseCount = count;
		lineIndicator.setCount(count);
	}

	/**
	 * 更新进度条
	 * 
	 * @param correct
	 *            : true 前进一题，false 后退一题
	 */
	public void advanceProgress(boolean correct) {
		// progressCount starts at 0, so two correct calls show 2 of exerciseCount; it has no
		// bounds, and a wrong call at 0 gives -1.
		int displayedPosition;
		if (correct) {
			displayedPosition = ++progressCount;
		} else {
			displayedPosition = --progressCount;
		}
		showProgress(displayedPosition);
	}

	public void showProgress(int displayedPosition) {
		// The label is one based and the indicator zero based, so displayedPosition 1 selects
		// indicator 0.
		progressLabel.setText(displayedPosition + "/" + exerciseCount);
		lineIndicator.setPosition(displayedPosition - 1);
	}

	/**
	 * 进入下一道题或者直接结束该课时
	 */
	public void moveToNext(int index) {
		// With 8 pages, index 7 (the finish page) ends the lesson, and any other index moves
		// forward one page.
		if (exercises.size() - 1 == index) {
			// last exercise
			lessonTracker.markDone();
			// The status save is asynchronous; the finish dialog appears at once without waiting
			// for it.
			submitLessonFinish();
			onLessonCompleted();
		} else {
			// not last
			advanceProgress(true);
			// onPageSelected then shows the new page's own position, so the header ends up
			// following the pager position.
			exercisePager.setCurrentItem(index + 1);
		}
	}

	private void onLessonCompleted() {
		showFinishDialog(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * 提交课程完成请求，成功后广播事件
	 */
	private void submitLessonFinish() {
		// On success, posts a new Node on the default EventBus for subscribers; a failure is
		// ignored.
		ApiClient.getInstance().savePreviewStatus(getContext(), courseId, "2", new AsyncHttpClientUtil.ResponseHandler() {
			@Override
			public void onSuccess(BaseEntity entity) {

				EventBus.getDefault().post(new Node());
			}

			@Override
			public void onFailed(BaseEntity entity) {

			}
		});
	}

	private void showFinishDialog(View.OnClickListener listener) {
		FragmentManager fm = getChildFragmentManager();
		// The dialog receives the score at this moment; request code 1 is the one onActivityResult
		// matches.
		LessonFinishDialogFragment dialog = LessonFinishDialogFragment.newInstance(activity.score);
		dialog.setTargetFragment(this, 1);
		// Back and outside taps cannot close it, so only its buttons end the lesson.
		dialog.setCancelable(false);
		dialog.show(fm, "LessonFinishDialogFragment");
	}

	public void showFragment(Fragment fragment) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.container, fragment);
		// Allows the replace after the state has been saved, at the cost of possibly losing it on
		// restore.
		ft.commitAllowingStateLoss();
	}
	/**
	 * Sets the score to currentScore plus score, for example 50 + 10 = 60; the text is refreshed
	 * only when score is non-zero.
	 */
	public void addScore(int currentScore,int score){
		activity.score = currentScore + score;
		if (activity.score != currentScore){
			scoreText.setText(""+ activity.score);
		}
	}
	public void hideClose() {
		closeButton.setVisibility(View.GONE);
	}

	public void showClose() {
		closeButton.setVisibility(View.VISIBLE);
	}

	public void showScoreAnimation(final int x, final int y, final int score,
			boolean isWrong) {
		showScoreAnimation(x, y, score, isWrong, true);
	}

	public void showScoreAnimation(final int x, final int y, final int score,
								   final boolean isWrong, final boolean isDoAnim) {

		// A zero score is shown as "0" on the minus background.
		if(score > 0){
			scoreAnimView.setText("+" + score);
			scoreAnimView.setBackgroundResource(R.drawable.bg_plus_score);
		}else{
			scoreAnimView.setText("" + score);
			scoreAnimView.setBackgroundResource(R.drawable.bg_minus_score);
		}

		if (isDoAnim) {
			// Posted so the view has been laid out and its width and height are known; the
			// destroyed flag stops it after onDestroy.
			scoreAnimView.post(new Runnable() {
				@Override
				public void run() {
					if(destroyed){
						return;
					}
					int[] loc = new int[2];
					contentView.getLocationInWindow(loc);
					AnimatorSet as = new AnimatorSet();

					scoreAnimView.setVisibility(View.VISIBLE);

					// Converts window y into contentView coordinates and lifts the view by its
					// height; for y 600, top 100 and height 40, it starts at 460, or 480 when
					// wrong, then rises 40dp.
					int fromHeight = y - loc[1] - scoreAnimView.getHeight();
					if (isWrong) {
						fromHeight += scoreAnimView.getHeight() / 2;
					}

					int toHeight = fromHeight - (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
									.getDisplayMetrics());

					ObjectAnimator a1 = ObjectAnimator.ofFloat(scoreAnimView,
							"translationY", fromHeight, toHeight);
					// Start and end x are the same, so the label stays centred on x and only moves
					// upward.
					ObjectAnimator a2 = ObjectAnimator.ofFloat(scoreAnimView,
							"translationX", x - scoreAnimView.getWidth() / 2, x
									- scoreAnimView.getWidth() / 2);
					// Fades in from half opacity, holds, then fades out, all over the 1000 ms set
					// below.
					ObjectAnimator a3 = ObjectAnimator.ofFloat(scoreAnimView, "alpha", 0.5f, 1f, 1f, 0);

					as.playTogether(a1, a2, a3);
					as.setDuration(1000L);
					as.start();
				}
			});
		}
	}

	@Override
	public boolean onBackPressed() {
		// Whatever sits in R.id.container must be an ExerciseBaseFragment for this cast; in the
		// exercise step the container may be empty, and super then decides.
		ExerciseBaseFragment fragment = (ExerciseBaseFragment) getChildFragmentManager()
				.findFragmentById(R.id.container);
		if (fragment == null) {
			return super.onBackPressed();
		} else {
			return fragment.onBackPressed() || super.onBackPressed();
		}
	}

	public int getLevelId() {
		return levelId;
	}

	public int getUnitId() {
		return unitId;
	}

	public int getLessonId() {
		return lessonId;
	}

	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public void showRetry(View.OnClickListener listener) {
		retryView.setVisibility(View.VISIBLE);
		retryView.setOnClickListener(listener);
	}

	public void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the finish dialog's request code. RESULT_OK opens WrongTitleSetActivity before
		// finishing, any other result just finishes, and statisticRecords is cleared either way.
		if (requestCode == 1) {
			PrepareActivity _activity = (PrepareActivity) getActivity();
			_activity.statisticRecords.clear();
			if (resultCode == Activity.RESULT_OK) {
				Intent intent;
				intent = new Intent(_activity, WrongTitleSetActivity.class);
				startActivity(intent);
				_activity.finish();
			} else {
				_activity.statisticRecords.clear();
				_activity.finish();
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Checked by score animations already posted, which would otherwise touch views after the
		// fragment is destroyed.
		destroyed = true;
	}
}
