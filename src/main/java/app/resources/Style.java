package app.resources;

/**
 * Wrapper class for the resources int ids of the type style
 */
public final class Style {
    /**
     * Styles use type byte 0x0E. This is a blank final assigned in the static block, so it is read
     * at run time rather than inlined; res/values/public.xml pins the same value.
     */
    public static final int AppCompatLightEmeraldDialog;

    static {
        // This value is 0x7F0E0006.
        AppCompatLightEmeraldDialog = 2131623942;
    }
}
