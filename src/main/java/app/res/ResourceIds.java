/*
 * Gives each of 125 names a fixed int value, all distinct, in one final class with no methods.
 * Three uppercase ID_ constants come first, two of them assigned in a static initializer. The
 * other 122 form a table in which the value rises by exactly one per line as the names go up in
 * alphabetical order. The table has a single jump of 14, between the hint_ and notification_
 * groups.
 */
package app.res;

/**
 * Being final only blocks subclassing: the implicit public constructor still allows instances,
 * though every field is static, so an instance would hold nothing.
 */
public final class ResourceIds {
    /**
     * ID_title is set in its declaration by a constant expression, so it is a compile-time
     * constant: the compiler may copy 2131034131 into other classes, and it can serve as a switch
     * case label.
     */
    public static final int ID_title = 2131034131;
    /**
     * ID_btn and ID_msg are blank finals assigned only in the static block below, so they are not
     * compile-time constants. Readers get their values at run time, after class initialisation,
     * and cannot use them as case labels.
     */
    public static final int ID_btn;
    public static final int ID_msg;

    static {
        // ID_btn at 2131034118 and ID_msg at 2131034123 both sit below ID_title at 2131034131, so
        // the three ID_ values do not follow their declaration order.
        ID_btn = 2131034118;
        ID_msg = 2131034123;
    }

