/*
 * Mutable holder for a recording's path and its whole-second length. Both start empty and are
 * filled through setters.
 */
package com.welnetra.common.bean;

/**
 * 一段录音：文件路径（或上传后的地址）与时长（秒）
 */
public class RecordingItem {
    private String filePath;
    private int length;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
