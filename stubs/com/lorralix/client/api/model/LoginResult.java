package com.lorralix.client.api.model;

/**
 * Stand-in for the TransCommu client's answer to a login, which no registry serves: the token
 * that the in-memory TranslationService issued for the session.
 */
public final class LoginResult
{
    private final String token;

    public LoginResult(String token)
    {
        this.token = token;
    }

    public String getToken()
    {
        return token;
    }
}
