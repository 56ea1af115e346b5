/*
 * Runs a four-word matching exercise: a word is shown and the user taps the picture that matches
 * it among four tiles. bindViews builds seven ChoiceItems from the exercise (four words with
 * audio, three picture-only fillers), setupRound shuffles them and fills the tiles, and onClick
 * checks each tap against currentWord. A correct tap flips the tile and plays the word's cached or
 * downloaded audio; when the flip ends, showNextQuestion swaps in the next item and the next word.
 * items, answers, audioPaths and correctCount are the state these steps share.
 */
package com.tordezo.business.bizexercisefragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.audio.CacheManager;
import com.tordezo.http.entity.biz.BizExEntity;
import com.tordezo.prepare.support.ShakeAnimator;
import com.tordezo.tool.R;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.LogUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 看单词，选择对应图片
 */
public class BizExerciseChoosePicFromWordFragment extends BizExerciseBaseFragment implements View.OnClickListener {
    /**
     * Same values as the base class keys, so the base onCreate finds the exercise that newInstance
     * stores under KEY_EXERCISE.
     */
    public static final String KEY_EXERCISE="exercise";
    public static final String KEY_POSITION="position";

    private static final String TAG = "BizExerciseChoosePicFromWordFragment";
    private ImageView[] picViews;
    private ImageView cryImage;
    private ImageView smileImage;
    private TextView wordText;
    private String currentWord;//当前单词
    /**
     * Tile index 0 to 3 of the last correct tap; stays -1 until the first one.
     */
    private int selectedIndex = -1;
    /**
     * Number of correct taps so far; also the index of the current word in answers and of its
     * audio in audioPaths.
     */
    private int correctCount = 0;
    /**
     * Indices 0 to 3 fill the tiles at the start, and indices 4 to 6 replace the tapped tiles, one
     * per correct tap.
     */
    private ArrayList<ChoiceItem> items = new ArrayList<ChoiceItem>(7);// Order is important!
    private AsyncTask loadTask;
    /**
     * Filled in setupRound with the content of each item that has audio, in item order; audioPaths
     * holds their audio at the same indices.
     */
    private ArrayList<String> answers = new ArrayList<String>(4);
    private ArrayList<String> audioPaths = new ArrayList<>(4);

