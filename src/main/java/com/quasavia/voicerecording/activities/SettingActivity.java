/*
 * Settings screen that reads and writes recording preferences through the AppPreferences singleton
 * and shows them in a column of SettingItemView rows. onCreate applies the stored theme before
 * inflating the layout. initViews then binds the rows, toolbar and a native ad, and initFunctions
 * attaches the click and toggle handlers. Choosing a folder runs checkPermission, which either
 * requests storage access (answered in onRequestPermissionsResult) or opens ChooseFolderActivity,
 * whose result is saved in onActivityResult. Filters and Advanced open as fragments in the frame
 * container, and updateItem keeps the Bluetooth and stereo rows consistent after each toggle.
 */
package com.quasavia.voicerecording.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.matrixad.AdListener2;
import com.android.matrixad.nativeloader.NativeAdView;
import com.android.matrixad.nativeloader.inflate.NativeLayoutType;
import com.android.matrixad.nativeloader.inflate.NativeViewBuilder;
import com.android.matrixad.unit.AdUnitFactory;
import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.copy.AdConfig;
import com.quasavia.voicerecording.copy.AppPreferences;
import com.quasavia.voicerecording.appopen.AppOpenManager;
import com.quasavia.voicerecording.fragments.AdvancedFragment;
import com.quasavia.voicerecording.fragments.FiltersFragment;
import com.quasavia.voicerecording.ui.SettingItemView;
import com.quasavia.voicerecording.ui.dialogs.ThemePickerDialog;

public class SettingActivity extends AppCompatActivity {

    /**
     * Request codes that keep the permission callback and the activity result apart; a folder
     * result is accepted only when its requestCode equals FOLDER_CHOOSING_REQUEST_CODE.
     */
    private final int FOLDER_PERMISSION_REQUEST = 2;
    private final int FOLDER_CHOOSING_REQUEST_CODE = 1;
    private Toolbar mToolbar;
    private SettingItemView mItemTheme;
    private SettingItemView mItemQuality;
    private SettingItemView mItemDefaultFolder;
    private SettingItemView mItemStereo;
    private SettingItemView mItemFilters;
    private SettingItemView mItemAdvanced;
    private SettingItemView mItemBluetooth;
    private SettingItemView mItemPrivacy;
    private FragmentManager fragmentManager;
    private ContextThemeWrapper dialogThemeWrapper;
    /**
     * Theme resource id in force when this instance was created; the theme dialog compares the
     * stored theme against it to decide whether to recreate the screen.
     */
    private int lastTheme;

    /**
     * Storage permissions checked together before the folder picker opens; if either one is
     * denied, both are requested.
     */
    private final String[] requiredPermission = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Records the outcome of the latest permission check or permission request.
     */
    private boolean allPermissionGranted = true;


    /**
     * Builds a small native ad inside fl_adplaceholder that refreshes every 45 seconds, and shows
     * or hides the shimmer container depending on whether loading succeeds; nothing happens when
     * the layout has no placeholder.
     */
    private void initAds() {
        View adLayout = findViewById(R.id.shimmer_view_container);
        FrameLayout adContainer = findViewById(R.id.fl_adplaceholder);
        if (adContainer != null) {
            NativeAdView adView = new NativeAdView(this);
            // Ad unit ids come from the remote config value stored under the settings native key.
            adView.setAdUnits(AdUnitFactory.createAdUnits(AdConfig.getRemoteValue(AdConfig.nativeSettingAdUnitKey)));
            adView.setNativeContentView(NativeViewBuilder.create(this, NativeLayoutType.SMALL_NATIVE_2).build());
            adView.setAutoRefreshInSecond(45);
            adView.setAdListener(new AdListener2() {
                @Override
                public void onAdFailed() {
                    adLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    adLayout.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAds();
            adContainer.addView(adView);
        }
    }

    /**
     * On API 23 and above, walks the permissions and stops at the first denied one, so permission
     * ends as DENIED if any is missing and as GRANTED only if all are granted; e.g. READ granted,
     * WRITE denied breaks on WRITE. A denial shows a toast, requests both and returns without
     * opening the picker, which then opens from onRequestPermissionsResult. Below API 23 the
     * picker opens directly.
     */
    void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The starting value -1 equals PERMISSION_DENIED, so an empty permission array would
            // count as denied.
            int permission = -1;
            for (String s : requiredPermission) {
                permission = checkSelfPermission(s);
                if (permission == PackageManager.PERMISSION_DENIED) {
                    break;
                }
            }

            if (permission == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "App cannot work without required permission", Toast.LENGTH_SHORT).show();
                requestPermissions(requiredPermission, FOLDER_PERMISSION_REQUEST);
                allPermissionGranted = false;
                return;
            } else {
                allPermissionGranted = true;
            }
        }
        startFolderPicker();

    }

