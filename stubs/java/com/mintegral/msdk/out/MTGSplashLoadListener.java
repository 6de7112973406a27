// Stand-in for Mintegral MTGSplashLoadListener: the result of a splash (app-open) load.
package com.mintegral.msdk.out;

public interface MTGSplashLoadListener {
    void onLoadSuccessed(int requestType);

    void onLoadFailed(String message, int requestType);
}
