/*
 * Keeps one interstitial ad at a time in static state, with a flag telling whether it is ready.
 * createInterstitial clears the flag, replaces the ad and starts loading it, and the ad's listener
 * sets the flag when that load finishes.
 */
package com.garretra.middletier.utility;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdHelper {
	private static InterstitialAd interstitial = null;
	private static boolean loaded = false;

	public static boolean isLoaded() {
		return loaded;
	}

	public static void setLoaded(boolean loaded){
		InterstitialAdHelper.loaded = loaded;
	}


	public static InterstitialAd createInterstitial(Context context,String interstitialAdUnitId) {
		InterstitialAdHelper.setLoaded(false);
		interstitial = new InterstitialAd(context);
		// The captured reference lets the listener compare itself with the latest ad, so an older
		// ad that finishes loading late leaves the flag false.
		final InterstitialAd ad = interstitial;
		interstitial.setAdUnitId(interstitialAdUnitId);
		AdRequest adRequest = new AdRequest.Builder().build();

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLoaded() {
				// Marks the interstitial as ready to show, unless a newer one has replaced it.
				if (ad == interstitial)
					InterstitialAdHelper.setLoaded(true);
			}
		});
		// Begin loading the interstitial.
		interstitial.loadAd(adRequest);
		return interstitial ;
	}
}
