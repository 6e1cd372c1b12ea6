/*
 * Callback for player events: video message envelopes, showing or hiding loading, and playback
 * completion.
 */
package com.galsania.avlib.callback;

import com.galsania.avlib.model.Envelope;

public interface PlayerEventListener {

    void onVideoMessage(Envelope result);

    void onLoading();

    void onHideLoading();

    void onPlayComplete();
}
