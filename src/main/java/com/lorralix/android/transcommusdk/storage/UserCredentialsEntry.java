package com.lorralix.android.transcommusdk.storage;

/**
 * The user name and password of the translator who logged in on this device.
 */
public final class UserCredentialsEntry
{
    private final String username;
    private final String password;

    /**
     * Neither value is checked here.
     */
    public UserCredentialsEntry(String username, String password)
    {
        this.username = username;
        this.password = password;
    }

    public String getUsername()
    {
        return username;
    }

    public String getPassword()
    {
        return password;
    }
}
