/*
 * Draws a background image overlaid with a grid of filled line rectangles and lets the user drag
 * out a rectangle of cells on it. onSizeChanged computes the cell size and the line rectangles.
 * onDraw paints the bitmap, then the grid, then the selection, and onTouchEvent turns a drag into
 * grid indices through calculationPoint. Redrawing during a drag and reporting on release happen
 * only in edit mode, set through setEdit, and the result goes to an OnRectSelectListener.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnetra.common.R;

import java.util.ArrayList;
import java.util.List;

public class CoordinateView extends View {
    private static final String TAG = "CoordinateView";
    /**
     * Row count; calculationUnit builds one more horizontal line than there are rows.
     */
    private int hNum;
    private float hSize;
    private List<RectF> hLines;
    private Bitmap bgBitmap;
    private Paint mPaint;
    /**
     * Touch-down point in view coordinates; each move is measured against it, so the selection
     * always spans from where the finger went down.
     */
    float startX = 0.0f;
    float startY = 0.0f;
    private int lineColor;
    private float lineWidth;
    private int selectedColor;
    private boolean mIsSelected;
    private float wSize;
    private List<RectF> wLines;
    private int wNum;
    /**
     * unitSizeW and unitSizeH are the pixel size of one cell without its lines, set in
     * calculationUnit.
     */
    private float unitW, unitSizeH;
    private float unitH, unitSizeW;

    /**
     * Holds at most one rectangle in grid indices, since calculationPoint clears the list before
     * adding. The corners stay in drag order, so left may exceed right.
     */
    private List<Rect> mSelectedRect;
    private boolean isEdit;

    public CoordinateView(Context context) {
        this(context, null);
    }

    public CoordinateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoordinateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initArrts(context, attrs);
        initView(context);
    }

    /**
     * Maps a pixel to the nearest grid line by dividing by the pitch of one cell plus one line and
     * rounding. With a pitch of 99.8, x = 500 gives round(5.01) = 5. A selection is stored only
     * when both the column and the row differ. A purely horizontal or vertical drag clears
     * mIsSelected but leaves the previous rectangle in the list.
     */
    private void calculationPoint(float startX, float startY, float endX, float endY) {
        int startW = Math.round((startX - getPaddingStart()) / (lineWidth + unitSizeW));
        int startH = Math.round((startY - getPaddingTop()) / (lineWidth + unitSizeH));
        int endW = Math.round((endX - getPaddingStart()) / (lineWidth + unitSizeW));
        int endH = Math.round((endY - getPaddingTop()) / (lineWidth + unitSizeH));

        if (!(startW == endW) && !(startH == endH)) {
            mSelectedRect.clear();
            Rect rect = new Rect();
            rect.left = startW;
            rect.top = startH;
            rect.right = endW;
            rect.bottom = endH;
            mSelectedRect.add(rect);
            mIsSelected = true;
        } else {
            mIsSelected = false;
        }
    }

    /**
     * Column count is wSize / unitW truncated, so 10 / 3 gives 3. Cell width is the content width
     * minus wNum + 1 line widths, split evenly: width 1000, no padding, line width 2 and 10
     * columns give (1000 - 22) / 10 = 97.8. Line i starts at padding + i * (cell + line), so the
     * last line ends exactly at the content's right edge.
     */
    private void calculationUnit(int width, int height) {
        wLines = new ArrayList<>();
        hLines = new ArrayList<>();
        wNum = (int) (wSize / unitW);
        hNum = (int) (hSize / unitH);
        unitSizeW = (width - getPaddingStart() - getPaddingEnd() - lineWidth * (wNum + 1)) / wNum;
        unitSizeH = (height - getPaddingTop() - getPaddingBottom() - lineWidth * (hNum + 1)) / hNum;
        for (int i = 0; i < wNum + 1; i++) {
            RectF rectF = new RectF();
            rectF.left = getPaddingStart() + unitSizeW * i + i * lineWidth;
            rectF.top = getPaddingTop();
            rectF.right = rectF.left + lineWidth;
            rectF.bottom = height - getPaddingBottom();
            wLines.add(rectF);
        }
        for (int i = 0; i < hNum + 1; i++) {
            RectF rectF = new RectF();
            rectF.left = getPaddingStart();
            rectF.top = getPaddingTop() + unitSizeH * i + i * lineWidth;
            rectF.right = width - getPaddingEnd();
            rectF.bottom = rectF.top + lineWidth;
            hLines.add(rectF);
        }
    }

    /**
     * Scales the whole background to the content area, ignoring its aspect ratio, and draws it at
     * the padding offset.
     */
    private void drawBitmap(Canvas canvas) {
        canvas.drawBitmap(Bitmap.createScaledBitmap(bgBitmap, getMeasuredWidth() - getPaddingStart() - getPaddingEnd(),
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), true), getPaddingStart(), getPaddingTop(), null);
    }

    private void drawCoordinate(Canvas canvas) {
        mPaint.setColor(lineColor);
        for (int i = 0; i < wLines.size(); i++) {
            canvas.drawRect(wLines.get(i), mPaint);
        }
        for (int i = 0; i < hLines.size(); i++) {
            canvas.drawRect(hLines.get(i), mPaint);
        }
    }

    /**
     * Converts grid indices back to pixels through the line rectangles. The fill runs from the
     * outer edge of the first line to the outer edge of the last, so it covers those lines too.
     * Column indices are clamped to the existing lines and the bottom index is capped at the last
     * row line, since a drag past the grid's edge can round beyond it.
     */
    private void drawRect(Canvas canvas) {
        mPaint.setColor(selectedColor);
        for (int i = 0; i < mSelectedRect.size(); i++) {
            canvas.drawRect(wLines.get(Math.max(0, Math.min(mSelectedRect.get(i).left, wLines.size() - 1))).left,
                    hLines.get(mSelectedRect.get(i).top).top,
                    wLines.get(Math.max(0, Math.min(mSelectedRect.get(i).right, wLines.size() - 1))).right,
                    hLines.get(mSelectedRect.get(i).bottom >= hLines.size() ? (hLines.size() - 1) : mSelectedRect.get(i).bottom).bottom, mPaint);
        }
    }


    /**
     * Defaults give a line width of 2 pixels and a 10 by 10 grid of unit cells.
     */
    private void initArrts(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CoordinateView);
        lineColor = typedArray.getColor(R.styleable.CoordinateView_cv_line_color, androidx.core.content.ContextCompat.getColor(context, R.color.area_line));
        lineWidth = typedArray.getDimension(R.styleable.CoordinateView_cv_line_width, 2);
        selectedColor = typedArray.getColor(R.styleable.CoordinateView_cv_selected_color, androidx.core.content.ContextCompat.getColor(context, R.color.colorPrimary_a));
        wSize = typedArray.getFloat(R.styleable.CoordinateView_cv_width_size, 10);
        hSize = typedArray.getFloat(R.styleable.CoordinateView_cv_height_size, 10);
        unitW = typedArray.getFloat(R.styleable.CoordinateView_cv_width_unit, 1);
        unitH = typedArray.getFloat(R.styleable.CoordinateView_cv_height_unit, 1);
        typedArray.recycle();
    }

    private void initView(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(lineColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(lineWidth);
        mSelectedRect = new ArrayList<>();
        // Decoded once here and scaled again on each draw.
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam_bg_detection);
    }

    public boolean isEdit() {
        return isEdit;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBitmap(canvas);
        drawCoordinate(canvas);
        // True only after a drag that changed both the column and the row; otherwise only the
        // bitmap and grid are drawn.
        if (mIsSelected) {
            drawRect(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The line rectangles depend on the final size, so calculationUnit must run here before the
     * first onDraw, which reads wLines and hLines.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculationUnit(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, so this view keeps receiving MOVE and UP after DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The selection is recalculated even outside edit mode; only the redraw depends on
                // isEdit.
                calculationPoint(startX, startY, event.getX(), event.getY());
                if (isEdit) {
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // min and max order the corners, so a drag up or to the left still reports left <=
                // right and top <= bottom. select is false when the last move changed only one
                // axis.
                if (listener != null && isEdit && !mSelectedRect.isEmpty()) {
                    Rect rect = this.mSelectedRect.get(0);
                    // grid indices are reported scaled by 10
                    this.listener.onRectSelected(Math.min(rect.left, rect.right) * 10, Math.min(rect.top, rect.bottom) * 10, Math.max(rect.left, rect.right) * 10, Math.max(rect.top, rect.bottom) * 10, mIsSelected);
                }
                break;
        }
        return true;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public interface OnRectSelectListener {
        void onRectSelected(float left, float top, float right, float bottom, boolean select);
    }

    private OnRectSelectListener listener;

    public void setListener(OnRectSelectListener listener) {
        this.listener = listener;
    }
}
