/*
 * Reports an operation's outcome: success without data, or failure with a numeric code.
 */
package com.galsania.avlib.callback;

public interface ProgressListener {

    void onSuccess();

    void onFailure(long code);
}
