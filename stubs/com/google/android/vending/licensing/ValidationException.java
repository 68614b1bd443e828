/*
 * Stand-in for Play Licensing's ValidationException (no registry serves the Play Licensing library).
 * Thrown when an obfuscated value cannot be read back.
 */
package com.google.android.vending.licensing;

public class ValidationException extends Exception {
	public ValidationException(String message) {
		super(message);
	}
}
