package app.resources;

/**
 * Wrapper class for the styleable attribute arrays and their indexes
 */
public final class Styleable {
    /**
     * The attribute ids of the TitleBar views, in ascending order as obtainStyledAttributes needs:
     * barTitle (0x7F030039) and iconSrc (0x7F0300A8), pinned in res/values/public.xml.
     */
    public static final int[] com_garretra_middletier_ui_TitleBar;
    /**
     * Indexes into com_garretra_middletier_ui_TitleBar.
     */
    public static final int com_garretra_middletier_ui_TitleBar_barTitle;
    public static final int com_garretra_middletier_ui_TitleBar_iconSrc;

    static {
        com_garretra_middletier_ui_TitleBar = new int[] { 2130903097, 2130903208 };
        // These indexes are positions in the array above. The array must stay ascending, and
        // reordering it means renumbering both indexes.
        com_garretra_middletier_ui_TitleBar_barTitle = 0;
        com_garretra_middletier_ui_TitleBar_iconSrc = 1;
    }
}
