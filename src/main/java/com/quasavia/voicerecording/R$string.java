package com.quasavia.voicerecording;

/**
 * String IDs use type byte 0x10. Entries run from 0x123 (291) to 0x12b (299), which gives 9
 * strings in name order.
 */
public final class R$string {
  public static final int mintegral_reward_appdesc=0x7f100123;

  public static final int mintegral_reward_apptitle=0x7f100124;

  public static final int mintegral_reward_clickable_cta_btntext=0x7f100125;

  public static final int mintegral_reward_endcard_ad=0x7f100126;

  public static final int mintegral_reward_endcard_vast_notice=0x7f100127;

  public static final int mintegral_reward_install=0x7f100128;

  public static final int mintegral_splash_count_time_can_skip=0x7f100129;

  public static final int mintegral_splash_count_time_can_skip_not=0x7f10012a;

  public static final int mintegral_splash_count_time_can_skip_s=0x7f10012b;

  /**
   * Only the static constants are meant to be used, so the private constructor blocks instances.
   */
  private R$string() {}
}
