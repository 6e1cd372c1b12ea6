/*
 * Plain holder for one chart entry: a horizontal and a vertical offset, a label and a selected
 * flag. Only the two offsets have setters, so label and selected stay null and false here.
 */
package com.welnetra.common.widget;

public class ChartItem {
    //左右偏移
    private float offsetX;

    //上下偏移
    private float offsetY;

    private String label;

    private boolean selected;

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

}
