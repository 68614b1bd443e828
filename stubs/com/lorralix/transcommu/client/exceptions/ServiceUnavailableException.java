package com.lorralix.transcommu.client.exceptions;

/**
 * Stand-in for ServiceUnavailableException of the TransCommu segment client, which no registry serves: an error
 * that the in-memory TranslationService reports through the client.
 */
public class ServiceUnavailableException extends Exception
{
    public ServiceUnavailableException(String message)
    {
        super(message);
    }
}
