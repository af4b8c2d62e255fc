/*
 * Holds one int constant per drawable name, each a fixed identifier that other code passes
 * wherever a drawable ID is expected; there are no methods and no mutable state. The values rise
 * strictly in the order the names are declared, which is alphabetical, but they are not
 * contiguous. Each field is a static final int set from a literal, so the compiler copies the
 * number into every class that reads it. A changed value therefore reaches a caller only after
 * that caller is recompiled.
 */
package zendesk.messaging;

/**
 * Every member is static, so values are read through the class name; for example,
 * R$drawable.zui_ic_send yields 2131231131. Because the class is final, no subclass can declare
 * fields that hide these names.
 */
public final class R$drawable {

    /**
     * The abc_ entries form one unbroken run from 2131230740 up to abc_vector_test at 2131230825,
     * 86 values in all. Within this run, a name's value equals 2131230740 plus its position
     * counted from zero. That relation holds only inside this run and must not be assumed across
     * groups.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230740;

    public static final int abc_action_bar_item_background_material = 2131230741;

    public static final int abc_btn_borderless_material = 2131230742;

    public static final int abc_btn_check_material = 2131230743;

    public static final int abc_btn_check_material_anim = 2131230744;

    /**
     * The _000 and _015 suffixes are only part of the names: these two fields hold the consecutive
     * values 2131230745 and 2131230746, and the digits have no arithmetic link to the IDs.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230745;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131230746;

    public static final int abc_btn_colored_material = 2131230747;

    public static final int abc_btn_default_mtrl_shape = 2131230748;

    public static final int abc_btn_radio_material = 2131230749;

    public static final int abc_btn_radio_material_anim = 2131230750;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230751;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230752;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230753;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230754;

    public static final int abc_cab_background_internal_bg = 2131230755;

    public static final int abc_cab_background_top_material = 2131230756;

    public static final int abc_cab_background_top_mtrl_alpha = 2131230757;

    public static final int abc_control_background_material = 2131230758;

    public static final int abc_dialog_material_background = 2131230759;

    public static final int abc_edit_text_material = 2131230760;

    public static final int abc_ic_ab_back_material = 2131230761;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230762;

    public static final int abc_ic_clear_material = 2131230763;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230764;

    public static final int abc_ic_go_search_api_material = 2131230765;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230766;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230767;

    public static final int abc_ic_menu_overflow_material = 2131230768;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230769;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230770;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131230771;

    public static final int abc_ic_search_api_material = 2131230772;

    public static final int abc_ic_star_black_16dp = 2131230773;

    public static final int abc_ic_star_black_36dp = 2131230774;

    public static final int abc_ic_star_black_48dp = 2131230775;

    public static final int abc_ic_star_half_black_16dp = 2131230776;

    public static final int abc_ic_star_half_black_36dp = 2131230777;

    public static final int abc_ic_star_half_black_48dp = 2131230778;

    public static final int abc_ic_voice_search_api_material = 2131230779;

    public static final int abc_item_background_holo_dark = 2131230780;

    public static final int abc_item_background_holo_light = 2131230781;

    public static final int abc_list_divider_material = 2131230782;

    public static final int abc_list_divider_mtrl_alpha = 2131230783;

    public static final int abc_list_focused_holo = 2131230784;

    public static final int abc_list_longpressed_holo = 2131230785;

    public static final int abc_list_pressed_holo_dark = 2131230786;

    public static final int abc_list_pressed_holo_light = 2131230787;

    public static final int abc_list_selector_background_transition_holo_dark = 2131230788;

    public static final int abc_list_selector_background_transition_holo_light = 2131230789;

    public static final int abc_list_selector_disabled_holo_dark = 2131230790;

    public static final int abc_list_selector_disabled_holo_light = 2131230791;

    public static final int abc_list_selector_holo_dark = 2131230792;

    public static final int abc_list_selector_holo_light = 2131230793;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230794;

    public static final int abc_popup_background_mtrl_mult = 2131230795;

    public static final int abc_ratingbar_indicator_material = 2131230796;

    public static final int abc_ratingbar_material = 2131230797;

    public static final int abc_ratingbar_small_material = 2131230798;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230799;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230800;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230801;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131230802;

    public static final int abc_scrubber_track_mtrl_alpha = 2131230803;

    /**
     * Each field is a constant expression, so it can serve as a case label in a switch. Because
     * the values strictly increase, no two fields share a number, and such a switch cannot get
     * duplicate labels from this class.
     */
    public static final int abc_seekbar_thumb_material = 2131230804;

