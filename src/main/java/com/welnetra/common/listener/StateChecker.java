/*
 * Declares a single back-press hook that returns a boolean to its caller.
 */
package com.welnetra.common.listener;

public interface StateChecker {
    boolean onBackPressed();
}
