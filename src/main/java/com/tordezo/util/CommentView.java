/*
 * Drives a bottom-sheet comment composer that pairs typed text with an optional photo and an
 * optional voice recording capped at 60 seconds. show() builds the dialog, wires the panel's
 * buttons to onClick and raises the keyboard. The record and image buttons swap the keyboard for a
 * panel through switchMode, and a touch on the text box swaps back. A recording runs from
 * startRecording through a start-cue sound, then the recorder and a one-second Timer, to
 * stopRecording, and recordState (idle, recording, recorded, playing) decides which taps act. Send
 * or cancel ends in finishComment, which calls the CommentListener, keeps the typed text and
 * releases the media objects.
 */
package com.tordezo.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.BaseActivity;
import com.tordezo.audio.CacheManager;
import com.tordezo.tool.R;
import com.tordezo.tool.widgets.BarLoadingDrawable;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 评论的view
 */
public class CommentView implements View.OnClickListener {
    public static final String TAG = "CommentView";

    /**
     * Every recording uses this one name inside the audio cache directory. A new take therefore
     * overwrites the last one, and both playback and getAudioFile find it without storing a path.
     */
    public static final String RECORD_FILE_NAME = "community_comment_record.m4a";

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_AUDIO = 2;
    public static final String PHOTO_ACTION = "com.tordezo.tool.community.comment.photo";

    public EditText commentEdit;
    /**
     * Holds the typed text between sessions: finishComment copies the box into it and the next
     * show() puts it back, so a dismissed draft survives. Nothing in this class clears it after a
     * send.
     */
    public String commentText;

    protected BaseActivity activity;
    private TakeImageUtil takeImageUtil;

    private CommentListener listener;
    private CustomDialog bottomDialog;

    private TextView recordLengthView;

    private AudioRecorder audioRecorder;
    private LocalAudioPlayerUtil startSoundPlayer;
    private LocalAudioPlayerUtil localPlayer;
    /**
     * Set by prepareRecording and nulled by deleteAudioFile. While it is null, getAudioFile
     * returns null and playLocalRecord does nothing.
     */
    private File audioDir;
    private BarLoadingDrawable waveDrawable;
    private RelativeLayout photoLayout;
    private RelativeLayout playRecordContainer;
    private Timer recordTimer;
    /**
     * Counts timer ticks. The first tick fires at once, so after the tick at t=12s it holds 13,
     * and that number becomes the length label.
     */
    private int recordSeconds;
    /**
     * True while the keyboard mode is active and false once switchMode has opened a panel.
     * onCommentTouch only acts when it is false, and enableEditFocus sets it back to true.
     */
    private boolean isPanelReady = false;      // 编辑框触摸up事件后500ms才能够使编辑框重新获取焦点
    private static final int STATE_IDLE = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_RECORDED = 2;
    private static final int STATE_PLAYING = 3;
    /**
     * Moves from idle to recording to recorded, then back and forth between recorded and playing
     * through the playback control. It returns to idle when the recording is deleted or the
     * comment is finished.
     */
    private int recordState = STATE_IDLE;

    // components of the input panel
    private TextView sendView;
    private TextView cancelView;
    private TextView timeView;
    private ImageView recordButton;
    private ImageView addImageButton;
    private RelativeLayout addImageLayout;
    private RelativeLayout recordLayout;
    private ImageView startRecordButton; //开始录音
    private ImageView recordRedSpot;
    private ImageView photoRedSpot;
    private LinearLayout localPhotoView;
    private LinearLayout takePhotoView;
    private ImageView photoResultView;
    private ImageView deletePhotoButton;
    private ImageView deleteRecordButton;

    private LinearLayout playRecordLayout;

    /**
     * onSend runs before the dialog closes, so the host can still read the text, the photo and
     * getAudioFile. onClear runs when the photo is deleted and again in every finishComment, after
     * onSend on the send path.
     */
    public interface CommentListener {
        public void onSend();

        public void onClear();
    }

