/*
 * Keeps an ordered list of open Activity objects, oldest first, so the last element is the top of
 * the stack. Callers push and pop entries with addActivity and removeActivity. Each finishing
 * method goes through finish, which drops the entry at once and calls finish on the activity only
 * if it is not already finishing. A later removeActivity for that activity then finds nothing and
 * leaves the list unchanged.
 */
package com.norbenia.projectframe.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 已打开的 Activity 栈（ProjectActivity 创建时入栈，销毁时出栈）
 */
public final class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    /**
     * Duplicates are allowed, and removeActivity drops only the first equal entry, so an activity
     * added twice stays listed once after one removal.
     */
    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 栈顶 Activity，没有时为 null
     */
    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * 关闭该类的所有 Activity
     */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy because finish removes entries from activities, and looping over
        // the live list would throw ConcurrentModificationException; matching is exact class
        // equality, so subclasses of cls are left open.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                finish(activity);
            }
        }
    }

    /**
     * 关闭 keep 以外的所有 Activity
     */
    public void finishAllExcept(Class<?>... keep) {
        List<Class<?>> kept = Arrays.asList(keep);
        for (Activity activity : new ArrayList<>(activities)) {
            // kept.contains compares Class objects, so only the exact classes passed in survive;
            // an empty keep finishes everything, like finishAllActivity.
            if (!kept.contains(activity.getClass())) {
                finish(activity);
            }
        }
    }

    /**
     * 关闭最上面一个 cls 之上的所有 Activity；栈中没有 cls 时不做处理
     */
    public void returnToActivity(Class<?> cls) {
        // Scans from the top down, so the topmost cls wins; with stack A, B, A, C and cls A it
        // stops at the second A and finishes only C, leaving A and B below.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == cls) {
                // The subList view is copied first, because finish shrinks the list that backs it.
                for (Activity activity : new ArrayList<>(activities.subList(i + 1, activities.size()))) {
                    finish(activity);
                }
                return;
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            finish(activity);
        }
    }

    public void exitApp() {
        finishAllActivity();
    }

    private void finish(Activity activity) {
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
