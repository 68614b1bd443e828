package com.lorralix.transcommu.client.exceptions;

/**
 * Stand-in for TranslationRejectedException of the TransCommu segment client, which no registry serves: an error
 * that the in-memory TranslationService reports through the client.
 */
public class TranslationRejectedException extends Exception
{
    public TranslationRejectedException(String message)
    {
        super(message);
    }
}
