/*
 * Runs a two-button listening exercise in which a "0" or "1" view tag is compared with
 * exercise.answer. initLayout parses the score, fills the prompt, tags and resets both buttons,
 * and binds the audio button to exercise.localAudio. Playing audio gets a player from
 * host.prepareMediaPlayer and sweeps the PieProgressView from 0 to 360. Any pick locks both
 * buttons, marks the tapped one right or wrong by its background and calls goNext with 1000; only
 * a correct pick with answeredWrong false adds score. A toggle flips cardview_show and swaps the
 * prompt between content and audio_text at the midpoint.
 */
package com.tordezo.prepare.exercise;

import com.nineoldandroids.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.prepare.support.ShakeAnimator;
import com.tordezo.prepare.widget.PieProgressView;
import com.tordezo.tool.R;
import com.tordezo.util.NumberParser;
import com.nineoldandroids.animation.ValueAnimator;

public class ExerciseListenChooseTwoFragment extends ExerciseBaseFragment{

    private TextView contentText;
    private View falseButton;
    private View trueButton;
    /**
     * Parsed from exercise.score in initLayout; it stays 0 if exercise.score is null on the first
     * layout.
     */
    private int score;
    /**
     * Its tag tracks the prompt: "1" means content is shown and "0" means audio_text is shown.
     */
    private TextView toggleButton;
    private LinearLayout cardView;
    private PieProgressView progressView;
    private View audioButton;
    private ValueAnimator progressAnimator;
    /**
     * Holds the last prepared player; playAudio and setUserVisibleHint both replace it.
     */
    public MediaPlayer player;
    /**
     * Set in onCreateView, so setUserVisibleHint calls onResume only once the views exist.
     */
    private boolean viewCreated=false;
    private View rootView;
    private static final String TAG = ExerciseListenChooseTwoFragment.class.getName();

    /**
     * Needs initLayout to have run once, because contentText, toggleButton and rootView are read
     * here.
     */
    @Override
    public void reset() {
        // The text and label are reset here as well as in initLayout, because a flip may have
        // replaced the content with audio_text.
        contentText.setText(exercise.content);
        toggleButton.setText("显示原文");
        toggleButton.setTag("1");
        answeredWrong = false;
        initLayout(rootView);
        audioButton.performClick();

    }

    /**
     * The exercise is stored as a Serializable under the key "exercise" in the arguments Bundle.
     */
    public static ExerciseListenChooseTwoFragment newInstance(LessonDetailEntity.Exercise exercise) {
        ExerciseListenChooseTwoFragment fragment = new ExerciseListenChooseTwoFragment();
        Bundle args = new Bundle();
        args.putSerializable("exercise", exercise);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When the page is hidden and a path has been played, a fresh player is prepared for that path
     * without a listener or progress animation.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint() && viewCreated) {
            onResume();
        }

