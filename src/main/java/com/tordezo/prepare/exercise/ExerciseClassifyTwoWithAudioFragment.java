/*
 * A drag-and-drop sorting exercise that shows one word at a time from exercise.contents as a
 * draggable view in the activity's shared transfer layer. A word whose answer is "0" belongs in
 * the area at the bottom; every other word belongs in either side frame, and both frames count the
 * same. When the page becomes visible and unanswered, initLayout records target positions after a
 * 200 ms delay and initNextWord attaches the drag listener after the same delay. On release,
 * doCheck compares the drop zone with the answer, plays a sound, records wrong words, flies the
 * word away and loads the next one. When every word is used up, the score is added only if no drop
 * was wrong, and the page moves on.
 */
package com.tordezo.prepare.exercise;

import com.nineoldandroids.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.prepare.widget.ViewTransferLayer;
import com.tordezo.prepare.widget.TransferManager;
import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NumberParser;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类(二)exercise fragment
 */
public class ExerciseClassifyTwoWithAudioFragment extends ExerciseBaseFragment {

    /**
     * Log tag for every message written by this fragment.
     */
    private static final String TAG = ExerciseClassifyTwoWithAudioFragment.class.getName();

    /**
     * 分数
     */
    private int score;

    /**
     * 动效View
     */
    protected ViewTransferLayer transferLayer;

    /**
     * 碰撞管理器
     */
    protected TransferManager transferManager;

    /**
     * 屏幕密度参数
     */
    protected float density;

    /**
     * 滑动的View
     */
    private OptionView optionView;

    /**
     * 候选View
     */
    private View choiceView;

    /**
     * 消失的View
     */
    private View endView;
    /**
     * 左右框
     */
    private FrameLayout leftFrame;
    /**
     * Drop target for words whose answer is not "0"; doCheck treats a drop here the same as a drop
     * on leftFrame.
     */
    private FrameLayout rightFrame;
    /**
     * 左右滑动的辅助类
     */
    private SlideHelper leftSlider;
    /**
     * Shifts rightFrame toward the centre while a word is dragged and back on release; isLeft is
     * false, so the shift is negative.
     */
    private SlideHelper rightSlider;
    /**
     * 初始的View
     */
    private OptionView shadowView;

    /**
     * 尾View的位置
     */
    private int[] endLocation = new int[2];
    /**
     * 左右Frame的位置
     */
    private int[] leftLocation = new int[2];
    /**
     * Window coordinates of the frames, filled 200 ms after initLayout; until then both entries
     * are zero.
     */
    private int[] rightLocation = new int[2];

    /**
     * 答错的单词
     */
    private List<String> wrongWords;

    /**
     * 记录单词光标
     */
    protected int cursor = 0;

    /**
     * 单词剩余数量
     */
    protected int remainingCount;

    /**
     * View returned by onCreateView; reset and onResume rebuild it, and the shadow word is added
     * to it directly.
     */
    private View rootView;

    private File audioFile;

    /**
     * 第一次进入后是否有layout过
     */
    private boolean layoutPending = false;

    /**
     * 根视图是否有效
     */
    private boolean viewCreated = false;

    /**
     * 第一次进入是否需要初始化布局
     */
    private boolean firstLayout = true;

    /**
     * Its left and top offsets are added to choiceView's offsets to place the shadow word.
     */
    private RelativeLayout rootLayout;

    /**
     * Touch point inside optionView at ACTION_DOWN; each move shifts the word by the distance from
     * this point.
     */
    private float touchStartX;
    private float touchStartY;

