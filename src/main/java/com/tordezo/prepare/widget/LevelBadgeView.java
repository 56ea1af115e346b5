/*
 * Draws a level badge: a colored ring, the level name in bold at its center and a smaller grey
 * "Level" caption below it. The ring size and center come from dimension resources at
 * construction. The name and color setters only store their values and don't redraw, so both
 * should be set before the first draw.
 */
package com.tordezo.prepare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tordezo.tool.R;

/**
 * 等级view
 */

public class LevelBadgeView extends View {
    private String levelName;
    private int color;
    private Paint paint;
    private float ringRadius = 0;
    private float center = 0;

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setColor(int color) {
        this.color = color;
    }
    public LevelBadgeView(Context context) {
        this(context, null);
    }
    /**
     * Creates paint and the sizes that onDraw needs.
     */
    public LevelBadgeView(Context context,AttributeSet s) {
        super(context, s);
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The radius is half the item width minus the whole stroke width. With a 60 px item and a
        // 4 px stroke the radius is 26, so the stroke spans 24 to 28 from the center and stays
        // well inside the item.
        ringRadius = getResources().getDimension(R.dimen.level_list_item_width)/2 - getResources().getDimension(R.dimen.level_list_item_stroke_width);
        // The center sits at half the item width on both axes, so the badge is laid out from the
        // top-left corner whatever the view's actual size.
        center = getResources().getDimension(R.dimen.level_list_item_width)/2;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画圈圈
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(getResources().getDimension(R.dimen.level_list_item_stroke_width));
        canvas.drawCircle(center, center , ringRadius, paint);

        //画level等级
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        float mTextSize1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22,getResources().getDisplayMetrics());
        paint.setTextSize(mTextSize1);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        // The name's baseline lies on the center point, so the name rises above center and the
        // caption can go just below it.
        canvas.drawText(levelName, center, center, paint);


        //画Level
        float mTextSize2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,getResources().getDisplayMetrics());
        paint.setTextSize(mTextSize2);
        paint.setColor(getResources().getColor(R.color.level_list_txt_color));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // fm.top is negative, so bottom minus top is the full line height, and the caption
        // baseline goes three quarters of that below center.
        float singleRowHeight = fm.bottom - fm.top;
        canvas.drawText("Level", center, center + singleRowHeight * 3 / 4, paint);
    }
}
