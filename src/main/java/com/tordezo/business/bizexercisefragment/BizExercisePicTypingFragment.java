/*
 * A picture-typing exercise: it shows the HTML question, a row of hidden answer slots built from
 * exercise.answers, and a grid of option tiles filled from exercise.contents. Options must be
 * tapped in answer order; answerIndex marks the expected answer, a correct tap flies the option
 * into its slot, and a wrong tap sets mistaken and shakes it. After the last answer the options
 * fade out. Once the final flight is removed from an empty transfer layer, the answer row shrinks
 * away and a play button appears and plays the audio. onResume maps the audio URL to a cache file
 * and downloads it if absent, and playAudio defers playback with playPending while a download
 * runs.
 */
package com.tordezo.business.bizexercisefragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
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
import com.tordezo.http.entity.biz.BizExEntity;
import com.tordezo.prepare.support.ShakeAnimator;
import com.tordezo.prepare.widget.TransferManager;
import com.tordezo.prepare.widget.ViewTransferLayer;
import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.IOException;

public class BizExercisePicTypingFragment extends BizExerciseBaseFragment implements View.OnClickListener {
    private static final String TAG = "BizExercisePicTypingFragment";

    private ImageView cryImage;
    private ImageView smileImage;
    private LinearLayout answersLayout;
    private GridLayout optionsLayout;
    private View answerButton;

    /**
     * Index into exercise.answers and answersLayout of the answer expected next; it equals
     * answers.size() once all answers are placed.
     */
    private int answerIndex = 0;
    /**
     * True only from the start of downloadAudio until onDownloaded runs on the main thread.
     */
    private boolean audioLoading = false;
    /**
     * Set when playback is requested during a download, so onDownloaded can play the result.
     */
    private boolean playPending = false;

    /**
     * Stays null unless onResume finds an audio URL and a cache dir; playAudio checks for null
     * before playing.
     */
    private File audioFile;

    /**
     * Uses the literal keys "exercise" and "position", the same strings as the other exercise
     * fragment's constants.
     */
    public static BizExercisePicTypingFragment newInstance(BizExEntity.BizEx exercise, String position) {
        BizExercisePicTypingFragment fragment = new BizExercisePicTypingFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("exercise", exercise);
        arguments.putString("position", position);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_ex_pic_type, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews(view);
    }

