/*
 * Stand-in for the UI settings of a Google Maps v2 map (no registry serves the Maps SDK).
 * The stand-in map draws no controls, so the two switches are only kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	boolean a;
	boolean b;

	public void a(boolean enabled) {
		a = enabled;
	}

	public void b(boolean enabled) {
		b = enabled;
	}
}
