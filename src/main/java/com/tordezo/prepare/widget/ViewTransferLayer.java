/*
 * Places child views at given window coordinates by subtracting the layer's own window position,
 * recorded in rootPackage when layout changes. transView wraps a view and its target rectangle in
 * a ViewPackage, stores it as the view's tag, moves the view into this layer and lays out every
 * child again. Each child is measured to exactly its package size. A child without a package tag
 * makes layout throw. Children are laid out right after transView or addPackage, using
 * rootPackage, which is set only in onLayout, so the layer must have been laid out before views
 * are added.
 */
package com.tordezo.prepare.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ViewTransferLayer extends ViewGroup {

    private ViewPackage rootPackage;

    public ViewTransferLayer(Context context) {
        this(context, null);
    }

    public ViewTransferLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewTransferLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            int[] location = new int[2];
            this.getLocationInWindow(location);

            // 初始化Root位置
            rootPackage = new ViewPackage(this, location[0], location[1], getWidth(), getHeight());
        }
        // Children are placed again on every layout pass, changed or not, from their stored
        // packages.
        layoutChildrenAt(changed, l, t, r, b);
    }

    private void relayoutChildren() {
        // The bounds passed are unused by layoutChildrenAt; only the stored packages and
        // rootPackage matter.
        layoutChildrenAt(true, 0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * 为每一个添加进来的View排列父级ViewGroup的坐标系统
     */
    private void layoutChildrenAt(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewPackage tmp = (ViewPackage) child.getTag();

            if (tmp == null) {
                // 没用Tag存储位置信息的
                throw new RuntimeException("ViewTransLayer can add view using transView() only. (need ViewPackage)");
            }

            // 赋予与其相同的测量信息
            child.measure(
                    MeasureSpec.makeMeasureSpec(tmp.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(tmp.getHeight(), MeasureSpec.EXACTLY)
            );

            // 赋予指定的相对rootPackage的位置
            child.layout(
                    tmp.getX() - rootPackage.getX(), tmp.getY() - rootPackage.getY(),
                    tmp.getX() - rootPackage.getX() + tmp.getWidth(),
                    tmp.getY() - rootPackage.getY() + tmp.getHeight()
            );
        }
    }

    /**
     * x and y are window coordinates, and width and height set the child's exact measured size.
     */
    public ViewPackage transView(@NonNull View view, int x, int y, int width, int height) {
        // 把ChildView的指定的原始信息（尺寸、位置）打包成tag附属在child里
        //存储下View的尺寸信息 供recalculate使用
        ViewPackage tmp;

        tmp = new ViewPackage(view, x, y, width, height);
        view.setTag(tmp);

        // A view may have only one parent, so it is detached from its current container first.
        ViewGroup originContainer = (ViewGroup) view.getParent();
        if (originContainer != null)
            originContainer.removeView(view);

        //TODO addView时ViewGroup重置了LayoutParam 这还会是对的吗？
        super.addView(view);
        relayoutChildren();
        return tmp;
    }

    public void addPackage(ViewPackage p) {
        // The view's tag is not set here, so the package must already be the view's tag, as
        // transView leaves it, or layout throws.
        super.addView(p.getView());

        relayoutChildren();
    }

    /**
     * 外部引用本地化坐标位置
     */
    public class ViewPackage {
        /**
         * Separate from the wrapped view's own tag, which holds this package.
         */
        private Object tag;
        private View view;
        private int x;
        private int y;
        private int width;
        private int height;

        public ViewPackage(View child, int x, int y, int width, int height) {
            this.view = child;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public void setTag(Object o) {
            this.tag = o;
        }

        public Object getTag() {
            return this.tag;
        }

        public View getView() {
            return view;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Setters only store values; call refresh to move the child.
         */
        public void setHeight(int height) {
            this.height = height;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void refresh() {
            relayoutChildren();
        }
    }
}
