package com.lorralix.transcommu.service;

import com.lorralix.transcommu.client.model.Translation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the TransCommu translation service, which no registry serves. The two client
 * stand-ins (com.lorralix.client.api and com.lorralix.transcommu.client) call it in place of the
 * network. It keeps in memory the applications (their languages offered as source and target,
 * whether a login is optional, their segments with a text per language and the translations
 * users submit) and the accounts. A host or test registers an application with
 * registerApplication and its texts with addSegment; setAvailable(false) makes it answer as a
 * service that is down.
 */
public final class TranslationService
{
    private static final Map<String, String> passwords = new HashMap<String, String>();
    private static final Map<String, Application> applications = new HashMap<String, Application>();
    private static boolean available = true;
    private static int lastSegmentId;

    /**
     * An application's languages (a language's id is its position from 1), those offered as
     * source and as target, and its segments.
     */
    public static final class Application
    {
        public final boolean loginOptional;
        public final List<String> languages = new ArrayList<String>();
        public final List<Integer> sourceIds = new ArrayList<Integer>();
        public final List<Integer> targetIds = new ArrayList<Integer>();
        public final List<Segment> segments = new ArrayList<Segment>();

        Application(boolean loginOptional)
        {
            this.loginOptional = loginOptional;
        }

        int languageId(String name)
        {
            if (!languages.contains(name))
                languages.add(name);
            return languages.indexOf(name) + 1;
        }
    }

    /**
     * One text of an application: its text per language id and the translations submitted per
     * target language id.
     */
    public static final class Segment
    {
        public final int id;
        public final Map<Integer, String> texts = new HashMap<Integer, String>();
        private final Map<Integer, List<Translation>> translations = new HashMap<Integer, List<Translation>>();

        Segment(int id)
        {
            this.id = id;
        }

        public List<Translation> translations(int targetId)
        {
            if (!translations.containsKey(targetId))
                translations.put(targetId, new ArrayList<Translation>());
            return translations.get(targetId);
        }
    }

    private TranslationService()
    {
    }

    /**
     * Registers (or replaces) an application with the languages its texts may be translated from
     * and into.
     */
    public static synchronized void registerApplication(String code, boolean loginOptional, String[] sourceLanguages, String[] targetLanguages)
    {
        Application application = new Application(loginOptional);
        for (String language : sourceLanguages)
            application.sourceIds.add(application.languageId(language));
        for (String language : targetLanguages)
            application.targetIds.add(application.languageId(language));
        applications.put(code, application);
    }

    /**
     * Adds a segment to a registered application, given as pairs of language name and text, and
     * returns its id.
     */
    public static synchronized int addSegment(String code, String... languagesAndTexts)
    {
        Application application = applications.get(code);
        Segment segment = new Segment(++lastSegmentId);
        for (int i = 0; i + 1 < languagesAndTexts.length; i += 2)
            segment.texts.put(application.languageId(languagesAndTexts[i]), languagesAndTexts[i + 1]);
        application.segments.add(segment);
        return segment.id;
    }

    public static synchronized void setAvailable(boolean isAvailable)
    {
        available = isAvailable;
    }

    public static synchronized boolean isAvailable()
    {
        return available;
    }

    /**
     * The application registered under the code, or null.
     */
    public static synchronized Application getApplication(String code)
    {
        return applications.get(code);
    }

    public static synchronized boolean isValidLogin(String username, String password)
    {
        return password != null && password.equals(passwords.get(username));
    }

    /**
     * Creates an account; false if the user name is taken.
     */
    public static synchronized boolean addAccount(String username, String password)
    {
        if (passwords.containsKey(username))
            return false;
        passwords.put(username, password);
        return true;
    }
}
