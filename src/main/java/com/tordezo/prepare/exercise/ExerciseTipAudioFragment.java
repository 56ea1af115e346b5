/*
 * One tip page that shows the tip's title, info text and picture, with a button that plays the tip
 * audio. onCreate reads the TipAudio from the arguments and resolves its cache file. A button tap,
 * or the parent pager, calls playAudio, which plays the cached file or downloads it first.
 * Playback goes through the parent tip fragment, while an animator flips the button icon until
 * playback completes.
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
import com.tordezo.tool.R;
import com.tordezo.util.DownloadUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.melnykov.fab.FloatingActionButton;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.apache.http.Header;

public class ExerciseTipAudioFragment extends ExerciseTipAudioBaseFragment {
    private static final String TAG = ExerciseTipAudioFragment.class.getName();
    private LessonDetailEntity.TipAudio tipAudio;
    private File audioFile;
    private FloatingActionButton playButton;

    public ExerciseTipAudioFragment() {
    }

    public static ExerciseTipAudioFragment newInstance(LessonDetailEntity.TipAudio audio) {
        ExerciseTipAudioFragment instance = new ExerciseTipAudioFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("tipAudio", audio);
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tipAudio = (LessonDetailEntity.TipAudio) getArguments().getSerializable("tipAudio");
        // Resolved once, in onCreate. Whether the file exists is checked again on each play, not
        // here.
        audioFile = DownloadUtil.getCachedFile(tipAudio.audio);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setLayoutId(R.layout.fragment_exercise_tip_audio);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initView(View rootView) {
        TextView title = (TextView) rootView.findViewById(R.id.tv_title);
        title.setText(tipAudio.content);
        TextView info = (TextView) rootView.findViewById(R.id.tv_info);
        info.setText(tipAudio.info);
        ImageView picture = (ImageView) rootView.findViewById(R.id.iv_lesson);
        // Loads the remote picture with loading and failure placeholders. An empty or null pic URL
        // falls back to a fixed drawable URI.
        if (!TextUtils.isEmpty(tipAudio.pic)) {
            ImageLoader.getInstance().displayImage(tipAudio.pic, picture,
                    ImageLoaderUtil.buildOptions(R.drawable.loading_default, R.drawable.loading_failed, R.drawable.loading_failed));
        } else {
            ImageLoader.getInstance().displayImage("drawable://2130837614", picture);
        }
        playButton = (FloatingActionButton) rootView.findViewById(R.id.iv_audio);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });
    }

    /**
     * Public entry point, used both by the play button and by the parent pager when this page is
     * selected.
     */
    public void playAudio() {
        playOrDownload();
    }

    private void playWithAnimation(String path) {
        // Counts down from 3 to 0 over one second. Even values show pre_tip_voice and odd values
        // show pre_tip_voice_1, so the icon alternates; for example, value 3 shows
        // pre_tip_voice_1.
        final ValueAnimator animator = ValueAnimator.ofInt(3, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (((Integer) animation.getAnimatedValue()) % 2 == 0) {
                    playButton.setImageResource(R.drawable.pre_tip_voice);
                } else {
                    playButton.setImageResource(R.drawable.pre_tip_voice_1);
                }
            }
        });
        animator.setDuration(1000);
        animator.start();
        // The completion listener cancels the animator, which otherwise ends on its own after one
        // second.
        tipFragment.playTip(path, new ExerciseMediaFragment.PlaybackCompletionListener() {
            @Override
            public void onPlaybackCompleted() {
                animator.cancel();
            }
        });
    }


    private void playOrDownload() {
        // Plays the cached file when it exists, and downloads otherwise.
        if (audioFile != null && audioFile.exists()) {
            playWithAnimation(audioFile.getPath());
        } else {
            downloadAudio();
        }
    }

    /**
     * Does nothing when tipAudio is null. On success the downloaded file is played with the
     * animation; on failure a toast is shown and nothing plays.
     */
    private void downloadAudio() {
        if (tipAudio != null) {
            DownloadUtil.downloadWithHandler(getContext(), tipAudio.audio, new DownloadUtil.FileDownloadHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, File response) {
                    playWithAnimation(response.getAbsolutePath());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, File errorResponse) {
                    showToast(getAppContext().getString(R.string.res_download_failed));
                }
            });
        }
    }

}
