/*
 * Returns true only for six fixed event codes, and false for every other code.
 */
package com.galsania.avlib.event;

public class EventFilter {
    public static boolean isLinkFailEvent(int code) {

        return (code == 12297
                || code == 12304
                || code == 8194
                || code == 8200
                || code == 8196
                || code == 12307);
    }
}
