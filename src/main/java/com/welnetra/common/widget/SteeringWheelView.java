/*
 * Draws a round four-way pad with a centre button and reports which part was touched. The
 * constructor reads styled attributes, builds the paints and decodes eight arrow bitmaps.
 * onSizeChanged must run before any drawing or touch handling, since it sets the centre, radius,
 * text bounds, arc rectangle and the five hit regions. On ACTION_DOWN, onTouchEvent tests the
 * touch point against those regions, stores the hit in position and isClick, and calls the
 * listener; ACTION_UP or ACTION_CANCEL clears isClick. onDraw reads those two fields to light the
 * pressed quarter of the ring or the centre disc.
 */
package com.welnetra.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welnetra.common.R;
import com.welnetra.common.util.ScreenUtils;

public class SteeringWheelView extends View {

    private static final String TAG = "SteeringWheelView";

    private float circleWidth;  //圆环宽度
    private int bgColor;    //圆环外背景色
    private int pressedColor;   //圆环外被按压时亮出的颜色
    private String text;    //中心文字
    private int textColor;  //中心文字颜色
    private int preTextColor;   //中心文字被按压颜色
    private int textBgColor;    //中心环背景色
    private int preTextBgColor; //中心环背景被按压颜色
    private Paint paint;
    private Paint textPaint;
    private Paint textBgPaint;
    private Path path;
    /**
     * Rebuilt on each size change by findOnClick, using the same indexes as position: 0 left, 1
     * top, 2 right, 3 bottom, 4 centre.
     */
    private Region lRegion, tRegion, rRegion, bRegion, cRegion;
    /**
     * Stays -1 until the first hit and keeps its last value after release, so only isClick decides
     * whether a highlight is drawn.
     */
    private int position = -1;
    private int centerX, centerY;   //中心点位置
    /**
     * Radius of the ring's centreline, because a stroke spreads halfWidth to each side of the
     * circle it draws.
     */
    private float radius;   //大圆半径
    private float halfWidth;    //圆环宽度一半
    private float halfBitMapWidth, halfBitMapHeight;    //图片宽度、高度的一半
    private Rect textRect;
    private Paint bitmapPaint;  //图片
    private Bitmap lBitmap, tBitmap, rBitmap, bBitmap;
    private Bitmap prelBitmap, pretBitmap, prerBitmap, prebBitmap;
    private RectF arcRectF;
    private boolean isClick;

    private OnSteeringListener listener;

    public SteeringWheelView(Context context) {
        this(context, null);
    }

