/*
 * Eraser stroke that ignores its touch points and clears the entire canvas when drawn, removing
 * every stroke drawn before it.
 */
package com.tordezo.teach.widget.WhiteboardView;

import android.graphics.Canvas;
import android.graphics.PorterDuff;

public class EraserStroke extends Stroke {
  public EraserStroke() {
  }

  @Override public void begin(float x, float y) {
    super.begin(x, y);
  }

  @Override public void extend(float x, float y) {
    super.extend(x, y);
  }

  @Override public void finish(float x, float y) {
    super.finish(x, y);
  }

  @Override public boolean isEraser() {
    return true;
  }

  @Override public void draw(Canvas canvas) {
    // In CLEAR mode the colour argument has no effect.
    canvas.drawColor(0xFF0000FF, PorterDuff.Mode.CLEAR);
  }
}
