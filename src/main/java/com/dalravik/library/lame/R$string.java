package com.dalravik.library.lame;

public final class R$string {

    /**
     * Holds no members, and the private constructor keeps it from being instantiated.
     */
    private R$string() {
    }
}
