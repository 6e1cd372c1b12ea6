/*
 * Walks a laid-out window's view tree and reports what a user could not use: each control or text
 * of zero size, whose middle lies outside the room its parents show, or whose middle is taken by
 * another view. collect carries two things down the tree: the visible room, narrowed at each
 * scrolling container, and whether some parent scrolls, since content a scroller can bring in is
 * not a fault. top finds the last-drawn view at a point, and reaches decides whether a touch there
 * gets to the control.
 */
package com.welnetra.common;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/** What a user can't use on a shown screen: controls and texts that are 0 px, off the window or covered at their middle. */
public final class ScreenCheck {

    private ScreenCheck() {
    }

    /** The faults under {@code root} (a window's decor view), one line each. */
    public static List<String> faults(View root) {
        List<String> faults = new ArrayList<>();
        // The room starts as the root's size at (0, 0), while bounds are screen coordinates, so
        // the two agree when the root sits at the screen's origin.
        collect(root, root, new Rect(0, 0, root.getWidth(), root.getHeight()), false, faults);
        return faults;
    }

    /** {@code room}: the part of the window the view's parents show; {@code scrolled}: a parent scrolls it into that room. */
    private static void collect(View root, View view, Rect room, boolean scrolled, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        Rect at = bounds(view);
        if (isControl(view)) {
            String name = name(view);
            // A zero-size control is reported even inside a scroller. Lying off the room is not
            // reported when a parent scrolls.
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(name + " is " + view.getWidth() + "x" + view.getHeight() + " px");
            } else if (!room.contains(at.centerX(), at.centerY())) {
                if (!scrolled) {
                    faults.add(name + " at " + at.toShortString() + " is off " + room.toShortString());
                }
            } else if (!reaches(top(root, at.centerX(), at.centerY()), view)) {
                faults.add(name + " is covered by " + name(top(root, at.centerX(), at.centerY())));
            }
        }
        if (view instanceof ViewGroup) {
            Rect inner = new Rect(room);
            // Only scrolling containers narrow the room, to their overlap with it; other groups
            // pass the room on whole. A scroller entirely outside the room gets an empty room, and
            // this is reported once if it holds children and no outer scroller could bring it in.
            if (scrolls(view) && !inner.intersect(at)) {
                inner.setEmpty();
                if (((ViewGroup) view).getChildCount() > 0 && !scrolled) {
                    faults.add(name(view) + " at " + at.toShortString() + " has no room in " + room.toShortString());
                }
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(root, ((ViewGroup) view).getChildAt(i), inner, scrolled || scrolls(view), faults);
            }
        }
    }

    private static boolean isControl(View view) {
        // Any clickable view counts, as does any field even when empty, and any TextView with
        // non-blank text.
        return view.isClickable() || view instanceof EditText
                || view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0;
    }

    private static boolean scrolls(View view) {
        return view instanceof ScrollView || view instanceof NestedScrollView || view instanceof HorizontalScrollView
                || view instanceof AbsListView || view instanceof RecyclerView || view instanceof ViewPager
                || view instanceof PtrFrameLayout;
    }

    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The last-drawn view at a point that shows something (a background, text, picture) or takes touches. */
    private static View top(View view, int x, int y) {
        // Children are tried from the highest index down, so the view drawn last wins. A view
        // counts when it is clickable, has a background other than a fully transparent
        // ColorDrawable, has non-empty text, or shows an image.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || !bounds(view).contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = top(((ViewGroup) view).getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        boolean shows = view.isClickable() || view.getBackground() != null
                && !(view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getAlpha() == 0)
                || view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null;
        return shows ? view : null;
    }

    /** Whether a touch at the middle of {@code view}, landing on {@code top}, reaches it. */
    private static boolean reaches(View top, View view) {
        // True when the touched view lies inside the control, meaning its parent chain reaches the
        // control.
        for (View v = top; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == view) {
                return true;
            }
        }
        // When the touched view is an ancestor of the control, such as a plain row background
        // around a text, the touch counts as reaching the control.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == top) {
                return !top.isClickable() || top == view; // text on a plain background, not under another control
            }
        }
        return false;
    }

    private static String name(View view) {
        if (view == null) {
            return "nothing";
        }
        String id;
        try {
            // Entry names are looked up only for positive ids. If the lookup throws, the id is
            // left out of the name.
            id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException e) {
            id = "";
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // For example, a view yields a name such as TextView title "Hello", or Button "" for a
        // button with neither id nor text.
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id) + text;
    }
}
