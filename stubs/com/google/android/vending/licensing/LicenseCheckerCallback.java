/*
 * Stand-in for Play Licensing's callback (no registry serves the Play Licensing library).
 * The answers a licence check gives: allowed, not allowed, or an error in the asking app.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
