/*
 * Stand-in for Play Licensing's policy (no registry serves the Play Licensing library); the code
 * names it by its one-letter name. With no licence server to answer, it holds no licence.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class l {
	/** The reason given for a refusal: not licensed. */
	static final int NOT_LICENSED = 561;

	public l(Context context, AESObfuscator obfuscator) {
	}
}
