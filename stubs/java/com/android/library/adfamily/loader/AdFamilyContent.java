// Stand-in for the AdFamily house-ad service's AdFamilyContent: one house ad, a placeholder title, description, call to action and green icon and image.
package com.android.library.adfamily.loader;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

public class AdFamilyContent {

    public String getTitle() {
        return "AdFamily house ad";
    }

    public String getDescription() {
        return "A placeholder served by the AdFamily stand-in.";
    }

    public String getCallToAction() {
        return "Get it";
    }

    public void loadIcon(ImageView view) {
        view.setImageDrawable(new ColorDrawable(0xFF2E7D32));
    }

    public void loadImage(ImageView view) {
        view.setImageDrawable(new ColorDrawable(0xFFA5D6A7));
    }

    /**
     * The stand-in has no store page to open.
     */
    public void open(Context context) {
    }
}
