/*
 * Runs one word-sorting exercise: each word in the exercise's contents becomes a card the learner
 * drags up onto the category box or down onto the opposite box, and an answer of "0" marks a word
 * that belongs to the category. onResume binds the views, caches the exercise audio when there is
 * any, and starts showNextWord. Each release over a box goes through onDropResult, which plays a
 * sound, flies the card through TransferManager to the box it truly belongs in, advances index and
 * calls showNextWord again. The dragged card lives in the activity's shared ViewTransferLayer,
 * while a ghost copy sits in dropLayout at the start position and is hidden once dragging starts.
 * When index passes the last word, the fragment is marked answered and fades in the list of
 * category words, adding a smile and a counted answer only if no drop was wrong.
 */
package com.tordezo.business.bizexercisefragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.audio.CacheManager;
import com.tordezo.business.activity.BizExerciseActivity;
import com.tordezo.http.entity.biz.BizExEntity;
import com.tordezo.prepare.widget.TransferManager;
import com.tordezo.prepare.widget.ViewTransferLayer;
import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Desc: 单词分类
 */
public class BizExerciseClassifyWordFragment extends BizExerciseBaseFragment {

    /**
     * Argument keys written by newInstance; KEY_POSITION is read back in onCreateView to fill the
     * position label.
     */
    public static final String KEY_EXERCISE = "exercise";
    public static final String KEY_POSITION = "position";
    private static final String TAG = "BizExerciseClassifyWordFragment";
    /**
     * Cache file for the exercise audio, named by the MD5 of the audio URL inside CacheManager's
     * audio cache directory; set in onResume.
     */
    private File audioFile;
    /**
     * Gate for onDownloaded: a finished download is played only while this is true.
     */
    private boolean playAudio = false;
    /**
     * Set once the view is inflated, so setUserVisibleHint calls onResume only after rootView
     * exists.
     */
    private boolean viewCreated = false;

    private View rootView;
    protected TransferManager transferHelper;
    protected ViewTransferLayer transferLayer;
    protected float density;
    /**
     * Position of the current word, used alike in exercise.contents, answers and pictures;
     * advanced in onDropResult.
     */
    protected int index = 0;

    private View choiceContainer;
    private View rightContainer;

    private RelativeLayout dropLayout;
    private LinearLayout sideLayout;


    /**
     * Words not yet dropped; counts down in onDropResult, and at zero the ghost card is removed.
     */
    protected int remaining;
    /**
     * Touch-down coordinates in the card's own frame; move deltas are measured from them.
     */
    private float downX;
    private float downY;

    /**
     * Guards the one-time reset of remaining and index, so rebinding on a later onResume keeps
     * progress.
     */
    private boolean firstRun = true;
    /**
     * Makes the correct-word list get built only once; without it each rebind would append
     * duplicate rows.
     */
    private boolean needsAnswers = true;

    /**
     * Ghost copy of the current word placed in dropLayout at the start position; null once
     * removeGhostView has run.
     */
    private WordOptionView dropCardView;
    /**
     * The card that is actually dragged; it is placed in the activity's ViewTransferLayer.
     */
    private WordOptionView cardView;

    private ImageView cryImage;
    private ImageView smileImage;

    private LinearLayout answerLayout;
    private TextView titleView;
    private RelativeLayout wordLayout;

    /**
     * Window positions of the category box (rightContainer) and the opposite box (sideLayout),
     * filled 200 ms after bindViews; the drop test and the fly-to targets read them.
     */
    private int[] rightLocation = new int[2];
    private int[] leftLocation = new int[2];
    private float lastY;
    /**
     * Direction latches for updateShake: each is cleared when the shake for its direction starts
     * and both are reset on release, so the animation restarts only when the drag direction
     * changes.
     */
    private boolean shakeDown = true;
    private boolean shakeUp = true;
    private RotateAnimation shakeAnimation;

