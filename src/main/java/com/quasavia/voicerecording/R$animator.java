package com.quasavia.voicerecording;

public final class R$animator {
  /**
   * This type has no entries, and the private constructor blocks instances.
   */
  private R$animator() {}
}
