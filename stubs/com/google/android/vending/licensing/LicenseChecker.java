/*
 * Stand-in for Play Licensing's LicenseChecker (no registry serves the Play Licensing library, and
 * no licence server can be reached). The server always refuses: each check calls the callback's
 * "not allowed" answer, at once, on the calling thread.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	public LicenseChecker(Context context, l policy, String encodedPublicKey) {
	}

	/**
	 * The policy is ignored here; the real checker first asks it and allows at once if it still
	 * holds a licence.
	 */
	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(l.NOT_LICENSED);
	}

	/** Nothing is held open, so there is nothing to release. */
	public void onDestroy() {
	}
}
