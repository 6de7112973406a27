/*
 * Looks up a recording row's text views, expandable panel and five action icons once, when the row
 * view is created. It keeps them together with the row's event listener and accent color. It
 * attaches no click handlers and fills no text. The binding code reaches the views, item and
 * onRecordedItemEvent through these public fields to show a recording and react to taps.
 */
package com.quasavia.voicerecording.adapters.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.interfaces.RecordedItemEventListener;
import com.quasavia.voicerecording.entities.RecordedFileItem;

public class RecordedItemViewHolder extends RecyclerView.ViewHolder {

    public TextView name;
    public TextView date;
    public TextView size;

    public TextView duration;

    /**
     * The recording this row currently shows. It is assigned by the binding code, not in this
     * class.
     */
    public RecordedFileItem item;
    public View view;

    public LinearLayout expandable;

    public AppCompatImageView more;
    public AppCompatImageView delete;
    public AppCompatImageView moreExpanded;
    public AppCompatImageView share;
    public AppCompatImageView rename;

    /**
     * Listener passed in at construction, which the binding code uses to report row actions such
     * as delete or rename.
     */
    public RecordedItemEventListener onRecordedItemEvent;

    /**
     * Accent color given at construction. The code shown only stores it and never reads it.
     */
    @ColorInt
    int colorAccent;

    public RecordedItemViewHolder(View parent, RecordedItemEventListener listener, int color) {
        super(parent);

        view = parent;

        name = view.findViewById(R.id.nameTextView);

        date = view.findViewById(R.id.dateTextView);
        duration = view.findViewById(R.id.durationTextView);
        size = view.findViewById(R.id.sizeTextView);

        expandable = view.findViewById(R.id.expandable);

        more = view.findViewById(R.id.more_icon);
        delete = view.findViewById(R.id.delete_icon);
        moreExpanded = view.findViewById(R.id.more_expanded_icon);
        share = view.findViewById(R.id.share_icon);
        rename = view.findViewById(R.id.rename_icon);

        onRecordedItemEvent = listener;
        colorAccent = color;
    }
}
