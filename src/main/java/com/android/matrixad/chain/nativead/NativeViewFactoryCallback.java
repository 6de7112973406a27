/*
 * Callback that receives a NativeViewFactory through acceptFactory.
 */
package com.android.matrixad.chain.nativead;

public interface NativeViewFactoryCallback {
    void acceptFactory(NativeViewFactory factory);
}
