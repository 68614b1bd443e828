package app.resources;

/**
 * Wrapper class for the resources int ids of the type raw
 */
public final class Misc {
    /**
     * Raw resources use type byte 0x0C. For example, 2131492868 is 0x7F0C0004.
     */
    public static final int eula = 2131492868;
    /**
     * This is a blank final assigned in the static block, so it is read at run time rather than
     * inlined.
     */
    public static final int eula2;

    static {
        // This value is 0x7F0C0005, the entry right after eula.
        eula2 = 2131492869;
    }
}
