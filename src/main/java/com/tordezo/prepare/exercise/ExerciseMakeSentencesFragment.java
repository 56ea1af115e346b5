/*
 * Runs a sentence-building exercise: exercise.content is split on spaces and shuffled into tiles
 * in startLayout, while endLayout gets one invisible slot per word in the right order. A tapped
 * tile is accepted only if its text equals the next word, words[answerIndex + 1]. An accepted tile
 * flies to the slot at the new answerIndex, the slot is shown, and the tile fades out.
 * completedBuilder grows by each landed word, and when its length reaches that of the joined
 * sentence the tiles are hidden, the slots turn green, the next button appears and the score may
 * be added. A wrong tap records the whole sentence and shakes the tile.
 */
package com.tordezo.prepare.exercise;

import com.nineoldandroids.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.prepare.support.ShakeAnimator;
import com.tordezo.prepare.widget.FlowLayout;
import com.tordezo.prepare.widget.TransferManager;
import com.tordezo.prepare.widget.TransferManager.TransferInfo;
import com.tordezo.prepare.widget.TransferManager.TransferListener;
import com.tordezo.prepare.widget.ViewTransferLayer;
import com.tordezo.tool.R;
import com.tordezo.util.NumberParser;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 造句练习
 */
public class ExerciseMakeSentencesFragment extends ExerciseBaseFragment {

	/**
	 * The sentence words in their correct order; slot i in endLayout holds words[i].
	 */
	private String[] words; // 单词序列
	private StringBuilder sentenceBuilder; // 句子成型拼接（没有空格）
	private StringBuilder pickedBuilder; // 已挑选（没有空格）
	private StringBuilder completedBuilder; // 已完成
	/**
	 * Index of the last correctly placed word, so -1 means none yet and words[answerIndex + 1] is
	 * the next expected word.
	 */
	private int answerIndex = -1;// 当前正确答案索引
	private View rootView;
	private ArrayList<String> shuffledWords; // 乱序单词
	private LayoutInflater inflater;
	private FlowLayout startLayout; // 起始布局
	private FlowLayout endLayout; // 终点布局
	private View nextButton; // 下一步
	private TransferManager.TransferInfo flyParams;
	private ViewTransferLayer transferLayer;
	private TransferManager flyAnimator; // 动画执行类
	private int starScore;

