package com.tordezo.business.bizexercisefragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.audio.CacheManager;
import com.tordezo.business.widgets.BizExProgressView;
import com.tordezo.http.entity.biz.BizExEntity;
import com.tordezo.prepare.support.ShakeAnimator;
import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.io.IOException;

/**
 * Biz练习--听录音选择
 */
public class BizExerciseListenAndChooseFragment extends BizExerciseBaseFragment implements View.OnClickListener {

    private static final String TAG = "BizExerciseListenAndChooseFragment";
    private ImageView cryView;
    private BizExProgressView progressView;
    private ImageView smileView;
    private View circleProgressBtn;
    public MediaPlayer mediaPlayer;
    private String audioPath;
    private ValueAnimator progressAnimator;
    private View turnLayout;
    private TextView showTipView;
    private LinearLayout answersLayout;

    private boolean viewCreated = false;
    private boolean audioLoading = false;

    /**
     * Packs the exercise and its display number into the arguments; initViews reads "position"
     * back from them by the same key.
     */
    public static BizExerciseListenAndChooseFragment newInstance(BizExEntity.BizEx exercise, String position) {

        BizExerciseListenAndChooseFragment fragment = new BizExerciseListenAndChooseFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("exercise", exercise);
        bundle.putString("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // viewCreated is set in onCreateView, so a hint that arrives before the view exists does
        // not call onResume.
        if (this.getUserVisibleHint() && viewCreated) {
            onResume();
        }
        // Once playAudio has stored a path in label, leaving view passes that path to
        // activity.prepareMediaPlayer again, and the player it returns replaces mediaPlayer.
        if (!this.getUserVisibleHint()) {
            if(!TextUtils.isEmpty(label)){
                mediaPlayer = activity.prepareMediaPlayer(label,null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Marks that the view exists, so later visibility hints may call onResume.
        viewCreated = true;
        View view = inflater.inflate(R.layout.biz_ex_listen_choose, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    private void initViews(View view) {
        /**
         * 设置题号
         */
        TextView position = (TextView) view.findViewById(R.id.biz_ex_position);
        position.setText(getArguments().getString("position"));
        progressView = (BizExProgressView) view.findViewById(R.id.biz_circle_progress_bar);
        cryView = (ImageView) view.findViewById(R.id.biz_ex_cry);
        smileView = (ImageView) view.findViewById(R.id.biz_ex_smile);
        circleProgressBtn = view.findViewById(R.id.circle_progress_btn);
        //设置题目文本
        TextView contentTv = (TextView) view.findViewById(R.id.tv_content);
        contentTv.setText(exercise.content);

        final TextView tip = (TextView) view.findViewById(R.id.tip);
        if (!TextUtils.isEmpty(exercise.audio_text)) {
            tip.setText(exercise.audio_text);
        }

        /**
         * 听录音选择提示框动画
         */
        turnLayout = view.findViewById(R.id.ll_turn);

        showTipView = (TextView) view.findViewById(R.id.tv_show_tip);
        showTipView.setText(R.string.biz_show_text);
        showTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // First half of the card flip: it turns from 0 to -90 degrees and narrows to half
                // width, leaving the card edge-on.
                PropertyValuesHolder rotationHolder = PropertyValuesHolder.ofFloat("rotationY", 0, -90);
                PropertyValuesHolder scaleHolder = PropertyValuesHolder.ofFloat("scaleX", 1, 0.5f);
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(turnLayout, rotationHolder, scaleHolder);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The tip is swapped while the card is edge-on, then the second half turns
                        // it from 90 back to 0, so the change is not seen mid-turn.
                        if (tip.getVisibility() == View.GONE) {
                            tip.setVisibility(View.VISIBLE);
                        } else {
                            tip.setVisibility(View.GONE);
                        }
                        PropertyValuesHolder rotationHolder = PropertyValuesHolder.ofFloat("rotationY", 90, 0);
                        PropertyValuesHolder scaleHolder = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1);
                        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(turnLayout, rotationHolder, scaleHolder);
                        animator1.start();
                        // The label text is the only record of the flip state: it is compared with
                        // biz_show_text and set to the other string.
                        if (showTipView.getText().equals(getResources().getString(R.string.biz_show_text))) {
                            showTipView.setText(R.string.biz_hide_text);
                        } else {
                            showTipView.setText(R.string.biz_show_text);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        });
        //初始化选项
        initAnswerOptions(view);

        prepareAudio();

        circleProgressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // audioPath stays null while a download is pending, after it fails, or when the
                // exercise has no audio; each of these shows the toast instead of playing.
                if (audioLoading || audioPath == null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.biz_ex_audio_failed_remind),Toast.LENGTH_SHORT).show();
                } else {
                    playAudio(audioPath);
                }

            }
        });

    }

    /**
     * Builds one tappable row per option. With null or empty contents it returns early,
     * answersLayout stays null, and no row gets this fragment as listener, so onClick cannot run.
     */
    private void initAnswerOptions(View view) {

        if (exercise.contents == null || exercise.contents.size() == 0) {
            return;
        }
        answersLayout = (LinearLayout) view.findViewById(R.id.biz_ex_listen_choose_answers);

        for (int i = 0; i < exercise.contents.size(); i++) {
            TextView textView = new TextView(getActivity());
            // Each row is the letter, a dot and a space, then the option text, e.g. index 1 and
            // "cat" give "B. cat". stripOptionPrefix depends on this 3-character prefix.
            String label = String.valueOf((char) ('A' + i)) + ". " + exercise.contents.get(i);
            textView.setText(label);
            textView.setTextSize(15);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(getResources().getColor(R.color.SecondText));
            textView.setBackgroundResource(R.drawable.biz_ex_btn_default_bg);
            textView.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) this.getResources().getDimension(R.dimen.biz_ex_choose_listen_answer_height));
            textView.setPadding(10, 0, 0, 0);
            params.setMargins(0, (int) this.getResources().getDimension(R.dimen.biz_ex_choose_listen_offset), 0, 0);
            textView.setLayoutParams(params);
            answersLayout.addView(textView);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The cache file is named by the md5 of the audio URL, so the same URL maps to the same file
     * across fragments.
     */
    private void prepareAudio() {
        if (TextUtils.isEmpty(exercise.audio)) {
            return;
        }
        File cacheDir = CacheManager.getAudioCacheDir();
        if (cacheDir == null) {
            LogUtil.error(TAG, "loadData error cause:get cachedir failed");
            return;
        }
        String cacheName = CacheManager.md5(exercise.audio);

        File audioFile = new File(cacheDir, cacheName);
        // A file already in the cache is used directly, and no download starts.
        if (audioFile.exists()) {
            audioPath = audioFile.getPath();
        } else {
            try {
                // Only the call that creates the empty file starts the download; if createNewFile
                // returns false, nothing is downloaded and audioPath stays null.
                boolean created = audioFile.createNewFile();
                if (created) {
                    downloadAudio(audioFile);
                }
            } catch (IOException e) {
            }
        }
    }

    private void playAudio(String path) {
        // Keeps the path so setUserVisibleHint can pass it to activity.prepareMediaPlayer again.
        label = path;
        mediaPlayer = activity.prepareMediaPlayer(path, null);
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // Runs from 0 to 360, the degrees of the circular progress ring; each value goes to
        // progressView.setScale.
        progressAnimator = ValueAnimator.ofInt(0, 360);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int i = (int) animation.getAnimatedValue();
                progressView.setScale(i);
            }
        });
        // The player comes back prepared (not started), so it starts here, with the ring timed
        // to the audio.
        progressAnimator.setDuration(mediaPlayer.getDuration());
        mediaPlayer.start();
        progressAnimator.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The tip toggle becomes visible only after the recording has finished playing
                // once.
                showTipView.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Downloads into the file that prepareAudio just created. onPostExecute runs on the main
     * thread, so audioPath is set there and not on the worker.
     */
    private void downloadAudio(final File file) {
        AsyncTask<File, Void, String> downloadTask = new AsyncTask<File, Void, String>() {
            @Override
            protected String doInBackground(File... params) {
                return download(params);
            }

            @Override
            protected void onPostExecute(String path) {
                onResult(path);
            }

            protected String download(File... params) {
                String path = CacheManager.downloadToFile(exercise.audio, file);
                return path;
            }

            protected void onResult(String data) {
                // A null result leaves audioPath null, so the play button keeps showing the
                // failure toast.
                if (data != null) {
                    audioPath = data;
                }
            }
        };
        downloadTask.execute();

    }

    /**
     * Drops the "X. " prefix added in initAnswerOptions, e.g. "B. cat" becomes "cat".
     */
    private String stripOptionPrefix(String choiceContent) {
        return choiceContent.substring(3);
    }


    @Override
    public void onClick(View v) {
        TextView child = (TextView) v;
        String content = child.getText().toString();
        // The option text, without its prefix, must equal exercise.answer exactly.
        if (stripOptionPrefix(content).equals(exercise.answer)) {
            // After a right answer every row stops taking clicks, so the exercise is answered
            // once.
            for (int i = 0; i < answersLayout.getChildCount(); i++) {
                answersLayout.getChildAt(i).setClickable(false);
            }
            child.setBackgroundResource(R.drawable.biz_ex_btn_right);
            child.setTextColor(getResources().getColor(R.color.white));
            activity.playSound(R.raw.right);
            // The smile and the score point come only when no wrong option was tapped before.
            if(!mistaken){
                smileView.setVisibility(View.VISIBLE);
                activity.countAnswer();
            }
            answered = true;
        } else {
            activity.playSound(R.raw.wrong);
            // mistaken never goes back to false in this class, so one wrong tap rules out the
            // perfect result for this exercise.
            mistaken = true;
            ShakeAnimator.shakeWithListener(child, new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                }
            });
        }
    }
}
