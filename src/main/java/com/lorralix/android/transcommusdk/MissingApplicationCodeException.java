package com.lorralix.android.transcommusdk;

/**
 * Thrown when a screen is started without the application code of the app to translate.
 */
public class MissingApplicationCodeException extends RuntimeException
{
    /**
     * Unchecked, so callers need not declare it. The message is kept for getMessage().
     */
    public MissingApplicationCodeException(String message)
    {
        super(message);
    }
}
