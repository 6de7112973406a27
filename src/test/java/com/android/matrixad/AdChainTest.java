/*
 * Robolectric tests of the ad chain library. Each test builds banner, native, interstitial, dialog
 * or app-open units from unit strings of the form network:id, drives the main looper by hand, and
 * checks the events that the shared recorder and shown callbacks append to one list. setUp gives
 * every test a fresh activity with an empty FrameLayout as its content, and the banner and
 * nativeAd helpers add their views to it and idle the looper once, so the first load is done
 * before any assertion. Results are read both from the event list and from the text the networks'
 * ads put on screen, found with findText.
 */
package com.android.matrixad;

import static com.quasavia.voicerecording.AdPlacementTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.android.library.admatrix.R;
import com.android.matrixad.appopen.AdLoaderManager;
import com.android.matrixad.appopen.activity.NativeAppOpenAd;
import com.android.matrixad.banner.BannerView;
import com.android.matrixad.chain.api.core.ChainCallback;
import com.android.matrixad.chain.core.AdChainLoader;
import com.android.matrixad.chain.core.ChainAdProvider;
import com.android.matrixad.chain.size.AdSize2;
import com.android.matrixad.dialog.trigger.AdTrigger;
import com.android.matrixad.dialog.trigger.AdType;
import com.android.matrixad.dialog.trigger.TriggerParser;
import com.android.matrixad.interstitial.InterstitialAdManager;
import com.android.matrixad.interstitial.provider.MintegralInterstitial;
import com.android.matrixad.nativeloader.NativeAdView;
import com.android.matrixad.nativeloader.inflate.NativeLayoutType;
import com.android.matrixad.nativeloader.inflate.NativeViewBuilder;
import com.android.matrixad.ui.dialog.NativeAdDialog;
import com.android.matrixad.unit.AdUnitFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The chain's rules: units tried in order, failures falling through to the next network, a
 * chain that runs out hiding its container, refresh while shown, and the app-open and trigger
 * units.
 */
@RunWith(RobolectricTestRunner.class)
public class AdChainTest {

    private Activity activity;
    private FrameLayout root;
    /**
     * Shared by recorder, shown and loadAppOpen's reset, and cleared between steps so each
     * assertion sees only the events of its own step.
     */
    private final List<String> events = new ArrayList<>();

    /** Records a chain's events, passing each on as AdListener2 does. */
    private final AdListener2 recorder = new AdListener2() {
        @Override
        public void onAdLoaded() {
            events.add("loaded");
            super.onAdLoaded();
        }

        @Override
        public void onAdFailed() {
            events.add("failed");
            super.onAdFailed();
        }

        @Override
        public void onAdFailedToLoad() {
            events.add("failedToLoad");
            super.onAdFailedToLoad();
        }

        // Unlike the other three methods, this one does not pass the call on to AdListener2.
        @Override
        public void onAdHidden() {
            events.add("hidden");
        }
    };

