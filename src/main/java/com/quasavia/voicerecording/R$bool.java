package com.quasavia.voicerecording;

public final class R$bool {
  /**
   * This type has no entries, and the private constructor blocks instances.
   */
  private R$bool() {}
}
