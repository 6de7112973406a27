/*
 * Commands a player accepts: play, play a chosen recording, seek to a position, step forward or
 * back, change speed, and clear.
 */
package com.quasavia.voicerecording.interfaces;

import com.quasavia.voicerecording.entities.RecordedFileItem;

public interface PlayerControl {
    void seek(int position);

    void playSelected(RecordedFileItem itemAtPosition);

    void play();

    void clear();

    void playSpeedChange();

    void seekFwd();

    void seekRev();
}
