/*
 * Shows a crash stack trace handed over in the launching intent and lets the user close the screen
 * or send the shown text by email. onCreate puts the intent's "stacktrace" extra into the txtCrash
 * view, and btnSend_Click later reads that same view back to build the mail.
 */
package com.garretra.middletier.utility;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.resources.Ids;
import app.resources.Layout;

public class CrashActivity extends Activity{
	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Layout.crashreport);
		Intent intent = this.getIntent();
		// When the intent carries no "stacktrace" extra this is null, so the view gets no report
		// text.
		String crash = intent.getStringExtra("stacktrace");
		TextView txtCrash = (TextView) this.findViewById(Ids.txtCrash);
		txtCrash.setText(crash);
	}

	public void btnExit_Click(View v) {
		this.finish();
	}

	public void btnSend_Click(View v) {
		// The mail body is taken from the view rather than the intent, so it carries exactly the
		// text on screen.
		TextView txtCrash = (TextView) this.findViewById(Ids.txtCrash);
		PackageInfo packageInfo = null;
		Intent sendMail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","admin@app-support.example", null));
		try {
			// The package info is used only to name the package in the subject; if the lookup
			// fails, the subject falls back to plain "Crash Report".
			packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(),PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo != null) {
			sendMail.putExtra(Intent.EXTRA_SUBJECT, packageInfo.packageName + " Crash Report");
		}
		else sendMail.putExtra(Intent.EXTRA_SUBJECT, "Crash Report");

		sendMail.putExtra(Intent.EXTRA_TEXT, txtCrash.getText().toString());
		// The chooser lets the user pick which mail app sends the ACTION_SENDTO intent.
		startActivity(Intent.createChooser(sendMail, "Send error to author..."));
	}
}
