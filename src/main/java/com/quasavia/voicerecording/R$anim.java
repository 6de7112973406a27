package com.quasavia.voicerecording;

/**
 * Animation resource IDs pack package 0x7f, type 0x01 and an entry index; 0x7f01001c is entry 28.
 */
public final class R$anim {
  public static final int mintegral_reward_activity_open=0x7f01001c;

  public static final int mintegral_reward_activity_stay=0x7f01001d;

  private R$anim() {}
}
