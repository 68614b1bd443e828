/*
 * Stand-in for Google Mobile Ads' AdListener (no registry serves the Mobile Ads SDK).
 * f() is called when an ad closes, k() when one has loaded; the stand-in never loads one.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void f() {
	}

	public void k() {
	}
}
