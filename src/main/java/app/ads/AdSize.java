/*
 * Wraps a Google Mobile Ads AdSize so that width, height, equality, hashing and text all come from
 * the wrapped object, and offers six preset sizes built from fixed width and height pairs. Two
 * wrappers are equal exactly when their wrapped sizes are, which keeps equals and hashCode
 * consistent.
 */
package app.ads;

@Deprecated
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2, "mb");
    public static final AdSize BANNER = new AdSize(320, 50, "mb");
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, "as");
    public static final AdSize FULL_BANNER = new AdSize(468, 60, "as");
    public static final AdSize LEADERBOARD = new AdSize(728, 90, "as");
    public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600, "as");

    /**
     * A null value passed to the public constructor is stored as is, and getWidth, getHeight,
     * hashCode and toString then throw NullPointerException.
     */
    private final com.google.android.gms.ads.AdSize delegate;

    public AdSize(com.google.android.gms.ads.AdSize adSize) {
        this.delegate = adSize;
    }

    public final int getWidth() {
        return this.delegate.getWidth();
    }

    public final int getHeight() {
        return this.delegate.getHeight();
    }

    @Override
    public final boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false without touching the
        // delegate.
        if (other instanceof AdSize) {
            AdSize otherSize = ((AdSize) other);
            return this.delegate.equals(otherSize.delegate);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return this.delegate.hashCode();
    }

    @Override
    public final String toString() {
        return this.delegate.toString();
    }

    private AdSize(int widthIn, int heightIn, String signatureId) {
        // Width and height go to the wrapped size unchanged, including the negative pair given by
        // SMART_BANNER.
        this(new com.google.android.gms.ads.AdSize(widthIn, heightIn));
    }
}
