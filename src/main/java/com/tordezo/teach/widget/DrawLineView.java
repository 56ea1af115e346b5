/*
 * Lets the user draw freehand strokes while drawing is switched on, and hands each stroke to a
 * listener as packed, size-relative points. Touch down starts a new PathEntry and clears the point
 * list, moves extend the stroke, and touch up delivers the points. EventBus events toggle drawing
 * and clear the strokes for the matching page. recycle must be called to undo the registration
 * made in the constructor.
 */
package com.tordezo.teach.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tordezo.teach.activity.TeachingActivityFT;
import com.tordezo.teach.event.EventEndpointId;
import com.tordezo.teach.event.EventFlag;
import com.tordezo.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DrawLineView extends View {
    private static final String TAG = "DrawLineView";
    private Path path;
    private Paint paint;
    /**
     * Every stroke started stays here until an EventEndpointId for this page clears the list, and
     * onDraw paints all of them.
     */
    private ArrayList<PathEntry> pathEntries = new ArrayList<>();
    private boolean drawEnabled = false;
    private DrawLineListener drawLineListener;
    private int pageNum;

    public interface DrawLineListener {
        void onPointsRecorded(int[] points);
    }

    /**
     * Holds the packed points of the stroke in progress only, and is cleared on each touch down.
     */
    private ArrayList<Integer> points = new ArrayList<>();

    public DrawLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        EventBus.getDefault().register(this);
    }

    public void recycle() {
        LogUtil.log(TAG, "recycle");
        EventBus.getDefault().unregister(this);
    }

    public void setDrawLineListener(DrawLineListener listener) {
        this.drawLineListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (PathEntry pathEntry: pathEntries) {
            canvas.drawPath(pathEntry.path, pathEntry.paint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawEnabled) {
            // Returning false leaves the gesture unconsumed so it goes to the views behind.
            // Returning true below keeps the move and up events coming.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                handleTouchUp(event);
                break;
        }
        return true;
    }

    /**
     * The last recorded position, shared by the down, move and up handlers and read by
     * recordPoint.
     */
    int lastX;
    int lastY;

    private void handleTouchUp(MotionEvent event) {
        lastX = (int) event.getX();
        lastY = (int) event.getY();
        if (lastX <= getWidth() && lastY <= getHeight() && lastX >= 0 && lastY >= 0) {
            path.lineTo(lastX, lastY);
            recordPoint();
        }
        if (drawLineListener != null) {
            drawLineListener.onPointsRecorded(getPtArray());
        }
        // Resetting empties the path still held by this stroke's PathEntry, so after the redraw
        // the stroke no longer shows. Only the points passed to the listener keep it.
        path.reset();
        invalidate();

    }

    private void handleTouchMove(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (x > getWidth() || y > getHeight() || x < 0 || y < 0) {
            return;
        }
        int dx = Math.abs(x - lastX);
        int dy = Math.abs(y - lastY);
        // Moves under 5 pixels on both axes are dropped, so a move from (100,100) to (103,104)
        // records nothing.
        if (dx >= 5 || dy >= 5) {
            lastX = x;
            lastY = y;

            path.lineTo(lastX, lastY);
            recordPoint();
            invalidate();
        }

    }

    private void handleTouchDown(MotionEvent event) {
        PathEntry pathEntry =createPathEntry();
        path = pathEntry.path;
        paint = pathEntry.paint;

        points.clear();
        lastX = (int) event.getX();
        lastY = (int) event.getY();
        path.moveTo(lastX, lastY);
        recordPoint();
        invalidate();
    }

    class PathEntry {
        private Path path;
        private Paint paint;
    }

    private PathEntry createPathEntry() {
        Path path = new Path();
        Paint paint = new Paint();
        // Stroke width and colour are read from the activity's static fields when the stroke
        // starts, so later changes affect only new strokes.
        paint.setStrokeWidth(TeachingActivityFT.strokeWidth);
        paint.setAntiAlias(true);
        paint.setColor(TeachingActivityFT.selectedColor);
        paint.setStyle(Paint.Style.STROKE);
        PathEntry pathEntry = new PathEntry();
        pathEntry.paint = paint;
        pathEntry.path = path;
        pathEntries.add(pathEntry);
        return pathEntry;
    }

    // Packs the point as per-ten-thousand of the view size: x in the low 16 bits, y in the high 16 bits
    private int recordPoint() {
        // The addition binds before the OR, so each part is one more than the scaled value and is
        // never 0. With a 1000 by 2000 view, the point (500,500) gives x 5001 and y 2501, which is
        // 2501<<16 | 5001. The view must have a non-zero size, or the division throws.
        int point = lastX * 10000 / getWidth() + 1 | ((lastY * 10000 / getHeight() + 1) << 16);
        points.add(point);
        return point;
    }

    public int[] getPtArray() {
        int[] r = new int[points.size()];
        for (int i = 0; i < points.size(); i++) {
            r[i] = points.get(i);
        }
        return r;
    }

    public void onEvent(EventFlag eventFlag) {
        drawEnabled = eventFlag.enabled;
    }

    public void setPageNum(int mPageNum) {
        this.pageNum = mPageNum;
    }

    public void onEvent(EventEndpointId endpointId) {
        if (endpointId.endpointId == pageNum) {
            pathEntries.clear();
            invalidate();
        }
    }
}
