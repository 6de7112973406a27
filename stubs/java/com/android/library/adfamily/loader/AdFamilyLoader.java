// Stand-in for the AdFamily house-ad service's AdFamilyLoader: always answers with one placeholder house ad.
package com.android.library.adfamily.loader;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class AdFamilyLoader {

    /**
     * Answers on the main looper.
     */
    public static void loadContents(final AdFamilyLoaderCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ArrayList<AdFamilyContent> contents = new ArrayList<>();
                contents.add(new AdFamilyContent());
                callback.onContentsLoaded(contents);
            }
        });
    }
}
