/*
 * Shows a PDF with MuPDF and can play one voice recording beside it. onCreate opens a URL from the
 * download cache when a cached file exists and otherwise downloads it behind a progress dialog.
 * With no URL it falls back to the intent's data path. initPdf opens a MuPDFCore and adds a reader
 * view whose page moves update a current/total label, sharing core and the page counters as
 * fields. The voice button toggles between download-then-play and stop, the player is released in
 * onStop, and the core is destroyed in onDestroy.
 */
package com.tordezo.teach.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.tool.R;
import com.tordezo.ui.ViewHost;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.DownloadUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.VoicePlayer;
import com.artifex.mupdfdemo.FilePicker;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;

import org.apache.http.Header;

public class PdfActivity extends BaseActivity implements View.OnClickListener, FilePicker.FilePickerSupport {
    /**
     * A positive value for this extra only acts as a switch: onCreate then applies biz_main_color
     * to the status bar and toolbar row, not the value itself.
     */
    public static final String EXTRA_ACTION_BAR_COLOR = "tag_action_bar_color";
    private static final String TAG = "PdfActivity";
    private static final String EXTRA_PDF_URL = "pdfurl";
    private static final String EXTRA_SOUND_FILE_URL = "soundfileurl";
    ImageView backButton;//返回
    ProgressWheel progressWheel;//播放声音进度
    ImageView voiceButton; //播放声音
    /**
     * Open document: set by openPdfCore, read by the reader's page callback, and destroyed and
     * nulled in onDestroy.
     */
    private MuPDFCore core;
    private MuPDFReaderView readerView;
    private int pageCount;
    /**
     * One-based page shown to the user, while the reader reports zero-based indexes.
     */
    private int currentPage;
    private FrameLayout pageContainer;
    private TextView pageNumberView;
    String voiceUrl;

    private Context context;

    /**
     * Builds, without starting, an intent for a remote PDF plus an optional voice URL, and an
     * empty voice URL hides the voice button.
     */
    public static Intent createIntent(Context context, String url, String soundFileUrl) {
        Intent it = new Intent(context, PdfActivity.class);
        it.putExtra(EXTRA_PDF_URL, url);
        it.putExtra(EXTRA_SOUND_FILE_URL, soundFileUrl);
        return it;
    }