    void initFunctions() {
        mItemTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the dialog closes and the stored theme differs from lastTheme, the activity
                // finishes and starts a fresh copy, so onCreate applies the new theme before
                // inflation; lastTheme is updated first, and AppOpenManager.skipNextAd runs before
                // the relaunch.
                Dialog dialog = new ThemePickerDialog(SettingActivity.this, R.style.Theme_AppCompat_Dialog);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (AppPreferences.getInstance(SettingActivity.this).getTheme() != lastTheme) {
                            lastTheme = AppPreferences.getInstance(SettingActivity.this).getTheme();
                            SettingActivity.this.finish();
                            AppOpenManager.skipNextAd();
                            startActivity(new Intent(SettingActivity.this, SettingActivity.class));
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }
                });
                dialog.show();
            }
        });
        mItemQuality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // quality
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        dialogThemeWrapper);
                // The stored quality index both preselects the list entry and indexes
                // quality_list, so it must stay within that array's bounds. Each tap saves the new
                // index and refreshes the subtitle, and the single-choice dialog stays open until
                // it is dismissed.
                builder.setSingleChoiceItems(R.array.quality_list, AppPreferences.getInstance(SettingActivity.this).getQuality(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPreferences.getInstance(SettingActivity.this).setQuality(which);
                        mItemQuality.setSubtitle(getResources().getStringArray(R.array.quality_list)[AppPreferences.getInstance(SettingActivity.this).getQuality()]);
                    }
                }).setTitle("Choose Quality").create().show();
            }
        });

        mItemDefaultFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lollipop and above go through checkPermission, which itself checks permissions
                // only from API 23; older versions open the picker directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    checkPermission();
                } else {
                    startFolderPicker();
                }
            }
        });

        mItemStereo.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While Bluetooth recording is on, a stereo toggle is not saved, and updateItem
                // then resets the switch to off.
                if (!AppPreferences.getInstance(SettingActivity.this).isBluetooth()) AppPreferences.getInstance(SettingActivity.this).setStereo(isChecked);
                updateItem();
            }
        });
        mItemStereo.setActivated(AppPreferences.getInstance(this).isStereo());

        mItemFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filters and Advanced each replace whatever fragment occupies the frame without
                // adding to the back stack, so onBackPressed removes the fragment itself.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame, new FiltersFragment());
                transaction.commit();
            }
        });

        mItemAdvanced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame, new AdvancedFragment());
                transaction.commit();
            }
        });

        mItemBluetooth.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.getInstance(SettingActivity.this).setBluetooth(isChecked);
                updateItem();
            }
        });
        mItemBluetooth.setActivated(AppPreferences.getInstance(this).isBluetooth());

        mItemPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pIntent = new Intent(Intent.ACTION_VIEW);
                pIntent.setData(Uri.parse("https://docs.google.com/document/d/PRIVACY_POLICY_DOCUMENT_ID"));
                // As with the theme relaunch, skipNextAd is called before leaving for the external
                // privacy policy viewer.
                AppOpenManager.skipNextAd();
                startActivity(pIntent);
            }
        });

        // Applies the Bluetooth and stereo enabled states once, after all listeners are attached.
        updateItem();
    }

    void initViews() {
        mToolbar = findViewById(R.id.toolbar);
        mItemTheme = findViewById(R.id.option_theme);
        mItemQuality = findViewById(R.id.option_quality);
        mItemDefaultFolder = findViewById(R.id.option_folder);
        mItemStereo = findViewById(R.id.option_stereo);
        mItemFilters = findViewById(R.id.option_filters);
        mItemAdvanced = findViewById(R.id.option_advanced);
        mItemBluetooth = findViewById(R.id.option_bluetooth);
        mItemPrivacy = findViewById(R.id.option_privacy);


        mToolbar.setTitle(getResources().getString(R.string.setting_title));
        // getSupportActionBar is used only after setSupportActionBar, so the up arrow and its icon
        // belong to this toolbar.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_per_family_regular_white);
        initAds();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that returns data is stored. The path comes from the "path"
        // extra, is saved, shown in a toast and reported to the caller as RESULT_OK. The folder
        // subtitle updates in onResume, which runs after this callback.
        if (requestCode == FOLDER_CHOOSING_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                String path = data.getStringExtra("path");
                AppPreferences.getInstance(SettingActivity.this).setFolder(path);
                Toast.makeText(this, path, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a Filters or Advanced fragment shown in the frame, and finishes the
        // activity only when the frame is empty.
        Fragment fragment = fragmentManager.findFragmentById(R.id.frame);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme has to run before setContentView so the inflated views use the stored theme;
        // the same value seeds lastTheme.
        setTheme(AppPreferences.getInstance(this).getTheme());
        lastTheme = AppPreferences.getInstance(SettingActivity.this).getTheme();
        setContentView(R.layout.activity_setting);
        fragmentManager = getSupportFragmentManager();
        // Dialog-themed context used by the quality chooser.
        dialogThemeWrapper = new ContextThemeWrapper(this, R.style.Theme_AppCompat_Dialog);
        initViews();
        initFunctions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only grantResults[0] decides the outcome; success opens the picker that the earlier
        // denial held back.
        if (requestCode == FOLDER_PERMISSION_REQUEST) {
            // An interrupted request delivers no results
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "App cannot work without required permission", Toast.LENGTH_SHORT).show();
                allPermissionGranted = false;
            } else {
                allPermissionGranted = true;
                startFolderPicker();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadSettingUI();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the toolbar behaves like back, closing an open fragment first.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Refreshes the folder and quality subtitles from preferences on every resume, which also
     * picks up a folder saved in onActivityResult.
     */
    public void reloadSettingUI() {
        mItemDefaultFolder.setSubtitle(AppPreferences.getInstance(SettingActivity.this).getFolder());
        mItemQuality.setSubtitle(getResources().getStringArray(R.array.quality_list)[AppPreferences.getInstance(SettingActivity.this).getQuality()]);
    }

    void startFolderPicker() {
        Intent pickerIntent = new Intent(SettingActivity.this, ChooseFolderActivity.class);
        // The chosen folder comes back to onActivityResult under FOLDER_CHOOSING_REQUEST_CODE.
        startActivityForResult(pickerIntent, FOLDER_CHOOSING_REQUEST_CODE);
    }

    void updateItem() {
        SettingItemView settingItemView;
        boolean enable;
        // The Bluetooth row is enabled only when preferences report Bluetooth as available.
        mItemBluetooth.setEnabled(AppPreferences.getInstance(this).isBtAvailable());
        // Stereo is switched off and locked while Bluetooth recording is on
        if (AppPreferences.getInstance(this).isBluetooth()) {
            mItemStereo.setActivated(false);
            settingItemView = mItemStereo;
            enable = false;
        } else {
            // If stereo is stored as true while Bluetooth is on, the row shows off, but the stored
            // value is kept and reappears here once Bluetooth is turned off.
            mItemStereo.setActivated(AppPreferences.getInstance(this).isStereo());
            settingItemView = mItemStereo;
            enable = true;
        }
        settingItemView.setEnabled(enable);
    }

}
