/*
 * Lays out up to seven lesson items on a ring around a central progress dial and draws the dial
 * itself. The list-taking constructor stores the lessons, then initChildren builds one
 * CircleItemView per lesson at evenly spaced angles clockwise from the top. It follows them with
 * one numbered NumberBadgeView per lesson set toward the ring centre, keeping both kinds in
 * childViews. onDraw paints a full track arc, a progress arc animated by startSweep through
 * SweepAnimation, a centre circle, and one or two lines of centre text chosen by setProgressStatus
 * and setSubtitle. A touch released inside the centre circle reports the item chosen through
 * setSubtitle to the OnItemClickListener.
 */
package com.tordezo.business.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.tordezo.http.entity.biz.BizLessonDetailEntity;
import com.tordezo.tool.R;
import com.tordezo.util.ImageLoaderUtil;

import java.util.List;

/**
 * Handles its own touches for the centre circle, while the outer items forward their clicks
 * through OnItemClickListener.
 */
public class CircleLayout extends RelativeLayout implements View.OnTouchListener {

    public static final String TAG = "CircleLayout";

    public interface OnItemClickListener{
         void onItemClick(View view);
    }

    /**
     * Values for setProgressStatus; STATUS_DEFAULT selects the first centre title, 888 the third,
     * and any other value the second.
     */
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_ING = 2;
    public static final int STATUS_DONE = 3;

    /**
     * CircleItemView 的图标id,titleEn,titleCn
     */
    private int[] iconResIds = new int[] { R.drawable.abc360film, R.drawable.keyword,
            R.drawable.headphones, R.drawable.roleplay, R.drawable.oneononeclass,
            R.drawable.videoclass, R.drawable.tryshare };
    /**
     * Indexed by item position; these supply fallback texts when a lesson's titleEn or titleCn is
     * empty, as iconResIds does for an empty iconUrl. Each holds seven entries, matching the item
     * cap in initChildren.
     */
    private int[] titleEnIds = new int[] { R.string.topTitleEn, R.string.topRightTitleEn,
            R.string.topLeftTitleEn, R.string.rightTitleEn, R.string.leftTitleEn,
            R.string.bottomRightTitleEn, R.string.bottomLeftTitleEn };
    private int[] titleCnIds = new int[] { R.string.topTitleCn, R.string.topRightTitleCn,
            R.string.topLeftTitleCn, R.string.rightTitleCn, R.string.leftTitleCn,
            R.string.bottomRightTitleCn, R.string.bottomLeftTitleCn };

    /**
     * sub title of center circle
     */
    private int[] centerTitleIds = new int[] { R.string.centerCircleTitle_1,
            R.string.centerCircleTitle_2, R.string.centerCircleTitle_3 };

    /**
     * 绘制圆环的画笔
     */
    private Paint outerRingPaint;
    /**
     * 绘制内环的画笔
     */
    private Paint innerRingPaint;
    /**
     * center circle
     */
    private Paint centerCirclePaint;

    /**
     * 绘制中心的文字(标题)
     */
    private Paint centerTitlePaint;
    private Paint subtitlePaint;

    /**
     * defaultArcPaint strokes the full ring track and progressArcPaint the animated portion on top
     * of it.
     */
    private Paint defaultArcPaint;
    private Paint progressArcPaint;

    /**
     * Only the list-taking constructor assigns this.
     */
    private Context context;

    private List<BizLessonDetailEntity.LessonDetail> lessons;
    /**
     * 开始绘制的角度
     */
    private float startAngle = 90;

    /**
     * Scratch buffer reused for each rotation's nine matrix values; index 0 holds the cosine and
     * index 3 the sine of the angle.
     */
    private float[] matrixValues = new float[9];

    /**
     * 信息包
     */
    private ItemInfo itemData = new ItemInfo();

    /**
     * sweepAngle is the arc drawn now, in degrees; sweepTarget is the end value of the running
     * animation.
     */
    private float sweepAngle;
    private float sweepTarget = 0;

