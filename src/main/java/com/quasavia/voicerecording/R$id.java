package com.quasavia.voicerecording;

/**
 * View IDs use type byte 0x09. Entries run from 0x1ca (458) to 0x21b (539) without gaps, which
 * gives 82 IDs in name order. A name may repeat across types with a different value. For example,
 * mintegral_bt_container is 0x7f0901cb here and 0x7f0c0087 in R$layout, so the type class has to
 * match the lookup.
 */
public final class R$id {
  /**
   * 0x7f0901ca & 0xffff = 458, the first view entry.
   */
  public static final int mintegral=0x7f0901ca;

  /**
   * This has the same name as a layout entry, but its value is different.
   */
  public static final int mintegral_bt_container=0x7f0901cb;

  public static final int mintegral_bt_container_root=0x7f0901cc;

  public static final int mintegral_center_view=0x7f0901cd;

  public static final int mintegral_cta_layout=0x7f0901ce;

  public static final int mintegral_full_animation_content=0x7f0901cf;

  public static final int mintegral_full_animation_player=0x7f0901d0;

  public static final int mintegral_full_iv_close=0x7f0901d1;

  public static final int mintegral_full_pb_loading=0x7f0901d2;

  public static final int mintegral_full_player_parent=0x7f0901d3;

  public static final int mintegral_full_rl_close=0x7f0901d4;

  public static final int mintegral_full_rl_playcontainer=0x7f0901d5;

  public static final int mintegral_full_tv_display_content=0x7f0901d6;

  public static final int mintegral_full_tv_display_description=0x7f0901d7;

  public static final int mintegral_full_tv_display_icon=0x7f0901d8;

  public static final int mintegral_full_tv_display_title=0x7f0901d9;

  public static final int mintegral_full_tv_feeds_star=0x7f0901da;

  public static final int mintegral_full_tv_install=0x7f0901db;

  public static final int mintegral_interstitial_iv_close=0x7f0901dc;

  public static final int mintegral_interstitial_pb=0x7f0901dd;

  public static final int mintegral_interstitial_wv=0x7f0901de;

  public static final int mintegral_iv_adbanner=0x7f0901df;

  public static final int mintegral_iv_adbanner_bg=0x7f0901e0;

  public static final int mintegral_iv_appicon=0x7f0901e1;

  public static final int mintegral_iv_close=0x7f0901e2;

  public static final int mintegral_iv_flag=0x7f0901e3;

  public static final int mintegral_iv_icon=0x7f0901e4;

  public static final int mintegral_iv_iconbg=0x7f0901e5;

  public static final int mintegral_iv_link=0x7f0901e6;

  public static final int mintegral_iv_logo=0x7f0901e7;

  public static final int mintegral_iv_pause=0x7f0901e8;

  public static final int mintegral_iv_play=0x7f0901e9;

  public static final int mintegral_iv_playend_pic=0x7f0901ea;

  public static final int mintegral_iv_sound=0x7f0901eb;

  public static final int mintegral_iv_sound_animation=0x7f0901ec;

  public static final int mintegral_iv_vastclose=0x7f0901ed;

  public static final int mintegral_iv_vastok=0x7f0901ee;

  public static final int mintegral_ll_loading=0x7f0901ef;

  public static final int mintegral_ll_playerview_container=0x7f0901f0;

  public static final int mintegral_my_big_img=0x7f0901f1;

  public static final int mintegral_native_ec_controller=0x7f0901f2;

  public static final int mintegral_native_ec_layout=0x7f0901f3;

  public static final int mintegral_native_pb=0x7f0901f4;

  public static final int mintegral_native_rl_root=0x7f0901f5;

  public static final int mintegral_nativex_webview_layout=0x7f0901f6;

  public static final int mintegral_nativex_webview_layout_webview=0x7f0901f7;

  public static final int mintegral_playercommon_ll_loading=0x7f0901f8;

  public static final int mintegral_playercommon_ll_sur_container=0x7f0901f9;

  public static final int mintegral_playercommon_rl_root=0x7f0901fa;

  public static final int mintegral_progress=0x7f0901fb;

  public static final int mintegral_rl_content=0x7f0901fc;

  public static final int mintegral_rl_mediaview_root=0x7f0901fd;

  public static final int mintegral_rl_playing_close=0x7f0901fe;

  public static final int mintegral_sound_switch=0x7f0901ff;

  public static final int mintegral_sv_starlevel=0x7f090200;

  public static final int mintegral_temp_container=0x7f090201;

  public static final int mintegral_textureview=0x7f090202;

  public static final int mintegral_title_layout=0x7f090203;

  public static final int mintegral_top_control=0x7f090204;

  public static final int mintegral_tv_appdesc=0x7f090205;

  public static final int mintegral_tv_apptitle=0x7f090206;

  public static final int mintegral_tv_count=0x7f090207;

  public static final int mintegral_tv_cta=0x7f090208;

  public static final int mintegral_tv_desc=0x7f090209;

  public static final int mintegral_tv_install=0x7f09020a;

  public static final int mintegral_tv_number=0x7f09020b;

  public static final int mintegral_tv_number_layout=0x7f09020c;

  public static final int mintegral_tv_vasttag=0x7f09020d;

  public static final int mintegral_tv_vasttitle=0x7f09020e;

  public static final int mintegral_vfpv=0x7f09020f;

  public static final int mintegral_video_common_alertview_cancel_button=0x7f090210;

  public static final int mintegral_video_common_alertview_confirm_button=0x7f090211;

  public static final int mintegral_video_common_alertview_contentview=0x7f090212;

  public static final int mintegral_video_common_alertview_titleview=0x7f090213;

  public static final int mintegral_video_templete_container=0x7f090214;

  public static final int mintegral_video_templete_progressbar=0x7f090215;

  public static final int mintegral_video_templete_videoview=0x7f090216;

  public static final int mintegral_video_templete_webview_parent=0x7f090217;

  public static final int mintegral_view_cover=0x7f090218;

  public static final int mintegral_viewgroup_ctaroot=0x7f090219;

  public static final int mintegral_windwv_close=0x7f09021a;

  public static final int mintegral_windwv_content_rl=0x7f09021b;

  /**
   * Only the static constants are meant to be used, so the private constructor blocks instances.
   */
  private R$id() {}
}
