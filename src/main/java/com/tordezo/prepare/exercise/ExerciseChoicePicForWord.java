/*
 * Runs a word-to-picture matching drill: up to four pictures are laid out in one shuffled order,
 * each tagged with its word, and the words are asked in a second, separately shuffled order.
 * setupRound builds both orders and prepares the views, and both initLayout and reset go through
 * it. onClick compares the tapped picture's tag with the word now asked. On a hit it disables and
 * flips that picture and moves current forward until every word is done. A score is added only
 * when the round ends without a wrong tap.
 */
package com.tordezo.prepare.exercise;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.prepare.support.ShakeAnimator;
import com.tordezo.tool.R;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.NumberParser;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 看单词，选择对应图片 (type 3). contents[i] is the word of pictures[i]; the words are asked one by
 * one and the learner taps the matching picture among four. A matched picture turns over; the
 * word's downloaded audio (localAudios[i]) plays when there is one.
 */
public class ExerciseChoicePicForWord extends ExerciseBaseFragment implements View.OnClickListener {
    private ImageView[] picViews;
    private TextView wordText;
    /**
     * Indices into contents in the order the words are asked; order.get(current) is the word now
     * shown.
     */
    private List<Integer> order;
    /**
     * Position in order of the word being asked; it equals order.size() once every word is
     * matched, and onClick then ignores taps.
     */
    private int current;
    /**
     * Words already passed to recordWrongAnswer, so repeated wrong taps on the same asked word
     * report it once; reset does not empty it, so a word reported before a retry is not reported
     * again.
     */
    private List<String> wrongAnswers = new ArrayList<>();

    /**
     * Carries the exercise in the fragment arguments under the key "exercise".
     */
    public static ExerciseChoicePicForWord newInstance(LessonDetailEntity.Exercise exercise) {
        ExerciseChoicePicForWord fragment = new ExerciseChoicePicForWord();
        Bundle args = new Bundle();
        args.putSerializable("exercise", exercise);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.fragment_exercise_choice_pic_for_word);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initLayout(View view) {
        wordText = (TextView) view.findViewById(R.id.tv_word);
        picViews = new ImageView[]{(ImageView) view.findViewById(R.id.iv_01), (ImageView) view.findViewById(R.id.iv_02),
                (ImageView) view.findViewById(R.id.iv_03), (ImageView) view.findViewById(R.id.iv_04)};
        // Must come after wordText and picViews are assigned, since setupRound writes into both.
        setupRound();
    }

    @Override
    public void reset() {
        answeredWrong = false;
        setupRound();
    }

    private void setupRound() {
        // Uses only as many items as there are views, pictures and words; e.g. 3 pictures and 5
        // words give count 3, so views 0 to 2 are shown, view 3 is hidden and only words 0 to 2
        // are asked.
        int count = Math.min(picViews.length, Math.min(exercise.pictures.size(), exercise.contents.size()));
        List<Integer> places = new ArrayList<>();
        order = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            places.add(i);
            order.add(i);
        }
        // places decides which item each view shows and order decides which word is asked;
        // shuffling them separately keeps the asking order from following the screen order.
        Collections.shuffle(places);
        Collections.shuffle(order);
        for (int i = 0; i < picViews.length; i++) {
            // Undoes any flip left by turnOver from an earlier round.
            picViews[i].setRotationY(0);
            if (i < count) {
                int item = places.get(i);
                picViews[i].setVisibility(View.VISIBLE);
                // The tag holds the word rather than the index, so onClick matches by string
                // equality.
                picViews[i].setTag(exercise.contents.get(item));
                // Re-enables views that a right tap disabled in an earlier round.
                picViews[i].setEnabled(true);
                picViews[i].setOnClickListener(this);
                ImageLoader.getInstance().displayImage(exercise.pictures.get(item), picViews[i],
                        ImageLoaderUtil.buildOptions(R.drawable.loading_default, R.drawable.loading_failed, R.drawable.loading_failed));
            } else {
                picViews[i].setVisibility(View.INVISIBLE);
            }
        }
        current = 0;
        // Text is empty when count is 0; onClick then returns at once because current already
        // equals order.size().
        wordText.setText(order.isEmpty() ? "" : exercise.contents.get(order.get(0)));
    }

    @Override
    public void onClick(View v) {
        // Ignores taps once every word has been matched.
        if (current >= order.size()) {
            return;
        }
        int item = order.get(current);
        String word = exercise.contents.get(item);
        if (word.equals(v.getTag())) {
            // A disabled view gets no more clicks, so a matched picture cannot be chosen for a
            // later word.
            v.setEnabled(false);
            host.playSound(R.raw.right);
            // localAudios may be shorter than contents or hold empty entries; audio plays only
            // when this index has a non-empty entry.
            if (item < exercise.localAudios.length && !TextUtils.isEmpty(exercise.localAudios[item])) {
                host.startPlayback(exercise.localAudios[item], null);
            }
            turnOver((ImageView) v);
            current++;
            // The last word was matched; the score taken from exercise.score is added only if no
            // tap in this round was wrong.
            if (current >= order.size()) {
                if (!answeredWrong) {
                    addScore(activity.score, NumberParser.parseIntOrMinusOne(exercise.score));
                }
                goNext(v, 2000);
            } else {
                wordText.setText(exercise.contents.get(order.get(current)));
            }
        } else {
            // The word reported is the one being asked, not the one on the picture tapped.
            if (!wrongAnswers.contains(word)) {
                wrongAnswers.add(word);
                recordWrongAnswer(word);
            }
            // Stays set until reset, so a single wrong tap blocks the score for the whole round.
            answeredWrong = true;
            host.playSound(R.raw.wrong);
            ShakeAnimator.shake(v);
        }
    }

    private void turnOver(final ImageView view) {
        // Two-stage flip: rotate to edge-on at -90 degrees, swap in the right-answer image while
        // the view is edge-on, then rotate from 90 back to 0 so the new face turns into view.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotationY", 0, -90.0f);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setImageResource(R.drawable.pre_exec_choose_right);
                ObjectAnimator.ofFloat(view, "rotationY", 90, 0).start();
            }
        });
        anim.start();
    }
}
