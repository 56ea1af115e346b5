/*
 * Draws one lesson item as a filled status circle with an English title and a Chinese subtitle
 * centred below it, on top of the ImageView's own image. The ItemInfo constructor copies colour
 * resource ids, texts, a status and a position, then initPaints turns them into paints. onMeasure
 * reruns initPaints once the size is known, so the circle radius follows the measured bounds.
 * onDraw places the circle, picks text offsets by whether the position is 0, and then lets
 * ImageView draw the image over it.
 */
package com.tordezo.business.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tordezo.tool.R;

/**
 * 每个item 的视图
 */
public class CircleItemView extends ImageView {

    /**
     * Status codes compared in initPaints; any other value, including the field's initial 0, falls
     * to the default colour.
     */
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_ING = 2;
    public static final int STATUS_DONE = 3;
    private int status = 0;

    /**
     * title（英文）
     */
    private String title;
    /**
     * sub title（中文）
     */
    private String subtitle;
    /**
     * 背景色画笔
     */
    private Paint bgPaint;
    /**
     * 绘制状态圆
     */
    private Paint statusPaint;
    /**
     * 绘制文字的画笔
     */
    private Paint titlePaint;

    // 以下为各状态的颜色值
    private int defaultColor;
    private int bgColor;
    private int doneColor;

    private Context context;
    /**
     * Both stay 0 until onMeasure runs, so the radius computed during construction is provisional
     * and replaced on the first measure pass.
     */
    private int measuredWidth;
    private int measuredHeight;
    private int radius;
    /**
     * Item index in the ring; 0 selects the offset_7 and offset_8 text offsets in onDraw, any
     * other value offset_5 and offset_6.
     */
    private int position;

    public CircleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public CircleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    /**
     * The fields are copied out of info here, so a caller may refill the same ItemInfo for the
     * next item without changing this one.
     */
    public CircleItemView(Context context,ItemInfo info,int status,int position) {
        super(context);
        this.context = context;
        this.doneColor = info.doneColor;
        this.bgColor = info.bgColor;
        this.defaultColor = info.defaultColor;
        this.subtitle = info.subtitle;
        this.title = info.title;
        this.status = status;
        this.position = position;
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
        // Paints and radius are rebuilt on every measure pass so the radius matches the newest
        // size.
        initPaints();
    }

    private void initPaints() {
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        // bgColor, doneColor and defaultColor hold colour resource ids rather than colour values,
        // so each one goes through getResources().getColor.
        bgPaint.setColor(getResources().getColor(bgColor));

        statusPaint = new Paint();
        statusPaint.setAntiAlias(true);

        if(status == STATUS_DONE){
            statusPaint.setColor(getResources().getColor(doneColor));
        }else if(status == STATUS_ING){
            // The in-progress colour is a fixed resource, not one supplied through ItemInfo.
            statusPaint.setColor(getResources().getColor(R.color.biz_circle_lesson_ing));
        }else{
            statusPaint.setColor(getResources().getColor(defaultColor));
        }

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(getResources().getDimension(R.dimen.titleSize));
        titlePaint.setColor(getResources().getColor(R.color.white));
        titlePaint.setTextAlign(Paint.Align.CENTER);

        // Smaller side minus a 20dp margin, halved below; e.g. 200x240 px at density 2 gives (200
        // - 40) / 2 = 80 px.
        radius = (measuredHeight >= measuredWidth? measuredWidth : measuredHeight)- dpToPx(context,20);
        radius = radius / 2;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        int text_01 = (int) getResources().getDimension(R.dimen.offset_7);
        int text_02 = (int) getResources().getDimension(R.dimen.offset_8);
        int text_03 = (int) getResources().getDimension(R.dimen.offset_5);
        int text_04 = (int) getResources().getDimension(R.dimen.offset_6);

        int x = getWidth()/2;
        // y also uses the width, so the circle is centred in a square at the top of the view and
        // the texts fall below it.
        int y = getWidth()/2;
        canvas.drawCircle(x,y,radius,statusPaint);
        if(position==0) {
            // Each baseline is radius plus an offset below the centre; the centre-aligned paint
            // centres the text on x.
            canvas.drawText(title, 0, title.length(), x, y + radius + text_01, titlePaint);
            canvas.drawText(subtitle, 0, subtitle.length(),x,y + radius + text_02,titlePaint);
        }else{
            canvas.drawText(title, 0, title.length(), x, y + radius + text_03, titlePaint);
            canvas.drawText(subtitle, 0, subtitle.length(),x,y + radius + text_04,titlePaint);
        }
        // Called last so the ImageView's image is drawn over the status circle.
        super.onDraw(canvas);
    }

    public static int dpToPx(Context context,float dp){
        // Rounds to the nearest pixel by adding 0.5 before truncating; e.g. 20dp at density 1.5
        // gives 30.5, stored as 30.
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public String getTitle(){
        // Joins both texts with no separator; a null part appears as the text "null".
        return title+subtitle;
    }
}