    /**
     * Unlike createIntent, this also starts the activity and carries no voice URL, so the voice
     * button stays hidden.
     */
    public static Intent createIntentWithColor(Context context, String url, int color){
        Intent it = new Intent(context, PdfActivity.class);
        it.putExtra(EXTRA_PDF_URL, url);
        it.putExtra(EXTRA_ACTION_BAR_COLOR, color);
        context.startActivity(it);
        return it;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pdf;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * 播放录音
     */
    private void playVoice() {
        LogUtil.log(TAG, "goPlay   voice_url=" + voiceUrl);
        if (TextUtils.isEmpty(voiceUrl)) {
            showMessage(R.string.toast_soundfile_not_download);
            return;
        }
        // A play state above zero counts as playing, so a second tap stops playback instead of
        // starting another download.
        if (VoicePlayer.getInstance(context).getPlayState() > 0) {
            VoicePlayer.getInstance(context).stop();
        } else {
            // The recording is fetched on every play tap, and the wheel replaces the button until
            // playback starts or the download fails.
            DownloadUtil.downloadWithHandler(PdfActivity.this, voiceUrl, new DownloadUtil.FileDownloadHandler(context) {
                @Override
                public void onStart() {
                    progressWheel.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    playAudioFile(file);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    showMessage(R.string.network_error_message);
                    progressWheel.setVisibility(View.GONE);
                    voiceButton.setBackgroundResource(R.drawable.teacher_voice_icon_play);
                    voiceButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void playAudioFile(File file) {
        // onStart hides the wheel and shows the pause icon, and onComplete switches back to the
        // play icon.
        VoicePlayer.getInstance(context).play(file.getAbsolutePath(), new ViewHost(context) {
            @Override
            public void onStart() {
                LogUtil.log(TAG, "onStart");
                progressWheel.setVisibility(View.GONE);
                voiceButton.setBackgroundResource(R.drawable.teacher_voice_icon_pause);
                voiceButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPrepared() {
            }

            @Override
            public void onComplete(final int code) {
                LogUtil.log(TAG, "onCompleted  code=" + code);
                voiceButton.setBackgroundResource(R.drawable.teacher_voice_icon_play);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity inflates activity_pdf and wires the toolbar here, so every view lookup
        // below depends on this coming first.
        super.onCreate(savedInstanceState);
        context =this;
        String pdfUrl = getIntent().getStringExtra(EXTRA_PDF_URL);
        // Read before initViews, which hides the voice button when this is empty.
        voiceUrl = getIntent().getStringExtra(EXTRA_SOUND_FILE_URL);

        int actionBarColor = getIntent().getIntExtra(EXTRA_ACTION_BAR_COLOR, 0);
        // For example, an extra of 1 turns the header to biz_main_color, while the default 0 keeps
        // the colour BaseActivity set.
        if (actionBarColor > 0){
            setStatusBarColor2(getResources().getColor(R.color.biz_main_color));
            findViewById(R.id.ll_toolbar).setBackgroundResource(R.color.biz_main_color);
        }

        initViews();
        bindListeners();
        // Without a URL extra the path comes from the intent's data URI, and if both are absent
        // only the pdf_error message appears.
        if (pdfUrl == null) {
            if (getIntent().getData() != null) {
                initPdf(getIntent().getData().getPath());
            } else {
                showMessage(R.string.pdf_error);
            }
        } else {
            loadPdf(pdfUrl);
        }
    }


    private void bindListeners() {
        backButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
    }

    private void initViews() {
        LogUtil.log(TAG, "initView");
        backButton = (ImageView) $(R.id.pdf_iv_back);
        progressWheel = (ProgressWheel) $(R.id.pdf_progress_bar);
        voiceButton = (ImageView) $(R.id.pdf_course_voice_btn);
        pageContainer = (FrameLayout) findViewById(R.id.frameLayout);
        pageNumberView = (TextView) findViewById(R.id.pageNumber);
        if (TextUtils.isEmpty(voiceUrl)) {
            voiceButton.setVisibility(View.GONE);
        }
    }

    private void loadPdf(String pdfUrl) {
        LogUtil.log(TAG, "loadPdf  pdfUrl=" + pdfUrl);
        // A cached file is reused only if it still exists on disk, otherwise the URL is downloaded
        // again.
        File cachedFile = DownloadUtil.getCachedFile(pdfUrl);
        if (cachedFile != null && cachedFile.exists()){
            initPdf(cachedFile.getAbsolutePath());
        } else {
            downloadPdf(pdfUrl);
        }
    }

    private void downloadPdf(String pdfUrl) {
        LogUtil.log(TAG, "download  pdfUrl=" + pdfUrl);
        // Created up front: the handler shows it on start, feeds it progress and dismisses it on
        // finish.
        final ProgressDialog progressDialog = DialogUtil.showCancelableProgressDialog(context, R.string.progress_waitting, true);
        DownloadUtil.downloadWithHandler(context, pdfUrl, new DownloadUtil.FileDownloadHandler(context) {
            @Override
            public void onStart() {
                LogUtil.log(TAG, "download  onStart");
                if (context != null){
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                LogUtil.log(TAG, "download  onSuccess  file=" + file);
                initPdf(file.getAbsolutePath());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                LogUtil.log(TAG, "download  onFailure  statusCode=" + statusCode + ",throwable=" + throwable.getMessage() + ",file=" + file);
                // Failures show the throwable's message, with no retry.
                showMessage(throwable.getMessage());
            }

            @Override
            public void onProgress(int progress) {
                if (context != null){
                    progressDialog.setProgress(progress);
                }
            }

            @Override
            public void onFinish() {
                LogUtil.log(TAG, "download  onFinish");
                if (context != null){
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void initPdf(String path) {
        LogUtil.log(TAG, "initPdf  path=" + path);
        // Any exception from opening the file or building the reader ends in the pdf_error
        // message, leaving the container without a reader.
        try {
            core = openPdfCore(path);
            if (core != null) {
                pageCount = core.countPages();
                currentPage = 1;
                updatePageNumber(pageNumberView, currentPage, pageCount);
                readerView = new MuPDFReaderView(this) {
                    @Override
                    protected void onMoveToChild(int i) {
                        // Once onDestroy has nulled core, late page callbacks are ignored.
                        if (core == null)
                            return;
                        super.onMoveToChild(i);
                        // Index i is zero-based: with 12 pages, moving to i = 4 shows 5/12.
                        currentPage = i + 1;
                        updatePageNumber(pageNumberView, currentPage, pageCount);
                    }
                };
                readerView.setAdapter(new MuPDFPageAdapter(this, this, core));
                // Index 0 puts the reader behind the container's existing children, so views
                // declared in that container stay on top.
                pageContainer.addView(readerView, 0);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            showMessage(R.string.pdf_error);
        }
    }

    private void updatePageNumber(TextView pageNumberView, int current, int pageCount) {
        LogUtil.log(TAG, "initPdf  page=" + current + ",pageCount=" + pageCount);
        // Clamps into 0..pageCount: with 12 pages, 13 shows 12/12 and -1 shows 0/12.
        if (current < 0) {
            current = 0;
        }
        if (current > pageCount) {
            current = pageCount;
        }
        pageNumberView.setText(current + "/" + pageCount);
    }

    private MuPDFCore openPdfCore(String path) throws Exception {
        // Also stores the core in the field, and any exception from the constructor propagates to
        // initPdf's catch.
        core = new MuPDFCore(this, path);//核心类
        return core;
    }

    @Override
    public void performPickFor(FilePicker picker) {
    }

    @Override
    protected void onStop() {
        LogUtil.log(TAG, "initPdf  onStop");
        // Releases the shared VoicePlayer each time the activity stops, before the superclass
        // handler runs.
        VoicePlayer.getInstance(context).release();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The null check covers an open that failed or never happened, and nulling afterwards lets
        // onMoveToChild detect the destroyed core.
        if (core != null) {
            core.onDestroy();
            core = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        LogUtil.log(TAG, "onClick  v=" + v);
        if (v == backButton) {
            finish();
        } else if (v == voiceButton) {
            playVoice();
        }
    }

}
