/*
 * Maps Android id names to their int resource ids so other code can refer to them by field. The
 * class is final, has no methods and only public static final int fields. Most fields are literal
 * constants that javac inlines into callers, while the rest are blank finals assigned in the
 * static block at the end and read from this class at run time. Every value lies between
 * 2131230721 and 2131231146, so each shares the 0x7F08 prefix. None can equal an id in Drawables,
 * whose prefix is 0x7F07.
 */
package app.resources;

/**
 * Wrapper class for the resources int ids of the type id
 */
public final class Ids {
    /**
     * 2131230721 is 0x7F080001 in hex, which gives package 0x7F, type 0x08 and entry 1 in
     * Android's id layout. The fields below keep ascending values, with gaps, in the order they
     * are declared.
     */
    public static final int ButtonsLayout = 2131230721;
    /**
     * PhoneImageGrid is a blank final whose value, 2131230725, comes from the static block. It is
     * therefore not a constant expression, so a switch over ids cannot use it as a case label,
     * though an if chain comparing against it works.
     */
    public static final int PhoneImageGrid;
    public static final int action_bar = 2131230746;
    public static final int action_bar_activity_content = 2131230747;
    public static final int action_bar_container = 2131230748;
    public static final int action_bar_root = 2131230749;
    public static final int action_bar_spinner = 2131230750;
    public static final int action_bar_subtitle = 2131230751;
    public static final int action_bar_title = 2131230752;
    public static final int action_container = 2131230753;
    public static final int action_context_bar = 2131230754;
    public static final int action_divider = 2131230755;
    public static final int action_image = 2131230756;
    public static final int action_menu_divider = 2131230757;
    public static final int action_menu_presenter = 2131230758;
    public static final int action_mode_bar = 2131230759;
    public static final int action_mode_bar_stub = 2131230760;
    public static final int action_mode_close_button = 2131230761;
    public static final int action_text = 2131230762;
    public static final int actions = 2131230763;
    public static final int activity_chooser_view_content = 2131230764;
    public static final int add = 2131230765;
    public static final int adjust_height = 2131230766;
    public static final int adjust_width = 2131230767;
    public static final int alertTitle = 2131230768;
    public static final int async = 2131230772;
    public static final int auto = 2131230773;
    public static final int blocking = 2131230776;
    public static final int bottom = 2131230777;
    public static final int btnExit = 2131230783;
    public static final int btnSend = 2131230784;
    /**
     * buttonCancel gets its value, 2131230785, only when the static block runs. It lies between
     * btnSend at 2131230784 and buttonDelete at 2131230787.
     */
    public static final int buttonCancel;
    public static final int buttonDelete = 2131230787;
    public static final int buttonEmail = 2131230788;
    public static final int buttonNo = 2131230795;
    public static final int buttonPanel = 2131230797;
    public static final int buttonSelect = 2131230799;
    public static final int buttonSelectAll;
    public static final int buttonShare = 2131230801;
    public static final int buttonYes = 2131230807;
    /**
     * cancelBtn (2131230808) and buttonCancel (2131230785) hold different values, so the two
     * fields are not interchangeable.
     */
    public static final int cancelBtn;
    public static final int checkBoxDoNotShowAgain;
    public static final int checkbox = 2131230817;
    public static final int chronometer = 2131230819;
    public static final int color_picker_view;
    public static final int content = 2131230826;
    public static final int contentPanel = 2131230827;
    public static final int custom = 2131230828;
    public static final int customPanel = 2131230829;
    public static final int dark = 2131230830;
    public static final int date_picker = 2131230831;
    public static final int date_time_cancel = 2131230832;
    public static final int date_time_set = 2131230833;
    public static final int decor_content_parent = 2131230834;
    public static final int default_activity_button = 2131230835;
    public static final int directoryListView;
    public static final int divider1 = 2131230839;
    public static final int edit_query = 2131230852;
    public static final int end = 2131230853;
    public static final int expand_activities_button = 2131230855;
    public static final int expanded_menu = 2131230856;
    public static final int fileListView;
    public static final int folderImage;
    public static final int forever = 2131230862;
    public static final int group_divider = 2131230867;
    public static final int home = 2131230868;
    public static final int hybrid = 2131230870;
    public static final int icon = 2131230871;
    public static final int icon_group = 2131230872;
    public static final int icon_only = 2131230873;
    public static final int image = 2131230875;
    public static final int imageButton = 2131230876;
    /**
     * The five star fields hold consecutive values, 2131230877 through 2131230881, all assigned in
     * the static block. Code should still read each named field rather than add an index to the
     * first.
     */
    public static final int imageButton1Star;
    public static final int imageButton2Star;
    public static final int imageButton3Star;
    public static final int imageButton4Star;
    public static final int imageButton5Star;
    public static final int imageButtonAddDirectory;
    public static final int imageButtonBack;
    public static final int imageMenu = 2131230908;
    public static final int imageView1;
    public static final int imageViewIcon;
    public static final int info = 2131230914;
    public static final int italic = 2131230916;
    public static final int itemCheckBox;
    public static final int layoutAds;
    public static final int layoutTaskBar = 2131230922;
    public static final int lblCrashed = 2131230923;
    public static final int left = 2131230924;
    public static final int light = 2131230925;
    public static final int line1 = 2131230926;
    public static final int line3 = 2131230927;
    public static final int linearLayoutTop = 2131230940;
    public static final int listMode = 2131230942;
    public static final int listViewMenu = 2131230948;
    public static final int list_item = 2131230951;
    public static final int menuButton;
    public static final int message = 2131230963;
    public static final int multiply = 2131230966;
    public static final int myTitleBar = 2131230967;
    public static final int new_color_panel;
    public static final int none = 2131230971;
    public static final int normal = 2131230972;
    public static final int notification_background = 2131230973;
    public static final int notification_main_column = 2131230974;
    public static final int notification_main_column_container = 2131230975;
    /**
     * old_color_panel (2131230976) and new_color_panel (2131230970) are both blank finals with
     * distinct values.
     */
    public static final int old_color_panel;
    public static final int parentPanel = 2131230977;
    public static final int progressBar = 2131230981;
    public static final int progressBar1 = 2131230982;
    public static final int progressBarWait;
    public static final int progress_circular = 2131230984;
    public static final int progress_horizontal = 2131230985;
    public static final int radio = 2131230986;
    public static final int right = 2131231013;
    public static final int right_icon = 2131231014;
    public static final int right_side = 2131231015;
    public static final int satellite = 2131231016;
    public static final int screen = 2131231018;
    public static final int scrollIndicatorDown = 2131231019;
    public static final int scrollIndicatorUp = 2131231020;
    public static final int scrollView = 2131231021;
    public static final int search_badge = 2131231022;
    public static final int search_bar = 2131231023;
    public static final int search_button = 2131231024;
    public static final int search_close_btn = 2131231025;
    public static final int search_edit_frame = 2131231026;
    public static final int search_go_btn = 2131231027;
    public static final int search_mag_icon = 2131231028;
    public static final int search_plate = 2131231029;
    public static final int search_src_text = 2131231030;
    public static final int search_voice_btn = 2131231031;
    public static final int seekBar = 2131231032;
    public static final int selectBtn;
    public static final int select_dialog_listview = 2131231038;
    public static final int shortcut = 2131231039;
    public static final int spacer = 2131231044;
    public static final int split_action_bar = 2131231046;
    public static final int src_atop = 2131231047;
    public static final int src_in = 2131231048;
    public static final int src_over = 2131231049;
    public static final int standard = 2131231050;
    public static final int start = 2131231051;
    public static final int submenuarrow = 2131231054;
    public static final int submit_area = 2131231055;
    public static final int tabMode = 2131231056;
    public static final int tag_transition_group = 2131231057;
    public static final int tag_unhandled_key_event_manager = 2131231058;
    public static final int tag_unhandled_key_listeners = 2131231059;
    public static final int terrain = 2131231060;
    public static final int text = 2131231061;
    public static final int text2 = 2131231063;
    public static final int textSpacerNoButtons = 2131231072;
    public static final int textSpacerNoTitle = 2131231073;
    public static final int textView1 = 2131231079;
    public static final int textView2 = 2131231080;
    public static final int textViewDescription = 2131231085;
    public static final int textViewFileName;
    public static final int textViewFolderName;
    public static final int textViewMinus = 2131231092;
    public static final int textViewName = 2131231093;
    public static final int textViewPlus = 2131231094;
    public static final int textViewProgress = 2131231097;
    public static final int textViewSelect;
    public static final int textViewStatus;
    public static final int textViewTitle;
    public static final int thumbImage2;
    public static final int time = 2131231129;
    public static final int time_picker = 2131231130;
    public static final int title = 2131231131;
    public static final int titleDividerNoCustom = 2131231132;
    public static final int title_template = 2131231133;
    public static final int top = 2131231134;
    public static final int topPanel = 2131231137;
    public static final int txtCrash;
    public static final int uniform = 2131231139;
    public static final int up = 2131231140;
    public static final int wide = 2131231144;
    public static final int wrap_content = 2131231146;

