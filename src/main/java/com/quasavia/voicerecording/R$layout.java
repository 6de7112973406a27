package com.quasavia.voicerecording;

/**
 * Layout IDs use type byte 0x0c. Entries run from 0x87 (135) to 0x97 (151), which gives 17 layouts
 * in name order. A layout ID is not interchangeable with a view ID that has the same name.
 */
public final class R$layout {
  /**
   * Shares its name with R$id.mintegral_bt_container, whose value is 0x7f0901cb.
   */
  public static final int mintegral_bt_container=0x7f0c0087;

  public static final int mintegral_cm_alertview=0x7f0c0088;

  public static final int mintegral_interstitial_activity=0x7f0c0089;

  public static final int mintegral_more_offer_activity=0x7f0c008a;

  public static final int mintegral_nativex_fullbasescreen=0x7f0c008b;

  public static final int mintegral_nativex_fullscreen_top=0x7f0c008c;

  public static final int mintegral_nativex_mtgmediaview=0x7f0c008d;

  public static final int mintegral_nativex_playerview=0x7f0c008e;

  public static final int mintegral_playercommon_player_view=0x7f0c008f;

  public static final int mintegral_reward_activity_video_templete=0x7f0c0090;

  public static final int mintegral_reward_activity_video_templete_transparent=0x7f0c0091;

  public static final int mintegral_reward_clickable_cta=0x7f0c0092;

  public static final int mintegral_reward_endcard_h5=0x7f0c0093;

  public static final int mintegral_reward_endcard_native_hor=0x7f0c0094;

  public static final int mintegral_reward_endcard_native_land=0x7f0c0095;

  public static final int mintegral_reward_endcard_vast=0x7f0c0096;

  public static final int mintegral_reward_videoview_item=0x7f0c0097;

  /**
   * Only the static constants are meant to be used, so the private constructor blocks instances.
   */
  private R$layout() {}
}
