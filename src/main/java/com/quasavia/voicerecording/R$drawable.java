package com.quasavia.voicerecording;

/**
 * Drawable IDs use type byte 0x08. Entries run from 0x148 (328) to 0x194 (404) without gaps, which
 * gives 77 drawables. Each ID is one more than the one above it, in name order.
 */
public final class R$drawable {
  /**
   * Drawable 0x7f080148 splits into package 0x7f, type 0x08 and entry 0x0148, which is 328.
   */
  public static final int mintegral_banner_close=0x7f080148;

  public static final int mintegral_cm_alertview_bg=0x7f080149;

  public static final int mintegral_cm_alertview_cancel_bg=0x7f08014a;

  public static final int mintegral_cm_alertview_cancel_bg_nor=0x7f08014b;

  public static final int mintegral_cm_alertview_cancel_bg_pressed=0x7f08014c;

  public static final int mintegral_cm_alertview_confirm_bg=0x7f08014d;

  public static final int mintegral_cm_alertview_confirm_bg_nor=0x7f08014e;

  public static final int mintegral_cm_alertview_confirm_bg_pressed=0x7f08014f;

  public static final int mintegral_cm_backward=0x7f080150;

  public static final int mintegral_cm_backward_disabled=0x7f080151;

  public static final int mintegral_cm_backward_nor=0x7f080152;

  public static final int mintegral_cm_backward_selected=0x7f080153;

  public static final int mintegral_cm_end_animation=0x7f080154;

  public static final int mintegral_cm_exits=0x7f080155;

  public static final int mintegral_cm_exits_nor=0x7f080156;

  public static final int mintegral_cm_exits_selected=0x7f080157;

  public static final int mintegral_cm_forward=0x7f080158;

  public static final int mintegral_cm_forward_disabled=0x7f080159;

  public static final int mintegral_cm_forward_nor=0x7f08015a;

  public static final int mintegral_cm_forward_selected=0x7f08015b;

  public static final int mintegral_cm_head=0x7f08015c;

  public static final int mintegral_cm_highlight=0x7f08015d;

  public static final int mintegral_cm_progress=0x7f08015e;

  public static final int mintegral_cm_refresh=0x7f08015f;

  public static final int mintegral_cm_refresh_nor=0x7f080160;

  public static final int mintegral_cm_refresh_selected=0x7f080161;

  public static final int mintegral_cm_tail=0x7f080162;

  public static final int mintegral_demo_star_nor=0x7f080163;

  public static final int mintegral_demo_star_sel=0x7f080164;

  public static final int mintegral_interstitial_close=0x7f080165;

  public static final int mintegral_interstitial_over=0x7f080166;

  public static final int mintegral_native_bg_loading_camera=0x7f080167;

  public static final int mintegral_nativex_close=0x7f080168;

  public static final int mintegral_nativex_cta_land_nor=0x7f080169;

  public static final int mintegral_nativex_cta_land_pre=0x7f08016a;

  public static final int mintegral_nativex_cta_por_nor=0x7f08016b;

  public static final int mintegral_nativex_cta_por_pre=0x7f08016c;

  public static final int mintegral_nativex_full_land_close=0x7f08016d;

  public static final int mintegral_nativex_full_protial_close=0x7f08016e;

  public static final int mintegral_nativex_fullview_background=0x7f08016f;

  public static final int mintegral_nativex_pause=0x7f080170;

  public static final int mintegral_nativex_play=0x7f080171;

  public static final int mintegral_nativex_play_bg=0x7f080172;

  public static final int mintegral_nativex_play_progress=0x7f080173;

  /**
   * The eight numbered sound entries take consecutive IDs 0x174 to 0x17b. Code that steps through
   * them by adding an offset relies on that spacing.
   */
  public static final int mintegral_nativex_sound1=0x7f080174;

  public static final int mintegral_nativex_sound2=0x7f080175;

  public static final int mintegral_nativex_sound3=0x7f080176;

  public static final int mintegral_nativex_sound4=0x7f080177;

  public static final int mintegral_nativex_sound5=0x7f080178;

  public static final int mintegral_nativex_sound6=0x7f080179;

  public static final int mintegral_nativex_sound7=0x7f08017a;

  public static final int mintegral_nativex_sound8=0x7f08017b;

  public static final int mintegral_nativex_sound_animation=0x7f08017c;

  public static final int mintegral_nativex_sound_bg=0x7f08017d;

  public static final int mintegral_nativex_sound_close=0x7f08017e;

  public static final int mintegral_nativex_sound_open=0x7f08017f;

  public static final int mintegral_reward_activity_ad_end_land_des_rl_hot=0x7f080180;

  public static final int mintegral_reward_close=0x7f080181;

  public static final int mintegral_reward_close_ec=0x7f080182;

  public static final int mintegral_reward_end_close_shape_oval=0x7f080183;

  public static final int mintegral_reward_end_land_shape=0x7f080184;

  public static final int mintegral_reward_end_pager_logo=0x7f080185;

  public static final int mintegral_reward_end_shape_oval=0x7f080186;

  public static final int mintegral_reward_flag_cn=0x7f080187;

  public static final int mintegral_reward_flag_en=0x7f080188;

  public static final int mintegral_reward_notice=0x7f080189;

  public static final int mintegral_reward_shape_end_pager=0x7f08018a;

  public static final int mintegral_reward_shape_progress=0x7f08018b;

  public static final int mintegral_reward_sound_close=0x7f08018c;

  public static final int mintegral_reward_sound_open=0x7f08018d;

  public static final int mintegral_reward_user=0x7f08018e;

  public static final int mintegral_reward_vast_end_close=0x7f08018f;

  public static final int mintegral_reward_vast_end_ok=0x7f080190;

  public static final int mintegral_splash_close_bg=0x7f080191;

  public static final int mintegral_video_common_full_star=0x7f080192;

  public static final int mintegral_video_common_full_while_star=0x7f080193;

  public static final int mintegral_video_common_half_star=0x7f080194;

  /**
   * Only the static constants are meant to be used, so the private constructor blocks instances.
   */
  private R$drawable() {}
}
