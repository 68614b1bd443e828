/*
 * Prepares process-wide state once at application start: string resources, storage, settings and
 * debug logging. It then installs a crash handler that wraps the previous default handler.
 */
package com.garretra.aaspeedometer;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.DisplayMetrics;

import app.resources.text.ResourceStrings;
import app.security.PackageVerifier;

import com.garretra.aaspeedometer.model.AppConfig;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.middletier.utility.CrashReportHandler;
import com.garretra.middletier.utility.DebugLog;
import com.garretra.middletier.utility.PreferenceStore;

public class SpeedometerApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ResourceStrings.initialize(this);
		AppConfig.initStorage(this);
		// Settings2 gets its context before loadPreferences reads from it.
		Settings2.initContext(this);
		Settings2.loadPreferences();
		DebugLog.enabled = PackageVerifier.isDebuggable(this);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int deviceDPI = metrics.densityDpi;
		PackageInfo pInfo = null;
		// Stays empty when the package lookup fails, and the crash handler is then created with
		// the empty version.
		String versionName = "";
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			versionName = pInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// The previous default handler is passed to the new one, together with the screen density,
		// version name and package name.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(deviceDPI, null,
				versionName, getPackageName(),
				Thread.getDefaultUncaughtExceptionHandler(),
				PreferenceStore.isAlwaysFinishActivities(this), this));
	}

}
