/*
 * Shows one PDF page in playback. newInstance stores the file path and page index as arguments,
 * and onViewCreated reads them back, binds the zoom layout and image view, adopts the host
 * activity as listener when it implements the interfaces below, and gets a PDFHelper for the file.
 * Rendering runs on a new thread sized to the image view, and the bitmap is posted back to the UI
 * thread. The paused flag, set in onPause and cleared in onResume, blocks both starting a render
 * and applying a finished one. Each size change re-renders and animates any zoom back to 1.
 */
package com.tordezo.tool.fragment;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.tordezo.teach.protocol.Message.MessageHead;
import com.tordezo.teach.protocol.ObservableArrayList;
import com.tordezo.teach.widget.BookPage.PageFragmentTeach;
import com.tordezo.teach.widget.BookPage.ZoomFrameLayout;
import com.tordezo.teach.widget.ClearlySizeImageView;
import com.tordezo.teach.widget.pdf.PDFHelper;
import com.tordezo.teach.widget.pdf.PDFHelperManager;
import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;

import java.util.ArrayList;

public class PlaybackLessonPageFragment extends PageFragmentTeach {


    private static final String TAG = "PageFragmentTeach";

    /**
     * Argument keys for the page index and file path written by newInstance.
     */
    private static final String KEY_PAGE = "PageFragmentTeachPAGE";
    private static final String KEY_FILE = "PageFragmentTeachFILE";
    private static final String KEY_TEACHER_ID = "PageFragmentTeachTEACHERID";
    private static final String KEY_TEACHER_ID_2 = "PageFragmentTeachTEACHERID";

    private int pageIndex;
    private String filePath;
    private ClearlySizeImageView pageImage;
    private ZoomFrameLayout zoomLayout;
    private Rect pageRect;
    /**
     * Checked on both sides of the thread hop, because a render can outlive onPause.
     */
    private boolean paused = false;
    private PDFHelper pageRenderer;
    private PagePauseListener pagePauseListener;

    private PlaybackLessonPageFragment.PageClickListener pageClickListener;
    private ArrayList<MessageHead> messageList = new ArrayList<MessageHead>();
    private ObservableArrayList<MessageHead> teachMessages;


    /**
     * onViewCreated reads these arguments without a null check, so the fragment needs them to
     * build its view.
     */
    public static PlaybackLessonPageFragment newInstance(String pdfFilePath, int pageIndex){
        PlaybackLessonPageFragment fragment = new PlaybackLessonPageFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_PAGE, pageIndex);
        args.putString(KEY_FILE, pdfFilePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_playback_page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = this.getArguments();
        pageIndex = bundle.getInt(KEY_PAGE);
        filePath = bundle.getString(KEY_FILE);
        zoomLayout = (ZoomFrameLayout) findView(R.id.playback_zoomFrameLayout);
        pageImage = (ClearlySizeImageView) findView(R.id.imageView);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPageTapped(v);
            }
        });
        // The host is adopted only if it implements the interface; otherwise the field stays null.
        if(getActivity() instanceof PageClickListener) {
            pageClickListener = (PageClickListener) getActivity();
        }
        if(getActivity() instanceof PagePauseListener) {
            pagePauseListener = (PagePauseListener) getActivity();
        }

        // On failure the exception is only printed and pageRenderer stays null. onResume then
        // skips rendering and listener setup entirely.
        try {
            pageRenderer = PDFHelperManager.getHelper(getActivity(), filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void onPageTapped(View view) {
        pageClickListener.onClick(pageIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageRenderer != null) {
            paused = false;
            // Re-registered on every resume. A new size triggers a render at that size and eases
            // childZoom back to 1.0 over 500 ms, e.g. from 2.0, so the fresh bitmap shows
            // unscaled.
            pageImage.setOnSizeChangedListener(new ClearlySizeImageView.SizeChangedListener() {
                @Override
                public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
                    makePageImage();
                    if (zoomLayout.getChildZoom() != 1.0f) {
                        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(zoomLayout, "childZoom", zoomLayout.getChildZoom(), 1.0f);
                        scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        scaleAnimator.setDuration(500);
                        scaleAnimator.start();
                    }
                }
            });
            // Also renders at once in case layout already happened. If the width is still 0,
            // makePageImage returns and the size listener does the render later.
            makePageImage();
        }
    }

    private void makePageImage() {
        // A width of 0 means the view has not been laid out yet.
        if (pageImage.getWidth() == 0 || paused) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                // Rendered off the UI thread at the view's current size. The result is posted back
                // because view methods must run on the UI thread.
                final Bitmap bitmap = pageRenderer.renderThumbnail(pageIndex, pageImage.getWidth(), pageImage.getHeight());

                pageImage.post(new Runnable() {
                    @Override
                    public void run() {
                        setPageBitmap(bitmap);
                    }
                });
            }
        }.start();
    }

    private void setPageBitmap(final Bitmap bitmap) {
        // Drops a bitmap that finished rendering after onPause.
        if (paused) {
            LogUtil.warn(TAG,"isPaused");
            return;
        }
        pageImage.setImageBitmap(bitmap);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.info(TAG,"onPause");
        paused = true;
    }

    public ZoomFrameLayout getZoomLayout() {
        return zoomLayout;
    }




    /**
     * Receives the index of the tapped page.
     */
    public interface PageClickListener {
        public void onClick(int index);
    }
    public interface PagePauseListener {
        public void onPauseChanged(boolean isPause);

    }

}
