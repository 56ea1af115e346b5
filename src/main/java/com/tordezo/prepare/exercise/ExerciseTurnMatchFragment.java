/*
 * Runs a timed memory-matching round. Each prompt in exercise.contents and its answer at the same
 * index in exercise.answers become separate texts, which are shuffled and dealt face-up onto eight
 * cards, each card tagged with its partner text. An 8-second countdown runs while the faces are
 * visible, then every face turns to its cover. Tapping a cover reveals its card: the first open
 * card's tag is held in selectedAnswer, and the next reveal either matches it and both stay open,
 * or both turn back after 1500 ms. When all dealt pairs are matched, the number of attempts
 * decides the score. initViews must run before reset, which uses the views that initViews looks
 * up.
 */
package com.tordezo.prepare.exercise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.tool.R;
import com.tordezo.util.NumberParser;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each of the eight positions has a face view (cardTextN) that shows the dealt text and a cover
 * view (clickTurnTextN) for the turned-down state. flipCard swaps which of the two is visible.
 */
public class ExerciseTurnMatchFragment extends ExerciseBaseFragment implements View.OnClickListener {
    private View rootView;
    private TextView remindView;
    private TextView countDownView;
    private TextView contentRemindView;
    private View nextView;
    /**
     * Index in cardTexts of the next text that dealCard places; each deal advances it by one.
     */
    private int dealIndex = 0;
    /**
     * Points for a round finished in 4 to 10 attempts; stays 0 when exercise.score is null.
     */
    private int baseScore;
    /**
     * All prompt and answer texts in shuffled order; only the first eight reach the cards.
     */
    private ArrayList<String> cardTexts;
    /**
     * Partner text (the tag) of the card opened first in the current attempt, or null when no card
     * is waiting for its match.
     */
    private String selectedAnswer = null;
    /**
     * Attempts so far. It rises on every second reveal, matched or not, and is shown in
     * countDownView once the preview is over.
     */
    private int matchCount = 0;
    /**
     * Lets setUserVisibleHint call onResume only after onCreateView has run, since initViews needs
     * rootView.
     */
    private boolean viewCreated = false;
    private boolean firstShow = true;
    /**
     * Matched pairs; the round ends when this equals dealtPairCount().
     */
    private int correctCount;
    /**
     * Texts already passed to recordWrongAnswer. reset does not clear it, so each text is recorded
     * at most once per fragment instance.
     */
    private ArrayList<String> wrongAnswers;

