package com.lorralix.client.api.model;

/**
 * Stand-in for the TransCommu client's TranslationOption, which no registry serves: one language
 * that an application offers as a source or target, by its id and name.
 */
public final class TranslationOption
{
    private final int id;
    private final String name;

    public TranslationOption(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
}
