/*
 * Holds a table of named int identifiers as public static fields of one abstract class, read by
 * name from elsewhere. The class has no methods and holds no logic, so its only shared state is
 * these fields: any code can read them and, since none is final, any code can also reassign them
 * for every other reader. Every value lies between 0x7f080036 and 0x7f080329, and each field holds
 * a larger value than the field above it.
 */
package app.resources;

/**
 * Being abstract, the class is not meant to be instantiated and its fields are reached through the
 * class name. Because the fields are static but not final, Java does not treat them as constant
 * expressions: readers load the current value at run time rather than having it inlined, and these
 * fields cannot serve as case labels in a switch statement.
 */
public abstract class DrawableIds {
	/**
	 * The first run is unbroken, with one value per line from 0x7f080036 here up to 0x7f080084 on
	 * the abc_vector_test line, which is 79 consecutive values for 79 fields. Within this run
	 * only, an offset from this field matches a field further down.
	 */
	public static int abc_ab_share_pack_mtrl_alpha = 0x7f080036;
	public static int abc_action_bar_item_background_material = 0x7f080037;
	public static int abc_btn_borderless_material = 0x7f080038;
	public static int abc_btn_check_material = 0x7f080039;
	public static int abc_btn_check_material_anim = 0x7f08003a;
	public static int abc_btn_check_to_on_mtrl_000 = 0x7f08003b;
	public static int abc_btn_check_to_on_mtrl_015 = 0x7f08003c;
	public static int abc_btn_colored_material = 0x7f08003d;
	public static int abc_btn_default_mtrl_shape = 0x7f08003e;
	public static int abc_btn_radio_material = 0x7f08003f;
	public static int abc_btn_radio_material_anim = 0x7f080040;
	public static int abc_btn_radio_to_on_mtrl_000 = 0x7f080041;
	public static int abc_btn_radio_to_on_mtrl_015 = 0x7f080042;
	public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f080043;
	public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f080044;
	public static int abc_cab_background_internal_bg = 0x7f080045;
	public static int abc_cab_background_top_material = 0x7f080046;
	public static int abc_cab_background_top_mtrl_alpha = 0x7f080047;
	public static int abc_control_background_material = 0x7f080048;
	public static int abc_dialog_material_background = 0x7f080049;
	public static int abc_edit_text_material = 0x7f08004a;
	public static int abc_ic_ab_back_material = 0x7f08004b;
	public static int abc_ic_arrow_drop_right_black_24dp = 0x7f08004c;
	public static int abc_ic_clear_material = 0x7f08004d;
	public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f08004e;
	public static int abc_ic_go_search_api_material = 0x7f08004f;
	public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080050;
	public static int abc_ic_menu_cut_mtrl_alpha = 0x7f080051;
	public static int abc_ic_menu_overflow_material = 0x7f080052;
	public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080053;
	public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f080054;
	public static int abc_ic_menu_share_mtrl_alpha = 0x7f080055;
	public static int abc_ic_search_api_material = 0x7f080056;
	public static int abc_ic_voice_search_api_material = 0x7f080057;
	public static int abc_item_background_holo_dark = 0x7f080058;
	public static int abc_item_background_holo_light = 0x7f080059;
	public static int abc_list_divider_material = 0x7f08005a;
	public static int abc_list_divider_mtrl_alpha = 0x7f08005b;
	public static int abc_list_focused_holo = 0x7f08005c;
	public static int abc_list_longpressed_holo = 0x7f08005d;
	public static int abc_list_pressed_holo_dark = 0x7f08005e;
	public static int abc_list_pressed_holo_light = 0x7f08005f;
	public static int abc_list_selector_background_transition_holo_dark = 0x7f080060;
	public static int abc_list_selector_background_transition_holo_light = 0x7f080061;
	public static int abc_list_selector_disabled_holo_dark = 0x7f080062;
	public static int abc_list_selector_disabled_holo_light = 0x7f080063;
	public static int abc_list_selector_holo_dark = 0x7f080064;
	public static int abc_list_selector_holo_light = 0x7f080065;
	public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f080066;
	public static int abc_popup_background_mtrl_mult = 0x7f080067;
	public static int abc_ratingbar_indicator_material = 0x7f080068;
	public static int abc_ratingbar_material = 0x7f080069;
	public static int abc_ratingbar_small_material = 0x7f08006a;
	public static int abc_scrubber_control_off_mtrl_alpha = 0x7f08006b;
	public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08006c;
	public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08006d;
	public static int abc_scrubber_primary_mtrl_alpha = 0x7f08006e;
	public static int abc_scrubber_track_mtrl_alpha = 0x7f08006f;
	public static int abc_seekbar_thumb_material = 0x7f080070;
	public static int abc_seekbar_tick_mark_material = 0x7f080071;
	public static int abc_seekbar_track_material = 0x7f080072;
	public static int abc_spinner_mtrl_am_alpha = 0x7f080073;
	public static int abc_spinner_textfield_background_material = 0x7f080074;
	public static int abc_star_black_48dp = 0x7f080075;
	public static int abc_star_half_black_48dp = 0x7f080076;
	public static int abc_switch_thumb_material = 0x7f080077;
	public static int abc_switch_track_mtrl_alpha = 0x7f080078;
	public static int abc_tab_indicator_material = 0x7f080079;
	public static int abc_tab_indicator_mtrl_alpha = 0x7f08007a;
	public static int abc_text_cursor_material = 0x7f08007b;
	public static int abc_text_select_handle_left_mtrl = 0x7f08007c;
	public static int abc_text_select_handle_middle_mtrl = 0x7f08007d;
	public static int abc_text_select_handle_right_mtrl = 0x7f08007e;
	public static int abc_textfield_activated_mtrl_alpha = 0x7f08007f;
	public static int abc_textfield_default_mtrl_alpha = 0x7f080080;
	public static int abc_textfield_search_activated_mtrl_alpha = 0x7f080081;
	public static int abc_textfield_search_default_mtrl_alpha = 0x7f080082;
	public static int abc_textfield_search_material = 0x7f080083;
	public static int abc_vector_test = 0x7f080084;
	/**
	 * The values jump here from 0x7f080084 to 0x7f0800ba, so 53 values (0x85 to 0xb9 in the low
	 * bits) have no field. Code that steps from one field's value to the next by adding one would
	 * land on an unnamed value across this gap.
	 */
	public static int avd_hide_password = 0x7f0800ba;
	public static int avd_show_password = 0x7f0800bb;
	/**
	 * This run of eight fields covers 0x7f0800c1 to 0x7f0800c8 without a break, after a gap that
	 * leaves 0xbc to 0xc0 in the low bits without a field.
	 */
	public static int btn_checkbox_checked_mtrl = 0x7f0800c1;
	public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800c2;
	public static int btn_checkbox_unchecked_mtrl = 0x7f0800c3;
	public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800c4;
	public static int btn_radio_off_mtrl = 0x7f0800c5;
	public static int btn_radio_off_to_on_mtrl_animation = 0x7f0800c6;
	public static int btn_radio_on_mtrl = 0x7f0800c7;
	public static int btn_radio_on_to_off_mtrl_animation = 0x7f0800c8;
	/**
	 * The next five fields take 0x7f0800f8 to 0x7f0800fc in order, the next value after the
	 * previous run's 0x7f0800c8 being 0xf8 in the low bits.
	 */
	public static int design_fab_background = 0x7f0800f8;
	public static int design_ic_visibility = 0x7f0800f9;
	public static int design_ic_visibility_off = 0x7f0800fa;
	public static int design_password_eye = 0x7f0800fb;
	public static int design_snackbar_background = 0x7f0800fc;
	/**
	 * Six consecutive values from 0x7f080161 to 0x7f080166 follow. The next field skips 0x7f080167
	 * and resumes at 0x7f080168, so the low bits are not contiguous even within this group of
	 * names.
	 */
	public static int ic_call_answer = 0x7f080161;
	public static int ic_call_answer_low = 0x7f080162;
	public static int ic_call_answer_video = 0x7f080163;
	public static int ic_call_answer_video_low = 0x7f080164;
	public static int ic_call_decline = 0x7f080165;
	public static int ic_call_decline_low = 0x7f080166;
	public static int ic_clock_black_24dp = 0x7f080168;
	public static int ic_keyboard_black_24dp = 0x7f080169;
	/**
	 * Four fields here take 0x7f08016e to 0x7f080171, leaving 0x16a to 0x16d in the low bits
	 * unused after the line before.
	 */
	public static int ic_mtrl_checked_circle = 0x7f08016e;
	public static int ic_mtrl_chip_checked_black = 0x7f08016f;
	public static int ic_mtrl_chip_checked_circle = 0x7f080170;
	public static int ic_mtrl_chip_close_circle = 0x7f080171;
	/**
	 * Ten consecutive values follow, from 0x7f080195 to 0x7f08019e, one per field in declaration
	 * order.
	 */
	public static int material_cursor_drawable = 0x7f080195;
	public static int material_ic_calendar_black_24dp = 0x7f080196;
	public static int material_ic_clear_black_24dp = 0x7f080197;
	public static int material_ic_edit_black_24dp = 0x7f080198;
	public static int material_ic_keyboard_arrow_left_black_24dp = 0x7f080199;
	public static int material_ic_keyboard_arrow_next_black_24dp = 0x7f08019a;
	public static int material_ic_keyboard_arrow_previous_black_24dp = 0x7f08019b;
	public static int material_ic_keyboard_arrow_right_black_24dp = 0x7f08019c;
	public static int material_ic_menu_arrow_down_black_24dp = 0x7f08019d;
	public static int material_ic_menu_arrow_up_black_24dp = 0x7f08019e;
	/**
	 * Five fields take 0x7f080258 to 0x7f08025c. The next field jumps to 0x7f080260, skipping
	 * three values, and the one after that skips 0x7f080261.
	 */
	public static int mtrl_dialog_background = 0x7f080258;
	public static int mtrl_dropdown_arrow = 0x7f080259;
	public static int mtrl_ic_arrow_drop_down = 0x7f08025a;
	public static int mtrl_ic_arrow_drop_up = 0x7f08025b;
	public static int mtrl_ic_cancel = 0x7f08025c;
	public static int mtrl_ic_error = 0x7f080260;
	public static int mtrl_navigation_bar_item_background = 0x7f080262;
	public static int mtrl_popupmenu_background = 0x7f080263;
	/**
	 * The gap before this field runs from 0x7f080264 to 0x7f080270. The following value 0x7f080272
	 * is one above this one, then 0x7f080273 is skipped before the next field.
	 */
	public static int mtrl_tabs_default_indicator = 0x7f080271;
	public static int navigation_empty_icon = 0x7f080272;
	public static int notification_action_background = 0x7f080274;
	public static int notification_bg = 0x7f080275;
	public static int notification_bg_low = 0x7f080276;
	public static int notification_bg_low_normal = 0x7f080277;
	public static int notification_bg_low_pressed = 0x7f080278;
	public static int notification_bg_normal = 0x7f080279;
	public static int notification_bg_normal_pressed = 0x7f08027a;
	public static int notification_icon_background = 0x7f08027b;
	/**
	 * This field skips 0x7f08027c, one above the field before it. The block then runs unbroken to
	 * 0x7f080281.
	 */
	public static int notification_oversize_large_icon_bg = 0x7f08027d;
	public static int notification_template_icon_bg = 0x7f08027e;
	public static int notification_template_icon_low_bg = 0x7f08027f;
	public static int notification_tile_bg = 0x7f080280;
	public static int notify_panel_notification_icon_bg = 0x7f080281;
	/**
	 * Three consecutive values, 0x7f080286 to 0x7f080288, appear after a gap of four (0x282 to
	 * 0x285 in the low bits).
	 */
	public static int test_level_drawable = 0x7f080286;
	public static int tooltip_frame_dark = 0x7f080287;
	public static int tooltip_frame_light = 0x7f080288;
	/**
	 * The values jump from 0x7f080288 to 0x7f0802e1 here. The next field skips 0x7f0802e2 and then
	 * runs unbroken to 0x7f0802ec.
	 */
	public static int zg_toolbar_shadow = 0x7f0802e1;
	public static int zs_create_ticket_fab = 0x7f0802e3;
	public static int zs_help_conversations_icon_dark = 0x7f0802e4;
	public static int zs_help_conversations_icon_light = 0x7f0802e5;
	public static int zs_help_ic_expand_more = 0x7f0802e6;
	public static int zs_help_ic_expand_more_black_24dp = 0x7f0802e7;
	public static int zs_help_ic_list_dark = 0x7f0802e8;
	public static int zs_help_ic_list_light = 0x7f0802e9;
	public static int zs_help_separator = 0x7f0802ea;
	public static int zs_ic_thumb_down = 0x7f0802eb;
	public static int zs_ic_thumb_up = 0x7f0802ec;
	/**
	 * Twenty values, 0x7f0802ed to 0x7f080300, have no field before this one. The six fields from
	 * here take 0x7f080301 to 0x7f080306 in order.
	 */
	public static int zs_toolbar_search_icon = 0x7f080301;
	public static int zs_toolbar_search_icon_disabled = 0x7f080302;
	public static int zs_toolbar_search_selector = 0x7f080303;
	public static int zs_vote_button_disabled_shadow = 0x7f080304;
	public static int zs_vote_button_enabled_shadow = 0x7f080305;
	public static int zs_vote_button_shadow_selector = 0x7f080306;
	/**
	 * After skipping 0x7f080307, the last run is unbroken from 0x7f080308 to 0x7f080329 on the
	 * final field, which is 34 values for 34 fields.
	 */
	public static int zui_avatar_bot_default = 0x7f080308;
	public static int zui_avd_typing_indicator = 0x7f080309;
	public static int zui_background_agent_cell = 0x7f08030a;
	public static int zui_background_attachments_indicator_counter = 0x7f08030b;
	public static int zui_background_cell_errored = 0x7f08030c;
	public static int zui_background_cell_file = 0x7f08030d;
	public static int zui_background_cell_options_content = 0x7f08030e;
	public static int zui_background_cell_options_footer = 0x7f08030f;
	public static int zui_background_composer_disabled = 0x7f080310;
	public static int zui_background_composer_inactive = 0x7f080311;
	public static int zui_background_composer_pressed = 0x7f080312;
	public static int zui_background_composer_selected = 0x7f080313;
	public static int zui_background_end_user_cell = 0x7f080314;
	public static int zui_background_progressbar = 0x7f080315;
	public static int zui_background_response_option = 0x7f080316;
	public static int zui_background_response_option_selected = 0x7f080317;
	public static int zui_background_supplementary_label = 0x7f080318;
	public static int zui_background_typing_indicator_dot = 0x7f080319;
	public static int zui_cell_option_background = 0x7f08031a;
	public static int zui_composer = 0x7f08031b;
	public static int zui_ic_article = 0x7f08031c;
	public static int zui_ic_attach_file = 0x7f08031d;
	public static int zui_ic_back = 0x7f08031e;
	public static int zui_ic_default_avatar_16 = 0x7f08031f;
	public static int zui_ic_insert_drive_file = 0x7f080320;
	public static int zui_ic_send = 0x7f080321;
	public static int zui_ic_status_fail = 0x7f080322;
	public static int zui_ic_status_pending = 0x7f080323;
	public static int zui_ic_status_sent = 0x7f080324;
	public static int zui_shadow_toolbar = 0x7f080325;
	public static int zui_view_stacked_response_options_divider = 0x7f080326;
	/**
	 * These three fields hold the highest values in the table. Sorting all fields by value
	 * reproduces their declaration order, so a field appended after this line keeps that order
	 * only if its value is above 0x7f080329.
	 */
	public static int zuia_ic_camera = 0x7f080327;
	public static int zuia_ic_document = 0x7f080328;
	public static int zuia_ic_gallery = 0x7f080329;
}
