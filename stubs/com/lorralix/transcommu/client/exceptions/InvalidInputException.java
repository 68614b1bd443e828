package com.lorralix.transcommu.client.exceptions;

/**
 * Stand-in for InvalidInputException of the TransCommu segment client, which no registry serves: an error
 * that the in-memory TranslationService reports through the client.
 */
public class InvalidInputException extends Exception
{
    public InvalidInputException(String message)
    {
        super(message);
    }
}