	/**
	 * startLayout was hidden on completion. initLayout reshuffles the words and rebuilds both
	 * layouts.
	 */
	@Override
	public void reset() {
		answeredWrong = false;
		answerIndex = -1;// 当前正确答案索引

		startLayout.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.GONE);
		initLayout(rootView);
	}

	public static ExerciseMakeSentencesFragment newInstance(LessonDetailEntity.Exercise exercise) {
		ExerciseMakeSentencesFragment fragment = new ExerciseMakeSentencesFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("exercise", exercise);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Splits the sentence into words and shuffles them
	 */
	private void prepareWords() {
		// A split on single spaces, so two spaces in a row produce an empty-string word with its
		// own tile and slot.
		words = exercise.content.split(" ");
		shuffledWords = new ArrayList<>();
		sentenceBuilder = new StringBuilder();
		for (String word : words) {
			shuffledWords.add(word);
			sentenceBuilder.append(word);
		}
		// Only the tile order is shuffled; words and sentenceBuilder keep the original order.
		Collections.shuffle(shuffledWords);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		setContentLayout(R.layout.fragment_exercise_make_sentences);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void initLayout(View view) {
		this.rootView = view;
		if(exercise.score != null){
			// A null score leaves starScore at its previous value.
			starScore = NumberParser.parseIntOrMinusOne(exercise.score);
		}

		pickedBuilder = new StringBuilder();
		completedBuilder = new StringBuilder();

		// Requires the host activity to be a PrepareActivity, which owns the overlay used for the
		// flying tiles.
		transferLayer = ((PrepareActivity) getActivity()).getTransferLayer();
		flyAnimator = TransferManager.getInstance();

		prepareWords();

		startLayout = (FlowLayout) view.findViewById(R.id.ll_start);
		// Cleared because reset calls initLayout again; endLayout is cleared further down for the
		// same reason.
		startLayout.removeAllViews();
		endLayout = (FlowLayout) view.findViewById(R.id.ll_end);
		nextButton = view.findViewById(R.id.tv_next);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goNext();
			}
		});

		// 文字初始化
		for (final String item : shuffledWords) {
			final RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.tv_sentence, startLayout, false);
			final TextView tv = (TextView) rl.findViewById(R.id.tv_item);
			final TextView hiddenTv = (TextView) rl.findViewById(R.id.tv_item01);
			tv.setText(item);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View view) {
					// The hidden copy under the tile is shown on every tap, right or wrong; only a
					// correct pick changes its background.
					hiddenTv.setVisibility(View.VISIBLE);
					final int[] startLocation = new int[2];
					final int endLocation[] = new int[2];

					// Positions are read in a posted runnable, on a later message-queue turn,
					// after the visibility change above.
					view.post(new Runnable() {
						@Override
						public void run() {
							view.getLocationInWindow(startLocation);
							endLayout.getLocationInWindow(endLocation);
							final String pickedWord = ((TextView) view).getText().toString();

							// This word is appended before the check and removed again in the
							// wrong branch, so the builder holds only accepted words.
							pickedBuilder.append(pickedWord);

							// A pick is correct when the picked word equals the next word of the
							// sentence in order.
							if (answerIndex + 1 < words.length && pickedWord.equals(words[answerIndex + 1])) {// 回答正确
								host.playSound(R.raw.right);
								hiddenTv.setBackgroundResource(R.drawable.lt_tv_white_pressed);
								// Made unclickable at once so a second tap during the flight
								// cannot be counted again.
								view.setClickable(false);
								
								answerIndex++;
								// The slot for this word, at the same index as the word in words,
								// because addAnswerSlots added slots in sentence order.
								final TextView childAt = (TextView) endLayout.getChildAt(answerIndex);
								childAt.post(new Runnable() {

									@Override
									public void run() {
										int[] endLocationI = new int[2];
										childAt.getLocationInWindow(endLocationI);
										// The tile's own size is used for both ends, so the flying
										// copy keeps its size while it moves to the slot's window
										// position.
										flyParams = new TransferInfo(view, startLocation[0], startLocation[1], view.getWidth(), view.getHeight(), endLocationI[0], endLocationI[1],
												view.getMeasuredWidth(), view.getMeasuredHeight());
										// Fading is turned off here; the source tile is faded by
										// the alpha animation in onEnd instead.
										flyParams.setFadeOut(false);

										flyAnimator.transferOne(transferLayer, flyParams, true, new TransferListener() {

											@Override
											public void onStart() {

											}

											@Override
											public void onRemoved() {

											}

											@Override
											public void onEnd() {
												childAt.setVisibility(View.VISIBLE);
												// After landing, the slot text appears and the
												// source tile fades out. The tile was made
												// unclickable when the pick was accepted.
												ObjectAnimator il = ObjectAnimator.ofFloat(view, "alpha", new float[] { 1F, 0F });
												il.addListener(new AnimatorListenerAdapter() {
													@Override
													public void onAnimationEnd(Animator animation) {
														super.onAnimationEnd(animation);
														view.setClickable(false);
														completedBuilder.append(pickedWord);

														if (completedBuilder.toString().length() == sentenceBuilder.toString().length()) {
															startLayout.setVisibility(View.GONE);

															// 完成句子设置成绿色
															for (int i = 0; i < endLayout.getChildCount(); i++) {
																TextView tv = (TextView) endLayout.getChildAt(i);
																tv.setTextColor(Color.parseColor("#37B29D"));
															}

															nextButton.setVisibility(View.VISIBLE);
															answered = true;
															// Score is added only if no wrong pick happened
															// since the last reset.
															if(!answeredWrong){
																addScore(activity.score, starScore);
															}
														}
													}
												});
												il.start();
											}
										});
									}
								});
							} else {

								// Removes the word just appended, e.g. "Iam" + "fine" loses its
								// last 4 characters and goes back to "Iam".
								pickedBuilder.delete(pickedBuilder.length() - pickedWord.length(), pickedBuilder.length());
								// The whole joined sentence is recorded on every wrong pick; there
								// is no duplicate check here.
								recordWrongAnswer(sentenceBuilder.toString());
								answeredWrong = true;
								host.playSound(R.raw.wrong);
								ShakeAnimator.shake((ViewGroup) view.getParent());
							}
						}
					});
				}
			});

			// padding15 is computed from 20 dp and becomes the tiles' top margin, with 5 dp on the
			// left and right.
			int padding5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
			int padding15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

			MarginLayoutParams marginLayoutParams = new MarginLayoutParams((int) getActivity().getResources().getDimension(R.dimen.item_make_sentences_width), (int) getActivity().getResources()
					.getDimension(R.dimen.item_make_sentences_height));

			marginLayoutParams.setMargins(padding5, padding15, padding5, 0);

			startLayout.addView(rl, marginLayoutParams);
		}

		endLayout.removeAllViews();
		addAnswerSlots();
	}

	private void addAnswerSlots() {
		MarginLayoutParams marginLayoutParams = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		final int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.voice_stroke_width);
		marginLayoutParams.setMargins(dimensionPixelSize, dimensionPixelSize, 0, 0);
		// The slots are invisible but still take their place in the FlowLayout, so the flying tile
		// gets its target position before the word is shown.
		for (String word : words) {// 设置终点布局从而占有其应有的位置
			TextView tv = new TextView(getActivity());
			tv.setText(word);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setTextColor(getResources().getColor(R.color.txt_main_color));
			tv.setVisibility(View.INVISIBLE);
			endLayout.addView(tv, marginLayoutParams);
		}
	}
}
