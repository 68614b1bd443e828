package com.lorralix.transcommu.client.exceptions;

/**
 * Stand-in for AccessDeniedException of the TransCommu segment client, which no registry serves: an error
 * that the in-memory TranslationService reports through the client.
 */
public class AccessDeniedException extends Exception
{
    public AccessDeniedException(String message)
    {
        super(message);
    }
}
