/*
 * Freehand stroke that builds a Path from the touch points and draws it with the given paint;
 * while the path is empty, a single dot is drawn instead.
 */
package com.tordezo.teach.widget.WhiteboardView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

public class PathStroke extends Stroke {
  public static final int SIZE_MIN = 1;
  public static final int SIZE_DEFAULT = 5;

  private Paint paint;
  private Path path = new Path();
  private Point lastPoint = new Point();

  public PathStroke(Paint paint) {
    // The paint is kept by reference, so strokes given the same Paint by obtainPaint share its
    // settings.
    this.paint = paint;
  }

  @Override public void begin(float x, float y) {
    super.begin(x, y);
    path.moveTo(x, y);
    lastPoint.x = (int) x;
    lastPoint.y = (int) y;
  }

  @Override public void extend(float x, float y) {
    super.extend(x, y);
    path.lineTo(x, y);
  }

  @Override public void finish(float x, float y) {
    super.finish(x, y);
    path.lineTo(x, y);
    lastPoint.x = (int) x;
    lastPoint.y = (int) y;
  }

  @Override public void draw(Canvas canvas) {
    if (path.isEmpty()) {
      // lastPoint holds whole pixels and stays at (0,0) until begin or finish runs.
      canvas.drawPoint(lastPoint.x, lastPoint.y, paint);
    } else {
      canvas.drawPath(path, paint);
    }
  }

  @Override public void addOval(float left, float top, float right, float bottom) {
    // Adds a closed clockwise oval to the same path, so it is drawn together with any lines.
    path.addOval(new RectF(left, top, right, bottom), Path.Direction.CW);
  }
}
