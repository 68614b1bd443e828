/*
 * Writes error messages to the Android log at error level, but only while the static enabled flag
 * is true; it also builds a debug folder path under external storage.
 */
package com.garretra.middletier.utility;

import android.os.Environment;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DebugLog {
	public static boolean enabled = true;
	public static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();
	/**
	 * The replace collapses a doubled slash when the storage path already ends in "/".
	 */
	public static final String debugDir = (externalStorageDir + "/garretra/debug").replace("//", "/");
	private static final String debugFile = debugDir+ "/debug.txt";
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

	public static void logError(String tag, String msg){
		if (!enabled) return;
		Log.e(tag,msg);
	}
}
