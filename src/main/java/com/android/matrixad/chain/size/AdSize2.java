/*
 * Ad dimensions in dp, where -1 on an axis means sizing it to the screen; the resolved methods
 * give dp values and the pixel methods convert them with the display density from MatrixAd's
 * context.
 */
package com.android.matrixad.chain.size;

import android.util.DisplayMetrics;

import com.android.matrixad.MatrixAd;

public class AdSize2 {

    public final int width;
    public final int height;

    public static final AdSize2 BANNER = new AdSize2(320, 50);
    public static final AdSize2 LARGE_BANNER = new AdSize2(320, 100);
    public static final AdSize2 MEDIUM_RECTANGLE = new AdSize2(300, 250);
    public static final AdSize2 SMART_BANNER = new AdSize2(-1, -1);

    public AdSize2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Rounds dp to the nearest pixel; e.g. density 2.75 and 50 dp give 137.5 + 0.5 = 138.
     */
    private int toPixels(DisplayMetrics metrics, float dip) {
        return (int) (metrics.density * dip + 0.5F);
    }

    /**
     * For height -1, the height is picked by band from the screen width in dp, then clamped to at
     * most 90 or 15% of the screen height and to at least 50. E.g. a width of 411 dp falls in the
     * last band: 411 / 320 * 50 = 64.2, which rounds to 64; a screen height of 891 dp gives a max
     * of min(90, 134) = 90, so the result is 64.
     */
    public int getResolvedHeight() {
        if (height == -1) {
            DisplayMetrics metrics = MatrixAd.getContext().getResources().getDisplayMetrics();
            int densityHeight = (int) (metrics.heightPixels / metrics.density);
            int adWidth = this.getResolvedWidth();
            int adHeight;
            if (adWidth > 655) {
                adHeight = Math.round(adWidth / 728.0F * 90.0F);
            } else if (adWidth > 632) {
                adHeight = 81;
            } else if (adWidth > 526) {
                adHeight = Math.round(adWidth / 468.0F * 60.0F);
            } else if (adWidth > 432) {
                adHeight = 68;
            } else {
                adHeight = Math.round(adWidth / 320.0F * 50.0F);
            }

            int maxHeight = Math.min(90, Math.round(densityHeight * 0.15F));
            adHeight = Math.max(Math.min(adHeight, maxHeight), 50);
            return adHeight;
        } else {
            return height;
        }
    }

    public int getHeightPixels() {
        DisplayMetrics metrics = MatrixAd.getContext().getResources().getDisplayMetrics();
        return this.toPixels(metrics, height == -1 ? this.getResolvedHeight() : height);
    }

    public int getResolvedWidth() {
        if (width == -1) {
            DisplayMetrics currentDisplay = MatrixAd.getContext().getResources().getDisplayMetrics();
            return (int) (currentDisplay.widthPixels / currentDisplay.density);
        } else {
            return width;
        }
    }

    public int getWidthPixels() {
        DisplayMetrics metrics = MatrixAd.getContext().getResources().getDisplayMetrics();
        // Screen-width ads use the raw widthPixels rather than a dp round trip.
        return width == -1 ? metrics.widthPixels : this.toPixels(metrics, width);
    }

}
