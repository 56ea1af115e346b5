/*
 * Runs a true/false exercise paired with a six-piece picture. Each content is shown in turn, and
 * the user taps the true or false card, whose tag "1" or "0" is compared with the answer stored as
 * the content's tag. A right answer makes visible and animates the picture at the current
 * question's index, and the next content follows when that animation ends. A wrong answer shakes
 * the tapped card, sets mistaken and moves on at once. showNextWord drives the sequence through
 * currentIndex; past the last content it hides the controls and marks the exercise answered,
 * crediting it only when no mistake was made.
 */
package com.tordezo.business.bizexercisefragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.http.entity.biz.BizExEntity;
import com.tordezo.prepare.support.ShakeAnimator;
import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BizExerciseWordPuzzleFragment extends BizExerciseBaseFragment implements
		View.OnClickListener {
	private ImageView pictureView1,pictureView2,pictureView3,pictureView4,
			pictureView5,pictureView6;

	private View judgeLayout;

	private TextView  contentView;
	private ArrayList<View> pictureViews;
	private static final String TAG = BizExerciseWordPuzzleFragment.class
			.getName();
	private ImageView cryImage,smileImage;

	//wrong choice tag = 0
	private static final String WRONG_TAG = "0";
	/**
	 * Entries in exercise.answers must equal these strings for a tap to be judged right.
	 */
	private static final String CORRECT_TAG = "1";

	private TextView trueCardView,falseCardView;
	/**
	 * Index of the content on screen. It starts at -1 because showNextWord increments it before
	 * use, so the first content is index 0.
	 */
	private int currentIndex = -1;



	public static BizExerciseWordPuzzleFragment newInstance(
			BizExEntity.BizEx exercise, String position) {
		BizExerciseWordPuzzleFragment fragment = new BizExerciseWordPuzzleFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("exercise", exercise);
		bundle.putString("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.biz_ex_word_puzzle, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initLayout(view);
	}

	public void initLayout(View view) {
		LogUtil.info(TAG, "initLayout");

		TextView tvPosition = (TextView) view.findViewById(R.id.biz_ex_position);
		tvPosition.setText(getArguments().getString("position"));
		cryImage = (ImageView) view.findViewById(R.id.biz_ex_cry);
		smileImage = (ImageView) view.findViewById(R.id.biz_ex_smile);
		trueCardView = (TextView) view.findViewById(R.id.cardview_true_txt);
		trueCardView.setTag(CORRECT_TAG);

		falseCardView = (TextView) view.findViewById(R.id.cardview_false_txt);
		falseCardView.setTag(WRONG_TAG);


		contentView = (TextView) view.findViewById(R.id.tv_content);

		judgeLayout = view.findViewById(R.id.ll_judge);
		TextView remindView = (TextView) view.findViewById(R.id.tv_remind);

		pictureView1 = (ImageView) view.findViewById(R.id.iv_01);

		pictureView2 = (ImageView) view.findViewById(R.id.iv_02);

		pictureView3 = (ImageView) view.findViewById(R.id.iv_03);

		pictureView4 = (ImageView) view.findViewById(R.id.iv_04);

		pictureView5 = (ImageView) view.findViewById(R.id.iv_05);

		pictureView6 = (ImageView) view.findViewById(R.id.iv_06);

		// Each of the six indices is read, so exercise.pictures needs at least six entries.
		loadPicture(pictureView1, exercise.pictures.get(0));
		loadPicture(pictureView2, exercise.pictures.get(1));
		loadPicture(pictureView3, exercise.pictures.get(2));
		loadPicture(pictureView4, exercise.pictures.get(3));
		loadPicture(pictureView5, exercise.pictures.get(4));
		loadPicture(pictureView6, exercise.pictures.get(5));

		pictureViews = new ArrayList<>();//add all to the list
		pictureViews.add(pictureView1);
		pictureViews.add(pictureView2);
		pictureViews.add(pictureView3);
		pictureViews.add(pictureView4);
		pictureViews.add(pictureView5);
		pictureViews.add(pictureView6);

		String tipTemplate = getString(R.string.tip_jigsaw);
		String tip = String.format(tipTemplate, exercise.tip);
		SpannableStringBuilder builder = new SpannableStringBuilder(tip);
		// Colours the tip on the assumption that the formatted template places it at character 10;
		// a five-letter tip is coloured from index 10 to 15.
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.exercise_tip)), 10, 10 + exercise.tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		remindView.setText(builder);

		trueCardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.info(TAG, "cardview_true onclick");
				onAnswerClicked(trueCardView);
			}
		});
		falseCardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.info(TAG, "cardview_false onclick");
				onAnswerClicked(falseCardView);
			}
		});

		// Starts the sequence: currentIndex moves from -1 to 0 and the first content slides in.
		showNextWord();

	}

	private void onAnswerClicked(final TextView btn) {
		LogUtil.info(TAG, "btnClicked");
		// Both cards are locked first, so repeated taps are ignored until showNextWord's slide-out
		// finishes and re-enables them.
		trueCardView.setClickable(false);
		falseCardView.setClickable(false);
		// After the last content, currentIndex equals the content count, so late taps return
		// without judging.
		if(currentIndex == exercise.contents.size()){
			return;
		}
		// The card's "1" or "0" tag is compared with the current answer stored as contentView's
		// tag.
		if (btn.getTag().equals(contentView.getTag())) {
			//如果点击正确
			dealWithRightChoice(btn);
		} else {

			dealWithWrongChoice(btn);
		}
	}


	//如果点击错误
	private void dealWithWrongChoice(final TextView btn) {
		LogUtil.info(TAG, "dealWithWrongChose");
		activity.playSound(R.raw.wrong);
		mistaken = true;
		ShakeAnimator.shakeWithListener(btn, new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});
		// The shake runs alongside the next content's slide, since showNextWord is called without
		// waiting for the shake's listener.
		showNextWord();
	}


	//如果点击正确
	private void dealWithRightChoice(final TextView btn) {
		LogUtil.info(TAG, "dealWithRightChose");
		// The right card stays disabled until showNextWord's slide-out ends; the next content
		// waits for the picture animation.
		btn.setEnabled(false);
		activity.playSound(R.raw.right);
		// The picture index follows the question index, so content i pairs with picture i; a
		// correct answer past index 5 would go beyond the six views.
		playShakeAnimation(pictureViews.get(currentIndex));
	}

	private void loadPicture(final ImageView iv, final String path) {
		ImageLoader.getInstance().displayImage(path, iv);
	}

	private void playShakeAnimation(final View endView) {
		LogUtil.info(TAG, "scaleAnim");
		// COMPLEX_UNIT_PX returns the value unchanged, so these are 6 and 2 pixels. Each piece
		// starts 8 px out, passes 0, overshoots 6 px the other way and settles at 0.
		final float shakeDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 6, getResources().getDisplayMetrics());
		final float shakeDistance2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 2, getResources().getDisplayMetrics());
		final AnimatorSet animatorSet = new AnimatorSet();
		// Direction depends on the piece: pieces 1 to 3 start above and 4 to 6 below; 1 and 4
		// start to the left and 3 and 6 to the right, while 2 and 5 move only vertically. Any
		// other view leaves the set without animators.
		if(endView == pictureView1){
			ObjectAnimator tranXAnim = ObjectAnimator.ofFloat(endView, "translationX",-shakeDistance2 -shakeDistance ,0.0f,shakeDistance,0);
			ObjectAnimator tranYAnim = ObjectAnimator.ofFloat(endView, "translationY", -shakeDistance2 -shakeDistance,0.0f,shakeDistance,0);
			animatorSet.playTogether(tranXAnim,tranYAnim);
		}else if(endView == pictureView2){
			ObjectAnimator tranYAnim = ObjectAnimator.ofFloat(endView, "translationY", -shakeDistance2 -shakeDistance,0.0f,shakeDistance,0);
			animatorSet.playTogether(tranYAnim);
		}else if (endView == pictureView3){
			ObjectAnimator tranXAnim2 = ObjectAnimator.ofFloat(endView, "translationX", shakeDistance2 + shakeDistance,0.0f,-shakeDistance,0);
			ObjectAnimator tranYAnim2 = ObjectAnimator.ofFloat(endView, "translationY", -shakeDistance2 -shakeDistance,0.0f,shakeDistance,0);
			animatorSet.playTogether(tranXAnim2,tranYAnim2);
		}else if(endView == pictureView4){

			ObjectAnimator tranXAnim = ObjectAnimator.ofFloat(endView, "translationX",-shakeDistance2 -shakeDistance ,0.0f,shakeDistance,0);
			ObjectAnimator tranYAnim2 = ObjectAnimator.ofFloat(endView, "translationY", shakeDistance2 + shakeDistance,0.0f,-shakeDistance,0);
			animatorSet.playTogether(tranXAnim,tranYAnim2);
		}else if (endView == pictureView5){
			ObjectAnimator tranYAnim2 = ObjectAnimator.ofFloat(endView, "translationY", shakeDistance2 + shakeDistance,0.0f,-shakeDistance,0);
			animatorSet.playTogether(tranYAnim2);
		}else if (endView == pictureView6){
			ObjectAnimator tranXAnim2 = ObjectAnimator.ofFloat(endView, "translationX", shakeDistance2 + shakeDistance,0.0f,-shakeDistance,0);
			ObjectAnimator tranYAnim2 = ObjectAnimator.ofFloat(endView, "translationY", shakeDistance2 + shakeDistance,0.0f,-shakeDistance,0);
			animatorSet.playTogether(tranXAnim2,tranYAnim2);
		}

		animatorSet.setDuration(200);
		animatorSet.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				showNextWord();
			}
		});
		// The piece is made visible 100 ms later and animated for 200 ms; the set's end listener
		// then advances to the next content.
		endView.postDelayed(new Runnable() {
			@Override
			public void run() {
				LogUtil.info(TAG, "endView  postrunnable  run");
				endView.setVisibility(View.VISIBLE);
				animatorSet.start();

			}
		},100);


	}

	private void showNextWord() {

		LogUtil.info(TAG, "addTextView");
		currentIndex++;
		// Past the last content: the true/false cards and the content are hidden, the exercise is
		// marked answered, and the answer is credited only if no mistake was made.
		if (currentIndex >= exercise.contents.size()) {
			if(!mistaken){
				smileImage.setVisibility(View.VISIBLE);
				activity.countAnswer();
			}
			judgeLayout.setVisibility(View.GONE);
			contentView.setVisibility(View.INVISIBLE);
			answered = true;

		} else {
			AnimatorSet d = new AnimatorSet();
			// Slides the current text left by its width while fading it. The new text and tag are
			// set only after this ends, and then the text slides in from the right. The cards
			// re-enable at that same point, so taps during the slide-out stay locked.
			ObjectAnimator tran1 = ObjectAnimator.ofFloat(contentView, "translationX", 0 ,0-contentView.getWidth());
			ObjectAnimator alphaOut = ObjectAnimator.ofFloat(contentView, "alpha", 1.0f, 0.0f);
			d.playTogether(tran1, alphaOut);
			d.addListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					falseCardView.setEnabled(true);
					trueCardView.setEnabled(true);
					trueCardView.setClickable(true);
					falseCardView.setClickable(true);
					contentView.setText(exercise.contents.get(currentIndex));
					contentView.setTag(exercise.answers.get(currentIndex));
					final AnimatorSet d = new AnimatorSet();
					ObjectAnimator tran2 = ObjectAnimator.ofFloat(contentView, "translationX", contentView.getWidth(), 0);
					ObjectAnimator alphaIn = ObjectAnimator.ofFloat(contentView, "alpha", 0.0f,1.0f);
					d.playTogether(tran2, alphaIn);
					d.start();
				}
			});
			d.start();

		}
	}

	@Override
	public void onClick(View v) {
	}

}