    /**
     * The table starts at 2131034132, one above ID_title. Up to hint_pressed_alpha_material_light,
     * a constant's value is 2131034132 plus its offset in the table, so
     * abc_action_bar_elevation_material, five lines down, is 2131034137. Inserting a constant
     * mid-run without renumbering the ones after it would break this one-step pattern and could
     * duplicate an existing value.
     */
    public static final int abc_action_bar_content_inset_material = 2131034132;
    public static final int abc_action_bar_content_inset_with_nav = 2131034133;
    public static final int abc_action_bar_default_height_material = 2131034134;
    public static final int abc_action_bar_default_padding_end_material = 2131034135;
    public static final int abc_action_bar_default_padding_start_material = 2131034136;
    public static final int abc_action_bar_elevation_material = 2131034137;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131034138;
    public static final int abc_action_bar_overflow_padding_end_material = 2131034139;
    public static final int abc_action_bar_overflow_padding_start_material = 2131034140;
    public static final int abc_action_bar_stacked_max_height = 2131034141;
    public static final int abc_action_bar_stacked_tab_max_width = 2131034142;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131034143;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131034144;
    public static final int abc_action_button_min_height_material = 2131034145;
    public static final int abc_action_button_min_width_material = 2131034146;
    public static final int abc_action_button_min_width_overflow_material = 2131034147;
    public static final int abc_alert_dialog_button_bar_height = 2131034148;
    public static final int abc_alert_dialog_button_dimen = 2131034149;
    public static final int abc_button_inset_horizontal_material = 2131034150;
    public static final int abc_button_inset_vertical_material = 2131034151;
    public static final int abc_button_padding_horizontal_material = 2131034152;
    public static final int abc_button_padding_vertical_material = 2131034153;
    public static final int abc_cascading_menus_min_smallest_width = 2131034154;
    public static final int abc_config_prefDialogWidth = 2131034155;
    public static final int abc_control_corner_material = 2131034156;
    public static final int abc_control_inset_material = 2131034157;
    public static final int abc_control_padding_material = 2131034158;
    public static final int abc_dialog_corner_radius_material = 2131034159;
    public static final int abc_dialog_fixed_height_major = 2131034160;
    public static final int abc_dialog_fixed_height_minor = 2131034161;
    public static final int abc_dialog_fixed_width_major = 2131034162;
    public static final int abc_dialog_fixed_width_minor = 2131034163;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131034164;
    public static final int abc_dialog_list_padding_top_no_title = 2131034165;
    public static final int abc_dialog_min_width_major = 2131034166;
    public static final int abc_dialog_min_width_minor = 2131034167;
    public static final int abc_dialog_padding_material = 2131034168;
    public static final int abc_dialog_padding_top_material = 2131034169;
    public static final int abc_dialog_title_divider_material = 2131034170;
    public static final int abc_disabled_alpha_material_dark = 2131034171;
    public static final int abc_disabled_alpha_material_light = 2131034172;
    public static final int abc_dropdownitem_icon_width = 2131034173;
    public static final int abc_dropdownitem_text_padding_left = 2131034174;
    public static final int abc_dropdownitem_text_padding_right = 2131034175;
    public static final int abc_edit_text_inset_bottom_material = 2131034176;
    public static final int abc_edit_text_inset_horizontal_material = 2131034177;
    public static final int abc_edit_text_inset_top_material = 2131034178;
    public static final int abc_floating_window_z = 2131034179;
    public static final int abc_list_item_height_large_material = 2131034180;
    public static final int abc_list_item_height_material = 2131034181;
    public static final int abc_list_item_height_small_material = 2131034182;
    public static final int abc_list_item_padding_horizontal_material = 2131034183;
    public static final int abc_panel_menu_list_width = 2131034184;
    public static final int abc_progress_bar_height_material = 2131034185;
    public static final int abc_search_view_preferred_height = 2131034186;
    public static final int abc_search_view_preferred_width = 2131034187;
    public static final int abc_seekbar_track_background_height_material = 2131034188;
    public static final int abc_seekbar_track_progress_height_material = 2131034189;
    public static final int abc_select_dialog_padding_start_material = 2131034190;
    public static final int abc_switch_padding = 2131034191;
    /**
     * The abc_text_size_ names take 18 consecutive values, 2131034192 through 2131034209, and
     * close the 78-constant abc_ run that began at 2131034132.
     */
    public static final int abc_text_size_body_1_material = 2131034192;
    public static final int abc_text_size_body_2_material = 2131034193;
    public static final int abc_text_size_button_material = 2131034194;
    public static final int abc_text_size_caption_material = 2131034195;
    public static final int abc_text_size_display_1_material = 2131034196;
    public static final int abc_text_size_display_2_material = 2131034197;
    public static final int abc_text_size_display_3_material = 2131034198;
    public static final int abc_text_size_display_4_material = 2131034199;
    public static final int abc_text_size_headline_material = 2131034200;
    public static final int abc_text_size_large_material = 2131034201;
    public static final int abc_text_size_medium_material = 2131034202;
    public static final int abc_text_size_menu_header_material = 2131034203;
    public static final int abc_text_size_menu_material = 2131034204;
    public static final int abc_text_size_small_material = 2131034205;
    public static final int abc_text_size_subhead_material = 2131034206;
    public static final int abc_text_size_subtitle_material_toolbar = 2131034207;
    public static final int abc_text_size_title_material = 2131034208;
    public static final int abc_text_size_title_material_toolbar = 2131034209;
    /**
     * The compat_ constants continue straight on from the abc_ run, taking 2131034210 to
     * 2131034216, with no gap where the prefix changes.
     */
    public static final int compat_button_inset_horizontal_material = 2131034210;
    public static final int compat_button_inset_vertical_material = 2131034211;
    public static final int compat_button_padding_horizontal_material = 2131034212;
    public static final int compat_button_padding_vertical_material = 2131034213;
    public static final int compat_control_corner_material = 2131034214;
    public static final int compat_notification_large_icon_max_height = 2131034215;
    public static final int compat_notification_large_icon_max_width = 2131034216;
    /**
     * The nine constants from here through hint_pressed_alpha_material_light take 2131034217 to
     * 2131034225, in name order.
     */
    public static final int disabled_alpha_material_dark = 2131034217;
    public static final int disabled_alpha_material_light = 2131034218;
    public static final int highlight_alpha_material_colored = 2131034219;
    public static final int highlight_alpha_material_dark = 2131034220;
    public static final int highlight_alpha_material_light = 2131034221;
    public static final int hint_alpha_material_dark = 2131034222;
    public static final int hint_alpha_material_light = 2131034223;
    public static final int hint_pressed_alpha_material_dark = 2131034224;
    public static final int hint_pressed_alpha_material_light = 2131034225;
    /**
     * This is the one break in the sequence: the value jumps from 2131034225 to 2131034239, so no
     * constant here uses the 13 values 2131034226 through 2131034238. From this line on, a value
     * is 2131034239 plus its offset, so notification_top_pad_large_text, 14 lines down, is
     * 2131034253.
     */
    public static final int notification_action_icon_size = 2131034239;
    public static final int notification_action_text_size = 2131034240;
    public static final int notification_big_circle_margin = 2131034241;
    public static final int notification_content_margin_start = 2131034242;
    public static final int notification_large_icon_height = 2131034243;
    public static final int notification_large_icon_width = 2131034244;
    public static final int notification_main_column_padding_top = 2131034245;
    public static final int notification_media_narrow_margin = 2131034246;
    public static final int notification_right_icon_size = 2131034247;
    public static final int notification_right_side_padding_top = 2131034248;
    public static final int notification_small_icon_background_padding = 2131034249;
    public static final int notification_small_icon_size_as_large = 2131034250;
    public static final int notification_subtext_size = 2131034251;
    public static final int notification_top_pad = 2131034252;
    public static final int notification_top_pad_large_text = 2131034253;
    /**
     * The subtitle_ constants take the four values after notification_top_pad_large_text,
     * 2131034254 to 2131034257.
     */
    public static final int subtitle_corner_radius = 2131034254;
    public static final int subtitle_outline_width = 2131034255;
    public static final int subtitle_shadow_offset = 2131034256;
    public static final int subtitle_shadow_radius = 2131034257;
    /**
     * The tooltip_ constants fill 2131034258 through 2131034265, eight values in name order.
     */
    public static final int tooltip_corner_radius = 2131034258;
    public static final int tooltip_horizontal_padding = 2131034259;
    public static final int tooltip_margin = 2131034260;
    public static final int tooltip_precise_anchor_extra_offset = 2131034261;
    public static final int tooltip_precise_anchor_threshold = 2131034262;
    public static final int tooltip_vertical_padding = 2131034263;
    public static final int tooltip_y_offset_non_touch = 2131034264;
    public static final int tooltip_y_offset_touch = 2131034265;
    /**
     * This is the largest value in the class, 2131034266, one above tooltip_y_offset_touch.
     */
    public static final int txt_head_title = 2131034266;
}
