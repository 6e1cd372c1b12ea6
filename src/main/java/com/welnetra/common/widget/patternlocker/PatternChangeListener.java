/*
 * Callbacks a PatternLockerView sends as a pattern is started, extended, completed and later
 * reset.
 */
package com.welnetra.common.widget.patternlocker;

import java.util.List;

/**
 * 手势图案绘制过程回调，hitList 为依次经过的格子下标（0~8）
 */
public interface PatternChangeListener {
    void onStart(PatternLockerView view);

    void onChange(PatternLockerView view, List<Integer> hitList);

    void onComplete(PatternLockerView view, List<Integer> hitList);

    void onClear(PatternLockerView view);
}
