package com.lorralix.android.transcommusdk;

/**
 * Hands the screens the texts they show.
 */
public final class MessageStringsProvider
{
    /**
     * One shared instance, created when the class loads and never replaced.
     */
    private static final MessageStrings strings = new MessageStrings();

    private MessageStringsProvider()
    {
    }

    public static MessageStrings getStrings()
    {
        return strings;
    }
}
