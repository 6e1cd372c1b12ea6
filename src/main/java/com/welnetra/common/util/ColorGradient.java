/*
 * Picks the color at a point along a multi-stop gradient by linear interpolation between the two
 * stops around it, then scales its alpha.
 */
package com.welnetra.common.util;

import android.graphics.Color;

/**
 * 多段渐变色中某一位置的颜色
 */
public class ColorGradient {
    private final int[] colors;
    /**
     * Stop positions in ascending order within 0..1, one for each entry in colors.
     */
    private final float[] positions;

    public ColorGradient(int[] colors, float[] positions) {
        this.colors = colors;
        this.positions = positions;
    }

    /**
     * progress 在 0..1 之间，alpha 在 0..1 之间
     */
    public int getColorAt(float progress, float alpha) {
        if (colors == null || colors.length == 0) {
            return 0;
        }
        progress = Math.max(0f, Math.min(1f, progress));
        int color = colors[colors.length - 1];
        // A progress at or before the first stop takes the first color. A progress past the last
        // stop falls through the loop and keeps the last color set above.
        if (colors.length == 1 || progress <= positions[0]) {
            color = colors[0];
        } else {
            for (int i = 1; i < colors.length; i++) {
                if (progress <= positions[i]) {
                    float span = positions[i] - positions[i - 1];
                    // A zero-width span jumps straight to the later color. For stops at 0.2 and
                    // 0.6, progress 0.5 gives a ratio of 0.3 / 0.4 = 0.75.
                    float ratio = span <= 0 ? 1f : (progress - positions[i - 1]) / span;
                    color = blend(colors[i - 1], colors[i], ratio);
                    break;
                }
            }
        }
        // alpha multiplies the color's own alpha after being clamped to 0..1, so an alpha of 255
        // at 0.5 rounds to 128.
        int a = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, alpha)));
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    private static int blend(int from, int to, float ratio) {
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * ratio),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * ratio),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * ratio),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio));
    }
}
