/*
 * Holds a flat table of named int values, one public static final field per name, with no methods
 * and no other state. Callers read a field by name and use the number; nothing here looks values
 * up or checks them. Most fields get their value where they are declared, which makes them
 * constant variables under Java rules. Twelve of the 117 fields are declared blank and set in the
 * static initializer at the end, so reading those goes through this class at run time. Taking both
 * kinds together, the values rise strictly in declaration order, from 0x7f070006 to 0x7f0701ab.
 */
package app.res;

/**
 * The class is final and all its members are static, so it serves only as a namespace; no value is
 * computed from another.
 */
public final class Dimens {
  /**
   * A field initialized on its declaration line is a constant variable, so its number is inlined
   * into every class that reads it. Changing a value here therefore reaches a reader only after
   * that reader is recompiled.
   */
  public static final int abc_action_bar_content_inset_material = 0x7f070006;
  public static final int abc_action_bar_content_inset_with_nav = 0x7f070007;
  public static final int abc_action_bar_default_height_material = 0x7f070008;
  public static final int abc_action_bar_default_padding_end_material = 0x7f070009;
  public static final int abc_action_bar_default_padding_start_material = 0x7f07000a;
  public static final int abc_action_bar_elevation_material = 0x7f07000b;
  public static final int abc_action_bar_icon_vertical_padding_material = 0x7f07000c;
  public static final int abc_action_bar_overflow_padding_end_material = 0x7f07000d;
  public static final int abc_action_bar_overflow_padding_start_material = 0x7f07000e;
  /**
   * This field and the next have no initializer, so the static block must assign each of them
   * exactly once. Because they are not constant variables, they cannot serve as switch case
   * labels, and reading them triggers initialization of this class. Their values 0x7f07000f and
   * 0x7f070010 fill the gap between 0x7f07000e above and 0x7f070011 below.
   */
  public static final int abc_action_bar_stacked_max_height;
  public static final int abc_action_bar_stacked_tab_max_width;
  public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f070011;
  public static final int abc_action_bar_subtitle_top_margin_material = 0x7f070012;
  public static final int abc_action_button_min_height_material = 0x7f070013;
  public static final int abc_action_button_min_width_material = 0x7f070014;
  public static final int abc_action_button_min_width_overflow_material = 0x7f070015;
  public static final int abc_alert_dialog_button_bar_height = 0x7f070016;
  public static final int abc_alert_dialog_button_dimen = 0x7f070017;
  public static final int abc_button_inset_horizontal_material = 0x7f070018;
  public static final int abc_button_inset_vertical_material = 0x7f070019;
  public static final int abc_button_padding_horizontal_material = 0x7f07001a;
  public static final int abc_button_padding_vertical_material = 0x7f07001b;
  /**
   * Another blank pair: the static block gives these 0x7f07001c and 0x7f07001d, which sit between
   * 0x7f07001b and 0x7f07001e.
   */
  public static final int abc_cascading_menus_min_smallest_width;
  public static final int abc_config_prefDialogWidth;
  public static final int abc_control_corner_material = 0x7f07001e;
  public static final int abc_control_inset_material = 0x7f07001f;
  public static final int abc_control_padding_material = 0x7f070020;
  public static final int abc_dialog_corner_radius_material = 0x7f070021;
  public static final int abc_dialog_fixed_height_major = 0x7f070022;
  public static final int abc_dialog_fixed_height_minor = 0x7f070023;
  public static final int abc_dialog_fixed_width_major = 0x7f070024;
  public static final int abc_dialog_fixed_width_minor = 0x7f070025;
  public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f070026;
  public static final int abc_dialog_list_padding_top_no_title = 0x7f070027;
  public static final int abc_dialog_min_width_major = 0x7f070028;
  public static final int abc_dialog_min_width_minor = 0x7f070029;
  public static final int abc_dialog_padding_material = 0x7f07002a;
  public static final int abc_dialog_padding_top_material = 0x7f07002b;
  public static final int abc_dialog_title_divider_material = 0x7f07002c;
  public static final int abc_disabled_alpha_material_dark = 0x7f07002d;
  public static final int abc_disabled_alpha_material_light = 0x7f07002e;
  /**
   * Blank pair set to 0x7f07002f and 0x7f070030 in the static block, between 0x7f07002e and
   * 0x7f070031.
   */
  public static final int abc_dropdownitem_icon_width;
  public static final int abc_dropdownitem_text_padding_left;
  public static final int abc_dropdownitem_text_padding_right = 0x7f070031;
  public static final int abc_edit_text_inset_bottom_material = 0x7f070032;
  public static final int abc_edit_text_inset_horizontal_material = 0x7f070033;
  public static final int abc_edit_text_inset_top_material = 0x7f070034;
  public static final int abc_floating_window_z = 0x7f070035;
  public static final int abc_list_item_height_large_material = 0x7f070036;
  public static final int abc_list_item_height_material = 0x7f070037;
  public static final int abc_list_item_height_small_material = 0x7f070038;
  public static final int abc_list_item_padding_horizontal_material = 0x7f070039;
  public static final int abc_panel_menu_list_width = 0x7f07003a;
  public static final int abc_progress_bar_height_material = 0x7f07003b;
  /**
   * Blank pair set to 0x7f07003c and 0x7f07003d, between 0x7f07003b and 0x7f07003e.
   */
  public static final int abc_search_view_preferred_height;
  public static final int abc_search_view_preferred_width;
  public static final int abc_seekbar_track_background_height_material = 0x7f07003e;
  public static final int abc_seekbar_track_progress_height_material = 0x7f07003f;
  public static final int abc_select_dialog_padding_start_material = 0x7f070040;
  public static final int abc_switch_padding = 0x7f070041;
  public static final int abc_text_size_body_1_material = 0x7f070042;
  public static final int abc_text_size_body_2_material = 0x7f070043;
  public static final int abc_text_size_button_material = 0x7f070044;
  public static final int abc_text_size_caption_material = 0x7f070045;
  public static final int abc_text_size_display_1_material = 0x7f070046;
  public static final int abc_text_size_display_2_material = 0x7f070047;
  public static final int abc_text_size_display_3_material = 0x7f070048;
  public static final int abc_text_size_display_4_material = 0x7f070049;
  public static final int abc_text_size_headline_material = 0x7f07004a;
  public static final int abc_text_size_large_material = 0x7f07004b;
  public static final int abc_text_size_medium_material = 0x7f07004c;
  public static final int abc_text_size_menu_header_material = 0x7f07004d;
  public static final int abc_text_size_menu_material = 0x7f07004e;
  public static final int abc_text_size_small_material = 0x7f07004f;
  public static final int abc_text_size_subhead_material = 0x7f070050;
  public static final int abc_text_size_subtitle_material_toolbar = 0x7f070051;
  public static final int abc_text_size_title_material = 0x7f070052;
  public static final int abc_text_size_title_material_toolbar = 0x7f070053;
  /**
   * Here the sequence jumps from 0x7f070053 to 0x7f07005e, and no field in this class takes a
   * value in that gap.
   */
  public static final int compat_button_inset_horizontal_material = 0x7f07005e;
  public static final int compat_button_inset_vertical_material = 0x7f07005f;
  public static final int compat_button_padding_horizontal_material = 0x7f070060;
  public static final int compat_button_padding_vertical_material = 0x7f070061;
  public static final int compat_control_corner_material = 0x7f070062;
  public static final int compat_notification_large_icon_max_height = 0x7f070063;
  public static final int compat_notification_large_icon_max_width = 0x7f070064;
  /**
   * The next jump goes from 0x7f070064 to 0x7f070095. The values are not contiguous, only
   * increasing.
   */
  public static final int disabled_alpha_material_dark = 0x7f070095;
  public static final int disabled_alpha_material_light = 0x7f070096;
  public static final int highlight_alpha_material_colored = 0x7f07009c;
  public static final int highlight_alpha_material_dark = 0x7f07009d;
  public static final int highlight_alpha_material_light = 0x7f07009e;
  public static final int hint_alpha_material_dark = 0x7f07009f;
  public static final int hint_alpha_material_light = 0x7f0700a0;
  public static final int hint_pressed_alpha_material_dark = 0x7f0700a1;
  public static final int hint_pressed_alpha_material_light = 0x7f0700a2;
  /**
   * This jump is from 0x7f0700a2 to 0x7f07018f; from here the notification_ fields run without
   * gaps up to 0x7f07019d.
   */
  public static final int notification_action_icon_size = 0x7f07018f;
  public static final int notification_action_text_size = 0x7f070190;
  public static final int notification_big_circle_margin = 0x7f070191;
  public static final int notification_content_margin_start = 0x7f070192;
  public static final int notification_large_icon_height = 0x7f070193;
  public static final int notification_large_icon_width = 0x7f070194;
  public static final int notification_main_column_padding_top = 0x7f070195;
  public static final int notification_media_narrow_margin = 0x7f070196;
  public static final int notification_right_icon_size = 0x7f070197;
  public static final int notification_right_side_padding_top = 0x7f070198;
  public static final int notification_small_icon_background_padding = 0x7f070199;
  public static final int notification_small_icon_size_as_large = 0x7f07019a;
  public static final int notification_subtext_size = 0x7f07019b;
  public static final int notification_top_pad = 0x7f07019c;
  public static final int notification_top_pad_large_text = 0x7f07019d;
  /**
   * This last prefix group mixes both kinds: three values are inline, then two blank fields, one
   * inline, and two blank.
   */
  public static final int tooltip_corner_radius = 0x7f0701a4;
  public static final int tooltip_horizontal_padding = 0x7f0701a5;
  public static final int tooltip_margin = 0x7f0701a6;
  /**
   * Blank pair set to 0x7f0701a7 and 0x7f0701a8, between the inline 0x7f0701a6 and 0x7f0701a9.
   */
  public static final int tooltip_precise_anchor_extra_offset;
  public static final int tooltip_precise_anchor_threshold;
  public static final int tooltip_vertical_padding = 0x7f0701a9;
  /**
   * These final two blank fields get 0x7f0701aa and 0x7f0701ab, the highest values in the class.
   */
  public static final int tooltip_y_offset_non_touch;
  public static final int tooltip_y_offset_touch;

  static {
    // Runs once, when the class is initialized and before any of these fields can be read. Every
    // blank final above must be assigned here exactly once: leaving one out, or assigning it
    // twice, stops the class from compiling.
    abc_action_bar_stacked_max_height = 0x7f07000f;
    abc_action_bar_stacked_tab_max_width = 0x7f070010;
    abc_cascading_menus_min_smallest_width = 0x7f07001c;
    abc_config_prefDialogWidth = 0x7f07001d;
    abc_dropdownitem_icon_width = 0x7f07002f;
    abc_dropdownitem_text_padding_left = 0x7f070030;
    abc_search_view_preferred_height = 0x7f07003c;
    abc_search_view_preferred_width = 0x7f07003d;
    // These four continue the tooltip_ values after the inline 0x7f0701a6, alternating with the
    // inline 0x7f0701a9 as listed above.
    tooltip_precise_anchor_extra_offset = 0x7f0701a7;
    tooltip_precise_anchor_threshold = 0x7f0701a8;
    tooltip_y_offset_non_touch = 0x7f0701aa;
    tooltip_y_offset_touch = 0x7f0701ab;
  }
}
