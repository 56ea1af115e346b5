/*
 * Runs a memory-matching exercise: the exercise's contents and answers are shuffled onto up to
 * eight word cards, shown face up during a countdown, then all flipped to face-down turn cards.
 * Setup waits until the page is both visible and resumed, and it runs once. Tapping a turn card
 * reveals its word through flipCards. The first reveal stores the partner word in selectedTag; the
 * second either keeps the pair face up or, after a delay, flips both back. When every content has
 * been paired, the counters are hidden and the exercise is marked answered, with a smile and a
 * counted answer only if no mismatch happened.
 */
package com.tordezo.business.bizexercisefragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.business.widgets.CountDownView;
import com.tordezo.http.entity.biz.BizExEntity;
import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Collections;

public class BizExerciseTurnMatchFragment extends BizExerciseBaseFragment implements
		View.OnClickListener {
	private static final String TAG = "BizExerciseTurnMatchFragment";
	private TextView tvClickTurn01, tvClickTurn02, tvClickTurn03,
			tvClickTurn04, tvClickTurn05, tvClickTurn06, tvClickTurn07,
			tvClickTurn08;
	private ImageView cryImage,smileImage;
	/**
	 * Text of the partner that the pending face-up word needs; null when no card is waiting for a
	 * match.
	 */
	private String selectedTag = null;
	/**
	 * Counts completed attempts, meaning second picks, whether they matched or not; three pairs
	 * with one miss end at 4.
	 */
	private int turnCount = 0;
	private TextView turnCountView, contentRemindView, remindView;
	private CountDownView countDownView;

	private ArrayList<String> words;
	private TextView tvWord01, tvWord02, tvWord03, tvWord04, tvWord05,
			tvWord06, tvWord07, tvWord08;
	/**
	 * Compared with exercise.contents.size() after each match to detect that every pair has been
	 * found.
	 */
	private int correctCount;
	/**
	 * On a first pick, firstSelectedView holds the tapped turn card and secondSelectedView its
	 * revealed word; a later mismatch uses them to flip that first card back.
	 */
	private TextView firstSelectedView;
	private TextView secondSelectedView;
	private View rootView;

	/**
	 * Position in the shuffled words of the next text to hand out; it only grows, so each word is
	 * placed on one card.
	 */
	private int nextWordIndex = 0;

	/**
	 * Set once the view is inflated, so a later visibility change can trigger the deferred setup;
	 * initPending turns false after initView so setup runs once.
	 */
	private boolean viewCreated = false;
	private boolean initPending = true;

	private ArrayList<TextView> wordViews;

	public static BizExerciseTurnMatchFragment newInstance(
			BizExEntity.BizEx exercise, String position) {
		BizExerciseTurnMatchFragment fragment = new BizExerciseTurnMatchFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("exercise", exercise);
		bundle.putString("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * A page that becomes visible after its view exists reruns onResume, which is where the
	 * deferred initView happens; before onCreateView the hint alone does nothing.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogUtil.info(TAG, "getUserVisibleHint       " + getUserVisibleHint());

		if (getUserVisibleHint() && viewCreated) {
			// 调用resume
			onResume();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.info(TAG, "onCreate");
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.info(TAG, "onCreateView");
		viewCreated = true;
		rootView = inflater.inflate(R.layout.biz_exercise_turn_match, container,
				false);
		TextView tv = (TextView) rootView.findViewById(R.id.biz_ex_position);
		tv.setText(getArguments().getString("position"));
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtil.info(TAG, "onViewCreated");

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because the countdown starts inside initView, gating on visibility keeps it from running
		// on an off-screen page; answered skips setup for a finished exercise.
		if (initPending && getUserVisibleHint() && !answered) {
			initView(rootView);
		}
	}

	/**
	 * Order matters: words must be loaded before showWordLayouts reads their count and before
	 * setTextForTextViews runs. Turn cards start unclickable and become clickable only when
	 * flipCards turns them up after the countdown.
	 */
	private void initView(View view) {
		LogUtil.info(TAG, "initView");

		cryImage = (ImageView) view.findViewById(R.id.biz_ex_cry);
		smileImage = (ImageView) view.findViewById(R.id.biz_ex_smile);
		remindView = (TextView) view.findViewById(R.id.tv_remind);

		loadWords();
		showWordLayouts();
		contentRemindView = (TextView) view.findViewById(R.id.tv_content_remind);
		turnCountView = (TextView) view.findViewById(R.id.turn_count);
		countDownView = (CountDownView) view.findViewById(R.id.count_down_view);

		tvClickTurn01 = (TextView) view.findViewById(R.id.tv_click_turn_01);
		tvClickTurn01.setOnClickListener(this);
		tvClickTurn01.setClickable(false);
		tvClickTurn02 = (TextView) view.findViewById(R.id.tv_click_turn_02);
		tvClickTurn02.setOnClickListener(this);
		tvClickTurn02.setClickable(false);
		tvClickTurn03 = (TextView) view.findViewById(R.id.tv_click_turn_03);
		tvClickTurn03.setOnClickListener(this);
		tvClickTurn03.setClickable(false);
		tvClickTurn04 = (TextView) view.findViewById(R.id.tv_click_turn_04);
		tvClickTurn04.setOnClickListener(this);
		tvClickTurn04.setClickable(false);
		tvClickTurn05 = (TextView) view.findViewById(R.id.tv_click_turn_05);
		tvClickTurn05.setOnClickListener(this);
		tvClickTurn05.setClickable(false);
		tvClickTurn06 = (TextView) view.findViewById(R.id.tv_click_turn_06);
		tvClickTurn06.setOnClickListener(this);
		tvClickTurn06.setClickable(false);
		tvClickTurn07 = (TextView) view.findViewById(R.id.tv_click_turn_07);
		tvClickTurn07.setOnClickListener(this);
		tvClickTurn07.setClickable(false);
		tvClickTurn08 = (TextView) view.findViewById(R.id.tv_click_turn_08);
		tvClickTurn08.setOnClickListener(this);
		tvClickTurn08.setClickable(false);

		tvWord01 = (TextView) view.findViewById(R.id.tv_01);
		tvWord01.setOnClickListener(this);
		tvWord02 = (TextView) view.findViewById(R.id.tv_02);
		tvWord02.setOnClickListener(this);
		tvWord03 = (TextView) view.findViewById(R.id.tv_03);
		tvWord03.setOnClickListener(this);
		tvWord04 = (TextView) view.findViewById(R.id.tv_04);
		tvWord04.setOnClickListener(this);
		tvWord05 = (TextView) view.findViewById(R.id.tv_05);
		tvWord05.setOnClickListener(this);
		tvWord06 = (TextView) view.findViewById(R.id.tv_06);
		tvWord06.setOnClickListener(this);
		tvWord07 = (TextView) view.findViewById(R.id.tv_07);
		tvWord07.setOnClickListener(this);
		tvWord08 = (TextView) view.findViewById(R.id.tv_08);
		tvWord08.setOnClickListener(this);

		wordViews = new ArrayList<>();
		//add 8 wordViews to the list
		wordViews.add(tvWord01);
		wordViews.add(tvWord02);
		wordViews.add(tvWord03);
		wordViews.add(tvWord04);
		wordViews.add(tvWord05);
		wordViews.add(tvWord06);
		wordViews.add(tvWord07);
		wordViews.add(tvWord08);

		//set text for each view
		setTextForTextViews();

		// Cleared before the countdown starts, so a further onResume does not rebuild the cards.
		initPending = false;
		//开始倒计时
		startCountDown();
	}

	//based on the number of words, show the corresponding word layout
	private void showWordLayouts() {

		View llWord01 = this.findView(R.id.ll_word_01);
		View llWord02 = this.findView(R.id.ll_word_02);
		View llWord03 = this.findView(R.id.ll_word_03);
		View llWord04 = this.findView(R.id.ll_word_04);

		ArrayList<View> layouts = new ArrayList<>();
		layouts.add(llWord01);
		layouts.add(llWord02);
		layouts.add(llWord03);
		layouts.add(llWord04);

		// Each row holds two cards: six words give 6 / 2 = 3 rows, so ll_word_01 to ll_word_03 are
		// shown. The list has four rows, so it assumes at most eight words.
		int wordLayoutNum = words.size() / 2;
		for (int i = 0; i < wordLayoutNum; i++) {
			View layout = layouts.get(i);
			layout.setVisibility(View.VISIBLE);
		}
	}

	private void setTextForTextViews() {
		LogUtil.info(TAG, "setTextForTextViews");

		// Loops over the word count, not the eight views, so on smaller exercises the trailing
		// views receive no text or tag.
		for (int i = 0; i < words.size(); i++) {
			setTextForTextView(wordViews.get(i));
		}
	}

	//翻牌
	private void flipCards(final TextView frontView, final TextView backView, final boolean resume) {
		// Two 200 ms stages: the front turns from 0 to -90 degrees, edge-on; then the back becomes
		// visible and turns from 90 to 0, so a flip takes 400 ms. Both views are unclickable
		// during the first stage and clickable after it. The front is hidden only when the second
		// stage ends.
		ObjectAnimator outAnimator = ObjectAnimator.ofFloat(frontView, "rotationY", 0f, -90f);
		outAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				frontView.setClickable(false);
				backView.setClickable(false);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				backView.setVisibility(View.VISIBLE);
				frontView.setClickable(true);
				backView.setClickable(true);
				ObjectAnimator inAnimator = ObjectAnimator.ofFloat(backView, "rotationY", 90f, 0f);
				inAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						frontView.setVisibility(View.INVISIBLE);
						// resume re-enables all eight turn cards, releasing the lock that a
						// mismatch sets.
						if (resume) {
							setTurnButtonsClickable(true);
						}

					}
				});
				inAnimator.setDuration(200);
				inAnimator.start();
			}
		});
		outAnimator.setDuration(200);
		outAnimator.start();
	}

	//开始倒计时
	private void startCountDown() {
		// Counts from 8 down to 0. onFinish then flips every word card face down, including cards
		// in hidden rows.
		countDownView.setCountRange(8, 0);
		countDownView.setAnimationStyle("from_top");
		countDownView.setOnTimeListener(new CountDownView.OnTimeListener() {


			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				//8个按钮设置翻转动画
				setTurnAnimations();

				//隐藏倒计时动画并且提示相关内容以及翻牌操作
				countDownView.setVisibility(View.GONE);
				remindView.setText("根据单词和词义翻面");
				contentRemindView.setText("翻牌次数");
				turnCountView.setText("" + turnCount);
			}

		});
		countDownView.start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void setTurnAnimations() {
		LogUtil.info(TAG, "setTurnAnimations");


		flipCards(tvWord01, tvClickTurn01, false);
		flipCards(tvWord02, tvClickTurn02, false);
		flipCards(tvWord03, tvClickTurn03, false);
		flipCards(tvWord04, tvClickTurn04, false);
		flipCards(tvWord05, tvClickTurn05, false);
		flipCards(tvWord06, tvClickTurn06, false);
		flipCards(tvWord07, tvClickTurn07, false);
		flipCards(tvWord08, tvClickTurn08, false);


	}

	//imagine all contents and answers combined in a set, add all elements to a list, shuffle them
	private void loadWords() {
		// contents[i] and answers[i] form pair i; both lists go into one list and are shuffled, so
		// a pair's two halves land in random card positions.
		words = new ArrayList<String>();
		for (String str : exercise.contents) {
			words.add(str);
		}
		for (String str : exercise.answers) {
			words.add(str);
		}
		Collections.shuffle(words);
	}

	//set text for textview and set the corresponding tag to it
	private void setTextForTextView(TextView tv) {
		LogUtil.info(TAG, "setTextForTextView");
		// Handles more views than words: the view keeps its existing text and gets no tag.
		if (nextWordIndex >= words.size()) {
			LogUtil.error(TAG, "setTextForTextView  index > wordSet.size ,return");
			return;
		}
		String word = words.get(nextWordIndex);
		tv.setText(word);
		nextWordIndex++;

		// Tags each card with its partner's text. With contents ["cat"] and answers ["gato"], the
		// card showing "cat" gets tag "gato", and the "gato" card gets tag "cat". A card matching
		// neither list keeps a null tag.
		for(int i=0;i<exercise.contents.size();i++){
			if(tv.getText().equals(exercise.contents.get(i))){
				tv.setTag(exercise.answers.get(i));
			}else if(tv.getText().equals(exercise.answers.get(i))){
				tv.setTag(exercise.contents.get(i));
			}
		}

	}

	@Override
	public void onClick(View v) {
		LogUtil.info(TAG, "onClick  v.tag=" + v.getTag());
		// A turn card starts or completes a pick; tapping a face-up word card tries to cancel the
		// pending pick.
		switch (v.getId()) {
			case R.id.tv_click_turn_01:
				executeJudge(tvClickTurn01, tvWord01);
				break;
			case R.id.tv_01:
				cancelSelected(tvWord01, tvClickTurn01);
				break;
			case R.id.tv_click_turn_02:
				executeJudge(tvClickTurn02, tvWord02);
				break;
			case R.id.tv_02:
				cancelSelected(tvWord02, tvClickTurn02);
				break;
			case R.id.tv_click_turn_03:
				executeJudge(tvClickTurn03, tvWord03);
				break;
			case R.id.tv_03:
				cancelSelected(tvWord03, tvClickTurn03);
				break;
			case R.id.tv_click_turn_04:
				executeJudge(tvClickTurn04, tvWord04);
				break;
			case R.id.tv_04:
				cancelSelected(tvWord04, tvClickTurn04);
				break;
			case R.id.tv_click_turn_05:
				executeJudge(tvClickTurn05, tvWord05);
				break;
			case R.id.tv_05:
				cancelSelected(tvWord05, tvClickTurn05);
				break;
			case R.id.tv_click_turn_06:
				executeJudge(tvClickTurn06, tvWord06);
				break;
			case R.id.tv_06:
				cancelSelected(tvWord06, tvClickTurn06);
				break;
			case R.id.tv_click_turn_07:
				executeJudge(tvClickTurn07, tvWord07);
				break;
			case R.id.tv_07:
				cancelSelected(tvWord07, tvClickTurn07);
				break;
			case R.id.tv_click_turn_08:
				executeJudge(tvClickTurn08, tvWord08);
				break;
			case R.id.tv_08:
				cancelSelected(tvWord08, tvClickTurn08);
				break;

			default:
				break;
		}
	}

	private void cancelSelected(TextView tv, TextView targetClickTurn) {
		LogUtil.info(TAG, "cancelSelected");
		// Only a card whose tag equals selectedTag can be flipped back. When the words are
		// distinct, that is the card that started the pending pick; it returns to its turn card
		// and the selection clears.
		if (selectedTag == null
				|| !selectedTag.equals(tv.getTag().toString())) {
			return;
		} else {
			flipCards(tv, targetClickTurn, false);
			selectedTag = null;
			secondSelectedView = null;
			firstSelectedView = null;
		}
	}

	/**
	 * Reveals the tapped card, then judges by tags: the first pick records the partner text, and
	 * the second compares its own text with it.
	 */
	private void executeJudge(final TextView tvClickTurn, final TextView tvWord) {
		LogUtil.info(TAG, "executeJudge");
		tvClickTurn.setClickable(false);
		flipCards(tvClickTurn, tvWord, false);
		//如果当前选中的按钮不是空的
		if (tvWord.getTag() != null) {

			//如果上一次没有选中按钮
			if (selectedTag == null) {
				selectedTag = tvWord.getTag().toString();

				firstSelectedView = tvClickTurn;
				secondSelectedView = tvWord;
			} else {

				//如果相匹配
				if (tvWord.getText().toString().equals(selectedTag)) {
					selectedTag = null;
					flipCards(tvClickTurn, tvWord, false);

					turnCount++;
					correctCount++;
					activity.playSound(R.raw.right);

					//所有单词全部配对成功，结束
					if (correctCount == exercise.contents.size()) {
						countDownView.postDelayed(new Runnable() {
							@Override
							public void run() {

								if(!mistaken){
									smileImage.setVisibility(View.VISIBLE);
									activity.countAnswer();
								}
								contentRemindView.setVisibility(View.GONE);
								turnCountView.setVisibility(View.GONE);

								answered = true;
							}
						}, 500);

					}

				}
				//如果不相匹配
				else {
					// Mismatch: all turn cards are locked, and after 1500 ms both revealed words
					// flip back. Those flips pass resume=true, so the cards unlock when they
					// finish, about 400 ms later.
					selectedTag = null;
					setTurnButtonsClickable(false);
					flipCards(tvClickTurn, tvWord, false);
					tvClickTurn.postDelayed(new Runnable() {
						@Override
						public void run() {
							flipCards(secondSelectedView, firstSelectedView, true);
							flipCards(tvWord, tvClickTurn, true);
							tvClickTurn.setClickable(true);
						}
					}, 1500);
					turnCount++;
					mistaken = true;
					activity.playSound(R.raw.wrong);
				}
			}
			// Refreshes the attempt counter after every judged pick, including a first pick that
			// leaves it unchanged.
			turnCountView.setText("" + turnCount);
		}
	}

	private void setTurnButtonsClickable(boolean clickable) {
		if (clickable) {
			tvClickTurn01.setClickable(true);
			tvClickTurn02.setClickable(true);
			tvClickTurn03.setClickable(true);
			tvClickTurn04.setClickable(true);
			tvClickTurn05.setClickable(true);
			tvClickTurn06.setClickable(true);
			tvClickTurn07.setClickable(true);
			tvClickTurn08.setClickable(true);
		} else {
			tvClickTurn01.setClickable(false);
			tvClickTurn02.setClickable(false);
			tvClickTurn03.setClickable(false);
			tvClickTurn04.setClickable(false);
			tvClickTurn05.setClickable(false);
			tvClickTurn06.setClickable(false);
			tvClickTurn07.setClickable(false);
			tvClickTurn08.setClickable(false);
		}
	}

}
