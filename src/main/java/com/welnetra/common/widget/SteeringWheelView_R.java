/*
 * Draws a four-direction control pad and tracks which of its four quadrants is being pressed. init
 * fixes the sizes and paints, and onSizeChanged builds the center-based geometry and the four hit
 * Regions from them. onTouchEvent and OnClick set isClick and position, and onDraw reads them to
 * draw the pressed arc. onSizeChanged therefore has to run before the first draw or touch, because
 * centerPoint, the gradients and the regions are only created there.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welnetra.common.R;
import com.welnetra.common.util.ScreenUtils;

/**
 * description：控制方向盘
 */

public class SteeringWheelView_R extends View {

    private static final String TAG = "SteeringWheelView";

    /**
     * paint draws the gradient rings and the pressed arc, bgPaint fills the centre disc,
     * bgBigPaint masks part of the pressed arc, and testPaint fills the four triangle markers.
     */
    private Paint paint,bgPaint,testPaint,bgBigPaint;
    /**
     * This is also the stroke width of paint, so each ring and the pressed arc are mWidth thick,
     * centered on their radius.
     */
    private int mWidth;//圆环的宽度
    // 0：左  1：上  2：右  3：下
    private int position = -1;
    /**
     * Set once in init as mBigRadius = mWidth + 3 * mSmallRadius, so mBigRadius - mWidth (the arc
     * and triangle radius) is always 3 * mSmallRadius, e.g. 270 px.
     */
    private float mBigRadius,mSmallRadius;//大小圆的半径
    /**
     * Rebuilt in onSizeChanged because both gradients are centered on the view center.
     */
    private RadialGradient mBigRG,mSmallRG;
    private int bgColor,accColor,smallColor;//圆环的背景色
    private Point centerPoint;

    /**
     * arcRectF bounds the pressed arc (radius mBigRadius - mWidth). tobRectF and botRectF are the
     * outer and inner bounds (that radius + offSetWidth, and mSmallRadius + offSetWidth) that
     * findOnClick uses to shape the hit regions.
     */
    private RectF arcRectF,tobRectF,botRectF;
    /**
     * Hit areas for position 0 to 3 (left, top, right, bottom), matched in that order by OnClick.
     */
    private Region lRegion,tRegion,rRegion,bRegion;
    /**
     * Scratch path shared by the four findOnClick calls and reset at the start of each one.
     * Region.setPath takes its shape during the call, so the path can be reused.
     */
    private Path mBigpath;
    private Path trianglePath;

    /**
     * Half of mWidth, e.g. 48 px when mWidth is 96.
     */
    private int offSetWidth;

    private SteeringWheelListener listener;
    /**
     * True from a press inside a region until ACTION_UP or ACTION_CANCEL. onDraw only draws the
     * highlight while it is set.
     */
    private boolean isClick;

    public SteeringWheelView_R(Context context) {
        this(context, null);
    }