    public SteeringWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SteeringWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SteeringWheelView);
        // Without attributes the ring is 80dp wide and the text size is 100dp.
        float circleWidth = typedArray.getDimension(R.styleable.SteeringWheelView_swv_circle_width, ScreenUtils.dpToPx(context, 80.0F));
        int bgColor = typedArray.getColor(R.styleable.SteeringWheelView_swv_background_color, Color.WHITE);
        int pressedColor = typedArray.getColor(R.styleable.SteeringWheelView_swv_pressed_color, ContextCompat.getColor(context, R.color.default_colorPrimary));
        String text = typedArray.getString(R.styleable.SteeringWheelView_swv_text);
        int textColor = typedArray.getColor(R.styleable.SteeringWheelView_swv_text_color, Color.BLACK);
        int preTextColor = typedArray.getColor(R.styleable.SteeringWheelView_swv_pressed_text_color, Color.WHITE);
        int textBgColor = typedArray.getColor(R.styleable.SteeringWheelView_swv_text_bg_color, ContextCompat.getColor(context, R.color.default_bg_color));
        int preTextBgColor = typedArray.getColor(R.styleable.SteeringWheelView_swv_pressed_text_bg_color, ContextCompat.getColor(context, R.color.default_colorPrimary));
        float textSize = typedArray.getDimension(R.styleable.SteeringWheelView_swv_text_size, ScreenUtils.dpToPx(context, 100.0F));
        // Every value is copied out before recycle, because the TypedArray must not be read after
        // it is recycled.
        initView(context, circleWidth, bgColor, pressedColor, text, textColor, preTextColor, textBgColor, preTextBgColor, textSize);
        typedArray.recycle();
    }

    private void initView(Context context, float circleWidth, int bgColor, int pressedColor, String text, int textColor, int preTextColor, int textBgColor, int preTextBgColor, float textSize) {
        this.circleWidth = circleWidth;
        this.bgColor = bgColor;
        this.pressedColor = pressedColor;

        paint = new Paint();
        paint.setAntiAlias(true);
        // With a stroke style, drawCircle at radius paints a ring from radius - halfWidth to
        // radius + halfWidth.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(circleWidth);

        // A null attribute becomes an empty string, so getTextBounds and drawText always receive a
        // string.
        this.text = text == null ? "" : text;
        this.textColor = textColor;
        this.preTextColor = preTextColor;
        this.textBgColor = textBgColor;
        this.preTextBgColor = preTextBgColor;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        textBgPaint = new Paint();
        textBgPaint.setStyle(Paint.Style.FILL);
        textBgPaint.setAntiAlias(true);
        textBgPaint.setColor(textBgColor);
        path = new Path();

        initBitmap();
    }

    private void initBitmap() {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        // The first four bitmaps are always drawn; the last four are drawn over them only for the
        // pressed segment.
        lBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.inf_control_left_n);
        tBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.inf_control_up_n);
        rBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.inf_control_right_n);
        bBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.inf_control_down_n);
        prelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.inf_control_left_h);
        pretBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.inf_control_up_h);
        prerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.inf_control_right_h);
        prebBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.inf_control_down_h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画外圆
        paint.setColor(bgColor);
        // Order matters: ring, then centre disc and text, then the pressed arc over the ring, then
        // the icons last so the highlight never covers them.
        canvas.drawCircle(centerX, centerY, radius, paint);

        //画文字背景;
        drawTextBg(canvas);
        //画文字;
        drawText(canvas);

        //画按压效果
        paint.setColor(pressedColor);
        if (isClick) {
            if (position == 0) {
                // Angles run clockwise from the positive x axis, so 135 to 225 is the left
                // quarter, 225 to 315 the top, -45 to 45 the right and 45 to 135 the bottom.
                canvas.drawArc(arcRectF, 135, 90, false, paint);
            } else if (1 == position) {
                canvas.drawArc(arcRectF, 225, 90, false, paint);
            } else if (2 == position) {
                canvas.drawArc(arcRectF, -45, 90, false, paint);
            } else if (3 == position) {
                canvas.drawArc(arcRectF, 45, 90, false, paint);
            }
        }

        //画图片
        drawDrawable(canvas);
    }

    private void drawDrawable(Canvas canvas) {
        // Each icon is centred on the ring's centreline at a compass point; the left one is
        // centred on (centerX - radius, centerY).
        canvas.drawBitmap(lBitmap, centerX - radius - halfBitMapWidth, centerY - halfBitMapHeight, bitmapPaint);

        canvas.drawBitmap(tBitmap, centerX - halfBitMapWidth, centerY - radius - halfBitMapHeight, bitmapPaint);

        canvas.drawBitmap(rBitmap, centerX + radius - halfBitMapWidth, centerY - halfBitMapHeight, bitmapPaint);

        canvas.drawBitmap(bBitmap, centerX - halfBitMapWidth, centerY + radius - halfBitMapHeight, bitmapPaint);

        if (isClick) {
            if (position == 0) {
                canvas.drawBitmap(prelBitmap, centerX - radius - halfBitMapWidth, centerY - halfBitMapHeight, bitmapPaint);
            } else if (1 == position) {
                canvas.drawBitmap(pretBitmap, centerX - halfBitMapWidth, centerY - radius - halfBitMapHeight, bitmapPaint);
            } else if (2 == position) {
                canvas.drawBitmap(prerBitmap, centerX + radius - halfBitMapWidth, centerY - halfBitMapHeight, bitmapPaint);
            } else if (3 == position) {
                canvas.drawBitmap(prebBitmap, centerX - halfBitMapWidth, centerY + radius - halfBitMapHeight, bitmapPaint);
            }
        }
    }

    private void drawText(Canvas canvas) {
        if (isClick && 4 == position) {
            textPaint.setColor(preTextColor);
        } else {
            textPaint.setColor(textColor);
        }
        // drawText takes a baseline, so subtracting the bounds' centre puts the measured text at
        // the view centre; bounds from top -70 to bottom 10 give centerY -30, which puts the
        // baseline 30px below centerY.
        canvas.drawText(text, centerX - textRect.centerX(), centerY - textRect.centerY(), textPaint);
    }

    private void drawTextBg(Canvas canvas) {
        if (isClick && 4 == position) {
            textBgPaint.setColor(preTextBgColor);
        } else {
            textBgPaint.setColor(textBgColor);
        }
        // Disc radius radius - halfWidth reaches exactly the ring's inner edge.
        canvas.drawCircle(centerX, centerY, radius - halfWidth, textBgPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        halfWidth = circleWidth / 2;
        //大圆半径
        radius = (w - getPaddingStart() - getPaddingEnd()) / 2 - halfWidth;

        textRect = new Rect();
        // Text bounds are measured once here, so drawText centres text using its size at the last
        // size change.
        textPaint.getTextBounds(text, 0, text.length(), textRect);

        // Only lBitmap's size sets the centring offsets, so all eight icons are placed as if they
        // share its dimensions.
        halfBitMapWidth = lBitmap.getWidth() / 2f;
        halfBitMapHeight = lBitmap.getHeight() / 2f;

        arcRectF = new RectF();
        arcRectF.left = centerX - radius;
        arcRectF.top = centerY - radius;
        arcRectF.right = centerX + radius;
        arcRectF.bottom = centerY + radius;

        // These calls must follow the lines above, because findOnClick reads arcRectF, radius and
        // halfWidth and reuses the shared path.
        lRegion = findOnClick(0);
        tRegion = findOnClick(1);
        rRegion = findOnClick(2);
        bRegion = findOnClick(3);
        cRegion = findOnClick(4);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isClick = false;
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                // Coordinates are truncated to int because Region.contains takes integers.
                OnClick((int) event.getX(), (int) event.getY());
                break;
            // Move events are ignored, so the highlight stays on the segment pressed at
            // ACTION_DOWN even if the finger slides off it.
            default:
                break;
        }
        // Returning true for every event keeps the gesture's later events, including ACTION_UP,
        // coming to this view.
        return true;
    }

    private void OnClick(int x, int y) {
        // Without a listener the method returns before hit testing, so a touch neither lights a
        // segment nor sets position.
        if (listener == null) {
            return;
        }
        // Ring segments are tested before the centre disc; a touch outside all five regions leaves
        // isClick and position unchanged.
        if (lRegion.contains(x, y)) {
            isClick = true;
            position = 0;
            invalidate();

            // Each region sends its own fixed label string to the listener.
            listener.onDirectionSelected("左");
        } else if (tRegion.contains(x, y)) {
            isClick = true;
            position = 1;
            invalidate();
            listener.onDirectionSelected("上一曲,上,上,上");
        } else if (rRegion.contains(x, y)) {
            isClick = true;
            position = 2;
            invalidate();
            listener.onDirectionSelected("右");
        } else if (bRegion.contains(x, y)) {
            isClick = true;
            position = 3;
            invalidate();
            listener.onDirectionSelected("下一曲,下,下,下");
        } else if (cRegion.contains(x, y)) {
            isClick = true;
            position = 4;
            invalidate();
            listener.onDirectionSelected("确认,OK,OK,确认");
        }
    }

    private Region findOnClick(int position) {
        Region region = new Region();
        // The shared path is reset, so each region is built from empty and no outline carries over
        // from an earlier call.
        path.reset();
        if (4 == position) {
            // The centre region is the same disc that drawTextBg paints.
            path.addCircle(centerX, centerY, radius - halfWidth, Path.Direction.CW);
        } else {
            float variableDegrees = 0;
            if (position == 0) {
                variableDegrees = 135;
            } else if (1 == position) {
                variableDegrees = 225;
            } else if (2 == position) {
                variableDegrees = -45;
            } else if (3 == position) {
                variableDegrees = 45;
            }

            // The outer arc follows the ring's outer edge, radius + halfWidth, over the same 90
            // degrees as the highlight drawn in onDraw.
            path.addArc(
                    arcRectF.left - halfWidth, arcRectF.top - halfWidth,
                    arcRectF.right + halfWidth,
                    arcRectF.bottom + halfWidth,
                    variableDegrees, 90
            );

            float lineToX = 0, lineToY = 0;
            // getArcX gives the x and y offset of a point at 45 degrees on a circle of the given
            // radius; for radius - halfWidth = 220 the offset is about 155.6.
            float lineHalfWidthToX = getArcX(radius - halfWidth);

            if (position == 0) {
                lineToX = centerX - lineHalfWidthToX;
                lineToY = centerY - lineHalfWidthToX;
            } else if (1 == position) {
                lineToX = centerX + lineHalfWidthToX;
                lineToY = centerY - lineHalfWidthToX;
            } else if (2 == position) {
                lineToX = centerX + lineHalfWidthToX;
                lineToY = centerY + lineHalfWidthToX;
            } else if (3 == position) {
                lineToX = centerX - lineHalfWidthToX;
                lineToY = centerY + lineHalfWidthToX;
            }
            // For position 0, the outer arc ends at 225 degrees (upper left), and this line runs
            // to the inner circle's upper-left point, forming one radial edge of the segment.
            path.lineTo(lineToX, lineToY);

            // addArc starts a new contour along the ring's inner edge with the same start angle
            // and sweep.
            path.addArc(
                    arcRectF.left + halfWidth, arcRectF.top + halfWidth,
                    arcRectF.right - halfWidth,
                    arcRectF.bottom - halfWidth,
                    variableDegrees, 90
            );

            float moveToX = 0, moveToY = 0;
            if (position == 0) {
                moveToX = centerX - lineHalfWidthToX;
                moveToY = centerY + lineHalfWidthToX;
            } else if (1 == position) {
                moveToX = centerX - lineHalfWidthToX;
                moveToY = centerY - lineHalfWidthToX;
            } else if (2 == position) {
                moveToX = centerX + lineHalfWidthToX;
                moveToY = centerY - lineHalfWidthToX;
            } else if (3 == position) {
                moveToX = centerX + lineHalfWidthToX;
                moveToY = centerY + lineHalfWidthToX;
            }
            // A further open contour starts at the inner circle's point on the arc's starting
            // side; its end point uses an offset computed from arcRectF.left - halfWidth.
            path.moveTo(moveToX, moveToY);
            float lineHalfWidthTo = getArcX(arcRectF.left - halfWidth);

            if (position == 0) {
                lineToX = centerX - lineHalfWidthTo;
                lineToY = centerY + lineHalfWidthTo;
            } else if (1 == position) {
                lineToX = centerX - lineHalfWidthTo;
                lineToY = centerY - lineHalfWidthTo;
            } else if (2 == position) {
                lineToX = centerX + lineHalfWidthTo;
                lineToY = centerY - lineHalfWidthTo;
            } else if (3 == position) {
                lineToX = centerX + lineHalfWidthTo;
                lineToY = centerY + lineHalfWidthTo;
            }
            path.lineTo(lineToX, lineToY);
        }
        RectF rectF = new RectF();
        // computeBounds with exact true measures the drawn outline, and that box becomes the clip
        // that Region.setPath fills within.
        path.computeBounds(rectF, true);

        // setPath fills the path's interior inside the clip; casting the bounds to int truncates
        // any fractional edge.
        region.setPath(
                path,
                new Region(
                        (int) rectF.left,
                        (int) rectF.top,
                        (int) rectF.right,
                        (int) rectF.bottom
                ));
        return region;
    }

    private float getArcX(float quadrantA) {
        // sqrt(a * a / 2) equals a / √2, so 220 gives about 155.56.
        return (float) Math.sqrt(quadrantA * quadrantA / 2);
    }

    /**
     * A listener must be set before touches have any effect, since OnClick exits early without
     * one.
     */
    public void setListener(OnSteeringListener listener) {
        this.listener = listener;
    }

    public interface OnSteeringListener {
        /**
         * Called once per ACTION_DOWN that lands in a region, with that region's fixed label.
         */
        void onDirectionSelected(String text);
    }

}
