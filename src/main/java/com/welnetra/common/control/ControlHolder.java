/*
 * Declares an empty public class with no fields or methods.
 */
package com.welnetra.common.control;

public class ControlHolder {
}
