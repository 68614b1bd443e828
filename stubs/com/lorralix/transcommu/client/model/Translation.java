package com.lorralix.transcommu.client.model;

/**
 * Stand-in for the TransCommu client's Translation, which no registry serves: a text in a target
 * language, the source text it renders (may be empty) and the user who submitted it (null for
 * the application's own text or an anonymous translator).
 */
public final class Translation
{
    private final String text;
    private final String sourceText;
    private final String userName;

    public Translation(String text, String sourceText, String userName)
    {
        this.text = text;
        this.sourceText = sourceText;
        this.userName = userName;
    }

    public String getText()
    {
        return text;
    }

    public String getSourceText()
    {
        return sourceText;
    }

    public String getUserName()
    {
        return userName;
    }
}
