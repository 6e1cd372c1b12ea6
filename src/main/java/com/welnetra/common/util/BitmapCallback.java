/*
 * Receives a Bitmap once it has been produced, through one callback method.
 */
package com.welnetra.common.util;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
