/*
 * Runs a picture-typing exercise: the parts of exercise.answers appear as slots with hidden dots,
 * and exercise.contents fill a grid of cells that the learner taps in order. A correct tap flies
 * the cell to the next slot and advances answerIndex. A wrong tap records the joined answer once
 * as wrong, marks answeredWrong and shakes the cell. Once every part is matched, the grid fades
 * out and the next button fades in, which awards stars only when no mistake was made. Removal of
 * the last flight reveals the answer card and plays the local audio through the host. bindExercise
 * builds all of this and reset runs it again.
 */
package com.tordezo.prepare.exercise;

import com.nineoldandroids.animation.Animator;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.prepare.support.ShakeAnimator;
import com.tordezo.prepare.widget.TransferManager;
import com.tordezo.prepare.widget.ViewTransferLayer;
import com.tordezo.tool.R;
import com.tordezo.util.NumberParser;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Type the answer by clicking on letters.
 */
public class ExercisePicTypingFragment extends ExerciseBaseFragment implements View.OnClickListener {
    private static final String TAG = ExercisePicTypingFragment.class.getName();
    /**
     * Card that shows the whole joined answer; it stays hidden while the learner types and appears
     * after the last part lands.
     */
    private View answerCard;
    private LinearLayout answersLayout;
    private GridLayout optionsLayout;
    /**
     * Index into exercise.answers of the next part to match, and also the slot in answersLayout
     * that the next correct cell flies to; it equals answers.size() once the answer is complete.
     */
    private int answerIndex = 0;

    /**
     * Holds only the joined answer string, so recordWrongAnswer runs at most once for each
     * fragment instance.
     */
    private List<String> wrongAnswers;
    private StringBuilder answerBuilder;
    private View nextButton;
    private File localFile;
    private View rootView;
    private boolean wrongAttempted = false;
    private boolean hasAnswered = false;
    private TextView answersText;


    /**
     * Rebinds into the root view saved in initLayout, so this is valid only after the view
     * exists. wrongAnswers is not cleared, so a repeated mistake is not recorded twice.
     */
    @Override
    public void reset() {
        answeredWrong = false;
        answerIndex = 0;
        wrongAttempted = false;
        hasAnswered = false;
        // Rebinding rebuilds the slots and sets click listeners again on the option cells,
        // including cells whose listener was cleared after a correct tap.
        bindExercise(rootView);
    }

    /**
     * Use this factory method to create a new instance.
     *
     * @param exercise The exercise to be presented.
     * @return A new instance of {@link ExercisePicTypingFragment}.
     */
    public static ExercisePicTypingFragment newInstance(LessonDetailEntity.Exercise exercise) {
        final ExercisePicTypingFragment fragment = new ExercisePicTypingFragment();
        final Bundle args = new Bundle();
        // The exercise travels as a serializable fragment argument under the key "exercise", so it
        // survives recreation of the fragment.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.fragment_exercise_pic_typing);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initLayout(View rootView) {
        this.rootView = rootView;
        bindExercise(rootView);
    }

    /**
     * Stars awarded for a finish with no mistakes.
     */
    private int starCount;

