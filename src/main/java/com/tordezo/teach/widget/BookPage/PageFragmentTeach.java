/*
 * Shows one page of a PDF as a zoomable image with whiteboard strokes drawn over it, inside a
 * ViewPager. The page number, file path and teacher id travel in the arguments built by
 * newInstance. onViewCreated wires the views, the activity callbacks and the PDF helper, and
 * registers an observer on the teacher's shared message list. When the image view first gets a
 * width, the page is rendered on a worker thread and posted back through the handler, and then
 * every stroke message for this page is replayed onto the whiteboard adapter, while messages added
 * later arrive one at a time through the observer. onPause sets the paused flag that suppresses
 * rendering, and onDestroy unregisters the observer and clears the handler so late callbacks
 * return early.
 */
package com.tordezo.teach.widget.BookPage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.tordezo.teach.activity.TeachingActivityFT;
import com.tordezo.teach.control.QavsdkControl;
import com.tordezo.teach.event.EventEndpointId;
import com.tordezo.teach.protocol.MessageControl;
import com.tordezo.teach.protocol.Message.MessageHead;
import com.tordezo.teach.protocol.Message.WhiteboardDrawline;
import com.tordezo.teach.protocol.Message.WhiteboardDrawlineNew;
import com.tordezo.teach.protocol.Message.WhiteboardErasure;
import com.tordezo.teach.protocol.ObservableArrayList;
import com.tordezo.teach.widget.ClearlySizeImageView;
import com.tordezo.teach.widget.DrawLineView;
import com.tordezo.teach.widget.WhiteboardView.PathStroke;
import com.tordezo.teach.widget.WhiteboardView.Stroke;
import com.tordezo.teach.widget.WhiteboardView.StrokeListAdapter;
import com.tordezo.teach.widget.WhiteboardView.WhiteboardView;
import com.tordezo.teach.widget.pdf.PDFHelper;
import com.tordezo.teach.widget.pdf.PDFHelperManager;
import com.tordezo.tool.R;
import com.tordezo.util.ConstantUtil;
import com.tordezo.util.LogUtil;
import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PageFragmentTeach extends TeachBaseFragment {

    /**
     * Implemented by the host activity to supply the pager whose scrolling the zoom layout has to
     * cooperate with.
     */
    public interface ViewPagerProvider {
        ViewPager getViewPager();
    }

    public interface PageStateListener {
        void onStateChanged(boolean isPaused);
    }

    /**
     * Implemented by the host activity, which receives this fragment's page number on a single
     * tap.
     */
    public interface PageClickListener {
        void onClick(int page);
    }

    private static final String TAG = "PageFragmentTeach";
    /**
     * Argument keys read back in onViewCreated; the stored page number is compared with message
     * pages as pageNum + 1.
     */
    private static final String KEY_PAGE = "PageFragmentTeachPAGE";
    private static final String KEY_FILE = "PageFragmentTeachFILE";
    private static final String KEY_TEACHER_ID = "PageFragmentTeachTEACHERID";
    private static final String KEY_TEACHER_ID_2 = "PageFragmentTeachTEACHERID";
    private ClearlySizeImageView imageView;
    private WhiteboardView whiteboardView;
    ViewPager viewPager;
    /**
     * The teacher's list taken from the shared message map; the observer registered on it feeds
     * onMessageAdded.
     */
    private ObservableArrayList<MessageHead> messageList;
    /**
     * Draw messages for this page that survive the erasures seen so far, kept in arrival order;
     * drawMessages rebuilds the strokes from it.
     */
    private ArrayList<MessageHead> pageMessages;
    /**
     * Holds the strokes the WhiteboardView draws; it is either refilled from pageMessages or
     * extended one stroke at a time.
     */
    private StrokeListAdapter whiteboardAdapter = new StrokeListAdapter();

    private PageClickListener clickListener;
    private PageStateListener stateListener;
    private PDFHelper pdfHelper;

    /**
     * Set in onPause and cleared in onResume when a PDF helper exists; while it is set,
     * makePageImage drops the bitmap and setPageBitmap ignores results.
     */
    private boolean paused = false;

    /**
     * Written by the render thread and read in the runnable it posts; recycled when rendering is
     * skipped and in onDestroy.
     */
    private Bitmap pageBitmap = null;


    private int pageNum;
    private String filePath;
    private String teacherId;
    private GestureFrameLayout zoomFrameLayout;

    /**
     * Last size read from the image view, which scalePoint uses to map stored coordinates to view
     * pixels.
     */
    private Rect imageSize;
    /**
     * Created on the main thread in onViewCreated and set to null in onDestroy; the render thread
     * and the message callbacks check it to detect a destroyed fragment.
     */
    private Handler handler;


    private DrawLineView drawLineView;

    /**
     * The values go into the arguments bundle so that they are restored when the fragment manager
     * re-creates the fragment.
     */
    public static PageFragmentTeach newInstance(String filePath, int pageNum, String teacherId) {
        PageFragmentTeach fragment = new PageFragmentTeach();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PAGE, pageNum);
        bundle.putString(KEY_FILE, filePath);
        bundle.putString(KEY_TEACHER_ID, teacherId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_page;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.debug(TAG, "onViewCreated savedInstanceState=" + savedInstanceState);
        // Arguments are read before initMessageList because it looks the message list up by
        // teacherId.
        Bundle bundle = getArguments();
        pageNum = bundle.getInt(KEY_PAGE);
        filePath = bundle.getString(KEY_FILE);
        teacherId = bundle.getString(KEY_TEACHER_ID);

        initMessageList();

        pageMessages = new ArrayList<>();

        zoomFrameLayout = (GestureFrameLayout) findView(R.id.zoomFrameLayout);
        handler = new Handler();

        // With a null pager the method returns here, so the views, listeners and PDF helper set up
        // below stay unset.
        if (getActivity() instanceof ViewPagerProvider) {
            viewPager = ((ViewPagerProvider) getActivity()).getViewPager();
            if (viewPager == null) {
                LogUtil.error(TAG, "viewpager in teachingactivity is null,so return");
                return;
            }
            zoomFrameLayout.getController().enableScrollInViewPager(viewPager);
        }

        // A single tap reports this page's number to the activity's click listener.
        zoomFrameLayout.getController().setOnGesturesListener(new GestureController.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent ev) {
                clickListener.onClick(pageNum);
                return true;
            }

        });


        imageView = (ClearlySizeImageView) findView(R.id.pagefragment_imageView);
        whiteboardView = (WhiteboardView) findView(R.id.pagefragment_whiteboard);


        // Points recorded on this view are handed to the activity through sendDrawLines.
        drawLineView = (DrawLineView) findView(R.id.pagefragment_drawlineview);

        drawLineView.setPageNum(pageNum);
        drawLineView.setDrawLineListener(new DrawLineView.DrawLineListener() {
            @Override
            public void onPointsRecorded(int[] points) {
                sendDrawLines(points);
            }
        });

        whiteboardView.setAdapter(whiteboardAdapter);

        if (getActivity() instanceof PageClickListener) {
            clickListener = (PageClickListener) getActivity();
        }

        if (getActivity() instanceof PageStateListener) {
            stateListener = (PageStateListener) getActivity();
        }
        // A failure to get the helper is only printed; pdfHelper then stays null and makePageImage
        // returns without rendering.
        try {
            pdfHelper = PDFHelperManager.getHelper(getActivity(), filePath);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rendering starts only when the image view goes from no width to a positive width, so
        // later size changes do not render again.
        imageView.setOnSizeChangedListener(new ClearlySizeImageView.SizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                if (oldw <= 0 && w > 0) {
                    makePageImage();
                }
            }
        });
    }


    /**
     * Sends the points through the activity and then leaves draw mode; the host must be a
     * TeachingActivityFT, or the cast throws ClassCastException.
     */
    private void sendDrawLines(int[] points) {
        ((TeachingActivityFT) getActivity()).sendDrawLines(points);
        ((TeachingActivityFT) getActivity()).exitDrawLineMode();
    }

    /**
     * Rebuilds the set of surviving strokes for this page from the whole message list, then
     * redraws all of them.
     */
    private void refreshPageLines() {
        if (handler == null) {
            LogUtil.error(TAG, "invalidate  mhandler== null return;");
            return;

        }

        // If the image view cannot report its size, the method returns without touching
        // pageMessages or the strokes.
        try {
            imageSize = imageView.getSize();
        } catch (Exception e) {
            return;
        }
        // Starting from an empty list makes each call a full replay in order. For example, with a
        // stroke from A, then a teacher erasure, then a stroke from B on this page, only B's
        // stroke remains; if A had erased instead of the teacher, only A's earlier stroke would
        // go.
        pageMessages.clear();
        for (MessageHead message : messageList) {
            if (message.type == 302) {
                if (((WhiteboardDrawline) message).data.atPage == pageNum + 1) {
                    pageMessages.add(message);

                }
            } else if (message.type == 300) {
                if (((WhiteboardDrawlineNew) message).data.objectDetailEntity.element.page == pageNum + 1) {
                    pageMessages.add(message);

                }
            } else if (message.type == 303) {
                WhiteboardErasure whiteboardErasure = (WhiteboardErasure) message;
                if (whiteboardErasure.data.toPage == pageNum + 1) {
                    // An erasure whose sender matches TeachingActivityFT.teacherId clears every
                    // earlier stroke on this page; an erasure from any other sender removes only
                    // that sender's earlier strokes.
                    if (whiteboardErasure.sender.equals(TeachingActivityFT.teacherId)) {
                        pageMessages.clear();
                    } else {

                        // Matches are collected first and removed afterwards, because removing
                        // inside the for-each loop would throw ConcurrentModificationException.
                        ArrayList<MessageHead> remove = new ArrayList<>();
                        for (MessageHead originMessage : pageMessages) {
                            if (originMessage.sender.equals(whiteboardErasure.sender)) {
                                remove.add(originMessage);
                            }
                        }
                        if (!(remove.size() == 0)) {
                            pageMessages.removeAll(remove);

                        }

                    }
                }
            }
        }

        drawMessages(pageMessages);
    }

    /**
     * Applies one new message. A draw message for this page is stored and its stroke appended
     * without redrawing the rest, while an erasure for this page needs a full redraw from
     * pageMessages. Messages for other pages or of other types are ignored.
     */
    private void onMessageAdded(MessageHead message) {
        if (handler == null) {
            LogUtil.error(TAG, "invalidate  mhandler== null return;");
            return;

        }
        try {
            imageSize = imageView.getSize();
        } catch (Exception e) {
            return;
        }
        if (message.type == 302) {
            WhiteboardDrawline whiteboardDrawline = (WhiteboardDrawline) message;
            if (whiteboardDrawline.data.atPage == pageNum + 1) {
                pageMessages.add(message);
                whiteboardAdapter.addStroke(makeDrawLine(whiteboardDrawline, imageSize));
                whiteboardAdapter.notifyChanged();
            }
        } else if (message.type == 300) {
            WhiteboardDrawlineNew whiteboardDrawlineNew = (WhiteboardDrawlineNew) message;
            if (whiteboardDrawlineNew.data.objectDetailEntity.element.page == pageNum + 1) {
                pageMessages.add(message);
                whiteboardAdapter.addStroke(makeDrawLineNew(whiteboardDrawlineNew, imageSize));
                whiteboardAdapter.notifyChanged();
            }
        } else if (message.type == 303) {
            WhiteboardErasure whiteboardErasure = (WhiteboardErasure) message;
            if (whiteboardErasure.data.toPage == pageNum + 1) {
                if (whiteboardErasure.sender.equals(TeachingActivityFT.teacherId)) {
                    pageMessages.clear();
                    // A teacher erasure also posts an EventEndpointId carrying this fragment's
                    // page number on the default EventBus.
                    EventBus.getDefault().post(new EventEndpointId(pageNum));

                } else {

                    ArrayList<MessageHead> remove = new ArrayList<>();
                    for (MessageHead originMessage : pageMessages) {
                        if (originMessage.sender.equals(whiteboardErasure.sender)) {
                            remove.add(originMessage);
                        }
                    }
                    if (!(remove.size() == 0)) {
                        pageMessages.removeAll(remove);

                    }

                }
                drawMessages(pageMessages);
            }
        }
    }

    /**
     * Clears the adapter, adds one stroke per draw message in list order, then notifies once;
     * erasures are never in this list because they have already been applied to it.
     */
    private void drawMessages(ArrayList<MessageHead> pageMessages) {
        whiteboardAdapter.clearStrokes();
        for (MessageHead message : pageMessages) {
            if (message.type == 300) {
                WhiteboardDrawlineNew whiteboardDrawlineNew = (WhiteboardDrawlineNew) message;
                whiteboardAdapter.addStroke(makeDrawLineNew(whiteboardDrawlineNew, imageSize));
            } else if (message.type == 302) {
                WhiteboardDrawline whiteboardDrawline = (WhiteboardDrawline) message;
                whiteboardAdapter.addStroke(makeDrawLine(whiteboardDrawline, imageSize));
            }

        }
        whiteboardAdapter.notifyChanged();
    }

    /**
     * Created with the fragment, registered in initMessageList and unregistered in onDestroy; only
     * onAdded is overridden.
     */
    private ObservableArrayList.ArrayListObserver messageObserver =
            new ObservableArrayList.NoOpArrayListObserver() {
                @Override
                public void onAdded(Object newObject) {
                    onMessageAdded((MessageHead) newObject);
                }
            };

    @Override
    public void onDestroy() {
        LogUtil.info(TAG, "onDestroy");

        // The bitmap is detached from the view before it is recycled, so the view does not keep a
        // recycled bitmap.
        if (imageView != null) {
            imageView.setImageBitmap(null);
            imageView = null;
        }

        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
        if (viewPager != null) {
            viewPager = null;
        }

        if (pageMessages != null) {
            pageMessages.clear();
            pageMessages = null;
        }
        // Unregistering stops the shared list, which stays in the message map, from calling back
        // into this fragment; if it throws, the exception is swallowed and the reference is kept.
        if (messageList != null) {
            try {
                messageList.unregisterObserver(messageObserver);
                messageList = null;
            } catch (Exception e) {
            }

        }
        zoomFrameLayout.getController().setOnGesturesListener((GestureController.OnGestureListener) null);

        if (clickListener != null) {
            clickListener = null;
        }
        if (stateListener != null) {
            stateListener = null;
        }
        if (pdfHelper != null) {
            pdfHelper = null;
        }
        if (drawLineView != null) {
            drawLineView.setDrawLineListener(null);
            drawLineView.recycle();
            drawLineView = null;
        }

        // With the handler cleared, a render thread still running and the runnable it posts both
        // return without touching the views.
        handler = null;

        super.onDestroy();
    }

    /**
     * Builds a stroke in the configured line colour at width 3 from packed points. Each int holds
     * y in its upper 16 bits and x in its lower 16 bits, both signed, so 0x00C80064 gives x 100
     * and y 200 before scaling. The first point also begins the path, the last finishes it, and
     * every other point extends it; a single point begins and finishes at the same place, and an
     * empty array yields an empty stroke.
     */
    private Stroke makeDrawLine(WhiteboardDrawline friendMessage, Rect imageRect) {

        int[] frag_points = friendMessage.data.ptArray;
        // One Point is reused for every coordinate; only its int values are passed to the path.
        Point point = new Point();
        int frag_points_length = frag_points.length;
        PathStroke pathStroke = new PathStroke(
                WhiteboardView.obtainPaint(ConstantUtil.ScreenConfig.LINE_COLOR, 3.0f));

        for (int j = 0; j < frag_points_length; j++) {
            point.y = (short) (frag_points[j] >> 16);
            point.x = (short) frag_points[j];

            scalePoint(point, imageRect);

            if (j == 0) {
                pathStroke.begin(point.x, point.y);
            }
            if (j == frag_points_length - 1) {
                pathStroke.finish(point.x, point.y);
            } else {
                pathStroke.extend(point.x, point.y);
            }
        }
        return pathStroke;
    }

    /**
     * Works like makeDrawLine, but the colour and width come from the message, and a size of 0
     * falls back to width 3. Points are added only for element types 1 and 5; for any other type
     * the returned stroke has a paint but no points.
     */
    private Stroke makeDrawLineNew(WhiteboardDrawlineNew friendMessage, Rect imageRect) {
        LogUtil.error(TAG, "makeDrawLineNew type=" + friendMessage.type);

        int[] frag_points = friendMessage.data.objectDetailEntity.element.ptArray;
        Point point = new Point();
        int frag_points_length = frag_points.length;

        int argbColor = toArgbColor(friendMessage.data.objectDetailEntity.element.color);
        PathStroke pathStroke = new PathStroke(
                WhiteboardView.obtainPaint(argbColor, friendMessage.data.objectDetailEntity.element.size == 0 ? 3.0f : friendMessage.data.objectDetailEntity.element.size));
        if (friendMessage.data.objectDetailEntity.element.type == 1 ||
                friendMessage.data.objectDetailEntity.element.type == 5) {


            for (int j = 0; j < frag_points_length; j++) {
                point.y = (short) (frag_points[j] >> 16);
                point.x = (short) frag_points[j];

                scalePoint(point, imageRect);

                if (j == 0) {
                    pathStroke.begin(point.x, point.y);
                }
                if (j == frag_points_length - 1) {
                    pathStroke.finish(point.x, point.y);
                } else {
                    pathStroke.extend(point.x, point.y);
                }
            }
        }
        return pathStroke;
    }

    /**
     * Takes alpha from the top byte of a 32-bit value, red from the lowest byte, green from the
     * second and blue from the third, so the value is packed alpha, blue, green, red from high to
     * low. For example, 0xFF0000FF gives opaque red.
     */
    private int toArgbColor(long rgbaColor) {
        return Color.argb(
                (int) (rgbaColor >>> 24),
                (int) (rgbaColor & 0xff),
                (int) ((rgbaColor & 0xff00) >>> 8),
                (int) ((rgbaColor & 0xff0000) >>> 16));
    }

    /**
     * Scales by the rect's right and bottom and offsets by its left and top, in integer
     * arithmetic. For example, with the rect (0, 0, 800, 600), x 5000 and y 2500 become 400 and
     * 150.
     */
    private void scalePoint(Point point, Rect imageRect) {
        point.x = point.x * imageRect.right / 10000 + imageRect.left;
        point.y = point.y * imageRect.bottom / 10000 + imageRect.top;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "onResume");
        // paused is cleared only when a PDF helper exists, so a page without one stays paused
        // after its first pause.
        if (pdfHelper != null) {
            paused = false;
        }

    }

    /**
     * Must run after teacherId is read. If there is no message control, the fragment gets a
     * private empty list that nothing else can reach. Otherwise it shares the teacher's list from
     * the message map, creating and storing one if none exists, so that messages added later go
     * into the same list.
     */
    private void initMessageList() {
        MessageControl mMessageControl = QavsdkControl.getInstance().getMessageControl();
        if (mMessageControl == null) {
            messageList = new ObservableArrayList<>();
            LogUtil.debug(TAG, "initMessageList messageControl == null return");
            return;
        }
        messageList = mMessageControl
                .getMessageMap().get(teacherId);    // 获取发送者的消息列表
        if (messageList == null) {
            messageList = new ObservableArrayList<>();
            mMessageControl.getMessageMap().put(teacherId, messageList);

        }
        try {
            messageList.registerObserver(messageObserver);
            LogUtil.debug(TAG, "messagelist.registerObserver(observer) success");
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
            LogUtil.error(TAG, "messagelist.registerObserver(observer) error");
        }


    }


    /**
     * Renders this page at the image view's current size. The helper, width and height are
     * captured on the main thread before the worker starts. The result comes back through the
     * handler to the main thread, where the bitmap is shown and the draw-line view is sized to it.
     */
    private void makePageImage() {
        LogUtil.debug(TAG, "makePageImage");
        if (imageView == null) {
            LogUtil.error(TAG, "makePageImage  but imageview == null, return");
            return;
        }

        // With no width, or while paused, any bitmap already shown is detached and recycled
        // instead of rendering a new one.
        if (imageView.getWidth() == 0 || paused) {

            imageView.setImageBitmap(null);
            if (pageBitmap != null) {
                pageBitmap.recycle();
                pageBitmap = null;
            }
            LogUtil.error(TAG, "makePageImage   imageView.getWidth == 0 || isPaused");
            return;
        }
        if (pdfHelper == null) {
            LogUtil.error(TAG, "makePageImage   pdfHelper == null");
            return;
        }

        final PDFHelper helper = pdfHelper;
        final int width = imageView.getWidth();
        final int height = imageView.getHeight();
        new Thread() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "makePageImage  thread start");
                pageBitmap = helper.renderThumbnail(pageNum,
                        width, height);
                // A null handler here means the fragment was destroyed while the page was
                // rendering.
                if (handler == null || pageBitmap == null) {
                    LogUtil.error(TAG, "makePageImage  mHandler == null ||bm == null ,return; start");
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug(TAG, "makePageImage  Runnable start");
                        if (handler == null) {
                            LogUtil.error(TAG, "makePageImage  Runnable start,mHandler == null ,so recycle bitmap");
                            return;
                        }
                        if (pageBitmap == null) {
                            LogUtil.debug(TAG, "makePageImage  Runnable start, bm == null,return");
                            return;
                        }
                        // setPageBitmap shows the bitmap and starts the stroke refresh;
                        // resizeDrawLineView then matches the draw-line view to the bitmap's pixel
                        // size.
                        setPageBitmap(pageBitmap);
                        resizeDrawLineView(pageBitmap);
                    }
                });
            }
        }.start();
    }


    private void resizeDrawLineView(Bitmap pageBitmap) {
        if (drawLineView == null) {
            LogUtil.error(TAG, "drawLineView == null,return");
            return;
        }
        // Only the layout params change here; the new size takes effect at the view's next layout.
        drawLineView.getLayoutParams().width = pageBitmap.getWidth();
        drawLineView.getLayoutParams().height = pageBitmap.getHeight();


    }

    private void setPageBitmap(Bitmap bm) {
        if (bm == null) {
            LogUtil.debug(TAG, "setBitmap  bm == null");
            return;
        }

        // A result that arrives while the fragment is paused is not shown.
        if (paused) {
            LogUtil.debug(TAG, "isPadused");
            return;
        }
        if (imageView == null) {
            LogUtil.debug(TAG, "setBitmap imageview == null");
            return;
        }
        imageView.setImageBitmap(bm);

        // Strokes are rebuilt after the bitmap is set, because their scaling reads the image size.
        refreshWhiteboard();
    }

    private void refreshWhiteboard() {
        LogUtil.debug(TAG, "viewSet");
        if (whiteboardView == null) {
            LogUtil.debug(TAG, "viewSet whiteboardView == null");
            return;
        }

        // Posting defers refreshPageLines to a later main-thread message, after setImageBitmap has
        // returned.
        whiteboardView.post(new Runnable() {
            @Override
            public void run() {
                refreshPageLines();
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Resets the zoom and pan of the zoom layout; it does nothing before onViewCreated has found
     * the layout.
     */
    public void resetPage() {
        LogUtil.debug(TAG, "resetPage ");
        if (zoomFrameLayout == null) {
            LogUtil.error(TAG, "resetPage zoomFrameLayout==null,return");
            return;
        }
        zoomFrameLayout.getController().resetState();
    }


}
