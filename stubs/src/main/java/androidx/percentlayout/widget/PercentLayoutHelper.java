// Stand-in for androidx.percentlayout's PercentLayoutHelper (sizes children in percent of the parent); Maven here does not serve that library.
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.norbenia.projectframe.R;

public class PercentLayoutHelper {
    private final ViewGroup host;

    public PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    /**
     * Reads layout_width/layout_height without failing when a percent child leaves them out.
     */
    public static void fetchWidthAndHeight(ViewGroup.LayoutParams params, TypedArray array, int widthAttr, int heightAttr) {
        params.width = array.getLayoutDimension(widthAttr, 0);
        params.height = array.getLayoutDimension(heightAttr, 0);
    }

    /**
     * The percent attributes of a child, or null when it has none.
     */
    public static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        // This stub reads only width, height and the plain and four side margin percents. The
        // androidx helper also reads layout_aspectRatio and the start and end margin percents, so
        // layouts using those get no sizing from them here.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);
        PercentLayoutInfo info = new PercentLayoutInfo();
        info.widthPercent = array.getFraction(R.styleable.PercentLayout_Layout_layout_widthPercent, 1, 1, -1f);
        info.heightPercent = array.getFraction(R.styleable.PercentLayout_Layout_layout_heightPercent, 1, 1, -1f);
        float margin = array.getFraction(R.styleable.PercentLayout_Layout_layout_marginPercent, 1, 1, -1f);
        info.leftMarginPercent = array.getFraction(R.styleable.PercentLayout_Layout_layout_marginLeftPercent, 1, 1, margin);
        info.topMarginPercent = array.getFraction(R.styleable.PercentLayout_Layout_layout_marginTopPercent, 1, 1, margin);
        info.rightMarginPercent = array.getFraction(R.styleable.PercentLayout_Layout_layout_marginRightPercent, 1, 1, margin);
        info.bottomMarginPercent = array.getFraction(R.styleable.PercentLayout_Layout_layout_marginBottomPercent, 1, 1, margin);
        array.recycle();
        boolean set = info.widthPercent >= 0 || info.heightPercent >= 0 || info.leftMarginPercent >= 0
                || info.topMarginPercent >= 0 || info.rightMarginPercent >= 0 || info.bottomMarginPercent >= 0;
        return set ? info : null;
    }

    /**
     * Before measuring: sets each percent child's size and margins from the parent's size less its padding.
     */
    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int widthHint = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        int heightHint = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            PercentLayoutInfo info = infoOf(params);
            if (info != null) {
                info.fill(params, widthHint, heightHint);
            }
        }
    }

    /**
     * After layout: gives the children back the sizes and margins they were declared with.
     */
    public void restoreOriginalParams() {
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            PercentLayoutInfo info = infoOf(params);
            if (info != null) {
                info.restore(params);
            }
        }
    }

    /**
     * A wrap_content child given too small a percent size goes back to wrap_content; true when the parent must measure again.
     */
    public boolean handleMeasuredStateTooSmall() {
        boolean measureAgain = false;
        for (int i = 0; i < host.getChildCount(); i++) {
            View child = host.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            PercentLayoutInfo info = infoOf(params);
            if (info == null || !info.adjusted) continue;
            if (info.widthPercent >= 0 && info.original.width == ViewGroup.LayoutParams.WRAP_CONTENT
                    && (child.getMeasuredWidthAndState() & View.MEASURED_STATE_MASK) == View.MEASURED_STATE_TOO_SMALL) {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                measureAgain = true;
            }
            if (info.heightPercent >= 0 && info.original.height == ViewGroup.LayoutParams.WRAP_CONTENT
                    && (child.getMeasuredHeightAndState() & View.MEASURED_STATE_MASK) == View.MEASURED_STATE_TOO_SMALL) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                measureAgain = true;
            }
        }
        return measureAgain;
    }

    private static PercentLayoutInfo infoOf(ViewGroup.LayoutParams params) {
        return params instanceof PercentLayoutParams ? ((PercentLayoutParams) params).getPercentLayoutInfo() : null;
    }

    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    public static class PercentLayoutInfo {
        float widthPercent = -1f;
        float heightPercent = -1f;
        float leftMarginPercent = -1f;
        float topMarginPercent = -1f;
        float rightMarginPercent = -1f;
        float bottomMarginPercent = -1f;
        final ViewGroup.MarginLayoutParams original = new ViewGroup.MarginLayoutParams(0, 0);
        boolean adjusted;

        /**
         * This stub applies no aspect ratio and no start or end margins, which the androidx helper
         * also fills in.
         */
        void fill(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
            ViewGroup.MarginLayoutParams margins = params instanceof ViewGroup.MarginLayoutParams
                    ? (ViewGroup.MarginLayoutParams) params : null;
            if (!adjusted) {
                original.width = params.width;
                original.height = params.height;
                if (margins != null) {
                    original.setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
                }
                adjusted = true;
            }
            if (widthPercent >= 0) params.width = Math.round(widthHint * widthPercent);
            if (heightPercent >= 0) params.height = Math.round(heightHint * heightPercent);
            if (margins != null) {
                if (leftMarginPercent >= 0) margins.leftMargin = Math.round(widthHint * leftMarginPercent);
                if (topMarginPercent >= 0) margins.topMargin = Math.round(heightHint * topMarginPercent);
                if (rightMarginPercent >= 0) margins.rightMargin = Math.round(widthHint * rightMarginPercent);
                if (bottomMarginPercent >= 0) margins.bottomMargin = Math.round(heightHint * bottomMarginPercent);
            }
        }

        void restore(ViewGroup.LayoutParams params) {
            if (!adjusted) return;
            params.width = original.width;
            params.height = original.height;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).setMargins(original.leftMargin, original.topMargin,
                        original.rightMargin, original.bottomMargin);
            }
            adjusted = false;
        }
    }
}
