package com.quasavia.voicerecording;

public final class R$interpolator {
  /**
   * This type has no entries, and the private constructor blocks instances.
   */
  private R$interpolator() {}
}
