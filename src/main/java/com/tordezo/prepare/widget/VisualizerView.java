/*
 * Draws a SoundFile's waveform as a smooth filled curve with a vertical gradient, and covers the
 * part from the play position to the right edge with a white rectangle. Setting a file smooths and
 * normalizes its frame gains into five detail levels and picks one by frame count. The next draw
 * turns that level into pixel heights and fixes the bar width and gradient. Progress comes from
 * setProgress, called either from outside or by startAnimation, whose animator steps it from 0 to
 * the bar count over the time given to setTime.
 */
package com.tordezo.prepare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tordezo.prepare.support.audio.SoundFile;
import com.tordezo.tool.R;
import com.nineoldandroids.animation.ValueAnimator;

public class VisualizerView extends View {
    float bottom;
    private SoundFile soundFile;
    private int progress = 0;
    private int duration;
    private Paint wavePaint;
    private Paint progressPaint;
    private boolean gradientReady = false;
    ValueAnimator animator;
    /**
     * null means pixel heights must be recomputed from the chosen level on the next draw.
     */
    public int heights[] = null;
    private int[] drawHeight;
    public int levelCount;// level的个数
    public int levelSizes[];// 每个level对应的声波采样个数
    public double levelScales[];// 每个level的声波采样点密度
    public double levels[][];
    public int levelIndex;//计算得到的level等级数
    private float barWidth;

