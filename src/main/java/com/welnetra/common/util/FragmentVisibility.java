/*
 * Reports whether any fragment is currently visible, either in an activity's support fragment
 * manager or in a fragment's child manager, so the back key can be handed to that fragment.
 */
package com.welnetra.common.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * 是否有可见的（子）Fragment，返回键据此决定交给谁处理
 */
public class FragmentVisibility {

    public static boolean hasVisibleChildFragment(Fragment fragment) {
        return hasVisible(fragment.getChildFragmentManager().getFragments());
    }

    public static boolean hasVisibleFragment(FragmentActivity activity) {
        return hasVisible(activity.getSupportFragmentManager().getFragments());
    }

    private static boolean hasVisible(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            // Null entries in the list are skipped.
            if (fragment != null && fragment.isVisible()) {
                return true;
            }
        }
        return false;
    }
}
