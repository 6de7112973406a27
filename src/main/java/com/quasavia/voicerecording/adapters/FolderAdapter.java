/*
 * Shows a list of directories as folder rows and treats the list's first entry as the parent
 * entry. setFileList records that entry's absolute path, and onBindViewHolder labels any row with
 * the same path as ".." instead of its name. Each holder keeps its File so the click listener
 * passed in at construction can act on it.
 */
package com.quasavia.voicerecording.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.adapters.viewholders.FolderViewHolder;

import java.io.File;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderViewHolder> {
    private Context mContext;
    private List<File> fileList;
    /**
     * Absolute path of the list's first entry, compared by string equality in onBindViewHolder.
     */
    private String rootPath = "";
    private FolderViewHolder.OnItemClickListener folderItemListener;

    public FolderAdapter(Context mContext, List<File> fileList, FolderViewHolder.OnItemClickListener folderItemListener) {
        this.mContext = mContext;
        this.setFileList(fileList);
        this.folderItemListener = folderItemListener;
    }

    public List<File> getFileList() {
        return fileList;
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        File item = fileList.get(position);
        if (item.getAbsolutePath().equals(rootPath)) {
            holder.name.setText("..");
        } else {
            holder.name.setText(item.getName());
        }
        holder.item = item;
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_folder, parent, false);
        return new FolderViewHolder(view, folderItemListener);
    }

    /**
     * The list must hold at least one entry, since get(0) throws on an empty list; observers are
     * not notified here.
     */
    public void setFileList(List<File> fileList) {
        this.fileList = fileList;
        rootPath = fileList.get(0).getAbsolutePath();
    }
}
