/*
 * Shows the preference screen from the preferences XML in the language that Settings2 selects. The
 * language is applied before the screen loads and again after each configuration change. When the
 * screen closes, Settings2 reloads the saved values.
 */
package com.garretra.youspeedometer;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;

import com.garretra.aaspeedometer.R;
import com.garretra.aaspeedometer.model.Settings2;

import java.util.Locale;

public class YouSpeedometerSettingsActivity extends PreferenceActivity{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale must be set before addPreferencesFromResource, so that the preference titles
		// are loaded from resources in the chosen language.
		setLocale(Settings2.getLanguage());
		addPreferencesFromResource(R.xml.preferences);
    }
	
	@Override
	public void finish(){
		super.finish();
		// Settings are reloaded from the saved preferences on every close, including back-button exits, since finish() is the
		// common path.
		Settings2.loadPreferences();
	}
	public void setLocale(String lang) {
		Locale myLocale = null;
		// The value "-1" selects the device's default locale instead of a specific language.
		if(lang.equals("-1")){
			myLocale = Locale.getDefault();
		}else{
		    myLocale = new Locale(lang);
		    // new Locale("zh_TW") would take the whole string as a language code with no country,
		    // so the two Chinese variants are swapped for the predefined locales.
		    if(lang.equals("zh_TW")){
		    	myLocale = Locale.TAIWAN;
		    }else if(lang.equals("zh_CN")){
		    	myLocale = Locale.CHINA;
		    }
		}    
	    Resources res = getResources();
	    DisplayMetrics dm = res.getDisplayMetrics();
	    Configuration conf = res.getConfiguration();
	    conf.locale = myLocale;
	    res.updateConfiguration(conf, dm);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The new configuration can carry the system locale, so the chosen language is applied
		// again to keep the screen's text in it.
		setLocale(Settings2.getLanguage());	    
	}
}
