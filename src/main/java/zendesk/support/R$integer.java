/*
 * Holds 33 named int identifiers in the same form: public static, non-final fields with no code
 * around them, all sharing the high half 0x7f0b and listed in strictly ascending order, with a
 * private constructor that blocks instantiation.
 */
package zendesk.support;

/**
 * Final with only a private constructor, so the class is used through its static fields, never as
 * an instance.
 */
public final class R$integer {

  /**
   * Although many names here describe durations, alphas or counts, each field holds a large
   * prefixed identifier like every other: this first one, 0x7f0b0000, is 2131427328. Using it
   * directly as a duration or alpha would give a value above two billion. Because this prefix
   * differs from the 0x7f08 prefix of the drawable fields, no value here matches one there.
   */
  public static int abc_config_activityDefaultDur = 0x7f0b0000;

  public static int abc_config_activityShortDur = 0x7f0b0001;

  public static int app_bar_elevation_anim_duration = 0x7f0b0002;

  /**
   * The run 0x7f0b0000 to 0x7f0b0002 ends above; this field jumps to 0x7f0b0005, skipping two
   * values.
   */
  public static int bottom_sheet_slide_duration = 0x7f0b0005;

  public static int cancel_button_image_alpha = 0x7f0b0006;

  /**
   * The step from 0x7f0b0006 to 0x7f0b000b is 5.
   */
  public static int config_tooltipAnimTime = 0x7f0b000b;

  public static int design_snackbar_text_max_lines = 0x7f0b000c;

  public static int design_tab_indicator_anim_duration_ms = 0x7f0b000d;

  /**
   * The step from 0x7f0b000d to 0x7f0b0013 is 6.
   */
  public static int hide_password_duration = 0x7f0b0013;

  /**
   * This field starts a consecutive run of seven, from 0x7f0b0031 to 0x7f0b0037, after a step of
   * 0x1e (30).
   */
  public static int material_motion_duration_long_1 = 0x7f0b0031;

  public static int material_motion_duration_long_2 = 0x7f0b0032;

  public static int material_motion_duration_medium_1 = 0x7f0b0033;

  public static int material_motion_duration_medium_2 = 0x7f0b0034;

  public static int material_motion_duration_short_1 = 0x7f0b0035;

  public static int material_motion_duration_short_2 = 0x7f0b0036;

  public static int material_motion_path = 0x7f0b0037;

  /**
   * A second run of nine, 0x7f0b003a to 0x7f0b0042, begins here.
   */
  public static int mtrl_badge_max_character_count = 0x7f0b003a;

  public static int mtrl_btn_anim_delay_ms = 0x7f0b003b;

  public static int mtrl_btn_anim_duration_ms = 0x7f0b003c;

  public static int mtrl_calendar_header_orientation = 0x7f0b003d;

  public static int mtrl_calendar_selection_text_lines = 0x7f0b003e;

  public static int mtrl_calendar_year_selector_span = 0x7f0b003f;

  public static int mtrl_card_anim_delay_ms = 0x7f0b0040;

  public static int mtrl_card_anim_duration_ms = 0x7f0b0041;

  public static int mtrl_chip_anim_duration = 0x7f0b0042;

  /**
   * The step from 0x7f0b0042 to 0x7f0b004b is 9.
   */
  public static int mtrl_tab_indicator_anim_duration_ms = 0x7f0b004b;

  public static int show_password_duration = 0x7f0b004f;

  public static int status_bar_notification_info_maxnum = 0x7f0b0050;

  /**
   * The last run, four values from 0x7f0b0057 to 0x7f0b005a, starts after a step of 7 from
   * 0x7f0b0050.
   */
  public static int zs_request_file_attachment_downloading_cell_alpha = 0x7f0b0057;

  public static int zs_request_menu_send_btn_alpha_inactive = 0x7f0b0058;

  public static int zs_request_message_composer_animation_duration = 0x7f0b0059;

  public static int zs_request_rtl_support_scale_x = 0x7f0b005a;

  /**
   * This is the largest value in the class, 0x7f0b005b, one above the field before it.
   */
  public static int zui_rtl_support_scale_x = 0x7f0b005b;

  /**
   * The empty private constructor blocks instantiation.
   */
  private R$integer() {
  }
}
