/*
 * Loads content through AdFamilyLoader and delivers the first item, wrapped as FamilyAd, to the
 * view callback. A null or empty result is reported as a load failure, which still schedules a
 * refresh in the base class.
 */
package com.android.matrixad.nativeloader.network;

import android.content.Context;

import com.android.library.adfamily.loader.AdFamilyContent;
import com.android.library.adfamily.loader.AdFamilyLoaderCallback;
import com.android.library.adfamily.loader.AdFamilyLoader;
import com.android.matrixad.util.Logger;
import com.android.matrixad.mediation.nativeloader.ad.FamilyAd;
import com.android.matrixad.unit.AdType;

import java.util.ArrayList;

public class FamilyNativeAdLoader extends UnifiedNativeAdLoader {

    public FamilyNativeAdLoader(Context context) {
        super(context);
    }


    @Override
    public void loadAd() {
        // Unlike the other loaders, a type mismatch is only logged and loading continues. This
        // loader is also the fallback for unmatched types.
        if(adUnit.getType() != AdType.FAMILY) {
            Logger.log("FamilyUnifiedNativeAdLoader need Family Native Loader unit!!!");
        }

        AdFamilyLoader.loadContents(new AdFamilyLoaderCallback() {
            @Override
            public void onContentsLoaded(ArrayList<AdFamilyContent> adFamilyContents) {
                // For example, a list of three items succeeds using item 0, while null or an empty
                // list counts as a failure.
                boolean error = true;
                if (adFamilyContents != null) {
                    if (adFamilyContents.size() > 0) {
                        error = false;
                    }
                }
                if (!error) {
                    if (adCallback != null)
                        adCallback.acceptFactory(new FamilyAd(adFamilyContents.get(0)));
                    if (internalListener != null) internalListener.onAdLoaded();
                } else {
                    // Once destroy has cleared internalListener, a failure is dropped without
                    // logging.
                    if (internalListener != null) {
                        Logger.log("FamilyUnifiedNativeAdLoader onAdFailedToLoad()");
                        internalListener.onAdFailedToLoad();
                    }

                }
            }
        });

    }
}