    /**
     * position is a display string, shown as-is in the biz_ex_position text view.
     */
    public static BizExerciseChoosePicFromWordFragment newInstance(BizExEntity.BizEx exercise,String position) {
        BizExerciseChoosePicFromWordFragment bizExerciseFrag=new BizExerciseChoosePicFromWordFragment();
        Bundle args=new Bundle();
        args.putSerializable(KEY_EXERCISE,exercise);
        args.putString(KEY_POSITION,position);
        bizExerciseFrag.setArguments(args);
        return bizExerciseFrag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.biz_ex_choose_pic, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        cryImage = (ImageView) view.findViewById(R.id.biz_ex_cry);
        smileImage = (ImageView) view.findViewById(R.id.biz_ex_smile);
        wordText = (TextView) view.findViewById(R.id.tv_word);
        picViews = new ImageView[4];
        picViews[0] = (ImageView) view.findViewById(R.id.iv_01);
        picViews[1] = (ImageView) view.findViewById(R.id.iv_02);
        picViews[2] = (ImageView) view.findViewById(R.id.iv_03);
        picViews[3] = (ImageView) view.findViewById(R.id.iv_04);

        TextView positionTV= (TextView) view.findViewById(R.id.biz_ex_position);
        positionTV.setText(getArguments().getString(KEY_POSITION));


        // Needs at least four entries in contents and audios and seven in pictures; shorter lists
        // throw IndexOutOfBoundsException here.
        for (int i = 0; i < 4; i++) {
            items.add(new ChoiceItem(exercise.pictures.get(i), exercise.contents.get(i), exercise.audios.get(i)));
            picViews[i].setOnClickListener(this);
            picViews[i].setEnabled(true);
        }
        // Fillers get empty content and null audio, so they never enter answers and can never
        // match a word.
        for (int i = 4; i < 7; i++) {
            items.add(new ChoiceItem(exercise.pictures.get(i),"", null));
        }
        setupRound();
    }
    /**
     * Shuffles twice: first among the four word items, then among indices 2 to 6. Tiles 0 and 1
     * therefore always hold word items, while a word item can also land among the later
     * replacements.
     */
    private void setupRound() {
        ArrayList<ChoiceItem> temp = new ArrayList<ChoiceItem>(5);

        for (int i = 0; i < 4; i++) {
            temp.add(items.get(i));
        }
        Collections.shuffle(temp);
        for (int i = 0; i < 4; i++) {
            items.set(i, temp.get(i));
        }
        temp.clear();

        for (int i = 2; i < 7; i++) {
            temp.add(items.get(i));
        }
        Collections.shuffle(temp);
        for (int i = 2; i < 7; i++) {
            items.set(i, temp.get(i - 2));
        }
        for (int i = 0; i < 4; i++) {
            ChoiceItem item = items.get(i);
            ImageLoader.getInstance().displayImage(item.picture, picViews[i],
                ImageLoaderUtil.buildOptions(R.drawable.loading_default,R.drawable.loading_failed,R.drawable.loading_failed));
            picViews[i].setTag(item.content);
        }

        // With only three fillers, the k-th word item by index sits at index k+3 or lower. When
        // every word item has audio, answer k is therefore already on a tile by the time
        // correctCount reaches k. Example: with words at 0, 1, 5, 6, index 5 arrives as the second
        // replacement (3 + 2) just as answer 2 is asked.
        for (int i = 0; i < 7; i++) {
            String audioPath = items.get(i).audio;
            if (audioPath != null){
                audioPaths.add(audioPath);
                answers.add(items.get(i).content);
            }
        }

        // The first word in item order is asked first.
        currentWord = answers.get(0);
        wordText.setText(currentWord);
    }



