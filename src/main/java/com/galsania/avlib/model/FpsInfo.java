/*
 * Holds a current and an origin frame rate as ints, each zero until set. The class is
 * Serializable, so an instance can be passed whole.
 */
package com.galsania.avlib.model;

import java.io.Serializable;

/**
 * 帧率信息
 */
public class FpsInfo implements Serializable {

    private int currentFps;

    private int orginFps;

    public int getCurrentFps() {
        return currentFps;
    }

    public int getOrginFps() {
        return orginFps;
    }

    public void setCurrentFps(int currentFps) {
        this.currentFps = currentFps;
    }

    public void setOrginFps(int orginFps) {
        this.orginFps = orginFps;
    }

}
