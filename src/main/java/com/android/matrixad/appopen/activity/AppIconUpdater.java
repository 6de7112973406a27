/*
 * Main-thread task that applies the icon read by AppInfoLoader to the loader's icon view, or hides
 * the view entirely when no icon could be read.
 */
package com.android.matrixad.appopen.activity;

import android.graphics.drawable.Drawable;
import android.view.View;

class AppIconUpdater implements Runnable {
    final AppInfoLoader loader;
    final Drawable icon;

    AppIconUpdater(AppInfoLoader loader, Drawable icon) {
        this.loader = loader;
        this.icon = icon;
    }

    @Override
    public void run() {
        if (icon == null) {
            loader.iconView.setVisibility(View.GONE);
        } else {
            loader.iconView.setImageDrawable(icon);
        }
    }
}
