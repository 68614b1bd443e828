package com.lorralix.transcommu.client.exceptions;

/**
 * Stand-in for AuthRequiredException of the TransCommu segment client, which no registry serves: an error
 * that the in-memory TranslationService reports through the client.
 */
public class AuthRequiredException extends Exception
{
    public AuthRequiredException(String message)
    {
        super(message);
    }
}
