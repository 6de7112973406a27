package com.dalravik.library;

public interface RecorderCallback {

    void onUpdate(double maxAmplitude, double db);

    void onPathChanged(String filePath);

    /**
     * Receives error codes that the capture thread reports through AudioRecorder.
     */
    void onState(int state);
}