    /**
     * Restarts the round on the same cards. It clears attempt and selection state, hides the next
     * button and restarts the 8-second preview, after which every face turns to its cover. The
     * shuffled texts and tags are kept because dealCard is not called again.
     */
    @Override
    public void reset() {
        answeredWrong = false;
        matchCount = 0;
        correctCount = 0;
        selectedAnswer = null;
        firstClickView = null;
        firstCardView = null;
        dealIndex = 0;
        nextView.setVisibility(View.GONE);
        contentRemindView.setVisibility(View.VISIBLE);
        countDownView.setVisibility(View.VISIBLE);
        contentRemindView.setText("倒计时:");
        startCountDown(countDownView);
        cardText8.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipCard(cardText1, clickTurnText1, false);
                flipCard(cardText2, clickTurnText2, false);
                flipCard(cardText3, clickTurnText3, false);
                flipCard(cardText4, clickTurnText4, false);
                flipCard(cardText5, clickTurnText5, false);
                flipCard(cardText6, clickTurnText6, false);
                flipCard(cardText7, clickTurnText7, false);
                flipCard(cardText8, clickTurnText8, false);
                remindView.setText("根据单词和词义翻面");
                contentRemindView.setText("翻牌次数:");
            }
        }, 8000);
    }

    /**
     * Stores the exercise under the key "exercise" in the fragment arguments.
     */
    public static ExerciseTurnMatchFragment newInstance(LessonDetailEntity.Exercise exercise) {
        ExerciseTurnMatchFragment f = new ExerciseTurnMatchFragment();
        Bundle args = new Bundle();
        args.putSerializable("exercise", exercise);
        f.setArguments(args);
        return f;
    }

    /**
     * A ViewPager can create a page before it is shown, so onResume may have run while the page
     * was hidden. Calling it again here starts the round on the first visible showing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint() && viewCreated) {
            this.onResume();
        }
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        wrongAnswers = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.fragment_exercise_turn_match);
        viewCreated = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initLayout(View v) {
        // Keeps only the root; views are looked up later in initViews, on the first visible
        // resume.
        rootView = v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // firstShow limits initViews to one run. An answered exercise is not restarted.
        if (firstShow && getUserVisibleHint() && !answered) {
            initViews(rootView);
        }
    }

    /**
     * Looks up the views, shuffles and deals the texts onto the faces, and starts the preview.
     * Covers start unclickable so nothing can be tapped while the faces are shown; flipCard makes
     * them clickable when the covers come up.
     */
    private void initViews(View view) {
        if (exercise.score != null) baseScore = NumberParser.parseIntOrMinusOne(exercise.score);
        remindView = (TextView) view.findViewById(R.id.tv_remind);
        nextView = view.findViewById(R.id.tv_next);
        nextView.setOnClickListener(this);
        // Shuffling must come before the dealCard calls below, which read cardTexts.
        shuffleCards();
        countDownView = (TextView) view.findViewById(R.id.tv_count_down);
        contentRemindView = (TextView) view.findViewById(R.id.tv_content_remind);
        contentRemindView.setVisibility(View.VISIBLE);
        contentRemindView.setText("倒计时:");
        startCountDown(countDownView);

        clickTurnText1 = (TextView) view.findViewById(R.id.tv_click_turn_01);
        clickTurnText1.setOnClickListener(this);
        clickTurnText1.setClickable(false);
        clickTurnText2 = (TextView) view.findViewById(R.id.tv_click_turn_02);
        clickTurnText2.setOnClickListener(this);
        clickTurnText2.setClickable(false);
        clickTurnText3 = (TextView) view.findViewById(R.id.tv_click_turn_03);
        clickTurnText3.setOnClickListener(this);
        clickTurnText3.setClickable(false);
        clickTurnText4 = (TextView) view.findViewById(R.id.tv_click_turn_04);
        clickTurnText4.setOnClickListener(this);
        clickTurnText4.setClickable(false);
        clickTurnText5 = (TextView) view.findViewById(R.id.tv_click_turn_05);
        clickTurnText5.setOnClickListener(this);
        clickTurnText5.setClickable(false);
        clickTurnText6 = (TextView) view.findViewById(R.id.tv_click_turn_06);
        clickTurnText6.setOnClickListener(this);
        clickTurnText6.setClickable(false);
        clickTurnText7 = (TextView) view.findViewById(R.id.tv_click_turn_07);
        clickTurnText7.setOnClickListener(this);
        clickTurnText7.setClickable(false);
        clickTurnText8 = (TextView) view.findViewById(R.id.tv_click_turn_08);
        clickTurnText8.setOnClickListener(this);
        clickTurnText8.setClickable(false);

        cardText1 = (TextView) view.findViewById(R.id.tv_01);
        cardText1.setOnClickListener(this);
        cardText2 = (TextView) view.findViewById(R.id.tv_02);
        cardText2.setOnClickListener(this);
        cardText3 = (TextView) view.findViewById(R.id.tv_03);
        cardText3.setOnClickListener(this);
        cardText4 = (TextView) view.findViewById(R.id.tv_04);
        cardText4.setOnClickListener(this);
        cardText5 = (TextView) view.findViewById(R.id.tv_05);
        cardText5.setOnClickListener(this);
        cardText6 = (TextView) view.findViewById(R.id.tv_06);
        cardText6.setOnClickListener(this);
        cardText7 = (TextView) view.findViewById(R.id.tv_07);
        cardText7.setOnClickListener(this);
        cardText8 = (TextView) view.findViewById(R.id.tv_08);
        cardText8.setOnClickListener(this);

        dealCard(cardText1);
        dealCard(cardText2);
        dealCard(cardText3);
        dealCard(cardText4);
        dealCard(cardText5);
        dealCard(cardText6);
        dealCard(cardText7);
        dealCard(cardText8);

        firstShow = false;
        // The 8000 ms delay matches startCountDown's duration, so the faces turn to covers as the
        // count reaches 0.
        cardText8.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipCard(cardText1, clickTurnText1, false);
                flipCard(cardText2, clickTurnText2, false);
                flipCard(cardText3, clickTurnText3, false);
                flipCard(cardText4, clickTurnText4, false);
                flipCard(cardText5, clickTurnText5, false);
                flipCard(cardText6, clickTurnText6, false);
                flipCard(cardText7, clickTurnText7, false);
                flipCard(cardText8, clickTurnText8, false);
                remindView.setText("根据单词和词义翻面");
                contentRemindView.setText("翻牌次数:");
            }
        }, 8000);
    }

    /**
     * Turns first edge-on (rotationY 0 to -90), then shows second and turns it from 90 to 0, and
     * finally hides first, giving one continuous flip. Both views are unclickable during the first
     * half and clickable again from its end. With notifyDone set, every cover is made clickable
     * once the second half ends; this undoes setCardsClickable(false) after a mismatch.
     */
    private void flipCard(final TextView first, final TextView second, final boolean notifyDone) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(first, "rotationY", 0, -90);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                first.setClickable(false);
                second.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                second.setVisibility(View.VISIBLE);
                first.setClickable(true);
                second.setClickable(true);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(second, "rotationY", 90, 0);
                animator2.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // INVISIBLE keeps the view's space in the layout, and an invisible view
                        // receives no clicks.
                        first.setVisibility(View.INVISIBLE);
                        if (notifyDone) {
                            setCardsClickable(true);
                        }
                    }
                });
                animator2.start();
            }
        });
        animator.start();
    }

    /**
     * Animates an integer from 8 down to 0 over 8000 ms and writes each value with an "s" suffix,
     * e.g. "5s"; the final 0 is shown as a bare "0". It only displays the count; the preview's end
     * is driven by the separate postDelayed in initViews and reset.
     */
    private void startCountDown(final TextView countView) {
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{8, 0});//count down from 8 seconds
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                countView.setText(value + "s");
                if (value == 0) {
                    countView.setText("0");
                }
            }
        });
        animator.setDuration(8000);
        animator.start();
    }

    /**
     * Puts every prompt and every answer into one list and shuffles it, so a prompt and its answer
     * land in unrelated positions. With five pairs there are ten texts, and the last two after
     * shuffling are never dealt.
     */
    private void shuffleCards() {
        cardTexts = new ArrayList<>();
        for (String s : exercise.contents) cardTexts.add(s);
        for (String s : exercise.answers) cardTexts.add(s);
        Collections.shuffle(cardTexts);
    }

    /**
     * Writes the next shuffled text onto the card and tags the card with its partner: a prompt
     * gets the answer at the same index, and an answer gets the prompt. Once cardTexts is
     * exhausted, the card keeps its layout text and gets no tag. If a text occurs more than once,
     * the last matching index sets the tag.
     */
    private void dealCard(TextView card) {
        if (cardTexts.size() > dealIndex) {
            card.setText(cardTexts.get(this.dealIndex));
            dealIndex++;
            for (int i = 0; i < exercise.contents.size(); i++) {
                if (card.getText().equals(exercise.contents.get(i))) {
                    card.setTag(exercise.answers.get(i));
                } else if (card.getText().equals(exercise.answers.get(i))) {
                    card.setTag(exercise.contents.get(i));
                }
            }
        }
    }

    /**
     * Cover views, numbered 1 to 8 like their faces; a cover is the clickable side while a card is
     * turned down.
     */
    private TextView clickTurnText1;
    /**
     * Cover and face of the card opened first in the current attempt; both are turned back
     * together after a mismatch.
     */
    private TextView firstClickView, firstCardView;
    /**
     * Face views that show the dealt texts and carry the partner text as their tag.
     */
    private TextView cardText1;
    private TextView clickTurnText2;
    private TextView cardText2;
    private TextView clickTurnText3;
    private TextView cardText3;
    private TextView clickTurnText4;
    private TextView cardText4;
    private TextView clickTurnText5;
    private TextView cardText5;
    private TextView clickTurnText6;
    private TextView cardText6;
    private TextView clickTurnText7;
    private TextView cardText7;
    private TextView clickTurnText8;
    private TextView cardText8;

    /**
     * Covers start a reveal through onCardSelected. Faces can only be turned back, through
     * flipBackIfSelected. tv_next moves on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_click_turn_01: {
                onCardSelected(clickTurnText1, cardText1);
                break;
            }
            case R.id.tv_01: {
                flipBackIfSelected(cardText1, clickTurnText1);
                break;
            }
            case R.id.tv_click_turn_02: {
                onCardSelected(clickTurnText2, cardText2);
                break;
            }
            case R.id.tv_02: {
                flipBackIfSelected(cardText2, clickTurnText2);
                break;
            }
            case R.id.tv_click_turn_03: {
                onCardSelected(clickTurnText3, cardText3);
                break;
            }
            case R.id.tv_03: {
                flipBackIfSelected(cardText3, clickTurnText3);
                break;
            }
            case R.id.tv_click_turn_04: {
                onCardSelected(clickTurnText4, cardText4);
                break;
            }
            case R.id.tv_04: {
                flipBackIfSelected(cardText4, clickTurnText4);
                break;
            }
            case R.id.tv_click_turn_05: {
                onCardSelected(clickTurnText5, cardText5);
                break;
            }
            case R.id.tv_05: {
                flipBackIfSelected(cardText5, clickTurnText5);
                break;
            }
            case R.id.tv_click_turn_06: {
                onCardSelected(clickTurnText6, cardText6);
                break;
            }
            case R.id.tv_06: {
                flipBackIfSelected(cardText6, clickTurnText6);
                break;
            }
            case R.id.tv_click_turn_07: {
                onCardSelected(clickTurnText7, cardText7);
                break;
            }
            case R.id.tv_07: {
                flipBackIfSelected(cardText7, clickTurnText7);
                break;
            }
            case R.id.tv_click_turn_08: {
                onCardSelected(clickTurnText8, cardText8);
                break;
            }
            case R.id.tv_08: {
                flipBackIfSelected(cardText8, clickTurnText8);
                break;
            }
            case R.id.tv_next: {
                goNext();
                break;
            }
        }
    }

    /**
     * Turns an open face back to its cover when its tag equals selectedAnswer, which is true for
     * the card opened first, and then clears the pending selection.
     */
    private void flipBackIfSelected(TextView card, TextView clickView) {
        if (selectedAnswer != null && selectedAnswer.equals(card.getTag())) {
            flipCard(card, clickView, false);
            selectedAnswer = null;
            firstCardView = null;
            firstClickView = null;
        }
    }

    /**
     * Reveals the tapped card and then compares it. With no pending pick, it stores the card's
     * tag; otherwise it checks the card's text against the pending tag. Example: opening prompt P,
     * tagged with its answer A, sets selectedAnswer to A; opening A next is a match, and any other
     * text is a mismatch.
     */
    private void onCardSelected(final TextView clickView, final TextView cardView) {
        clickView.setClickable(false);
        flipCard(clickView, cardView, false);
        // Untagged cards, left over when fewer than eight texts were dealt, are only revealed and
        // never counted.
        if (cardView.getTag() != null) {
            if (selectedAnswer == null) {
                selectedAnswer = cardView.getTag().toString();
                firstClickView = clickView;
                firstCardView = cardView;
            } else if (cardView.getText().toString().equals(selectedAnswer)) {
                // Matched: both cards stay open, matchCount counts this attempt and correctCount
                // counts the pair.
                selectedAnswer = null;
                flipCard(clickView, cardView, false);
                matchCount++;
                correctCount++;
                host.playSound(R.raw.right);
                // The round ends when matched pairs equal the number of pairs dealt. The result is
                // shown after 500 ms.
                if (correctCount == dealtPairCount()) {
                    countDownView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            countDownView.setVisibility(View.GONE);
                            contentRemindView.setVisibility(View.GONE);
                            nextView.setVisibility(View.VISIBLE);

                            // the score depends on how many flips were needed
                            if (matchCount > 3 && matchCount <= 10) {
                                // Worked ranges: 4 to 10 attempts earn baseScore, and 11 to 15
                                // earn baseScore / 2 with integer division (baseScore 5 gives 2).
                                // Three or fewer, or more than 15, earn nothing and mark the
                                // exercise wrong. With four pairs and two mismatches, matchCount
                                // is 6, which earns the full score.
                                addScore(activity.score, baseScore);
                                answeredWrong = false;
                            } else if (matchCount > 10 && matchCount <= 15) {
                                addScore(activity.score, baseScore / 2);
                                answeredWrong = false;
                            } else {
                                answeredWrong = true;
                            }

                            // onResume checks this, so an answered round is not started again.
                            answered = true;
                        }
                    }, 500);
                }
            } else {
                // Mismatch: all covers lock, so no third card can open before these two turn back.
                selectedAnswer = null;
                setCardsClickable(false);
                flipCard(clickView, cardView, false);
                // After 1500 ms both open cards turn back to their covers; passing true unlocks
                // every cover as each flip ends.
                clickView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flipCard(firstCardView, firstClickView, true);
                        flipCard(cardView, clickView, true);
                        clickView.setClickable(true);
                    }
                }, 1500);
                matchCount++;
                String content = cardView.getText().toString();
                String answer = cardView.getTag().toString();
                // Records the prompt side of the failed pair once: content is the tapped card's
                // text and answer is its partner, and whichever of the two is in exercise.contents
                // gets recorded.
                if (!wrongAnswers.contains(content) && !wrongAnswers.contains(answer)) {
                    if (exercise.contents.contains(content)) {
                        wrongAnswers.add(content);
                        recordWrongAnswer(content);
                    } else {
                        wrongAnswers.add(answer);
                        recordWrongAnswer(answer);
                    }
                }
                host.playSound(R.raw.wrong);
            }
            // After the preview, countDownView shows the attempt count instead of the countdown.
            countDownView.setText("" + matchCount);
        }
    }

    /**
     * Counts pairs whose prompt and answer are both among the first eight shuffled texts, which
     * are the ones dealCard placed. Example: with five pairs, ten texts are shuffled; if the two
     * left out belong to different pairs, only three pairs are complete on the board and the round
     * ends after three matches.
     */
    private int dealtPairCount() {
        List<String> dealt = cardTexts.subList(0, Math.min(8, cardTexts.size()));
        int pairs = 0;
        for (int i = 0; i < exercise.contents.size(); i++) {
            if (dealt.contains(exercise.contents.get(i)) && dealt.contains(exercise.answers.get(i))) {
                pairs++;
            }
        }
        return pairs;
    }

    /**
     * Toggles only the eight covers; faces are unaffected.
     */
    private void setCardsClickable(boolean clickable) {
        if (clickable) {
            clickTurnText1.setClickable(true);
            clickTurnText2.setClickable(true);
            clickTurnText3.setClickable(true);
            clickTurnText4.setClickable(true);
            clickTurnText5.setClickable(true);
            clickTurnText6.setClickable(true);
            clickTurnText7.setClickable(true);
            clickTurnText8.setClickable(true);
        } else {
            clickTurnText1.setClickable(false);
            clickTurnText2.setClickable(false);
            clickTurnText3.setClickable(false);
            clickTurnText4.setClickable(false);
            clickTurnText5.setClickable(false);
            clickTurnText6.setClickable(false);
            clickTurnText7.setClickable(false);
            clickTurnText8.setClickable(false);
        }
    }


}
