/*
 * Runs on a background thread started by NativeAppOpenActivity and reads the host app's label and
 * icon. It hands each one to the main-thread Handler as an updater task, because the views may
 * only be touched on that thread. A third task, posted with a 1000 ms delay, ends the loading
 * state and reveals the close button.
 */
package com.android.matrixad.appopen.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

class AppInfoLoader implements Runnable {
    AppInfoLoader(NativeAppOpenActivity owner, Activity activity, Handler handler, TextView nameView, ImageView iconView) {
        this.owner = owner;
        this.activity = activity;
        this.handler = handler;
        this.nameView = nameView;
        this.iconView = iconView;
    }

    final TextView nameView;
    final NativeAppOpenActivity owner ;
    final ImageView iconView;

    final Handler handler;
    final Activity activity;

    @Override
    public void run() {
        final String name = NativeAppOpenActivity.getAppName(activity);
        handler.post(new AppNameUpdater(this, name));
        final Drawable icon = NativeAppOpenActivity.getAppIcon(activity);
        handler.post(new AppIconUpdater(this, icon));
        handler.postDelayed(new ShowButtonsTask(this),1000);


    }

}
