/*
 * Shows export progress as formatted byte counts and a 0..100 bar. Callers set the total with
 * setTotalBytes, then report bytes done through updateProgress and text through setStatus. The
 * views are looked up in onCreate, so these setters can only run once the dialog has been created,
 * for example after show. Close dismisses. The action button runs the listener passed to the
 * constructor.
 */
package com.quasavia.voicerecording.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.copy.FileUtils;

public class ExportProgressDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView elapsedText;
    private TextView totalText;
    private AppCompatButton closeButton;
    private AppCompatButton actionButton;
    /**
     * Divisor for updateProgress; setTotalBytes must run before the first progress update.
     */
    private long totalBytes;
    private TextView statusText;

    public void setTotalBytes(long bytes) {
        totalBytes = bytes;
        totalText.setText(FileUtils.formatSize(totalBytes));
    }

    /**
     * Multiplies by 100 before dividing so long integer division keeps the whole percent:
     * 2,500,000 of 10,000,000 gives 250,000,000 / 10,000,000 = 25. Dividing first would give 0
     * until the total is reached.
     */
    public void updateProgress(long bytes) {
        elapsedText.setText(FileUtils.formatSize(bytes));
        // Percentage of the total
        int progress = (int)(((bytes*100)/totalBytes));
        progressBar.setProgress(progress);;
    }

    public void setStatus(String status) {
        statusText.setText(status);
    }

    private View.OnClickListener actionListener;
    public ExportProgressDialog(@NonNull Context context, int themeResId, View.OnClickListener onClickListener) {
        super(context, themeResId);
        actionListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_merge_progress);

        progressBar = findViewById(R.id.progressBar);
        elapsedText = findViewById(R.id.pText);
        totalText = findViewById(R.id.tText);
        closeButton = findViewById(R.id.closeButton);
        actionButton = findViewById(R.id.actionButton);
        statusText = findViewById(R.id.statusView);

        // Matches the percentage scale computed in updateProgress.
        progressBar.setMax(100);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Runs the caller's listener only; the dialog does not dismiss itself on this button.
        actionButton.setOnClickListener(actionListener);

    }
}
