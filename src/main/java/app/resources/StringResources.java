/*
 * Holds named int constants, most set by an inline literal and sixteen left blank and assigned
 * once in the static block at the end. The two groups behave differently for callers: inline
 * literals are compile-time constants, copied into the code that reads them, while the blank ones
 * are read from this class at run time after it is initialized.
 */
package app.resources;

public final class StringResources {

    /**
     * Inline values like this one are copied into callers when they compile, so changing one here
     * has no effect on already compiled callers until they are rebuilt.
     */
    public static final int about = 2131558442;
    public static final int abc_action_bar_home_description = 2131558403;
    public static final int abc_action_bar_up_description = 2131558404;
    public static final int abc_action_menu_overflow_description = 2131558405;
    public static final int abc_action_mode_done = 2131558406;
    public static final int abc_activity_chooser_view_see_all = 2131558407;
    public static final int abc_activitychooserview_choose_application = 2131558408;
    public static final int abc_capital_off = 2131558409;
    public static final int abc_capital_on = 2131558410;
    public static final int abc_font_family_body_1_material = 2131558411;
    public static final int abc_font_family_body_2_material = 2131558412;
    public static final int abc_font_family_button_material = 2131558413;
    public static final int abc_font_family_caption_material = 2131558414;
    public static final int abc_font_family_display_1_material = 2131558415;
    public static final int abc_font_family_display_2_material = 2131558416;
    public static final int abc_font_family_display_3_material = 2131558417;
    public static final int abc_font_family_display_4_material = 2131558418;
    public static final int abc_font_family_headline_material = 2131558419;
    public static final int abc_font_family_menu_material = 2131558420;
    public static final int abc_font_family_subhead_material = 2131558421;
    public static final int abc_font_family_title_material = 2131558422;
    public static final int abc_menu_alt_shortcut_label = 2131558423;
    public static final int abc_menu_ctrl_shortcut_label = 2131558424;
    public static final int abc_menu_delete_shortcut_label = 2131558425;
    public static final int abc_menu_enter_shortcut_label = 2131558426;
    public static final int abc_menu_function_shortcut_label = 2131558427;
    public static final int abc_menu_meta_shortcut_label = 2131558428;
    public static final int abc_menu_shift_shortcut_label = 2131558429;
    public static final int abc_menu_space_shortcut_label = 2131558430;
    public static final int abc_menu_sym_shortcut_label = 2131558431;
    public static final int abc_prepend_shortcut_label = 2131558432;
    public static final int abc_search_hint = 2131558433;
    public static final int abc_searchview_description_clear = 2131558434;
    public static final int abc_searchview_description_query = 2131558435;
    public static final int abc_searchview_description_search = 2131558436;
    public static final int abc_searchview_description_submit = 2131558437;
    public static final int abc_searchview_description_voice = 2131558438;
    public static final int abc_shareactionprovider_share_with = 2131558439;
    public static final int abc_shareactionprovider_share_with_application = 2131558440;
    public static final int abc_toolbar_collapse_description = 2131558441;
    public static final int agree = 2131558449;
    public static final int album = 2131558451;
    public static final int buy = 2131558470;
    /**
     * Blank final: it must be assigned exactly once in the static block, or the class does not
     * compile.
     */
    public static final int check_this_out;
    public static final int checking_license = 2131558475;
    public static final int color1_summary = 2131558477;
    public static final int color1_title = 2131558478;
    public static final int color2_summary = 2131558479;
    public static final int color2_title = 2131558480;
    public static final int color3_summary = 2131558481;
    public static final int color3_title = 2131558482;
    public static final int color4_summary = 2131558483;
    public static final int color4_title = 2131558484;
    public static final int common_google_play_services_enable_button = 2131558486;
    public static final int common_google_play_services_enable_text = 2131558487;
    public static final int common_google_play_services_enable_title = 2131558488;
    public static final int common_google_play_services_install_button = 2131558489;
    public static final int common_google_play_services_install_title = 2131558491;
    public static final int common_google_play_services_notification_ticker = 2131558493;
    public static final int common_google_play_services_unknown_issue = 2131558494;
    public static final int common_google_play_services_unsupported_text = 2131558495;
    public static final int common_google_play_services_update_button = 2131558496;
    public static final int common_google_play_services_update_text = 2131558497;
    public static final int common_google_play_services_update_title = 2131558498;
    public static final int common_google_play_services_updating_text = 2131558499;
    public static final int common_google_play_services_wear_update_text = 2131558500;
    public static final int common_open_on_phone = 2131558501;
    public static final int common_signin_button_text = 2131558502;
    public static final int common_signin_button_text_long = 2131558503;
    public static final int contact = 2131558508;
    /**
     * Like the other fields declared without a value, this is not a constant expression, so it
     * cannot serve as a switch case label.
     */
    public static final int create_directory;
    public static final int delete = 2131558513;
    public static final int delete_item = 2131558519;
    public static final int dontAgree = 2131558531;
    public static final int dont_show_again = 2131558532;
    public static final int double_tap_exit = 2131558533;
    public static final int delete_multiple_photos;
    public static final int email;
    public static final int email_not_available;
    public static final int enter_directory_name;
    public static final int error;
    public static final int error_report = 2131558549;
    public static final int exit_app = 2131558552;
    public static final int external_storage_blocked;
    public static final int file_deleted;
    public static final int help_translation = 2131558575;
    public static final int known_limitations = 2131558586;
    public static final int license_check_failed = 2131558591;
    public static final int license_check_failed_instruction = 2131558592;
    public static final int like = 2131558593;
    public static final int loading = 2131558594;
    public static final int no = 2131558635;
    public static final int no_gps_fix = 2131558639;
    public static final int no_photo_selected;
    public static final int none = 2131558642;
    public static final int notice = 2131558644;
    public static final int otherApps = 2131558649;
    public static final int paid_version_only = 2131558653;
    public static final int pref_category = 2131558659;
    public static final int press_color_to_apply = 2131558660;
    public static final int rate;
    public static final int recheck = 2131558665;
    public static final int report_error_to_author = 2131558669;
    public static final int search_menu_title = 2131558696;
    public static final int select_all = 2131558708;
    public static final int select_directory = 2131558710;
    public static final int settings = 2131558716;
    public static final int share_app;
    public static final int share_photos;
    public static final int status_bar_notification_info_overflow = 2131558749;
    public static final int thanks_for_rating;
    public static final int updates = 2131558797;
    public static final int upgrade = 2131558798;
    public static final int warning = 2131558801;
    public static final int websiteLink = 2131558803;
    public static final int welcome;
    public static final int yes = 2131558806;
    public static final int your_rating;

    static {
        // Every blank final declared above is assigned here, one line each, in declaration order.
        check_this_out = 2131558474;
        create_directory = 2131558509;
        delete_multiple_photos = 2131558520;
        email = 2131558538;
        email_not_available = 2131558540;
        enter_directory_name = 2131558547;
        error = 2131558548;
        external_storage_blocked = 2131558556;
        file_deleted = 2131558557;
        no_photo_selected = 2131558640;
        rate = 2131558663;
        share_app = 2131558718;
        share_photos = 2131558719;
        thanks_for_rating = 2131558763;
        welcome = 2131558804;
        your_rating = 2131558809;
    }

}
