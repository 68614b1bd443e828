package app.resources;

/**
 * Wrapper class for the resources int ids of the type color
 */
public final class Color {
    /**
     * Colors use type byte 0x05. This is a blank final assigned in the static block, so it is read
     * at run time rather than inlined; res/values/public.xml pins the same value.
     */
    public static final int emerald_color;

    static {
        // This value is 0x7F050044.
        emerald_color = 2131034180;
    }
}
