/*
 * Operations ZoomFrameLayout needs to scale a child about a pivot and to read and set its
 * position.
 */
package com.tordezo.teach.widget.BookPage;

public interface ZoomableChild {
  void applyZoom(float factor, float pivotX, float pivotY);

  float getPivotX();

  void setPivotX(float pivotX);

  float getPivotY();

  void setPivotY(float pivotY);

  void setX(int x);

  void setY(int y);

  float getX();

  float getY();
}