    /**
     * Stores the exercise as a serializable argument under the key "exercise".
     */
    public static ExerciseClassifyTwoWithAudioFragment newInstance(LessonDetailEntity.Exercise exercise) {
        ExerciseClassifyTwoWithAudioFragment fragment = new ExerciseClassifyTwoWithAudioFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("exercise", exercise);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Restores first-layout state, so initLayout restarts at the first word with a full count.
     * wrongWords is not cleared, so a word already reported stays unreported on a retry.
     */
    @Override
    public void reset() {
        LogUtil.log(TAG, "reset");
        answeredWrong = false;
        layoutPending = false;
        firstLayout = true;
        initLayout(rootView);
    }

    /**
     * Created once per fragment instance, so it outlives reset and view rebuilds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wrongWords = new ArrayList<>();
    }

    /**
     * Becoming visible after the view exists runs onResume to rebuild the exercise. Any other
     * change, including becoming hidden, calls onDestroyView directly.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.log(TAG, "setUserVisibleHint:" + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint() && viewCreated) {
            onResume();
        } else {
            onDestroyView();
        }
    }

    /**
     * Inflates without attaching to the container; viewCreated lets setUserVisibleHint know
     * rootView is usable.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exercise_classfy_two_with_audio, container, false);
        viewCreated = true;
        return rootView;
    }

    /**
     * Clears the floating words from the shared transfer layer so they do not stay on screen over
     * other pages.
     */
    @Override
    public void onPause() {
        super.onPause();
        release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout is rebuilt only for a visible page that has not been answered.
        if (getUserVisibleHint() && !answered) {
            initLayout(rootView);
        }
    }

    /**
     * The transfer layer belongs to the activity, so removing all its children also removes views
     * other pages may have placed there.
     */
    protected void release() {
        LogUtil.log(TAG, "release");
        if (transferLayer != null) {
            transferLayer.removeAllViews();
        }
    }

    @Override
    protected void initLayout(View view) {
        LogUtil.log(TAG, "initLayout");
        // Only the first layout resets progress; later calls, such as from onResume, keep cursor
        // and show the word it points at again.
        if (firstLayout) {
            remainingCount = exercise.contents.size();
            cursor = 0;
        }
        // A missing score leaves the field unchanged; unparsable text gives 0.
        if (exercise.score != null) {
            score = NumberParser.parseInt(exercise.score, 0);
        }

        // The host activity must be a PrepareActivity, because the layer that floats the dragged
        // word comes from it.
        transferLayer = ((PrepareActivity) getActivity()).getTransferLayer();
        transferManager = TransferManager.getInstance();
        // Converts dp sizes to pixels; the 190 by 45 dp word becomes 380 by 90 px at density 2.
        density = getResources().getDisplayMetrics().density;

        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView tipView = (TextView) view.findViewById(R.id.textview_true);

        titleView.setText(buildTipText());
        tipView.setText(exercise.tip);

        endView = view.findViewById(R.id.v_end);
        // 布局完成后记录位置
        endView.postDelayed(new Runnable() {
            @Override
            public void run() {
                endView.getLocationInWindow(endLocation);
            }
        }, 200);

        choiceView = view.findViewById(R.id.tv_choice);
        rootLayout = (RelativeLayout)view.findViewById(R.id.rl_fl);

        leftFrame = (FrameLayout) view.findViewById(R.id.fl_l);
        rightFrame = (FrameLayout) view.findViewById(R.id.fl_r);
        // Passes VALUE_TRUE as isLeft, so this frame shifts right when a drag starts.
        leftSlider = new SlideHelper(leftFrame,SlideHelper.VALUE_TRUE);
        rightSlider = new SlideHelper(rightFrame,SlideHelper.VALUE_FALSE);
        // 布局完成后记录位置
        leftFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                leftFrame.getLocationInWindow(leftLocation);
            }
        }, 200);
        // All three position reads use the same 200 ms delay as the runnable posted by
        // initNextWord, and are posted first. They therefore run before any drag listener exists.
        rightFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                rightFrame.getLocationInWindow(rightLocation);
            }
        }, 200);

        // Shows the word at cursor, which is 0 on a first layout.
        initNextWord();

        // Cleared only after initNextWord, so the counters above reset on this pass only.
        if (firstLayout) {
            firstLayout = false;
        }
    }

    /**
     * 设置提示文字
     *
     * @return SpannableStringBuilder
     */
    protected CharSequence buildTipText() {
        // Highlights the tip inside the title. The fixed prefix is five characters, so the span
        // starts at 5; for a two-character tip it covers characters 5 to 7.
        LogUtil.log(TAG, "getSpannableStringBuilder");
        SpannableStringBuilder builder = new SpannableStringBuilder("听音频选择" + exercise.tip + "的单词放入框中");
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.exercise_tip)), 5, 5 + exercise.tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Creates the dragged word and its shadow for the current cursor and, 200 ms later, places the
     * word in the transfer layer with its answer as the tag and the drag handling attached.
     */
    protected void initNextWord() {
        LogUtil.log(TAG, "initNextWord cursor=" + cursor);
        // doCheck calls this after every drop, so after the last word cursor equals the size and
        // nothing is created.
        if (cursor >= exercise.contents.size()) {
            LogUtil.error(TAG, "initNextWord cursor >= mExercise.contents.size(),return");
            return;
        }
        final String word = exercise.contents.get(cursor);

        // The previous word's shadow is detached before new views replace the references.
        removeShadowView();

        // optionView is the word that floats and is dragged in the transfer layer; shadowView is a
        // copy placed in rootView at the choice position.
        optionView = new OptionView(getActivity());
        shadowView = new OptionView(getActivity());

        optionView.setWord(word);
        shadowView.setWord(word);

        // A picture is loaded only for a word whose answer is "0" and that has a non-empty picture
        // at the same index. It starts transparent and is faded in by doCheck.
        if ("0".equals(exercise.answers.get(cursor)) && exercise.pictures != null && exercise.pictures.size() > cursor && !TextUtils.isEmpty(exercise.pictures.get(cursor))) {
            ImageLoader.getInstance().displayImage(exercise.pictures.get(cursor), optionView.getImageView());
            optionView.getImageView().setAlpha(0f);
        }
        // The delay gives choiceView time to be laid out before its window position is read.
        choiceView.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int[] location = new int[2];
                choiceView.getLocationInWindow(location);
                final int x = location[0];
                final int y = location[1];
                // 创建碰撞View
                final ViewTransferLayer.ViewPackage pkg = transferLayer.transView(optionView, x, y, (int) (190 * density), (int) (45 * density));
                // The answer stored now is read back in doCheck.
                pkg.setTag(exercise.answers.get(cursor));
                // 入场动画
                doInitAnimation(optionView);
                // 处理拖动事件
                optionView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The word is read from the touched view, not from the captured variable.
                        String optionWord = ((OptionView) v).getWord();
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                LogUtil.log(TAG, "optionView action_down");
                                // 计算坐标偏移量
                                touchStartX = event.getX();
                                // Both frames move toward the centre so the side targets are
                                // easier to reach.
                                touchStartY = event.getY();

                                leftSlider.slideOut();
                                rightSlider.slideOut();

                                // The shadow is hidden so only the dragged copy is seen moving.
                                if (shadowView != null) {
                                    shadowView.setVisibility(View.INVISIBLE);
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Event coordinates are relative to the moving view, so the
                                // difference from the down point is the step. Down at x 30, move
                                // at x 42 shifts the word 12 px right.
                                pkg.setX((int) (pkg.getX() + event.getX() - touchStartX));
                                pkg.setY((int) (pkg.getY() + event.getY() - touchStartY));

                                // Only the top edge is clamped; x may go negative.
                                pkg.setY(pkg.getY() >= 0 ? pkg.getY() : 0);
                                // The new position takes effect only after refresh.
                                pkg.refresh();

                                // The hidden shadow follows by the same step.
                                if(shadowView != null) {
                                    shadowView.layout(
                                            (int) (shadowView.getLeft() + event.getX() - touchStartX),
                                            (int) (shadowView.getTop() + event.getY() - touchStartY),
                                            (int) (shadowView.getLeft() + event.getX() - touchStartX + shadowView.getWidth()),
                                            (int) (shadowView.getTop() + event.getY() - touchStartY + shadowView.getHeight()));
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                LogUtil.log(TAG, "optionView ACTION_UP");
                                // Frames return to their resting place whatever the drop result.
                                rightSlider.slideBack();
                                leftSlider.slideBack();
                                // 如果已经飞到下方,则正常做answer匹配
                                if (pkg.getY() + pkg.getView().getHeight() >= endLocation[1]) {
                                    // The bottom area is hit when the word's bottom edge reaches
                                    // the top of endView. For y 800 and height 90, the word's
                                    // bottom edge is at 890, so it counts when endLocation[1] is
                                    // 880.
                                    doCheck(pkg, true, optionWord, x, y);
                                } else {
                                    // 没有飞到下方,则检测所在的x轴位置
                                    if (pkg.getX() <= leftLocation[0] + leftFrame.getWidth()) {
                                        // The left frame is hit when the word's left edge is at or
                                        // left of the frame's right edge.
                                        doCheck(pkg, false, optionWord, x, y);
                                    } else if (pkg.getX() + pkg.getWidth() >= rightLocation[0]) {
                                        doCheck(pkg, false, optionWord, x, y);
                                    }
                                }
                                // A release between the frames and above the bottom area checks
                                // nothing; the word stays where it was dropped and can be dragged
                                // again.
                                break;
                        }
                        // Consuming every event keeps the whole gesture coming to this listener.
                        return true;
                    }
                });
            }
        }, 200);

    }

    // 检查拖放结果是否与答案匹配
    protected void doCheck(final ViewTransferLayer.ViewPackage pkg, boolean anwser, String content, int x, int y) {
        // Scores one drop. anwser is true for a drop in the bottom area and false for either side
        // frame. The result is compared with whether the tag is "0", then the word is flown to its
        // correct place, the counter drops, and the page finishes when no words remain.
        LogUtil.log(TAG, "doCheck  asAnswer:" + anwser + ",content:" + content);
        // A disabled view no longer passes touches to its listener, so the scored word cannot be
        // dragged again.
        optionView.setEnabled(false);
        final boolean isRight = pkg.getTag().equals("0");
        // Advanced before initNextWord at the end, so that call loads the following word.
        cursor++;
        // Correct when a "0" word lands in the bottom area, or when another word lands on a side.
        if (isRight == anwser) {
            host.playSound(R.raw.right);
        } else {
            // Each wrong word is recorded and reported only once, but answeredWrong is set on
            // every wrong drop.
            if (!wrongWords.contains(content)) {
                wrongWords.add(content);
                recordWrongAnswer(content);
            }
            answeredWrong = true;
            host.playSound(R.raw.wrong);
        }
        int endX;
        int endY;
        // 设置飞向的终点XY
        if (isRight) {
            endX = endLocation[0] + endView.getWidth() / 2 - pkg.getWidth() / 2;
            endY = endLocation[1] + endView.getHeight() / 2 - pkg.getHeight() / 2;
        } else {
            // The destination depends on the answer, not on where the word was dropped. Non-"0"
            // words go to the nearer frame by their centre. With a layer width of 1080, x 100 and
            // width 380, the centre is 290, which is at most 540, so the word goes to the left
            // frame.
            endX = pkg.getX() + pkg.getWidth() / 2 <= transferLayer.getWidth() / 2 ? leftLocation[0] : rightLocation[0];
            endY = leftLocation[1];
        }
        // 设置飞向的属性,只有是对的时候才需要fadeOut
        TransferManager.TransferInfo info = new TransferManager.TransferInfo(pkg.getView(), pkg.getX(), pkg.getY(), pkg.getWidth(), pkg.getHeight(), endX, endY, pkg.getWidth(), pkg.getHeight());
        // Side words shrink to half size. Their alpha holds at 1 through seven of the eight
        // keyframes, so they fade only in the last seventh.
        if (!isRight) {
            info.setFadeOut(false);
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(pkg.getView(), "scaleX", new float[]{1f, 0.5f});
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(pkg.getView(), "scaleY", new float[]{1f, 0.5f});
            ObjectAnimator animatorA = ObjectAnimator.ofFloat(pkg.getView(), "alpha", new float[]{1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f});
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorX, animatorY, animatorA);
            animatorSet.start();
        }else{
            // Reveals the picture loaded in initNextWord for words that belong in the bottom area.
            ObjectAnimator imageAnimator = ObjectAnimator.ofFloat(((OptionView)pkg.getView()).getImageView(), "alpha", new float[]{0f,1f});
            imageAnimator.start();
        }
        transferManager.transferOne(transferLayer, info, true, null);

        // Counts scored words; it reaches zero after the last one in the current pass.
        remainingCount--;
        // 单词全部消失后,关闭页面
        if (remainingCount == 0) {
            // answeredWrong is set on any wrong drop since the last reset, so one mistake loses
            // the whole page score.
            if (!answeredWrong) {
                addScore(activity.score, score);
            }
            goNext(transferLayer, 1000);
            removeShadowView();
        }
        // After the last word this returns at once, because cursor has reached the size.
        initNextWord();
    }

    /**
     * 标题,选项显示动画
     *
     * @param v 标题,选项View
     */
    private void doInitAnimation(View v) {
        // Fades and scales the new word in over 100 ms. When that ends, the shadow is placed in
        // rootView at the choice position, sized to the word. The listener is added after start,
        // but onAnimationEnd still fires later.
        LogUtil.log(TAG, "doInitAnimation");
        ObjectAnimator animatorA = ObjectAnimator.ofFloat(v, "alpha", new float[]{0f, 1f});
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(v, "scaleX", new float[]{0.8f, 1f});
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(v, "scaleY", new float[]{0.8f, 1f});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorA, animatorX, animatorY);
        animatorSet.setDuration(100);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (shadowView != null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(optionView.getWidth(), optionView.getHeight());
                    params.leftMargin = rootLayout.getLeft() + choiceView.getLeft();
                    params.topMargin = rootLayout.getTop() + choiceView.getTop();
                    // addView fails for a child that still has a parent, so any earlier parent is
                    // detached first.
                    if (shadowView.getParent() != null) {
                        ((ViewGroup) shadowView.getParent()).removeView(shadowView);
                    }
                    ((ViewGroup) rootView).addView(shadowView, params);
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
     * Shows exactly one of the two copies; null views are skipped.
     */
    public void setOptionVisible(boolean visible) {
        if (visible) {
            if(optionView != null) optionView.setVisibility(View.VISIBLE);
            if(shadowView != null) shadowView.setVisibility(View.INVISIBLE);
        } else {
            if(optionView != null) optionView.setVisibility(View.INVISIBLE);
            if(shadowView != null) shadowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nulling the reference makes the later null checks on shadowView skip the old copy.
     */
    public void removeShadowView(){
        if(shadowView != null){
            shadowView.setVisibility(View.INVISIBLE);
            if(shadowView.getParent() != null){
                ((ViewGroup)shadowView.getParent()).removeView(shadowView);
            }
            shadowView = null;
        }
    }

    /**
     * 题干选项View
     */
    private class OptionView extends FrameLayout {
        /**
         * Plain-text copy of the word shown, read back when a drop is scored.
         */
        private String word;

        /**
         * The item layout is inflated into this frame, so the lookups below search inside it.
         */
        public OptionView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.item_prepare_fm_e_cw_wa_optionview, this, true);
        }

        public void setWord(CharSequence word) {
            ((TextView) findViewById(R.id.fm_e_ct_tv_word)).setText(word);
            this.word = word.toString();
        }

        public String getWord() {
            return word;
        }

        public ImageView getImageView(){
            return (ImageView) findViewById(R.id.fm_e_ct_iv_image);
        }
    }

    /**
     * Animates one frame's horizontal offset: out toward the centre during a drag and back to zero
     * on release. Each direction cancels the other's running animation.
     */
    private class SlideHelper {
        /**
         * Used both as the isLeft value passed by the fragment and as values for the sliding
         * flags.
         */
        public static final boolean VALUE_TRUE = true;
        public static final boolean VALUE_FALSE = false;

        private ObjectAnimator inAnimator;
        private ObjectAnimator outAnimator;

        /**
         * Set only while the matching animation runs, so a repeated call during it is ignored.
         */
        private boolean slidingOut = false;
        private boolean slidingBack = false;

        private FrameLayout frame;
        private boolean isLeft;


        public SlideHelper(FrameLayout frame, boolean isLeft){
            this.frame = frame;
            this.isLeft = isLeft;
        }

        /**
         * The left frame moves right and the right frame moves left by half their width; a width
         * of 300 gives 150 and -150. With a single target value, the animation starts from the
         * current offset.
         */
        public void slideOut(){
            if(!slidingOut) {
                if (outAnimator != null) {
                    outAnimator.cancel();
                }

                int x = isLeft ? frame.getWidth()/2 : -frame.getWidth()/2;
                inAnimator = ObjectAnimator.ofFloat(frame, "translationX", new float[]{x});
                inAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        slidingOut = VALUE_FALSE;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        slidingOut = VALUE_FALSE;
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        slidingOut = VALUE_TRUE;
                    }
                });
                inAnimator.start();
            }
        }

        /**
         * Animates the offset back to 0 from wherever the slide-out left it.
         */
        public void slideBack(){
            if(!slidingBack) {
                if (inAnimator != null) {
                    inAnimator.cancel();
                }
                outAnimator = ObjectAnimator.ofFloat(frame, "translationX", new float[]{0});
                outAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        slidingBack = VALUE_FALSE;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        slidingBack = VALUE_FALSE;
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        slidingBack = VALUE_TRUE;
                    }
                });
                outAnimator.start();
            }
        }
    }
}
