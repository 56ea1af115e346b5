/*
 * Runs a single-choice word exercise: the prompt is either a picture or an HTML text from the
 * exercise, and the user taps one of up to four option buttons. bindViews fills the prompt and
 * options and starts fetching the exercise audio into the cache, so it is usually ready by the
 * time the answer is found. onClick grades each tap against exercise.answer: a correct one locks
 * the options and plays the audio, a wrong one shakes the button. audioLoading and playPending
 * coordinate a play request that arrives while the download is still running.
 */
package com.tordezo.business.bizexercisefragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.audio.CacheManager;
import com.tordezo.http.entity.biz.BizExEntity;
import com.tordezo.prepare.support.ShakeAnimator;
import com.tordezo.tool.R;
import com.tordezo.util.ImageLoaderUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 看图或根据中文
 * 选择单词
 */
public class BizExerciseChooseWordFragment extends BizExerciseBaseFragment implements View.OnClickListener {
    /**
     * Same values as the base class keys, so the base onCreate reads the exercise stored by
     * newInstance.
     */
    public static final String KEY_EXERCISE="exercise";
    public static final String KEY_POSITION="position";

    private List<TextView> optionViews;
    private ImageView cryImage;
    private ImageView smileImage;


    /**
     * Cache file named by the MD5 of exercise.audio; stays null when there is no audio or no cache
     * directory, and then nothing plays.
     */
    private File audioFile;
    /**
     * True from the start of a download until its result is handled.
     */
    private boolean audioLoading = false;
    /**
     * Set when the answer is found during a download; the download's completion then plays the
     * file.
     */
    private boolean playPending = false;

    public static BizExerciseChooseWordFragment newInstance(BizExEntity.BizEx exercise,String position) {
        BizExerciseChooseWordFragment bizExerciseFrag=new BizExerciseChooseWordFragment();
        Bundle args=new Bundle();
        args.putSerializable(KEY_EXERCISE,exercise);
        args.putString(KEY_POSITION,position);
        bizExerciseFrag.setArguments(args);
        return bizExerciseFrag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.biz_ex_choose_word, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        TextView button1 = (TextView) view.findViewById(R.id.btn_1);
        TextView button2 = (TextView) view.findViewById(R.id.btn_2);
        TextView button3 = (TextView) view.findViewById(R.id.btn_3);
        TextView button4 = (TextView) view.findViewById(R.id.btn_4);
        cryImage = (ImageView) view.findViewById(R.id.biz_ex_cry);
        smileImage = (ImageView) view.findViewById(R.id.biz_ex_smile);
        TextView positionTV= (TextView) view.findViewById(R.id.biz_ex_position);
        positionTV.setText(getArguments().getString(KEY_POSITION));
        TextView tipTV = (TextView) view.findViewById(R.id.tv_tip);
        ImageView background = (ImageView) view.findViewById(R.id.iv_background);

        // An empty pic switches to the text prompt, with content rendered as HTML over the default
        // background; otherwise the picture itself is the background.
        if (TextUtils.isEmpty(exercise.pic)) {
            TextView wordText = (TextView) view.findViewById(R.id.tv_word);
            wordText.setText(Html.fromHtml(exercise.content));
            tipTV.setText(getString(R.string.tip_cn));
            background.setImageResource(R.drawable.biz_ex_default_bg);
        } else {
            tipTV.setText(getString(R.string.tip_pic));
            ImageLoader.getInstance().displayImage(exercise.pic, background,
                ImageLoaderUtil.buildOptions(R.drawable.loading_default,R.drawable.loading_failed,R.drawable.loading_failed));
        }
        optionViews = new ArrayList<TextView>();
        optionViews.add(button1);
        optionViews.add(button2);
        optionViews.add(button3);
        optionViews.add(button4);
        // Options beyond four are ignored; with fewer than four contents the remaining buttons
        // keep their layout text and get no listener. Each tag holds the option text that onClick
        // compares with exercise.answer.
        for (int i = 0; i < 4 && i < exercise.contents.size(); i++) {
            TextView optionView = optionViews.get(i);
            String option = exercise.contents.get(i);
            optionView.setText(option);
            optionView.setTag(option);
            optionView.setOnClickListener(this);
            optionView.setClickable(true);
        }

        // Starts caching the audio while the view is built rather than on answer, so playback can
        // usually start at once.
        if (exercise.audio != null) {
            final File cacheDir = CacheManager.getAudioCacheDir();
            if (cacheDir != null) {
                final String fileName = CacheManager.md5(exercise.audio);
                audioFile = new File(cacheDir, fileName);//生成待下载文件
                ensureAudioFile();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (exercise.answer.equals(view.getTag())) {
            activity.playSound(R.raw.right);
            // Only a first-try success shows the smile and counts the answer; any earlier wrong
            // tap has set mistaken.
            if (!mistaken) {
                smileImage.setVisibility(View.VISIBLE);
                activity.countAnswer();
            }
            // Locks all options so nothing more is graded after the right answer.
            for (int i = 0; i < optionViews.size(); i++) {
                optionViews.get(i).setClickable(false);
            }
            view.setBackgroundResource(R.drawable.biz_ex_btn_right);
            ((TextView)view).setTextColor(getResources().getColor(R.color.white));
            answered = true;
            playAudio();
        } else {
            activity.playSound(R.raw.wrong);
            mistaken = true;
            // The wrong button is unclickable while it shakes, and only regains clicks if the
            // right answer was not found meanwhile.
            ShakeAnimator.shakeWithListener(view, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!answered) {
                        view.setClickable(true);
                    }
                }
            });
        }
    }

    private void playAudio() {
        // While the download runs, playPending records the request, and onDownloaded plays the
        // file later if the fragment is still visible.
        if (audioLoading) {
            playPending = true;
            Toast.makeText(getActivity(), getResources().getString(R.string.biz_ex_audio_failed_remind), Toast.LENGTH_SHORT).show();
        } else if (audioFile != null) {
            // Outside a download the cached path is played directly; with no audioFile nothing
            // plays.
            activity.play(audioFile.getPath(), null);
        }
    }

    /**
     * 确保音频文件已缓存
     */
    private void ensureAudioFile() {
        // An existing file counts as cached, whatever its contents, and starts no download. The
        // empty file made by createNewFile marks the download as started; if creation fails or
        // throws, no download runs and audioLoading stays false.
        if (!audioFile.exists()) {
            try {
                if (audioFile.createNewFile()) {
                    downloadAudio();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 下载交互题音频文件
     * 若下载失败,不影响选项点击答题
     */
    private void downloadAudio() {
        // Does nothing when the exercise has no audio URL, leaving audioLoading false so playAudio
        // goes straight to the file path.
        if (exercise != null && !TextUtils.isEmpty(exercise.audio)) {
            audioLoading = true;
            new AsyncTask<File, Void, String>() {
                @Override
                protected String doInBackground(File... fs) {
                    // Runs off the main thread and returns the downloaded path, which onDownloaded
                    // treats as failure when null.
                    return CacheManager.downloadToFile(exercise.audio, audioFile);
                }

                @Override
                protected void onPostExecute(String audioPath) {
                    onDownloaded(audioPath);
                }

                protected void onDownloaded(@Nullable String audioPath) {
                    audioLoading = false;
                    // Plays only when the download succeeded, a request came in during it, and the
                    // fragment is visible to the user, so a page swiped away stays silent.
                    if (audioPath != null
                        && playPending && getUserVisibleHint()) {
                        activity.play(audioPath, null);
                    }
                }
            }.execute();
        }
    }
}
