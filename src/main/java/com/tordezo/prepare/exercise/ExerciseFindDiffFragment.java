/*
 * Runs a spot-the-difference exercise on two framed pictures. initLayout loads the pictures and
 * parses answers into spots as fractional coordinates. It also puts one touch listener on both
 * frames. On finger-up, onTap turns the touch into fractions of the touched frame and checks it
 * against every spot not yet found. A hit marks the same place on both frames and updates the
 * counter, and the last hit scores the round if no tap missed. start clears the marks and found
 * flags and is shared by initLayout and reset.
 */
package com.tordezo.prepare.exercise;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.tool.R;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.NumberParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 找不同 (type 10): pictures[0] and pictures[1] are shown one above the other; each entry of
 * answers is one difference, written "x,y" as fractions of the picture's width and height. A tap
 * on either picture within a tenth of its width of a difference not yet found marks it on both
 * pictures; any other tap is a mistake.
 */
public class ExerciseFindDiffFragment extends ExerciseBaseFragment {
    /**
     * Radius as a fraction of the picture's width; onTap compares squared distances against its
     * square.
     */
    private static final float HIT_RADIUS = 0.1f;
    private FrameLayout topFrame, bottomFrame;
    private TextView tipView;
    /**
     * One {x, y} pair per well-formed answer, each a fraction of the picture's size.
     */
    private List<float[]> spots;
    /**
     * Parallel to spots; once an entry is true, a tap near that spot no longer hits it and counts
     * as a miss unless another unfound spot is in reach.
     */
    private boolean[] found;
    private int foundCount;
    /**
     * Mark views added to either frame, kept so start can remove them again.
     */
    private final List<View> marks = new ArrayList<>();

    public static ExerciseFindDiffFragment newInstance(LessonDetailEntity.Exercise exercise) {
        ExerciseFindDiffFragment fragment = new ExerciseFindDiffFragment();
        Bundle args = new Bundle();
        args.putSerializable("exercise", exercise);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.fragment_exercise_find_diff);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initLayout(View view) {
        topFrame = (FrameLayout) view.findViewById(R.id.fl_top);
        bottomFrame = (FrameLayout) view.findViewById(R.id.fl_bottom);
        tipView = (TextView) view.findViewById(R.id.tv_tip);
        ImageView top = (ImageView) view.findViewById(R.id.iv_01);
        ImageView bottom = (ImageView) view.findViewById(R.id.iv_02);
        // With fewer than two pictures neither image is loaded.
        if (exercise.pictures != null && exercise.pictures.size() > 1) {
            ImageLoader.getInstance().displayImage(exercise.pictures.get(0), top,
                    ImageLoaderUtil.buildOptions(R.drawable.loading_default, R.drawable.loading_failed, R.drawable.loading_failed));
            ImageLoader.getInstance().displayImage(exercise.pictures.get(1), bottom,
                    ImageLoaderUtil.buildOptions(R.drawable.loading_default, R.drawable.loading_failed, R.drawable.loading_failed));
        }
        spots = new ArrayList<>();
        if (exercise.answers != null) {
            for (String answer : exercise.answers) {
                // Entries without exactly one comma or with a non-numeric part are skipped, so
                // spots can be shorter than answers; e.g. " 0.25, 0.5" becomes {0.25, 0.5}, while
                // "0.25" or "a,b" adds nothing.
                String[] xy = answer.split(",");
                if (xy.length == 2) {
                    try {
                        spots.add(new float[]{Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim())});
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        // Shared by both frames; v is the frame touched, so the fractions are relative to
        // whichever picture was tapped.
        View.OnTouchListener touch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onTap(event.getX() / v.getWidth(), event.getY() / v.getHeight(), v.getWidth(), v.getHeight());
                }
                // Returning true consumes the gesture from ACTION_DOWN on, which is needed for
                // ACTION_UP to arrive here.
                return true;
            }
        };
        topFrame.setOnTouchListener(touch);
        bottomFrame.setOnTouchListener(touch);
        // start sizes found from spots, so spots must be built first.
        start();
    }

    @Override
    public void reset() {
        answeredWrong = false;
        start();
    }

    private void start() {
        // Each mark is removed from whichever frame holds it before the list is cleared.
        for (View mark : marks) {
            ((ViewGroup) mark.getParent()).removeView(mark);
        }
        marks.clear();
        found = new boolean[spots.size()];
        foundCount = 0;
        updateTip();
    }

    private void updateTip() {
        tipView.setText(getString(R.string.find_diff_tip, foundCount, spots.size()));
    }

    private void onTap(float fx, float fy, int width, int height) {
        // With no parsed spots every tap is ignored.
        if (answered || spots.isEmpty()) {
            return;
        }
        // Scales the vertical offset into width units so the hit area is a circle on screen; on a
        // 400 by 200 frame the ratio is 0.5, and a tap 0.2 of the height below a spot is 0.1 width
        // units away, right on the edge of the radius.
        float ratio = (float) height / width;
        for (int i = 0; i < spots.size(); i++) {
            float dx = fx - spots.get(i)[0];
            float dy = (fy - spots.get(i)[1]) * ratio;
            // The first unfound spot in reach wins; one tap marks at most one difference.
            if (!found[i] && dx * dx + dy * dy <= HIT_RADIUS * HIT_RADIUS) {
                found[i] = true;
                foundCount++;
                host.playSound(R.raw.right);
                // Marked on both frames because the difference lies at the same fraction of each
                // picture.
                mark(topFrame, spots.get(i));
                mark(bottomFrame, spots.get(i));
                updateTip();
                if (foundCount == spots.size()) {
                    if (!answeredWrong) {
                        addScore(activity.score, NumberParser.parseIntOrMinusOne(exercise.score));
                    }
                    goNext(tipView, 2000);
                }
                // Returning here keeps a hit from falling through to the miss handling below.
                return;
            }
        }
        // exercise.tip is reported only for the first miss of a round.
        if (!answeredWrong) {
            recordWrongAnswer(exercise.tip);
        }
        answeredWrong = true;
        host.playSound(R.raw.wrong);
    }

    private void mark(FrameLayout frame, float[] spot) {
        // The mark is 36 dp square, converted to pixels for this screen.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        View mark = new View(getActivity());
        mark.setBackgroundResource(R.drawable.pre_find_diff_mark);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        // Margins centre the mark on the spot; a spot at 0.5 on a 300-pixel-wide frame with a
        // 90-pixel mark gives leftMargin 150 - 45 = 105.
        lp.leftMargin = (int) (spot[0] * frame.getWidth()) - size / 2;
        lp.topMargin = (int) (spot[1] * frame.getHeight()) - size / 2;
        frame.addView(mark, lp);
        marks.add(mark);
    }
}
