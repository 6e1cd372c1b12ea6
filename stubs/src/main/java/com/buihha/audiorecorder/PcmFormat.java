// Stand-in for the buihha MP3 recorder: the PCM sample format recorded from the microphone.
package com.buihha.audiorecorder;

import android.media.AudioFormat;

public enum PcmFormat {
    PCM_8BIT(AudioFormat.ENCODING_PCM_8BIT), PCM_16BIT(AudioFormat.ENCODING_PCM_16BIT);

    final int encoding;

    PcmFormat(int encoding) {
        this.encoding = encoding;
    }
}