    /**
     * Records the outcome of showing an app-open provider: shown, then dismissed when closed, or
     * showFailed.
     */
    private final ChainCallback shown = new ChainCallback() {
        @Override
        public void onShown() {
            events.add("shown");
        }

        @Override
        public void onDismissed() {
            events.add("dismissed");
        }

        @Override
        public void onFailed() {
            events.add("showFailed");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /**
     * Moves the main looper's clock forward by the given seconds and runs every task due in that
     * span, so timed refreshes and auto-close fire without real waiting.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A null size leaves setAdsSize uncalled. */
    private BannerView banner(String units, AdSize2 size) {
        BannerView banner = new BannerView(activity);
        if (size != null) {
            banner.setAdsSize(size);
        }
        banner.setAdsUnits(units);
        banner.setAdListener(recorder);
        root.addView(banner);
        // refresh starts the load, and idling once afterwards runs the callbacks queued on the
        // main thread, so the result is in before the caller asserts.
        banner.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        return banner;
    }

    private NativeAdView nativeAd(String units, int refreshSeconds) {
        NativeAdView view = new NativeAdView(activity);
        view.setAdsUnits(units);
        view.setNativeContentView(NativeViewBuilder.create(activity, NativeLayoutType.SMALL_NATIVE_2).build());
        view.setAutoRefreshInSecond(refreshSeconds);
        view.setAdListener(recorder);
        view.loadAds();
        root.addView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void failingUnitsFallThroughToTheNextNetworkInOrder() {
        // Unknown network skipped, case and spaces ignored, an empty id fails.
        BannerView banner = banner("bogus:1, ADMOB: ,Fan:123_456,family:", AdSize2.SMART_BANNER);
        // A single loaded event and a single child show that the chain stopped at the first unit
        // that loaded, the fan unit, whose ad reads Audience Network.
        assertEquals("[loaded]", events.toString());
        assertEquals(1, banner.getChildCount());
        assertTrue(findText(banner, "Audience Network").isShown());

        // Every network's failure passes on, down to the house ad.
        events.clear();
        // Each unit with an empty id fails, so the chain reaches family, whose house ad loads.
        banner = banner("admob:,fan:,mintegral:,family:", AdSize2.SMART_BANNER);
        assertEquals("[loaded]", events.toString());
        assertTrue(findText(banner, "AdFamily house ad").isShown());
        events.clear();
        NativeAdView nativeView = nativeAd("admob:,fan:,mintegral:,family:", 0);
        assertEquals("[loaded]", events.toString());
        assertTrue(findText(nativeView, "AdFamily house ad").isShown());
        events.clear();
        // The mintegral unit with id 7 loads, giving one loaded event with its ad on screen; the
        // capital M shows that network names match regardless of case.
        nativeView = nativeAd("admob:,Mintegral:7,fan:1", 0);
        assertEquals("[loaded]", events.toString());
        assertNotNull(findText(nativeView, "Mintegral native ad"));

        events.clear();
        InterstitialAdManager interstitial = new InterstitialAdManager(activity);
        interstitial.setAdUnits(AdUnitFactory.createAdUnits("admob:,fan:,mintegral:,family:"));
        interstitial.setListener(recorder);
        interstitial.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded]", events.toString());
        assertTrue(interstitial.isAdReady());
        interstitial.show(activity);
        // Showing opens a dialog, and its decor view carries the house ad's label.
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "AdFamily\n(tap to close)"));
    }

    @Test
    public void bannerSizeIsBannerUnlessSetAndMediumRectangleIs300x250() {
        // Without setAdsSize the ad view is 50 high, the standard banner height.
        View ad = banner("admob:ca-app-pub-1/1", null).getChildAt(0);
        assertEquals(50, ad.getLayoutParams().height);
        ad = banner("admob:ca-app-pub-1/1", AdSize2.MEDIUM_RECTANGLE).getChildAt(0);
        assertEquals(300, ad.getLayoutParams().width);
        assertEquals(250, ad.getLayoutParams().height);
        assertEquals("[loaded, loaded]", events.toString());
    }

    @Test
    public void aShownOrReleasedInterstitialIsNoLongerReady() {
        InterstitialAdManager interstitial = new InterstitialAdManager(activity);
        interstitial.setAdUnits(AdUnitFactory.createAdUnits("mintegral:7"));
        interstitial.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        interstitial.show(activity);
        // Dismissing the shown dialog uses up the ad, so the manager is not ready again until
        // another load.
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(interstitial.isAdReady());

        interstitial.loadAd();
        // release comes before the looper runs the pending load, and the manager is expected to be
        // not ready afterwards.
        interstitial.release();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(interstitial.isAdReady());

        MintegralInterstitial mintegral = new MintegralInterstitial(activity);
        mintegral.setAdUnit(AdUnitFactory.create("mintegral:7"));
        mintegral.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects a second loadAd, made after the first has completed, to leave the
        // provider not ready.
        mintegral.loadAd();
        assertFalse(mintegral.isReady());
    }

