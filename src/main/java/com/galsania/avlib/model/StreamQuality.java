/*
 * Describes requested video quality as a level, a frame rate and an audio flag. The constructor is
 * private, so instances come only from the two factories, each of which fixes level and frame
 * rate.
 */
package com.galsania.avlib.model;

/**
 * 视频的质量
 */
public class StreamQuality {

    private int level;

    private int frameRate;

    private boolean audio;

    private StreamQuality(int level, int frameRate, boolean audio) {

        this.level = level;
        this.frameRate = frameRate;
        this.audio = audio;
    }

    /**
     * Low quality pairs level 0x02 with frame rate 0, and high quality pairs 0x04 with 0x03;
     * enable becomes the audio flag.
     */
    public static StreamQuality lowQuality(boolean enable) {
        return new StreamQuality(0x02, 0, enable);
    }

    public static StreamQuality highQuality(boolean enable) {
        return new StreamQuality(0x04, 0x03, enable);
    }

    public int getLevel() {
        return level;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public boolean isAudio() {
        return audio;
    }

}
