/*
 * Draws one row of weekday labels, splitting the width into seven equal columns and centring each
 * label horizontally and vertically. The labels come from the calendar_title string array at
 * construction and can be replaced with setWeekString.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.R;

/**
 * 星期显示自定义控件
 *
 */
public class WeekDayView extends View {

	/**
	 * Default labels, overwritten in the constructor by the resource array.
	 */
	private String weekString[] = {"日","一","二","三","四","五","六"};
	private Paint paint = new Paint();
	private DisplayMetrics mDisplayMetrics;
	
	public WeekDayView(Context context,AttributeSet attrs) {
		super(context,attrs);
		weekString = this.getResources().getStringArray(R.array.calendar_title);
		mDisplayMetrics = this.getResources().getDisplayMetrics();
		paint.setTextSize(ScreenUtils.spToPx(13));
		paint.setAntiAlias(true);
		paint.setColor(this.getResources().getColor(R.color.default_colorPrimary));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);

		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// For wrap_content (AT_MOST) the view takes 300 dp by 30 dp; the EXACTLY and UNSPECIFIED
		// modes keep the spec size.
		if (widthMode == MeasureSpec.AT_MOST) {
			width = (int) (mDisplayMetrics.density * 300);
		}

		if (heightMode == MeasureSpec.AT_MOST) {
			height = (int) (mDisplayMetrics.density * 30);
		}

		//设置view的宽、高
		setMeasuredDimension(width, height);
	}

	/**
	 * 绘制星期文字
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();

		int perWidth = width / 7;//七个星期，除以七即为平均一列的宽度

		for (int i = 0;i<weekString.length;i++){
			String string = weekString[i];
			// Example: width 700 gives columns 100 wide, so a 20-pixel label at i = 2 starts at
			// 200 + 40 = 240.
			int xPos= perWidth * i + (perWidth - (int)paint.measureText(string)) / 2;
			// ascent is negative, so subtracting the mean of ascent and descent lowers the
			// baseline until the glyphs are centred on height / 2.
			int yPos= (int) (height/2 - (paint.ascent() + paint.descent()) / 2);//文本垂直居中的基线位置
			canvas.drawText(string, xPos, yPos,paint);//绘制文本
		}
	}

	public void setWeekString(String[] weekString){
		this.weekString=weekString;
	}
}
