package com.garretra.aaspeedometer;

import android.content.Intent;
import android.location.LocationManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.garretra.aaspeedometer.model.AppConfig;
import com.garretra.aaspeedometer.model.Settings2;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Base of the app's screens: the free edition's banner and the jump to the location settings.
 */
public class AAActivity extends AppCompatActivity {
	/**
	 * Null until setupAds adds a banner. It stays null in the paid edition or on a layout without
	 * layoutAds, which is why onPause and onResume check it.
	 */
	private AdView adView;

	/**
	 * Called by the screens once their views are set up.
	 */
	public void setupViews() {
		setupAds();
	}

	/**
	 * The banner is shown only in the free edition, and only on a screen whose layout has a
	 * layoutAds row to hold it.
	 */
	public void setupAds() {
		LinearLayout layoutAds = findViewById(R.id.layoutAds);
		// The adView check makes a repeated call a no-op, so one screen never gets two banners.
		if (!Settings2.appEnabled || layoutAds == null || adView != null)
			return;
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AppConfig.bannerAdUnitId);
		layoutAds.addView(adView);
		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
		adView.loadAd(builder.build());
	}

	/**
	 * Opens the system's location settings when the GPS provider is off.
	 */
	public void openLocationSettingsIfDisabled(LocationManager locationManager) {
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
	}

	@Override
	public void onPause() {
		// The banner is paused before the activity's own pause and resumed after its resume,
		// mirroring the lifecycle.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
}
