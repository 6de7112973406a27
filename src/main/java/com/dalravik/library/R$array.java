package com.dalravik.library;

/**
 * Has no members, and the private constructor blocks creating instances.
 */
public final class R$array {
    private R$array() {
    }
}
