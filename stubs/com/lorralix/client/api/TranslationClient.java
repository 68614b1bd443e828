package com.lorralix.client.api;

import com.lorralix.client.api.exceptions.AccountExistsException;
import com.lorralix.client.api.exceptions.AuthRequiredException;
import com.lorralix.client.api.exceptions.InvalidInputException;
import com.lorralix.client.api.exceptions.TranslationRejectedException;
import com.lorralix.client.api.model.LoginResult;
import com.lorralix.client.api.model.TranslationOption;
import com.lorralix.client.api.model.TranslationOptions;
import com.lorralix.transcommu.service.TranslationService;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the TransCommu account and options client, which no registry serves: it asks the
 * in-memory TranslationService instead of the network. A service that is down gives an
 * IOException, as a failed connection would.
 */
public final class TranslationClient
{
    private final String applicationCode;

    public TranslationClient()
    {
        this(null);
    }

    public TranslationClient(String applicationCode)
    {
        this.applicationCode = applicationCode;
    }

    public TranslationOptions fetchTranslationOptions() throws IOException, TranslationRejectedException
    {
        checkAvailable();
        synchronized (TranslationService.class)
        {
            TranslationService.Application application = TranslationService.getApplication(applicationCode);
            if (application == null)
                throw new TranslationRejectedException("Unknown application code " + applicationCode);
            return new TranslationOptions(applicationCode, application.loginOptional, options(application, application.sourceIds), options(application, application.targetIds));
        }
    }

    public LoginResult login(String username, String password) throws IOException, AuthRequiredException
    {
        checkAvailable();
        if (!TranslationService.isValidLogin(username, password))
            throw new AuthRequiredException("Wrong user name or password");
        return new LoginResult(UUID.randomUUID().toString());
    }

    public void createAccount(String username, String password, String email, String firstName, String lastName) throws IOException, InvalidInputException, AccountExistsException
    {
        checkAvailable();
        if (!username.matches("[a-zA-Z0-9]{5,20}") || password.length() < 5 || password.length() > 50 || email.indexOf('@') < 1 || email.length() > 50 || firstName.trim().length() == 0 || lastName.trim().length() == 0)
            throw new InvalidInputException("Invalid account details");
        if (!TranslationService.addAccount(username, password))
            throw new AccountExistsException("Account " + username + " exists");
    }

    private static void checkAvailable() throws IOException
    {
        if (!TranslationService.isAvailable())
            throw new IOException("TransCommu service unavailable");
    }

    private static TranslationOption[] options(TranslationService.Application application, List<Integer> ids)
    {
        TranslationOption[] options = new TranslationOption[ids.size()];
        for (int i = 0; i < options.length; i++)
            options[i] = new TranslationOption(ids.get(i), application.languages.get(ids.get(i) - 1));
        return options;
    }
}