    public static final int abc_seekbar_tick_mark_material = 2131230805;

    public static final int abc_seekbar_track_material = 2131230806;

    public static final int abc_spinner_mtrl_am_alpha = 2131230807;

    public static final int abc_spinner_textfield_background_material = 2131230808;

    public static final int abc_switch_thumb_material = 2131230809;

    public static final int abc_switch_track_mtrl_alpha = 2131230810;

    public static final int abc_tab_indicator_material = 2131230811;

    public static final int abc_tab_indicator_mtrl_alpha = 2131230812;

    public static final int abc_text_cursor_material = 2131230813;

    public static final int abc_text_select_handle_left_mtrl_dark = 2131230814;

    public static final int abc_text_select_handle_left_mtrl_light = 2131230815;

    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230816;

    public static final int abc_text_select_handle_middle_mtrl_light = 2131230817;

    public static final int abc_text_select_handle_right_mtrl_dark = 2131230818;

    public static final int abc_text_select_handle_right_mtrl_light = 2131230819;

    public static final int abc_textfield_activated_mtrl_alpha = 2131230820;

    public static final int abc_textfield_default_mtrl_alpha = 2131230821;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230822;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131230823;

    public static final int abc_textfield_search_material = 2131230824;

    public static final int abc_vector_test = 2131230825;

    /**
     * The numbering jumps here from 2131230825 to 2131230860, a step of 35. Stepping by one from
     * abc_vector_test therefore lands on a number that no field in this class holds, not on
     * avd_hide_password.
     */
    public static final int avd_hide_password = 2131230860;

    public static final int avd_show_password = 2131230861;

    /**
     * The eleven belvedere_ entries run consecutively from 2131230862 to 2131230872.
     */
    public static final int belvedere_fam_icon_add = 2131230862;

    public static final int belvedere_ic_camera = 2131230863;

    public static final int belvedere_ic_camera_black = 2131230864;

    public static final int belvedere_ic_check_bg = 2131230865;

    public static final int belvedere_ic_check_circle = 2131230866;

    public static final int belvedere_ic_close = 2131230867;

    public static final int belvedere_ic_collections = 2131230868;

    public static final int belvedere_ic_file = 2131230869;

    public static final int belvedere_ic_image = 2131230870;

    public static final int belvedere_round_corner_background = 2131230871;

    public static final int belvedere_toolbar_shadow = 2131230872;

    /**
     * Another jump, from 2131230872 to 2131230877, after which the eight btn_ entries run without
     * a break up to 2131230884.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230877;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230878;

    public static final int btn_checkbox_unchecked_mtrl = 2131230879;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230880;

    public static final int btn_radio_off_mtrl = 2131230881;

    public static final int btn_radio_off_to_on_mtrl_animation = 2131230882;

    public static final int btn_radio_on_mtrl = 2131230883;

    public static final int btn_radio_on_to_off_mtrl_animation = 2131230884;

    /**
     * The five design_ entries take 2131230927 through 2131230931, each one more than the entry
     * before.
     */
    public static final int design_fab_background = 2131230927;

    public static final int design_ic_visibility = 2131230928;

    public static final int design_ic_visibility_off = 2131230929;

    public static final int design_password_eye = 2131230930;

    public static final int design_snackbar_background = 2131230931;

    /**
     * The four ic_mtrl_ entries run consecutively from 2131231006 to 2131231009, a step of 75
     * above design_snackbar_background.
     */
    public static final int ic_mtrl_checked_circle = 2131231006;

    public static final int ic_mtrl_chip_checked_black = 2131231007;

    public static final int ic_mtrl_chip_checked_circle = 2131231008;

    public static final int ic_mtrl_chip_close_circle = 2131231009;

    public static final int material_ic_calendar_black_24dp = 2131231016;

    public static final int material_ic_clear_black_24dp = 2131231017;

    public static final int material_ic_edit_black_24dp = 2131231018;

    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231019;

    /**
     * The value steps by 3 here, from the left arrow's 2131231019 to 2131231022. Adding 1 to the
     * left-arrow ID does not give the right-arrow ID, so each must be read by name.
     */
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231022;

    public static final int material_ic_menu_arrow_down_black_24dp = 2131231023;

    public static final int material_ic_menu_arrow_up_black_24dp = 2131231024;

