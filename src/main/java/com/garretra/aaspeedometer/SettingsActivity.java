/*
 * Shows the preference screen from the preferences XML in the chosen language. When the screen
 * closes, it pushes the stored preferences back into Settings2.
 */
package com.garretra.aaspeedometer;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.garretra.aaspeedometer.model.Settings2;

import java.util.Locale;

public class SettingsActivity extends PreferenceActivity {

	/**
	 * Uses the same mapping as SessionListActivity: "-1" keeps the device default, while zh_TW and
	 * zh_CN become the Taiwan and China locales.
	 */
	public void applyLanguage(String language) {
		Locale locale = null;
		if (language.equalsIgnoreCase("-1")) {
			locale = Locale.getDefault();
		} else {
			locale = new Locale(language);
			if (language.equals("zh_TW")) {
				locale = Locale.TAIWAN;
			} else if (language.equals("zh_CN")) {
				locale = Locale.CHINA;
			}
		}
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		config.locale = locale;
		resources.updateConfiguration(config, metrics);
	}

	@Override
	public void finish() {
		super.finish();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String decimalPlacesText = prefs.getString("speedDecimalPlacesPref", "0");
		// The decimal-places preference is stored as a string with default "0". A value such as
		// "2" turns off whole-number speed display before Settings2 reloads the rest of the
		// preferences.
		int decimalPlaces = Integer.parseInt(decimalPlacesText);
		if (decimalPlaces != 0) {
			Settings2.setSpeedWholeNumber(false);
		}
		Settings2.loadPreferences();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyLanguage(Settings2.getLanguage());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before the layout is set so the preference titles appear in the chosen language.
		applyLanguage(Settings2.getLanguage());
		setContentView(R.layout.preferences_holder);
		addPreferencesFromResource(R.xml.preferences);
	}
}
