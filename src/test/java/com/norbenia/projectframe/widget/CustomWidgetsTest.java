package com.norbenia.projectframe.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomWidgetsTest {

    @Test
    public void compoundDrawablesTakeTheSizesTheLayoutGives() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.drawableLeft, "@android:drawable/ic_menu_add")
                .addAttribute(android.R.attr.drawableTop, "@android:drawable/ic_menu_add")
                .addAttribute(android.R.attr.drawableBottom, "@android:drawable/ic_menu_add")
                .addAttribute(R.attr.drawableLeftWidth, "12px")
                .addAttribute(R.attr.drawableLeftHeight, "8px")
                .addAttribute(R.attr.drawableTopWidth, "20px")
                .addAttribute(R.attr.drawableBottomWidth, "5px")
                .addAttribute(R.attr.drawableBottomHeight, "6px")
                .build();
        // Both widgets read the same attributes, so they must size their drawables alike.
        TextView[] views = {new CustomTextView(activity, attrs), new CustomRadioBtn(activity, attrs)};
        for (TextView view : views) {
            // The array order is left, top, right, bottom.
            Drawable[] drawables = view.getCompoundDrawables();
            // Width 12 and height 8 are both given, so the bounds are 12x8 px.
            assertEquals(new Rect(0, 0, 12, 8), drawables[0].getBounds());
            // a width without a height keeps the drawable's own size
            Drawable plain = activity.getDrawable(android.R.drawable.ic_menu_add);
            assertEquals(new Rect(0, 0, plain.getIntrinsicWidth(), plain.getIntrinsicHeight()), drawables[1].getBounds());
            assertEquals(new Rect(0, 0, 5, 6), drawables[3].getBounds());
            // No right drawable was set.
            assertNull(drawables[2]);
        }
    }

    @Test
    public void percentChildrenAreSizedFromTheParentAndRestoredAfterLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PercentLinearLayout layout = new PercentLinearLayout(activity);
        // 10 px of padding on each side leaves 200 px of content width, which is the base for the
        // percentages.
        layout.setPadding(10, 0, 10, 0);
        View half = new View(activity);
        layout.addView(half, layout.generateLayoutParams(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_height, "20px")
                .addAttribute(R.attr.layout_widthPercent, "50%")
                .addAttribute(R.attr.layout_marginLeftPercent, "10%")
                .build()));
        View fixed = new View(activity);
        layout.addView(fixed, layout.generateLayoutParams(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "30px")
                .addAttribute(android.R.attr.layout_height, "20px")
                .build()));

        layout.measure(View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // 50% of 200 px of content = 100 px.
        assertEquals(100, half.getMeasuredWidth());
        assertEquals(30, fixed.getMeasuredWidth());
        layout.layout(0, 0, 220, 100);
        // The left edge is 10 px of padding plus a margin of 10% of 200 px (20 px), so it sits at
        // 30.
        assertEquals(30, half.getLeft());
        // 30 + 100 px of width = 130, because the fixed child has no margin.
        assertEquals(130, fixed.getLeft());
        PercentLinearLayout.LayoutParams params = (PercentLinearLayout.LayoutParams) half.getLayoutParams();
        // The percent sizes go into the params only for measure and layout, and the original
        // values (0) are put back afterwards.
        assertEquals(0, params.width);
        assertEquals(0, params.leftMargin);
    }
}