    private void setupViews(View view) {
        TextView positionText = (TextView) view.findViewById(R.id.biz_ex_position);
        positionText.setText(getArguments().getString("position"));

        cryImage = (ImageView) view.findViewById(R.id.biz_ex_cry);
        smileImage = (ImageView) view.findViewById(R.id.biz_ex_smile);

        answersLayout = (LinearLayout) view.findViewById(R.id.answers_layout);
        optionsLayout = (GridLayout) view.findViewById(R.id.options_layout);
        TextView answerText = (TextView) view.findViewById(R.id.answers_tv);
        answerButton = view.findViewById(R.id.cd_answer);
        // This play button starts gone and faded out, and is shown again only after all answers
        // are placed.
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });

        // All answers joined with no separator form the full answer text shown in answers_tv.
        StringBuilder sb = new StringBuilder();
        for (String answer : exercise.answers) {
            sb.append(answer);
        }
        answerText.setText(sb);

        TextView questionText = (TextView) view.findViewById(R.id.tv_word);
        questionText.setText(Html.fromHtml(exercise.content));

        ImageView hintPic = (ImageView) view.findViewById(R.id.iv_background);
        hintPic.setImageResource(R.drawable.biz_ex_default_bg);

        answersLayout.removeAllViews();
        for (String answer : exercise.answers) {
            // Each slot is inflated with its answer text, but its cd_item_answer child stays
            // hidden until the flight's onEnd reveals it.
            ViewGroup slot = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.item_prepare_fm_e_lt_optionview, answersLayout, false);
            TextView slotText = (TextView) slot.findViewById(R.id.tv);
            View slotAnswer = slot.findViewById(R.id.cd_item_answer);
            slotText.setText(answer);
            slotAnswer.setVisibility(View.INVISIBLE);

            answersLayout.addView(slot);
        }

        // The grid's cell containers come from the layout; any cell without a child gets a new
        // TextView. Only the first contents.size() cells get text and the click listener, so extra
        // cells stay blank and cannot be tapped.
        for (int i = 0; i < optionsLayout.getChildCount(); ++i) {
            ViewGroup container = (RelativeLayout) optionsLayout.getChildAt(i);
            TextView optionText = (TextView) container.getChildAt(0);
            if (optionText == null) {
                optionText = new TextView(getActivity());
                optionText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                optionText.setBackgroundResource(R.drawable.selector_prepare_fm_e_lt);
                optionText.setGravity(Gravity.CENTER);
                optionText.setTextSize(18);
                optionText.setTextColor(getResources().getColor(R.color.prepare_tip_content_text_color));

                container.addView(optionText);
            }

            if (i < exercise.contents.size()) {
                optionText.setText(exercise.contents.get(i));
                optionText.setOnClickListener(this);
            }
        }


        // Entry animation over 1200 ms: the options and answer row fade in, the row widens from
        // 0.1 to full scale, and the play button fades out; the button's scaleX runs from 1 to 1,
        // so its size does not change.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(optionsLayout, "alpha", 0.f, 1.f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(answerButton, "alpha", 1.f, 0.f);
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(answersLayout, "alpha", 0.f, 1.f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(answerButton, "scaleX", 1.f, 1.f);
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(answersLayout, "scaleX", 0.1f, 1.f);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(1200);
        set.playTogether(anim1, scaleX, scaleX1, alpha, alpha1);

        set.start();

        // Hidden immediately, so the button's fade-out is never seen.
        answerButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume and rebuilds audioFile each time; prepareAudio then skips the
        // download if the file already exists.
        if (exercise.audio != null) {
            File cacheDir = CacheManager.getAudioCacheDir();
            if (cacheDir == null) {
                LogUtil.error(TAG,"loadData error cause:get cachedir failed");
            } else {
                // The file name is the md5 of the URL, so the same URL always maps to the same
                // cached file.
                String localFileName = CacheManager.md5(exercise.audio);
                audioFile = new File(cacheDir, localFileName);

                prepareAudio();
            }
        }
    }

    @Override
    public void onClick(View v) {
        final TextView textSelected = (TextView) v;
        if (textSelected.getText().equals(exercise.answers.get(answerIndex))) {
            // Removing the listener keeps the same option from being counted twice.
            v.setOnClickListener(null);

            View slot = answersLayout.getChildAt(answerIndex);
            final View slotAnswer = slot.findViewById(R.id.cd_item_answer);

            activity.playSound(R.raw.right);

            animateOptionToSlot(textSelected, slotAnswer);

            // Incremented only after the slot lookup and animation start; the flight's onRemoved
            // reads the new value later.
            answerIndex += 1;
        } else {
            activity.playSound(R.raw.wrong);
            mistaken = true;
            ShakeAnimator.shakeWithListener((ViewGroup) textSelected.getParent(), new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
        }

        // Checked after both branches; a wrong tap leaves answerIndex unchanged. With 3 answers,
        // the third correct tap makes answerIndex 3 and enters this block.
        if (answerIndex >= exercise.answers.size()) { //End of transfer
            if (!mistaken) {
                smileImage.setVisibility(View.VISIBLE);
                activity.countAnswer();
            }

            // Every option view is made unclickable, so no taps are handled after the exercise is
            // finished.
            for (int i = 0; i < optionsLayout.getChildCount(); ++i) {
                ViewGroup container = (RelativeLayout) optionsLayout.getChildAt(i);
                if (container.getChildAt(0) != null) {
                    ((TextView) container.getChildAt(0)).setClickable(false);
                }
            }
            // The options fade out over 1200 ms after a 1200 ms delay, which leaves time for the
            // last flight.
            ObjectAnimator alpha = ObjectAnimator.ofFloat(optionsLayout, "alpha", 1.f, 0.f);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(1200);
            set.setStartDelay(1200);
            set.playTogether(alpha);
            set.start();

            answered = true;
        }
    }

    /**
     * Window positions are read immediately, so both views must already be laid out; the flight
     * starts at the option's size and ends at the slot's measured size.
     */
    private void animateOptionToSlot(View optionText, final View slotAnswer) {
        int[] loc = new int[2];
        optionText.getLocationInWindow(loc);
        int transferStartX = loc[0];
        int transferStartY = loc[1];

        loc = new int[2];
        slotAnswer.getLocationInWindow(loc);
        final int transferEndX = loc[0];
        final int transferEndY = loc[1];

        final ViewTransferLayer transferLayer = ((BizExerciseActivity) getActivity()).getViewTransferLayer();
        final TransferManager transferHelper = TransferManager.getInstance();
        TransferManager.TransferInfo transferParams = new TransferManager.TransferInfo(optionText,
                transferStartX, transferStartY,
                optionText.getWidth(), optionText.getHeight(),
                transferEndX, transferEndY,
                slotAnswer.getMeasuredWidth(), slotAnswer.getMeasuredHeight());
        transferParams.setFadeDuration(1);

        transferHelper.transferOne(transferLayer, transferParams, true, new TransferManager.TransferListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                slotAnswer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRemoved() {
                // Runs for each removed flight; the finale runs only when all answers are placed
                // and no transferred view remains on the layer, so overlapping flights wait for
                // the last one.
                if (answerIndex >= exercise.answers.size()) {
                    if (transferLayer.getChildCount() <= 0) {
                        answerButton.setVisibility(View.VISIBLE);
                        playAudio();
                        ObjectAnimator anim1 = ObjectAnimator.ofFloat(answerButton, "alpha", 0.f, 1.f);
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(answersLayout, "alpha", 1.f, 0.f);
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(answerButton, "scaleX", 2.f, 1.f);
                        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(answersLayout, "scaleX", 1.f, 0.1f);

                        AnimatorSet set = new AnimatorSet();
                        // Played in order: the answer row fades, the button scales from 2 to 1,
                        // the row shrinks to 0.1 width, and then the button fades in.
                        set.playSequentially(alpha, scaleX, scaleX1, anim1);
                        set.start();
                    }
                }
            }
        });
    }

    /**
     * Acts only when the file is missing. createNewFile leaves an empty file in place and starts
     * the download only if it created that file; an IOException is ignored, so no download starts.
     */
    private void prepareAudio() {
        if (!audioFile.exists()) {
            try {
                if (audioFile.createNewFile()) {
                    downloadAudio();
                }
            } catch (IOException e) {

            }
        }
    }

    private void downloadAudio() {
        // The download runs on a background thread, and onPostExecute delivers the result on the
        // main thread.
        if(exercise!=null&& !TextUtils.isEmpty(exercise.audio)){
            audioLoading = true;
            new AsyncTask<File,Integer,String>(){
                @Override
                protected String doInBackground(File... params) {
                    return download(params);
                }

                @Override
                protected void onPostExecute(String s) {
                    onDownloaded(s);
                }

                protected String download(File... params) {
                    String srcUrl = exercise.audio;
                    // Returns a path string; onDownloaded treats null as a failed download and
                    // does not play it.
                    String localFile = CacheManager.downloadToFile(srcUrl, audioFile);
                    return localFile;
                }

                protected void onDownloaded(String filePath) {
                    audioLoading = false;

                    if (filePath != null) {
                        // Plays only if the user asked while loading and the fragment is visible
                        // to the user.
                        if (playPending && getUserVisibleHint()) {
                            activity.play(filePath, null);
                        }
                    }
                }
            }.execute();
        }else{
            LogUtil.error(TAG,"download  but mexercise.audio == null,so return");
        }


    }

    private void playAudio() {
        // While a download runs, the request is recorded and a toast is shown; otherwise the
        // cached file's path is played directly.
        if (audioLoading) {
            playPending = true;
            Toast.makeText(getActivity(), getResources().getString(R.string.biz_ex_audio_failed_remind), Toast.LENGTH_SHORT).show();
        } else {
            if (audioFile != null) {
                activity.play(audioFile.getPath(), null);
            }
        }
    }
}
