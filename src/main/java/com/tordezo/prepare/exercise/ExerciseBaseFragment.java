package com.tordezo.prepare.exercise;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.prepare.entity.StatisticRecord;
import com.tordezo.prepare.fragment.PrepareFragment;
import com.tordezo.prepare.fragment.RequestFragment;

/**
 * One page of a lesson step hosted by PrepareFragment (exercises, tips, video). The host plays
 * the sounds and audio, keeps the score (PrepareActivity.score) and moves the pager on.
 * Subclasses set their layout with setContentLayout before super.onCreateView, and bind it in
 * initLayout.
 */
public abstract class ExerciseBaseFragment extends RequestFragment {

    /** The exercise from the "exercise" argument; null for pages that have none. */
    public LessonDetailEntity.Exercise exercise;
    /** Pager position, set by PrepareFragment. */
    public int index;
    /** True once the page has been answered; the reset button sets it back. */
    public boolean answered;
    /** True when a wrong answer was given since the last reset. */
    public boolean answeredWrong;
    /** Points this page added to the score, taken back on reset. */
    public int earnedScore;
    /** Last audio path played by the page. */
    protected String audioPath;

    /** The PrepareFragment this page lives in. */
    public PrepareFragment host;
    /** The hosting activity; its score field holds the score. */
    protected PrepareActivity activity;

    private int layoutRes;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (PrepareFragment) getParentFragment();
        activity = (PrepareActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("exercise")) {
            exercise = (LessonDetailEntity.Exercise) getArguments().getSerializable("exercise");
        }
    }

    public void setContentLayout(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutRes, container, false);
        initLayout(view);
        return view;
    }

    protected void initLayout(View view) {
    }

    /**
     * Called by the host's reset button after answered was cleared: shows the page fresh.
     */
    public void onExerciseShown() {
        reset();
    }

    public void reset() {
    }

    /** Last page: the host ends the lesson; other pages move on. */
    public void finishExercise() {
        goNext();
    }

    public void goNext() {
        answered = true;
        if (host != null) {
            host.moveToNext(index);
        }
    }

    /** Marks the page answered now and moves on after delayMs, if still attached. */
    public void goNext(View v, int delayMs) {
        answered = true;
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    goNext();
                }
            }
        }, delayMs);
    }

    /**
     * Adds score to the lesson score that stands at currentScore (activity.score).
     */
    public void addScore(int currentScore, int score) {
        earnedScore += score;
        if (host != null) {
            host.addScore(currentScore, score);
        }
    }

    /**
     * Keeps the wrong answer and saves to the wrong-answer set every tip of the lesson whose text
     * or knowledge point mentions what the question wanted: its right answer where it has one,
     * else the text given.
     */
    public void recordWrongAnswer(String answer) {
        if (activity != null && activity.statisticRecords != null) {
            activity.statisticRecords.add(new StatisticRecord(exercise == null ? 0 : exercise.id, answer));
        }
        if (exercise != null && exercise.answer != null && exercise.answer.trim().length() > 0) {
            answer = exercise.answer;
        }
        if (host == null || host.tipIds == null || answer == null || answer.trim().length() == 0) {
            return;
        }
        String needle = answer.trim().toLowerCase();
        for (int i = 0; i < host.tipIds.size(); i++) {
            String content = host.tipContents.get(i);
            String info = host.tipInfos.get(i);
            if ((content != null && content.toLowerCase().contains(needle))
                    || (info != null && info.toLowerCase().contains(needle))) {
                ApiClient.getInstance().saveTipResult(getContext(), host.tipIds.get(i),
                        new AsyncHttpClientUtil.ResponseHandler() {
                            @Override
                            public void onSuccess(BaseEntity entity) {
                            }

                            @Override
                            public void onFailed(BaseEntity entity) {
                            }
                        });
            }
        }
    }
}
