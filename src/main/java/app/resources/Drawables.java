/*
 * Holds Android drawable resource ids as int constants under names, so other code can refer to a
 * drawable by field instead of by its raw number. The class is final, has no methods and only
 * public static final int fields. Fields given a literal are compile-time constants that javac
 * copies into every class that reads them, so changing one of those values means recompiling the
 * callers. The four fields without an initializer are blank finals filled in by the static block
 * at the end; they get their values only when this class is initialised, and since they are not
 * constant expressions they cannot appear in switch case labels or annotation values.
 */
package app.resources;

/**
 * Wrapper class for the resources int ids of the type drawable
 */
public final class Drawables {
    /**
     * Values rise in the same order as the declarations. This first one, 2131165184, is 0x7F070000
     * in hex. Under Android's resource id layout the top byte is the package, the next byte the
     * type and the low sixteen bits the entry index. Every field here lies between 2131165184 and
     * 2131165505, so all share the 0x7F07 prefix and differ only in the entry.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165184;
    public static final int abc_action_bar_item_background_material = 2131165185;
    public static final int abc_btn_borderless_material = 2131165186;
    public static final int abc_btn_check_material = 2131165187;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165188;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165189;
    public static final int abc_btn_colored_material = 2131165190;
    public static final int abc_btn_default_mtrl_shape = 2131165191;
    public static final int abc_btn_radio_material = 2131165192;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165193;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165194;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165195;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165196;
    public static final int abc_cab_background_internal_bg = 2131165197;
    public static final int abc_cab_background_top_material = 2131165198;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165199;
    public static final int abc_control_background_material = 2131165200;
    public static final int abc_dialog_material_background = 2131165201;
    public static final int abc_edit_text_material = 2131165202;
    public static final int abc_ic_ab_back_material = 2131165203;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165204;
    public static final int abc_ic_clear_material = 2131165205;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165206;
    public static final int abc_ic_go_search_api_material = 2131165207;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165208;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165209;
    public static final int abc_ic_menu_overflow_material = 2131165210;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165211;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165212;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165213;
    public static final int abc_ic_search_api_material = 2131165214;
    public static final int abc_ic_star_black_16dp = 2131165215;
    public static final int abc_ic_star_black_36dp = 2131165216;
    public static final int abc_ic_star_black_48dp = 2131165217;
    public static final int abc_ic_star_half_black_16dp = 2131165218;
    public static final int abc_ic_star_half_black_36dp = 2131165219;
    public static final int abc_ic_star_half_black_48dp = 2131165220;
    public static final int abc_ic_voice_search_api_material = 2131165221;
    public static final int abc_item_background_holo_dark = 2131165222;
    public static final int abc_item_background_holo_light = 2131165223;
    public static final int abc_list_divider_material = 2131165224;
    public static final int abc_list_divider_mtrl_alpha = 2131165225;
    public static final int abc_list_focused_holo = 2131165226;
    public static final int abc_list_longpressed_holo = 2131165227;
    public static final int abc_list_pressed_holo_dark = 2131165228;
    public static final int abc_list_pressed_holo_light = 2131165229;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165230;
    public static final int abc_list_selector_background_transition_holo_light = 2131165231;
    public static final int abc_list_selector_disabled_holo_dark = 2131165232;
    public static final int abc_list_selector_disabled_holo_light = 2131165233;
    public static final int abc_list_selector_holo_dark = 2131165234;
    public static final int abc_list_selector_holo_light = 2131165235;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165236;
    public static final int abc_popup_background_mtrl_mult = 2131165237;
    public static final int abc_ratingbar_indicator_material = 2131165238;
    public static final int abc_ratingbar_material = 2131165239;
    public static final int abc_ratingbar_small_material = 2131165240;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165241;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165242;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165243;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165244;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165245;
    public static final int abc_seekbar_thumb_material = 2131165246;
    public static final int abc_seekbar_tick_mark_material = 2131165247;
    public static final int abc_seekbar_track_material = 2131165248;
    public static final int abc_spinner_mtrl_am_alpha = 2131165249;
    public static final int abc_spinner_textfield_background_material = 2131165250;
    public static final int abc_switch_thumb_material = 2131165251;
    public static final int abc_switch_track_mtrl_alpha = 2131165252;
    public static final int abc_tab_indicator_material = 2131165253;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165254;
    public static final int abc_text_cursor_material = 2131165255;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165256;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165257;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165258;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165259;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165260;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165261;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165262;
    public static final int abc_textfield_default_mtrl_alpha = 2131165263;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165264;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165265;
    public static final int abc_textfield_search_material = 2131165266;
    public static final int abc_vector_test = 2131165267;
    /**
     * The value jumps from 2131165267 on the line above to 2131165269 here, so neighbouring fields
     * are not always one apart. Never derive one id by adding an offset to another; always read
     * the named field.
     */
    public static final int add_selector = 2131165269;
    public static final int big_pencil_selector = 2131165270;
    public static final int cancel_selector = 2131165271;
    public static final int check_all_all_selector = 2131165272;
    public static final int check_all_selector = 2131165273;
    public static final int check_selector = 2131165274;
    public static final int checked = 2131165275;
    public static final int common_full_open_on_phone = 2131165276;
    public static final int common_google_signin_btn_icon_dark = 2131165277;
    public static final int common_google_signin_btn_icon_dark_focused = 2131165278;
    public static final int common_google_signin_btn_icon_dark_normal = 2131165279;
    public static final int common_google_signin_btn_icon_light = 2131165282;
    public static final int common_google_signin_btn_icon_light_focused = 2131165283;
    public static final int common_google_signin_btn_icon_light_normal = 2131165284;
    public static final int common_google_signin_btn_text_dark = 2131165286;
    public static final int common_google_signin_btn_text_dark_focused = 2131165287;
    public static final int common_google_signin_btn_text_dark_normal = 2131165288;
    public static final int common_google_signin_btn_text_light = 2131165291;
    public static final int common_google_signin_btn_text_light_focused = 2131165292;
    public static final int common_google_signin_btn_text_light_normal = 2131165293;
    public static final int contract_selector = 2131165295;
    public static final int cross_selector = 2131165296;
    public static final int custom_checkbox = 2131165298;
    public static final int delete_selector = 2131165300;
    public static final int divider_default = 2131165302;
    public static final int divider_grey = 2131165304;
    public static final int divider_menu = 2131165307;
    public static final int down_arrow_selector = 2131165308;
    public static final int email_selector = 2131165311;
    public static final int expand_selector = 2131165312;
    public static final int file_folder_selector = 2131165313;
    public static final int flat_selector = 2131165314;
    public static final int footer_button_disabled = 2131165315;
    public static final int footer_button_normal = 2131165316;
    public static final int gallery_selector = 2131165317;
    /**
     * grey has no initializer, which makes it a blank final rather than a constant variable.
     * Readers fetch it from this class at run time instead of having the number copied in, and
     * that read triggers initialisation of this class.
     */
    public static final int grey;
    public static final int help_selector = 2131165322;
    public static final int ic_about_us = 2131165323;
    public static final int ic_about_us_pressed = 2131165325;
    public static final int ic_action_add_directory = 2131165326;
    public static final int ic_action_forward = 2131165329;
    public static final int ic_action_forward_crimson = 2131165330;
    public static final int ic_add = 2131165337;
    public static final int ic_add_dark = 2131165338;
    public static final int ic_add_pressed = 2131165341;
    public static final int ic_back = 2131165345;
    public static final int ic_back_dark = 2131165346;
    public static final int ic_big_pencil = 2131165347;
    public static final int ic_big_pencil_pressed = 2131165348;
    public static final int ic_cancel = 2131165350;
    public static final int ic_cancel_pressed = 2131165351;
    public static final int ic_check = 2131165354;
    public static final int ic_check_all = 2131165355;
    public static final int ic_check_all_pressed = 2131165356;
    public static final int ic_check_pressed = 2131165357;
    public static final int ic_contract = 2131165360;
    public static final int ic_contract_pressed = 2131165361;
    public static final int ic_cross = 2131165362;
    public static final int ic_cross_pressed = 2131165363;
    public static final int ic_delete = 2131165368;
    public static final int ic_delete_pressed = 2131165371;
    public static final int ic_down_arrow = 2131165374;
    public static final int ic_down_arrow_pressed = 2131165375;
    public static final int ic_drawer = 2131165376;
    public static final int ic_drawer_dark = 2131165377;
    public static final int ic_email = 2131165378;
    public static final int ic_email_pressed = 2131165380;
    public static final int ic_exit = 2131165381;
    public static final int ic_expand = 2131165382;
    public static final int ic_expand_pressed = 2131165383;
    public static final int ic_extend = 2131165385;
    /**
     * Like grey, ic_file is a blank final set in the static block. Its value, 2131165388, sits
     * between ic_extend (2131165385) and ic_file_folder (2131165389), so the ascending order still
     * holds.
     */
    public static final int ic_file;
    public static final int ic_file_folder = 2131165389;
    public static final int ic_file_folder_pressed = 2131165390;
    public static final int ic_folder = 2131165392;
    /**
     * ic_folder_light is another blank final. Its value, 2131165393, falls between ic_folder at
     * 2131165392 and ic_gallery at 2131165394.
     */
    public static final int ic_folder_light;
    public static final int ic_gallery = 2131165394;
    public static final int ic_gallery_pressed = 2131165395;
    public static final int ic_gps_1 = 2131165399;
    public static final int ic_gps_2 = 2131165400;
    public static final int ic_help = 2131165403;
    public static final int ic_help_pressed = 2131165404;
    public static final int ic_hide = 2131165405;
    public static final int ic_like = 2131165410;
    public static final int ic_like_pressed = 2131165411;
    public static final int ic_menu = 2131165415;
    public static final int ic_overflow = 2131165422;
    public static final int ic_overflow_pressed = 2131165423;
    public static final int ic_rotation = 2131165431;
    public static final int ic_rotation_pressed = 2131165432;
    public static final int ic_save = 2131165437;
    public static final int ic_save_pressed = 2131165438;
    public static final int ic_select_all = 2131165439;
    public static final int ic_select_all_pressed = 2131165440;
    public static final int ic_settings = 2131165443;
    public static final int ic_settings2 = 2131165444;
    public static final int ic_settings2_pressed = 2131165445;
    public static final int ic_share = 2131165446;
    public static final int ic_share_pressed = 2131165448;
    public static final int ic_star = 2131165450;
    public static final int ic_translate = 2131165456;
    public static final int ic_up = 2131165458;
    public static final int ic_up_arrow = 2131165459;
    public static final int ic_up_arrow_pressed = 2131165460;
    public static final int ic_upgrade = 2131165461;
    public static final int like_selector = 2131165465;
    /**
     * loading_animation is the last blank final in this class. Its value, 2131165466, lies between
     * like_selector (2131165465) and material_selector (2131165467).
     */
    public static final int loading_animation;
    public static final int material_selector = 2131165467;
    public static final int notification_action_background = 2131165468;
    public static final int notification_bg = 2131165469;
    public static final int notification_bg_low = 2131165470;
    public static final int notification_bg_low_normal = 2131165471;
    public static final int notification_bg_low_pressed = 2131165472;
    public static final int notification_bg_normal = 2131165473;
    public static final int notification_bg_normal_pressed = 2131165474;
    public static final int notification_icon_background = 2131165475;
    public static final int notification_template_icon_bg = 2131165476;
    public static final int notification_template_icon_low_bg = 2131165477;
    public static final int notification_tile_bg = 2131165478;
    public static final int notify_panel_notification_icon_bg = 2131165479;
    public static final int overflow_selector = 2131165480;
    public static final int pressed = 2131165481;
    public static final int rect_disabled = 2131165482;
    public static final int rect_normal = 2131165483;
    public static final int rect_pressed = 2131165484;
    public static final int rotation_selector = 2131165485;
    public static final int save_selector = 2131165487;
    public static final int selector_with_transparency = 2131165488;
    public static final int settings_selector2 = 2131165490;
    public static final int share_selector = 2131165491;
    public static final int switch_off2 = 2131165493;
    public static final int switch_on2 = 2131165494;
    public static final int switch_on3 = 2131165495;
    public static final int tooltip_frame_dark = 2131165496;
    public static final int tooltip_frame_light = 2131165497;
    public static final int transparent = 2131165498;
    /**
     * unchecked at 2131165504 follows transparent at 2131165498, a gap of six. This is another
     * place where declaration order matches value order but the values are not contiguous.
     */
    public static final int unchecked = 2131165504;
    public static final int up_arrow_selector = 2131165505;

    static {
        // 2131165321 places grey between gallery_selector (2131165317) and help_selector
        // (2131165322), matching where the field is declared.
        grey = 2131165321;
        ic_file = 2131165388;
        ic_folder_light = 2131165393;
        // A switch over drawable ids can use the literal fields as case labels, but not this one
        // or the other three assigned here. Code needing that must compare with if statements
        // instead.
        loading_animation = 2131165466;
    }
}
