/*
 * Draws a round four-way direction pad from five bitmaps and reports presses in its four ring
 * quadrants to one OnTouchListener. The bitmaps are decoded from styleable resource ids at
 * construction, recycled when the view leaves the window and decoded again on reattach.
 * onSizeChanged fixes the center and builds one Region per quadrant with findOnClick. onTouchEvent
 * hit-tests against those regions through OnClick, which records the pressed quadrant, stores it
 * as the view tag and forwards the MotionEvent. onDraw shows the matching pressed bitmap while a
 * press is active and the background otherwise.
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

public class SteeringView extends View {
    private static final String TAG = "SteeringWheelView";

    private Bitmap defBitmap, leftBitmap, topBitmap, rightBitmap, bottomBitmap;
    private Paint paint;
    private float defRadius;//背景图宽度/2
    private RectF bigRect, smallRect;
    private Point centerPoint;//控件中心位置的坐标
    private float bigRadius, smallRadius;
    private Region lRegion, tRegion, rRegion, bRegion;
    /**
     * Scratch path shared by every findOnClick call and reset at its start, so the regions are
     * built one at a time.
     */
    private Path mBigpath;
    /**
     * True from a press that lands in a quadrant until ACTION_UP or ACTION_CANCEL; onDraw uses it
     * to choose between the pressed bitmap and the background.
     */
    private boolean isClick;
    /**
     * Last pressed quadrant: 0 left, 1 top, 2 right, 3 bottom, and -1 before any press. It is not
     * reset on release, so it and the tag keep the last direction.
     */
    private int position = -1;
    private int defId, leftId, topId, rightId, bottomId;
    private android.view.View.OnTouchListener listener;

    public SteeringView(Context context) {
        this(context, null);
    }

    public SteeringView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SteeringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initAttrs must run first, because init reads the width of the decoded background bitmap.
        initAttrs(context, attrs);
        init(context);
    }

    private void OnClick(MotionEvent event, int x, int y) {
        // Without a listener nothing is highlighted or forwarded, so the pad keeps showing its
        // background image.
        if (listener == null) {
            return;
        }

        // Regions are tested in left, top, right, bottom order and the first hit wins. The tag is
        // set before the listener runs, so the listener can read the direction with getTag.
        if (lRegion.contains(x, y)) {
            isClick = true;
            position = 0;
            invalidate();
            if (listener != null) {
                setTag(position);
                listener.onTouch(this, event);
            }
        } else if (tRegion.contains(x, y)) {
            isClick = true;
            position = 1;
            invalidate();
            if (listener != null) {
                setTag(position);
                listener.onTouch(this, event);

            }
        } else if (rRegion.contains(x, y)) {
            isClick = true;
            position = 2;
            invalidate();
            if (listener != null) {
                setTag(position);
                listener.onTouch(this, event);

            }
        } else if (bRegion.contains(x, y)) {
            isClick = true;
            position = 3;
            invalidate();
            if (listener != null) {
                setTag(position);
                listener.onTouch(this, event);

            }
        } else if (isClick) {
            setTag(position);
            listener.onTouch(this, event);
        }
    }


    /**
     * Builds the hit region for quadrant date (0 left, 1 top, 2 right, 3 bottom) from circles of
     * bigRadius and smallRadius around centerPoint, so those three must be set first.
     */
    private Region findOnClick(int date) {
        mBigpath.reset();
        Region region = new Region();
        // Android arc angles start at three o'clock and grow clockwise, so each 90° sweep covers
        // one side: 135–225 left, 225–315 top, -45–45 right, 45–135 bottom.
        float angle = 225;
        float xPx1 = 0, yPx1 = 0;

        if (date == 0) {
            angle = 135;
        } else if (1 == date) {
            angle = 225;
        } else if (2 == date) {
            angle = -45;
        } else if (3 == date) {
            angle = 45;
        }

        //绘制外弧
        mBigpath.addArc(centerPoint.x - bigRadius, centerPoint.y - bigRadius, centerPoint.x + bigRadius
                , centerPoint.y + bigRadius, angle, 90);


        float arcX = getArcX(smallRadius);
        float xPx = 0, yPx = 0;
        if (date == 0) {
            xPx = centerPoint.x - arcX;
            yPx = centerPoint.y - arcX;
        } else if (1 == date) {
            xPx = centerPoint.x + arcX;
            yPx = centerPoint.y - arcX;
        } else if (2 == date) {
            xPx = centerPoint.x + arcX;
            yPx = centerPoint.y + arcX;
        } else if (3 == date) {
            xPx = centerPoint.x - arcX;
            yPx = centerPoint.y + arcX;
        }
        // This joins the end of the outer arc to the inner circle at the same diagonal. For date 0
        // the outer arc ends at 225°, so the point is (cx - arcX, cy - arcX), up and to the left.
        mBigpath.lineTo(xPx, yPx);
        //绘制内弧
        mBigpath.addArc(centerPoint.x - smallRadius, centerPoint.y - smallRadius, centerPoint.x + smallRadius,
                centerPoint.y + smallRadius, angle, 90);

        if (date == 0) {
            xPx1 = centerPoint.x - arcX;
            yPx1 = centerPoint.y + arcX;
        } else if (1 == date) {
            xPx1 = centerPoint.x - arcX;
            yPx1 = centerPoint.y - arcX;
        } else if (2 == date) {
            xPx1 = centerPoint.x + arcX;
            yPx1 = centerPoint.y - arcX;
        } else if (3 == date) {
            xPx1 = centerPoint.x + arcX;
            yPx1 = centerPoint.y + arcX;
        }
        // The second edge runs along the quadrant's start diagonal, from the inner circle out to
        // the outer one; for date 0 that is the lower-left diagonal at 135°.
        mBigpath.moveTo(xPx1, yPx1);
        arcX = getArcX(bigRadius);
        xPx = 0;
        yPx = 0;

        if (date == 0) {
            xPx = centerPoint.x - arcX;
            yPx = centerPoint.y + arcX;
        } else if (1 == date) {
            xPx = centerPoint.x - arcX;
            yPx = centerPoint.y - arcX;
        } else if (2 == date) {
            xPx = centerPoint.x + arcX;
            yPx = centerPoint.y - arcX;
        } else if (3 == date) {
            xPx = centerPoint.x + arcX;
            yPx = centerPoint.y + arcX;
        }
        mBigpath.lineTo(xPx, yPx);

        RectF rectF1 = new RectF();

        // The path's bounds, truncated to ints, become the clip for setPath, so the region keeps
        // only the filled area of these contours inside that box.
        mBigpath.computeBounds(rectF1, true);

        Region videoWindowRegion = new Region((int) rectF1.left, (int) rectF1.top,
                (int) rectF1.right, (int) rectF1.bottom);
        region.setPath(mBigpath, videoWindowRegion);
        return region;
    }


    /**
     * 圆上45°方向的点相对圆心的x/y偏移(半径/根2)
     */
    private float getArcX(float radius) {
        // Example: radius 100 gives sqrt(5000) ≈ 70.71, the same as 100·cos 45°.
        return (float) Math.sqrt(radius * radius / 2);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        mBigpath = new Path();
        defRadius = defBitmap.getWidth() / 2.0f;
        // The touch ring lies between 62 dp and 15 dp inside the bitmap edge. For example, if
        // these convert to 124 px and 30 px and the bitmap is 400 px wide, defRadius 200 gives
        // bigRadius 170 and smallRadius 76.
        bigRadius = defRadius - ScreenUtils.dpToPx(context, 15.0f);
        smallRadius = defRadius - ScreenUtils.dpToPx(context, 62.0f);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Each image attribute falls back to a bundled drawable when it is not set. The id is kept
        // so the bitmap can be decoded again after a detach recycles it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SteeringView);

        defId = typedArray.getResourceId(R.styleable.SteeringView_SteeringView_background, R.drawable.cam_control_n);
        defBitmap = BitmapFactory.decodeResource(getResources(), defId);

        leftId = typedArray.getResourceId(R.styleable.SteeringView_SteeringView_image_left, R.drawable.cam_control_left);
        leftBitmap = BitmapFactory.decodeResource(getResources(), leftId);

        topId = typedArray.getResourceId(R.styleable.SteeringView_SteeringView_image_top, R.drawable.cam_control_up);
        topBitmap = BitmapFactory.decodeResource(getResources(), topId);

        rightId = typedArray.getResourceId(R.styleable.SteeringView_SteeringView_image_right, R.drawable.cam_control_right);
        rightBitmap = BitmapFactory.decodeResource(getResources(), rightId);

        bottomId = typedArray.getResourceId(R.styleable.SteeringView_SteeringView_image_bottom, R.drawable.cam_control_down);
        bottomBitmap = BitmapFactory.decodeResource(getResources(), bottomId);

        typedArray.recycle();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detach recycles all five bitmaps together, so checking the background alone shows
        // whether all of them need decoding again.
        if (defBitmap.isRecycled()) {
            defBitmap = BitmapFactory.decodeResource(getResources(), defId);
            leftBitmap = BitmapFactory.decodeResource(getResources(), leftId);
            topBitmap = BitmapFactory.decodeResource(getResources(), topId);
            rightBitmap = BitmapFactory.decodeResource(getResources(), rightId);
            bottomBitmap = BitmapFactory.decodeResource(getResources(), bottomId);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        defBitmap.recycle();
        leftBitmap.recycle();
        topBitmap.recycle();
        rightBitmap.recycle();
        bottomBitmap.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The pressed image replaces the background rather than drawing over it. Each image has
        // its top-left corner at the center minus defRadius on both axes.
        if (isClick) {
            if (2 == position) {
                canvas.drawBitmap(rightBitmap,
                        centerPoint.x - defRadius, centerPoint.y - defRadius, paint);
            } else if (3 == position) {
                canvas.drawBitmap(bottomBitmap, centerPoint.x - defRadius,
                        centerPoint.y - defRadius, paint);
            } else if (0 == position) {
                canvas.drawBitmap(leftBitmap, centerPoint.x - defRadius,
                        centerPoint.y - defRadius, paint);
            } else if (1 == position) {
                canvas.drawBitmap(topBitmap, centerPoint.x - defRadius,
                        centerPoint.y - defRadius, paint);
            }
        } else {
            canvas.drawBitmap(defBitmap, centerPoint.x - defRadius,
                    centerPoint.y - defRadius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measurement uses View's default, so the view's size comes from its layout params and not
        // from the bitmaps.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The center and the four regions are rebuilt on every size change; both drawing and touch
        // handling read them.
        centerPoint = new Point();
        centerPoint.x = w / 2;
        centerPoint.y = h / 2;

        // The order here matches position and onDraw: 0 left, 1 top, 2 right, 3 bottom.
        lRegion = findOnClick(0);
        tRegion = findOnClick(1);
        rRegion = findOnClick(2);
        bRegion = findOnClick(3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // ACTION_MOVE is ignored, so sliding into another quadrant does not move the highlight.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                OnClick(event, (int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                OnClick(event, (int) event.getX(), (int) event.getY());
                // The flag is cleared only after OnClick, so the release is still forwarded; the
                // redraw then restores the background.
                isClick = false;
                invalidate();
                break;
        }
        // Returning true for every event keeps this view the target for the rest of the gesture,
        // so UP and CANCEL arrive here.
        return true;
    }

    /**
     * The listener gets this view, whose tag holds the quadrant index as an Integer, together with
     * the raw MotionEvent for both the press and the release.
     */
    public void setListener( android.view.View.OnTouchListener listener) {
        this.listener = listener;
    }


}