    public SteeringWheelView_R(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SteeringWheelView_R(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Draws back to front: outer gradient ring, inner gradient ring, centre disc, optional
     * highlight, then the triangles on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setShader(mBigRG);
        canvas.drawCircle(centerPoint.x, centerPoint.y,mBigRadius,paint);
        paint.setShader(mSmallRG);
        canvas.drawCircle(centerPoint.x, centerPoint.y,mSmallRadius,paint);
        // The small ring's stroke spans mSmallRadius ± mWidth/2 (42 to 138 px in the example), so
        // this disc of radius mSmallRadius + 2 covers its inner part up to 92 px.
        canvas.drawCircle(centerPoint.x, centerPoint.y,mSmallRadius + 2,bgPaint);
        // The arc is drawn with paint, which still carries mSmallRG from the call above. Android
        // angles run clockwise from 3 o'clock, so for example 135 to 225 degrees is the left
        // quarter.
        if(isClick){
            if(2 == position){
                canvas.drawArc(arcRectF, -45, 90, false, paint);
            }else if(3 == position){
                canvas.drawArc(arcRectF, 45, 90, false, paint);
            }else if(0 == position ){
                canvas.drawArc(arcRectF, 135, 90, false, paint);
            }else if(1 == position ){
                canvas.drawArc(arcRectF, 225, 90, false, paint);
            }
            // This stroke is centered at r - mWidth/4 with width mWidth/2 + 2, where r is the arc
            // radius. It paints over the band r - mWidth/2 - 1 to r + 1, leaving only the outer
            // half of the arc visible.
            canvas.drawCircle(centerPoint.x, centerPoint.y, mBigRadius - mWidth - offSetWidth / 2f, bgBigPaint);
        }
        drawTriangle(canvas);
    }

    /**
     * Example with mWidth 96 and mSmallRadius 90: arcRectF has radius 270, tobRectF 318 and
     * botRectF 138 around the center.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerPoint = new Point();
        centerPoint.x = w / 2;
        centerPoint.y = h / 2;
        mBigRG = new RadialGradient(centerPoint.x, centerPoint.y, mBigRadius, accColor, bgColor, Shader.TileMode.CLAMP);
        mSmallRG = new RadialGradient(centerPoint.x, centerPoint.y, mSmallRadius, bgColor, smallColor, Shader.TileMode.REPEAT);

        arcRectF = new RectF();
        arcRectF.left = centerPoint.x - mBigRadius + mWidth;
        arcRectF.top = centerPoint.y - mBigRadius + mWidth;
        arcRectF.right = centerPoint.x + mBigRadius - mWidth;
        arcRectF.bottom = centerPoint.y + mBigRadius - mWidth;

        tobRectF =  new RectF();
        tobRectF.left = arcRectF.left - offSetWidth;
        tobRectF.top = arcRectF.top - offSetWidth;
        tobRectF.right = arcRectF.right + offSetWidth;
        tobRectF.bottom = arcRectF.bottom + offSetWidth;

        botRectF = new RectF();
        botRectF.left = centerPoint.x - offSetWidth - mSmallRadius;
        botRectF.top = centerPoint.y - offSetWidth - mSmallRadius;
        botRectF.right = centerPoint.x + offSetWidth + mSmallRadius;
        botRectF.bottom = centerPoint.y + offSetWidth + mSmallRadius;

        // Must come after the rectangles are set, because findOnClick reads tobRectF, botRectF and
        // centerPoint.
        lRegion = findOnClick(0);
        tRegion = findOnClick(1);
        rRegion = findOnClick(2);
        bRegion = findOnClick(3);
    }

    /**
     * Returning true keeps the gesture's later events, including the ACTION_UP that clears the
     * highlight, coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                OnClick((int)event.getX(),(int)event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // position keeps its last value; only isClick gates the highlight.
                isClick = false;
                invalidate();
                break;
            default:
                break;
        }
        return  true;
    }

    public void setListener(SteeringWheelListener listener) {
        this.listener = listener;
    }

    /**
     * The regions are tested in the order left, top, right, bottom, so the first match wins where
     * they overlap. A touch outside all four leaves the state unchanged.
     */
    private void OnClick(int x, int y){
        if(lRegion.contains(x, y)){
            isClick = true;
            position = 0;
            invalidate();
        }else if(tRegion.contains(x, y)){
            isClick = true;
            position = 1;
            invalidate();
        }else if(rRegion.contains(x, y)){
            isClick = true;
            position = 2;
            invalidate();
        }else if(bRegion.contains(x, y)){
            isClick = true;
            position = 3;
            invalidate();
        }
    }

    /**
     * Each triangle has its base mWidth long at 1.5 * offSetWidth inside the arc radius and its
     * apex at 0.5 * offSetWidth inside, so it points outward. With r = 270 and offSetWidth 48, the
     * left one spans x from cx - 198 to cx - 246.
     */
    private void drawTriangle(Canvas canvas){
        float angle = mBigRadius - mWidth;
        trianglePath.reset();
        trianglePath.moveTo(centerPoint.x - angle + offSetWidth * 1.5f,centerPoint.y - offSetWidth);
        trianglePath.lineTo(centerPoint.x - angle + offSetWidth * 1.5f,centerPoint.y + offSetWidth);
        trianglePath.lineTo(centerPoint.x - angle + offSetWidth * 0.5f,centerPoint.y);
        trianglePath.close();
        canvas.drawPath(trianglePath,testPaint);
        trianglePath.reset();
        trianglePath.moveTo(centerPoint.x - offSetWidth,centerPoint.y - angle + offSetWidth * 1.5f);
        trianglePath.lineTo(centerPoint.x + offSetWidth,centerPoint.y - angle + offSetWidth * 1.5f);
        trianglePath.lineTo(centerPoint.x,centerPoint.y - angle + offSetWidth * 0.5f);
        trianglePath.close();
        canvas.drawPath(trianglePath,testPaint);
        trianglePath.reset();
        trianglePath.moveTo(centerPoint.x + angle - offSetWidth * 1.5f,centerPoint.y - offSetWidth);
        trianglePath.lineTo(centerPoint.x + angle - offSetWidth * 1.5f,centerPoint.y + offSetWidth);
        trianglePath.lineTo(centerPoint.x + angle - offSetWidth * 0.5f,centerPoint.y);
        trianglePath.close();
        canvas.drawPath(trianglePath,testPaint);
        trianglePath.reset();

        trianglePath.moveTo(centerPoint.x - offSetWidth,centerPoint.y + angle - offSetWidth * 1.5f);
        trianglePath.lineTo(centerPoint.x + offSetWidth,centerPoint.y + angle - offSetWidth * 1.5f);
        trianglePath.lineTo(centerPoint.x,centerPoint.y + angle - offSetWidth * 0.5f);
        trianglePath.close();
        canvas.drawPath(trianglePath,testPaint);

    }

    /**
     * Builds the path from several pieces. First an outer arc on tobRectF over the type's
     * 90-degree sweep, with a line to the inner circle at 45 degrees. Then a separate inner arc on
     * botRectF, and a line from the other inner corner out to the outer circle. Any type outside 0
     * to 3 uses 225 degrees but leaves the line endpoints at (0,0).
     */
    private Region findOnClick(int type){
        Region region = new Region();
        float tAngle = 225;
        if(0 == type){
            tAngle = 135;
        }else if(1 == type){
            tAngle = 225;
        }else if(2 == type){
            tAngle = -45;
        }else if(3 == type){
            tAngle = 45;
        }
        mBigpath.reset();
        mBigpath.addArc(tobRectF, tAngle, 90);
        // With the inner radius 138 this gives about 97.6, the x and y offset of a 45-degree point
        // on that circle.
        float bian = getArcX(botRectF);
        float nextX = 0,nextY= 0;
        if(type == 0){
            nextX = centerPoint.x - bian;
            nextY = centerPoint.y - bian;
        }else if(1 == type){
            nextX = centerPoint.x + bian;
            nextY = centerPoint.y - bian;
        }else if(2 == type){
            nextX = centerPoint.x + bian;
            nextY = centerPoint.y + bian;
        }else if(3 == type){
            nextX = centerPoint.x  - bian;
            nextY = centerPoint.y + bian;
        }
        mBigpath.lineTo(nextX, nextY);
        // addArc begins a new contour rather than continuing from the line's end.
        mBigpath.addArc(botRectF, tAngle, 90);
        if(type == 0){
            nextX = centerPoint.x - bian;
            nextY = centerPoint.y + bian;
        }else if(1 == type){
            nextX = centerPoint.x - bian;
            nextY = centerPoint.y - bian;
        }else if(2 == type){
            nextX = centerPoint.x + bian;
            nextY = centerPoint.y - bian;
        }else if(3 == type){
            nextX = centerPoint.x + bian;
            nextY = centerPoint.y + bian;
        }
        mBigpath.moveTo(nextX, nextY);
        bian = getArcX(tobRectF);
        if(type == 0){
            nextX = centerPoint.x - bian;
            nextY = centerPoint.y + bian;
        }else if(1 == type){
            nextX = centerPoint.x - bian;
            nextY = centerPoint.y - bian;
        }else if(2 == type){
            nextX = centerPoint.x + bian;
            nextY = centerPoint.y - bian;
        }else if(3 == type){
            nextX = centerPoint.x + bian;
            nextY = centerPoint.y + bian;
        }
        mBigpath.lineTo(nextX, nextY);
        RectF rectF = new RectF();
        mBigpath.computeBounds(rectF, true);
        // Region.setPath fills the path's contours, clipped to their integer bounding box.
        region.setPath(mBigpath, new Region((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom));
        return region;
    }

    /**
     * Takes the radius from the rectangle's left edge relative to center x and returns radius/√2.
     * For example, 318 gives about 224.9.
     */
    private float getArcX(RectF rectF){
        float ff = centerPoint.x - rectF.left;
        ff= (float) Math.sqrt(ff * ff/2);
        return ff;
    }

    /**
     * With a density where 32 dp is 96 px, offSetWidth is 48 and mBigRadius is 366. mSmallRadius
     * is a fixed 90 px regardless of density.
     */
    private void init(Context context) {
        mWidth = ScreenUtils.dpToPx(context,32);
        offSetWidth = mWidth / 2;
        mSmallRadius = 90;
        mBigRadius = mWidth + mSmallRadius * 3;
        bgColor = ContextCompat.getColor(context, R.color.color_white);
        accColor = Color.parseColor("#E61EA3FF");
        smallColor = Color.parseColor("#E61EA3FF");

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mWidth);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(bgColor);

        bgBigPaint = new Paint();
        bgBigPaint.setAntiAlias(true);
        bgBigPaint.setStyle(Paint.Style.STROKE);
        bgBigPaint.setColor(bgColor);
        bgBigPaint.setStrokeWidth(offSetWidth + 2);

        testPaint = new Paint();
        testPaint.setAntiAlias(true);
        testPaint.setStyle(Paint.Style.FILL);
        testPaint.setColor(Color.parseColor("#d3d3d3"));
        testPaint.setStrokeJoin(Paint.Join.ROUND);

        mBigpath = new Path();
        trianglePath = new Path();


    }

    public interface SteeringWheelListener{

    }


}
