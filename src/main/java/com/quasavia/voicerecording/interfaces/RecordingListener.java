/*
 * Callbacks for an ongoing recording: finish, pause and resume, elapsed time, left and right peak
 * levels, and quick filter toggling.
 */
package com.quasavia.voicerecording.interfaces;

public interface RecordingListener {
    void onFinishRecording();

    void onPauseRecording();

    void onResumeRecording();

    void updateDuration(long currentTimeMillis);

    void updateGraph(double peakLeft, double peakRight);

    void onToggleQuickFilter();
}
