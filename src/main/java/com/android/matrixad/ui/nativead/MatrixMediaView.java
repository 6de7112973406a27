package com.android.matrixad.ui.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a native ad's icon or main image, whichever network served the ad.
 */
public class MatrixMediaView extends ImageView {

    public MatrixMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
