/*
 * Hosts the lesson tips in a ViewPager: one audio page per TipAudio, followed by a finish page. A
 * round progress indicator and the host's progress both track the selected page. Selecting a tip
 * page plays its audio. Reaching the last page adds 20 points once, shows a score animation and
 * marks the one-time flag done. finishExercise, called by the close button or the finish page,
 * reports RESULT_OK to the host only if that flag was marked, and -1 otherwise.
 */
package com.tordezo.prepare.exercise;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.prepare.fragment.FragmentListPagerAdapter;
import com.tordezo.prepare.support.OneTimeFlag;
import com.tordezo.prepare.widget.CustomRoundProgress;
import com.tordezo.tool.R;

import java.util.ArrayList;

public class ExerciseTipFragment extends ExerciseBaseFragment {
    /**
     * Local value 2 passed to host.finishWithResult. -1 is passed when the flag is not done.
     */
    private static final int RESULT_OK = 2;
    protected int pageCount;
    private CustomRoundProgress progressView;
    private ArrayList<LessonDetailEntity.TipAudio> tips;
    private OneTimeFlag tipTracker;
    protected View rootView;
    protected boolean lastPageShown = false;
    private ImageView closeButton;

    public static ExerciseTipFragment newInstance(ArrayList<LessonDetailEntity.TipAudio> tips) {
        ExerciseTipFragment tipFragment = new ExerciseTipFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tips", tips);
        tipFragment.setArguments(bundle);
        return tipFragment;
    }

    public ExerciseTipFragment() {
        // init in onCreate later binds this flag to the activity and to the host's level, unit and
        // lesson ids.
        tipTracker = new OneTimeFlag(RESULT_OK);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast of the serialized tips list that newInstance stored.
        tips = (ArrayList<LessonDetailEntity.TipAudio>) getArguments().getSerializable
                ("tips");
        tipTracker.init(getActivity(), host.getLevelId(), host.getUnitId(), host.getLessonId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.fragment_exercise_tip);
        //设置标题和结束提示不显示
        host.topLayout.setVisibility(View.GONE);
        host.progressBar.setVisibility(View.GONE);


        // rootView must be assigned before initCloseButton runs, because that method looks up the
        // close icon in it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        initCloseButton();
        return rootView;
    }

    private void initCloseButton() {
        host.hideClose();
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExerciseTipFragment.this.finishExercise();
            }
        });
    }


    @Override
    public void reset() {
    }

    @Override
    public void initLayout(View view) {
        progressView = (CustomRoundProgress) view.findViewById(R.id.roundProgress);
        final FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getChildFragmentManager());

        for (LessonDetailEntity.TipAudio tip : tips) {
            adapter.addFragment(ExerciseTipAudioFragment.newInstance(tip));
        }
        adapter.addFragment(ExerciseTipFinishFragment.newInstance("Start exercise!"));

        // The page count includes the finish page. For example, three tips give 4 pages, so the
        // host and the round progress both count from 1 to 4.
        pageCount = adapter.getCount();
        host.setExerciseCount(pageCount);
        host.showProgress(1);
        final int total = pageCount;
        progressView.setTotalIndex(total);
        progressView.setCurrentIndex(1);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // A negative margin of 40 dp lets neighbouring pages overlap onto the current one.
        viewPager.setPageMargin((int) -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));
        // Keeps every page alive, so the fragment instances held by the adapter stay attached when
        // playAudio is called on them.
        viewPager.setOffscreenPageLimit(pageCount);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For the score position, y is half of the root height plus 450 dp, minus 112 dp
                // and 56 dp. For example, with 1 dp = 1 px and a height of 800, y = (800 + 450) /
                // 2 - 112 - 56 = 457.
                final DisplayMetrics metrics = getResources().getDisplayMetrics();
                final float BALL_RADIUS = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 112, metrics);
                final float SCREEN_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 450, metrics);
                final float BALL_HEIGHT = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, metrics);
                // lastPageShown makes the 20 points count only once per fragment, even when
                // swiping back to the finish page; markDone runs on every visit.
                if (position == pageCount - 1) {
                    if (!lastPageShown) {
                        activity.score += 20;
                        // Posted so rootView has its measured size when the position is computed.
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                float y = (rootView.getHeight() + SCREEN_WIDTH) / 2 - BALL_RADIUS - BALL_HEIGHT;
                                showScoreAt(rootView.getWidth() / 2, (int) y, 20);
                            }
                        });
                        lastPageShown = true;
                    }
                    tipTracker.markDone();
                }
                if (adapter.getItem(position) instanceof ExerciseTipAudioFragment) {
                    ((ExerciseTipAudioFragment) adapter.getItem(position)).playAudio();
                }
                // Pager positions start at 0 and progress counts from 1. On the last page the
                // round progress is hidden; otherwise it is shown with the new index.
                host.showProgress(position + 1);
                if (position + 1 >= total) {
                    progressView.setCurrentIndex(position + 1);
                    progressView.setVisibility(View.GONE);
                } else {
                    progressView.setCurrentIndex(position + 1);
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(adapter);
        // Plays the first page's audio 500 ms after the adapter is set, since ViewPager does not
        // call onPageSelected for the initial page.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ExerciseTipAudioFragment) adapter.getItem(0)).playAudio();
            }
        }, 500);
    }

    public void finishExercise() {
        // RESULT_OK only when tipTracker.isDone() reports the last page was reached. Otherwise -1.
        int result = tipTracker.isDone() ? RESULT_OK : -1;
        host.finishWithResult(result);
    }

    /**
     * Delegates to the host's player, so all tip pages share one playback path; the listener fires
     * when playback completes.
     */
    public void playTip(String path, ExerciseMediaFragment.PlaybackCompletionListener listener) {
        host.startPlayback(path, listener);
    }

    public void showScoreAt(int x, int y, int points) {
        host.showScoreAnimation(x, y, points, false, true);
    }
}
