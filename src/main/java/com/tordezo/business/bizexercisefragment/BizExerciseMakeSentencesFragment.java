/*
 * A word-ordering exercise: prepareWords splits the exercise content on spaces and shuffles the
 * words into tappable tiles in the upper flow layout. addBlankSlots fills the lower flow layout
 * with one hidden text view per word, in the correct order. Each tap is checked against the
 * accepted words joined together; a correct tap plays a sound, flies a copy of the tile through
 * the activity's transfer layer to the next hidden slot, reveals that slot and fades the tile out.
 * A wrong tap rolls the text back, sets mistaken and shakes the tile. When the completed text
 * reaches the sentence length, the tiles are hidden and answered is set.
 */
package com.tordezo.business.bizexercisefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.business.activity.BizExerciseActivity;
import com.tordezo.http.entity.biz.BizExEntity;
import com.tordezo.prepare.support.ShakeAnimator;
import com.tordezo.prepare.widget.FlowLayout;
import com.tordezo.prepare.widget.TransferManager;
import com.tordezo.prepare.widget.ViewTransferLayer;
import com.tordezo.tool.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Collections;

public class BizExerciseMakeSentencesFragment extends BizExerciseBaseFragment {
    public static final String POSITION_KEY = "position";
    public static final String EXERCISE_KEY = "exercise";

    private ImageView cryImage;
    private ImageView smileImage;
    private FlowLayout startLayout,endLayout;

    private ViewTransferLayer transferLayer;
    private TransferManager transferHelper;

    private TransferManager.TransferInfo transferParams;

    /**
     * Starts at -1 because it is incremented before each use as a child index of endLayout, so the
     * first accepted word lands in slot 0.
     */
    private int answerIndex = -1;
    private String[] words;
    private ArrayList<String> shuffledWords;
    private LayoutInflater inflater;
    private StringBuilder fullSentence;
    /**
     * typedText grows as soon as a tap is accepted, before any animation runs; completedText grows
     * only after the tile's fade ends, so it lags behind and drives the completion check.
     */
    private StringBuilder typedText, completedText;

