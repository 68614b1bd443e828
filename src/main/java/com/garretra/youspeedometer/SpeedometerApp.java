package com.garretra.youspeedometer;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.garretra.aaspeedometer.config.AppSettings;
import com.garretra.aaspeedometer.config.DbConfig;
import com.garretra.middletier.appcheck.InstallInfo;
import com.garretra.middletier.res.ResourceStrings;
import com.garretra.middletier.utility.AppGlobals;
import com.garretra.middletier.utility.CrashHandler;
import com.garretra.middletier.utility.Prefs;

/**
 * Application entry point that sets up shared resources, settings, database paths and the crash
 * handler before any activity starts.
 */
public class SpeedometerApp extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
        // Strings are initialized first, since later code reads texts through ResourceStrings.
        ResourceStrings.init(this);
        
        // The backup path is set before DbConfig.init, so init sees it.
        DbConfig.backupPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/YouSpeedometer/DatabaseBackup";
        DbConfig.init(this);
		// Settings must be initialized before they are loaded.
		AppSettings.init(this);
        AppSettings.load();
        AppGlobals.compromised= InstallInfo.isCompromised(this);
        int dpi= getResources().getDisplayMetrics().densityDpi;
        String versionName="";
        try {
            versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
        }catch(PackageManager.NameNotFoundException ex)
        {
            ex.printStackTrace();
        }
        // The earlier default handler is passed on to CrashHandler along with the density, version
        // name and preferences.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(dpi,null,versionName,
                getPackageName(),Thread.getDefaultUncaughtExceptionHandler(), Prefs.getPreferences(this),this));
	}

	

}
