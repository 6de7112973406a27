/*
 * Holds a text and a color resource id, with 0 meaning unset, and resolves them against a Context
 * when asked; the setters return this so calls can be chained.
 */
package com.android.matrixad.chain.style;

import android.content.Context;
import android.content.res.Resources;

public class ResourceStyle {

    private int textResId;
    private int colorResId;

    /**
     * Returns 0 both for an unset id and for a resource that can't be found; hasColor only tells
     * whether an id was set, not whether it resolves.
     */
    private int resolveColor(Context context, int resId) {
        if (resId != 0)
            try {
                return context.getResources().getColor(resId);
            } catch (Resources.NotFoundException ignored) {
            }
        return 0;
    }

    /**
     * Returns null for an unset id or for a resource the Context can't find, because
     * NotFoundException is swallowed.
     */
    private String resolveString(Context context, int resId) {
        if (resId != 0)
            try {
                return context.getResources().getString(resId);
            } catch (Resources.NotFoundException ignored) {
            }
        return null;
    }

    public int getColor(Context context) {
        return resolveColor(context, colorResId);
    }

    public String getText(Context context) {
        return resolveString(context, textResId);
    }

    /**
     * True when an id is set, even if it would not resolve.
     */
    public boolean hasColor() {
        return colorResId != 0;
    }

    public boolean hasText() {
        return textResId != 0;
    }


    public ResourceStyle setTextColorResId(int textColorResId) {
        return this;
    }

    public ResourceStyle setIconResId(int iconResId) {
        return this;
    }

    public ResourceStyle setCornerResId(int cornerResId) {
        return this;
    }

    public ResourceStyle setColorResId(int colorResId) {
        this.colorResId = colorResId;
        return this;
    }

    public ResourceStyle setShadowResId(int shadowResId) {
        return this;
    }

    public ResourceStyle setStrokeResId(int strokeResid) {
        return this;
    }

    public ResourceStyle setFontResId(int fontResId) {
        return this;
    }

    public ResourceStyle setHintResId(int hintResId) {
        return this;
    }

    public ResourceStyle setLabelResId(int labelResId) {
        return this;
    }

    public ResourceStyle setTintResId(int tintResId) {
        return this;
    }

    public ResourceStyle setTextResId(int textResId) {
        this.textResId = textResId;
        return this;
    }
}
