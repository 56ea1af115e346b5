/*
 * Shows one stress exercise with two text options and a waveform of the exercise audio, and awards
 * the parsed score when the tapped option's text equals the answer. When the page becomes visible,
 * onResume runs loadAudio. loadAudio either uses the file already in the audio cache directory,
 * named by the md5 of the audio URL, or creates that file and fills it through an AsyncTask
 * download. Once a path is known, showWaveform decodes it for the visualizer, starts playback on
 * this fragment's own MediaPlayer, and lets taps on the visualizer replay the audio through the
 * host. An option tap locks both options, gives feedback, and calls goNext after 2000 ms.
 */
package com.tordezo.prepare.exercise;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordezo.audio.CacheManager;
import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.prepare.support.ShakeAnimator;
import com.tordezo.prepare.support.audio.SoundFile;
import com.tordezo.prepare.widget.VisualizerView;
import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NumberParser;

import java.io.File;
import java.io.IOException;

public class ExerciseStressChooseFragment extends ExerciseBaseFragment {
    private static final String TAG = ExerciseStressChooseFragment.class.getName();
    private VisualizerView visualizer;
    private TextView optionA;
    private TextView optionB;
    private MediaPlayer mediaPlayer;
    private int score;
    /**
     * Set in onCreateView, so setUserVisibleHint forwards to onResume only after this fragment has
     * created its view.
     */
    private boolean viewCreated = false;

    @Override
    public void reset() {

    }

    /**
     * Passes the exercise through the arguments bundle under the key "exercise", so it survives
     * fragment recreation.
     */
    public static ExerciseStressChooseFragment newInstance(LessonDetailEntity.Exercise exercise) {
        ExerciseStressChooseFragment exerciseFragment = new ExerciseStressChooseFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("exercise", exercise);
        exerciseFragment.setArguments(bundle);

        return exerciseFragment;
    }

    /**
     * When a pager makes this page visible after its view exists, onResume is called directly so
     * the audio loads at that moment. Before the view exists, the normal lifecycle call to
     * onResume handles it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint() && viewCreated) {
            onResume();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.fragment_exercise_stress_choose);
        viewCreated = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Releases the player's native resources; setting it to null lets a later playAudio skip the
     * release step.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void initLayout(View rootView) {
        // A null score leaves the field at its default of 0.
        if (exercise.score != null) {
            score = NumberParser.parseIntOrMinusOne(exercise.score);
        }
        visualizer = (VisualizerView) rootView.findViewById(R.id.play_audio);
        TextView content = (TextView) rootView.findViewById(R.id.tv_content);
        content.setText(exercise.tip);
        optionA = (TextView) rootView.findViewById(R.id.tv_option_a);
        optionA.setOnClickListener(optionClickListener);
        optionB = (TextView) rootView.findViewById(R.id.tv_option_b);
        optionB.setOnClickListener(optionClickListener);

        // Expects at least two contents: the first goes to option A and the second to option B.
        // Their texts are what a tap compares with exercise.answer.
        optionA.setText(exercise.contents.get(0));
        optionB.setText(exercise.contents.get(1));
        // The visualizer starts out not clickable. showWaveform later sets a click listener, and
        // in Android that also makes the view clickable again.
        visualizer.setClickable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips loading for pages that are attached but not on screen, such as neighbouring pages
        // that a ViewPager keeps alive.
        if (!getUserVisibleHint()) {
            return;
        }
        loadAudio();
    }

    private void loadAudio() {
        File cacheDir = CacheManager.getAudioCacheDir();
        if (cacheDir == null) {
            LogUtil.error(TAG, "loadData error cause:get cachedir failed");
            return;
        }

        // The cache name is the md5 of the audio URL, so the same URL always maps to the same file
        // in the cache directory.
        String fileName = CacheManager.md5(exercise.audio);
        final File cachedFile = new File(cacheDir, fileName);

        if (cachedFile.exists()) {
            //文件存在显示波形图
            showWaveform(cachedFile.getPath());
        } else {
            //创建文件并开始下载
            try {
                // createNewFile returns false if the file already appeared, and then nothing is
                // downloaded or shown; an IOException is swallowed the same way.
                if (cachedFile.createNewFile()) {
                    downloadAudio(cachedFile);
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Shows the host's loading view and downloads on a background thread. Back on the main thread
     * it either shows the waveform or shows a retry button; a click on that button hides the retry
     * view and runs loadAudio again.
     */
    private void downloadAudio(final File file) {
        host.showLoading();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return downloadInBackground(params);
            }

            @Override
            protected void onPostExecute(String path) {
                onDownloaded(path);
            }

            protected String downloadInBackground(Void... params) {
                return CacheManager.downloadToFile(exercise.audio, file);
            }

            protected void onDownloaded(String filePath) {
                //文件存在显示波形图
                if (filePath != null) {
                    host.hideLoading();
                    showWaveform(filePath);
                } else {
                    host.showRetry(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            host.retryView.setVisibility(View.GONE);
                            loadAudio();
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * A decode failure only skips the waveform; playback and the replay listener are still set up
     * for the path.
     */
    private void showWaveform(final String path) {

        try {
            final SoundFile soundFile = SoundFile.create(path, null);
            visualizer.setCheapSoundFile(soundFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        playAudio(path);
        visualizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Stays disabled until the host reports that playback completed, so repeated taps
                // can't start overlapping playbacks.
                v.setClickable(false);
                host.startPlayback(path, new ExerciseMediaFragment.PlaybackCompletionListener() {
                    @Override
                    public void onPlaybackCompleted() {
                        v.setClickable(true);
                    }
                });
                visualizer.setTime(host.getDuration());
            }
        });
    }

    /**
     * Both options are disabled on the first tap, so only one answer per page is scored. A correct
     * tap marks the option, animates the score and adds it to the activity total. A wrong tap
     * records the chosen text and shakes the option. Either way the next page follows 2000 ms
     * later.
     */
    public View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            optionA.setClickable(false);
            optionB.setClickable(false);
            if (((TextView) v).getText().toString().equals(exercise.answer)) {
                ((TextView) v).setBackgroundResource(R.drawable.btn_rectangle_selected_true);
                showScoreAt(v, score);
                addScore(activity.score, score);
                host.playSound(R.raw.right);
            } else {
                recordWrongAnswer(((TextView) v).getText().toString());
                host.playSound(R.raw.wrong);
                v.setBackgroundResource(R.drawable.btn_rectangle_selected_false);
                ShakeAnimator.shake(v);
            }
            goNext(v, 2000);
        }
    };

    /**
     * Posted so the view has been laid out first. The animation starts at the horizontal centre of
     * the view's top edge in window coordinates; for example, a view at x 100 with width 200 gives
     * x 200.
     */
    private void showScoreAt(final View view, final int score) {
        view.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                host.showScoreAnimation(location[0] + view.getWidth() / 2, location[1], score, false, true);
            }
        });
    }


    private void playAudio(String path) {
        try {
            // A new player is created on each call, after the previous one is released. Any
            // IOException from data source or prepare is only logged.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    visualizer.setTime(mp.getDuration());
                    visualizer.startAnimation();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
