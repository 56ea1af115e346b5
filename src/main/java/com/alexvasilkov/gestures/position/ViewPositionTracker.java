/*
 * Keeps a ViewPosition up to date for one view by recomputing it before every draw pass and
 * calling a listener only when the update reports a change, which happens when the view's window
 * rectangle moved or resized. attach registers the pre-draw hook and dispatches at once if the
 * view is already laid out. detach unhooks it, empties the rectangles and clears all references.
 * setSuspended blocks dispatching and recomputes on resume. The listener always receives the same
 * ViewPosition instance, so it must copy values it wants to keep.
 */
package com.alexvasilkov.gestures.position;

import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Helper class for tracking view's position.
 */
class ViewPositionTracker implements ViewTreeObserver.OnPreDrawListener {

  public interface Listener {
    void onPositionChanged(@NonNull ViewPosition position);
  }


  private final ViewPosition position = ViewPosition.create();

  private View view;
  private Listener listener;
  private boolean suspended;


  @Override
  public boolean onPreDraw() {
    dispatchUpdate();
    // Returning true lets the current draw pass continue.
    return true;
  }

  /**
   * Attaches this tracker to given view and begins position tracking.
   */
  public void attach(@NonNull View view, @NonNull Listener listener) {
    this.view = view;
    this.listener = listener;

    this.view.getViewTreeObserver().addOnPreDrawListener(this);

    // A view that has not been laid out has no size yet, so its first update is left to the first
    // pre-draw callback.
    if (isViewLaidOut()) {
      dispatchUpdate();
    }
  }

  /**
   * Detaches this tracker from current view and stops position tracking.
   */
  public void detach() {
    if (view != null) {
      view.getViewTreeObserver().removeOnPreDrawListener(this);
    }

    // After this reset, the next attach compares against an empty rectangle, so any non-empty
    // window rectangle counts as a change and is reported.
    position.windowRect.setEmpty();
    position.paddingRect.setEmpty();
    position.imageRect.setEmpty();

    view = null;
    listener = null;
    suspended = false;
  }

  /**
   * Suspends or resumes position tracking.
   */
  public void setSuspended(boolean suspended) {
    if (this.suspended != suspended) {
      this.suspended = suspended;
      if (!this.suspended) {
        dispatchUpdate();
      }
    }
  }


  private void dispatchUpdate() {
    if (view != null && listener != null && !suspended) {
      boolean changed = ViewPosition.updateView(position, view);
      if (changed) { listener.onPositionChanged(position); }
    }
  }

  private boolean isViewLaidOut() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      return view.isLaidOut();
    } else {
      // Before KitKat there is no isLaidOut, so a non-zero size is taken to mean the view has been
      // laid out.
      return view.getWidth() > 0 && view.getHeight() > 0;
    }
  }

}
