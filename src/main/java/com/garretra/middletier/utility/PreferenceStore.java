/*
 * Reads and writes string settings in one private SharedPreferences file: writing null deletes the
 * key, and reading returns the default when nothing is stored.
 */
package com.garretra.middletier.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public class PreferenceStore {
	private static String prefsName = "GarreTraPrefs";
	
	public static boolean isAlwaysFinishActivities(Context context) {
		// Reads the system "always finish activities" setting, treating unset as 0 and any nonzero
		// value as true.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
	}
	
	public static String getPref(Context context, String key,String defValue){
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		String strPref = prefs.getString(key,defValue);
		if (strPref == null) return defValue;
		else return strPref;
	}
	
	public static void setPref(Context context, String key, String value){
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// commit writes synchronously, and its success result is ignored.
		if (value == null)
			editor.remove(key).commit();
		else{
			editor.putString(key, value);
			editor.commit();
		} 
	}
	
	
}
