// Stand-in for Mintegral BannerAdListener: events of a banner.
package com.mintegral.msdk.out;

public interface BannerAdListener {
    void onLoadSuccessed();

    void onLoadFailed(String message);

    void onLogImpression();

    void onClick();

    void onLeaveApp();

    void showFullScreen();

    void closeFullScreen();

    void onCloseBanner();
}
