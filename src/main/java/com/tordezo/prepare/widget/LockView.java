/*
 * Draws a 3x3 grid of labelled nodes and lets the user trace a pattern across them, checking each
 * stroke against an expected label string. The nodes are placed on the first draw. Touch events
 * add nodes to an ordered selection, and lifting the finger compares the selected labels with the
 * prefix of the expected string. The result goes to an OnCompleteListener as partial or finished,
 * and input stays disabled after a finished answer. showError then marks the unmatched tail red
 * and schedules a rollback to the last matched node, which re-enables input. setPattern must
 * supply labels and the pattern before nodes are drawn or a stroke is checked.
 */
package com.tordezo.prepare.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.tordezo.tool.R;
import com.tordezo.util.NumberParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 图案密码框
 */
public class LockView extends View {

    /**
     * Node states kept in each node's state field; a new node starts at 0, the normal state.
     */
    public final int normalState = 0;// 普通
    public final int selectedState = 1;// 选中
    public final int errorState = 2;// 错误
    private final int normalColor = Color.parseColor("#4c4c4c");// 普通时颜色
    private final int selectedColor = Color.parseColor("#37b29d");// 选中时颜色
    private final int errorColor = Color.parseColor("#fe6c6d");// 错误时颜色
    private Paint paint;// 画笔
    /**
     * Nine nodes in row-major order, index 0 top-left through 8 bottom-right; entries stay null
     * until layoutNodes fills them on the first draw.
     */
    private Point2[] nodes;// 节点
    /**
     * Text for each node, looked up by node index, so it needs at least nine entries before
     * drawing outside edit mode.
     */
    private ArrayList<String> labels;// 标识
    /**
     * Nodes in the order the finger reached them; a node appears at most once because selection is
     * guarded by isUnselected.
     */
    private List<Point2> selectedNodes;// 选中节点
    /**
     * Full font height; each label is drawn a quarter of it below the node centre, which roughly
     * centres the text vertically.
     */
    private float textOffset;// 文字高度
    private float lineWidth = 1.5f;// 线宽dp
    /**
     * Also the hit-test radius for touches; converted to pixels in the constructor and possibly
     * shrunk by layoutNodes.
     */
    private float nodeRadius = 25f;// 节点圆半径dp
    private float padding = 3;// 边界dp
    /**
     * Cleared at the start of every touch event and set only on a move that does not select a
     * node, so the line to the finger shows only during such moves.
     */
    boolean tracing = false;// 是否是用户绘制状态
    float touchX, touchY;// 用户绘制时的位置
    private boolean enabled = true;// 是否可用
    /**
     * Cleared by reset so node positions are recomputed on the next draw.
     */
    private boolean layoutDone = false;// 布局
    /**
     * 使用中监听
     */
    private OnTouchUsingChangeListener touchListener;
    /**
     * 重置计时器
     */
    private Timer timer = new Timer();
    /**
     * 重置任务
     */
    private TimerTask resetTask = null;
    /**
     * 答案
     */
    private String expected = "";
    /**
     * 当前匹配中进度
     */
    private int matchedIndex = -1;
    /**
     * 等待检查
     */
    private boolean pendingCheck = false;
    /**
     * 完成监听
     */
    private OnCompleteListener completeListener;
    /**
     * After setPattern only its size is used: a matching selection of this many nodes counts as
     * complete.
     */
    private ArrayList<String> pattern;// 密码

