/*
 * Binds a list of recorded files to expandable rows and routes row actions (click, share, delete,
 * rename and menu entries) to a RecordedItemEventListener. Selection is single and is held in two
 * places that must agree: each item's isSelected flag, which drives how its row is drawn, and
 * lastSelected, the index of the flagged item or -1 for none. A row click clears the old flag,
 * sets the new one and refreshes both rows, and notifyDataChange replaces the list and the index
 * together. Sharing builds a FileProvider URI, and renaming runs through a dialog that asks the
 * listener to accept the new name.
 */
package com.quasavia.voicerecording.adapters;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.quasavia.voicerecording.adapters.viewholders.RecordedItemViewHolder;
import com.quasavia.voicerecording.entities.RecordedFileItem;
import com.quasavia.voicerecording.interfaces.RecordedItemEventListener;
import com.quasavia.voicerecording.R;

import java.io.File;
import java.util.List;

public class RecordedListAdapter extends RecyclerView.Adapter<RecordedItemViewHolder> {
    private Context mContext;
    private List<RecordedFileItem> items;
    private RecordedFileItem mSelectedItem;
    /**
     * Holds -1 when nothing is selected; otherwise it must point at the item whose isSelected flag
     * is set.
     */
    public int lastSelected = -1;
    private RecordedItemEventListener onRecordedItemEvent;

    private int colorTextPrimary;
    @ColorInt
    private int colorAccent;

