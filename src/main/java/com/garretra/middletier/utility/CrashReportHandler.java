/*
 * Catches uncaught exceptions, turns each into a plain-text report and then passes the exception
 * on to the handler it replaced. Version, package, density, screen metrics and the
 * do-not-keep-activities flag are fixed at construction. uncaughtException builds the report in
 * order: exception, app details, stack trace, first cause, device and firmware. It appends the
 * report to error/error.txt in the app's files directory, which the static getErrorFile locates.
 */
package com.garretra.middletier.utility;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler {
	protected String appVersion = "";
	protected String packageName = "";
	/**
	 * Called unconditionally at the end of uncaughtException, so it must not be null.
	 */
	protected Thread.UncaughtExceptionHandler defaultHandler;
	protected DisplayMetrics displayMetrics; 
	/**
	 * Chooses the density label; only the four constants in the switch produce one.
	 */
	protected int dpi; 
	protected boolean doNotKeepActivities;
	protected Context context;
	
	public CrashReportHandler(int dpi, DisplayMetrics dm, String appVersion, String packageName, Thread.UncaughtExceptionHandler defaultExceptionHandler, boolean doNotKeepActivities, Context context){
		this.defaultHandler =defaultExceptionHandler;
		this.dpi = dpi;
		this.displayMetrics = dm;
		this.appVersion = appVersion;
		this.doNotKeepActivities = doNotKeepActivities;
		this.packageName = packageName;
		this.context = context;
	}

	public static File getErrorFile(Context context) {
		File errorDir = new File(context.getFilesDir(), "error");
		if (!errorDir.exists()) {
			// The mkdirs result is not checked; if the folder can't be made, the FileWriter below
			// throws an IOException, which is caught there.
			errorDir.mkdirs();
		}
		return new File(errorDir, "error.txt");
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		StackTraceElement[] stackTrace = exception.getStackTrace();
		// The report mixes "\r\n" and "\n" line endings.
		StringBuffer report = new StringBuffer(exception.toString());
		report.append("\r\n\r\n");
		report.append("Version: ");
		report.append(appVersion);
		report.append("\r\n");
		report.append("Package Name: ");
		report.append(packageName);
		report.append("\r\n");
		report.append("Do not keep activities: "+Boolean.toString(doNotKeepActivities));
		report.append("\r\n\r\n");
		report.append("--------- Stack trace ---------\n\n");
		for (int i = 0; i < stackTrace.length; i++) {
			report.append("    ");
			report.append("at "+stackTrace[i].toString());
			report.append("\r\n");
		}
		report.append("-------------------------------\n\n");

		
		// Only the direct cause is written; causes further down the chain are not followed.
		Throwable cause = exception.getCause();
		if (cause != null) {
			report.append("--------- Cause ---------\n\n");
			report.append(cause.toString());
			report.append("\r\n\r\n");
			stackTrace = cause.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++) {
				report.append("    ");
				report.append("at "+stackTrace[i].toString());
				report.append("\r\n");
			}
			report.append("-------------------------------\n\n");
		}
		report.append("--------- Device ---------\n\n");
		report.append("Brand: ");
		report.append(android.os.Build.BRAND);
		report.append("\r\n");
		report.append("Device: ");
		report.append(android.os.Build.DEVICE);
		report.append("\r\n");
		report.append("Model: ");
		report.append(android.os.Build.MODEL);
		report.append("\r\n");
		report.append("ABI: ");
		report.append(android.os.Build.CPU_ABI);
		report.append("\r\n");
		report.append("ABI2: ");
		report.append(android.os.Build.CPU_ABI2);
		report.append("\r\n");
		report.append("Metric: ");
		// For example, dpi 240 (DENSITY_HIGH) writes "HDPI ", while a value such as 480 writes no
		// label and the line goes straight on to the metrics.
		switch(dpi){
		case DisplayMetrics.DENSITY_LOW:
			report.append("LDPI ");
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			report.append("MDPI ");
			break;
		case DisplayMetrics.DENSITY_HIGH:
			report.append("HDPI ");
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			report.append("XHDPI ");
			break;	
		}
		// Adds a part such as "1080x1920  480dpi"; it is left out when no DisplayMetrics was
		// given.
		if (displayMetrics != null) report.append(String.valueOf(displayMetrics.widthPixels)+"x"+String.valueOf(displayMetrics.heightPixels)+"  "+String.valueOf(displayMetrics.densityDpi)+"dpi");
		report.append("\r\n");		
		report.append("Id: ");
		report.append(android.os.Build.ID);
		report.append("\r\n");
		report.append("Product: ");
		report.append(android.os.Build.PRODUCT);
		report.append("\r\n");
		report.append("-------------------------------\n\n");
		report.append("--------- Firmware ---------\n\n");
		report.append("SDK: ");
		report.append(android.os.Build.VERSION.SDK);
		report.append("\r\n");
		report.append("Release: ");
		report.append(android.os.Build.VERSION.RELEASE);
		report.append("\r\n");
		report.append("Incremental: ");
		report.append(android.os.Build.VERSION.INCREMENTAL);
		report.append("\r\n");
		report.append("-------------------------------\n\n");
		try {
			File errorfile = getErrorFile(context);
			// Stop appending once the report file reaches about 2 MB
			if (errorfile.length() <2000000){
				// Append mode keeps earlier reports, and try-with-resources closes the writer even
				// when the write fails.
				try (FileWriter fw = new FileWriter(errorfile, true)) {
					fw.write(report.toString());
				}
			}
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}

		// Runs after the write, so the report is already on disk before the previous handler takes
		// over.
		defaultHandler.uncaughtException(thread, exception);
	}

}
