/*
 * Lets the user pick a start and an end on two seek bars, both in milliseconds of the recording,
 * and saves that span with AudioCutter. onCreate reads the path from the intent and asks
 * AudioCutter whether the format can be cut and how long the recording is. If either check fails,
 * showError disables the controls; otherwise both bars get the duration as their maximum. save
 * then picks a free output name, calls AudioCutter.cut and finishes the activity whether or not
 * the cut worked.
 */
package com.quasavia.voicerecording.helpers.trimmer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.copy.AppPreferences;
import com.quasavia.voicerecording.copy.DurationFormatter;

import java.io.File;

/**
 * Trims a recording. Opened with ACTION_EDIT and the file path as the data URI; the chosen span
 * is saved beside the original as "name_trim.ext" ("name_trim(1).ext" and so on when taken), and
 * the original is left as it is.
 */
public class TrimmerActivity extends AppCompatActivity {

    private String path;
    private TextView mFileName;
    private TextView mStartText;
    private TextView mEndText;
    private SeekBar mStart;
    private SeekBar mEnd;
    private Button mSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(AppPreferences.getInstance(this).getTheme());
        setContentView(R.layout.activity_trimmer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Trim");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFileName = findViewById(R.id.trim_file_name);
        mStartText = findViewById(R.id.trim_start_text);
        mEndText = findViewById(R.id.trim_end_text);
        mStart = findViewById(R.id.trim_start);
        mEnd = findViewById(R.id.trim_end);
        mSave = findViewById(R.id.trim_save);

        // Uri.parse(path).toString() gives the path back exactly, even with '#' or '%' in the name.
        path = getIntent().getData().toString();
        mFileName.setText(new File(path).getName());
        // Stays 0 when getDuration throws, so a read failure and an empty recording both reach the
        // duration <= 0 branch below.
        int duration = 0;
        if (AudioCutter.canCut(path)) {
            try {
                duration = AudioCutter.getDuration(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (duration <= 0) {
                showError("This recording can't be read, so it can't be trimmed.");
                // Returning here leaves both bars without a listener or range, and the save button
                // disabled by showError.
                return;
            }
        } else {
            showError("This format can't be trimmed.");
            return;
        }

        // One listener serves both bars and rewrites both labels from each bar's current progress,
        // so it ignores which bar moved and the progress argument.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mStartText.setText(DurationFormatter.formatClock(mStart.getProgress()));
                mEndText.setText(DurationFormatter.formatClock(mEnd.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        mStart.setOnSeekBarChangeListener(listener);
        mEnd.setOnSeekBarChangeListener(listener);
        mStart.setMax(duration);
        mEnd.setMax(duration);
        // The start bar stays at 0 and the end bar goes to the full duration, so the first span is
        // the whole recording.
        mEnd.setProgress(duration);
        // Calls the listener directly so both labels are filled as soon as the screen opens.
        listener.onProgressChanged(mStart, 0, false);
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Keeps the file name and puts the message on the next line; disabling both bars and the
     * button means no trim can be started.
     */
    private void showError(String message) {
        mFileName.setText(new File(path).getName() + "\n" + message);
        mStart.setEnabled(false);
        mEnd.setEnabled(false);
        mSave.setEnabled(false);
    }

    /**
     * Writes the span between the two bars to a new file, reports the result and closes.
     */
    private void save() {
        int start = mStart.getProgress();
        int end = mEnd.getProgress();
        // Equal positions would give an empty file, so they are refused along with a start after
        // the end.
        if (start >= end) {
            Toast.makeText(this, "The start must be before the end", Toast.LENGTH_SHORT).show();
            return;
        }
        File source = new File(path);
        String name = source.getName();
        // Splits at the last dot, so "a.b.wav" gives base "a.b" and ext ".wav"; canCut accepted
        // only names ending in a known extension, so a dot is present.
        String base = name.substring(0, name.lastIndexOf('.'));
        String ext = name.substring(name.lastIndexOf('.'));
        File out = new File(source.getParent(), base + "_trim" + ext);
        // Counts up from 1 until a name is free: with rec_trim.wav and rec_trim(1).wav taken, it
        // settles on rec_trim(2).wav.
        for (int i = 1; out.exists(); i++) {
            out = new File(source.getParent(), base + "_trim(" + i + ")" + ext);
        }
        try {
            AudioCutter.cut(path, out.getPath(), start, end);
            Toast.makeText(this, "Saved " + out.getName(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partly written output so a failed cut leaves nothing beside the
            // original.
            out.delete();
            Toast.makeText(this, "Trim failed", Toast.LENGTH_SHORT).show();
        }
        // Runs after success and failure alike, so the screen closes once the toast is shown.
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
