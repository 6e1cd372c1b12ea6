/*
 * Draws a line chart of sensor readings with axes, tick marks, dashed grid lines, x and y value
 * labels, a title and unit header, and a gradient-filled area under the data line.
 * `calculationUnit` derives the pixel size of one x interval and one y band from the view size and
 * axis ranges. It runs on every size change and from `setCoordinateY`/`setCoordinateMinY`, but not
 * from `setCoordinateX`/`setCoordinateMinX`, so those X setters need to be followed by one of the
 * Y setters or a layout pass. `onDraw` paints axes, then text, then the data line, and all three
 * share `mCoordinatePaint`, so each stage resets colour, size and path effect itself. With no data
 * only a placeholder text and the header are drawn.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.R;
import com.welnetra.common.util.ScreenUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StatisticalChartView extends View {

    private Context context;

    private final static String TAG = "StatisticalChartView";

    /**
     * Shared by axes, labels and the data line; any attribute a stage relies on must be set by
     * that stage.
     */
    private Paint mCoordinatePaint;
    /**
     *  label 文本矩形
     */
    private Rect mTextRect;

    /**
     * label margin
     */
    private int mOffSetX, mTextOffset, dataTextOffset;

    /**
     * x/y 轴刻度间隔
     */
    private int intervalX, intervalY;

    /**
     * x 轴刻度数量, y 轴每格数值
     */
    private float mSumX, mSumY;

    /**
     * Pixel width of one x tick interval and pixel height of one y grid band, filled by
     * calculationUnit.
     */
    private float mUnitWidth, mUnitHeight;

    private List<SensorData> datas;

    /**
     * emptyStr is the placeholder centred in the view when there are no readings.
     */
    private String dataType, unitText, emptyStr = "暂无数据";

    /**
     * coordinateX and coordinateY are the axis maxima in chart units; when set through the setters
     * they are already divided by the current type's offsets.
     */
    private float coordinateX, coordinateY, coordinateWidth, coordinateMinY;

    private float dataTypeSize, unitSize, textSize;

    private Path dataPath;

    private int coordinateMinX;

    private int dataLineColor, coordinateColor, textColor, typeColor, unitColor;

    private Paint mShadowPaint;

    private Path shadowPath;

    /**
     * Month prefix used only by WATER x-axis labels, printed as "month/value".
     */
    private int waterMonth;

    /**
     * decimal1 ("0.0#") prints one or two decimals and is used for HCHO and TVOC; decimal2
     * ("#0.0") prints exactly one decimal. Both round half up.
     */
    private DecimalFormat decimal1, decimal2;

    public void setUnitText(String unitText) {
        this.unitText = unitText;
        invalidate();
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
        invalidate();
    }

    public void setEmptyText(String emptyText){
        this.emptyStr = emptyText;
        invalidate();
    }

    public void setCoordinateX(float coordinateX) {
        // A zero falls back to 24 before dividing by the type's x offset, so setType should come
        // first; this setter does not recompute the layout.
        this.coordinateX = (coordinateX == 0 ? 24 : coordinateX) / type.getXUnitOffset();
    }



    public void setCoordinateY(float coordinateY) {
        // A zero falls back to 30. The recompute uses the measured size, which is zero before the
        // first measure; onSizeChanged replaces those values later.
        this.coordinateY = (coordinateY == 0 ? 30 : coordinateY) / type.getYUnitOffset();
        calculationUnit(getMeasuredWidth(), getMeasuredHeight());
    }

    public void setCoordinateMinX(int coordinateMinX) {
        this.coordinateMinX = coordinateMinX;
    }

    public void setCoordinateMinY(float coordinateMinY) {
        this.coordinateMinY = coordinateMinY;
        calculationUnit(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Readings are copied into the view's own list, so later changes to the caller's list do not
     * affect the chart until setData is called again.
     */
    public void setData(List<SensorData> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        invalidate();
    }

    private SensorType type = SensorType.PM25;

    /**
     * Replaces the title and unit with the type's own values, so custom text from setDataType or
     * setUnitText must be applied after this call.
     */
    public void setType(SensorType type) {
        this.type = type;
        dataType = type.getTypeName();
        unitText = type.getTypeUnit();
        invalidate();
    }

    public void setWaterMonth(int waterMonth){
        this.waterMonth = waterMonth;
    }


    public StatisticalChartView(Context context) {
        this(context, null);
    }

    public StatisticalChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView runs after initAttrs and overwrites the title and unit read from XML with the
     * default type's name and unit.
     */
    public StatisticalChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttrs(context, attrs);
        initView(context);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Axis maxima are read as plain integers here, with no division by the type's offsets as
        // the setters apply.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StatisticalChartView);
        dataType = array.getString(R.styleable.StatisticalChartView_sc_data_type);
        dataTypeSize = array.getDimension(R.styleable.StatisticalChartView_sc_data_type_text_size, 14.0f);
        unitText = array.getString(R.styleable.StatisticalChartView_sc_unit_text);
        typeColor = array.getColor(R.styleable.StatisticalChartView_sc_type_color,
                ContextCompat.getColor(context, R.color.color_000000));
        unitColor = array.getColor(R.styleable.StatisticalChartView_sc_unit_color,
                ContextCompat.getColor(context, R.color.color_000000));
        unitSize = array.getDimension(R.styleable.StatisticalChartView_sc_unit_text_size, 12.0f);
        textColor = array.getColor(R.styleable.StatisticalChartView_sc_text_color,
                ContextCompat.getColor(context, R.color.color_000000));
        textSize = array.getDimension(R.styleable.StatisticalChartView_sc_text_size, 12.0f);
        coordinateColor = array.getColor(R.styleable.StatisticalChartView_sc_coordinate_color,
                ContextCompat.getColor(context, R.color.color_000000));
        coordinateWidth = array.getDimension(R.styleable.StatisticalChartView_sc_coordinate_width, 2.0f);
        dataLineColor = array.getColor(R.styleable.StatisticalChartView_sc_data_line_color,
                ContextCompat.getColor(context, R.color.color_000000));
        intervalX = array.getInteger(R.styleable.StatisticalChartView_sc_interval_x, 1);
        intervalY = array.getInteger(R.styleable.StatisticalChartView_sc_interval_y, 1);
        coordinateX = array.getInteger(R.styleable.StatisticalChartView_sc_coordinate_x, 24);
        coordinateY = array.getInteger(R.styleable.StatisticalChartView_sc_coordinate_y, 30);
        array.recycle();
    }

    private void initView(Context context) {
        if (isHardwareAccelerated()) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        dataType = type.getTypeName();
        unitText = type.getTypeUnit();
        datas = new ArrayList<>();
        mCoordinatePaint = new Paint();
        mCoordinatePaint.setAntiAlias(true);
        mShadowPaint = new Paint();
        // Dashes of 6 on, 6 off, used for the horizontal grid lines.
        pathEffect = new DashPathEffect(new float[]{6, 6}, 0);
        mTextRect = new Rect();
        dataPath = new Path();
        shadowPath = new Path();
        decimal1 = new DecimalFormat("0.0#");
        decimal1.setRoundingMode(RoundingMode.HALF_UP);
        decimal2 = new DecimalFormat("#0.0");
        decimal2.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * Worked example at density 1 with no padding: w=1000, coordinateX=24, min 0, intervalX=1
     * gives mSumX=24, and mUnitWidth = (1000-24-12-6-25*2)/24 ≈ 37.8. h=600 with intervalY=5 and
     * line width 2 gives mUnitHeight = (600-50-24-6-10)/5 = 102. mSumY is the value per band, e.g.
     * (30-0)/5 = 6.
     */
    private void calculationUnit(int w, int h) {
        mOffSetX = ScreenUtils.dpToPx(context,12);
        mTextOffset = ScreenUtils.dpToPx(context,24);
        dataTextOffset = ScreenUtils.dpToPx(context,50);

        mSumX = (coordinateX - coordinateMinX) * 1.0f / intervalX;
        mSumY = (coordinateY - coordinateMinY) * 1.0f / intervalY;
        int offsetInterval = ScreenUtils.dpToPx(context,6);
        mUnitWidth = ((w - getPaddingStart() - getPaddingEnd())
                - mTextOffset - mOffSetX - offsetInterval - (1 + mSumX) * coordinateWidth) / mSumX;
        mUnitHeight = ((h - dataTextOffset - getPaddingTop() - getPaddingBottom())
                - mTextOffset - offsetInterval - intervalY * coordinateWidth) / intervalY;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout metrics depend on the size, so they are rebuilt whenever it changes.
        calculationUnit(w, h);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private PathEffect pathEffect;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas.isHardwareAccelerated()) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        // The data line is drawn last so it lies over the grid.
        drawCoordinate(canvas);
        drawText(canvas);
        drawDataLines(canvas);
    }

    /**
     * 绘制坐标
     *
     * @param canvas
     */
    private void drawCoordinate(Canvas canvas) {
        mCoordinatePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mCoordinatePaint.setColor(coordinateColor);
        mCoordinatePaint.setPathEffect(null);
        mCoordinatePaint.setStrokeWidth(coordinateWidth);
        // Axes, ticks and grid are only drawn when there is at least one reading.
        if (!datas.isEmpty()) {
            //绘制横坐标
            canvas.drawLine(getPaddingStart() + mTextOffset,
                    getMeasuredHeight() - getPaddingBottom() - mTextOffset,
                    getMeasuredWidth() - getPaddingEnd(),
                    getMeasuredHeight() - getPaddingBottom() - mTextOffset,
                    mCoordinatePaint);
            //绘制纵坐标
            canvas.drawLine(getPaddingStart() + mTextOffset,
                    getMeasuredHeight() - getPaddingBottom() - mTextOffset,
                    getPaddingStart() + mTextOffset,
                    getPaddingTop() + dataTextOffset,
                    mCoordinatePaint);
            //绘制横坐标轴线
            for(int i=0;i<=mSumX;i++){
                // Ticks run from i=0 to mSumX inclusive (mSumX+1 ticks), hang 3dp below the x axis
                // and start mOffSetX right of the y axis.
                canvas.drawLine(getPaddingStart() + mTextOffset + mOffSetX + i * mUnitWidth,
                        getMeasuredHeight() - getPaddingBottom() - mTextOffset + ScreenUtils.dpToPx(context,3),
                        getPaddingStart() + mTextOffset + mOffSetX + i * mUnitWidth,
                        getMeasuredHeight() - getPaddingBottom() - mTextOffset,
                        mCoordinatePaint);
            }

            //绘制纵坐标轴线
            mCoordinatePaint.setPathEffect(pathEffect);

            // Grid lines for bands 1..intervalY step up by one band height plus one line width,
            // matching the intervalY*coordinateWidth that calculationUnit subtracts.
            for (int i = 1; i < intervalY + 1; i++) {
                canvas.drawLine(getPaddingStart() + mTextOffset,
                        getMeasuredHeight() - getPaddingBottom() - mTextOffset - i * coordinateWidth - i * mUnitHeight,
                        getMeasuredWidth() - getPaddingEnd(),
                        getMeasuredHeight() - getPaddingBottom() - mTextOffset - i * coordinateWidth - i * mUnitHeight,
                        mCoordinatePaint);
            }
        }

    }

    /**
     * 绘制数值文本
     *
     * @param canvas
     */
    private void drawText(Canvas canvas) {
        if (!datas.isEmpty()) {
            for (int i = 0; i <= mSumX; i++) {

                String text;
                // WATER labels are "month/day"; every label but the last adds coordinateMinX, and
                // the last uses intervalX*i alone.
                if(type == SensorType.WATER ){
                    if(i == mSumX){
                        text = waterMonth+"/"+( intervalX * i);
                    }else {
                        text = waterMonth+"/"+( intervalX * i + coordinateMinX);
                    }

                }else {
                    // Other types label hours from 0 in steps of intervalX, without
                    // coordinateMinX.
                    text = intervalX * i + "h";
                }

                mCoordinatePaint.setColor(textColor);
                mCoordinatePaint.setTextSize(textSize);
                mCoordinatePaint.setPathEffect(null);
                mCoordinatePaint.getTextBounds(text, 0, text.length(), mTextRect);
                canvas.drawText(text,
                        getPaddingStart() + mTextOffset + mOffSetX - mTextRect.width() * 1.0f / 2
                                + i * mUnitWidth,
                        getMeasuredHeight() - getPaddingBottom(),
                        mCoordinatePaint);
            }
            mCoordinatePaint.getTextBounds(type.getDataType(), 0, type.getDataType().length(), mTextRect);
            for (int j = 0; j <= intervalY; j++) {
                //计算Y坐标数值轴
                float value = mSumY * j + coordinateMinY;
                String text = "";
                // Sleep charts show words instead of numbers for j 0 to 2; any higher j gets an
                // empty label.
                if(type == SensorType.RADAR_SLEEP){
                    if(j == 2){
                        text = "深睡";
                    }else if(j == 1){
                        text = "浅睡";
                    }else if(j == 0){
                        text = "清醒";
                    }
                }else if(type == SensorType.HCHO || type == SensorType.TVOC){
                    text = decimal1.format(value);
                }else {
                    // For finite floats String.valueOf always has a '.', so decimal2 formatting
                    // applies: 6.0 becomes "6.0" and is trimmed to "6", and 12.25 rounds to
                    // "12.3".
                    if(String.valueOf(value).contains(".")){
                        text = decimal2.format(value).trim();
                        if(text.equals(".0")){
                            text = "0";
                        }else if(text.endsWith(".0")){
                            text = text.substring(0, text.length() - 2);
                        }
                    }else {
                        text = value+"";
                        text = text.trim();
                    }
                }

                mCoordinatePaint.setColor(textColor);
                mCoordinatePaint.setTextSize(textSize);
                mCoordinatePaint.setPathEffect(null);
                mCoordinatePaint.getTextBounds(text, 0, text.length(), mTextRect);
                // Labels are right-aligned 3dp left of the y axis and lowered by half their height
                // so they centre on their grid line.
                canvas.drawText(text,
                        getPaddingStart() + mTextOffset - mTextRect.width() -ScreenUtils.dpToPx(context,3),
                        getMeasuredHeight() - getPaddingBottom() -   mTextOffset - j * coordinateWidth - j * mUnitHeight + mTextRect.height() * 1.0f / 2,
                        mCoordinatePaint);
            }
        } else {
            // With no data the placeholder replaces the labels, but the header below is still
            // drawn.
            drawEmptyText(canvas);
        }

        if (!TextUtils.isEmpty(dataType) && !TextUtils.isEmpty(unitText)) {
            // Bounds are measured with the paint's current size before dataTypeSize is set, and
            // that height places the title baseline 6dp below the top padding.
            mCoordinatePaint.getTextBounds(dataType, 0, dataType.length(), mTextRect);
            mCoordinatePaint.setTextSize(dataTypeSize);
            mCoordinatePaint.setColor(typeColor);
            mCoordinatePaint.setPathEffect(null);

            canvas.drawText(dataType,
                    getPaddingStart(),
                    getPaddingTop() + mTextRect.height() + ScreenUtils.dpToPx(context,6),
                    mCoordinatePaint);
            // The unit line sits 8dp below the title height; sleep charts have no unit line.
            if(type != SensorType.RADAR_SLEEP) {
                int unitHeight = mTextRect.height() + ScreenUtils.dpToPx(context,8);
                mCoordinatePaint.getTextBounds(unitText, 0, unitText.length(), mTextRect);
                mCoordinatePaint.setTextSize(unitSize);
                mCoordinatePaint.setColor(unitColor);
                canvas.drawText(unitText,
                        getPaddingStart(),
                        getPaddingTop() + unitHeight + mTextRect.height(),
                        mCoordinatePaint);
            }
        }
    }

    /**
     * Builds two paths per frame: the stroked data polyline and a closed polygon under it for the
     * gradient fill.
     */
    private void drawDataLines(Canvas canvas) {
        mCoordinatePaint.setColor(dataLineColor);
        mCoordinatePaint.setStyle(Paint.Style.STROKE);
        mCoordinatePaint.setPathEffect(null);
        dataPath.reset();
        shadowPath.reset();
        if (!datas.isEmpty()) {
            Logger.log(TAG, "coordinateY: "+ coordinateY+"  intervalY: "+intervalY);
            for (int i = 0; i < datas.size(); i++) {
                SensorData data = datas.get(i);
                // computeRate and computeScore return positions in tick intervals and grid bands,
                // which are scaled here by mUnitWidth and by mUnitHeight plus one line width.
                float valueX = data.computeRate(intervalX, coordinateMinX, type);
                float valueY = data.computeScore(coordinateY - coordinateMinY, intervalY, coordinateMinY, type);
                Logger.log(TAG, "valueX: "+ valueX +"  valueY: "+valueY+"  hcho: "+data.getHcho());
                // The shadow starts on the x axis under the first point and rises to it, so the
                // filled area is bounded by the axis.
                if (i == 0) {
                    dataPath.moveTo(getPaddingStart() + mTextOffset + mOffSetX + mUnitWidth * valueX,
                            getMeasuredHeight() - getPaddingBottom() - mTextOffset - coordinateWidth * valueY - mUnitHeight * valueY);
                    shadowPath.moveTo(getPaddingStart() + mTextOffset + mOffSetX + mUnitWidth * valueX,
                            getMeasuredHeight() - getPaddingBottom() - mTextOffset);
                    shadowPath.lineTo(getPaddingStart() + mTextOffset + mOffSetX + mUnitWidth * valueX,
                            getMeasuredHeight() - getPaddingBottom() - mTextOffset - coordinateWidth * valueY - mUnitHeight * valueY);
                } else {
                    dataPath.lineTo(getPaddingStart() + mTextOffset + mOffSetX + mUnitWidth * valueX,
                            getMeasuredHeight() - getPaddingBottom() - mTextOffset - coordinateWidth * valueY - mUnitHeight * valueY);
                    shadowPath.lineTo(getPaddingStart() + mTextOffset + mOffSetX + mUnitWidth * valueX,
                            getMeasuredHeight() - getPaddingBottom() - mTextOffset - coordinateWidth * valueY - mUnitHeight * valueY);
                    // After the last point the shadow drops back to the axis and closes; a single
                    // reading never reaches this branch.
                    if(i == datas.size() - 1){
                        shadowPath.lineTo(getPaddingStart() + mTextOffset + mOffSetX + mUnitWidth * valueX,
                                getMeasuredHeight() - getPaddingBottom() - mTextOffset);
                        shadowPath.close();
                    }

                }
            }
            canvas.drawPath(dataPath, mCoordinatePaint);
            // A new vertical gradient each frame, running from the line colour at the view top to
            // transparent at the x axis.
            mShadowPaint.setShader(new LinearGradient(
                    getPaddingStart() + mTextOffset, 0,
                    getPaddingStart() + mTextOffset, getMeasuredHeight() - getPaddingBottom() - mTextOffset,
                    dataLineColor, Color.TRANSPARENT,
                    Shader.TileMode.CLAMP));
            canvas.drawPath(shadowPath, mShadowPaint);

        }
    }


    /**
     * Canvas绘制空文本
     */
    private void drawEmptyText(Canvas canvas) {
        // A copy of the shared paint, so centring the text does not leak into later drawing; it
        // keeps the current text size and colour.
        Paint textPaint = new Paint(mCoordinatePaint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // 计算文字高度
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // 计算文字baseline
        float textBaseY = getHeight() - (getHeight() - fontHeight) / 2 - fontMetrics.bottom;
        canvas.drawText(emptyStr, (float) (getWidth() * 0.5), textBaseY, textPaint);
    }

}
