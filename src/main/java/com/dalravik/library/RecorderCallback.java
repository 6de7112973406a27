package com.dalravik.library;

public interface RecorderCallback {

    void onAmplitude(double leftDb, double rightDb);

    void onFinished(String filePath);

    /**
     * Receives error codes that the capture thread reports through AudioRecorder, and the encoder's
     * own (2: finish failed, 3: empty path).
     */
    void onState(int state);
}
