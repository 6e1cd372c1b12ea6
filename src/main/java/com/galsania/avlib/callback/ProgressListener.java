package com.galsania.avlib.callback;

public interface ProgressListener {

    void onStart();

    void onProgress(long size);
}
