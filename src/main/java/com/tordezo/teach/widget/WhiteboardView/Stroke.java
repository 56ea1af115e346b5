/*
 * Base for whiteboard drawing operations: begin, extend and finish receive the touch points of one
 * gesture in that order, and draw renders the result.
 */
package com.tordezo.teach.widget.WhiteboardView;

import android.graphics.Canvas;

public abstract class Stroke {
  public static final int PHASE_DOWN = 0;

  public static final int PHASE_MOVE = 1;

  public static final int PHASE_UP = 2;

  /**
   * Defaults to false; EraserStroke and RectStroke return true.
   */
  public boolean isEraser() {
    return false;
  }

  public void begin(float x, float y) {
  }

  public void extend(float x, float y) {
  }

  public void finish(float x, float y) {
  }

  public void addOval(float left, float top, float right, float bottom) {
  }

  public abstract void draw(Canvas canvas);
}
