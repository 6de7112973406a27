/*
 * Actions that a recording row can request on its item: open, delete, copy, trim, move, set as
 * ringtone, and rename. Only rename, which also receives the new name, returns a result (a
 * boolean) to the caller.
 */
package com.quasavia.voicerecording.interfaces;

import com.quasavia.voicerecording.entities.RecordedFileItem;

public interface RecordedItemEventListener {
    void onItemClicked(RecordedFileItem item, int position);

    void onItemDelete(RecordedFileItem item);

    void onItemCopy(RecordedFileItem item);

    void onItemTrim(RecordedFileItem item);

    void onItemMove(RecordedFileItem item);

    void onItemAsRingtone(RecordedFileItem item);

    boolean onItemRename(RecordedFileItem item, String name);
}