    /**
     * Stores the exercise as a Serializable and the position label as a string in the arguments,
     * so both survive fragment re-creation.
     */
    public static BizExerciseClassifyWordFragment newInstance(BizExEntity.BizEx bizEx, String position) {
        BizExerciseClassifyWordFragment fm = new BizExerciseClassifyWordFragment();
        Bundle b = new Bundle();
        b.putSerializable(KEY_EXERCISE, bizEx);
        b.putString(KEY_POSITION, position);
        fm.setArguments(b);
        return fm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A hidden page drops any cards from the shared transfer layer; becoming visible after
     * inflation re-runs onResume, and every other call goes to onDestroyView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!getUserVisibleHint()) {
            clearTransfers();
        }
        if (getUserVisibleHint() && viewCreated) {
            onResume();
        } else {
            onDestroyView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.biz_ex_classify_word, container, false);
        viewCreated = true;
        TextView position = (TextView) rootView.findViewById(R.id.biz_ex_position);
        position.setText(getArguments().getString(KEY_POSITION));
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the shared transfer layer so a floating card is not left over other pages.
        clearTransfers();
    }


    /**
     * Does nothing for an invisible page or once the exercise is answered; otherwise rebinds the
     * views and, when the exercise has audio, resolves its cache file.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) return;
        if (answered) return;
        bindViews(rootView);

        if (exercise.audio != null) {
            File dir = CacheManager.getAudioCacheDir();
            if (dir == null) {
                LogUtil.error(TAG, "loadData error cause:get cachedir failed");
            } else {
                // The same audio URL always maps to the same MD5 name, so a later visit finds the
                // file already present.
                String filename = CacheManager.md5(exercise.audio);
                audioFile = new File(dir, filename);
                prepareAudioFile();
            }
        }
    }

    /**
     * Downloads only when createNewFile actually creates the file; an existing file of any size
     * skips the download, and an IOException is swallowed.
     */
    private void prepareAudioFile() {
        if (!audioFile.exists()) {
            try {
                if (audioFile.createNewFile()) {
                    downloadAudio();
                }
            } catch (IOException ex) {
                //ignore
            }
        }
    }

    /**
     * Fetches exercise.audio into audioFile on a background thread and hands the returned path to
     * onDownloaded on the main thread; an empty path means nothing is played.
     */
    private void downloadAudio() {
        if (exercise == null || TextUtils.isEmpty(exercise.audio)) {
            LogUtil.error(TAG, "download  but mexercise.audio == null,so return");
            return;
        }
        new AsyncTask<File, Void, String>() {

            @Override
            protected String doInBackground(File... voids) {
                return download(voids);
            }


            @Override
            protected void onPostExecute(String s) {
                onDownloaded(s);
            }

            protected String download(File... voids) {
                String file = CacheManager.downloadToFile(exercise.audio, audioFile);
                return file;
            }

            protected void onDownloaded(String path) {
                if (!TextUtils.isEmpty(path) && playAudio) {
                    activity.play(path, null);
                }
            }
        }.execute();
    }

    /**
     * Removes every view from the activity's transfer layer, including the dragged card.
     */
    protected void clearTransfers() {
        if (transferLayer != null) {
            transferLayer.removeAllViews();
        }
    }

    /**
     * Needs exercise set and rootView inflated; it can run on each resume, so one-time work is
     * guarded by firstRun and needsAnswers.
     */
    protected void bindViews(View view) {
        if (firstRun) {
            this.remaining = exercise.contents.size();
            this.index = 0;

            firstRun = false;
        }

        cryImage = (ImageView) view.findViewById(R.id.biz_ex_cry);
        smileImage = (ImageView) view.findViewById(R.id.biz_ex_smile);
        wordLayout = (RelativeLayout) view.findViewById(R.id.rl_fl);
        sideLayout = (LinearLayout) view.findViewById(R.id.fl_l);
        // The transfer layer belongs to the activity, so the cast needs the host to be a
        // BizExerciseActivity.
        transferLayer = ((BizExerciseActivity) getActivity()).getViewTransferLayer();
        transferHelper = TransferManager.getInstance();
        density = getResources().getDisplayMetrics().density;

        titleView = (TextView) view.findViewById(R.id.title);
        TextView rightView = (TextView) view.findViewById(R.id.textview_true);
        TextView leftView = (TextView) view.findViewById(R.id.textview_false);
        titleView.setText(R.string.biz_ex_classify_word_title);
        rightView.setText(exercise.tip);
        // The opposite box shows the category label prefixed with 不是 ("is not").
        leftView.setText("不是" + exercise.tip);

        choiceContainer = view.findViewById(R.id.tv_choice);
        rightContainer = view.findViewById(R.id.v_end);
        // Positions are read 200 ms later so the views have been laid out; the drop test and
        // fly-to targets depend on these values.
        rightContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                rightContainer.getLocationInWindow(rightLocation);
            }
        }, 200);
        // Same view as wordLayout (rl_fl); animateIn attaches the ghost card here.
        dropLayout = (RelativeLayout) view.findViewById(R.id.rl_fl);
        sideLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                sideLayout.getLocationInWindow(leftLocation);
            }
        }, 200);

        if (needsAnswers) {
            needsAnswers = false;

            // A null result means contents or answers is missing or empty, and no rows are added.
            ArrayList<String> answers = collectCorrectContents();
            if (answers != null) {
                for (String word : answers) {
                    addAnswerView(word);
                }
            }
        }
        createShakeAnimation();
        showNextWord();
    }

    /**
     * Tilts between -2 and 2 degrees about the view centre, reversing every 60 ms and repeating
     * until clearAnimation is called.
     */
    private void createShakeAnimation() {
        shakeAnimation = new RotateAnimation(-2, 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        shakeAnimation.setRepeatCount(Animation.INFINITE);
        shakeAnimation.setDuration(60);
        shakeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Pairs answers with contents by index and keeps the words whose answer is "0". Example:
     * contents [cat, red, dog] with answers ["0","1","0"] gives [cat, dog]. Returns null when
     * either list is null or empty, and contents must be at least as long as answers.
     */
    private ArrayList<String> collectCorrectContents() {
        if (exercise.contents == null || exercise.contents.size() == 0) return null;
        if (exercise.answers == null || exercise.answers.size() == 0) return null;

        ArrayList<String> answers = new ArrayList<>();
        for (int i = 0; i < exercise.answers.size(); i++) {
            if ("0".equals(exercise.answers.get(i))) {
                answers.add(exercise.contents.get(i));
            }
        }

        return answers;
    }

    /**
     * Appends a centred 15sp row to the answer list, which showNextWord fades in at the end.
     */
    private void addAnswerView(String word) {
        answerLayout = (LinearLayout) rootView.findViewById(R.id.biz_ex_classify_answer_rl);

        TextView textView = new TextView(getActivity());
        textView.setText(word);
        textView.setTextSize(15);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.FirstText));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.biz_ex_classify_tv_height));
        layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.biz_ex_classify_tv_bottom_offset));
        textView.setLayoutParams(layoutParams);
        answerLayout.addView(textView);
    }


    /**
     * Colours the characters from offset 2 to 2 + tip length, so the span covers the tip only when
     * the title_3 string is two characters long; a three-character tip colours offsets 2 to 5.
     */
    public CharSequence buildTitleText() {
        String result = getResources().getString(R.string.biz_ex_classify_title_3) + exercise.tip + getResources().getString(R.string.biz_ex_classify_title_4);
        SpannableStringBuilder spStr = new SpannableStringBuilder(result);
        spStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.exercise_tip)), 2, 2 + exercise.tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spStr;
    }

    //---------- 单词显示进度控制 ----------
    protected void showNextWord() {
        // Runs once every word has been dropped. The smile and countAnswer happen only if no drop
        // was wrong. Setting answered makes later onResume calls return before rebinding.
        if (index >= exercise.contents.size()) {
            if (!mistaken) {
                smileImage.setVisibility(View.VISIBLE);
                activity.countAnswer();
            }
            answered = true;
            titleView.setText(buildTitleText());
            wordLayout.setVisibility(View.INVISIBLE);
            sideLayout.setVisibility(View.INVISIBLE);
            answerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    answerLayout.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(answerLayout, "alpha", 0f, 1f);
                    animator.setDuration(500);
                    animator.start();
                }
            }, 500);
            return;
        }

        final String word = exercise.contents.get(index);

        // Removes the previous ghost before a new card pair is made for this word.
        removeGhostView();
        dropCardView = new WordOptionView(this.getActivity());
        cardView = new WordOptionView(this.getActivity());
        dropCardView.setWord(word);
        cardView.setWord(word);

        // Only category words with a picture at this index get an image; it loads at alpha 0 and
        // onDropResult fades it in when the card is dropped.
        if ("0".equals(exercise.answers.get(index)) && exercise.pictures != null && exercise.pictures.size() > index && exercise.pictures.get(index) != null) {
            ImageLoader.getInstance().displayImage(exercise.pictures.get(index), cardView.getImageView());
            cardView.getImageView().setAlpha(0f);
        }

        // Deferred 200 ms so choiceContainer has a window position for the card to start from.
        choiceContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] choiceLocation = new int[2];
                choiceContainer.getLocationInWindow(choiceLocation);
                final int x = choiceLocation[0];
                final int y = choiceLocation[1];

                // The card is 185 x 50 dp, which is 370 x 100 px at density 2; the tag carries
                // this word's answer for onDropResult.
                final ViewTransferLayer.ViewPackage vp = transferLayer.transView(cardView, x, y, (int) (185 * density), (int) (50 * density));
                vp.setTag(exercise.answers.get(index));

                animateIn(cardView);
                cardView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downX = event.getX();
                                downY = event.getY();
                                if (dropCardView != null) {
                                    dropCardView.setVisibility(View.INVISIBLE);
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Moves the card by the touch delta from downX/downY; Y is clamped
                                // at 0 so the card cannot go above the top of the layer.
                                vp.setX((int) (vp.getX() + event.getX() - downX));
                                vp.setY((int) (vp.getY() + event.getY() - downY));
                                vp.setY(vp.getY() >= 0 ? vp.getY() : 0);
                                vp.refresh();
                                if (dropCardView != null) {
                                    // Shifts the ghost by the same delta, although it was hidden
                                    // on ACTION_DOWN.
                                    dropCardView.layout((int) (dropCardView.getLeft() + event.getX() - downX),
                                            (int) (dropCardView.getTop() + event.getY() - downY),
                                            (int) (dropCardView.getLeft() + event.getX() - downX + dropCardView.getWidth()),
                                            (int) (dropCardView.getTop() + event.getY() - downY + dropCardView.getHeight()));
                                }
                                lastY = event.getY();
                                updateShake(lastY, downY);
                                break;
                            case MotionEvent.ACTION_UP:
                                // A top edge at or above the bottom of the category box counts as
                                // a category drop, and a bottom edge at or below the top of the
                                // opposite box counts as the other. A release between both leaves
                                // the card where it is, so it can be dragged again.
                                if (vp.getY() <= rightLocation[1] + rightContainer.getHeight()) {
                                    onDropResult(vp, true);
                                } else if (vp.getY() + vp.getView().getHeight() >= leftLocation[1]) {
                                    onDropResult(vp, false);
                                }
                                // Stops both shakes and resets the latches for the next drag.
                                sideLayout.clearAnimation();
                                rightContainer.clearAnimation();
                                shakeDown = true;
                                shakeUp = true;
                                break;
                        }
                        return true;
                    }
                });
            }
        }, 200);
    }

    /**
     * Dragging up (negative delta) shakes the category box and stops the other, and dragging down
     * does the reverse. Example: downY 40 and lastY 25 give -15, so rightContainer shakes.
     */
    private void updateShake(float lastY, float downY) {
        float mDY = lastY - downY;
        if (shakeDown && mDY < 0) {
            shakeUp = true;
            shakeDown = false;
            sideLayout.clearAnimation();
            rightContainer.startAnimation(shakeAnimation);
        }
        if (shakeUp && mDY > 0) {
            shakeUp = false;
            shakeDown = true;
            rightContainer.clearAnimation();
            sideLayout.startAnimation(shakeAnimation);
        }
    }

    /**
     * isRight is the box the card was released on, and correct is whether the word belongs to the
     * category. Equal values count as a right answer; otherwise mistaken is set for the rest of
     * the exercise.
     */
    protected void onDropResult(final ViewTransferLayer.ViewPackage vp, boolean isRight) {
        boolean correct = vp.getTag().equals("0");
        this.index++;

        if (correct == isRight) {
            activity.playSound(R.raw.right);
        } else {
            mistaken = true;
            activity.playSound(R.raw.wrong);
        }

        // The card always flies to the centre of the box it truly belongs to, not the one it was
        // released on. Example: a box at (40, 300) sized 200 x 100 and a 185 x 50 card give x2 =
        // 40 + 100 - 92 = 48 and y2 = 300 + 50 - 25 = 325.
        int x2, y2;
        if (correct) {
            x2 = rightLocation[0] + rightContainer.getWidth() / 2 - vp.getWidth() / 2;
            y2 = rightLocation[1] + rightContainer.getHeight() / 2 - vp.getHeight() / 2;
        } else {
            x2 = leftLocation[0] + sideLayout.getWidth() / 2 - vp.getWidth() / 2;
            y2 = leftLocation[1] + sideLayout.getHeight() / 2 - vp.getHeight() / 2;
        }

        TransferManager.TransferInfo ti = new TransferManager.TransferInfo(vp.getView(), vp.getX(), vp.getY(), vp.getWidth(), vp.getHeight(), x2, y2, vp.getWidth(), vp.getHeight());

        // A non-category card keeps full opacity for most of the animation and vanishes at the
        // end, with the transfer's own fade turned off; a category card fades in its picture
        // instead.
        if (!correct) {
            ti.setFadeOut(false);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(vp.getView(), "alpha", 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(alpha);
            animatorSet.start();
        }else {
            ObjectAnimator a = ObjectAnimator.ofFloat(((WordOptionView)vp.getView()).getImageView(), "alpha", 0f,1f);
            a.start();
        }
        transferHelper.transferOne(transferLayer, ti, true, null);

        // At zero no word remains, so the ghost is removed before showNextWord ends the exercise.
        this.remaining--;
        if (this.remaining == 0) {
            removeGhostView();
        }
        showNextWord();
    }

    //---------- 手牌显示动画 ----------
    private void animateIn(View view) {
        // Fades and scales the card in over 100 ms. Only when that ends is the ghost attached to
        // dropLayout, with choiceContainer's offsets and the card's size, after being detached
        // from any earlier parent.
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        ObjectAnimator animXScale = ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1f);
        ObjectAnimator animYScale = ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animAlpha, animXScale, animYScale);
        animatorSet.setDuration(100);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (dropCardView != null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardView.getWidth(), cardView.getHeight());
                    params.leftMargin = choiceContainer.getLeft();
                    params.topMargin = choiceContainer.getTop();
                    if (dropCardView.getParent() != null) {
                        ((ViewGroup) dropCardView.getParent()).removeView(dropCardView);
                    }
                    dropLayout.addView(dropCardView, params);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Shows either the dragged card or the ghost and hides the other; a null view is skipped.
     */
    public void setDragCardVisible(boolean isVisible) {
        if (isVisible) {
            if (cardView != null) {
                cardView.setVisibility(View.VISIBLE);
            }
            if (dropCardView != null) {
                dropCardView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (cardView != null) {
                cardView.setVisibility(View.INVISIBLE);
            }
            if (dropCardView != null) {
                dropCardView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Detaches and nulls the ghost so onAnimationEnd and the touch handler skip it.
     */
    public void removeGhostView() {
        if (dropCardView != null) {
            dropCardView.setVisibility(View.INVISIBLE);
            if (dropCardView.getParent() != null) {
                ((ViewGroup) dropCardView.getParent()).removeView(dropCardView);
            }
            dropCardView = null;
        }
    }



    /**
     * Card view inflated from the option layout; holds the word's text, and getImageView looks up
     * the image slot on each call.
     */
    private class WordOptionView extends FrameLayout {
        private String word;

        public WordOptionView(Context context) {
            super(context);

            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.biz_item_prepare_fm_e_cw_wa_optionview, this, true);
        }

        /**
         * Sets the label and keeps the word as a String; a null word throws on toString.
         */
        public void setWord(CharSequence word) {
            TextView tv = (TextView) findViewById(R.id.fm_e_ct_tv_word);
            tv.setText(word);
            this.word = word.toString();
        }

        public String getWord() {
            return word;
        }

        public ImageView getImageView() {
            return (ImageView) findViewById(R.id.fm_e_ct_iv_image);
        }
    }

}
