/*
 * Turns touches into zoom and pan of every child that implements ZoomableChild: a quick second tap
 * toggles between 1x and 2x, two fingers pinch-scale up to 3x about their midpoint, and one finger
 * drags a zoomed child within bounds. onTouchEvent runs a small state machine in touchMode (idle,
 * drag or pinch), and ACTION_UP returns it to idle after a pinch. Every scale change goes through
 * setZoom, which forwards the factor and pivot to the children and then lets clampChildren pull
 * their positions back inside the zoomed bounds. zoomScale and the scaled sizes are shared by the
 * pinch, drag and clamp code.
 */
package com.tordezo.teach.widget.BookPage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class ZoomFrameLayout extends FrameLayout {
  private static final int MODE_IDLE = 0;
  private static final int MODE_DRAG = 1;
  private static final int MODE_PINCH = 2;

  /**
   * Finger spacing at the previous pinch move; 0 means there is no baseline yet, so the first
   * two-finger move only records it.
   */
  private float lastPinchDistance = 0f;
  /**
   * Pinch code updates this before calling setZoom, so it can run ahead of the last applied scale
   * by less than 0.05.
   */
  private float zoomScale = 1.0f;
  private float scaledWidth;
  private float scaledHeight;
  /**
   * Tap tolerance in dp, turned into pixels in the constructor.
   */
  private int touchSlop = 5;
  private int tapCount = 0;
  private boolean zoomedIn = false;
  /**
   * Down times of the last two single-finger touches, compared to detect a double tap.
   */
  private long prevTapTime;
  private long tapTime;
  private int touchMode = MODE_IDLE;
  private float downX;
  private float downY;
  /**
   * Position of the first down, used to tell a tap from a drag; downX and downY instead follow the
   * drag as the last pan point.
   */
  private float startX;
  private float startY;
  /**
   * Last factor actually applied; it starts at 0, so a first factor of 0.05 or more always
   * applies.
   */
  private float lastZoom;

  public ZoomFrameLayout(Context context) {
    this(context, null);
  }

  public ZoomFrameLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ZoomFrameLayout(Context context, AttributeSet attrs, int
      defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // applyDimension multiplies by the screen density, so 5 dp becomes 10 px at density 2.
    touchSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        touchSlop, getResources().getDisplayMetrics());
  }

  @Override public boolean callOnClick() {
    return super.callOnClick();
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    boolean consumed = false;

    final int action = event.getAction();
    if (action == MotionEvent.ACTION_DOWN) {
      if (event.getPointerCount() == 1) {
        // Each single-finger down shifts the tap times; a down within 500 ms of the previous one
        // is a double tap.
        prevTapTime = tapTime;
        tapTime = System.currentTimeMillis();
        // Double tap toggles between normal and doubled zoom
        if (tapTime - prevTapTime < 500) {
          if (zoomedIn) {
            setZoom(1.0f, event.getX(), event.getY());
            zoomedIn = false;
          } else {
            setZoom(2.0f, event.getX(), event.getY());
            zoomedIn = true;
          }
          // Clearing the times stops a third quick tap from counting as another double tap.
          tapCount = 0;
          prevTapTime = 0;
          tapTime = 0;
        } else {
          downX = event.getX();
          downY = event.getY();
          startX = downX;
          startY = downY;
        }
      }
      // The down always reaches FrameLayout, so its click handling sees the start of the gesture.
      consumed = super.onTouchEvent(event);
    } else if (action == MotionEvent.ACTION_UP) {
      // A pinch has no lower limit and can shrink below 1x; on release the scale snaps back to 1x.
      if (zoomScale < 1.0f) {
        setZoom(1.0f, 0, 0);
      }
      // Handle the case of normal tap with one finger
      if (touchMode == MODE_IDLE || touchMode == MODE_DRAG) {
        lastPinchDistance = 0f;
        touchMode = MODE_DRAG;
        float dx = Math.abs(event.getX() - startX);
        float dy = Math.abs(event.getY() - startY);
        double dist = Math.sqrt(dx * dx + dy * dy);
        consumed = (dist < touchSlop);
        if (consumed) {
          consumed = super.onTouchEvent(event);
        }
      } else {
        // Pinch finished: switch back to idle mode
        lastPinchDistance = 0f;
        touchMode = MODE_IDLE;
      }
    } else if (action == MotionEvent.ACTION_MOVE) {
      // In case there are two simultaneous touch pointers, scale the child
      // accordingly
      if (event.getPointerCount() >= 2) {
        // Any two-finger move switches to pinch mode, which lasts until the next ACTION_UP.
        touchMode = MODE_PINCH;
        final float dx = event.getX(0) - event.getX(1);
        final float dy = event.getY(0) - event.getY(1);

        if (lastPinchDistance == 0) {
          lastPinchDistance = (float) Math.sqrt(Math.abs(dx) * Math.abs(dx) +
              Math.abs(dy) * Math.abs(dy));
        } else {
          double temp = Math.sqrt(Math.abs(dx) * Math.abs(dx) +
              Math.abs(dy) * Math.abs(dy));
          // Scale grows by the ratio of new to previous spacing: spacing going from 100 to 120 at
          // scale 1.5 gives 1.8.
          zoomScale = (float) (temp / lastPinchDistance * zoomScale);
          lastPinchDistance = (float) Math.sqrt(Math.abs(dx) * Math.abs(dx) +
              Math.abs(dy) * Math.abs(dy));
          if (zoomScale > 3) {
            zoomScale = 3;
          }
          // Each branch takes the smaller x and the smaller y of the two pointers and adds half
          // the gap, so the pivot is always the midpoint; pointers at (300,200) and (100,100) give
          // (200,150).
          if (dx > 0) {
            if (dy > 0) {
              setZoom(zoomScale, event.getX(1) + Math.abs(dx) / 2, event
                  .getY(1) + Math.abs(dy) / 2);
            } else {
              setZoom(zoomScale, event.getX(1) + Math.abs(dx) / 2, event
                  .getY(0) + Math.abs(dy) / 2);
            }
          } else if (dy > 0) {
            setZoom(zoomScale, event.getX(0) + Math.abs(dx) / 2, event
                .getY(1) + Math.abs(dy) / 2);
          } else {
            setZoom(zoomScale, event.getX(0) + Math.abs(dx) / 2, event
                .getY(0) + Math.abs(dy) / 2);
          }
        }
        consumed = true;
      } else if (event.getPointerCount() == 1) {
        if (touchMode == MODE_IDLE || touchMode == MODE_DRAG) {
          touchMode = MODE_DRAG;
          float dx = Math.abs(event.getX() - startX);
          float dy = Math.abs(event.getY() - startY);
          double dist = Math.sqrt(dx * dx + dy * dy);
          // Inside touchSlop the move is consumed without panning; beyond it, each ZoomableChild
          // is moved.
          consumed = (dist < touchSlop);
          if (!consumed) {
            for (int i = 0; i < getChildCount(); i++) {
              final View childView = getChildAt(i);
              if (childView instanceof ZoomableChild) {
                final ZoomableChild child = (ZoomableChild) childView;

                scaledWidth = zoomScale * getWidth();
                scaledHeight = zoomScale * getHeight();

                // The new position adds the move since the last pan point to the child's current
                // position.
                double tempX =
                    (child.getX() + event.getX() - downX);
                double tempY =
                    (child.getY() + event.getY() - downY);
                // The allowed offset is half the extra size: width 400 at scale 2 gives 800, so x
                // stays within -200..200; at 1x the bound is 0 and panning is locked.
                double xBounds = (scaledWidth - getWidth()) / 2;
                double yBounds = (scaledHeight - getHeight()) / 2;

                if (tempX < -xBounds)
                  tempX = -xBounds;
                else if (tempX > xBounds)
                  tempX = xBounds;
                if (tempY < -yBounds)
                  tempY = -yBounds;
                else if (tempY > yBounds)
                  tempY = yBounds;
                child.setX((int) tempX);
                child.setY((int) tempY);
              }
            }
            // Moving the pan point here makes each move add only its own delta.
            downX = event.getX();
            downY = event.getY();
            consumed = true;
          }
        } else {
          // A pinch is still in progress; swallow single-pointer moves
          consumed = true;
        }
      }
    }
    if (consumed) {
      return true;
    }
    return false;
  }

  /**
   * Pulls each ZoomableChild's position back inside the half-extra-size bounds for the current
   * zoomScale, so zooming out never leaves a child shifted past the visible area; at 1x both
   * bounds are 0 and children return to (0,0).
   */
  private void clampChildren() {
    scaledWidth = zoomScale * getWidth();
    scaledHeight = zoomScale * getHeight();
    for (int i = 0; i < getChildCount(); i++) {
      View childView = getChildAt(i);
      if (childView instanceof ZoomableChild) {
        ZoomableChild child = (ZoomableChild) childView;
        if (scaledWidth == 0) {
          scaledWidth = zoomScale * getWidth();
          scaledHeight = zoomScale * getHeight();
        }
        double x = child.getX();
        double y = child.getY();
        double xBounds = (scaledWidth - getWidth()) / 2;
        double yBounds = (scaledHeight - getHeight()) / 2;
        if (x < -xBounds) {
          x = -xBounds;
        } else if (x > xBounds) {
          x = xBounds;
        }
        if (y < -yBounds) {
          y = -yBounds;
        } else if (y > yBounds) {
          y = yBounds;
        }

        child.setX((int) x);
        child.setY((int) y);
      }
    }
  }


  /**
   * Records factor in zoomScale and lastZoom and applies it about the pivot to each ZoomableChild.
   * Requests within 0.05 of the last applied factor are dropped, which limits work during a pinch.
   * Clamping runs only at 1x or more, because below that the bounds would be negative.
   */
  public void setZoom(float factor, float pivotX, float pivotY) {
    if (lastZoom == factor || Math.abs(lastZoom - factor) < 0.05) {
      return;
    }
    zoomScale = factor;
    lastZoom = factor;
    for (int i = 0; i < getChildCount(); i++) {
      final View childView = getChildAt(i);
      if (childView instanceof ZoomableChild) {
        final ZoomableChild child = (ZoomableChild) childView;
        child.applyZoom(factor, pivotX, pivotY);
      }
    }
    if (factor >= 1.0f) {
      clampChildren();
    }
  }

  /**
   * During a pinch this may differ slightly from the factor last passed to the children.
   */
  public float getChildZoom() {
    return zoomScale;
  }
}
