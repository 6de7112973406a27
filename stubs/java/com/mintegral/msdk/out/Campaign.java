// Stand-in for Mintegral Campaign: one native ad, a placeholder name, description, call to action and orange icon.
package com.mintegral.msdk.out;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class Campaign {

    public String getAppName() {
        return "Mintegral native ad";
    }

    public String getAppDesc() {
        return "A placeholder served by the Mintegral stand-in.";
    }

    public String getAdCall() {
        return "Install";
    }

    public Drawable getIconDrawable() {
        return new ColorDrawable(0xFFEF6C00);
    }
}
