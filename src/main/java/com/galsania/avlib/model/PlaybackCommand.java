/*
 * Holds one playback command as a code plus three integer parameters. Instances come only from the
 * static factories, because the constructor is private, and nothing shown changes the fields
 * afterwards.
 */
package com.galsania.avlib.model;

public class PlaybackCommand {

    private int code;

    private int param1;

    private int param2;

    private int param3;

    /**
     * Kept private so each factory alone decides which code goes with which parameters.
     */
    private PlaybackCommand(int code, int param1, int param2, int param3) {
        this.code = code;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
    }

    public static PlaybackCommand play() {
        return new PlaybackCommand(0x01, 0, 0, 0);
    }

    public static PlaybackCommand pause() {
        return new PlaybackCommand(0x02, 0, 0, 0);
    }

    public static PlaybackCommand resume() {
        return new PlaybackCommand(0x03, 0, 0, 0);
    }


    public static PlaybackCommand reset() {
        return new PlaybackCommand(0x04, 0, 0, 0);
    }

    /**
     * Only this factory sets a parameter: its argument becomes param1 unchanged, while param2 and
     * param3 stay zero here just as all three do in the other factories.
     */
    public static PlaybackCommand seekTo(int param) {
        return new PlaybackCommand(0x07, param, 0, 0);
    }

    public int getCode() {
        return code;
    }

    public int getParam1() {
        return param1;
    }

    public int getParam3() {
        return param3;
    }

    public int getParam2() {
        return param2;
    }

}