        if (!getUserVisibleHint()) {
            if(!TextUtils.isEmpty(audioPath)){
                player = host.prepareMediaPlayer(audioPath, null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.fragment_exercise_listen_choose_two);
        viewCreated=true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initLayout(View rootView) {
        this.rootView = rootView;

        // A null score leaves the previous value in place.
        if(exercise.score!=null) {
            score = NumberParser.parseIntOrMinusOne(exercise.score);
        }
        contentText=(TextView) rootView.findViewById(R.id.tv_content);
        contentText.setText(exercise.content);
        // Lets a long prompt scroll inside the TextView.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());

        falseButton = rootView.findViewById(R.id.btn_false);
        trueButton = rootView.findViewById(R.id.btn_true);

        // These tags are the strings compared with exercise.answer, so only an answer of "0" or
        // "1" can match either button.
        falseButton.setTag("0");
        trueButton.setTag("1");

        falseButton.setOnClickListener(choiceClickListener);
        trueButton.setOnClickListener(choiceClickListener);
        falseButton.setClickable(true);
        trueButton.setClickable(true);
        // Restores the neutral background, replacing the right or wrong drawable from an earlier
        // pick.
        falseButton.setBackgroundResource(R.drawable.pre_exec_button_back);
        trueButton.setBackgroundResource(R.drawable.pre_exec_button_back);
        progressView=(PieProgressView)rootView.findViewById(R.id.circle_progress_bar);
        audioButton=rootView.findViewById(R.id.circle_progress_btn);
        cardView=(LinearLayout)rootView.findViewById(R.id.cardview_show);
        toggleButton=(TextView)rootView.findViewById(R.id.tv_chk);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first half-turn rotates from 0 to -90 degrees and halves the width, leaving
                // the card edge-on when it ends.
                PropertyValuesHolder rotationY = PropertyValuesHolder.ofFloat("rotationY", 0, -90);
                PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.5f);
                PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.0f);
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(cardView, rotationY, scaleX, scaleY);

                animator.addListener(new android.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(android.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        // The second half-turn starts at 90 degrees, so the card turns back in
                        // from the other side.
                        PropertyValuesHolder rotationY = PropertyValuesHolder.ofFloat("rotationY", 90, 0);
                        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1.0f);
                        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.0f);
                        ObjectAnimator.ofPropertyValuesHolder(cardView, rotationY, scaleX, scaleY).start();

                        // A tag of "1" switches to audio_text. If audio_text is empty, only the
                        // label and tag change and content stays on screen.
                        if (toggleButton.getTag().equals("1")) {

                            toggleButton.setText("隐藏原文");
                            toggleButton.setTag("0");
                            if(!TextUtils.isEmpty(exercise.audio_text))
                            {
                                contentText.setText(exercise.audio_text);
                            }
                        } else {

                            toggleButton.setText("显示原文");
                            toggleButton.setTag("1");
                            contentText.setText(exercise.content);
                        }

                    }

                    @Override
                    public void onAnimationCancel(android.animation.Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(android.animation.Animator animation) {

                    }
                });
                animator.start();
            }
        });
        bindAudioButton(exercise.localAudio);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback starts only while the page is visible and answered is false. The 100 ms post
        // runs the click on the UI thread after the current pass.
        if (getUserVisibleHint() && !answered) {
            audioButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioButton.performClick();
                }
            }, 100);

        }
    }

    /**
     * A null or empty path makes the click a no-op.
     */
    private void  bindAudioButton(final String audioPath){

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(audioPath)) {
                    playAudio(audioPath);
                }

            }
        });
    }
    private View.OnClickListener choiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Both buttons are locked before judging, so each attempt takes exactly one tap
            // whatever the outcome.
            falseButton.setClickable(false);
            trueButton.setClickable(false);
            // The tag was set in initLayout, so toString yields "0" or "1" for the comparison.
            if(v.getTag().toString().equals(exercise.answer)) {
                v.setBackgroundResource(R.drawable.pre_exec_select_world);
                host.playSound(R.raw.right);
                if (!answeredWrong) {
                    addScore(activity.score, score);
                }

            }else
            {
                host.playSound(R.raw.wrong);
                ShakeAnimator.shake(v);
                v.setBackgroundResource(R.drawable.pre_exec_select_world_false);
                answeredWrong=true;
            }
            // goNext is called after both right and wrong picks, with 1000.
            goNext(v, 1000);

        }
    };



    private void playAudio(String audioPath){
        // The path is kept in the field that setUserVisibleHint reads. A null player from
        // prepareMediaPlayer skips playback and the progress pie.
        this.audioPath=audioPath;
        player=host.prepareMediaPlayer(audioPath,null);
        if(player!=null){
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The animator's duration becomes the clip length reported by the prepared
                    // player.
                    progressAnimator.setDuration(mp.getDuration());
                    mp.start();
                }
            });
            // The previous sweep is cancelled so that only one animator updates the pie.
            if (progressAnimator != null) {
                progressAnimator.cancel();
            }
            progressAnimator=ValueAnimator.ofInt(0, 360);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame sends the current value in 0..360 to the pie; at the midpoint of
                    // the range that value is 180.
                    int scale=(int)animation.getAnimatedValue();
                    progressView.setScale(scale);
                }
            });
            progressAnimator.start();
        }


    }
}
