package com.quasavia.voicerecording;

/**
 * Dimension IDs use type byte 0x07. Entries run from 0x10c (268) to 0x116 (278), which gives 11
 * values. Each one rises by one in name order.
 */
public final class R$dimen {
  public static final int mintegral_video_common_alertview_bg_padding=0x7f07010c;

  public static final int mintegral_video_common_alertview_button_height=0x7f07010d;

  public static final int mintegral_video_common_alertview_button_margintop=0x7f07010e;

  public static final int mintegral_video_common_alertview_button_radius=0x7f07010f;

  public static final int mintegral_video_common_alertview_button_textsize=0x7f070110;

  public static final int mintegral_video_common_alertview_button_width=0x7f070111;

  public static final int mintegral_video_common_alertview_content_margintop=0x7f070112;

  public static final int mintegral_video_common_alertview_content_size=0x7f070113;

  public static final int mintegral_video_common_alertview_contentview_maxwidth=0x7f070114;

  public static final int mintegral_video_common_alertview_contentview_minwidth=0x7f070115;

  public static final int mintegral_video_common_alertview_title_size=0x7f070116;

  /**
   * Only the static constants are meant to be used, so the private constructor blocks instances.
   */
  private R$dimen() {}
}
