/*
 * Names the bundled native ad layouts, seven large and three small. Each holds the layout resource
 * id that NativeViewBuilder inflates.
 */
package com.android.matrixad.nativeloader.inflate;

import com.android.library.admatrix.R;

public enum NativeLayoutType {
    BIG_NATIVE_1(R.layout.big_native_1),
    BIG_NATIVE_2(R.layout.big_native_2),
    BIG_NATIVE_3(R.layout.big_native_3),
    BIG_NATIVE_4(R.layout.big_native_4),
    BIG_NATIVE_5(R.layout.big_native_5),
    BIG_NATIVE_6(R.layout.big_native_6),
    BIG_NATIVE_7(R.layout.big_native_7),
    SMALL_NATIVE_1(R.layout.small_native_1),
    SMALL_NATIVE_2(R.layout.small_native_2),
    SMALL_NATIVE_3(R.layout.small_native_3);

    /**
     * NativeViewBuilder.inflateView reads this directly.
     */
    public int layoutResId;

    private NativeLayoutType(int layoutResId) {
        this.layoutResId = layoutResId;
    }
}
