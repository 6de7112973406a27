/*
 * Holds the icon and name views of one folder row and forwards a tap anywhere on the row to a
 * listener, together with the File held in item at that moment. The binding code must set item
 * before the row can be tapped, because the click passes whatever item holds, including null.
 */
package com.quasavia.voicerecording.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.quasavia.voicerecording.R;

import java.io.File;

public class FolderViewHolder extends RecyclerView.ViewHolder {

    public AppCompatImageView icon;
    /**
     * Assigned by the binding code and read only when a tap happens, so rebinding a recycled row
     * sends later taps to the new file.
     */
    public File item;

    View view;
    public TextView name;

    private OnItemClickListener itemEventListener;

    public FolderViewHolder(View parent, OnItemClickListener listener) {
        super(parent);

        view = parent;
        itemEventListener = listener;

        icon = parent.findViewById(R.id.iconView);
        name = view.findViewById(R.id.nameTextView);

        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up itemEventListener when the tap happens, so a listener replaced through
                // setItemEventListener applies to later taps; it must be non-null by then.
                itemEventListener.onClick(item);
            }
        });
    }

    public void setItemEventListener(OnItemClickListener itemEventListener) {
        this.itemEventListener = itemEventListener;
    }

    public interface OnItemClickListener {
        void onClick(File file);
    }
}
