/*
 * Launch screen that either shows a one-time terms and privacy gate or moves on to MainActivity,
 * sometimes after a native ad. onCreate checks start_button_clicked_key, and until the user ticks
 * the checkbox and presses start, only the terms view appears. After that, initNormalView waits 2
 * seconds when app-open ads are disabled or on the first open, and otherwise loads an ad with a
 * skip button and a 6-second timeout. The isFinished flag stops delayed runnables and ad failures
 * from navigating after the screen has closed.
 */
package com.quasavia.voicerecording.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.matrixad.AdListener2;
import com.android.matrixad.nativeloader.NativeAdView;
import com.android.matrixad.nativeloader.inflate.NativeLayoutType;
import com.android.matrixad.nativeloader.inflate.NativeViewBuilder;
import com.android.matrixad.unit.AdUnitFactory;
import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.copy.AdConfig;
import com.quasavia.voicerecording.copy.AppPreferences;
import com.quasavia.voicerecording.appopen.AppOpenSettings;
import com.quasavia.voicerecording.ui.dialogs.NativeAdManager;

public class SplashActivity extends AppCompatActivity {

    private FrameLayout mAdContainer;
    private TextView mPrivacyText;
    private View mAdLayout;
    private View mNormalLayout;
    private View mStartBtn;
    private View mSplashPrivacyView;
    private CheckBox mUnderstandCheckBox;
    /**
     * Set once the activity is finishing, backed out or destroyed; both delayed runnables and the
     * ad-failure callback check it before navigating.
     */
    private boolean isFinished = false;

    /**
     * Loads a big native ad into native_container; on success showAd switches to the ad layout.
     */
    private void initAd() {
        NativeAdView adView = new NativeAdView(this);
        adView.setAdUnits(AdUnitFactory.createAdUnits(AdConfig.getRemoteValue(AdConfig.nativeSplashAdUnitKey)));
        adView.setNativeContentView(NativeViewBuilder.create(this, NativeLayoutType.BIG_NATIVE_1).build());
        adView.setAdListener(new AdListener2() {
            @Override
            public void onAdFailed() {
                // A failed ad goes straight on to the main screen instead of waiting, unless the
                // user already left.
                if (!isFinished) {
                    startMainActivity();
                }
            }

            @Override
            public void onAdLoaded() {
                showAd();
            }
        });
        adView.loadAds();
        mAdContainer.addView(adView);
    }

    private void initNormalView() {
        mNormalLayout = findViewById(R.id.boyo);
        mAdLayout = findViewById(R.id.root_layout);
        mAdContainer = findViewById(R.id.native_container);
        mNormalLayout.setVisibility(View.VISIBLE);


        // Because of short-circuiting, isFirstTimeOpen runs only when app-open ads are enabled, so
        // the first-open flag is used up on the first launch that has ads enabled, not necessarily
        // the first launch overall.
        if (!AppOpenSettings.getInstance().isEnabled() || isFirstTimeOpen()) {
            mNormalLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinished) {
                        startMainActivity();
                    }
                }
            }, 2000);
        } else {
            NativeAdManager.preload(getApplicationContext());
            initAd();
        }
    }

    private void initTermsPrivacyView() {
        mSplashPrivacyView = findViewById(R.id.terms_privacy_layout);
        mStartBtn = findViewById(R.id.button);
        mPrivacyText = findViewById(R.id.tv_privacy);
        mUnderstandCheckBox = findViewById(R.id.call_done_checkbox);

        mSplashPrivacyView.setVisibility(View.VISIBLE);

        String textContent = getString(R.string.app_privacy);
        SpannableString contents = new SpannableString(textContent);
        // Underlines the whole privacy label so it reads as a link; tapping it opens the policy
        // document in a viewer.
        contents.setSpan(new UnderlineSpan(), 0, contents.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPrivacyText.setText(contents);


        mPrivacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pIntent = new Intent(Intent.ACTION_VIEW);
                pIntent.setData(Uri.parse("https://docs.google.com/document/d/PRIVACY_POLICY_DOCUMENT_ID"));
                startActivity(pIntent);
            }
        });

        // The start button follows the checkbox, so the terms can be accepted only while the box
        // is ticked.
        mUnderstandCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                mStartBtn.setEnabled(checked);
            }
        });

        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores acceptance so later launches take the initNormalView path; this first
                // pass goes to MainActivity with no ad or delay.
                AppPreferences.getInstance(SplashActivity.this).setBooleanPref("start_button_clicked_key", true);
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Reads and clears first_time_open in one call. It returns true once, since true is the
     * default when the key is absent, writes false asynchronously with apply, and returns false on
     * later calls.
     */
    private boolean isFirstTimeOpen() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean firstTimeOpen = sharedPref.getBoolean("first_time_open", true);
        if (firstTimeOpen) {
            sharedPref.edit().putBoolean("first_time_open", false).apply();
        }
        return firstTimeOpen;
    }

    /**
     * Replaces the normal layout with the ad layout, lets the skip button leave at once, and
     * schedules an automatic move on after 6 seconds unless the activity has already finished.
     */
    private void showAd() {
        mNormalLayout.setVisibility(View.GONE);
        mAdLayout.setVisibility(View.VISIBLE);

        findViewById(R.id.btn_skip_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMainActivity();
            }
        });

        mAdLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinished) {
                    startMainActivity();
                }
            }
        }, 6000);
    }

    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Zero animation resources make the switch to MainActivity immediate; finish then sets
        // isFinished so pending runnables do nothing.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The flag is set here, not only in onDestroy, because posted callbacks can still run
        // between finish and destruction.
        isFinished = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with back also blocks the pending runnables from opening MainActivity.
        isFinished = true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (AppPreferences.getInstance(this).getBooleanPref("start_button_clicked_key", false)) {
            initNormalView();
        } else {
            initTermsPrivacyView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFinished = true;
    }
}
