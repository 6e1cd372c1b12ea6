/*
 * A touch-sensitive direction pad drawn from bitmaps, with four ring sectors (left, top, right,
 * bottom) around a centre disc. Construction decodes the bitmaps and derives the radii from the
 * background bitmap's width. onSizeChanged fixes the centre point and builds one hit Region per
 * button from those radii. Touch events are tested against the regions in a fixed order, and a hit
 * stores the button index, marks the pad pressed, redraws with that button's bitmap and notifies
 * the listener. Detaching from the window recycles bitmaps, and attaching decodes them again.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.util.ScreenUtils;

public class SteeringSView extends View {
    /**
     * Comma-separated strings of 14 fields, one per button, passed unchanged as the btn argument
     * of onDirectionChosen.
     */
    public static final String BTN_LEFT = "0,左,左,左,左,左,0,0,0,0,0,0,左,左";
    public static final String BTN_TOP = "0,上,上,上,上,上,0,0,0,0,0,0,上,上";
    public static final String BTN_RIGHT = "0,右,右,右,右,右,0,0,0,0,0,0,右,右";
    public static final String BTN_BOT = "0,下,下,下,下,下,0,0,0,0,0,0,下,下";
    public static final String BTN_SURE = "0,OK,OK,确认,OK,OK,0,0,0,0,0,0,OK,OK";


    private static final String TAG = "SteeringWheelView";
    private Paint paint;

    private Bitmap defBitmap;//默认背景
    private Bitmap leftBitmap;//向左背景
    private Bitmap topBitmap;//向上背景
    private Bitmap rightBitmap;//向右背景
    private Bitmap bottomBitmap;//向下背景
    private Bitmap sureBitmap;//确认背景

    /**
     * Resource ids are kept so onAttachedToWindow can decode the bitmaps again after
     * onDetachedFromWindow has recycled them.
     */
    private int defResId;
    private int leftResId;
    private int topResId;
    private int rightResId;
    private int bottomResId;

    private float bigRadius;//大圆半径
    private float smallRadius;//小圆半径
    private float defRadius;//底盘半径

    /**
     * Scratch path shared by every findOnClick call, which resets it first, so each Region is
     * built from one button's outline only.
     */
    private Path mBigpath;
    private Point centerPoint;//底盘中心坐标

    /**
     * Set only in onSizeChanged, because the sectors depend on the centre point, which is known
     * only once the view has a size.
     */
    private Region lRegion;//左点击区域
    private Region tRegion;//上点击区域
    private Region rRegion;//右点击区域
    private Region bRegion;//下点击区域
    private Region centerRegion;//中心点击区域

    /**
     * True from a hit on ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while true, onDraw overlays
     * the bitmap for position.
     */
    private boolean isClick;
    /**
     * Stays -1 until the first hit; after a release it keeps the last hit index, but only isClick
     * decides whether it is drawn.
     */
    private int position = -1;//五个方向的位置:ltrbc

    private SteeringListener listener;

    public SteeringSView(Context context) {
        this(context, null);
    }

    public SteeringSView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SteeringSView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // initAttrs must run first, since init reads defBitmap's width to derive the radii.
        initAttrs(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);

        mBigpath = new Path();

        // The background bitmap sets the pad size. For example, a 300 px wide bitmap gives
        // defRadius 150; if dpToPx returns 30 and 124 px, bigRadius is 120 and smallRadius is 26.
        defRadius = defBitmap.getWidth() / 2f;

        bigRadius = defRadius - ScreenUtils.dpToPx(context, 15f);//最外环
        smallRadius = defRadius - ScreenUtils.dpToPx(context, 62f);//内环
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Each image attribute falls back to a built-in drawable when the layout does not set it.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SteeringView);
        defResId = ta.getResourceId(R.styleable.SteeringView_SteeringView_background, R.drawable.con_dir_bg_n);
        leftResId = ta.getResourceId(R.styleable.SteeringView_SteeringView_image_left, R.drawable.con_dir_left);
        topResId = ta.getResourceId(R.styleable.SteeringView_SteeringView_image_top, R.drawable.con_dir_up);
        rightResId = ta.getResourceId(R.styleable.SteeringView_SteeringView_image_right, R.drawable.con_dir_right);
        bottomResId = ta.getResourceId(R.styleable.SteeringView_SteeringView_image_bottom, R.drawable.con_dir_down);
        defBitmap = BitmapFactory.decodeResource(getResources(), defResId);
        leftBitmap = BitmapFactory.decodeResource(getResources(), leftResId);
        topBitmap = BitmapFactory.decodeResource(getResources(), topResId);
        rightBitmap = BitmapFactory.decodeResource(getResources(), rightResId);
        bottomBitmap = BitmapFactory.decodeResource(getResources(), bottomResId);
        sureBitmap = BitmapFactory.decodeResource(getResources(), ta.getResourceId(R.styleable.SteeringView_SteeringView_image_sure, R.drawable.con_dir_center));
        // The TypedArray is returned to the system once every id has been read.
        ta.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The recycled state of defBitmap alone is used as the signal that the set was released on
        // a previous detach.
        if (defBitmap.isRecycled()) {
            defBitmap = BitmapFactory.decodeResource(getResources(), defResId);
            leftBitmap = BitmapFactory.decodeResource(getResources(), leftResId);
            topBitmap = BitmapFactory.decodeResource(getResources(), topResId);
            rightBitmap = BitmapFactory.decodeResource(getResources(), rightResId);
            bottomBitmap = BitmapFactory.decodeResource(getResources(), bottomResId);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the bitmap memory while the view is off screen; these bitmaps must not be drawn
        // again until onAttachedToWindow replaces them.
        defBitmap.recycle();
        leftBitmap.recycle();
        topBitmap.recycle();
        rightBitmap.recycle();
        bottomBitmap.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is always drawn first, centred on centerPoint; when pressed, the selected
        // button's bitmap is drawn on top of it.
        if (isClick) {//点击状态
            canvas.drawBitmap(defBitmap, centerPoint.x - defRadius, centerPoint.y - defRadius, paint);
            if (2 == position) {//向右
                // The top-left offset is half the bitmap width on both axes, so the overlay is
                // centred on centerPoint.
                canvas.drawBitmap(rightBitmap, centerPoint.x - rightBitmap.getWidth() / 2f,
                        centerPoint.y - rightBitmap.getWidth() / 2f, paint);
            } else if (3 == position) {//向下
                canvas.drawBitmap(bottomBitmap, centerPoint.x - bottomBitmap.getWidth() / 2f,
                        centerPoint.y - bottomBitmap.getWidth() / 2f, paint);
            } else if (0 == position) {//向左
                canvas.drawBitmap(leftBitmap, centerPoint.x - leftBitmap.getWidth() / 2f,
                        centerPoint.y - leftBitmap.getWidth() / 2f, paint);
            } else if (1 == position) {//向上
                canvas.drawBitmap(topBitmap, centerPoint.x - topBitmap.getWidth() / 2f,
                        centerPoint.y - topBitmap.getWidth() / 2f, paint);
            } else if (4 == position) {//中间
                canvas.drawBitmap(sureBitmap, centerPoint.x - sureBitmap.getWidth() / 2f,
                        centerPoint.y - sureBitmap.getWidth() / 2f, paint);
            }
        } else {
            canvas.drawBitmap(defBitmap, centerPoint.x - defRadius, centerPoint.y - defRadius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only delegates, so the view takes the default View measurement, not the bitmap's size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerPoint = new Point();

        // Integer halves, so an odd size rounds the centre down, e.g. w 301 gives x 150.
        centerPoint.x = w / 2;
        centerPoint.y = h / 2;

        // Index order 0 to 4 (left, top, right, bottom, centre) matches the position values used
        // by OnClick and onDraw.
        lRegion = findOnClick(0);
        tRegion = findOnClick(1);
        rRegion = findOnClick(2);
        bRegion = findOnClick(3);
        centerRegion = findOnClick(4);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, up and cancel are handled; ACTION_MOVE is ignored, so sliding across buttons
        // changes nothing until release.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // On press this sets the highlight and reports the hit with isUp false.
                OnClick(event, x, y);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Reports the release point first, with isUp true only for ACTION_UP, then clears
                // the highlight whether or not that point hit a button.
                OnClick(event, x, y);
                isClick = false;
                invalidate();
                break;
            }
        }

        // Consuming every event keeps the up and cancel events of the gesture coming to this view.
        return true;
    }

    private void OnClick(MotionEvent event, int x, int y) {
        // Without a listener nothing happens at all, not even the pressed highlight.
        if (listener == null) return;

        // Regions are tested left, top, right, bottom, then centre; a point inside two regions
        // counts only for the first one. A point outside all of them changes no state and reports
        // nothing.
        if (lRegion.contains(x, y)) {
            isClick = true;
            position = 0;
            invalidate();
            if (listener != null) {
                // The view's tag holds the last hit index as an Integer, for code that reads the
                // tag instead of the callback.
                setTag(position);
                // isUp is false for ACTION_DOWN and ACTION_CANCEL, so a cancelled press never
                // reports a release.
                listener.onDirectionChosen(position, BTN_LEFT, event.getAction() == MotionEvent.ACTION_UP);
            }
        } else if (tRegion.contains(x, y)) {
            isClick = true;
            position = 1;
            invalidate();
            if (listener != null) {
                setTag(position);
                listener.onDirectionChosen(position, BTN_TOP, event.getAction() == MotionEvent.ACTION_UP);
            }
        } else if (rRegion.contains(x, y)) {
            isClick = true;
            position = 2;
            invalidate();
            if (listener != null) {
                setTag(position);
                listener.onDirectionChosen(position, BTN_RIGHT, event.getAction() == MotionEvent.ACTION_UP);
            }
        } else if (bRegion.contains(x, y)) {
            isClick = true;
            position = 3;
            invalidate();
            if (listener != null) {
                setTag(position);
                listener.onDirectionChosen(position, BTN_BOT, event.getAction() == MotionEvent.ACTION_UP);
            }
        } else if (centerRegion.contains(x, y)) {
            isClick = true;
            position = 4;
            invalidate();
            if (listener != null) {
                setTag(position);
                listener.onDirectionChosen(position, BTN_SURE, event.getAction() == MotionEvent.ACTION_UP);
            }
        }
    }

    //通过直线和圆弧结合生成点击区域
    private Region findOnClick(int position) {
        // Builds the hit area for one index: a circle for 4, otherwise a quarter ring between the
        // smallRadius and bigRadius circles. Its straight sides lie along the 45-degree diagonals.
        Region region = new Region();
        mBigpath.reset();
        if (4 == position) {
            // The centre disc is shifted up from the centre point by the pixel value of 5 dp.
            mBigpath.addCircle(centerPoint.x, centerPoint.y - ScreenUtils.dpToPx(getContext(), 5f), smallRadius, Path.Direction.CW);
        } else {
            // Android arc angles run clockwise from the positive x axis (y grows downward), so a
            // 90-degree sweep from 135 covers the left, 225 the top, -45 the right and 45 the
            // bottom.
            float startAngle = 225;

            if (0 == position) {
                startAngle = 135;
            } else if (1 == position) {
                startAngle = 225;
            } else if (2 == position) {
                startAngle = -45;
            } else if (3 == position) {
                startAngle = 45;
            }

            //画大圆弧
            mBigpath.addArc(centerPoint.x - bigRadius, centerPoint.y - bigRadius, centerPoint.x + bigRadius, centerPoint.y + bigRadius, startAngle, 90);

            // The offsets along both axes of the 45-degree points on each circle, used for the
            // straight edges.
            float bigArcX = getArcX(bigRadius);
            float smallArcX = getArcX(smallRadius);

            //画直线--从大圆弧到小圆弧的连线
            float x1 = 0, y1 = 0;
            if (0 == position) {
                // For the left sector this is the small circle's point at 225 degrees. The line
                // runs from the big arc's end there down to the inner edge.
                x1 = centerPoint.x - smallArcX;
                y1 = centerPoint.y - smallArcX;
            } else if (1 == position) {
                x1 = centerPoint.x + smallArcX;
                y1 = centerPoint.y - smallArcX;
            } else if (2 == position) {
                x1 = centerPoint.x + smallArcX;
                y1 = centerPoint.y + smallArcX;
            } else if (3 == position) {
                x1 = centerPoint.x - smallArcX;
                y1 = centerPoint.y + smallArcX;
            }
            mBigpath.lineTo(x1, y1);

            //画小圆弧
            mBigpath.addArc(centerPoint.x - smallRadius, centerPoint.y - smallRadius, centerPoint.x + smallRadius, centerPoint.y + smallRadius, startAngle, 90);

            //画直线--从小圆弧到大圆弧的连线
            float x2 = 0;
            float y2 = 0;
            if (0 == position) {
                x2 = centerPoint.x - smallArcX;
                y2 = centerPoint.y + smallArcX;
            } else if (1 == position) {
                x2 = centerPoint.x - smallArcX;
                y2 = centerPoint.y - smallArcX;
            } else if (2 == position) {
                x2 = centerPoint.x + smallArcX;
                y2 = centerPoint.y - smallArcX;
            } else if (3 == position) {
                x2 = centerPoint.x + smallArcX;
                y2 = centerPoint.y + smallArcX;
            }
            // Starts a separate segment at the small circle's point on the other diagonal, e.g.
            // 135 degrees for the left sector, down-left of the centre.
            mBigpath.moveTo(x2, y2);

            float x3 = 0;
            float y3 = 0;
            if (0 == position) {
                x3 = centerPoint.x - bigArcX;
                y3 = centerPoint.y + bigArcX;
            } else if (1 == position) {
                x3 = centerPoint.x - bigArcX;
                y3 = centerPoint.y - bigArcX;
            } else if (2 == position) {
                x3 = centerPoint.x + bigArcX;
                y3 = centerPoint.y - bigArcX;
            } else if (3 == position) {
                x3 = centerPoint.x + bigArcX;
                y3 = centerPoint.y + bigArcX;
            }
            // Joins that inner point to the big circle on the same diagonal, completing the second
            // straight side.
            mBigpath.lineTo(x3, y3);
        }

        RectF rectF = new RectF();
        // The path's exact bounds become the clip for setPath, so the Region covers the filled
        // outline and nothing beyond it.
        mBigpath.computeBounds(rectF, true);

        // The float bounds are truncated to int for the clip rectangle.
        region.setPath(mBigpath, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));

        return region;
    }

    //通过勾股定理求45度角时，圆上点到圆心的坐标
    private float getArcX(float r) {
        // r times cos 45 degrees, via Pythagoras: r 100 gives s 5000 and about 70.71.
        float s = r * r / 2;
        return (float) Math.sqrt(s);
    }

    public void setListener(SteeringListener listener) {
        // May be null; OnClick then ignores all touches.
        this.listener = listener;
    }

    public interface SteeringListener {
        /**
         * lastDirection is 0 to 4 (left, top, right, bottom, centre), btn is the matching BTN_
         * constant, and isUp marks a report from the release.
         */
        void onDirectionChosen(int lastDirection, String btn, boolean isUp);
    }
}