    /**
     * show the input panel
     */
    public void show(final BaseActivity activity, TakeImageUtil takeImageUtil) {
        this.activity = activity;
        this.takeImageUtil = takeImageUtil;
        initViews(activity);
        bindClickListeners();

        // 设置播放动画
        ImageView ivPlaying = (ImageView) bottomDialog.getContentView().findViewById(R.id.iv_audio_playing);
        waveDrawable = new BarLoadingDrawable();
        // setBackground needs API 16; older devices fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            ivPlaying.setBackground(waveDrawable);
        } else {
            ivPlaying.setBackgroundDrawable(waveDrawable);
        }

        // Restores the draft kept by the previous finishComment; on the first show it is null,
        // which leaves the box empty.
        commentEdit.setText(commentText);
        bottomDialog.show(false, false);
        // post后再弹出键盘
        commentEdit.post(new Runnable() {
            @Override
            public void run() {
                focusAndShowKeyboard(activity);
            }
        });
        // 监听触摸事件，抬起时才获取焦点
        commentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onCommentTouch(activity, v, event);
            }
        });
        // Marks keyboard mode, so a touch on the text box does nothing extra until a panel is
        // opened.
        isPanelReady = true;
    }

    /**
     * 弹出键盘
     */
    private void focusAndShowKeyboard(BaseActivity activity) {
        showKeyboard(activity, commentEdit);
    }

    /**
     * 编辑框的触摸事件
     *
     * @param activity 活动场景
     * @param v        编辑框
     * @param event    触摸事件
     * @return 是否消化了点击事件
     */
    final boolean onCommentTouch(final BaseActivity activity, View v, MotionEvent event) {
        // Always returns false, so the EditText still handles the touch itself. Only a finger lift
        // while a panel is open triggers the swap back to the keyboard.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (!isPanelReady) {
                    if (recordState == STATE_RECORDING) {
                        // 如果正在录音， 停止
                        stopRecording();
                    }
                    // 重置输入面板
                    resetPanels();
                    // 延迟500ms后重新获取焦点并弹出键盘
                    commentEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enableEditFocus(activity);
                        }
                    }, 500);
                }
                break;
        }
        return false;
    }

    /**
     * Reverses switchMode's setFocusable(false) so the box can take focus again, then returns to
     * keyboard mode.
     */
    private void enableEditFocus(BaseActivity activity) {
        commentEdit.setFocusableInTouchMode(true);
        commentEdit.setFocusable(true);
        isPanelReady = true;
        showKeyboard(activity, commentEdit);
    }

    /**
     * bind all the views
     */
    private void bindClickListeners() {
        cancelView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        startRecordButton.setOnClickListener(this);
        localPhotoView.setOnClickListener(this);
        takePhotoView.setOnClickListener(this);
        deletePhotoButton.setOnClickListener(this);
        playRecordContainer.setOnClickListener(this);
        deleteRecordButton.setOnClickListener(this);
    }

    /**
     * init all the views
     */
    private void initViews(Context context) {
        // A new dialog and new view references are made on every show(), replacing those from the
        // previous call.
        bottomDialog = new CustomDialog(context, R.style.BottomViewTheme_Defalut, R.layout.commont_view);
        bottomDialog.setAnimation(R.style.BottomToTopAnim);
        commentEdit = (EditText) bottomDialog.getContentView().findViewById(R.id.comment_edit_big);
        cancelView = (TextView) bottomDialog.getContentView().findViewById(R.id.community_comment_cancel);
        sendView = (TextView) bottomDialog.getContentView().findViewById(R.id.community_comment_send);
        timeView = (TextView) bottomDialog.getContentView().findViewById(R.id.tv_time);

        recordButton = (ImageView) bottomDialog.getContentView().findViewById(R.id.iv_comment_record);
        addImageButton = (ImageView) bottomDialog.getContentView().findViewById(R.id.iv_comment_add_img);
        recordRedSpot = (ImageView) bottomDialog.getContentView().findViewById(R.id.iv_record_red_spot);
        photoRedSpot = (ImageView) bottomDialog.getContentView().findViewById(R.id.iv_pic_red_spot);

        recordLayout = (RelativeLayout) bottomDialog.getContentView().findViewById(R.id.rl_record);
        addImageLayout = (RelativeLayout) bottomDialog.getContentView().findViewById(R.id.rl_add_img);

        startRecordButton = (ImageView) bottomDialog.getContentView().findViewById(R.id.iv_record);

        localPhotoView = (LinearLayout) bottomDialog.getContentView().findViewById(R.id.ll_local_photo);
        takePhotoView = (LinearLayout) bottomDialog.getContentView().findViewById(R.id.ll_take_photo);
        photoResultView = (ImageView) bottomDialog.getContentView().findViewById(R.id.iv_community_comment_photo_result);
        deletePhotoButton = (ImageView) bottomDialog.getContentView().findViewById(R.id.delete_photo);
        photoLayout = (RelativeLayout) bottomDialog.getContentView().findViewById(R.id.rl_community_comment_photo);

        playRecordLayout = (LinearLayout) bottomDialog.getContentView().findViewById(R.id.ll_community_comment_play_record);
        playRecordContainer = (RelativeLayout) bottomDialog.getContentView().findViewById(R.id.rl_community_comment_play_record);
        deleteRecordButton = (ImageView) bottomDialog.getContentView().findViewById(R.id.iv_community_comment_delete_record);

        recordLengthView = (TextView) bottomDialog.getContentView().findViewById(R.id.tv_record_time_length);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_community_comment_play_record:  // 播放录音
                if (recordState == STATE_RECORDED) {
                    // 当前已录制完成，播放录音
                    playLocalRecord();
                } else if (recordState == STATE_PLAYING) {
                    stopLocalPlayback();
                }
                break;
            case R.id.community_comment_cancel:     // 取消
                if (recordState == STATE_RECORDING) {
                    stopRecording();
                }
                // Cancel deletes the audio, but send does not, so getAudioFile still points at the
                // recording while onSend runs.
                deleteAudioFile();
                finishComment();
                break;
            case R.id.community_comment_send:      // 发送
                // The button is disabled at once so a second tap cannot send twice before the
                // dialog closes.
                sendView.setEnabled(false);
                // Stopping first finalizes the file and sets the state to recorded before the
                // listener reads it.
                if (recordState == STATE_RECORDING) {
                    stopRecording();
                }
                sendComment();
                break;
            case R.id.iv_comment_record:    // 切换到录音
                MobclickAgent.c(v.getContext(), "enter_study_add_audio");
                switchMode(R.id.iv_comment_record);
                break;
            case R.id.iv_comment_add_img:   // 切换到添加图片
                MobclickAgent.c(v.getContext(), "enter_study_add_image");
                if (recordState == STATE_RECORDING) {
                    stopRecording();
                }
                switchMode(R.id.iv_comment_add_img);
                break;
            case R.id.iv_record:    // 开始录音
                // In the recorded or playing states a tap does nothing; stopRecording has hidden
                // this button by then.
                if (recordState == STATE_IDLE) {
                    // 还没有开始录音
                    startRecording();
                } else if (recordState == STATE_RECORDING) {
                    stopRecording();
                }
                break;
            case R.id.iv_community_comment_delete_record:   // 删除这次录音
                deleteRecording();
                break;
            case R.id.ll_local_photo: // 从相册中选择图片
                takeImageUtil.pickImage();
                break;
            case R.id.ll_take_photo:  // 拍照获取图片
                takeImageUtil.takePhoto();
                break;
            case R.id.delete_photo:   // 删除图片
                deletePhoto();
                break;
        }
    }

    /**
     * 完成评论
     */
    private void sendComment() {
        // 发送评论到主界面
        listener.onSend();
        // 关闭评论界面
        finishComment();
    }

    /**
     * 淡入淡出控件
     *
     * @param view    目标控件
     * @param isFadIn 是否淡入
     */
    private void fadeView(View view, boolean isFadIn) {
        if (isFadIn) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
            anim.setDuration(500);
            anim.start();
        } else {
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
            anim.setDuration(500);
            anim.start();
        }
    }

    /**
     * 切换输入状态
     *
     * @param type 输入状态类型
     */
    private void switchMode(int type) {
        // Both buttons are disabled here, and each panel method re-enables only the other one. The
        // active mode's button stays disabled until resetPanels.
        recordButton.setEnabled(false);
        addImageButton.setEnabled(false);
        commentEdit.setFocusable(false);        // 不能获取焦点，输入面板得不到弹出的机会
        hideKeyboard(activity, commentEdit);

        switch (type) {
            case R.id.iv_comment_record:    // 录音模式
                // From keyboard mode the panel appears 500ms after the keyboard is told to hide,
                // and the touch path is armed. When switching from one panel to the other, the
                // swap happens immediately.
                if (isPanelReady) {
                    isPanelReady = false;
                    commentEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showRecordPanel();
                        }
                    }, 500);
                } else {
                    showRecordPanel();
                }

                break;
            case R.id.iv_comment_add_img:   // 添加图片模式
                if (isPanelReady) {
                    isPanelReady = false;
                    commentEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPhotoPanel();
                        }
                    }, 500);
                } else {
                    showPhotoPanel();
                }
                break;
        }
    }

    final void showPhotoPanel() {
        addImageButton.setImageResource(R.drawable.community_comment_photo);
        recordButton.setImageResource(R.drawable.community_comment_record_default);
        addImageLayout.setVisibility(View.VISIBLE);
        recordLayout.setVisibility(View.GONE);
        fadeView(recordLayout, false);
        fadeView(addImageLayout, true);
        recordButton.setEnabled(true);
    }

    final void showRecordPanel() {
        recordButton.setImageResource(R.drawable.community_comment_record);
        addImageButton.setImageResource(R.drawable.community_comment_photo_default);
        recordLayout.setVisibility(View.VISIBLE);
        addImageLayout.setVisibility(View.GONE);
        fadeView(addImageLayout, false);
        fadeView(recordLayout, true);
        addImageButton.setEnabled(true);
    }

    /**
     * 恢复所有面板状态
     */
    private void resetPanels() {
        recordButton.setEnabled(true);
        addImageButton.setEnabled(true);

        addImageButton.setImageResource(R.drawable.community_comment_photo_default);
        recordButton.setImageResource(R.drawable.community_comment_record_default);
        recordLayout.setVisibility(View.GONE);
        addImageLayout.setVisibility(View.GONE);
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        Log.d(TAG, "initRecord: ");
        recordState = STATE_RECORDING;
        recordSeconds = 0;
        // Re-enabled by onStartSoundDone, either at once if recording was stopped during the cue,
        // or 500ms after the recorder starts.
        startRecordButton.setEnabled(false);        // 按钮先失能，开始录制500ms后才恢复
        startRecordButton.setImageResource(R.drawable.community_comment_recording);
        timeView.setText("0''");
        timeView.setVisibility(View.VISIBLE);
        prepareRecording();
    }

    /**
     * 开始录音计时器
     */
    private void startTimer() {
        Log.d(TAG, "startTime: ");
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                onTimerTick();
            }
        };
        recordTimer = new Timer();
        // Delay 0 with a 1000ms period means the first tick shows 0 immediately.
        recordTimer.schedule(timerTask, 0, 1000);
    }

    private void onTimerTick() {
        // TimerTask runs on the Timer's own thread. Posting to the UI thread keeps views and
        // recordSeconds touched from that thread alone.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateRecordTime();
            }
        });
    }

    final void updateRecordTime() {
        // Ticks at t=0..59s show 0 to 59 and raise the count to 60, so the tick at t=60s stops
        // recording and the label reads 60.
        if (recordSeconds == 60) {
            // 超过1分钟，停止录音
            stopRecording();
        } else {
            String str = recordSeconds + activity.getString(R.string.str_time_second);
            timeView.setText(str);
            recordSeconds++;
        }
    }

    /**
     * 准备录音工具
     */
    private void prepareRecording() {
        Log.d(TAG, "startRecord: ");
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder();
        }
        // The cue player is released and nulled after each cue, so it is rebuilt for every
        // recording. The recorder and the playback player live until finishComment.
        if (startSoundPlayer == null) {
            startSoundPlayer = new LocalAudioPlayerUtil();
            startSoundPlayer.initWithResId(activity, R.raw.biz_start_record);
        }
        if (localPlayer == null) {
            localPlayer = new LocalAudioPlayerUtil();
            localPlayer.init();
        }

        // 设置存放录音文件的路径
        audioDir = CacheManager.getAudioCacheDir();

        // The recorder starts only when the cue finishes, so the cue is not captured in the file.
        startSoundPlayer.setOnCompleteListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onStartSoundDone(mp);
            }
        });
        startSoundPlayer.start();
    }

    private void onStartSoundDone(MediaPlayer mp) {
        startSoundPlayer.release();
        startSoundPlayer = null;
        // Without this early return the button would stay disabled, because the delayed re-enable
        // below is only scheduled when recording actually starts.
        if (recordState != STATE_RECORDING) {
            // 提示音播放期间已停止录音，不再开始录制
            enableRecordButton();
            return;
        }

        String audioFilePath = new File(audioDir, RECORD_FILE_NAME).getAbsolutePath();
        if (audioRecorder != null && !TextUtils.isEmpty(audioFilePath)) {
            Log.d(TAG, "audioFilePath: " + audioFilePath);
            // The timer starts just before the recorder, so the first "0" tick lines up with the
            // recording's start.
            startTimer();
            audioRecorder.start(activity, audioFilePath, new MediaRecorder.OnErrorListener() {     // 开始录音
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    LogUtil.error(TAG, "audio recorder error:" + what);
                    // 录音出错时提示
                    if (what == -111 || what == -333) {
                        activity.showMessage(activity.getString(R.string.audio_record_start_error));
                    }
                }
            });
            startRecordButton.postDelayed(new Runnable() { // 开始录制500ms后才恢复按钮
                @Override
                public void run() {
                    enableRecordButton();
                }
            }, 500);
        }
    }

    final void enableRecordButton() {
        startRecordButton.setEnabled(true);
    }

    /**
     * 结束录音
     */
    public void stopRecording() {
        Log.d(TAG, "stopRecord: ");
        // Setting the state first means a cue still playing sees it in onStartSoundDone and skips
        // starting the recorder.
        recordState = STATE_RECORDED;
        if (audioRecorder != null) {
            audioRecorder.stop();
            audioRecorder.release();
        }
        if (recordTimer != null) {
            recordTimer.cancel();
        }

        // 隐藏录音按钮和计时
        startRecordButton.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);
        // 显示播放录音布局
        playRecordLayout.setVisibility(View.VISIBLE);

        // Shows the final tick count, for example 13 after stopping at about 12.5s.
        String str = recordSeconds + activity.getString(R.string.str_time_second);
        recordLengthView.setText(str);

        // The dot on the record tab marks that a recording is attached.
        recordRedSpot.setVisibility(View.VISIBLE);
    }

    /**
     * 删除录音
     */
    private void deleteRecording() {
        Log.d(TAG, "deleteRecord: ");
        // stopLocalPlayback sets the state to recorded, so the state is set to idle only after
        // that call.
        stopLocalPlayback();        // 停止播放
        recordState = STATE_IDLE;
        deleteAudioFile();
        Log.d(TAG, "deleteRecord: ");
        startRecordButton.setVisibility(View.VISIBLE);
        startRecordButton.setImageResource(R.drawable.community_comment_start_record);
        timeView.setVisibility(View.GONE);
        playRecordLayout.setVisibility(View.GONE);
        recordRedSpot.setVisibility(View.INVISIBLE);
    }

    /**
     * 播放录音
     */
    private void playLocalRecord() {
        Log.d(TAG, "playLocalRecord: ");
        // With no recording directory there is nothing to play, and the state stays unchanged.
        if (waveDrawable == null || audioDir == null)
            return;

        recordState = STATE_PLAYING;         // 播放状态

        waveDrawable.start();
        String audioFilePath = new File(audioDir, RECORD_FILE_NAME).getAbsolutePath();
        localPlayer.startPlay(audioFilePath);
        // On completion the state returns to recorded, so the next tap replays the file instead of
        // stopping it.
        localPlayer.setOnCompleteListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                recordState = STATE_RECORDED;
                waveDrawable.stop();
            }
        });
    }

    /**
     * 停止播放录音
     */
    private void stopLocalPlayback() {
        Log.d(TAG, "stopLocalRecord: ");
        if (waveDrawable == null || localPlayer == null)
            return;

        recordState = STATE_RECORDED;
        localPlayer.stop();
        waveDrawable.stop();
    }

    /**
     * 当界面暂停的时候调用
     */
    public void onPause() {
        // Called by the host's lifecycle. A recording in progress is kept as finished rather than
        // discarded, and playback simply stops.
        Log.d(TAG, "onPause: ");
        if (recordState == STATE_RECORDING) {
            Log.d(TAG, "stopRecord: ");
            stopRecording();
        } else if (recordState == STATE_PLAYING) {
            Log.d(TAG, "stopPlayLocalRecord: ");
            stopLocalPlayback();
        }
    }

    /**
     * 设置照片
     */
    public void showPhoto(String path) {
        takePhotoView.setVisibility(View.GONE);
        localPhotoView.setVisibility(View.GONE);
        photoLayout.setVisibility(View.VISIBLE);

        ImageLoaderUtil.displayImageWithDefault(photoResultView, "file://" + path);
        photoRedSpot.setVisibility(View.VISIBLE);
    }

    /**
     * 删除照片
     */
    private void deletePhoto() {
        // The host drops its photo, and then the pick and take options return.
        listener.onClear();
        // 恢复默认状态
        takePhotoView.setVisibility(View.VISIBLE);
        localPhotoView.setVisibility(View.VISIBLE);
        photoLayout.setVisibility(View.GONE);
        photoRedSpot.setVisibility(View.INVISIBLE);
    }

    /**
     * 完成评论输入
     */
    private void finishComment() {
        // The order matters: the state is reset and the host cleared, the text is saved for the
        // next show, then the dialog closes and the recorder and player are released and nulled.
        recordState = STATE_IDLE;
        listener.onClear();
        commentText = commentEdit.getText().toString();
        bottomDialog.dismiss();
        releaseRecorder();
        releasePlayer();
    }

    public void deleteAudioFile() {
        // The File built here is the cache directory itself, not the recording inside it. audioDir
        // is nulled only when that directory exists.
        File audioFile = audioDir != null ? new File(audioDir.getAbsolutePath()) : null;
        if (audioFile != null && audioFile.exists()) {
            Log.d(TAG, "audioFile"+"  delete ");
            FileUtil.deleteFileAndDir(audioFile);
            audioDir = null;
        }
    }

    public void releaseRecorder() {
        if (audioRecorder != null) {
            Log.d(TAG, "audioRecorderUtil != null");
            audioRecorder.stop();
            audioRecorder.release();
            audioRecorder = null;
        }
    }

    public void releasePlayer() {
        if (localPlayer != null) {
            Log.d(TAG, "playLocalAudioUtil != null");
            localPlayer.stop();
            localPlayer.release();
            localPlayer = null;
        }
    }

    public File getAudioFile() {
        // Returns null before any recording has been prepared and after deleteAudioFile.
        return (audioDir == null) ? null : new File(audioDir, RECORD_FILE_NAME);
    }

    private static void hideKeyboard(Context context, EditText edit) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the edit box's window token, which switchMode uses before
        // opening a panel.
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    private static void showKeyboard(Context context, EditText edit) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, and is used both on show and
        // when leaving a panel.
        imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }

    public void setHint(String hint) {
        // commentEdit is only assigned in initViews, so this must be called after show().
        commentEdit.setHint(hint);
    }

    public void setListener(CommentListener listener) {
        // Must be set before send, cancel or photo deletion, because those paths call the listener
        // without a null check.
        this.listener = listener;
    }

}
