package com.lorralix.client.api.model;

/**
 * Stand-in for the TransCommu client's TranslationOptions, which no registry serves: what the
 * service answers for an application code, its source and target languages and whether
 * translators may skip logging in.
 */
public final class TranslationOptions
{
    private final String applicationCode;
    private final boolean loginOptional;
    private final TranslationOption[] sourceOptions;
    private final TranslationOption[] targetOptions;

    public TranslationOptions(String applicationCode, boolean loginOptional, TranslationOption[] sourceOptions, TranslationOption[] targetOptions)
    {
        this.applicationCode = applicationCode;
        this.loginOptional = loginOptional;
        this.sourceOptions = sourceOptions;
        this.targetOptions = targetOptions;
    }

    public String getApplicationCode()
    {
        return applicationCode;
    }

    public boolean isLoginOptional()
    {
        return loginOptional;
    }

    public TranslationOption[] getSourceOptions()
    {
        return sourceOptions;
    }

    public TranslationOption[] getTargetOptions()
    {
        return targetOptions;
    }
}
