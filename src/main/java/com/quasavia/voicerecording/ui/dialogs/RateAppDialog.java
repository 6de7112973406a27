/*
 * Prompts the user to try another app, whose package name comes from AdConfig. The rate button
 * closes the prompt, records the try, and opens that app's store page. The close button only
 * dismisses. Each call to show also saves the time through setLastCallRecorderTryTime.
 */
package com.quasavia.voicerecording.ui.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.copy.AdConfig;
import com.quasavia.voicerecording.copy.AppPreferences;

public class RateAppDialog extends Dialog {

    /**
     * Kept for launchMarket and show, which both need it after construction.
     */
    private Context context;

    // Opens the store page of the promoted app, falling back to the web store
    private void launchMarket() {
        // Recorded before either launch is attempted.
        AppPreferences.getInstance(context).markCallRecorderTried();
        String packageName = AdConfig.getRemoteValue(AdConfig.callRecorderPackageKey);

        // The market: scheme is opened by an installed store app. If none handles it,
        // startActivity throws ActivityNotFoundException, and the web store address with the same
        // package and referrer is opened instead.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://details?id=" +packageName + "&referrer=utm_source%3Dvoicerecorder%26utm_medium%3Dcpc"
            )));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id="
                            + packageName + "&referrer=utm_source%3Dvoicerecorder%26utm_medium%3Dcpc"
            )));
        }
    }

    public static void showRateDialog(Context context) {
        new RateAppDialog(context).show();
    }

    public RateAppDialog(@NonNull Context context) {
        super(context, R.style.ExitDialogTheme);
        this.context = context;
        setContentView(R.layout.dialog_ask_rate);
        findViewById(R.id.ratebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prompt is closed first, then the store page is launched.
                dismiss();
                launchMarket();
            }
        });
        findViewById(R.id.closebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The try time is saved only after the dialog has been shown.
        super.show();
        AppPreferences.getInstance(context).setLastCallRecorderTryTime();
    }
}
