package com.alexvasilkov.gestures.position;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alexvasilkov.gestures.position.a;

import java.util.regex.Pattern;

/**
 * Stores some information about view's position in the window.
 */
public class ViewPosition {

  private static final String SEPARATOR = "#";
  /**
   * These scratch objects are shared by all instances, so position updates must not run
   * concurrently.
   */
  private static final int[] tmpLocation = new int[2];
  private static final Matrix tmpMatrix = new Matrix();
  private static final RectF tmpImageRectF = new RectF();
  private static final RectF tmpMappedRectF = new RectF();
  private static final Rect tmpRect = new Rect();
  private static final Pattern separatorPattern = Pattern.compile(SEPARATOR);

  /**
   * View's rectangle on the screen
   */
  public final Rect windowRect;

  /**
   * View's rectangle on the screen excluding view's padding
   */
  public final Rect paddingRect;

  /**
   * Image's rectangle on the screen.
   * It could be outside of the view if view's scale type makes image to "fill" it.
   */
  public final Rect imageRect;

  private ViewPosition() {
    windowRect = new Rect();
    paddingRect = new Rect();
    imageRect = new Rect();
  }

  /**
   * Keeps the given Rect instances without copying them.
   */
  private ViewPosition(@NonNull Rect windowRect, @NonNull Rect paddingRect,
                       @NonNull Rect imageRect) {
    this.windowRect = windowRect;
    this.paddingRect = paddingRect;
    this.imageRect = imageRect;
  }

  /**
   * Copies all rectangles of given position into this position.
   */
  public void set(@NonNull ViewPosition position) {
    windowRect.set(position.windowRect);
    paddingRect.set(position.paddingRect);
    imageRect.set(position.imageRect);
  }

  private boolean updateFromView(@NonNull View view) {
    boolean hasChanges = false;

    // A detached view leaves all rects untouched and reports no change.
    if (view.getWindowToken() != null) { // View is attached

      // Checking if updated position differs from current one
      tmpRect.set(windowRect);
      view.getLocationOnScreen(tmpLocation);

      // Calculating view position on the screen
      windowRect.set(0, 0, view.getWidth(), view.getHeight());
      // Example: a 100x50 view at screen (10, 20) gives windowRect (10, 20, 110, 70). With 5px
      // padding on each side, paddingRect is (15, 25, 105, 65).
      windowRect.offset(tmpLocation[0], tmpLocation[1]);

      // View's padding cut out view from the screen
      paddingRect.set(
          view.getPaddingLeft(), view.getPaddingTop(),
          view.getWidth() - view.getPaddingRight(),
          view.getHeight() - view.getPaddingBottom());
      paddingRect.offset(tmpLocation[0], tmpLocation[1]);

      if (view instanceof ImageView) {
        ImageView imageView = (ImageView) view;
        Drawable drawable = imageView.getDrawable();

        if (drawable == null) {
          imageRect.set(paddingRect);

        } else {
          int imgW = drawable.getIntrinsicWidth();
          int imgH = drawable.getIntrinsicHeight();

          a.a(imageView.getScaleType(), imgW, imgH,
              paddingRect.width(), paddingRect.height(), imageView.getImageMatrix(), tmpMatrix);

          tmpImageRectF.set(0, 0, imgW, imgH);
          tmpMatrix.mapRect(tmpMappedRectF, tmpImageRectF);

          // Mapped coordinates are relative to the padded area and are truncated by the int cast.
          imageRect.left = paddingRect.left + (int) tmpMappedRectF.left;
          imageRect.top = paddingRect.top + (int) tmpMappedRectF.top;
          imageRect.right = paddingRect.left + (int) tmpMappedRectF.right;
          imageRect.bottom = paddingRect.top + (int) tmpMappedRectF.bottom;
        }

      } else {
        // By default let's treat ImageRect as rect without paddings
        imageRect.set(paddingRect);
      }

      // Only windowRect is compared, so a change to padding or image alone reports false.
      hasChanges = !tmpRect.equals(windowRect);
    }

    return hasChanges;
  }

  /**
   * Creates empty ViewPosition
   */
  public static ViewPosition create() {
    return new ViewPosition();
  }

  /**
   * Creates ViewPosition and fill it with calculated data from given View
   */
  public static ViewPosition fromView(@NonNull View view) {
    ViewPosition position = new ViewPosition();
    position.updateFromView(view);
    return position;
  }

  /**
   * Update position with the data from the view.
   * @return true if position has been changed, false otherwise
   */
  public static boolean updateView(@NonNull ViewPosition position, @NonNull View view) {
    return position.updateFromView(view);
  }

  /**
   * Converts into string representation
   */
  public String flatten() {
    // Each Rect flattens to four space-separated numbers, e.g. "10 20 110 70#15 25 105 65#15 25
    // 105 65".
    return TextUtils.join(SEPARATOR, new String[]{
        windowRect.flattenToString(),
        paddingRect.flattenToString(),
        imageRect.flattenToString()
    });
  }

  /**
   * Creates ViewPosition instance from string representation obtained via {@link #flatten()}
   */
  public static ViewPosition parse(String string) {
    String[] parts = TextUtils.split(string, separatorPattern);
    // Exactly three '#'-separated parts are required, and each must parse as a Rect.
    if (parts.length != 3) {
      throw new IllegalArgumentException("Wrong ViewPosition string: " + string);
    }

    Rect windowRect = Rect.unflattenFromString(parts[0]);
    Rect paddingRect = Rect.unflattenFromString(parts[1]);
    Rect imageRect = Rect.unflattenFromString(parts[2]);

    if (windowRect == null || paddingRect == null || imageRect == null) {
      throw new IllegalArgumentException("Wrong ViewPosition string: " + string);
    }

    return new ViewPosition(windowRect, paddingRect, imageRect);
  }

}
