/*
 * Callbacks through which playback reports time, duration, completion and changes to the list.
 */
package com.quasavia.voicerecording.interfaces;

public interface PlaybackListener {
    void sortList();

    void updateTime(int duration);

    void setDuration(int duration);

    void completed();

    void updateList();
}
