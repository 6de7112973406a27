package com.dalravik.library;

/**
 * Has no members, and the private constructor blocks creating instances.
 */
public final class R$string {
    private R$string() {
    }
}
