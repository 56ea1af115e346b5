/*
 * Runs a true/false sequence over contents, one statement at a time, and reveals picture pieces as
 * a reward. start hides every piece and shows the judge buttons and the first statement. In
 * onJudged, each button tap compares the button's tag with the expected answer kept on the content
 * view's tag. A right answer reveals the next hidden piece, and either way currentIndex moves on.
 * After the last statement showStatement shows all pieces, hides the buttons and scores the round
 * if no answer was wrong.
 */
package com.tordezo.prepare.exercise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.prepare.support.ShakeAnimator;
import com.tordezo.tool.R;
import com.tordezo.util.NumberParser;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 拼图 (type 13): statements (contents) are judged true or false one by one; answers[i] is "1" or
 * "0". Each right judgement uncovers the next of the six picture pieces (pictures[0..5]).
 */
public class ExerciseJigsawFragment extends ExerciseBaseFragment {
    private static final String CORRECT_TAG = "1";
    private static final String WRONG_TAG = "0";
    private ImageView[] pieces;
    private TextView contentView;
    private View trueButton, falseButton, judgeLayout;
    /**
     * Index in contents of the statement on screen; once it reaches contents.size() further taps
     * are ignored.
     */
    private int currentIndex;
    /**
     * Number of pieces shown so far, which is also the index of the next piece to reveal.
     */
    private int uncovered;

    public static ExerciseJigsawFragment newInstance(LessonDetailEntity.Exercise exercise) {
        ExerciseJigsawFragment fragment = new ExerciseJigsawFragment();
        Bundle args = new Bundle();
        args.putSerializable("exercise", exercise);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.fragment_exercise_jigsaw);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initLayout(View view) {
        int[] ids = {R.id.iv_01, R.id.iv_02, R.id.iv_03, R.id.iv_04, R.id.iv_05, R.id.iv_06};
        pieces = new ImageView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            pieces[i] = (ImageView) view.findViewById(ids[i]);
            // Views past the supplied pictures get no image loaded, yet they are still made
            // visible at the end.
            if (i < exercise.pictures.size()) {
                ImageLoader.getInstance().displayImage(exercise.pictures.get(i), pieces[i]);
            }
        }
        contentView = (TextView) view.findViewById(R.id.tv_content);
        judgeLayout = view.findViewById(R.id.ll_judge);
        ((TextView) view.findViewById(R.id.tv_remind)).setText(getString(R.string.tip_jigsaw, exercise.tip));
        trueButton = view.findViewById(R.id.cardview_true_txt);
        falseButton = view.findViewById(R.id.cardview_false_txt);
        // Each button's tag is the answer value it stands for, compared as a string with
        // answers[i].
        trueButton.setTag(CORRECT_TAG);
        falseButton.setTag(WRONG_TAG);
        View.OnClickListener judge = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onJudged(v);
            }
        };
        trueButton.setOnClickListener(judge);
        falseButton.setOnClickListener(judge);
        start();
    }

    @Override
    public void reset() {
        answeredWrong = false;
        start();
    }

    private void start() {
        currentIndex = 0;
        uncovered = 0;
        // Pieces start hidden and come back one per right judgement.
        for (ImageView piece : pieces) {
            piece.setVisibility(View.INVISIBLE);
        }
        judgeLayout.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        showStatement();
    }

    private void showStatement() {
        // Past the last statement every piece is shown, including any not earned by right answers,
        // and the round ends.
        if (currentIndex >= exercise.contents.size()) {
            judgeLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.INVISIBLE);
            for (ImageView piece : pieces) {
                piece.setVisibility(View.VISIBLE);
            }
            if (!answeredWrong) {
                addScore(activity.score, NumberParser.parseIntOrMinusOne(exercise.score));
            }
            goNext(contentView, 2000);
            return;
        }
        contentView.setText(exercise.contents.get(currentIndex));
        // The expected answer rides on the view's tag for onJudged; answers needs at least as many
        // entries as contents.
        contentView.setTag(exercise.answers.get(currentIndex));
    }

    private void onJudged(View v) {
        if (currentIndex >= exercise.contents.size()) {
            return;
        }
        // Both tags are strings, so the true button matches only an answer of exactly "1".
        if (v.getTag().equals(contentView.getTag())) {
            host.playSound(R.raw.right);
            // Right answers beyond the number of pieces reveal nothing more; e.g. eight statements
            // all answered right show six pieces.
            if (uncovered < pieces.length) {
                pieces[uncovered++].setVisibility(View.VISIBLE);
            }
        } else {
            String statement = exercise.contents.get(currentIndex);
            recordWrongAnswer(statement);
            answeredWrong = true;
            host.playSound(R.raw.wrong);
            ShakeAnimator.shake(v);
        }
        // Moves on after a wrong answer too, so each statement is judged once.
        currentIndex++;
        showStatement();
    }
}
