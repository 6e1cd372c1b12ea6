/*
 * Traces the outline of one rounded chart bar into a reused Path. buildPath sets the bar's
 * horizontal span from its index, then draws one side, a half-circle cap whose bottom touches
 * baseY, the other side, and a half-circle at the rect's vertical centre.
 */
package com.welnetra.common.widget;

import android.graphics.Path;
import android.graphics.RectF;

public class BarPathBuilder {
    public float startX, endX, arcY, midY;
    public float barWidth;
    public boolean mirrored;
    public Path path = new Path();

    public void buildPath(RectF rect, int index, int totalCount, int baseY, boolean isLeftToRight) {
        float radius = barWidth / 2;
        midY = rect.bottom - (rect.bottom - rect.top) / 2;
        arcY = baseY - radius;
        if (isLeftToRight) {
            startX = rect.left + index * barWidth;
            endX = startX + barWidth;
        } else {
            // Integer division centres the bars: with totalCount 5 and index 3, offset is 1, so
            // the bar ends one barWidth left of rect.right.
            int offset = index - totalCount / 2;
            endX = rect.right - offset * barWidth;
            startX = endX - barWidth;
        }
        path.reset();
        path.moveTo(startX, midY);
        path.lineTo(startX, arcY);
        if (mirrored) {
            path.arcTo(startX, arcY - radius, endX, arcY + radius, -180, -180, false);
        } else {
            path.arcTo(startX, arcY - radius, endX, arcY + radius, -180, 180, false);
        }
        path.lineTo(endX, midY);
        if (mirrored) {
            path.arcTo(startX, midY - radius, endX, midY + radius, 0, 180, false);
        } else {
            path.arcTo(startX, midY - radius, endX, midY + radius, 0, -180, false);
        }
    }
}