    private void showNextQuestion() {
        activity.playSound(R.raw.right);
        // correctCount was already incremented in onClick before this runs, so a value of 4 means
        // all four words have been matched.
        if (correctCount > 3) {
            for (int i = 0; i < 4; i++) {
                flipToRight(picViews[i], null);
                picViews[i].setEnabled(false);
            }
            if (!mistaken) {
                smileImage.setVisibility(View.VISIBLE);
                activity.countAnswer();
            }
            answered = true;
        } else {
            currentWord = answers.get(correctCount);
            // After tap k (correctCount k) the tapped tile takes item 3 + k, so items 4, 5 and 6
            // come in after taps 1, 2 and 3.
            ChoiceItem item = items.get(3 + correctCount);
            // The tag is set before the flip starts, so the new tile can be matched while it is
            // still turning.
            picViews[selectedIndex].setTag(item.content);
            flipToPicture(picViews[selectedIndex], item.picture, null);
            // The word slides out to the left while fading, then the new text is set and slides in
            // from the right; the text only changes between the two halves.
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(wordText, "translationX", 0, 0 - wordText.getWidth()),
                ObjectAnimator.ofFloat(wordText, "alpha", 1, 0));
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    wordText.setText(currentWord);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(ObjectAnimator.ofFloat(wordText, "translationX", wordText.getWidth(), 0),
                        ObjectAnimator.ofFloat(wordText, "alpha", 0, 1));
                    set.start();
                }
            });
            set.start();
        }
    }

    @Override
    public void onClick(View view) {
        ImageView selectedView = (ImageView)view;
        // Tags hold the item content. A tile already matched carries a single-space tag, so it
        // neither matches here nor counts as a mistake in the branch below.
        if (currentWord.equals(selectedView.getTag())) {
            // Maps the clicked view back to its tile index for showNextQuestion, which replaces
            // that tile.
            if(view.getId() == R.id.iv_01)
                this.selectedIndex = 0;
            else if(view.getId() == R.id.iv_02)
                this.selectedIndex = 1;
            else if(view.getId() == R.id.iv_03)
                this.selectedIndex = 2;
            else if(view.getId() == R.id.iv_04)
                this.selectedIndex = 3;

            // Plays the audio collected for the current answer, provided the exercise's audio
            // entry at the same index is not null.
            if(exercise.audios != null && exercise.audios.get(correctCount) != null){
                playAudio(audioPaths.get(correctCount));//播放音频
            }

            // Clears the match at once, so a second tap during the flip cannot count again.
            view.setTag(" ");
            flipToRight(selectedView, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    showNextQuestion();
                }
            });
            // Incremented right after the flip starts, before its end listener runs
            // showNextQuestion.
            correctCount += 1;
        }else if(!" ".equals(selectedView.getTag())){
            // Any wrong tap marks the exercise mistaken, which later withholds the smile and
            // countAnswer.
            mistaken = true;
            activity.playSound(R.raw.wrong);
            ShakeAnimator.shake(selectedView);
        }
    }

    /**
     * Flips in two halves: rotate to -90 degrees, swap in the check image while the tile is
     * edge-on, then rotate from 90 back to 0. listener is attached only to the second half, so it
     * fires once the tile faces front again.
     */
    public void flipToRight(final ImageView view, final AnimatorListenerAdapter listener) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotationY", 0, -90.0f);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setImageResource(R.drawable.biz_ex_choose_right);
                ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotationY", 90, 0);
                if (listener != null) {
                    anim.addListener(listener);
                }
                anim.start();
            }
        });
        anim.start();
    }

    /**
     * Same two-half flip as flipToRight, but loads picture into the tile at the edge-on moment.
     */
    public void flipToPicture(final ImageView view, final String picture, final AnimatorListenerAdapter listener) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotationY", 0, -90.0f);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ImageLoader.getInstance().displayImage(picture, view,
                    ImageLoaderUtil.buildOptions(R.drawable.loading_default,R.drawable.loading_failed,R.drawable.loading_failed));
                ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotationY", 90, 0);
                if (listener != null) {
                    anim.addListener(listener);
                }
                anim.start();
            }
        });
        anim.start();
    }
    private class ChoiceItem {
        public String picture;
        public String content;
        public String audio;
        public ChoiceItem(String picture, String content, String audio) {
            this.picture = picture;
            this.content = content;
            this.audio = audio;
        }
    }

    /**
     * 播放一个音频
     */
    private void playAudio(String url) {
        // Audio is cached under the MD5 of its URL in the audio cache directory; without a cache
        // directory nothing plays.
        final File cacheDir = CacheManager.getAudioCacheDir();
        if (cacheDir == null) {
            LogUtil.error(TAG, "loadData error cause:get cachedir failed");
        } else {
            final String fileName = CacheManager.md5(url);
            final File downloadPath = new File(cacheDir, fileName);
            // A cached file plays right away; otherwise an empty placeholder is created and the
            // download fills it. An IOException leaves the tap without sound.
            if (downloadPath.exists()) {
                activity.play(downloadPath.getPath(), null);
            } else {
                try {
                    if (downloadPath.createNewFile()) {
                        downloadAudio(url,downloadPath);
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 下载文件
     */
    private void downloadAudio(final String url, final File downloadPath) {
        if (loadTask == null) {//若未下载完成,不能再次下载
            loadTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // Runs on a background thread; onDownloaded treats a null result as failure.
                    return CacheManager.downloadToFile(url, downloadPath);
                }

                @Override
                protected void onPostExecute(String path) {
                    onDownloaded(path);
                }

                protected void onDownloaded(@Nullable String path) {//若下载成功,开始播放
                    if (path != null) {
                        activity.play(path, null);
                    } else {
                        // A failed download removes the empty placeholder, so the next playAudio
                        // for that URL retries instead of finding an existing file.
                        downloadPath.delete();
                    }
                    loadTask = null;//下载完成
                }
            }.execute();
        } else {
            // A request while another download is running discards the placeholder just created
            // for it, so a later tap can create it again.
            downloadPath.delete();
        }
    }
}