    /**
     * The position label is stored under POSITION_KEY and read back in setupViews, and the
     * exercise is stored as a Serializable under EXERCISE_KEY.
     */
    public static BizExerciseMakeSentencesFragment newInstance(BizExEntity.BizEx exercise, String position) {
        BizExerciseMakeSentencesFragment fragment = new BizExerciseMakeSentencesFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXERCISE_KEY, exercise);
        arguments.putString(POSITION_KEY, position);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so setupViews can inflate one tile per word after onCreateView has returned.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.biz_ex_make_sentences, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews(view);
    }

    private void setupViews(View view) {
        TextView positionText = (TextView) view.findViewById(R.id.biz_ex_position);
        positionText.setText(getArguments().getString(POSITION_KEY));

        cryImage = (ImageView) view.findViewById(R.id.biz_ex_cry);
        smileImage = (ImageView) view.findViewById(R.id.biz_ex_smile);

        typedText = new StringBuilder();
        completedText = new StringBuilder();

        // The cast requires the host to be BizExerciseActivity; the layer it returns is where the
        // flying copies are drawn.
        transferLayer = ((BizExerciseActivity) getActivity()).getViewTransferLayer();
        transferHelper = TransferManager.getInstance();

        // Must run before the tile loop and addBlankSlots, which read shuffledWords and words, and
        // before any tap compares against fullSentence.
        prepareWords();



       startLayout = (FlowLayout) view.findViewById(R.id.ll_start);
        startLayout.removeAllViews();
        endLayout = (FlowLayout) view.findViewById(R.id.ll_end);
        for (final String word : shuffledWords) {
            ViewGroup item = (RelativeLayout) inflater.inflate(R.layout.biz_tv_sentence, startLayout, false);
            final TextView wordText = (TextView) item.findViewById(R.id.tv_item);
            wordText.setText(word);
            wordText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

// Both arrays are filled inside the posted runnable and read later by the transfer runnable, so
// they are final locals captured by both.
final int[] srtpos=new int[2];
                    final int[] endpos=new int[2];
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            v.getLocationInWindow(srtpos);
                            endLayout.getLocationInWindow(endpos);


                            final String word = ((TextView) v).getText().toString();


                            typedText.append(word);
                            // Accept rule, traced with "Iliketea": tapping "I" gives typed "I", a
                            // prefix, so it is accepted; tapping "tea" first gives "tea", not a
                            // prefix, so it goes to the else branch.
                            if (fullSentence.toString().startsWith(typedText.toString())) {
                                activity.playSound(R.raw.right);
                                answerIndex += 1;
                                // Slots were added in correct word order, so the nth accepted word
                                // reveals the nth slot; the cast holds because addBlankSlots adds
                                // only TextViews.
                                final TextView nextAnswer = (TextView) endLayout.getChildAt(answerIndex);
                                // Posted so the slot's window location is read after layout; the
                                // slot is INVISIBLE rather than GONE, so it already occupies its
                                // place.
                                nextAnswer.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int[] loc = new int[2];
                                        nextAnswer.getLocationInWindow(loc);
                                        final int transferEndX = loc[0];
                                        final int transferEndY = loc[1];

                                        // The flight starts at the tile's recorded window position
                                        // and size and ends at the slot's position, keeping the
                                        // tile's measured size.
                                        transferParams = new TransferManager.TransferInfo(v, srtpos[0], srtpos[1], v.getWidth(), v.getHeight(),
                                                transferEndX, transferEndY,
                                                v.getMeasuredWidth(), v.getMeasuredHeight());
                                        transferParams.setFadeOut(false);

                                        transferHelper.transferOne(transferLayer, transferParams, true, new TransferManager.TransferListener() {
                                            @Override
                                            public void onStart() {


                                            }

                                            @Override
                                            public void onEnd() {
                                                // The slot appears when the flight lands; the
                                                // original tile then fades from opaque to
                                                // transparent, and the steps below run only once
                                                // that fade ends.
                                                nextAnswer.setVisibility(View.VISIBLE);
                                                ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 1.f, 0.f);

                                                alpha.addListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        super.onAnimationEnd(animation);
                                                        //截图后v变为不可见，再点击就是点击答案，所以一定要让点击事件不可用
                                                        v.setClickable(false);
                                                        completedText.append(word);
                                                        //添加成功,上面的已经末尾已经展示了完整的一个句子了
                                                        if (completedText.toString().length() == fullSentence.toString().length()) {
                                                            startLayout.setVisibility(View.GONE);
                                                            // The smile and countAnswer need a run with no
                                                            // wrong tap. answered is set either way.
                                                            if (!mistaken) {

                                                                smileImage.setVisibility(View.VISIBLE);
                                                                activity.countAnswer();
                                                            }
                                                            answered = true;
                                                        }
                                                    }
                                                });
                                                alpha.start();
                                            }

                                            @Override
                                            public void onRemoved() {

                                            }
                                        });
                                    }
                                });
                            } else {       //添加失败
                                // Removes just the appended word from the end, e.g. "Itea" back to
                                // "I", so the next tap is checked against the accepted prefix
                                // only.
                                typedText.delete(typedText.length() - word.length(), typedText.length());
                                activity.playSound(R.raw.wrong);
                                mistaken = true;
                                // The parent is the RelativeLayout item inflated for this tile, so
                                // the whole tile shakes.
                                ShakeAnimator.shake((ViewGroup) v.getParent());
                            }
                        }
                    });
                }
            });

            // 8 dp converted to pixels for the device's density, then used as the margin on all
            // four sides of each tile.
            int dm = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, getResources().getDisplayMetrics());
            ViewGroup.MarginLayoutParams lt = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                    , (int) getActivity().getResources().getDimension(R.dimen.biz_item_make_sentences_height));
            lt.setMargins(dm, dm, dm, dm);
            startLayout.addView(item, lt);
        }



        // Cleared first so that re-creating the view does not add a second set of slots.
        endLayout.removeAllViews();
        addBlankSlots();
    }

    /**
     * Adds one invisible TextView per word in the original order; INVISIBLE keeps each one laid
     * out so the flights have a target location. All slots share one LayoutParams with left and
     * top margins of voice_stroke_width.
     */
    private void addBlankSlots() {
        ViewGroup.LayoutParams lt = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((ViewGroup.MarginLayoutParams) lt).setMargins(getResources().getDimensionPixelSize(R.dimen.voice_stroke_width), getResources().getDimensionPixelSize(R.dimen.voice_stroke_width), 0, 0);
        for (String correctWord : words) {
            TextView slot = new TextView(getActivity());
            slot.setText(correctWord);
            slot.setTextSize(14);
            slot.setTextColor(getResources().getColor(R.color.FirstText));
            slot.setVisibility(View.INVISIBLE);
            endLayout.addView(slot, lt);
        }
    }

    private void prepareWords() {
        // Splits on single spaces only; two spaces in a row give an empty word, which becomes an
        // empty tile and slot.
        words = exercise.content.split(" ");
        shuffledWords = new ArrayList<>();
        fullSentence = new StringBuilder();
        for (String word : words) {
            shuffledWords.add(word);
            fullSentence.append(word);
        }
        // Only the tile order is shuffled; words keeps the correct order used for the slots.
        Collections.shuffle(shuffledWords);
    }
}
