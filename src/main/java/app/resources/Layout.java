package app.resources;

/**
 * Wrapper class for the resources int ids of the type layout
 */
public final class Layout {
    /**
     * Layouts use type byte 0x0B. Each blank final is assigned in the static block, so it is read
     * at run time rather than inlined; res/values/public.xml pins the same values.
     */
    public static final int activity_gallery;
    public static final int activity_select_file;
    public static final int activity_select_folder;
    public static final int crashreport;
    public static final int do_not_show_again;
    public static final int folder_item;
    public static final int gallery_thumb_item;
    public static final int gps_load_view;
    public static final int rating_dialog;
    public static final int title_bar;
    public static final int title_bar_material_dark;

    static {
        // For example, 2131427356 is 0x7F0B001C.
        activity_gallery = 2131427356;
        // The low 16 bits count the layout entries, so these three are entries 0x1C, 0x1D and
        // 0x1E.
        activity_select_file = 2131427357;
        activity_select_folder = 2131427358;
        // This value is 0x7F0B0020. The entries skip 0x1F, so a new value must be copied from
        // public.xml and never counted on from a neighbour.
        crashreport = 2131427360;
        do_not_show_again = 2131427362;
        folder_item = 2131427363;
        gallery_thumb_item = 2131427364;
        gps_load_view = 2131427365;
        rating_dialog = 2131427375;
        title_bar = 2131427382;
        title_bar_material_dark = 2131427383;
    }
}
