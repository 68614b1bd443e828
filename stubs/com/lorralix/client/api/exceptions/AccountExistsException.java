package com.lorralix.client.api.exceptions;

/**
 * Stand-in for AccountExistsException of the TransCommu account and options client, which no registry serves: an error
 * that the in-memory TranslationService reports through the client.
 */
public class AccountExistsException extends Exception
{
    public AccountExistsException(String message)
    {
        super(message);
    }
}
