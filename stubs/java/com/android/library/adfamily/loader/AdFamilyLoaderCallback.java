// Stand-in for the AdFamily house-ad service's AdFamilyLoaderCallback: receives the house ads.
package com.android.library.adfamily.loader;

import java.util.ArrayList;

public interface AdFamilyLoaderCallback {
    void onContentsLoaded(ArrayList<AdFamilyContent> contents);
}
