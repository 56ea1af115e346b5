/*
 * Shows one wrong-answer item on a pager page, with its picture, content and info text, a learn
 * button and an audio button. newInstance packs the item into the arguments, onCreate unpacks it
 * and derives an audio cache file from its audio URL, and onCreateView inflates and wires the
 * views. An audio press plays the cached file while blinking the button icon, or starts a
 * background download if the file is missing; audioTask is set while that download runs and blocks
 * a second one.
 */
package com.tordezo.prepare.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.audio.CacheManager;
import com.tordezo.image.ImageLoaderHelper;
import com.tordezo.http.entity.TipResultEntity;
import com.tordezo.prepare.activity.WrongTitleSetActivity;
import com.tordezo.prepare.exercise.ExerciseMediaFragment;
import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;
import com.melnykov.fab.FloatingActionButton;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

public class WrongTitleSetItemFragment extends ExerciseMediaFragment {
    private static final String TAG = WrongTitleSetItemFragment.class.getName();

    private TipResultEntity.WrongSet wrongSet;

    private FloatingActionButton audioButton;
    private AsyncTask audioTask;
    private File audioFile;

    ViewGroup container;
    private View itemView;

    /**
     * Keeping the item in the argument bundle under "tip" lets the framework recreate the fragment
     * with it.
     */
    public static WrongTitleSetItemFragment newInstance(TipResultEntity.WrongSet tip) {
        WrongTitleSetItemFragment fragment = new WrongTitleSetItemFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tip", tip);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the arguments set by newInstance; a fragment built any other way has none here.
        wrongSet = (TipResultEntity.WrongSet) getArguments().getSerializable("tip");

        File audioDir = CacheManager.getAudioCacheDir();
        // Without a cache directory audioFile stays null, and audio presses then neither play nor
        // download.
        if (audioDir == null) {
            LogUtil.error(TAG, "loadData error cause:get cachedir failed");
        } else {
            String name = CacheManager.md5(wrongSet.audio);
            audioFile = new File(audioDir, name);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        itemView = inflater.inflate(R.layout.item_wrong_title_set, container, false);

        initViews(itemView);

        return itemView;
    }


    protected void initViews(View view) {
        ImageView iv_wrong = (ImageView) view.findViewById(R.id.iv_wrong);
        // A non-empty picture URL loads with loading and failure placeholders; an empty or null
        // one shows a fixed bundled drawable instead.
        if (!TextUtils.isEmpty(wrongSet.pic)) {
            DisplayImageOptions options = ImageLoaderHelper.createDisplayOptions(R.drawable.loading_default, R.drawable.loading_failed);
            ImageLoader.getInstance().displayImage(wrongSet.pic, iv_wrong, options);
        } else {
            ImageLoader.getInstance().displayImage("drawable://2130838416", iv_wrong);
        }

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(wrongSet.content);

        TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
        tv_info.setText(wrongSet.info);

        final View learnButton = view.findViewById(R.id.bt_learn);
        learnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first stops a fast second tap from removing the same id again; nothing
                // here re-enables it, and the cast needs a WrongTitleSetActivity host.
                learnButton.setClickable(false);
                ((WrongTitleSetActivity) getActivity()).removeWrongWord(wrongSet.id);
            }
        });

        audioButton = (FloatingActionButton) view.findViewById(R.id.iv_audio);
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });
    }

    /**
     * 请求播放语音和相应的播放动画
     */
    public void playAudio() {
        playOrDownloadAudio();
    }

    /**
     * The animator runs from 3 down to 0 over one second; odd values show pre_tip_voice_1 and even
     * values pre_tip_voice, so the icon blinks and settles on the base image.
     */
    private void playAnimation(String audioUrl){
        //播放动画
        final ValueAnimator playAudioAnimator = ValueAnimator.ofInt(3, 0);
        playAudioAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if ((Integer) animator.getAnimatedValue() % 2 == 0) {
                    audioButton.setImageResource(R.drawable.pre_tip_voice);
                } else {
                    audioButton.setImageResource(R.drawable.pre_tip_voice_1);
                }
            }
        });
        playAudioAnimator.setDuration(1000L);
        playAudioAnimator.start();
        // end() jumps the animator to its final value 0, so the icon is back on pre_tip_voice once
        // playback completes.
        startPlayback(audioUrl, new PlaybackCompletionListener() {
            @Override
            public void onPlaybackCompleted() {
                playAudioAnimator.end();
            }
        });

    }

    /**
     * A press is ignored while a download runs; otherwise an existing cache file plays at once,
     * and a missing one starts a download.
     */
    private void playOrDownloadAudio(){
        if (audioTask == null) { // 音频已经在下载了，不需要再次下载。
            boolean needDownload = false;
            if (audioFile != null && audioFile.exists()) { // go ahead to play
                playAnimation(audioFile.getPath());
            }else{
                // The download writes to its own temporary file, which takes the cache name only
                // once it completes.
                needDownload = audioFile != null;

                if (needDownload) {
                    startAudioDownload();
                }
            }
        }

    }

    /**
     * 下载对应的语音
     * 下载完毕后，onDownloadFinished() 被调用
     */
    private void startAudioDownload() {
        if (audioTask == null) {
            // doInBackground runs on a worker thread and onPostExecute on the main thread, so
            // audioTask is only written from the main thread.
            audioTask = new AsyncTask<File, Object, String>() {
                @Override
                protected void onPostExecute(String s) {
                    onDownloadFinished(s);
                }

                @Override
                protected String doInBackground(File... params) {
                    return downloadAudio(params);
                }

                protected String downloadAudio(File... params) {
                    File tmp;
                    try {
                        // Creating the temp file beside the cache file keeps the later rename
                        // inside one directory.
                        tmp = File.createTempFile(audioFile.getName(), ".tmp", audioFile.getParentFile());
                    } catch (IOException e) {
                        return null;
                    }
                    String path = CacheManager.downloadToFile(wrongSet.audio, tmp);
                    // Caching needs a non-null result, a non-empty file and a successful rename;
                    // an empty file under the cache name would pass exists() on every later press.
                    if (path != null && tmp.length() > 0 && tmp.renameTo(audioFile)) {
                        return audioFile.getPath();
                    }
                    // On failure the temp file is removed and the cache name stays absent, so the
                    // next press retries.
                    tmp.delete();
                    return null;
                }

                protected void onDownloadFinished(String filePath) {
                    // Clearing audioTask reopens playOrDownloadAudio: the next press plays the
                    // file if it was cached, or downloads again if not.
                    audioTask = null;
                }
            }.execute();
        }
    }
}