    private SweepAnimation sweepAnimation;

    // 外圈 item 在前 7 个位置, 序号 view 在其后
    private View[] childViews = new View[14];

    /**
     * progressStatus picks the centre title, subtitle is the optional second line, and
     * selectedIndex is a 1-based item number used by onTouch, where -1 turns centre taps off.
     */
    private int progressStatus;
    private String subtitle;
    private int selectedIndex;

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildren(context);
    }

    public CircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChildren(context);
    }

    public CircleLayout(Context context, List<BizLessonDetailEntity.LessonDetail> lessons) {
        super(context);
        this.lessons = lessons;
        this.context = context;
        initChildren(context);
        // Only this constructor registers the centre-tap handler.
        this.setOnTouchListener(this);
    }

    private void initChildren(Context context) {
        // ViewGroups skip onDraw by default; this flag lets the dial be drawn.
        setWillNotDraw(false);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        int outWidth = (int) getResources().getDimension(R.dimen.outCircleLayoutWidth);
        int outHeight = (int) getResources().getDimension(R.dimen.outCircleLayoutHeight);
        int innerWidth = (int) getResources().getDimension(R.dimen.inCircleLayoutWidth);
        int innerHeight = (int) getResources().getDimension(R.dimen.inCircleLayoutHeight);
        int outRadius = (int) getResources().getDimension(R.dimen.outRadius);
        int inRadius = (int) getResources().getDimension(R.dimen.inRadius);
        initPaints();
        Matrix matrix = new Matrix();

        // The angle step divides a full turn by num, so with five lessons the items sit 72 degrees
        // apart.
        int num = Math.min(7, lessons.size());
        // 绘制外圈
        for (int i = 0; i < num; i++) {
            // The rotation matrix serves only as a cosine and sine source; 90 puts item 0 at the
            // top, and subtracting each step moves later items clockwise on screen.
            matrix.setRotate(startAngle);
            matrix.getValues(matrixValues);
            startAngle -= (360.0f / num);
            // itemData is one shared object refilled for each item; CircleItemView copies its
            // fields in its constructor, so earlier items keep their own texts.
            itemData.subtitle = lessons.get(i).titleCn;
            if (TextUtils.isEmpty(itemData.subtitle)) {
                itemData.subtitle = getResources().getString(titleCnIds[i]);
            }
            itemData.title = lessons.get(i).titleEn;
            if (TextUtils.isEmpty(itemData.title)) {
                itemData.title = getResources().getString(titleEnIds[i]);
            }
            CircleItemView view = new CircleItemView(context, itemData, lessons.get(i).status, i);

            LayoutParams params = new LayoutParams(outWidth, outHeight);
            // Places the item's top-left corner on a circle of radius outRadius centred at
            // (outRadius, outRadius); at 90 degrees, cosine 0 and sine 1 give leftMargin outRadius
            // and topMargin 0.
            params.leftMargin = (int) (outRadius * (1 + matrixValues[0]));
            params.topMargin = (int) (outRadius * (1 - matrixValues[3]));
            view.setLayoutParams(params);
            view.setTag(i);
            if (TextUtils.isEmpty(lessons.get(i).iconUrl)) {
                view.setImageResource(iconResIds[i]);
            } else {
                ImageLoaderUtil.displayImageWithDefault(view,lessons.get(i).iconUrl);
            }
            // The 58dp bottom padding keeps the icon out of the lower part of the item, where
            // CircleItemView draws its texts.
            view.setPadding(dpToPx(context, 28), dpToPx(context, 28), dpToPx(context, 28), dpToPx(context, 58));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes to the listener stored by setOnClickListener, which has to be set
                    // before the first click.
                    listener.onItemClick(v);
                }
            });
            // Outer items fill childViews[0..6].
            childViews[i] = view;
            addView(view);
        }
        // Reset so the badge pass repeats the same angles as the item pass.
        startAngle = 90;
        matrix.reset();
        // 内圈坐标
        for (int i = 0; i < num; i++) {
            matrix.setRotate(startAngle);
            matrix.getValues(matrixValues);
            startAngle -= (360.0f / num);
            NumberBadgeView tv = new NumberBadgeView(context, lessons.get(i).status);
            LayoutParams params = new LayoutParams(innerWidth, innerHeight);
            int bw = outWidth / 2;

            // Starts from the outer item's corner, shifts 32dp in on both axes, then 30dp toward
            // the ring centre by subtracting the cosine on x and adding the sine on y; at 90
            // degrees that gives leftMargin outRadius + 32dp and topMargin 62dp.
            params.leftMargin = (int) (outRadius * (1 + matrixValues[0]) + dpToPx(context, 32) - matrixValues[0] * dpToPx(context, 30));
            params.topMargin = (int) (outRadius * (1 - matrixValues[3]) + dpToPx(context, 32) + matrixValues[3] * dpToPx(context, 30));
            tv.setLayoutParams(params);
            // Labels are 1-based; 12 is in sp, the TextView default unit.
            tv.setText(i + 1 + "");
            tv.setTextSize(12);
            tv.getPaint().setFakeBoldText(true);
            tv.setGravity(Gravity.CENTER);
            // Badges fill childViews[7..13], so badge i sits at index i + 7 next to item i.
            childViews[i + 7] = tv;
            addView(tv);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int arc = (int) getResources().getDimension(R.dimen.arc);
        int offsetCenter = (int) getResources().getDimension(R.dimen.offset_1);
        int radius3 = (int) getResources().getDimension(R.dimen.centerCircleRadius3);
        // Used for both axes: the dial centre is (width / 2, width / 2 + offset_1).
        int offsetY = getWidth() / 2;
        RectF rectF = new RectF();
        // Square bounding a ring of radius arc around the dial centre.
        rectF.set(offsetY - arc, offsetY + offsetCenter - arc, offsetY + arc, offsetY + offsetCenter
                + arc);
        // Both arcs start at -90 degrees, the top; the track is a full turn and the progress arc
        // covers sweepAngle clockwise.
        canvas.drawArc(rectF, -90, 360, false, defaultArcPaint);
        canvas.drawArc(rectF, -90, sweepAngle, false, progressArcPaint);
        canvas.drawCircle(offsetY, offsetY + offsetCenter, radius3, centerCirclePaint);
        // The title baseline sits on the dial centre; the subtitle baseline is at offsetY + 3 *
        // offset_1, two offset_1 steps lower.
        canvas.drawText(getShowText1(), 0, getShowText1().length(), offsetY, offsetY
                + offsetCenter, centerTitlePaint);
        // The second line is skipped while the subtitle is unset or empty.
        if (!TextUtils.isEmpty(getShowText2())) {
            canvas.drawText(getShowText2(), 0, getShowText2().length(), offsetY, offsetY
                    + offsetCenter * 3, subtitlePaint);
        }
        super.onDraw(canvas);
    }

    /**
     * The initial 0, STATUS_ING and STATUS_DONE all fall to the default branch and show the second
     * title.
     */
    private String getShowText1() {
        String str = "";
        switch (progressStatus) {
            case STATUS_DEFAULT:
                str = getResources().getString(centerTitleIds[0]);
                break;
            case 888:
                str = getResources().getString(centerTitleIds[2]);
                break;
            default:
                str = getResources().getString(centerTitleIds[1]);
                break;
        }
        return str;
    }

    private String getShowText2() {
        return subtitle;
    }

    /**
     * Takes effect at the next draw; nothing here invalidates the view.
     */
    public void setProgressStatus(int status) {
        progressStatus = status;
    }

    /**
     * pos is the 1-based item number that onTouch reports, or -1 to make centre taps do nothing.
     */
    public void setSubtitle(String subTitle, int pos) {
        subtitle = subTitle;
        selectedIndex = pos;
    }

    private OnItemClickListener listener;

    public void setOnClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each call restarts the arc from 0 and grows it to angle degrees over the 1000 ms set in
     * initPaints.
     */
    public void startSweep(float angle) {
        sweepTarget = angle;
        startAnimation(sweepAnimation);
    }

    public class SweepAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // The last frame is pinned to sweepTarget exactly; e.g. target 180 at time 0.5 draws
            // 90 degrees.
            if (interpolatedTime < 1.0f) {
                sweepAngle = sweepTarget * interpolatedTime;
            } else {
                sweepAngle = sweepTarget;
            }
            postInvalidate();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP is examined; every other event returns true so the layout keeps receiving
        // the gesture.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (selectedIndex == -1) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            int offsetX = getWidth() / 2;
            // Same centre as the dial drawn in onDraw.
            int offsetY = getWidth()/2 + (int) getResources().getDimension(R.dimen.offset_1);
            double xx = (x - offsetX) * (x - offsetX);
            double yy = (y - offsetY) * (y - offsetY);
            // Distance from the dial centre; e.g. a touch 30 px right of it and 40 px below gives
            // 50.
            double r = Math.sqrt(xx + yy);
            int radius = (int) getResources().getDimension(R.dimen.centerCircleRadius1);
            if (r < radius) {
                // selectedIndex is 1-based, so item n maps to childViews[n - 1], an outer item.
                listener.onItemClick(childViews[selectedIndex - 1]);
            }
            return true;
        }
        return true;
    }

    private void initPaints() {
        // These ItemInfo fields carry color resource ids. CircleItemView reads doneColor as the
        // done color, defaultColor as the default color and bgColor as the background.
        itemData.doneColor = R.color.inCircleBg1;
        itemData.defaultColor = R.color.inCircleBgDef;
        itemData.bgColor = R.color.outCircleBg;

        // init defaultArc
        defaultArcPaint = new Paint();
        defaultArcPaint.setAntiAlias(true);
        defaultArcPaint.setStyle(Paint.Style.STROKE);
        defaultArcPaint.setStrokeWidth(getResources().getDimension(R.dimen.arcStrokeWidth));
        defaultArcPaint.setColor(getResources().getColor(R.color.arc_default));

        // init progressArc
        progressArcPaint = new Paint();
        progressArcPaint.setAntiAlias(true);
        progressArcPaint.setStyle(Paint.Style.STROKE);
        progressArcPaint.setStrokeWidth(getResources().getDimension(R.dimen.arcStrokeWidth));
        progressArcPaint.setStrokeJoin(Paint.Join.ROUND);
        progressArcPaint.setStrokeCap(Paint.Cap.ROUND);
        progressArcPaint.setColor(getResources().getColor(R.color.arc_change));

        // init center circle Paint
        centerCirclePaint = new Paint();
        centerCirclePaint.setAntiAlias(true);
        centerCirclePaint.setColor(getResources().getColor(R.color.inCircleBg1));
        // 绘制内环
        innerRingPaint = new Paint();
        innerRingPaint.setAntiAlias(true);
        innerRingPaint.setColor(getResources().getColor(R.color.inCircleBg3));
        // 中心标题
        centerTitlePaint = new Paint();
        centerTitlePaint.setAntiAlias(true);
        centerTitlePaint.setTextSize(getResources().getDimension(R.dimen.centerCircleTitleSize_1));
        centerTitlePaint.setColor(getResources().getColor(R.color.white));
        centerTitlePaint.setTextAlign(Paint.Align.CENTER);
        // sub title
        subtitlePaint = new Paint();
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setTextSize(getResources().getDimension(R.dimen.centerCircleTitleSize_2));
        subtitlePaint.setColor(getResources().getColor(R.color.white));
        subtitlePaint.setTextAlign(Paint.Align.CENTER);

        // Created once and reused by every startSweep call.
        sweepAnimation = new SweepAnimation();
        sweepAnimation.setDuration(1000);
    }

    public static int dpToPx(Context context, float dp) {
        // Same rounding as CircleItemView.dpToPx.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
