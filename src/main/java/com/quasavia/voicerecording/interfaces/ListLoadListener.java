/*
 * Callback that receives a loaded list of recordings together with an int telling how the list is
 * sorted.
 */
package com.quasavia.voicerecording.interfaces;

import com.quasavia.voicerecording.entities.RecordedFileItem;

import java.util.List;

public interface ListLoadListener {
    void onGetListComplete(List<RecordedFileItem> items, int sortedStrategy);
}
