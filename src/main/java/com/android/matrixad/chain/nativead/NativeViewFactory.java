package com.android.matrixad.chain.nativead;

import android.view.View;

/**
 * Implementations decide the layout. The holder carries the views to be filled.
 */
public interface NativeViewFactory {

    /**
     * Tạo view native từ holder và trả về root view.
     */
    View createView(NativeAdViewHolder holder);
}
