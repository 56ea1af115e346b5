package com.tordezo.business.bizexercisefragment;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.audio.CacheManager;
import com.tordezo.business.activity.BizExerciseActivity;
import com.tordezo.business.widgets.BizExProgressView;
import com.tordezo.http.entity.biz.BizExEntity;
import com.tordezo.prepare.support.ShakeAnimator;
import com.tordezo.prepare.widget.TransferManager;
import com.tordezo.prepare.widget.ViewTransferLayer;
import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.io.IOException;

public class BizExerciseListenTypingFragment extends BizExerciseBaseFragment implements View.OnClickListener {
    private static final String TAG = "BizExerciseListenTypingFragment";
    private ImageView cryView;
    private BizExProgressView progressView;
    private ImageView smileView;
    private LinearLayout answersLayout;
    private View circleProgressBtn;
    public MediaPlayer mediaPlayer;
    private String audioPath;
    private ValueAnimator progressAnimator;
    private GridLayout optionsLayout;
    private int answerIndex = 0;
    private View answerView;

    private boolean viewCreated = false;
    private boolean audioLoading = false;

    /**
     * Argument keys; initViews reads "position" back under the same string.
     */
    public static final String EXTRA_EXERCISE = "exercise";
    public static final String EXTRA_POSITION = "position";

    public static BizExerciseListenTypingFragment newInstance(BizExEntity.BizEx exercise, String position) {
        BizExerciseListenTypingFragment fragment = new BizExerciseListenTypingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_EXERCISE, exercise);
        bundle.putString(EXTRA_POSITION,position);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        return inflater.inflate(R.layout.biz_ex_listen_type, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

    }

