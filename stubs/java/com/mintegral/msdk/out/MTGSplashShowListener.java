// Stand-in for Mintegral MTGSplashShowListener: events of a shown splash (app-open) ad.
package com.mintegral.msdk.out;

public interface MTGSplashShowListener {
    void onShowSuccessed();

    void onShowFailed(String error);

    void onAdClicked();

    void onDismiss(int type);

    void onAdTick(long millisUntilFinished);
}
