/*
 * Decides at start-up whether the app may run and which main activity opens. onCreate sets the
 * static appEnabled and testMode flags of Settings2 from two package-name comparisons, then shows
 * a finish-on-OK alert if neither matches, the signature differs or the build is debuggable.
 * Otherwise all four permissions are needed, asked for if missing, with the same branch resumed in
 * onRequestPermissionsResult. With testMode off the free activity opens; with it on, a token
 * stored in preferences, or else a license check on a worker thread answered through
 * LicenseCallback, opens the pro activity or the onCreateDialog dialog.
 */
package com.garretra.youspeedometer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import app.resources.text.ResourceStrings;
import app.security.CaesarCipher;
import app.security.PackageVerifier;

import com.garretra.aaspeedometer.AASpeedometerFreeActivity;
import com.garretra.aaspeedometer.R;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.pro.AASpeedometerProActivity;
import com.garretra.middletier.ui.DialogFactory;
import com.garretra.middletier.utility.PreferenceStore;
import com.garretra.middletier.utility.StringUtils;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ValidationException;
import com.google.android.vending.licensing.l;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Start-up gate: checks the package name, signature and debug state, then the storage and location
 * permissions, then for the licensed edition the license, before opening the main screen.
 */
public class EULAActivity extends Activity {
	private static String TAG="EULAActivity";
	/**
	 * Created on the worker thread of the license branch and later read by checkLicense and
	 * onPause; it stays null on every other path, hence the null check in onPause.
	 */
	private LicenseChecker licenseChecker;
    private LicenseCheckerCallback callback;
    /**
     * Static so the posted runnables and the callbacks reach the same dialog; it is created on the
     * license-check branch before the worker thread starts.
     */
    private static ProgressDialog progressDialog;
	private static final byte[] salt = new byte[] {
        // placeholder salt; replace with the app's own random 20-byte value
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
	/**
	 * Set just before the first isStoredLicenseValid call on both testMode paths and handed to the
	 * license checker; isStoredLicenseValid and allow both dereference it.
	 */
	private AESObfuscator obfuscator;
	private static String keyString="/OrGa96hllxvnMiLcL5D//MhOyk=";

    /**
     * Created in a static initializer, so it is bound to the looper of the thread that initializes
     * this class; handleMessage does nothing and the handler serves only to post runnables that
     * touch progressDialog.
     */
    static	Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Called only by the Recheck button of the failure dialog; it relies on callback and
     * licenseChecker already set by the worker thread, re-shows the progress dialog through the
     * handler and starts a new check with the same callback.
     */
    private void checkLicense()
    {
        handler.post(new Runnable() {
            public void run() {
                // goal is to trigger dialog
                progressDialog.show();
            }
        });
        licenseChecker.checkAccess(callback);
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // only the recognized package names may run
        Settings2.appEnabled = PackageVerifier.invokeStringAccessor(this).equals(CaesarCipher.shiftLetters("pbz.nfpraqnccf.lbhfcrrqbzrgre",13));
        // testMode is set by a second fixed name; a package matching neither leaves both flags
        // false and the first branch below stops the app.
        Settings2.testMode = PackageVerifier.invokeStringAccessor(this).equals(CaesarCipher.shiftLetters("pbz.nfpraqnccf.lbhfcrrqbzrgre.ceb",13));
        // requestWindowFeature must come before setContentView, which the framework enforces by
        // throwing otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_eula);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The three gates are tried in order and only the first failing one shows its alert; each
        // alert finishes the activity when OK is pressed, and nothing else starts on these
        // branches.
        if(!Settings2.appEnabled && !Settings2.testMode)
        {
            DialogFactory alertHelper = new DialogFactory(this);
            alertHelper.createWithListener(new String(Base64.decode("U2VjdXJpdHkgQWxlcnQ=",Base64.DEFAULT)),
                    new String(Base64.decode("VGhpcyBhcHAgaGFzIGJlZW4gbW9kaWZpZWQh",Base64.DEFAULT)),
                    ResourceStrings.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, R.style.AppCompatDarkEmeraldDialog);
        }
        else if(!PackageVerifier.isSignatureMatch(this,"Bdosx4uL9om2EV6oSvTjLG4Krgw="))
        {

            DialogFactory alertHelper = new DialogFactory(this);
            alertHelper.createWithListener(new String(Base64.decode("U2VjdXJpdHkgQWxlcnQ=",Base64.DEFAULT)),
                    new String(Base64.decode("VGhpcyBhcHAgaGFzIGJlZW4gbW9kaWZpZWQh",Base64.DEFAULT)),
                    ResourceStrings.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, R.style.AppCompatDarkEmeraldDialog);
        }
        else if(PackageVerifier.isDebuggable(this))
        {
            DialogFactory alertHelper = new DialogFactory(this);
            alertHelper.createWithListener(new String(Base64.decode("U2VjdXJpdHkgQWxlcnQ=",Base64.DEFAULT)),
                    new String(Base64.decode("VGhpcyBhcHAgY2Fubm90IGJlIGRlYnVnZ2FibGUh",Base64.DEFAULT)),
                    ResourceStrings.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, R.style.AppCompatDarkEmeraldDialog);
        }
        else
        {
            // Start-up continues here only when every permission is already granted; otherwise the
            // request result arrives in onRequestPermissionsResult with code 700.
            if(hasRequiredPermissions())
            {
                if(Settings2.testMode)
                {
                    String packageName = PackageVerifier.invokeStringAccessor(this);
                    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                    obfuscator=new AESObfuscator(salt,packageName,deviceId);

                    // A token saved by an earlier allowed check opens the pro activity at once,
                    // without contacting the licensing service.
                    if(isStoredLicenseValid())
                    {
                        Intent intent = new Intent(getBaseContext(), AASpeedometerProActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        // The package info is read only for the version name in the progress
                        // message; if the lookup fails, the message holds the app name and a
                        // trailing space.
                        PackageInfo pInfo = null;
                        try {
                            pInfo = getPackageManager().getPackageInfo(
                                    getPackageName(), PackageManager.GET_ACTIVITIES);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        progressDialog = new ProgressDialog(this, 0);
                        progressDialog.setMessage(getString(R.string.app_name)+ " "+
                                (pInfo!=null?pInfo.versionName:""));
                        progressDialog.setTitle(getString(R.string.loading));
                        progressDialog.show();
                        // The check runs on a new thread; Looper.prepare gives it a looper before
                        // the checker is built, and callback and licenseChecker are assigned
                        // there, so checkLicense and onPause see them only after this thread has
                        // run.
                        new Thread(new Runnable() {
                            public void run() {
                                Looper.prepare();
                                callback=new LicenseCallback();
                                licenseChecker = new LicenseChecker(
                                        EULAActivity.this, new l(
                                        EULAActivity.this,obfuscator),
                                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiRwvFjr+GTlClpsoPF2/sJU1zqUtjsP2ctUcSAps38NkJPvFezxwukL/7s9OSOyz9RQnPHGHw3kxvYuyZYZHKn9ZNoMLlbRj2pSH0UsnHG2KHr9DigFtz+jkmmwTs6eC8cYXXIuVnw67F5ulg7NJVZ7eKCDz8CQuGn/MFOIAG8R22xQfZR/Sx0Cx6sipTapJY9JTKW9bL0osH95kTAJ7xL/ols3hQSLcx9qE2iw72Mp9PHO7sfxLIxAUDtqQsFHIqzaJl7ho6x+urLXrAgHt3WLRN97X4OpriAmqNBClpMeb49/tffB7IUinnBaruOCR70k2t+0AFq45S7eFNZ7vvwIDAQAB"
                                );
                                // The answer comes back through LicenseCallback, which may run off
                                // the main thread, so it reaches the progress dialog through the
                                // static handler.
                                licenseChecker.checkAccess(callback);
                            }
                        }).start();
                    }
                }
                else
                {
                    // With testMode off no license check is made and the free activity opens
                    // straight away.
                    Intent intent = new Intent(getBaseContext(), AASpeedometerFreeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
            else
                requestPermissions();
        }
	}
	
	/**
	 * Builds the one failure dialog for every id passed to showDialog, whether a policy reason or
	 * an error code. Buy opens the store page for this package and finishes, Cancel finishes, and
	 * Recheck runs checkLicense again; the dialog cannot be cancelled, and its key listener
	 * finishes on any key event.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        // We have only one dialog.
        return new AlertDialog.Builder(EULAActivity.this)
            .setTitle(ResourceStrings.getString(R.string.license_check_failed))
            .setMessage(ResourceStrings.getString(R.string.license_check_failed_instruction))
            .setPositiveButton(ResourceStrings.getString(R.string.buy),
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	 Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                             Uri.parse("http://market.android.com/details?id=" +getPackageName()));
                	 startActivity(marketIntent);
                	 finish();
                }
            })
            .setNegativeButton(ResourceStrings.getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
        .setNeutralButton(ResourceStrings.getString(R.string.recheck),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Recheck leaves the activity open and waits for a new answer from the same
                // checker.
                checkLicense();
            }
        })
            
            .setCancelable(false)
            .setOnKeyListener(new DialogInterface.OnKeyListener()
            {
            	 @Override
            	 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                	 // Every key event, Back included, finishes the activity and is consumed by
                	 // returning true.
                	 finish();
					return true;
            	 }
            })
            .create();
    }
	

	@Override
	public void onPause() {
		// The checker is released only when the activity is really going away, not on a plain
		// pause; licenseChecker is null on every path that skipped the worker-thread check.
		if (isFinishing()) {
			if (licenseChecker != null)
				licenseChecker.onDestroy();
		}
		super.onPause();
	}
	
	/**
	 * Receives the three outcomes of a license check. Each first posts the progress-dialog
	 * dismissal to the handler, ignoring any exception from dismiss, and then either opens the pro
	 * activity or falls back on the stored token and the failure dialog.
	 */
	private class LicenseCallback implements LicenseCheckerCallback {
        @Override
        public void allow(final int policyReason) {
            handler.post(new Runnable() {
                public void run() {
                    try {
                        progressDialog.dismiss();
                    }catch(Exception ex)
                    {

                    }
                }
            });
            if (!isFinishing()) {
                String uuid= UUID.randomUUID().toString();
                PreferenceStore.setPref(EULAActivity.this,"EFgtH&ujm",uuid);
                PreferenceStore.setPref(EULAActivity.this,"BT%f#$DFojM",obfuscator.obfuscate(uuid,keyString));
                Intent intent = new Intent(getBaseContext(), AASpeedometerProActivity.class);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void dontAllow(final int policyReason) {
            handler.post(new Runnable() {
                public void run() {
                    try {
                        progressDialog.dismiss();
                    }catch(Exception ex)
                    {

                    }
                }
            });
            // Nothing is opened or shown once the activity is finishing, for example after Cancel.
            if (!isFinishing()) {
                // 291 is the licensing policy's retry response
                if(policyReason==291)
                {

                    // On that retry answer, a token from an earlier allowed check still opens the
                    // pro activity; any other denial goes straight to the failure dialog with
                    // policyReason as its id.
                    if(isStoredLicenseValid())
                    {
                        Intent intent = new Intent(getBaseContext(), AASpeedometerProActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        showDialog(policyReason);
                    }
                }
                else
                    showDialog(policyReason);
            }
        }

        @Override
        public void applicationError(final int errorCode) {
            handler.post(new Runnable() {
                public void run() {
                    try {
                        progressDialog.dismiss();
                    }catch(Exception ex)
                    {

                    }
                }
            });


            // Unlike allow and dontAllow, this path runs whether or not the activity is finishing;
            // a stored token still opens the pro activity, otherwise the dialog is shown with
            // errorCode as its id.
            if(isStoredLicenseValid())
            {
                Intent intent = new Intent(getBaseContext(), AASpeedometerProActivity.class);
                startActivity(intent);
                finish();
            }
            else
            {
                showDialog(errorCode);
            }


        }
    }

    private boolean isStoredLicenseValid()
    {
        boolean bStoredLicenseValid=false;
        String strUUID=PreferenceStore.getPref(this,"EFgtH&ujm","");
        String strHashedUUID=PreferenceStore.getPref(this,"BT%f#$DFojM","");
        if(!StringUtils.isEmpty(strUUID) && !StringUtils.isEmpty(strHashedUUID))
        {
            String unhashedUUID= null;
            try {
                unhashedUUID = obfuscator.unobfuscate(strHashedUUID,keyString);
                if(strUUID.equals(unhashedUUID))
                    bStoredLicenseValid=true;
            } catch (ValidationException e) {
                e.printStackTrace();
            }
        }
        return  bStoredLicenseValid;
    }

    private boolean hasRequiredPermissions()
    {
        // The read-storage permission is checked only from JELLY_BEAN on, where it was introduced;
        // the other three are always checked, and the first missing one returns false.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE )!=PackageManager.PERMISSION_GRANTED)
            return false;
        else if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE )!=PackageManager.PERMISSION_GRANTED)
            return false;
        else if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION )!=PackageManager.PERMISSION_GRANTED)
            return false;
        else if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION )!=PackageManager.PERMISSION_GRANTED)
            return false;
        else
            return true;
    }

    private void requestPermissions()
    {
        // Gathers only the permissions still missing, using the same tests as
        // hasRequiredPermissions, so the list is non-empty whenever that method returned false.
        List<String> permissions=new ArrayList<String>();

        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE )!=PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE )!=PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION )!=PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION )!=PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        // Code 700 is what onRequestPermissionsResult matches to handle this request.
        ActivityCompat.requestPermissions(EULAActivity.this,
                permissions.toArray(new String[permissions.size()]), 700);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 700:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // A single denial among the results finishes the activity, e.g. granting
                    // storage but denying fine location ends the app.
                    for(int i=0;i<grantResults.length;i++){
                        if (grantResults[i]!= PackageManager.PERMISSION_GRANTED) {
                            // Permission Denied
                            finish();
                            return;
                        }
                    }
                    // Once everything is granted, the same testMode branch as in onCreate runs:
                    // stored token, or progress dialog and license check on a worker thread, or
                    // the free activity.
                    if(Settings2.testMode)
                    {
                        String packageName = PackageVerifier.invokeStringAccessor(this);
                        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                        obfuscator=new AESObfuscator(salt,packageName,deviceId);

                        if(isStoredLicenseValid())
                        {
                            Intent intent = new Intent(getBaseContext(), AASpeedometerProActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        else
                        {
                            PackageInfo pInfo = null;
                            try {
                                pInfo = getPackageManager().getPackageInfo(
                                        getPackageName(), PackageManager.GET_ACTIVITIES);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            progressDialog = new ProgressDialog(this, 0);
                            progressDialog.setMessage(getString(R.string.app_name)+ " "+
                                    (pInfo!=null?pInfo.versionName:""));
                            progressDialog.setTitle(getString(R.string.loading));
                            progressDialog.show();
                            new Thread(new Runnable() {
                                public void run() {
                                    Looper.prepare();
                                    callback=new LicenseCallback();
                                    licenseChecker = new LicenseChecker(
                                            EULAActivity.this, new l(
                                            EULAActivity.this,obfuscator),
                                        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiRwvFjr+GTlClpsoPF2/sJU1zqUtjsP2ctUcSAps38NkJPvFezxwukL/7s9OSOyz9RQnPHGHw3kxvYuyZYZHKn9ZNoMLlbRj2pSH0UsnHG2KHr9DigFtz+jkmmwTs6eC8cYXXIuVnw67F5ulg7NJVZ7eKCDz8CQuGn/MFOIAG8R22xQfZR/Sx0Cx6sipTapJY9JTKW9bL0osH95kTAJ7xL/ols3hQSLcx9qE2iw72Mp9PHO7sfxLIxAUDtqQsFHIqzaJl7ho6x+urLXrAgHt3WLRN97X4OpriAmqNBClpMeb49/tffB7IUinnBaruOCR70k2t+0AFq45S7eFNZ7vvwIDAQAB"
                                    );
                                    licenseChecker.checkAccess(callback);
                                }
                            }).start();
                        }
                    }
                    else
                    {
                        Intent intent = new Intent(getBaseContext(), AASpeedometerFreeActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } else {
                    finish();
                }
                return;
            }
        }
    }
}
