/*
 * Drives the screen for a native app-open ad inside MatrixAdActivity. onCreate inflates the
 * layout, enters a loading state, starts a thread that reads the host app's name and icon, and
 * inserts the ad view built by the NativeViewFactory. About a second later, ShowButtonsTask calls
 * setLoading(false), which reveals the close button. The ChainCallback gets onShown or onFailed
 * from onCreate, and onDismissed at most once, because clearListener nulls it after the first
 * call.
 */
package com.android.matrixad.appopen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.admatrix.R;
import com.android.matrixad.MatrixAdActivity;
import com.android.matrixad.nativeloader.inflate.NativeLayoutType;
import com.android.matrixad.nativeloader.inflate.NativeViewBuilder;
import com.android.matrixad.chain.api.core.ChainCallback;
import com.android.matrixad.chain.nativead.NativeAdViewHolder;
import com.android.matrixad.chain.nativead.NativeViewFactory;

public class NativeAppOpenActivity implements MatrixAdActivity.LifecycleListener {

    /**
     * A null factory makes onCreate fail and finish the activity at once.
     */
    private final NativeViewFactory nativeAd;
    /**
     * Set to null after the first terminal event, so a later close or onDestroy sends nothing
     * more.
     */
    private ChainCallback listener;


    protected NativeAppOpenActivity(NativeViewFactory nativeAd, ChainCallback listener) {
        this.nativeAd = nativeAd;
        this.listener = listener;
    }


    private void addNativeAd(Activity activity) {
        ViewGroup viewGroup = activity.findViewById(R.id.ad_container);
        // Clears the container so that it holds only the ad view built below.
        viewGroup.removeAllViews();
        NativeAdViewHolder nativeAdViewHolder = NativeViewBuilder.create(activity, NativeLayoutType.BIG_NATIVE_2).build();
        View view = nativeAd.createView(nativeAdViewHolder);
        viewGroup.addView(view);
    }


    /**
     * Looks up the icon of this context's own package and returns null if the package manager
     * cannot find it. AppIconUpdater turns that null into a hidden icon view.
     */
    public static Drawable getAppIcon(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getApplicationIcon(context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void startLoadingInfo(Activity activity) {
        TextView appNameView = activity.findViewById(R.id.app_name);
        ImageView appIconView = activity.findViewById(R.id.app_icon);


        // The Handler is bound to the main looper, so the loader's posted tasks run on the UI
        // thread while the lookups run on the new thread.
        Handler mainHandler = new Handler(activity.getMainLooper());
        Thread thread = new Thread(new AppInfoLoader(this, activity, mainHandler, appNameView, appIconView));
        thread.start();

    }

    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(
                    context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returning an empty string on lookup failure makes AppNameUpdater hide the name view.
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "");
    }

    /**
     * Sends onDismissed once, then nulls the listener, so a close click followed by onDestroy
     * reports a single dismissal.
     */
    private void clearListener() {
        if (listener != null) {
            listener.onDismissed();
        }
        listener = null;
    }


    final void setLoading(Activity activity, boolean isLoading) {
        int progressVisibility = isLoading ? View.VISIBLE : View.GONE;
        // While loading, the close layout is INVISIBLE rather than GONE, so it keeps its space and
        // the layout does not shift when it appears.
        activity.findViewById(R.id.close_layout).setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        activity.findViewById(R.id.loading_progress).setVisibility(progressVisibility);
        if (!isLoading) {
            // The close button gets its click handler only when loading ends.
            activity.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The activity finishes first, and clearListener then reports the dismissal,
                    // which leaves nothing for onDestroy to send.
                    activity.finish();
                    clearListener();
                }
            });
        }
    }

    @Override
    public void onCreate(Activity activity) {
        // With no ad there is nothing to show. The screen closes, onFailed is sent, and the
        // listener is dropped so that onDestroy adds no onDismissed.
        if (nativeAd == null) {
            activity.finish();
            if (listener != null) {
                listener.onFailed();
            }
            listener = null;
        } else {
            // The content view must be set before setLoading, startLoadingInfo and addNativeAd,
            // because all three look up views by id.
            activity.setContentView(R.layout.activity_native_app_open);
            setLoading(activity, true);
            startLoadingInfo(activity);
            addNativeAd(activity);
            if (listener != null) {
                listener.onShown();
            }
        }

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        clearListener();
    }

}
