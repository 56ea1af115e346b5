/*
 * Eraser that records touch points as a polyline and clears the pixels under that line when drawn.
 */
package com.tordezo.teach.widget.WhiteboardView;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class EraserPath extends Stroke {
  private Paint paint;
  private Path path = new Path();

  public EraserPath(Paint paint) {
    // The given paint is copied before being changed, so a Paint shared through obtainPaint keeps
    // its colour and mode, while the copy keeps the stroke width for the erased band.
    this.paint = new Paint(paint);
    this.paint.setColor(Color.TRANSPARENT);
    this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
  }

  @Override public void begin(float x, float y) {
    super.begin(x, y);
    path.moveTo(x, y);
  }

  @Override public void extend(float x, float y) {
    super.extend(x, y);
    path.lineTo(x, y);
  }

  @Override public void finish(float x, float y) {
    super.finish(x, y);
  }

  @Override public void draw(Canvas canvas) {
    canvas.drawPath(path, paint);
  }
}
