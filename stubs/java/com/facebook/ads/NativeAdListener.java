// Stand-in for Meta Audience Network NativeAdListener: load events plus the media download.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
