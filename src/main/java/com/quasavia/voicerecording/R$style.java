package com.quasavia.voicerecording;

/**
 * Style IDs use type byte 0x11. The two entries are 0x324 (804) and 0x325.
 */
public final class R$style {
  public static final int mintegral_reward_theme=0x7f110324;

  public static final int mintegral_transparent_theme=0x7f110325;

  private R$style() {}
}
