/*
 * Builds custom Toasts with an icon above a line of text. showWithIcon and showImageToast take a
 * drawable resource and showMessageToast takes a bitmap. Each wraps its image in an ImageView and
 * hands it to show, which builds the rounded dark panel and displays it.
 */
package com.welnetra.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 带图标的 Toast：图标在上、文字在下
 */
public class ToastUtil {

    public static void showWithIcon(Context context, int drawableRes, String text) {
        showImageToast(context, drawableRes, text, Gravity.CENTER, Toast.LENGTH_SHORT);
    }

    public static void showImageToast(Context context, int drawableRes, String text, int gravity, int duration) {
        ImageView icon = new ImageView(context);
        icon.setImageResource(drawableRes);
        show(context, icon, text, gravity, 0, duration);
    }

    /**
     * 以图片（如截图）为图标的 Toast，yOffset 为距顶部的位置
     */
    public static void showMessageToast(Context context, Bitmap bitmap, String text, int yOffset) {
        ImageView icon = new ImageView(context);
        icon.setImageBitmap(bitmap);
        // The toast is centred, so yOffset shifts it down from the centre of the screen.
        show(context, icon, text, Gravity.CENTER, yOffset, Toast.LENGTH_SHORT);
    }

    private static void show(Context context, ImageView icon, String text, int gravity, int yOffset, int duration) {
        int padding = ScreenUtils.dpToPx(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // Black at about 80% opacity (alpha 0xCC is 204 of 255).
        background.setColor(0xCC000000);
        background.setCornerRadius(ScreenUtils.dpToPx(context, 8));
        layout.setBackground(background);
        // The icon is fixed at 40dp square whatever the image size; the text below gets half of
        // the 16dp padding as top spacing.
        layout.addView(icon, new LinearLayout.LayoutParams(ScreenUtils.dpToPx(context, 40), ScreenUtils.dpToPx(context, 40)));
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, padding / 2, 0, 0);
        layout.addView(textView);
        // The Toast is built on the application context, while its views use the caller's context.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(layout);
        toast.setDuration(duration);
        toast.setGravity(gravity, 0, yOffset);
        toast.show();
    }
}