    public LockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        nodes = new Point2[9];
        selectedNodes = new ArrayList<Point2>();
        float lineWidth = 2;
        lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineWidth, getResources().getDisplayMetrics());
        this.lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.lineWidth, getResources().getDisplayMetrics());
        this.nodeRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.nodeRadius, getResources().getDisplayMetrics());
        this.padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.padding, getResources().getDisplayMetrics());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        // Uses the local 2dp value converted just above.
        paint.setStrokeWidth(lineWidth);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // bottom minus top of the font metrics gives the full line height in pixels.
        textOffset = fm.bottom - fm.top;
    }

    /**
     * Clears labels, expected answer, selection and node positions, so setPattern has to be called
     * again before the next draw; it also re-enables input.
     */
    public void reset() {

        labels = new ArrayList<String>();
        pattern = new ArrayList<String>();
        selectedNodes = new ArrayList<Point2>();
        pendingCheck = false;
        expected = "";
        enabled = true;
        nodes = new Point2[9];
        layoutDone = false;
        tracing = false;
        touchX = 0;
        touchY = 0;
        matchedIndex = -1;
        invalidate();
    }

    /**
     * Builds the expected string from 1-based entries: with labels [a, b, c] and pattern ["3",
     * "1"], entry 3 picks labels.get(2), so expected becomes "ca".
     */
    public void setPattern(ArrayList<String> labels, ArrayList<String> pattern) {
        this.pattern = pattern;
        this.labels = labels;

        // expected is appended to, so it starts from whatever it already held; reset empties it.
        for (String number : pattern) {
            int idx = NumberParser.parseIntOrMinusOne(number) - 1;
            expected += labels.get(idx);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Layout waits for the first draw because the view has no size before it is laid out;
        // later size changes are not picked up unless reset clears layoutDone.
        if (!layoutDone)
            layoutNodes();
        drawNodes(canvas);
    }

    /**
     * 绘制9个点和连接线
     *
     * @param canvas 画布
     */
    private void drawNodes(Canvas canvas) {
        // Segments join consecutive selected nodes in selection order.
        if (selectedNodes.size() > 0) {
            Point2 last = selectedNodes.get(0);

            for (int i = 1; i < selectedNodes.size(); i++) {
                Point2 p = selectedNodes.get(i);
                this.drawSegment(canvas, last, p);

                last = p;
            }

            // Line from the last selected node to the finger position.
            if (tracing) {
                this.drawSegment(canvas, last, new Point2(touchX, touchY));
            }
        }
        // Each node is drawn as a bitmap centred on its position, with the bitmap chosen by its
        // state.
        for (Point2 point : nodes) {
            if (point.state == selectedState) {
                paint.setColor(selectedColor);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_select);
                canvas.drawBitmap(bitmap, point.posX - (bitmap.getWidth() / 2), point.posY - (bitmap.getHeight() / 2), paint);
            } else if (point.state == errorState) {
                paint.setColor(errorColor);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_error);
                canvas.drawBitmap(bitmap, point.posX - (bitmap.getWidth() / 2), point.posY - (bitmap.getHeight() / 2), paint);
            } else {
                paint.setColor(normalColor);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_normal);
                canvas.drawBitmap(bitmap, point.posX - (bitmap.getWidth() / 2), point.posY - (bitmap.getHeight() / 2), paint);
            }
            // Labels are skipped in the layout editor, where setPattern has not supplied them.
            if (!isInEditMode())
                canvas.drawText(labels.get(point.index).toLowerCase(), point.posX, point.posY + textOffset / 4, paint);
        }
    }

    /**
     * 布局9个点的位置
     */
    private void layoutNodes() {
        final float w = getWidth();
        final float h = getHeight();

        // 间隔
        float lineInt = (w - (padding * 2)) / 8;
        // Radius is capped to an eighth of the padded width. Example: width 300px, padding 9px
        // gives (300 - 18) / 8 = 35.25, so a 75px radius shrinks to 35.25.
        if (this.nodeRadius > lineInt) {
            this.nodeRadius = lineInt;
        }

        // 布局节点
        nodes[0] = new Point2(0 + padding + nodeRadius, 0 + padding + nodeRadius);
        // Columns sit at padding + radius, the horizontal centre and width - radius - padding;
        // rows use the same rule with the height.
        nodes[1] = new Point2(w / 2 + 0, 0 + padding + nodeRadius);
        nodes[2] = new Point2(0 + w - nodeRadius - padding, 0 + padding + nodeRadius);
        nodes[3] = new Point2(0 + padding + nodeRadius, h / 2 + 0);
        nodes[4] = new Point2(w / 2 + 0, h / 2 + 0);
        nodes[5] = new Point2(0 + w - nodeRadius - padding, h / 2 + 0);
        nodes[6] = new Point2(0 + padding + nodeRadius, 0 + h - nodeRadius - padding);
        nodes[7] = new Point2(w / 2 + 0, 0 + h - nodeRadius - padding);
        nodes[8] = new Point2(w + 0 - nodeRadius - padding, h + 0 - nodeRadius - padding);

        // index links each node to its label and is read by drawNodes and getAnswer.
        for (int i = 0; i < 9; i++) {
            nodes[i].index = i;
        }
        layoutDone = true;
    }

    /**
     * 绘制两点间连接线
     */
    private void drawSegment(Canvas canvas, Point2 start, Point2 end) {
        // A segment takes the colour of its end node, so after showError the line into the first
        // wrong node turns red.
        if (end.state == errorState) {
            paint.setColor(errorColor);
        } else {
            paint.setColor(selectedColor);
        }
        canvas.drawLine(start.posX, start.posY, end.posX, end.posY, paint);
    }

    /**
     * 获取当前触摸点
     *
     * @param px x
     * @param py y
     * @return 点
     */
    private Point2 findNodeAt(float px, float py) {
        // Returns the first node whose circle strictly contains the point, or null when the touch
        // is between nodes.
        for (Point2 n : nodes) {
            if (this.isInCircle(n.posX, n.posY, nodeRadius, px, py)) {
                return n;
            }
        }
        return null;
    }

    /**
     * 判断点与圆心距离
     *
     * @param cx 圆心x
     * @param cy 圆心y
     * @param r  半径
     * @param px 点x
     * @param py 点y
     * @return 是否在圆形范围内
     */
    private boolean isInCircle(float cx, float cy, float r, float px, float py) {
        // 点到圆心的距离
        return (cx - px) * (cx - px) + (cy - py) * (cy - py) < r * r;
    }

    /**
     * 回退用户选择进度
     */
    private void rollbackSelection() {
        // Drops every node after matchedIndex. Example: five selected and matchedIndex 2 removes
        // indices 4 then 3, keeping the matched prefix.
        for (int i = selectedNodes.size() - 1; i > matchedIndex; i--) {
            Point2 r = selectedNodes.get(i);
            r.state = normalState;
            // Removing by object works because each node is selected only once, and going from the
            // end keeps lower indices valid.
            selectedNodes.remove(r);
        }
        // Re-enables input, which checkAnswer disabled on a finished or wrong answer.
        enableInput();
    }

    private boolean isUnselected(Point2 n) {
        return !selectedNodes.contains(n);
    }

    private void selectNode(Point2 n) {
        selectedNodes.add(n);
    }

    /**
     * Concatenates the labels of the selected nodes in selection order, the same way setPattern
     * built expected.
     */
    private String getAnswer() {

        StringBuilder sb = new StringBuilder();
        for (Point2 pointInfo : selectedNodes) {
            sb.append(this.labels.get(pointInfo.index));
        }
        return sb.toString();
    }

    //在选择过程中不允许再次触发事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Point2 node;
        boolean needCheck = false;

        // While disabled the event is not consumed and no state changes.
        if (!this.enabled) {
            return false;
        }

        // Reset on every event so the line to the finger vanishes once the finger lands on a new
        // node or lifts.
        tracing = false;

        int action = event.getAction();
        float px = event.getX();
        float py = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (touchListener != null) {
                    touchListener.onTouchDown();
                }

                // A new stroke cancels any scheduled rollback.
                if (resetTask != null) {
                    resetTask.cancel();
                    resetTask = null;
                }

                node = this.findNodeAt(px, py);
                if (node != null && isUnselected(node)) {
                    node.state = selectedState;
                    selectNode(node);
                    // Marks that the selection grew, so the next lift triggers a check.
                    pendingCheck = true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                node = this.findNodeAt(px, py);
                if (node != null && isUnselected(node)) {
                    node.state = selectedState;
                    selectNode(node);
                    pendingCheck = true;
                } else {
                    // Moving over empty space or an already selected node only updates the line to
                    // the finger.
                    tracing = true;
                    touchX = px;
                    touchY = py;
                }
                break;
            case MotionEvent.ACTION_UP:
                needCheck = true;
                if (touchListener != null) {
                    touchListener.onTouchUp();
                }
                break;
            default:
                break;
        }

        // A check runs only on lift and only if new nodes were added since the last check, so
        // lifting without selecting anything does not call the listener again.
        if (needCheck && pendingCheck) {
            pendingCheck = false;
            checkAnswer();
        }

        this.postInvalidate();
        return true;
    }

    private void checkAnswer() {
        // An empty selection sends nothing to the listener.
        if (selectedNodes.isEmpty()) {
            return;
        }

        String answer = getAnswer();
        // Example with expected "abcd": "ab" matches, sets matchedIndex to 1 and reports partial;
        // "abcd" sets it to 3, equal to pattern size minus one, and finishes; "abx" fails and
        // matchedIndex stays 1.
        if (expected.startsWith(answer)) {
            matchedIndex = selectedNodes.size() - 1;
            if (matchedIndex == pattern.size() - 1) {
                disableInput();
                // completeListener is called without a null check, so it has to be set before the
                // first checked stroke.
                completeListener.onAnswerFinished(answer);
            } else {
                completeListener.onPartialAnswer(answer);
            }
        } else {
            // A wrong answer is also reported through onAnswerFinished; the listener tells the
            // cases apart from the answer string.
            disableInput();
            completeListener.onAnswerFinished(answer);
        }
    }

    public void showErrorAndReset() {
        showError(100);
    }

    public void showError(long delay) {
        // Only nodes after the matched prefix turn red; the confirmed part keeps its selected
        // state.
        for (int i = matchedIndex + 1; i < selectedNodes.size(); i++) {
            Point2 r = selectedNodes.get(i);
            r.state = errorState;
        }
        invalidate();
        scheduleReset(delay);
    }

    public void enableInput() {
        this.enabled = true;
    }

    public void disableInput() {
        this.enabled = false;
    }

    /**
     * For a delay above 1 ms, the Timer thread hands the rollback to the UI thread later, and the
     * task replaces any earlier one. Otherwise the rollback runs at once on the caller's thread.
     */
    public void scheduleReset(long delay) {

        if (delay > 1) {
            if (resetTask != null) {
                resetTask.cancel();
            }
            // Redraws at once so the error colours show before the delayed rollback.
            postInvalidate();
            resetTask = new TimerTask() {

                @Override
                public void run() {
                    // The TimerTask runs on the Timer's own thread, so the rollback is posted to
                    // the view's thread, where selection state and invalidate are handled.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            rollbackSelection();
                            invalidate();
                        }
                    });
                }
            };
            timer.schedule(resetTask, delay);
        } else {
            rollbackSelection();
            postInvalidate();
        }
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.completeListener = listener;
    }

    /**
     * 设置使用中监听
     *
     * @param listener 监听
     */
    public void setOnTouchUsingChangeListener(OnTouchUsingChangeListener listener) {
        this.touchListener = listener;
    }

    /**
     * onAnswerFinished receives both complete correct answers and wrong ones; onPartialAnswer
     * receives a correct prefix that is still shorter than the pattern.
     */
    public interface OnCompleteListener {
        void onAnswerFinished(String answer);

        void onPartialAnswer(String answer);
    }

    /**
     * 节点
     */
    private class Point2 {
        public float posX;
        public float posY;
        /**
         * 0 equals normalState, so new nodes start unselected.
         */
        public int state = 0;
        public int index = 0;

        public Point2(float x, float y) {
            posX = x;
            posY = y;
        }
    }

    /**
     * 使用中监听
     */
    public interface OnTouchUsingChangeListener {
        /**
         * 按下
         */
        void onTouchDown();

        /**
         * 抬起
         */
        void onTouchUp();
    }
}
