/*
 * Draws each rectangle in the lines list as an outline in the primary colour with a six-dp stroke,
 * in list order on every draw, and stores the view's size whenever it changes.
 */
package com.welnetra.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.R;
import com.welnetra.common.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayerView extends View {
    private static final String TAG = "PlayerView";

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the stroke paint drawLine uses; it is called from the three-argument constructor.
     */
    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(context,R.color.default_colorPrimary));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ScreenUtils.dpToPx(context,6.0F));
    }

    private Paint paint;
    /**
     * Rectangles outlined on each draw, in list order; the list starts empty.
     */
    private List<RectF> lines = new ArrayList<>();
    private void startAnimator(){
        ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
        animator.addUpdateListener(valueAnimator -> {

        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.log(TAG,"onDraw");
        drawLine(canvas);
    }

    /**
     * Each rectangle's outline is centred on its edges, so half the stroke lies outside the given
     * bounds.
     */
    private void drawLine(Canvas canvas){
        for (RectF rectF:lines){
            canvas.drawRect(rectF,paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.log(TAG,"onMeasure");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        Logger.log(TAG,"onSizeChanged");
        // Keeps the latest size from the layout pass, not from measurement.
        width = w;
        height = h;
    }

    private int width;
    private int height;
}