    @Override
    public void onResume() {
        super.onResume();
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
        answersLayout = (LinearLayout) view.findViewById(R.id.answers_layout);
        optionsLayout = (GridLayout) view.findViewById(R.id.options_layout);
        circleProgressBtn = view.findViewById(R.id.circle_progress_btn);
        answerView = view.findViewById(R.id.cd_answer);
        // Tapping the answer card acts like tapping the play button.
        answerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                circleProgressBtn.performClick();
            }
        });

        TextView answersTV = (TextView) view.findViewById(R.id.answers_tv);
        // The answers are joined without a separator, e.g. ["he", "llo"] gives "hello".
        StringBuilder stringBuilder = new StringBuilder();
        for (String answer : exercise.answers) {
            stringBuilder.append(answer);
        }
        answersTV.setText(stringBuilder);

        answersLayout.removeAllViews();
        // One slot per expected answer, in order; each slot mark stays INVISIBLE until a right
        // tile has flown into it.
        for (String answer : exercise.answers) {
            ViewGroup cd = (ViewGroup)LayoutInflater.from(this.getActivity()).inflate(R.layout.item_prepare_fm_e_lt_optionview, answersLayout,false);
            TextView tv = (TextView) cd.findViewById(R.id.tv);
            View cdItemAnswer = cd.findViewById(R.id.cd_item_answer);
            tv.setText(answer);
            cdItemAnswer.setVisibility(View.INVISIBLE);
            answersLayout.addView(cd);
        }

        // Each grid cell is a RelativeLayout whose first child is the option tile. A tile is
        // created when the cell is empty, so later code can cast getChildAt(0) to TextView.
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            RelativeLayout rl = (RelativeLayout) optionsLayout.getChildAt(i);
            TextView childAt = (TextView) rl.getChildAt(0);
            if (childAt == null) {
                childAt = new TextView(getActivity());
                childAt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                childAt.setBackgroundResource(R.drawable.selector_prepare_fm_e_lt);
                childAt.setGravity(Gravity.CENTER);
                childAt.setTextSize(18);
                childAt.setTextColor(getResources().getColor(R.color.prepare_tip_content_text_color));
                rl.addView(childAt);
            }

            // Only the first contents.size() cells get text and a listener; any other cells stay
            // blank and are never answered.
            if(i<exercise.contents.size()){
                childAt.setText(exercise.contents.get(i));
                childAt.setOnClickListener(this);
            }
        }

        // Opening transition: the options and answer slots fade in while the answer card fades
        // out. The answer card's scaleX stays at 1, and the slots grow in width from 0.1 to 1.
        ObjectAnimator alpha0_1_optionsLayout = ObjectAnimator.ofFloat(optionsLayout, "alpha", new float[]{0.0F, 1.0F});
        ObjectAnimator alpha1_0_answerView = ObjectAnimator.ofFloat(answerView, "alpha", new float[]{1.0F, 0.0F});
        ObjectAnimator alpha0_1_answersLayout = ObjectAnimator.ofFloat(answersLayout, "alpha", new float[]{0, 1.0F});

        ObjectAnimator scaleX1_1_answerView = ObjectAnimator.ofFloat(answerView, "scaleX", new float[]{1.0F, 1.0F});
        ObjectAnimator scaleX0p1_1_answersLayout = ObjectAnimator.ofFloat(answersLayout, "scaleX", new float[]{0.1F, 1.0F});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1200);
        animatorSet.playSequentially(alpha0_1_optionsLayout, scaleX1_1_answerView, scaleX0p1_1_answersLayout, alpha1_0_answerView, alpha0_1_answersLayout);
        animatorSet.start();
        // The answer card is hidden once the opening animators have been built and started.
        answerView.setVisibility(View.GONE);

        prepareAudio();

        circleProgressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioLoading || audioPath == null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.biz_ex_audio_failed_remind),Toast.LENGTH_SHORT).show();
                } else {
                    playAudio(audioPath);
                }
            }
        });

    }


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
        if (audioFile.exists()) {
            audioPath = audioFile.getPath();
        } else {
            try {
                boolean created = audioFile.createNewFile();
                if (created) {
                    downloadAudio(audioFile);
                }
            } catch (IOException e) {
                LogUtil.error(TAG, "loadData error cause:create cache file failed " + e.getMessage());
            }
        }
    }


    private void playAudio(String path) {
        LogUtil.debug("BizExerciseListenTypingFragment", "playAudio");
        label = path;
        mediaPlayer = activity.prepareMediaPlayer(path,null);
        // activity.prepareMediaPlayer may return null here; the method stops before any listener
        // or progress animator is set up.
        if(mediaPlayer == null){
            LogUtil.error("BizExerciseListenTypingFragment", "playAudio mMediaPlayer == null return;");

            return;
        }
        // Runs from 0 to 360, the degrees of the circular progress ring; each value goes to
        // progressView.setScale.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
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

            }
        });
    }

    private void downloadAudio(final File file) {
        // While this is true the play button shows the failure toast instead of playing.
        audioLoading = true;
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
                // Loading is cleared whether or not the download worked; a null result leaves
                // audioPath null.
                audioLoading = false;
                if (data != null) {
                    audioPath = data;
                }
            }
        };
        downloadTask.execute();

    }


    @Override
    public void onClick(View v) {
        TextView textView = (TextView) v;
        String _answer = textView.getText().toString();
        // Answers must be picked in order; answerIndex is the slot the next right tile fills.
        if (_answer.equals(exercise.answers.get(answerIndex))) {
            // A tile that was used stops taking clicks, so it cannot fill a second slot.
            v.setOnClickListener(null);
            View cdItemAnswer = answersLayout.getChildAt(answerIndex).findViewById(R.id.cd_item_answer);
            activity.playSound(R.raw.right);
            flyAnswerToSlot(textView, cdItemAnswer);
            // answerIndex moves on only after a right tap; a wrong tap only shakes the cell and
            // marks the exercise as mistaken.
            answerIndex++;
        } else {
            activity.playSound(R.raw.wrong);
            mistaken = true;
            ShakeAnimator.shakeWithListener(((ViewGroup) textView.getParent()),new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
        }


        // Runs after every tap, but answerIndex changes only on a right one, so this block is
        // reached once, after the last right tile.
        if (answerIndex >= exercise.answers.size()) {
            if(!mistaken){
                smileView.setVisibility(View.VISIBLE);
                activity.countAnswer();
            }

            // Every tile stops taking clicks, so no tap can read past the end of exercise.answers.
            for (int i = 0; i < optionsLayout.getChildCount(); i++) {
                final RelativeLayout rl = (RelativeLayout) optionsLayout.getChildAt(i);
                if (rl.getChildAt(0) != null) {
                    TextView tv = (TextView) rl.getChildAt(0);
                    tv.setOnClickListener(null);
                    tv.setClickable(false);

                }
            }

            ObjectAnimator alpha1_0_optionsLayout = ObjectAnimator.ofFloat(optionsLayout, "alpha", new float[]{1.0F, 0});

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(1200);
            animatorSet.setStartDelay(1200);
            animatorSet.playSequentially(alpha1_0_optionsLayout);
            animatorSet.start();
            answered = true;
        }

    }

    /**
     * Flies a copy of the tapped tile from its place to the slot. Both positions are in window
     * coordinates, so the transfer layer can place the copy over any parent.
     */
    private void flyAnswerToSlot(View view, final View slot) {

        int[] fromLocation = new int[2];
        view.getLocationInWindow(fromLocation);
        final int[] toLocation = new int[2];
        slot.getLocationInWindow(toLocation);

        // This cast requires the fragment to be hosted by BizExerciseActivity; any other host
        // throws ClassCastException.
        final ViewTransferLayer transferLayer = ((BizExerciseActivity) getActivity()).getViewTransferLayer();
        TransferManager transferManager = TransferManager.getInstance();
        TransferManager.TransferInfo transferInfo = new TransferManager.TransferInfo(view, fromLocation[0], fromLocation[1], view.getWidth(), view.getHeight(), toLocation[0], toLocation[1], slot.getMeasuredWidth(), slot.getMeasuredHeight());
        transferInfo.setFadeDuration(1);
        transferManager.transferOne(transferLayer, transferInfo, true, new TransferManager.TransferListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                // The slot mark is shown only when the flying copy arrives, so the answer does not
                // appear early.
                slot.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRemoved() {
                // Acts only after the last answer, once no flying copies are left in the layer. It
                // plays the recording again and brings back the answer card (width 2 to 1, fading
                // in) while the slots shrink to 0.1 and fade out.
                if (answerIndex >= exercise.answers.size() && transferLayer.getChildCount() <= 0) {
                    circleProgressBtn.performClick();
                    answerView.setVisibility(View.VISIBLE);
                    ObjectAnimator alpha0_1_answerView = ObjectAnimator.ofFloat(answerView, "alpha", new float[]{0.0F, 1.0F});
                    ObjectAnimator alpha1_0_answersLayout = ObjectAnimator.ofFloat(answersLayout, "alpha", new float[]{1.0F, 0});

                    ObjectAnimator scaleX2_1_answerView = ObjectAnimator.ofFloat(answerView, "scaleX", new float[]{2.0F, 1.0F});
                    ObjectAnimator scaleX1_0p1_answersLayout = ObjectAnimator.ofFloat(answersLayout, "scaleX", new float[]{1.0F, 0.1F});
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(alpha1_0_answersLayout, scaleX2_1_answerView, scaleX1_0p1_answersLayout, alpha0_1_answerView);
                    animatorSet.start();

                }
            }
        });


    }
}
