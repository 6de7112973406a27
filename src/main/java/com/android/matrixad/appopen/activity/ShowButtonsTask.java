/*
 * Delayed main-thread task posted by AppInfoLoader that ends the loading state on the owner's
 * screen.
 */
package com.android.matrixad.appopen.activity;

class ShowButtonsTask implements Runnable {
    final AppInfoLoader loader;

    ShowButtonsTask(AppInfoLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.owner.setLoading(loader.activity, false);
    }
}
