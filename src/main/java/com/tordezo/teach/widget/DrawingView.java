/*
 * Lets the user draw one freehand stroke at a time on a SurfaceView and reports the stroke's Path
 * to a DrawLineListener as it grows. A down event starts a fresh Path. Each move far enough from
 * the last point adds a smoothed quadratic segment and repaints the surface through draw, and the
 * up event ends the stroke. The drawing flag links these steps: moves and ups are handled only
 * after a down has started a stroke, and the listener gets the same Path object at start, on each
 * move and at the end.
 */
package com.tordezo.teach.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 绘图View
 */
public class DrawingView extends SurfaceView {

    private DrawLineListener drawLineListener;
    private Context context;
    private SurfaceHolder holder;
    private Canvas canvas;
    private final Paint paint;
    /**
     * Replaced by a new Path on each down, so draw only ever paints the current stroke.
     */
    private Path path = new Path();

    public DrawingView(Context context) {
        super(context);
        this.context = context;
        holder = getHolder();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.WHITE);
    }

    public void setDrawLineListener(DrawLineListener listener) {
        drawLineListener = listener;
    }

    public interface DrawLineListener {
        void onPathStart(Path path);

        void onPathMove(Path path);

        void onPathEnd(Path path);
    }

    public void draw() {
        try {
            // lockCanvas returns null while the surface does not exist, so nothing is drawn then;
            // the finally block posts the canvas only when one was locked, keeping lock and unlock
            // paired.
            canvas = holder.lockCanvas();
            if(canvas!=null){
                // The background fill is painted before the path on each frame, so the stroke sits
                // on top.
                canvas.drawColor(Color.parseColor("#50000000"));
                canvas.drawPath(path, paint);
            }
        } catch (Exception e) {
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }


    private final Rect dirtyRect = new Rect();
    private boolean drawing;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean rv;
        // getAction is compared unmasked, so multi-pointer actions fall to the default branch.
        switch (event.getAction()) {
            // Down is always accepted and returns true, so the view keeps receiving the move and
            // up events of this gesture.
            case MotionEvent.ACTION_DOWN: {
                startStroke(event);
                invalidate();
                rv = true;
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (drawing) {
                    endStroke(event);
                    invalidate();
                    rv = true;
                } else {
                    rv = super.onTouchEvent(event);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (drawing) {
                    final Rect r = continueStroke(event);
                    if (r != null) {
                        invalidate(r);
                    }
                    rv = true;
                } else {
                    rv = super.onTouchEvent(event);
                }
                break;
            }

            default: {
                rv = super.onTouchEvent(event);
                break;
            }
        }
        return rv;
    }

    private void startStroke(MotionEvent event) {
        drawing = true;
        path = new Path();
        final float x = event.getX();
        final float y = event.getY();
        lastX = x;
        lastY = y;
        path.moveTo(x, y);
        dirtyRect.set((int) x, (int) y, (int) x, (int) y);
        midX = x;
        midY = y;
        if (drawLineListener != null) {
            drawLineListener.onPathStart(path);
        }
    }

    private float lastX;
    private float lastY;
    private float midX;
    private float midY;

    private Rect continueStroke(MotionEvent event) {
        Rect rr = null;
        final float x = event.getX();
        final float y = event.getY();
        final float previousX = lastX;
        final float previousY = lastY;
        final float dx = Math.abs(x - previousX);
        final float dy = Math.abs(y - previousY);
        // Moves under 3 pixels on both axes are skipped and return null, so nothing is
        // invalidated; lastX and lastY stay put, so small steps add up until one crosses the
        // threshold.
        if (dx >= 3 || dy >= 3) {
            rr = dirtyRect;
            // The dirty rect grows to cover the old midpoint, the previous point and the new
            // midpoint, which is the area the new curve spans.
            rr.set((int) midX, (int) midY, (int) midX, (int) midY);
            final float cX = lastX = x;
            final float cY = lastY = y;
            midX = (cX + previousX) / 2;
            midY = (cY + previousY) / 2;
            // The previous point is the control point and the midpoint is the end, which rounds
            // corners: going from (10,10) to (20,14) ends the segment at (15,12), where the next
            // segment starts.
            path.quadTo(previousX, previousY, midX, midY);
            rr.union((int) previousX, (int) previousY, (int) previousX, (int) previousY);
            rr.union((int) midX, (int) midY, (int) midX, (int) midY);
            // draw
            this.draw();
            if (drawLineListener != null) {
                drawLineListener.onPathMove(path);
            }
        }
        return rr;
    }

    private void endStroke(MotionEvent event) {
        drawing = false;
        if (drawLineListener != null) {
            drawLineListener.onPathEnd(path);
        }
    }

}