    /**
     * startAnimation reads this duration, in milliseconds, when it builds the animator, so it
     * needs to be set before that call.
     */
    public void setTime(int time) {
        duration = time;
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        // Each click also restarts animator, which only startAnimation assigns; before that a
        // click runs the listener alone.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);
                if (animator != null) {
                    animator.start();
                }
            }
        });
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // COMPLEX_UNIT_PX returns 2 unchanged, so this stroke is 2 pixels at any density.
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 2, getResources().getDisplayMetrics());
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setStyle(Paint.Style.FILL);
        progressPaint = new Paint();
        progressPaint.setColor(Color.WHITE);
        progressPaint.setAntiAlias(true);
        progressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStrokeWidth(width);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    // 设置已绘制的高度值
    public void setDrawHeight(int[] mHeightValues) {
        drawHeight = mHeightValues;
        invalidate(); // 重绘
    }

    /**
     * @param soundFile 要进行绘制的资源
     */
    public void setCheapSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        // Clearing heights and gradientReady makes the next draw recompute the heights, bar width
        // and gradient for the new file. computeLevels reads the file right away.
        heights = null;
        gradientReady = false;
        computeLevels();
        invalidate(); // 重绘
    }


    // 计算Levels参数
    private void computeLevels() {
        final int hNumFrames = soundFile.getNumFrames();
        final int[] gains = soundFile.getFrameGains();
        // Each gain is averaged with its neighbors, over three frames in the middle and two at the
        // ends, so gains 3, 6, 9 become 4.5, 6, 7.5.
        double[] smoothedGains = new double[hNumFrames];
        if (hNumFrames == 1) {
            smoothedGains[0] = gains[0];
        } else if (hNumFrames == 2) {
            smoothedGains[0] = gains[0];
            smoothedGains[1] = gains[1];
        } else if (hNumFrames > 2) {
            smoothedGains[0] =  gains[0] / 2.0 + gains[1] / 2.0;
            for (int i = 1; i < hNumFrames - 1; i++) {
                smoothedGains[i] =
                        (gains[i - 1] / 3.0 +
                                gains[i] / 3.0 +
                                gains[i + 1] / 3.0);
            }
            smoothedGains[hNumFrames - 1] =
                    (gains[hNumFrames - 2] / 2.0 +
                            gains[hNumFrames - 1] / 2.0);
        }

        // 求高度数值序列里的最大值
        double maxGain = 1.0;
        for (int i = 0; i < hNumFrames; i++) {
            if (smoothedGains[i] > maxGain) {
                maxGain = smoothedGains[i];
            }
        }

        // 计算归一化比例因子，如果最大值超过255，那么将比例因子设为255/最大值，否则设为1，最大值是范围标准化需要
        double scaleFactor = 1.0;
        // Scaling happens only when the largest smoothed gain is above 255, and it maps that gain
        // to 255: a maximum of 510 gives a factor of 0.5.
        if (maxGain > 255.0) {
            scaleFactor = 255 / maxGain;
        }

        // 创建一个直方图
        int histogram[] = new int[256];
        double hMax=0;
        double buffFFTSamples[];
        for (int i = 0; i < hNumFrames; i++) {
            int smoothedGain = (int)(smoothedGains[i] * scaleFactor);
            if (smoothedGain < 0)
                smoothedGain = 0;
            if (smoothedGain > 255)
                smoothedGain = 255;

            if (smoothedGain > hMax)
                hMax=smoothedGain;

            histogram[smoothedGain]++;
        }

        double nonActive=0;
        int nonActiveTotal=0;
        // The loop climbs from gain 0 until about 5% of the frames have been counted, and that
        // gain becomes the silence floor. With 1000 frames it stops once 50 are counted.
        while(nonActive<255 && nonActiveTotal < hNumFrames /20){
            nonActiveTotal+=histogram[(int)nonActive];
            nonActive++;
        }

        double newMax=hMax;
        int decayTotal=0;
        // The loop steps down from hMax until about 1% of frames lie above, never going below 2,
        // so a few peaks don't set the top of the scale.
        while(newMax>2 && decayTotal<hNumFrames/100){
            decayTotal+=histogram[(int)newMax];
            newMax--;
        }

        buffFFTSamples= new double[hNumFrames];
        // Samples are mapped so that the floor becomes 0 and the trimmed top becomes 1, then
        // clamped and squared. With floor 10 and top 110, a gain of 60 gives 0.5, which is stored
        // as 0.25.
        double hDif=(newMax-nonActive);
        for(int i=0;i<hNumFrames;i++){
            double sample =(smoothedGains[i]*scaleFactor-nonActive)/hDif;
            if(sample<0)
                sample = 0;
            if(sample > 1)
                sample = 1;

            buffFFTSamples[i]=sample*sample;
        }

        // 计算levels
        this.levelCount=5;
        levels = new double[levelCount][];
        levelSizes = new int[this.levelCount];
        levelScales = new double[this.levelCount];

        // 计算max level
        levelSizes[0]=hNumFrames*2;
        levelScales[0]=2;
        levels[0]=new double[levelSizes[0]];
        if(hNumFrames>0){
            levels[0][0]=buffFFTSamples[0]*0.5;
            levels[0][1]=buffFFTSamples[0];
        }
        for(int i=1;i<hNumFrames;i++){
            levels[0][2*i]=0.5*(buffFFTSamples[i-1]+buffFFTSamples[i]);
            levels[0][2*i+1]=buffFFTSamples[i];
        }

        // 计算level 1
        levelSizes[1]=hNumFrames;
        levels[1]=new double[levelSizes[1]];
        levelScales[1]=1;
        System.arraycopy(buffFFTSamples,  0, levels[1],0, levelSizes[1]);

        // 计算后面的levels
        for(int i=2;i<levelCount;i++){
            levelSizes[i]=levelSizes[i-1]/2;
            levels[i] = new double[levelSizes[i]];
            levelScales[i]=levelScales[i-1]/2;

            for(int j=0;j<levelSizes[i];j++){
                levels[i][j]=0.5*(levels[i-1][2*j]+levels[i-1][2*j+1]);
            }
        }

        // Longer files use coarser levels: 1200 frames pick level 2 with 600 points, while 200
        // frames pick level 0 with 400.
        if(hNumFrames>5000){
            levelIndex=3;
        }
        else if(hNumFrames>1000){
            levelIndex=2;
        }
        else if(hNumFrames>300){
            levelIndex=1;
        }
        else{
            levelIndex=0;
        }

    }

    private void computeHeights() {
        // Each height is a level value between 0 and 1 times the measured height minus one, so 0.5
        // in a 201 px view gives 100.
        int hValuesLen=getMeasuredHeight()-1; //得到视图的高度
        heights = new int[levelSizes[levelIndex]];
        for (int index = 0; index < levelSizes[levelIndex]; index++) {
            heights[index] = (int)(levels[levelIndex][index] * hValuesLen);
        }
        // This runs inside onDraw, so the invalidate in setDrawHeight schedules one more draw, and
        // that draw uses the new heights.
        setDrawHeight(heights);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile == null){
            return;
        }

        if (heights == null) {
            computeHeights();
        }
        if (drawHeight == null || drawHeight.length == 0) {
            return;
        }

        //画之前渐变
        if (!gradientReady) {
            // The view width is shared evenly between the bars: a width of 1000 with 400 bars gives 2.5.
            // These values are fixed on the first draw after a file is set, as gradientReady then stays true.
            barWidth = (float) getWidth() / drawHeight.length;
            wavePaint.setStrokeWidth(barWidth);
            // The gradient goes from the wave color at y 0 to white at 600 px and then mirrors,
            // whatever the view's height.
            Shader shader = new LinearGradient(0, 0, 0, 600, getResources().getColor(R.color.exercise_stress_choose_wave), Color.WHITE, Shader.TileMode.MIRROR);
            wavePaint.setShader(shader);
            bottom = getHeight();
            gradientReady = true;
        }

        // 画平滑的波
        Path wavePath = new Path();
        // Each segment curves toward the top of bar y and ends halfway to bar y+1. The last
        // segment goes through bar y+1 and comes back down to the baseline, and close() joins it
        // back to the start. With fewer than three heights only the start point exists.
        wavePath.moveTo(barWidth,bottom);
        int y=0;
        while (y + 2 < drawHeight.length) {
            wavePath.quadTo((y+1)*barWidth,bottom - drawHeight[y],((y+1)*barWidth+(y+2)*barWidth)/2, (bottom - drawHeight[y] + (bottom - drawHeight[y+1])) / 2);
            if(y==drawHeight.length - 3){
                wavePath.quadTo((y+2)*barWidth,bottom - drawHeight[y+1],(y+3)*barWidth,bottom);
                break;
            }
            y++;
        }
        wavePath.close();
        // After the wave, a white rectangle covers everything from (progress + 1) bar widths to
        // the right edge, so progress 10 with 2.5 px bars starts the cover at 27.5.
        canvas.drawPath(wavePath, wavePaint);
        // 画当前播放到的进度区域
        canvas.drawRect((progress + 1) * barWidth, 0, getWidth(), bottom, progressPaint);

    }

    /**
     * 开始波形图动画
     */
    public void startAnimation () {
        // The animator ends at the bar count if heights exist, otherwise at the chosen level's
        // size, otherwise at 0.
        animator = ValueAnimator.ofInt(0, drawHeight != null ? drawHeight.length : levelSizes != null ? levelSizes[levelIndex] : 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animated integer becomes the progress value, so the cover moves one bar at
                // a time across the duration.
                int currentY = (int) animation.getAnimatedValue();
                setProgress(currentY);
            }
        });
        animator.setDuration(duration);
        animator.start();
    }
}
