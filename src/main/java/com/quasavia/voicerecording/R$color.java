package com.quasavia.voicerecording;

/**
 * Color resource IDs use type byte 0x06. Entries run from 0xd0 (208) to 0xed (237) without gaps,
 * which gives 30 colors. Each value rises by one in the order the names are listed.
 */
public final class R$color {
  /**
   * The low 16 bits are the entry index: 0x7f0600d0 & 0xffff = 208.
   */
  public static final int mintegral_interstitial_black=0x7f0600d0;

  public static final int mintegral_interstitial_white=0x7f0600d1;

  public static final int mintegral_nativex_cta_txt_nor=0x7f0600d2;

  public static final int mintegral_nativex_cta_txt_pre=0x7f0600d3;

  public static final int mintegral_nativex_land_cta_bg_nor=0x7f0600d4;

  public static final int mintegral_nativex_por_cta_bg_nor=0x7f0600d5;

  public static final int mintegral_nativex_por_cta_bg_pre=0x7f0600d6;

  public static final int mintegral_nativex_sound_bg=0x7f0600d7;

  public static final int mintegral_reward_black=0x7f0600d8;

  public static final int mintegral_reward_cta_bg=0x7f0600d9;

  public static final int mintegral_reward_desc_textcolor=0x7f0600da;

  public static final int mintegral_reward_endcard_hor_bg=0x7f0600db;

  public static final int mintegral_reward_endcard_land_bg=0x7f0600dc;

  public static final int mintegral_reward_endcard_line_bg=0x7f0600dd;

  public static final int mintegral_reward_endcard_vast_bg=0x7f0600de;

  public static final int mintegral_reward_kiloo_background=0x7f0600df;

  public static final int mintegral_reward_minicard_bg=0x7f0600e0;

  public static final int mintegral_reward_six_black_transparent=0x7f0600e1;

  public static final int mintegral_reward_title_textcolor=0x7f0600e2;

  public static final int mintegral_reward_white=0x7f0600e3;

  public static final int mintegral_splash_count_time_skip_text_color=0x7f0600e4;

  public static final int mintegral_video_common_alertview_bg=0x7f0600e5;

  public static final int mintegral_video_common_alertview_cancel_button_bg_default=0x7f0600e6;

  public static final int mintegral_video_common_alertview_cancel_button_bg_pressed=0x7f0600e7;

  public static final int mintegral_video_common_alertview_cancel_button_textcolor=0x7f0600e8;

  public static final int mintegral_video_common_alertview_confirm_button_bg_default=0x7f0600e9;

  public static final int mintegral_video_common_alertview_confirm_button_bg_pressed=0x7f0600ea;

  public static final int mintegral_video_common_alertview_confirm_button_textcolor=0x7f0600eb;

  public static final int mintegral_video_common_alertview_content_textcolor=0x7f0600ec;

  public static final int mintegral_video_common_alertview_title_textcolor=0x7f0600ed;

  /**
   * Only the static constants are meant to be used, so the private constructor blocks instances.
   */
  private R$color() {}
}
