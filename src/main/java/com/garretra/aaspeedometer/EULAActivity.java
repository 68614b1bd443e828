/*
 * Acts as the app's start screen and decides which main activity to open. Settings2.appEnabled and
 * testMode are set by comparing the package name from PackageVerifier with two encoded values. A
 * security dialog then closes the app if neither flag is set, if the signature check fails, or if
 * the app is debuggable. When testMode is set, a license pair stored in preferences is checked
 * first. Without a valid pair, a LicenseChecker runs on a new thread, and its LicenseResultHandler
 * callbacks store a new pair, fall back to the stored one, or show the license dialog. Otherwise
 * AASpeedometerFreeActivity opens.
 */
package com.garretra.aaspeedometer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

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

import app.security.CaesarCipher;
import app.security.PackageVerifier;
import app.resources.text.ResourceStrings;

import java.util.UUID;

public class EULAActivity extends Activity {

	// Generate your own 20 random bytes, and put them here.
	private static final byte[] salt = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Kept as fields so recheckLicense can run the same check again and onPause can release the
	 * checker.
	 */
	private LicenseCheckerCallback licenseCallback;
	private LicenseChecker licenseChecker;
	// A handler on the UI thread.
	static Handler uiHandler = new Handler() {

		// The handler is used only to post Runnables that touch progressDialog, so handleMessage
		// is left empty.
		@Override
		public void handleMessage(Message msg) {

		}
	};

	/**
	 * Static and shared by the three callbacks and recheckLicense. Each dismiss is wrapped in
	 * try/catch because the dialog may already be gone.
	 */
	private static ProgressDialog progressDialog;
	private AESObfuscator obfuscator;
	/**
	 * The same key is used when allow writes the pair and when isStoredLicenseValid reads it back.
	 * Changing it makes every stored pair fail validation.
	 */
	private static String obfuscationKey = "/OrGa96hllxvnMiLcL5D//MhOyk=";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both flags depend only on the package name, and at most one of them can be true, since
		// the two compared values differ.
		Settings2.appEnabled = PackageVerifier.invokeStringAccessor(EULAActivity.this).equals(
				CaesarCipher.shiftLetters("pbz.nfpraqnccf.nnfcrrqbzrgre",13));
		Settings2.testMode = PackageVerifier.invokeStringAccessor(EULAActivity.this).equals(
				CaesarCipher.shiftLetters("pbz.nfpraqnccf.nnfcrrqbzrgre.ceb",13));

		// remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// remove notification bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_eula);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The three guards run in order: package name, signature, then debuggable. Each shows a
		// dialog whose OK finishes the activity and returns before any license logic runs.
		if (!Settings2.appEnabled && !Settings2.testMode ) {
			new DialogFactory(EULAActivity.this).createWithListener(
					new String(Base64.decode(
							"U2VjdXJpdHkgQWxlcnQ=", Base64.DEFAULT)),
					new String(Base64.decode(
							"VGhpcyBhcHAgaGFzIGJlZW4gbW9kaWZpZWQh",
							Base64.DEFAULT)),
					ResourceStrings.getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
							EULAActivity.this.finish();
						}
					}, R.style.AppCompatDarkEmeraldDialog);
			return;
		}

		if (!PackageVerifier.isSignatureMatch(this, "Bdosx4uL9om2EV6oSvTjLG4Krgw=")) {
			new DialogFactory(EULAActivity.this)
					.createWithListener(
							new String(
									Base64.decode(
											"U2VjdXJpdHkgQWxlcnQ=",
											Base64.DEFAULT)),
							new String(
									Base64.decode(
											"VGhpcyBhcHAgaGFzIGJlZW4gbW9kaWZpZWQh",
											Base64.DEFAULT)),
							ResourceStrings
									.getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int arg1) {
									EULAActivity.this.finish();
								}
							}, R.style.AppCompatDarkEmeraldDialog);
			return;
		}

		if (PackageVerifier.isDebuggable(this)) {

			new DialogFactory(EULAActivity.this).createWithListener(
					new String(Base64.decode("U2VjdXJpdHkgQWxlcnQ=",
							Base64.DEFAULT)),
					new String(Base64.decode(
							"VGhpcyBhcHAgY2Fubm90IGJlIGRlYnVnZ2FibGUh",
							Base64.DEFAULT)),
					ResourceStrings.getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
							EULAActivity.this.finish();
						}
					}, R.style.AppCompatDarkEmeraldDialog);

			return;
		}
		
		if (Settings2.testMode) {

			String packageName = PackageVerifier.invokeStringAccessor(this);
			String deviceId = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);

			// The salt, package name and ANDROID_ID together form the key for the stored pair,
			// which binds that pair to this package and device id.
			obfuscator = new AESObfuscator(salt, packageName, deviceId);

			// A valid stored pair skips the network check entirely.
			if (isStoredLicenseValid()) {
				Intent intentRun = new Intent(getBaseContext(),
						AASpeedometerProActivity.class);
				startActivity(intentRun);
				finish();
			} else {
				// The package info is used only for the version name in the progress message. If
				// the lookup fails, the message shows just the app name.
				PackageInfo pinfo = null;
				try {
					pinfo = getPackageManager().getPackageInfo(
							getPackageName(), PackageManager.GET_ACTIVITIES);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				progressDialog = new ProgressDialog(EULAActivity.this, 0);
				progressDialog.setMessage(getString(R.string.app_name) + " "
						+ (pinfo != null ? pinfo.versionName : ""));
				progressDialog.setTitle(getString(R.string.loading));
				progressDialog.show();

				new Thread(new Runnable() {
					@Override
					public void run() {
						// Gives this new thread a Looper so Handlers can be created on it. Results
						// come back only through the callback methods.
						Looper.prepare();
						licenseCallback = new LicenseResultHandler();
						licenseChecker = new LicenseChecker(EULAActivity.this,
								new l(EULAActivity.this, obfuscator),
								"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoVWZHihn9HdmT3QyqFA3WVugHP+Z6Pt9MiKJea+d74jIPLymOkYAV2hQn3wbXR3y9mcGAa6ps2gUS/xUDTDKQIFgb4BnmYdOJxFqZg3AJm+daXw1fDiH4+kdcPwdTG7fsEHnyjtoDOraPe0qtCBwiGlNO+PU+lAk44u8r2/qoZMjXYuy6J7B1AxmLnPS0vJ7HSW89Rz+N2xk3uA4aFTTT9pY5Vtzojek2pbsKU9v8fA03GYFQyqQJ7P9r8wnPmcqKkl+i3/8Fy/HZsYixWyD5q+1nvfzdmktU6Jj2U5XiBdavTnVPb7CXxBeiujOYmrdUS1lechOWGVnTv/BEs+HewIDAQAB");
						licenseChecker.checkAccess(licenseCallback);
					}
				}).start();
			}

		} else {
			Intent intentRun = new Intent(getBaseContext(),
					AASpeedometerFreeActivity.class);
			startActivity(intentRun);
			finish();
		}

	}


	/**
	 * Handles the three possible license outcomes. Because these methods may run off the UI
	 * thread, dialog dismissal is posted to uiHandler.
	 */
	private class LicenseResultHandler implements LicenseCheckerCallback {

		@Override
		public void allow(int reason) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}
				}
			});
			// If the activity is already finishing, nothing is stored and no activity is launched.
			if (isFinishing()) {
				return;
			}
			// A fresh random UUID is stored in plain form and also in encrypted form under a
			// second key. isStoredLicenseValid later decrypts the second value and compares it
			// with the first, so both must be written together.
			String uuid = UUID.randomUUID().toString();

			PreferenceStore.setPref(EULAActivity.this, "EFgtH&ujm", uuid);
			PreferenceStore.setPref(EULAActivity.this, "BT%f#$DFojM",
					obfuscator.obfuscate(uuid, obfuscationKey));

			Intent intentRun = new Intent(getBaseContext(),
					AASpeedometerProActivity.class);
			startActivity(intentRun);
			finish();

		}

		@Override
		public void applicationError(int reason) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}
				}
			});

			// When the check itself errors, a previously stored pair still admits the user.
			// Without one, the license dialog is shown.
			if (isStoredLicenseValid()) {
				Intent intentRun = new Intent(getBaseContext(),
						AASpeedometerProActivity.class);
				startActivity(intentRun);
				finish();
			} else {
				// showDialog passes the reason as the dialog id to onCreateDialog, which builds
				// the same dialog whatever the id.
				showDialog(reason);
			}

		}

		@Override
		public void dontAllow(int errorCode) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}
				}
			});
			// This has the same finishing guard as allow, so no dialog is shown on a closing
			// activity.
			if (isFinishing()) {
				return;
			}

			// For this code a previously stored license is still accepted.
			if (errorCode == 291) {
				if (isStoredLicenseValid()) {
					Intent intentRun = new Intent(getBaseContext(),
							AASpeedometerProActivity.class);
					startActivity(intentRun);
					finish();
				} else {
					showDialog(errorCode);
				}
			} else {
				showDialog(errorCode);
			}
		}

	}

	/**
	 * Builds the license-failure dialog with three buttons: Buy opens the store page for this
	 * package and finishes, Cancel finishes, and Recheck runs the license check again.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.AppCompatDarkEmeraldDialog);

		alertBuilder.setTitle(ResourceStrings.getString(R.string.license_check_failed));
		alertBuilder.setMessage(ResourceStrings.getString(R.string.license_check_failed_instruction));
		alertBuilder.setPositiveButton(ResourceStrings.getString(R.string.buy),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final Intent buyIntent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("http://market.android.com/details?id="
										+ getPackageName()));
						startActivity(buyIntent);
						finish();
					}
				});

		alertBuilder.setNegativeButton(
				ResourceStrings.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						finish();
					}
				});
		alertBuilder.setNeutralButton(ResourceStrings.getString(R.string.recheck),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						recheckLicense();
					}
				});
        
        
        // The dialog cannot be cancelled, and any key event, including Back, finishes the activity
        // and consumes the event.
        alertBuilder.setCancelable(false);
        alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                EULAActivity.this.finish();
                return true;
            }
       });

        return alertBuilder.create();        
        
	}
	
  	/**
  	 * Shows the progress dialog again and reuses the same checker and callback. It is reached only
  	 * from the dialog, which the callbacks open after the checker has been created.
  	 */
  	private void recheckLicense() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.show();
			}
		});
		licenseChecker.checkAccess(licenseCallback);
	}

	/**
	 * Returns true only when both preferences are non-empty and the decrypted second value equals
	 * the first. An empty value or a ValidationException from decryption gives false.
	 */
	private boolean isStoredLicenseValid() {
		String uuid = PreferenceStore.getPref(EULAActivity.this, "EFgtH&ujm", "");
		String sign = PreferenceStore.getPref(EULAActivity.this, "BT%f#$DFojM", "");

		if (StringUtils.isEmpty(uuid) || StringUtils.isEmpty(sign)) {
			return false;
		}

		try {
			String result = obfuscator.unobfuscate(sign, obfuscationKey);
			return uuid.equals(result);
		} catch (ValidationException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * The checker is released only when the activity is finishing. An ordinary pause keeps it
	 * alive for a pending callback.
	 */
	@Override
	public void onPause() {
		if (isFinishing()) {
			if (licenseChecker != null) {
				licenseChecker.onDestroy();
			}
		}
		super.onPause();
	}
}
