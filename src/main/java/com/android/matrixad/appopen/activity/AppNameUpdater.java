/*
 * Main-thread task that writes the app label read by AppInfoLoader into the name view. A null or
 * empty label, which getAppName returns when lookup fails, hides the view instead.
 */
package com.android.matrixad.appopen.activity;

import android.text.TextUtils;
import android.view.View;

class AppNameUpdater implements Runnable {

    final AppInfoLoader loader;
    final String name;

    AppNameUpdater(AppInfoLoader loader, String name) {
        this.loader = loader;
        this.name = name;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(name)) {
            loader.nameView.setVisibility(View.GONE);
        } else {
            loader.nameView.setText(name);
        }
    }
}
