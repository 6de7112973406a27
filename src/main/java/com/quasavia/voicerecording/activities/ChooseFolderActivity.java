/*
 * Lets the user browse folders under external storage, create a folder, and return the chosen path
 * to the caller. The adapter lists the subfolders of the current folder. Tapping an entry,
 * pressing back, or creating a folder all go through onClick, which relists the adapter and
 * updates mCurrentPath, the path text and the toolbar title together. The Choose button returns
 * mCurrentPath as the "path" extra with RESULT_OK, while Cancel, the up arrow and stepping above
 * the storage root finish without setting a result.
 */
package com.quasavia.voicerecording.activities;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.copy.AppPreferences;
import com.quasavia.voicerecording.copy.FileUtils;
import com.quasavia.voicerecording.adapters.FolderAdapter;
import com.quasavia.voicerecording.adapters.viewholders.FolderViewHolder;

import java.io.File;

public class ChooseFolderActivity extends AppCompatActivity implements FolderViewHolder.OnItemClickListener {

    /**
     * Starts at the external storage root, the same root onClick uses as its lower bound;
     * createFolder and the Choose button both read it.
     */
    private String mCurrentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private Toolbar mToolbar;
    private RecyclerView mRecyclerViewFolder;
    private FolderAdapter mFolderAdapter;
    private TextView mPathView;
    private AppCompatButton mButtonCancel;
    private AppCompatButton mButtonChoose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated views pick it up.
        setTheme(AppPreferences.getInstance(this).getTheme());

        setContentView(R.layout.activity_choose_folder_layout);

        mToolbar = findViewById(R.id.toolbar);
        mRecyclerViewFolder = findViewById(R.id.recycler_view_folder);
        mPathView = findViewById(R.id.path_view);
        mButtonCancel = findViewById(R.id.button_cancel);
        mButtonChoose = findViewById(R.id.button_choose);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The first listing is of the storage root, matching the initial value of mCurrentPath.
        mFolderAdapter = new FolderAdapter(this,
                FileUtils.listSubfolders(Environment.getExternalStorageDirectory().getAbsolutePath()),
                this);

        mRecyclerViewFolder.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewFolder.setAdapter(mFolderAdapter);

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                finish();
            }
        });

        mButtonChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // Callers read the chosen folder from the "path" extra; it is whichever folder is
                // listed at the moment of the tap.
                returnIntent.putExtra("path", mCurrentPath);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

    }

    private void showCreateFolderDialog() {
        final AppCompatDialog dialog = new AppCompatDialog(new ContextThemeWrapper(this, R.style.RecorderDialog));
        dialog.setContentView(R.layout.dialog_create_folder);
        dialog.setTitle(getString(R.string.dialog_title_create_folder));

        final EditText text =  dialog.findViewById(R.id.folder_name);
        Button cancel = dialog.findViewById(R.id.dialog_button_cancel);
        Button create = dialog.findViewById(R.id.button_create_folder);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A failed create leaves the dialog open so the user can retry with another name.
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (createFolder(text.getText().toString())) {
                    Toast.makeText(ChooseFolderActivity.this, "Folder " + text.getText().toString() + " is succesfully created", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else {
                    text.setHint(R.string.error_folder_name);

                    // Damped sine wave used to shake the dialog
                    TimeInterpolator interpolator = new TimeInterpolator() {
                        @Override
                        public float getInterpolation(float v) {
                            // Computes exp(-2v)·sin(6πv), which is 0 at both v = 0 and v = 1, so
                            // the window ends where it started after three shrinking oscillations
                            // over the 500 ms. At v = 1/12 the value is about 0.85, so with
                            // xBy(-100) the window is about 85 px left of its start.
                            return (float) (Math.exp(-v * 2) *
                                    Math.sin(2 * v * 3 * Math.PI));
                        }
                    };

                    dialog.getWindow().getDecorView().animate().xBy(-100).setInterpolator(interpolator).setDuration(500).start();
                }
            }
        });

        // The size is set after setContentView so the dialog spans the screen width and wraps its
        // content height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Creates one folder directly inside mCurrentPath with mkdir, so no intermediate folders are
     * made. Returns false when the name already exists (after a toast), when mkdir fails, or when
     * an exception is caught. On success it navigates into the new folder through onClick, so the
     * list, path text and title then show it.
     */
    boolean createFolder(String folderName) {
        boolean success = false;
        File file = new File(mCurrentPath + "/" + folderName);
        try {
            if (!file.exists()) {
                success = file.mkdir();
            } else {
                // An empty name also lands here: mCurrentPath + "/" refers to the current folder
                // itself, which exists.
                Toast.makeText(this, "Folder is already existed", Toast.LENGTH_SHORT).show();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        if(success) {
            onClick(file);
        }

        return success;
    }

    @Override
    public void onBackPressed() {
        // Back does not pop the activity directly; it navigates to the adapter's first entry, and
        // onClick finishes only when that entry's path is shorter than the storage root.
        onClick(mFolderAdapter.getFileList().get(0));
    }

    @Override
    public void onClick(File pathItem) {

        // Compares path lengths only, not prefixes: any path at least as long as the storage root
        // is listed, and a shorter one ends the activity. For a root of /a/b (4 characters), /a (2
        // characters) finishes while /a/b/c is opened.
        if(pathItem.getAbsolutePath().length() >= Environment.getExternalStorageDirectory().getAbsolutePath().length()) {
            mFolderAdapter.setFileList(FileUtils.listSubfolders(pathItem.getAbsolutePath()));
            mFolderAdapter.notifyDataSetChanged();
            // Updated together with the listing so Choose and createFolder act on the folder now
            // shown.
            mCurrentPath = pathItem.getAbsolutePath();
            mPathView.setText(mCurrentPath);
            // The root gets the storage label instead of its own folder name.
            if (pathItem.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                getSupportActionBar().setTitle(getResources().getString(R.string.storage));
            } else {
                getSupportActionBar().setTitle(pathItem.getName());
            }
        } else {
            finish();
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up also finishes without a result, like Cancel, rather than moving to the parent folder.
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The item is added in code with its own click listener, which handles taps directly.
        MenuItem add = menu.add(Menu.NONE, R.id.action_create_folder, Menu.NONE, "Create folder");
        add.setIcon(R.drawable.ic_create_new_folder);
        add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        add.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showCreateFolderDialog();

                return true;
            }
        });

        // Returning true makes the menu display.
        return true;
    }
}
