/*
 * Runs one listening exercise with four answer buttons. initLayout fills the buttons from the
 * first four entries of exercise.contents and fills the prompt and tip, then binds the audio
 * button to exercise.localAudio. Playing audio gets a player from host.prepareMediaPlayer and
 * sweeps the PieProgressView from 0 to 360. A correct pick locks all buttons, adds score only if
 * no wrong pick came first, and calls goNext; a wrong pick sets answeredWrong and shakes the
 * button. setUserVisibleHint and reset both lead back to replaying the audio, and reset needs
 * initLayout to have run once so that rootView is set.
 */
package com.tordezo.prepare.exercise;

import com.nineoldandroids.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.prepare.support.ShakeAnimator;
import com.tordezo.prepare.widget.PieProgressView;
import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NumberParser;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public class ExerciseListenChooseFourFragment extends ExerciseBaseFragment{

    private PieProgressView progressView;
    private View audioButton;
    private ValueAnimator progressAnimator;
    /**
     * Holds the last player returned by host.prepareMediaPlayer; playAudio replaces it on every
     * play, and setUserVisibleHint replaces it when the page is hidden.
     */
    public MediaPlayer player;
    private Button choiceButton1;
    private Button choiceButton2;
    private Button choiceButton3;
    private Button choiceButton4;
    private View rootView;
    /**
     * Set true in onCreateView so that setUserVisibleHint calls onResume only after the views
     * exist.
     */
    private boolean viewCreated = false;
    private View turnView;
    private TextView showTipView;
    private static final String TAG = ExerciseListenChooseFourFragment.class.getName();

    /**
     * Clearing answeredWrong lets the next correct pick score again. initLayout then restores
     * texts, clickability, typeface and colour, and the click replays the audio.
     */
    @Override
    public void reset() {
        answeredWrong = false;
        initLayout(rootView);
        audioButton.performClick();
    }


    /**
     * The exercise goes into the arguments Bundle as a Serializable under the key "exercise".
     */
    public static ExerciseListenChooseFourFragment newInstance(LessonDetailEntity.Exercise exercise) {
        ExerciseListenChooseFourFragment fragment = new ExerciseListenChooseFourFragment();
        Bundle args = new Bundle();
        args.putSerializable("exercise", exercise);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Becoming visible after the view exists calls onResume directly, which starts the audio.
     * Becoming hidden re-prepares a player for the last played path, with no prepared listener or
     * progress animation attached.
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout id is handed to the base class before its onCreateView runs.
        setContentLayout(R.layout.fragment_exercise_listen_choose_four);
        viewCreated = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Reads indexes 0 to 3 of exercise.contents, so the list must hold at least four entries.
     */
    @Override
    public void initLayout(View rootView) {
        this.rootView = rootView;
        progressView=(PieProgressView)rootView.findViewById(R.id.circle_progress_bar);
        choiceButton1 = (Button) rootView.findViewById(R.id.btn_01);
        choiceButton1.setText(exercise.contents.get(0));
        choiceButton1.setOnClickListener(choiceClickListener);

        choiceButton2 = (Button) rootView.findViewById(R.id.btn_02);
        choiceButton2.setText(exercise.contents.get(1));
        choiceButton2.setOnClickListener(choiceClickListener);

        choiceButton3 = (Button) rootView.findViewById(R.id.btn_03);
        choiceButton3.setText(exercise.contents.get(2));
        choiceButton3.setOnClickListener(choiceClickListener);

        choiceButton4 = (Button) rootView.findViewById(R.id.btn_04);
        choiceButton4.setText(exercise.contents.get(3));
        choiceButton4.setOnClickListener(choiceClickListener);


        // Re-enables the buttons because a correct pick disables all four, and reset reuses this
        // method to undo that.
        choiceButton1.setClickable(true);
        choiceButton2.setClickable(true);
        choiceButton3.setClickable(true);
        choiceButton4.setClickable(true);

        // Undoes the bold typeface that a correct pick sets.
        choiceButton1.setTypeface(Typeface.DEFAULT);
        choiceButton2.setTypeface(Typeface.DEFAULT);
        choiceButton3.setTypeface(Typeface.DEFAULT);
        choiceButton4.setTypeface(Typeface.DEFAULT);

        choiceButton1.setTextColor(Color.parseColor("#37b29d"));
        choiceButton2.setTextColor(Color.parseColor("#37b29d"));
        choiceButton3.setTextColor(Color.parseColor("#37b29d"));
        choiceButton4.setTextColor(Color.parseColor("#37b29d"));

        audioButton=rootView.findViewById(R.id.circle_progress_btn);
        TextView contentView=(TextView) rootView.findViewById(R.id.tv_content);
        contentView.setText(exercise.content);
        final TextView tipView=(TextView)rootView.findViewById(R.id.tip);
        // When audio_text is empty, the tip keeps whatever text it already had.
        if (!TextUtils.isEmpty(exercise.audio_text))
        {
            tipView.setText(exercise.audio_text);
        }

        turnView=rootView.findViewById(R.id.ll_turn);
        showTipView=(TextView)rootView.findViewById(R.id.tv_show_tip);
        // The label is reset to the first string, because onAnimationEnd picks the next label by
        // comparing against that exact text.
        showTipView.setText("显示原文");
        showTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first half-turn rotates the view from 0 to -90 degrees while halving its
                // width, so the view is edge-on when this animation ends; scaleY stays at 1.
                PropertyValuesHolder rotationY = PropertyValuesHolder.ofFloat("rotationY", 0, -90);
                PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.5f);
                PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.0f);
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(turnView, rotationY, scaleX, scaleY);

                animator.addListener(new android.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(android.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        // The tip visibility is swapped at the midpoint, while the view is
                        // edge-on, so the change is not seen mid-turn.
                        if (tipView.getVisibility()==View.GONE)
                        {
                            tipView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            tipView.setVisibility(View.GONE);

                        }
                        // The second half-turn runs from 90 to 0 degrees, so the view turns back
                        // in from the opposite side at full width.
                        PropertyValuesHolder rotationY = PropertyValuesHolder.ofFloat("rotationY", 90, 0);
                        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1.0f);
                        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.0f);
                        ObjectAnimator.ofPropertyValuesHolder(turnView, rotationY, scaleX, scaleY).start();

                        // The next label is chosen from the label's current text, not from the
                        // tip's visibility.
                        if (showTipView.getText().equals("显示原文"))
                        {
                            showTipView.setText("隐藏原文");
                        }
                        else
                        {
                            showTipView.setText("显示原文");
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

        // The listener captures exercise.localAudio at bind time.
        bindAudioButton(exercise.localAudio);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback starts only while the page is visible and answered is false. Posting with a
        // 100 ms delay runs the click on the UI thread after the current pass.
        if (getUserVisibleHint() && !answered) {
            // performClick runs the listener set in bindAudioButton, so this replays the bound
            // path.
            audioButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioButton.performClick();
                }
            }, 100);

        }
    }

    /**
     * A null or empty path turns the click into a no-op: nothing plays and the pie does not move.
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
    /**
     * A pick counts as correct when the button's text equals exercise.answer.
     */
    private View.OnClickListener choiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button choicedView=(Button) v;

            if(choicedView.getText().equals(exercise.answer)) {
                // All four buttons are locked so that a second tap cannot score again or call
                // goNext again.
                choiceButton1.setClickable(false);
                choiceButton2.setClickable(false);
                choiceButton3.setClickable(false);
                choiceButton4.setClickable(false);
                choicedView.setTypeface(Typeface.DEFAULT_BOLD);

                // Any earlier wrong pick sets answeredWrong, which suppresses the score for this
                // attempt.
                if (!answeredWrong) {
                    addScore(activity.score, NumberParser.parseIntOrMinusOne(exercise.score));
                }
                host.playSound(R.raw.right);
                // goNext receives the tapped view and 2000.
                goNext(v, 2000);
            }else {
                // Buttons stay clickable after a wrong pick, so the user can retry; answeredWrong
                // stays set until reset.
                answeredWrong = true;
                host.playSound(R.raw.wrong);
                ShakeAnimator.shakeWithListener(choicedView, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });

            }
        }
    };



    /**
     * Logs the path, then stores it in audioPath, the field that setUserVisibleHint reads.
     */
    private void playAudio(String audioPath){
        LogUtil.log(TAG, "playAudio  path=" + audioPath);
        this.audioPath=audioPath;
        player=host.prepareMediaPlayer(audioPath,null);
        if(player!=null){
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Sets the animator's duration to the clip length reported by the player.
                    progressAnimator.setDuration(mp.getDuration());
                    mp.start();
                }
            });
            // Any earlier sweep is cancelled so that two animators never drive the same pie.
            if (progressAnimator != null) {
                progressAnimator.cancel();
            }
            progressAnimator=ValueAnimator.ofInt(0, 360);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame passes the current integer from the 0..360 range to the pie;
                    // halfway through the range the pie receives 180.
                    int scale=(int)animation.getAnimatedValue();
                    progressView.setScale(scale);
                }
            });
            progressAnimator.start();
        }


    }
}