    /**
     * Theme colors are resolved once here. The TypedValue is shared, so the accent is copied out
     * before the text color lookup overwrites it. A null list is allowed and counts as empty.
     */
    public RecordedListAdapter(Activity context, @Nullable List<RecordedFileItem> items, RecordedItemEventListener onRecordedItemEvent) {
        mContext = context;
        this.items = items;
        this.onRecordedItemEvent = onRecordedItemEvent;
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mContext.getTheme();
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        colorAccent = typedValue.data;
        theme.resolveAttribute(R.attr.colorTextPrimary, typedValue, true);
        colorTextPrimary = typedValue.data;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public List<RecordedFileItem> getItems() {
        return items;
    }

    /**
     * Replaces the list and the selection index together and redraws every row; selected should be
     * the index of the item already flagged in the new list, or -1.
     */
    public void notifyDataChange(List<RecordedFileItem> items, int selected) {
        this.setItems(items);
        lastSelected = selected;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecordedItemViewHolder holder, final int position) {
        final RecordedItemViewHolder realHolder = holder;
        final RecordedFileItem item = items.get(position);
        holder.item = item;
        holder.name.setText(holder.item.getName());
        holder.date.setText(holder.item.getFormattedDate());
        holder.size.setText(holder.item.getSizeLabel());
        holder.duration.setText(holder.item.getDurationLabel());
        // Selected rows are expanded and drawn in the accent color at 16sp bold italic, with the
        // collapsed menu button hidden; other rows collapse and use the primary text color at 14sp
        // bold, with that button shown.
        holder.expandable.setVisibility(holder.item.isSelected() ? View.VISIBLE : View.GONE);
        holder.name.setTextColor(holder.item.isSelected() ? colorAccent : colorTextPrimary);
        holder.more.setVisibility(holder.item.isSelected() ? View.GONE : View.VISIBLE);
        holder.name.setTextSize(holder.item.isSelected() ? 16 : 14);
        holder.name.setTypeface(Typeface.create(holder.item.isSelected() ? holder.name.getTypeface() : holder.name.getTypeface(), holder.item.isSelected() ? Typeface.BOLD_ITALIC : Typeface.BOLD));

        // Listeners are set again on every bind, replacing those of the row's previous item; each
        // reads realHolder.item at click time, so it acts on whatever item the holder currently
        // shows.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecordedItemEvent != null && realHolder.item != null) {
                    // Clears the previous selection first so that at most one item stays flagged.
                    if (lastSelected > -1)
                        items.get(lastSelected).setSelected(false);
                    notifyItemChanged(lastSelected);

                    // getAdapterPosition is read at click time instead of the bound position,
                    // which can be stale after the list shifts.
                    onRecordedItemEvent.onItemClicked(realHolder.item, realHolder.getAdapterPosition());
                    items.get(realHolder.getAdapterPosition()).setSelected(true);
                    mSelectedItem = items.get(realHolder.getAdapterPosition());
                    lastSelected = realHolder.getAdapterPosition();
                    notifyItemChanged(realHolder.getAdapterPosition());
                }
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareItem(realHolder.item);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordedItemEvent.onItemDelete(realHolder.item);
            }
        });

        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showItemMenu(realHolder.item, v, true);
            }
        });
        holder.moreExpanded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showItemMenu(realHolder.item, v, false);
            }
        });
        holder.rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog(realHolder.item);
            }
        });

    }

    /**
     * getUriForFile throws if the authority or path does not match a configured FileProvider. Any
     * exception is logged and reported to the user.
     */
    private void shareItem(RecordedFileItem item) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            File cloneFile = new File(item.getPath());
            Uri mSelectedUri = FileProvider.getUriForFile(mContext, "com.quasavia.voicerecording.fileprovider", cloneFile);
            shareIntent.setType("audio/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, mSelectedUri);
            mContext.startActivity(Intent.createChooser(shareIntent, mContext.getString(R.string.share_with)));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Problem with sharing file", Toast.LENGTH_SHORT).show();
        }
    }

    @NonNull
    @Override
    public RecordedItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Each holder receives the listener and the accent color once, when created, not on each
        // bind.
        return new RecordedItemViewHolder(inflater.inflate(R.layout.item_recorded_file, viewGroup, false), onRecordedItemEvent, colorAccent);
    }

    /**
     * Does not notify observers; notifyDataChange pairs it with a refresh.
     */
    public void setItems(List<RecordedFileItem> itemList) {
        this.items = itemList;
    }

    /**
     * isMenu picks the collapsed row's menu when true and the expanded row's menu when false; both
     * share one click handler, so an id that a menu lacks is never delivered.
     */
    private void showItemMenu(RecordedFileItem item, View v, boolean isMenu) {
        PopupMenu menu = new PopupMenu(new ContextThemeWrapper(mContext, R.style.PopupMenuTheme), v);
        menu.inflate(isMenu ? R.menu.menu_recorded_item : R.menu.menu_recorded_item_expanded);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem me) {
                // Each menu id maps to one listener call or local action, and returning true marks
                // the click as handled whatever the id.
                switch (me.getItemId()) {
                    case R.id.menu_ringtone:
                        onRecordedItemEvent.onItemAsRingtone(item);
                        break;
                    case R.id.menu_rename:
                        showRenameDialog(item);
                        break;
                    case R.id.menu_move:
                        onRecordedItemEvent.onItemMove(item);
                        break;
                    case R.id.menu_copy:
                        onRecordedItemEvent.onItemCopy(item);
                        break;
                    case R.id.menu_share:
                        shareItem(item);
                        break;
                    case R.id.menu_delete:
                        onRecordedItemEvent.onItemDelete(item);
                        break;
                    case R.id.menu_trim:
                        onRecordedItemEvent.onItemTrim(item);
                }
                return true;
            }
        });

        menu.show();

    }

    private void showRenameDialog(final RecordedFileItem item) {
        // Wrapping the context with AlertDialogTheme gives the dialog that style instead of the
        // adapter context's theme.
        final AppCompatDialog dialog = new AppCompatDialog(new ContextThemeWrapper(mContext, R.style.AlertDialogTheme));
        dialog.setContentView(R.layout.dialog_rename);
        dialog.setTitle(mContext.getString(R.string.rename_file));
        final EditText nameInput = dialog.findViewById(R.id.rename_input);
        // Prefills the name without its extension: for "memo.m4a", lastIndexOf(".") is 4 and the
        // field shows "memo".
        nameInput.setText(item.getName().substring(0, item.getName().lastIndexOf(".")));

        AppCompatButton cancelBtn = dialog.findViewById(R.id.dialog_button_cancel);
        AppCompatButton saveBtn = dialog.findViewById(R.id.dialog_button_save);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener decides whether the rename succeeded; on false the dialog stays
                // open so the name can be corrected.
                if (onRecordedItemEvent.onItemRename(item, nameInput.getText().toString())) {
                    Toast.makeText(mContext, "File renamed to " + nameInput.getText().toString(), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else {
                    nameInput.setHint(R.string.error_file_name);
                    // damped oscillation that shakes the dialog
                    TimeInterpolator interpolator = new TimeInterpolator()
                    {
                        @Override
                        public float getInterpolation(float inputRatio)
                        {
                            // sin(6πr)·e^(-2r) gives three full swings over the 500 ms and shrinks
                            // to about 13% amplitude by the end. At r = 1/12 it is about 0.85,
                            // moving the window about 85 px left of its start. At r = 1 it is 0,
                            // so the window ends where it began.
                            return (float)(Math.sin(3 * inputRatio * 2 * Math.PI) * Math.exp(-inputRatio * 2));
                        }

                    };
                    dialog.getWindow().getDecorView().animate().xBy(-100).setInterpolator(interpolator).setDuration(500).start();
                }
            }
        });
        // Setting the window layout after setContentView stretches the dialog to full width, while
        // its height follows the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        dialog.show();
    }
}
