/*
 * Adapter over a plain list of strokes: adding a stroke asks observing views to redraw, and
 * clearing resets them.
 */
package com.tordezo.teach.widget.WhiteboardView;

import java.util.ArrayList;
import java.util.List;

public class StrokeListAdapter extends WhiteboardView.DrawingAdapter {
  private List<Stroke> strokes = new ArrayList<Stroke>();

  public void setStrokes(List<Stroke> strokes) {
    // The list is used as given and no listener is notified, so a view shows it only at its next
    // redraw.
    this.strokes = strokes;
  }

  public void addStroke(Stroke stroke) {
    strokes.add(stroke);
    notifyChanged();
  }

  public void clearStrokes() {
    strokes.clear();
    notifyReset();
  }

  @Override public int getStrokeCount() {
    return strokes.size();
  }

  @Override public Stroke getStroke(int index) {
    return strokes.get(index);
  }
}
