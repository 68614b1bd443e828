/*
 * Runs once per process before any activity starts: prepares string lookup, app storage and saved
 * settings, turns debug logging on for debuggable builds, then installs a crash handler as the
 * process default.
 */
package com.garretra.youspeedometer;

import android.app.Application;
import android.content.pm.PackageManager;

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
        // ResourceStrings is set up first, because code such as EULAActivity reads its strings
        // through it.
        ResourceStrings.initialize(this);
        
        AppConfig.initStorage(this);
		Settings2.initContext(this);
        Settings2.loadPreferences();
        // Logging follows the build's debuggable state, the same test EULAActivity uses to refuse
        // to run.
        DebugLog.enabled= PackageVerifier.isDebuggable(this);
        int dpi= getResources().getDisplayMetrics().densityDpi;
        // If the package lookup fails, versionName stays empty and the crash handler is still
        // installed.
        String versionName="";
        try {
            versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
        }catch(PackageManager.NameNotFoundException ex)
        {
            ex.printStackTrace();
        }
        // The earlier default handler is passed on to CrashReportHandler along with the density, version
        // name and the always-finish-activities setting.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(dpi,null,versionName,
                getPackageName(),Thread.getDefaultUncaughtExceptionHandler(), PreferenceStore.isAlwaysFinishActivities(this),this));
	}

	

}