    /**
     * The mtrl_ run covers 2131231034 to 2131231039, then resumes at 2131231041 for the popup-menu
     * entries. The step of 2 between mtrl_ic_error and mtrl_popupmenu_background is another place
     * where neighbours by name are not neighbours by value.
     */
    public static final int mtrl_dialog_background = 2131231034;

    public static final int mtrl_dropdown_arrow = 2131231035;

    public static final int mtrl_ic_arrow_drop_down = 2131231036;

    public static final int mtrl_ic_arrow_drop_up = 2131231037;

    public static final int mtrl_ic_cancel = 2131231038;

    public static final int mtrl_ic_error = 2131231039;

    public static final int mtrl_popupmenu_background = 2131231041;

    public static final int mtrl_popupmenu_background_dark = 2131231042;

    public static final int mtrl_tabs_default_indicator = 2131231043;

    public static final int navigation_empty_icon = 2131231045;

    /**
     * The notification_ entries run from 2131231047 to 2131231054, then continue from 2131231056
     * to 2131231059 through notify_panel_notification_icon_bg. Any range check over this group
     * must allow for the step of 2 between notification_icon_background and
     * notification_template_icon_bg.
     */
    public static final int notification_action_background = 2131231047;

    public static final int notification_bg = 2131231048;

    public static final int notification_bg_low = 2131231049;

    public static final int notification_bg_low_normal = 2131231050;

    public static final int notification_bg_low_pressed = 2131231051;

    public static final int notification_bg_normal = 2131231052;

    public static final int notification_bg_normal_pressed = 2131231053;

    public static final int notification_icon_background = 2131231054;

    public static final int notification_template_icon_bg = 2131231056;

    public static final int notification_template_icon_low_bg = 2131231057;

    public static final int notification_tile_bg = 2131231058;

    public static final int notify_panel_notification_icon_bg = 2131231059;

    /**
     * Declared between the notification group and the tooltip entries, this value is 2131231063,
     * followed directly by 2131231064 and 2131231065.
     */
    public static final int test_custom_background = 2131231063;

    public static final int tooltip_frame_dark = 2131231064;

    public static final int tooltip_frame_light = 2131231065;

    /**
     * The zui_ entries form the last run, 31 consecutive values from 2131231106 to 2131231136,
     * declared in the same alphabetical order as every earlier group. Within this run, position
     * gives the value: zui_composer is the twentieth entry, so it holds 2131231106 plus 19, which
     * is 2131231125.
     */
    public static final int zui_avatar_bot_default = 2131231106;

    public static final int zui_avd_typing_indicator = 2131231107;

    public static final int zui_background_agent_cell = 2131231108;

    public static final int zui_background_attachments_indicator_counter = 2131231109;

    public static final int zui_background_cell_errored = 2131231110;

    public static final int zui_background_cell_file = 2131231111;

    public static final int zui_background_cell_options_content = 2131231112;

    public static final int zui_background_cell_options_footer = 2131231113;

    public static final int zui_background_composer_disabled = 2131231114;

    public static final int zui_background_composer_inactive = 2131231115;

    public static final int zui_background_composer_pressed = 2131231116;

    public static final int zui_background_composer_selected = 2131231117;

    public static final int zui_background_end_user_cell = 2131231118;

    public static final int zui_background_progressbar = 2131231119;

    public static final int zui_background_response_option = 2131231120;

    public static final int zui_background_response_option_selected = 2131231121;

    public static final int zui_background_supplementary_label = 2131231122;

    public static final int zui_background_typing_indicator_dot = 2131231123;

    public static final int zui_cell_option_background = 2131231124;

    public static final int zui_composer = 2131231125;

    public static final int zui_ic_article = 2131231126;

    public static final int zui_ic_attach_file = 2131231127;

    public static final int zui_ic_back = 2131231128;

    public static final int zui_ic_default_avatar_16 = 2131231129;

    public static final int zui_ic_insert_drive_file = 2131231130;

    public static final int zui_ic_send = 2131231131;

    public static final int zui_ic_status_fail = 2131231132;

    public static final int zui_ic_status_pending = 2131231133;

    public static final int zui_ic_status_sent = 2131231134;

    public static final int zui_shadow_toolbar = 2131231135;

    /**
     * This is the highest value declared here. A test that an int lies between 2131230740 and
     * 2131231136 does not show that it is one of these IDs, since many numbers inside that span
     * match no field; for example, 2131230826 and 2131231040 match none. Membership has to be
     * checked against the fields themselves.
     */
    public static final int zui_view_stacked_response_options_divider = 2131231136;
}