    @Test
    public void aChainWhereEveryUnitFailsReportsOnceAndHidesItsContainer() {
        // bogus is skipped, so the chain ends after the three failing units, and failed,
        // failedToLoad and hidden are each recorded once for the whole chain.
        banner("admob:,fan:,mintegral:,bogus:1", AdSize2.SMART_BANNER);
        assertEquals("[failed, failedToLoad, hidden]", events.toString());
        events.clear();
        // An empty unit string gives a chain with no units, which reports the same three events.
        nativeAd("", 0);
        assertEquals("[failed, failedToLoad, hidden]", events.toString());

        NativeAdDialog exit = new NativeAdDialog(activity);
        exit.setAdUnits(AdUnitFactory.createAdUnits("admob:,fan:,mintegral:"));
        final boolean[] confirmed = {false};
        exit.setCallback(new NativeAdDialog.Callback() {
            @Override
            public void onConfirm() {
                confirmed[0] = true;
            }

            @Override
            public void onCancel() {
            }
        });
        exit.loadAds();
        exit.show();
        shadowOf(Looper.getMainLooper()).idle();
        // With no ad the dialog hides its ad area, while its confirm button still reaches the
        // callback.
        assertEquals(View.GONE, exit.findViewById(R.id.confirm_dialog_ad_container).getVisibility());
        exit.findViewById(R.id.confirm_dialog_confirm).performClick();
        assertTrue(confirmed[0]);

        // The trigger dialog, a separate class also named NativeAdDialog; the full name keeps it
        // apart from the imported ui.dialog one.
        com.android.matrixad.dialog.NativeAdDialog trigger = new com.android.matrixad.dialog.NativeAdDialog(activity);
        // family without a colon still loads and keeps the container visible; a chain holding only
        // a failing fan unit then hides it.
        trigger.setAdUnits(AdUnitFactory.createAdUnits("fan:,family"));
        trigger.loadNativeAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, trigger.findViewById(R.id.native_dialog_ad_container).getVisibility());
        trigger.setAdUnits(AdUnitFactory.createAdUnits("fan:"));
        trigger.loadNativeAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, trigger.findViewById(R.id.native_dialog_ad_container).getVisibility());
    }

    @Test
    public void adsReloadEvery45sOnlyWhileShownAndStopWhenRemoved() {
        // This view refreshes every 45 seconds.
        NativeAdView nativeView = nativeAd("admob:ca-app-pub-1/2", 45);
        // The house-ad banner reloads on its own timer.
        banner("family:", AdSize2.SMART_BANNER);
        assertEquals("[loaded, loaded]", events.toString());
        // While hidden, the native view skips its refresh, so after 46 seconds only the house-ad
        // banner's reload adds a third event.
        nativeView.setVisibility(View.GONE);
        idleFor(46);
        assertEquals("[loaded, loaded, loaded]", events.toString());
        nativeView.setVisibility(View.VISIBLE);
        // Shown again, both views reload within the next 46 seconds: 3 + 2 gives five events.
        idleFor(46);
        assertEquals(5, events.size());

        // Removing the views stops both timers, so 91 seconds, more than two 45-second periods,
        // add nothing.
        root.removeAllViews();
        idleFor(91);
        assertEquals(5, events.size());
    }

    /**
     * Loads one app-open unit through AdLoaderManager and returns the provider handed to
     * setProvider, or null if none was handed over; reset adds a reset event to the list.
     */
    private ChainAdProvider loadAppOpen(String unit) {
        final ChainAdProvider[] provider = {null};
        AdLoaderManager manager = new AdLoaderManager(activity.getApplication());
        manager.setAdUnit(AdUnitFactory.create(unit));
        manager.setChildAdLoader(new AdChainLoader() {
            @Override
            public void setProvider(ChainAdProvider p) {
                provider[0] = p;
            }

            @Override
            public void reset() {
                events.add("reset");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return provider[0];
    }

    /**
     * Takes the activity the last show started, checks that it is MatrixAdActivity, and builds it
     * with that intent so its views can be inspected.
     */
    private ActivityController<MatrixAdActivity> nextAdActivity() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatrixAdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MatrixAdActivity.class, intent).setup();
    }

    @Test
    public void appOpenUnitPicksItsNetworkAndShowsOnce() throws Exception {
        // An admob unit with a plain id shows in a dialog, and the provider stops being ready as
        // soon as it is shown.
        ChainAdProvider admob = loadAppOpen("admob:ca-app-pub-1/4");
        assertTrue(admob.isReady());
        admob.show(activity, shown);
        assertFalse(admob.isReady());
        String label = "AdMob app open\n(tap to close)";
        // Tapping the label closes the dialog, which reports dismissed.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[shown, dismissed]", events.toString());

        events.clear();
        // The native; prefix makes the admob unit show a native ad inside MatrixAdActivity rather
        // than in a dialog.
        loadAppOpen("admob:native;ca-app-pub-1/3").show(activity, shown);
        MatrixAdActivity host = nextAdActivity().get();
        assertEquals("[shown]", events.toString());
        assertNotNull(findText(host.findViewById(R.id.ad_container), "AdMob native ad"));
        // The close button comes once the app's name and icon are in, from a worker thread.
        for (int i = 0; i < 100 && host.findViewById(R.id.close_layout).getVisibility() != View.VISIBLE; i++) {
            // Polls at most 100 times, sleeping 20 ms for the worker thread and idling the looper
            // for what it posts, so this waits about two seconds of real time at most.
            Thread.sleep(20);
            idleFor(1);
        }
        host.findViewById(R.id.close_button).performClick();
        assertTrue(host.isFinishing());
        assertEquals("[shown, dismissed]", events.toString());

        events.clear();
        loadAppOpen("mintegral:9").show(activity, shown);
        host = nextAdActivity().get();
        // The mintegral ad closes on its own, and 11 seconds of looper time are enough for the
        // host to finish and report dismissed.
        idleFor(11);
        assertTrue(host.isFinishing());
        assertEquals("[shown, dismissed]", events.toString());

        events.clear();
        // A NativeAppOpenAd built with null still starts the host activity, and destroying that
        // activity reports showFailed.
        new NativeAppOpenAd(null).show(activity, shown);
        nextAdActivity().destroy();
        assertEquals("[showFailed]", events.toString());

        events.clear();
        // A fan unit and an admob unit with an empty id each give no provider and one reset.
        assertNull(loadAppOpen("fan:5"));
        assertNull(loadAppOpen("admob:"));
        assertEquals("[reset, reset]", events.toString());
    }

    @Test
    public void triggerParserTakesTheFirstEnabledKnownType() {
        // native is disabled and bogus is not a known type, so interstitial is the first enabled
        // known type, and appWall after it is not chosen.
        AdTrigger trigger = TriggerParser.parse("{\"native\":{\"enable\":false,\"units\":\"family:\"},"
                + "\"bogus\":{\"enable\":true,\"units\":\"family:\"},"
                + "\"interstitial\":{\"enable\":true,\"units\":\"admob:x,family:\"},"
                + "\"appWall\":{\"enable\":true,\"units\":\"family:\"}}");
        assertEquals(AdType.INTERSTITIAL, trigger.getType());
        assertEquals(2, trigger.getUnits().size());
        // The trigger's units keep their order: admob:x comes first, then family.
        assertEquals(com.android.matrixad.unit.AdType.AD_MOB, trigger.getUnits().get(0).getType());
        // Type keys match regardless of case.
        assertEquals(AdType.APP_WALL, TriggerParser.parse("{\"AppWall\":{\"enable\":true,\"units\":\"family:\"}}").getType());
        // A disabled type, a type without enable, and text that is not JSON all give null.
        assertNull(TriggerParser.parse("{\"native\":{\"enable\":false,\"units\":\"admob:x\"}}"));
        assertNull(TriggerParser.parse("{\"native\":{\"units\":\"admob:x\"}}"));
        assertNull(TriggerParser.parse("not json"));
    }
}
