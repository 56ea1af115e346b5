/*
 * Draws the strokes supplied by a DrawingAdapter in list order, so later strokes, erasers
 * included, act on the pixels of earlier ones. The adapter owns a DrawingObservable, and
 * setAdapter registers an InternalListener whose callbacks invalidate this view, so changes to the
 * stroke list reach onDraw. The view also implements ZoomableChild by mapping zoom onto its own
 * pivot and scale, and position onto View's x and y. Stroke paints come from a static cache shared
 * by all instances.
 */
package com.tordezo.teach.widget.WhiteboardView;

import android.content.Context;
import android.database.Observable;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import com.tordezo.teach.widget.BookPage.ZoomableChild;

import java.util.ArrayList;
import java.util.List;

public class WhiteboardView extends View implements ZoomableChild {
  public static final String TAG = "WhiteboardView";
  /**
   * Shared by every WhiteboardView; it holds one Paint per distinct colour and width, and entries
   * are never removed.
   */
  private static List<Paint> paintCache = new ArrayList<Paint>();
  private final InternalListener observer = new InternalListener();
  private DrawingAdapter adapter;
  /**
   * Index of the first stroke onDraw paints; it is reset to 0 whenever the adapter is set or
   * reset.
   */
  private int drawStart = 0;

  public WhiteboardView(Context context) {
    this(context, null);
  }

  public WhiteboardView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public WhiteboardView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    this.setBackgroundColor(Color.TRANSPARENT);
  }

  public void setAdapter(DrawingAdapter adapter) {
    // The old adapter is detached first so it stops invalidating this view, and Android's
    // Observable does not throw when the same adapter is set again. The new adapter must not be
    // null, since it is registered directly.
    if (this.adapter != null) {
      this.adapter.unregisterObserver(observer);
    }
    this.adapter = adapter;
    this.adapter.registerObserver(observer);
    resetDrawStart();
  }

  private void clearCanvas(Canvas canvas) {
    if (canvas != null) {
      canvas.drawColor(0xFF0000FF, PorterDuff.Mode.CLEAR);
    }
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (canvas == null || adapter == null) {
      return;
    }

    for (int i = drawStart; i < adapter.getStrokeCount(); i++) {
      Stroke cur = adapter.getStroke(i);
      cur.draw(canvas);
    }
  }

  @Override public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    // postInvalidate schedules the redraw and also works off the UI thread.
    if (visibility == VISIBLE) {
      postInvalidate();
    }
  }

  /**
   * Returns a cached round-capped, anti-aliased stroke paint for the colour and width, found by
   * linear search. The Paint is shared, so callers must not change it; EraserPath copies it first.
   */
  public static Paint obtainPaint(int color, float strokeWidth) {
    for (int i = 0; i < paintCache.size(); i++) {
      Paint p = paintCache.get(i);
      if (p.getColor() == color && p.getStrokeWidth() == strokeWidth) {
        return p;
      }
    }
    Paint p = new Paint();
    p.setColor(color);
    p.setStrokeWidth(strokeWidth);
    p.setAntiAlias(true);
    p.setDither(true);
    p.setStyle(Paint.Style.STROKE);
    p.setStrokeJoin(Paint.Join.ROUND);
    p.setStrokeCap(Paint.Cap.ROUND);
    paintCache.add(p);
    return p;
  }

  private void resetDrawStart() {
    drawStart = 0;
    invalidate();
  }

  private void refresh() {
    invalidate();
  }

  @Override public void applyZoom(float factor, float
      pivotX, float pivotY) {
    // The pivot is taken in this view's own coordinates, and the scale is applied equally on both
    // axes.
    setPivotX(pivotX);
    setPivotY(pivotY);
    setScaleX(factor);
    setScaleY(factor);
  }

  @Override public float getPivotX() {
    return super.getPivotX();
  }

  @Override public void setPivotX(float pivotX) {
    super.setPivotX(pivotX);
  }

  @Override public float getPivotY() {
    return super.getPivotY();
  }

  @Override public void setPivotY(float pivotY) {
    super.setPivotY(pivotY);
  }

  /**
   * Takes whole pixels as ZoomableChild requires and forwards them to View.setX, which stores the
   * offset from the layout position as translation.
   */
  @Override public void setX(int x) {
    super.setX(x);
  }

  @Override public void setY(int y) {
    super.setY(y);
  }

  @Override public float getX() {
    return super.getX();
  }

  @Override public float getY() {
    return super.getY();
  }

  public static abstract class DrawingAdapter {
    private final DrawingObservable observable = new DrawingObservable();

    public final boolean isObserved() {
      return observable.hasRegisteredObservers();
    }

    public void registerObserver(DrawingListener listener) {
      observable.registerObserver(listener);
    }

    public void unregisterObserver(DrawingListener listener) {
      observable.unregisterObserver(listener);
    }

    /**
     * Both notify methods call every registered listener, newest first.
     */
    public final void notifyReset() {
      observable.dispatchReset();
    }

    public final void notifyChanged() {
      observable.dispatchChanged();
    }

    public abstract int getStrokeCount();

    public abstract Stroke getStroke(int index);
  }

  public interface DrawingListener {
    void onReset();

    void onChanged();
  }

  static class DrawingObservable extends Observable<DrawingListener> {
    public boolean hasRegisteredObservers() {
      return !mObservers.isEmpty();
    }

    public void dispatchReset() {
      // Iterating from the end calls the most recently registered listener first.
      for (int i = mObservers.size() - 1; i >= 0; i--) {
        mObservers.get(i).onReset();
      }
    }

    public void dispatchChanged() {
      for (int i = mObservers.size() - 1; i >= 0; i--) {
        mObservers.get(i).onChanged();
      }
    }
  }

  private class InternalListener implements DrawingListener {
    /**
     * A reset restarts drawing at the first stroke; a change only redraws.
     */
    @Override public void onReset() {
      resetDrawStart();
    }

    @Override public void onChanged() {
      refresh();
    }
  }
}
