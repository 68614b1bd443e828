/*
 * Stand-in for Google Mobile Ads' AdSize (no registry serves the Mobile Ads SDK).
 * Holds a banner's width and height.
 */
package com.google.android.gms.ads;

public final class AdSize {
	/** The banner size that adapts to the screen width, as the code asks for. */
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof AdSize && ((AdSize) other).width == width && ((AdSize) other).height == height;
	}

	@Override
	public int hashCode() {
		return width * 31 + height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