    private void bindExercise(View rootView) {
        if (exercise.score != null) {
            // A non-null score replaces starCount; a null score keeps the previous value, which is
            // 0 on the first bind.
            starCount = NumberParser.parseIntOrMinusOne(exercise.score);
        }
        answersLayout = (LinearLayout) rootView.findViewById(R.id.answers_layout);
        optionsLayout = (GridLayout) rootView.findViewById(R.id.options_layout);
        nextButton = rootView.findViewById(R.id.tv_next);

        answersText = (TextView) rootView.findViewById(R.id.answers_tv);
        answerCard = rootView.findViewById(R.id.cd_answer);

        // Joined answer: the parts ["c", "a", "t"] give "cat", which fills the answer card and is
        // also the string recorded as a wrong answer.
        answerBuilder = new StringBuilder();
        for (String answer : exercise.answers) {
            answerBuilder.append(answer);
        }
        answersText.setText(answerBuilder);
        TextView textView = (TextView) rootView.findViewById(R.id.tv_word);
        textView.setText(Html.fromHtml(exercise.content));

        ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_background);
        int backgroundWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280,
                getResources().getDisplayMetrics());
        int backgroundHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 162,
                getResources().getDisplayMetrics());
        int answerLeftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                getResources().getDisplayMetrics());


        ImageLoader.getInstance().displayImage("drawable://2130837614", imageView);
        // Slots are rebuilt from scratch so that reset starts from empty; each dot stays
        // INVISIBLE, keeping its space, until its flight ends.
        answersLayout.removeAllViews();
        for (String answerStr : exercise.answers) {
            ViewGroup answerView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.item_prepare_fm_e_lt_optionview, answersLayout, false);
            TextView text = (TextView) answerView.findViewById(R.id.tv);
            View answerDot = answerView.findViewById(R.id.cd_item_answer);
            text.setText(answerStr);
            answerDot.setVisibility(View.INVISIBLE);
            answersLayout.addView(answerView);
        }


        // Option cells are fixed FrameLayouts from the layout; a TextView is created in each empty
        // cell on the first bind and reused afterwards. Only the first contents.size() cells get
        // text and a listener here.
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            FrameLayout layout = (FrameLayout) optionsLayout.getChildAt(i);
            TextView text = (TextView) layout.getChildAt(0);
            if (text == null) {
                text = new TextView(getActivity());
                text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                text.setBackgroundResource(R.drawable.selector_prepare_fm_e_lt);
                text.setGravity(Gravity.CENTER);
                text.setTextSize(18);
                text.setTextColor(getResources().getColor(R.color.prepare_tip_content_text_color));
                layout.addView(text);
            }
            if (i < exercise.contents.size()) {
                text.setText(exercise.contents.get(i));
                text.setOnClickListener(this);
            }
        }

        // Plays one step after another, each 1200 ms, about 6 s in all: the grid fades in, the
        // card's scale is held at 1, the slots grow from 0.1 to full width, the card fades out and
        // the slots fade in.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(optionsLayout, "alpha", 0.0F, 1.0F);
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(answerCard, "alpha", 1.0F,
                0.0F);
        ObjectAnimator alpha4 = ObjectAnimator.ofFloat(answersLayout, "alpha", 0.0F,
                1.0F);


        ObjectAnimator alpha2Translation = ObjectAnimator.ofFloat(answerCard, "scaleX", 1.0F,
                1.0F);

        ObjectAnimator alpha4Translation = ObjectAnimator.ofFloat(answersLayout, "scaleX", 0.1F,
                1.0F);
        AnimatorSet animatorSet2 = new AnimatorSet();


        animatorSet2.setDuration(1200);
        animatorSet2.playSequentially(alpha, alpha2Translation, alpha4Translation,alpha2,alpha4);
        animatorSet2.start();

        // Hidden at once, so the card and the next button stay invisible until the answer is
        // complete, whatever the fades are doing.
        answerCard.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
        TextView cell = (TextView) view;
        // Only the part at answerIndex counts: with ["c", "a", "t"], tapping "a" first is wrong
        // even though "a" comes later, and any cell whose text matches the expected part is
        // accepted.
        if (cell.getText().equals(exercise.answers.get(answerIndex))) {
            // A matched cell loses its listener, so it cannot be matched a second time.
            view.setOnClickListener(null);
            View answerLayoutChild = answersLayout.getChildAt(answerIndex);
            View answerDot = answerLayoutChild.findViewById(R.id.cd_item_answer);
            host.playSound(R.raw.right);
            playFlyAnimation(cell, answerDot);
            // Incremented after the flight starts, because the flight targets the slot at the old
            // index; onRemoved later compares the new value with answers.size().
            answerIndex++;
        } else {
            // Add this answer to the list of wrong answers (if not already done).
            if (!wrongAnswers.contains(answerBuilder.toString())) {
                this.wrongAnswers.add(answerBuilder.toString());
                recordWrongAnswer(answerBuilder.toString());
            }
            host.playSound(R.raw.wrong);
            // One mistake marks the whole attempt, which blocks the star award at the end.
            answeredWrong = true;
            ViewGroup viewGroup = (ViewGroup) cell.getParent();
            ShakeAnimator.shakeWithListener(viewGroup, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // After the shake, the cell goes back to its default selector background.
                    cell.setBackgroundResource(R.drawable.selector_prepare_fm_e_lt);
                }
            });
        }

        // Only a correct tap can raise answerIndex to answers.size(), so this block runs once per
        // bind.
        if (answerIndex >= exercise.answers.size()) {

            // Cells are made unclickable so that no further taps register once all the parts are
            // in.
            for (int i = 0; i < optionsLayout.getChildCount(); i++) {
                FrameLayout layout = (FrameLayout) optionsLayout.getChildAt(i);
                if (layout.getChildAt(0) != null) {
                    TextView text = (TextView) layout.getChildAt(0);
                    text.setClickable(false);
                }
            }

            // After a 1200 ms delay, the grid fades out over 1200 ms and then the next button
            // fades in over 1200 ms.
            ObjectAnimator optionsTranslation = ObjectAnimator.ofFloat(optionsLayout, "alpha", 1.0F,
                    0.0F);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(nextButton, "alpha", 0.0F,
                    1.0F);

            AnimatorSet animatorSet2 = new AnimatorSet();
            animatorSet2.setDuration(1200);
            animatorSet2.setStartDelay(1200);

            animatorSet2.playSequentially(optionsTranslation, alpha);

            // answered, the next button and the reward audio are set up in this callback, not
            // at the moment the last part is matched.
            alpha.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    nextButton.setVisibility(View.VISIBLE);
                    answered = true;
                    if (!answeredWrong) {
                        // Stars are added only when no wrong tap has happened since the last
                        // reset.
                        addScore(activity.score, starCount);
                    }
                    // Answer all judgements and we can now show the next button.
                    nextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goNext();
                        }
                    });
                }
            });
            animatorSet2.start();
        }
    }

    /**
     * Hands the tapped cell to the activity's shared transfer layer, passing the cell's window
     * position and size as the start and the slot dot's window position and measured size as the
     * end, so both points share one coordinate frame.
     */
    private void playFlyAnimation(final View answerView, final View answerDot) {
        final int[] start_location = new int[2];
        answerView.getLocationInWindow(start_location);
        final int[] des_location = new int[2];
        answerDot.getLocationInWindow(des_location);
        // The cast needs the host activity to be a PrepareActivity; any other activity throws
        // ClassCastException.
        PrepareActivity activity = (PrepareActivity) getActivity();
        ViewTransferLayer transferLayer = activity.getTransferLayer();
        TransferManager mTransferManager = TransferManager.getInstance();
        TransferManager.TransferInfo info = new TransferManager.TransferInfo(answerView,
                start_location[0],
                start_location[1], answerView.getWidth(),
                answerView.getHeight(),
                des_location[0],
                des_location[1], answerDot.getMeasuredWidth(),
                answerDot.getMeasuredHeight());
        info.setFadeDuration(1);
        mTransferManager.transferOne(transferLayer, info, true, new TransferManager.TransferListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
                // The slot's dot is shown only when the flight arrives, not when the tap happens.
                answerDot.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRemoved() {
                // Several flights can overlap, so the card appears only after the last part has
                // been matched and the layer holds no flights, whichever flight is removed last.
                if (answerIndex >= exercise.answers.size() && transferLayer.getChildCount() <= 0) {
                    answerCard.setVisibility(View.VISIBLE);

                    playLocalAudio();

                    // Played all at once with the default duration: the card fades in while its
                    // width shrinks from double to normal, and the slots fade out and shrink to
                    // 0.1 width.
                    ObjectAnimator alpha2 = ObjectAnimator.ofFloat(answerCard, "alpha", 0.0F,
                            1.0F);
                    ObjectAnimator alpha4 = ObjectAnimator.ofFloat(answersLayout, "alpha", 1.0F,
                            0.0F);
                    ObjectAnimator alpha2Translation = ObjectAnimator.ofFloat(answerCard, "scaleX", 2.0F,
                            1.0F);
                    ObjectAnimator alpha4Translation = ObjectAnimator.ofFloat(answersLayout, "scaleX", 1.0F,
                            0.1F);
                    AnimatorSet animatorSet = new AnimatorSet();


                    animatorSet.playTogether(alpha4,alpha2Translation,alpha4Translation,alpha2);
                    animatorSet.start();


                }
            }

        });
    }

    private void playLocalAudio() {
        // Null or empty localAudio means no playback; no completion callback is passed.
        if (!TextUtils.isEmpty(exercise.localAudio)) {
            host.startPlayback(exercise.localAudio, null);
        }
    }
}