    static {
        // 2131230725 is 0x7F080005, sitting between ButtonsLayout (entry 1) and action_bar
        // (2131230746) in value order.
        PhoneImageGrid = 2131230725;
        buttonCancel = 2131230785;
        buttonSelectAll = 2131230800;
        cancelBtn = 2131230808;
        checkBoxDoNotShowAgain = 2131230814;
        color_picker_view = 2131230823;
        directoryListView = 2131230837;
        fileListView = 2131230857;
        folderImage = 2131230861;
        imageButton1Star = 2131230877;
        imageButton2Star = 2131230878;
        imageButton3Star = 2131230879;
        imageButton4Star = 2131230880;
        imageButton5Star = 2131230881;
        imageButtonAddDirectory = 2131230883;
        imageButtonBack = 2131230885;
        imageView1 = 2131230909;
        imageViewIcon = 2131230911;
        itemCheckBox = 2131230917;
        layoutAds = 2131230919;
        menuButton = 2131230956;
        new_color_panel = 2131230970;
        old_color_panel = 2131230976;
        progressBarWait = 2131230983;
        selectBtn = 2131231037;
        textViewFileName = 2131231087;
        textViewFolderName = 2131231088;
        textViewSelect = 2131231099;
        textViewStatus = 2131231106;
        textViewTitle = 2131231119;
        thumbImage2 = 2131231128;
        // txtCrash gets 2131231138, placing it between topPanel (2131231137) and uniform
        // (2131231139), matching its declaration position. A new blank final needs both a
        // declaration above and an assignment here, or compilation fails.
        txtCrash = 2131231138;
    }
}
