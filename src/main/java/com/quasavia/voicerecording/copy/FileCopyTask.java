package com.quasavia.voicerecording.copy;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.ui.dialogs.ExportProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Copies files[0] to files[1] on a background thread and, when deleteSource is set, deletes the
 * source once the copy ran to its end so the copy becomes a move; a cancelled or failed move
 * keeps its source.
 * The task is also the click listener of its own progress dialog.
 */
public class FileCopyTask extends AsyncTask<File, Long, Void> implements View.OnClickListener {

    private boolean deleteSource;
    private boolean copied;
    private InputStream input;
    private OutputStream output;
    private long totalBytes = 0;
    private long copiedBytes = 0;
    private File source;
    private File destination;
    private ExportProgressDialog progressDialog;
    /**
     * Held weakly so a running task does not keep the Context alive.
     */
    WeakReference<Context> contextRef;
    private CopyListener listener;

    public interface CopyListener {
        void onCopyCompleted();
    }

    public FileCopyTask(Context context, boolean deleteSource, CopyListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.deleteSource = deleteSource;
        this.listener = listener;
    }

    private void openStreams() throws IOException {
        input = new FileInputStream(source);
        try {
            output = new FileOutputStream(destination);
        } catch (FileNotFoundException e) {
            input.close();
            throw e;
        }
    }

    @Override
    protected Void doInBackground(File... files) {
        // Precondition: at least two files are passed, the source first and the destination
        // second.
        source = files[0];
        destination = files[1];
        // The total is read once before copying and is sent with every progress update.
        totalBytes = files[0].length();
        try {
            openStreams();
            byte[] buf = new byte[1024];
            int len;
            try {
                // read returns -1 at end of file. With a 1024-byte buffer, a 5 MB file publishes
                // about 5120 progress updates.
                while ((len = input.read(buf)) > 0) {
                    output.write(buf, 0, len);
                    copiedBytes = copiedBytes + len;
                    publishProgress(totalBytes, copiedBytes);
                }
                copied = true;
            } finally {
                output.close();
                input.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs only when the task was not cancelled, so the listener is never told about a
        // cancelled copy.
        progressDialog.dismiss();
        if (deleteSource && copied) {
            source.delete();
        }

        // The message reports a failed copy, or a move or a copy according to deleteSource.
        Toast.makeText(contextRef.get(), !copied ? contextRef.get().getString(R.string.copy_failed) : deleteSource ? contextRef.get().getString(R.string.file_moved) : contextRef.get().getString(R.string.file_copied), Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onCopyCompleted();
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        // Values arrive in the order given to publishProgress: total first, then copied.
        progressDialog.setTotalBytes(values[0]);
        progressDialog.updateProgress(values[1]);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Toast.makeText(contextRef.get(), R.string.copy_canceled, Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();
    }

    /**
     * Only the dialog's action button acts. Closing the streams ends a blocked read or
     * write in the loop. The partial destination is then deleted. Errors are ignored because the
     * streams may not be open yet or may already be closed.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionButton) {
            try {
                input.close();
                output.close();
                destination.delete();
            } catch (Exception e) {
            }
            cancel(true);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ExportProgressDialog(contextRef.get(), R.style.AlertDialogTheme, this);
        progressDialog.show();
        progressDialog.setStatus(deleteSource ? contextRef.get().getString(R.string.moving_file) : contextRef.get().getString(R.string.copying_file));
    }
}
