package com.lorralix.client.api.exceptions;

/**
 * Stand-in for InvalidInputException of the TransCommu account and options client, which no registry serves: an error
 * that the in-memory TranslationService reports through the client.
 */
public class InvalidInputException extends Exception
{
    public InvalidInputException(String message)
    {
        super(message);
    }
}
