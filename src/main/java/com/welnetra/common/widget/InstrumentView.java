/*
 * Draws a dial gauge: a grey 240° track, tick marks, rotated value labels, a coloured arc for the
 * current progress, a two-tone pointer with a round hub, and a caption with the value. onMeasure
 * derives all geometry from the smaller side of the view, and onDraw paints the static layer and
 * then the dynamic one. Every step shares one Paint, so the colour, style and stroke width one
 * step leaves behind carry into the next, and call order decides how later parts look. setProgress
 * stores the value and redraws.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.R;

import java.text.DecimalFormat;

public class InstrumentView extends View{

    public InstrumentView(Context context) {
        this(context, null);
    }

    public InstrumentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InstrumentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private Paint mPaint;
    private String color_outcircle = "#DEDEDE"; //最外层圆环颜色
    private String color_progress = "#87CEEB";  //内环动画滑动颜色
    private String color_smart_circle = "#C2B9B0"; //智能圆圈的颜色
    private String color_indicator_left = "#E1DCD6";  //指针左边的颜色
    private String color_indicator_right = "#F4EFE9";  //指针右边的颜色
    private int viewWidth;   //控件宽度
    private int viewHeight; //控件高度

    /**
     * Same units as max; nothing clamps it to 0..max, so larger values sweep past the end of the
     * track.
     */
    private int progress = 0;

    private int outCircleWidth = 1; //最外圆环的宽度（相对于内圆）

    private int outCircleRadius = 0; //最外层圆环的半径
    private int inCircleRedius = 0; //内圆的半径
    private int outAndInDistance = 0; //内外圆之间的距离

    private int inCircleWidth = 0;  //内圆环的宽度
    private int dialOutCircleDistance = 0; //刻度距离圆环的距离

    private int[] centerPoint = new int[2]; //控件的中心点
    private int dialCount = 0; //刻度的总个数
    private int dialPer = 0; //每隔几个刻度长一点
    private int dialLongLength = 0; //刻度长的长度
    private int dialShortLength = 0; //刻度短的长度
    private int dialRadius = 0;

    private int startAngle = 0;
    private int allAngle = 0;
    /**
     * Full-scale value: the progress arc, the pointer angle and the label values are all
     * proportions of it.
     */
    private int max = 3000;

    private int figureCount = 11;//数字刻度个数

    private int contentWidth; //总内容区域的宽度、高度（在这个正方形中进行圆的绘制）


    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
    }

    /**
     * Must run after measurement, since it reads the measured size. Example for 300x400:
     * contentWidth 300, outCircleRadius 149, outAndInDistance 8, inCircleWidth 10, inCircleRedius
     * 136, center (150,200), dialLongLength 8, dialRadius 126.
     */
    private void initValues() {
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        contentWidth = viewWidth > viewHeight ? viewHeight : viewWidth;

        outCircleRadius = contentWidth / 2 - outCircleWidth; //最外层圆环的半径
        outAndInDistance = contentWidth/35;

        inCircleWidth = contentWidth/30;
        inCircleRedius = outCircleRadius - outAndInDistance - inCircleWidth / 2; //内圆半径
        centerPoint[0] = viewWidth / 2;
        centerPoint[1] = viewHeight / 2;

        // Canvas angles run clockwise from the positive x axis, so the arc runs from the lower
        // left (150°) over the top to the lower right (390°, i.e. 30°), leaving a 120° gap at the
        // bottom.
        startAngle = 150;
        allAngle = 240;

        dialOutCircleDistance = inCircleWidth;
        dialCount = 50;
        dialPer = 5;
        dialLongLength = (int) (inCircleWidth/1.2); //刻度长的长度
        // With this at 0, only the long ticks have visible length.
        dialShortLength = 0; //刻度短的长度

        dialRadius = inCircleRedius - inCircleWidth;  //刻度起始半径
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Called after super so getMeasuredWidth/Height already hold this pass's size.
        initValues();
    }

    /**
     * Fills a circle as wide as the stroke at one arc end to give it a round cap. It leaves the
     * paint in FILL style with stroke width 0, which the tick lines and text drawn next inherit.
     */
    private void drawArcRoune(int radius, int startAngle, int lineWidth, Canvas canvas) {
        int[] startPoint = getPointFromAngleAndRadius(startAngle, radius);
        mPaint.setStrokeWidth(0);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(startPoint[0], startPoint[1], lineWidth / 2, mPaint);
    }

    /**
     * Resets stroke width, style and colour itself, so it is independent of what earlier steps
     * left on the paint.
     */
    private void drawCircleWithRound(int startAngle,int allAngle, int lineWidth, int redius, String color, Canvas canvas) {
        mPaint.setStrokeWidth(lineWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor(color));

        canvas.drawArc(
                new RectF(
                        centerPoint[0] - redius,
                        centerPoint[1] - redius,
                        centerPoint[0] + redius,
                        centerPoint[1] + redius
                        ),
                startAngle, allAngle, false, mPaint);

        drawArcRoune(redius, startAngle, lineWidth, canvas);
        drawArcRoune(redius, startAngle+allAngle, lineWidth, canvas);

    }

     private void drawCurrentProgressTv(int progress ,Canvas canvas){
            mPaint.setTextSize(40);
            mPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics metrics = mPaint.getFontMetrics();
            // metrics.top is negative, so subtracting it moves the baseline down until the first
            // line's top sits about 0.4 outer radii below the center; y2 puts the value line
            // further down.
            float y = centerPoint[1]+((float)outCircleRadius/20*8-metrics.top - metrics.bottom); // y坐标
            // The text uses whatever colour the indicator hub left on the paint.
            canvas.drawText(getResources().getString(R.string.speed_text_6),centerPoint[0],y,mPaint);

            float y2 = (float)outCircleRadius/20*8 - (metrics.bottom + metrics.top)*3+centerPoint[1]; // y坐标
            String speed = ""+switchUnit(progress);
            canvas.drawText(speed,centerPoint[0],y2,mPaint);

     }
     private void drawDial(int startAngle,int allAngle, int dialCount, int dialPer, int dialLongLength, int dialShortLength, int dialRadius, Canvas canvas){
         for (int i = 0; i <= dialCount ; i++) {
               // 240/50 gives 4.8° per step, truncated: i=1 gives 154, i=5 gives 174; i runs up to
               // dialCount, so 51 ticks cover both ends.
               int currentAngle = (int)(allAngle/(dialCount*1f)*i) +startAngle;
               int currentDialLength;
               // Every fifth tick is long; the dialPer argument is not consulted.
               if(i%5==0){
                   currentDialLength = dialLongLength;
               }else{
                   currentDialLength = dialShortLength;
               }
               drawSingleDial(currentAngle,currentDialLength,dialRadius,canvas);
         }
     }

    private void drawDynamic(Canvas canvas) {
        drawProgress(progress,canvas);
        drawIndicator(progress,canvas);
        drawCurrentProgressTv(progress,canvas);
    }
    private void drawFigure(Canvas canvas, int figureCount){
          for(int i=0; i<figureCount; i++){
              // With max 3000 and 11 labels, each step is 300 and each label is 24° from the last,
              // so the labels read 0K, 300K, … 900K, 1.2M … 3M.
              float per = max/(figureCount*1f-1);
              int currentAngle = (int)(allAngle/((figureCount-1)*1f)*i)+startAngle;
              // Labels sit inside the ticks, two long-tick lengths plus 10 px nearer the center.
              int[] point = getPointFromAngleAndRadius(currentAngle,dialRadius-dialLongLength*2-10);
              mPaint.setTextSize(32);
              mPaint.setTextAlign(Paint.Align.CENTER);
              canvas.save();
              // Rotating by angle+90 turns each label's baseline tangent to the dial; save/restore
              // keeps the rotation from leaking into later draws.
              canvas.rotate(currentAngle+90,point[0],point[1]);
              int figure = (int)(per*i);
              String figure_string = ""+switchUnit(figure);
              canvas.drawText(figure_string,point[0],point[1],mPaint);
              canvas.restore();
          }
    }
    private void drawIndicator(int progress ,Canvas canvas){
        // The hub is drawn after the pointer so it covers the pointer's base.
        drawPointer(canvas);
        drawIndicatorBg(canvas);
    }

    private void drawIndicatorBg(Canvas canvas){
        mPaint.setColor(Color.parseColor(color_smart_circle));
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerPoint[0],centerPoint[1],(float)outCircleRadius/3/2/4,mPaint);
    }

    private void drawPointer(Canvas canvas){
         // Bounds of the pointer's base circle, radius outCircleRadius/12, which the two drawArc
         // calls fill.
         RectF rect = new RectF(
             centerPoint[0]-(int)((float)outCircleRadius/3/2/2),
             centerPoint[1]-(int)((float)outCircleRadius/3/2/2),
             centerPoint[0]+(int)((float)outCircleRadius/3/2/2),
             centerPoint[1]+(int)((float)outCircleRadius/3/2/2)
         );
        // Example: progress 1500 of 3000 gives 120 + 150 = 270°, pointing straight up.
        int currentAngle = (int)(allAngle/(max*1f)*progress)+startAngle;
        int[] linePoint = getPointFromAngleAndRadius(currentAngle,dialRadius);
        // Base corners lie at right angles to the pointer, so the two triangles split it
        // lengthwise into a light half and a lighter half.
        int[] baseLeft = getPointFromAngleAndRadius(currentAngle-90,(int)((float)outCircleRadius/3/2/2));
        int[] baseRight = getPointFromAngleAndRadius(currentAngle+90,(int)((float)outCircleRadius/3/2/2));
        Path path = new Path();

        mPaint.setColor(Color.parseColor(color_indicator_left));
        path.moveTo(centerPoint[0],centerPoint[1]);
        path.lineTo(linePoint[0],linePoint[1]);
        path.lineTo(baseLeft[0],baseLeft[1]);
        path.close();
        canvas.drawPath(path,mPaint);
        canvas.drawArc(rect,currentAngle-180,max,true,mPaint);
        Log.e("InstrumentView","drawPointer"+currentAngle);

        mPaint.setColor(Color.parseColor(color_indicator_right));
        path.reset();
        path.moveTo(centerPoint[0],centerPoint[1]);
        path.lineTo(linePoint[0],linePoint[1]);
        path.lineTo(baseRight[0],baseRight[1]);
        path.close();
        canvas.drawPath(path,mPaint);
        canvas.drawArc(rect,currentAngle+80,max,true,mPaint);

    }

    private void drawProgress(int progress,Canvas canvas){
         // Float division keeps fractions: progress 750 gives ratio 0.25 and a 60° sweep.
         float ratio = (float)progress/max;
         int angle = (int)(allAngle*ratio);
         Logger.log("angle:"+angle+"   ratio:"+ratio);
         drawCircleWithRound(startAngle,angle,inCircleWidth,inCircleRedius,color_progress,canvas);

    }

    /**
     * Draws a radial segment from the given radius inward by length; a zero length draws only a
     * point.
     */
    private void drawSingleDial(int startAngle, int length, int redius, Canvas canvas) {
         int[] top = getPointFromAngleAndRadius(startAngle,redius);
         int[] bottom = getPointFromAngleAndRadius(startAngle,redius-length);
        canvas.drawLine(top[0],top[1],bottom[0],bottom[1],mPaint);
    }


    private void drawStatic(Canvas canvas) {
        // Drawn first so the progress arc, painted later on the same radius and width, covers it.
        drawCircleWithRound(startAngle,allAngle,inCircleWidth,inCircleRedius,color_outcircle,canvas);
        drawDial(startAngle,allAngle,dialCount,dialPer,dialLongLength,dialShortLength,dialRadius,canvas);
        drawFigure(canvas,figureCount);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Static parts first, so the progress arc and pointer paint over the track and ticks.
        drawStatic(canvas);
        drawDynamic(canvas);
    }

    /**
     * Converts degrees to radians and offsets from the view center, truncating to int. Example
     * with center (150,200): angle 180, radius 126 gives (24,200).
     */
    private int[] getPointFromAngleAndRadius(int angle, int radius) {
        int[] point = new int[2];
        double x = radius * Math.cos(angle * Math.PI / 180);
        point[0] = (int) (x + centerPoint[0]);
        double y = radius * Math.sin(angle * Math.PI / 180);
        point[1] = (int) (y + centerPoint[1]);
        return point;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // invalidate only schedules onDraw; the geometry from the last measure is reused.
        this.invalidate();
    }

    /**
     * Below 1000 the number is printed as-is with K; from 1000 it is divided by 1000 with up to
     * two decimals and M, so 500 → "500K", 1500 → "1.5M", 3000 → "3M".
     */
    public String switchUnit(int unit){
        if(unit<1000){
            return unit+"K";
        }else{
            float figure = unit/1000f;
            DecimalFormat df = new DecimalFormat("#.##");
            return df.format(figure)+"M";
        }
    }
}
