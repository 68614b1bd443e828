/*
 * Holds app-wide settings in static fields and decides where the database backup and track data
 * live. Other code reads these fields directly, so they hold whatever the last initStorage call
 * left. initStorage reads logEnabled, so that flag must be set first. It picks folders by Android
 * version and may copy an older backup into the shared Documents folder and delete the old copy.
 * It also passes the log flag to DebugLog and turns interval into pixels. getSoundResource maps a
 * stored sound preference number to a raw resource id.
 */
package com.garretra.aaspeedometer.model;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.garretra.aaspeedometer.R;
import com.garretra.middletier.utility.DebugLog;
import com.garretra.middletier.utility.GraphicsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class AppConfig {
    /**
     * Copied into DebugLog.enabled by initStorage, so a change only takes effect if made before
     * that call.
     */
    public static boolean logEnabled;
    public static boolean metric;
    /**
     * These four paths are null until initStorage runs, and its first branch can leave backupDir,
     * backupDatabaseFile and trackDataDir null when those folders are absent.
     */
    public static File databaseFile;
    public static File backupDatabaseFile;
    public static File backupDir;
    public static File trackDataDir;
    /**
     * Holds 5 until initStorage replaces it with dpToPx of its current value; each call converts
     * the current value, so a second call would convert the already converted number again.
     */
    public static int interval = 5; //pixels
    public static boolean adsEnabled = true;
    public static String bannerAdUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_ID";
    public static String interstitialAdUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_ID";

    public static void initStorage(Context context) {
        databaseFile = context.getDatabasePath("aaspeedomter.db");
        // These are the older paths under the external storage root; later branches replace them,
        // and only the pre-KitKat branch keeps them.
        backupDir = new File(Environment.getExternalStorageDirectory(), "aaspeedometer/databasebackup");
        trackDataDir = new File(Environment.getExternalStorageDirectory(), "aaspeedometer/trackdata");

        // In this branch nothing is created: a folder is kept only if it already exists, otherwise
        // its field becomes null, so readers must check for null.
        if (Build.VERSION.SDK_INT >= 100) {
            if (!backupDir.exists()) {
                backupDir = null;
                backupDatabaseFile = null;
            } else
                backupDatabaseFile = new File(backupDir, "aaspeedomter.db");
            if (!trackDataDir.exists())
                trackDataDir = null;
        } else {
            // From Android R the code first looks for a backup in app-private storage; if one
            // exists it is moved to Documents/aaspeedometer/databasebackup, otherwise
            // backupDatabaseFile simply points there.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                backupDir=context.getFilesDir();
                backupDatabaseFile=new File(backupDir,"aaspeedomter.db");
                if (backupDatabaseFile.exists()){
                    // move an existing backup into the public documents folder
                    backupDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "aaspeedometer/databasebackup");
                    if (!backupDir.exists())
                        backupDir.mkdirs();
                    File externalStorageFile=new File(backupDir,"aaspeedomter.db");
                    // This is copy then delete. The private file is removed only after
                    // transferFrom and both closes succeed. An exception skips the delete and
                    // leaves backupDatabaseFile at the private path; the channels are closed
                    // either way.
                    try (FileChannel src = new FileInputStream(backupDatabaseFile).getChannel();
                         FileChannel dst = new FileOutputStream(externalStorageFile).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                        src.close();
                        dst.close();
                        backupDatabaseFile.delete();
                        // The field points at the new copy only after the delete, so it names the
                        // file that now holds the data.
                        backupDatabaseFile = new File(backupDir, "aaspeedomter.db");
                    }catch (Exception e){
                        // The failure is shown as a toast with the full stack trace; the private
                        // file still exists, so the next initStorage call tries the move again.
                        Toast.makeText(context, Log.getStackTraceString(e), Toast.LENGTH_LONG).show();
                    }
                }else {
                    backupDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "aaspeedometer/databasebackup");
                    if (!backupDir.exists())
                        backupDir.mkdirs();
                    backupDatabaseFile = new File(backupDir, "aaspeedomter.db");
                }
                // On this path track data goes to Documents/aaspeedometer/trackdata, created if
                // missing.
                trackDataDir=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "aaspeedometer/trackdata");
                if (!trackDataDir.exists())
                    trackDataDir.mkdirs();

            }else
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (!backupDir.exists()) {
                    backupDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "aaspeedometer/databasebackup");
                    if (!backupDir.exists())
                        backupDir.mkdirs();
                    backupDatabaseFile = new File(backupDir, "aaspeedomter.db");

                }else{
                    backupDatabaseFile=new File(backupDir,"aaspeedomter.db");
                    if (backupDatabaseFile.exists()){
                        backupDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "aaspeedometer/databasebackup");
                        if (!backupDir.exists())
                            backupDir.mkdirs();
                        File externalStorageFile=new File(backupDir,"aaspeedomter.db");
                        // Same copy then delete as the R branch; on failure backupDir already
                        // names the Documents folder while backupDatabaseFile still names the
                        // older file.
                        try (FileChannel src = new FileInputStream(backupDatabaseFile).getChannel();
                             FileChannel dst = new FileOutputStream(externalStorageFile).getChannel()) {
                            dst.transferFrom(src, 0, src.size());
                            src.close();
                            dst.close();
                            backupDatabaseFile.delete();
                            backupDatabaseFile = new File(backupDir, "aaspeedomter.db");
                        }catch (Exception e){
                            Toast.makeText(context, Log.getStackTraceString(e), Toast.LENGTH_LONG).show();
                        }
                    }else{
                        backupDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "aaspeedometer/databasebackup");
                        if (!backupDir.exists())
                            backupDir.mkdirs();
                        backupDatabaseFile=new File(backupDir,"aaspeedomter.db");
                    }
                }

                trackDataDir=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "aaspeedometer/trackdata");
                if (!trackDataDir.exists())
                    trackDataDir.mkdirs();
            } else {
                // Before KitKat the older folders are used as they are and created if missing.
                if (!backupDir.exists())
                    backupDir.mkdirs();
                if (!trackDataDir.exists())
                    trackDataDir.mkdirs();
                backupDatabaseFile = new File(backupDir, "aaspeedomter.db");
            }
        }
        DebugLog.enabled=logEnabled;
        interval=(int) GraphicsUtils.dpToPx(interval,context);
    }

    /**
     * Returns the sound for preferences 0 to 6 and -1 for any other value, except
     * Integer.MIN_VALUE and MAX_VALUE, which are returned unchanged; for example 3 gives
     * arpeggio_variation and 7 gives -1.
     */
    public static int getSoundResource(int pref) {
        int soundId = pref;
        switch (soundId) {
            case 0:
                // Case 0 stores the id and breaks instead of returning, so it reaches the same
                // result through the final return.
                soundId = R.raw.arpeggio_ascending;
                break;
            case 1:
                return R.raw.scale_ascending;
            case 2:
                return R.raw.octave_ascending;
            case 3:
                return R.raw.arpeggio_variation;
            case 4:
                return R.raw.third_ascending;
            case 5:
                return R.raw.fifth_ascending;
            case 6:
                return R.raw.echo_ascending;
            case Integer.MIN_VALUE:
                break;
            case Integer.MAX_VALUE:
                break;
            default:
                soundId = -1;
        }
        return soundId;
    }
}
