package com.lorralix.client.api.exceptions;

/**
 * Stand-in for AuthRequiredException of the TransCommu account and options client, which no registry serves: an error
 * that the in-memory TranslationService reports through the client.
 */
public class AuthRequiredException extends Exception
{
    public AuthRequiredException(String message)
    {
        super(message);
    }
}
