package com.lorralix.transcommu.client.model;

/**
 * Stand-in for the TransCommu client's TranslationSegment, which no registry serves: one text of
 * an application, as its source text with the current target text, and the translations that
 * users submitted for the target language.
 */
public final class TranslationSegment
{
    private final int id;
    private final Translation sourceTranslation;
    private Translation[] translations;

    public TranslationSegment(int id, Translation sourceTranslation, Translation[] translations)
    {
        this.id = id;
        this.sourceTranslation = sourceTranslation;
        this.translations = translations;
    }

    public int getId()
    {
        return id;
    }

    public Translation getSourceTranslation()
    {
        return sourceTranslation;
    }

    public Translation[] getTranslations()
    {
        return translations;
    }

    public void setTranslations(Translation[] translations)
    {
        this.translations = translations;
    }
}
