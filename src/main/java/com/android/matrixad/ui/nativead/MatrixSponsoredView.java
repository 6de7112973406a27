package com.android.matrixad.ui.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The label that marks a native ad as an ad.
 */
public class MatrixSponsoredView extends TextView {

    public MatrixSponsoredView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
