/*
 * Stores the credentials as two strings in a private SharedPreferences file named "TransCommu" and
 * reads them back. Only the user name entry decides whether anyone counts as logged in.
 */
package com.lorralix.android.transcommusdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the logged-in translator's credentials in the SDK's own preferences file.
 */
public final class TransCommuStorage
{
    private static final String USERNAME = "Username";
    private static final String PASSWORD = "Password";
    private final SharedPreferences preferences;

    public TransCommuStorage(Context context)
    {
        preferences = context.getSharedPreferences("TransCommu", Context.MODE_PRIVATE);
    }

    /**
     * The stored credentials, or null when nobody is logged in.
     */
    public UserCredentialsEntry getUserCredentials()
    {
        // Only the user name's presence is checked; if the password key is missing, the entry gets
        // an empty password instead of the method returning null.
        String username = preferences.getString(USERNAME, null);
        if (username == null)
            return null;
        return new UserCredentialsEntry(username, preferences.getString(PASSWORD, ""));
    }

    public void setUserCredentials(String username, String password)
    {
        // Both keys go into one edit, and commit writes it synchronously, so the name and password
        // are saved together before this returns.
        preferences.edit().putString(USERNAME, username).putString(PASSWORD, password).commit();
    }

    public void deleteUserCredentials()
    {
        // Once both keys are removed, getUserCredentials returns null.
        preferences.edit().remove(USERNAME).remove(PASSWORD).commit();
    }
}
