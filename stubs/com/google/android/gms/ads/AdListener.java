/*
 * Stand-in for Google Mobile Ads' AdListener (no registry serves the Mobile Ads SDK).
 * The stand-in never loads an ad, so onAdLoaded is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdLoaded() {
	}
}
