package com.lorralix.transcommu.client;

import com.lorralix.transcommu.client.exceptions.AccessDeniedException;
import com.lorralix.transcommu.client.exceptions.AuthRequiredException;
import com.lorralix.transcommu.client.exceptions.InvalidInputException;
import com.lorralix.transcommu.client.exceptions.ServiceUnavailableException;
import com.lorralix.transcommu.client.exceptions.TranslationRejectedException;
import com.lorralix.transcommu.client.model.Translation;
import com.lorralix.transcommu.client.model.TranslationSegment;
import com.lorralix.transcommu.service.TranslationService;

import java.io.IOException;

/**
 * Stand-in for the TransCommu segment client, which no registry serves: it asks the in-memory
 * TranslationService instead of the network. login only keeps the credentials; the service
 * checks them with each submitted translation.
 */
public final class TranslationClient
{
    private final String applicationCode;
    private String username;
    private String password;

    public TranslationClient(String applicationCode)
    {
        this.applicationCode = applicationCode;
    }

    public void login(String username, String password)
    {
        this.username = username;
        this.password = password;
    }

    /**
     * The user name given to login, or null while anonymous.
     */
    public String getUsername()
    {
        return username;
    }

    public TranslationSegment[] getSegments(int sourceTranslationId, int targetTranslationId) throws IOException, TranslationRejectedException, ServiceUnavailableException, InvalidInputException
    {
        if (!TranslationService.isAvailable())
            throw new ServiceUnavailableException("TransCommu service unavailable");
        synchronized (TranslationService.class)
        {
            TranslationService.Application application = application();
            if (!application.sourceIds.contains(sourceTranslationId) || !application.targetIds.contains(targetTranslationId))
                throw new InvalidInputException("No translation from " + sourceTranslationId + " into " + targetTranslationId);
            TranslationSegment[] segments = new TranslationSegment[application.segments.size()];
            for (int i = 0; i < segments.length; i++)
            {
                TranslationService.Segment segment = application.segments.get(i);
                Translation source = new Translation(segment.texts.get(targetTranslationId), segment.texts.get(sourceTranslationId), null);
                segments[i] = new TranslationSegment(segment.id, source, segment.translations(targetTranslationId).toArray(new Translation[0]));
            }
            return segments;
        }
    }

    public void submit(String text, String secondaryText, int segmentId, int targetTranslationId) throws IOException, TranslationRejectedException, InvalidInputException, AccessDeniedException, AuthRequiredException
    {
        if (!TranslationService.isAvailable())
            throw new IOException("TransCommu service unavailable");
        synchronized (TranslationService.class)
        {
            TranslationService.Application application = application();
            if (username == null ? !application.loginOptional : !TranslationService.isValidLogin(username, password))
                throw new AuthRequiredException("Login required");
            if (text == null || text.trim().length() == 0 || !application.targetIds.contains(targetTranslationId))
                throw new InvalidInputException("Empty translation or unknown target " + targetTranslationId);
            for (TranslationService.Segment segment : application.segments)
            {
                if (segment.id == segmentId)
                {
                    segment.translations(targetTranslationId).add(new Translation(text, secondaryText, username));
                    return;
                }
            }
            throw new AccessDeniedException("Segment " + segmentId + " is not open for translation");
        }
    }

    private TranslationService.Application application() throws TranslationRejectedException
    {
        TranslationService.Application application = TranslationService.getApplication(applicationCode);
        if (application == null)
            throw new TranslationRejectedException("Unknown application code " + applicationCode);
        return application;
    }
}
