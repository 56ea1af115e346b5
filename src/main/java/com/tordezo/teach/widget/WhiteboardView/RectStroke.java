/*
 * Rectangle eraser: it clears the box between the first touch point and the latest one, as it
 * stands at each redraw.
 */
package com.tordezo.teach.widget.WhiteboardView;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class RectStroke extends Stroke {
  /**
   * Uses its own paint in CLEAR mode rather than one from the shared colour and width cache.
   */
  private Paint paint = new Paint();

  private float startX, startY, endX, endY;

  public RectStroke() {
    paint.setColor(Color.TRANSPARENT);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
  }

  @Override public void begin(float x, float y) {
    super.begin(x, y);
    startX = x;
    startY = y;
    // Setting the end to the start gives an empty box until the first move.
    endX = x;
    endY = y;
  }

  @Override public void extend(float x, float y) {
    super.extend(x, y);
    endX = x;
    endY = y;
  }

  @Override public void finish(float x, float y) {
    super.finish(x, y);
    endX = x;
    endY = y;
  }

  @Override public boolean isEraser() {
    return true;
  }

  @Override public void draw(Canvas canvas) {
    canvas.drawRect(startX, startY, endX, endY, paint);
  }
}
