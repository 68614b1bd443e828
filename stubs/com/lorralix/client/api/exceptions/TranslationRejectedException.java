package com.lorralix.client.api.exceptions;

/**
 * Stand-in for TranslationRejectedException of the TransCommu account and options client, which no registry serves: an error
 * that the in-memory TranslationService reports through the client.
 */
public class TranslationRejectedException extends Exception
{
    public TranslationRejectedException(String message)
    {
        super(message);
    }
}
