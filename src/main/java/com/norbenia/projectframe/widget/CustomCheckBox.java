/*
 * A checkbox that resizes its compound drawables to sizes given in XML attributes. During
 * construction it reads eight dimensions, a width and a height for each side, and gives each
 * side's existing drawable explicit bounds before setting the drawables again. A side with no
 * drawable, or with a zero width or height, keeps the bounds it already had.
 */
package com.norbenia.projectframe.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.norbenia.projectframe.R;

/**
 * @desc : 自定义CheckBox，可设置四周drawable的宽高
 */
public class CustomCheckBox extends AppCompatCheckBox {

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init runs after super, so drawables set from XML by the superclass already exist when
        // their bounds are changed.
        init(context, attrs);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    //左边drawable
    protected int drawableLeftWidth = 0;
    protected int drawableLeftHeight = 0;
    //上部drawable
    protected int drawableTopWidth = 0;
    protected int drawableTopHeight = 0;
    //右边drawable
    protected int drawableRightWidth = 0;
    protected int drawableRightHeight = 0;
    //底部drawable
    protected int drawableBottomWidth = 0;
    protected int drawableBottomHeight = 0;

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);

        // getDimensionPixelOffset truncates to whole pixels, and unset attributes give 0.
        drawableLeftWidth = a.getDimensionPixelOffset(R.styleable.CustomTextView_drawableLeftWidth, 0);
        drawableLeftHeight = a.getDimensionPixelOffset(R.styleable.CustomTextView_drawableLeftHeight, 0);
        drawableTopWidth = a.getDimensionPixelOffset(R.styleable.CustomTextView_drawableTopWidth, 0);
        drawableTopHeight = a.getDimensionPixelOffset(R.styleable.CustomTextView_drawableTopHeight, 0);
        drawableRightWidth = a.getDimensionPixelOffset(R.styleable.CustomTextView_drawableRightWidth, 0);
        drawableRightHeight = a.getDimensionPixelOffset(R.styleable.CustomTextView_drawableRightHeight, 0);
        drawableBottomWidth = a.getDimensionPixelOffset(R.styleable.CustomTextView_drawableBottomWidth, 0);
        drawableBottomHeight = a.getDimensionPixelOffset(R.styleable.CustomTextView_drawableBottomHeight, 0);

        // The array is ordered left, top, right, bottom, which is the order used below.
        Drawable[] ds = getCompoundDrawables();
        // Both sizes must be positive; setting only one of them leaves that side unchanged.
        if (ds[0] != null && drawableLeftWidth > 0 && drawableLeftHeight > 0)
            ds[0].setBounds(0, 0, drawableLeftWidth, drawableLeftHeight);
        if (ds[1] != null && drawableTopWidth > 0 && drawableTopHeight > 0)
            ds[1].setBounds(0, 0, drawableTopWidth, drawableTopHeight);
        if (ds[2] != null && drawableRightWidth > 0 && drawableRightHeight > 0)
            ds[2].setBounds(0, 0, drawableRightWidth, drawableRightHeight);
        if (ds[3] != null && drawableBottomWidth > 0 && drawableBottomHeight > 0)
            ds[3].setBounds(0, 0, drawableBottomWidth, drawableBottomHeight);
        // setCompoundDrawables uses each drawable's current bounds as given, so the sizes set
        // above take effect.
        setCompoundDrawables(ds[0], ds[1], ds[2], ds[3]);

        // Recycled only after all attributes have been read.
        a.recycle();
    }
}
