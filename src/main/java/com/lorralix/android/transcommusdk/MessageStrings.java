/*
 * Supplies each user-visible sentence of the SDK screens as a method returning a fixed English
 * literal, so screens ask for text by meaning instead of embedding it. Every call returns the same
 * non-null string. Neither the class nor its methods are final, so a subclass may override any of
 * them to return other wording. Methods ending in Title and Message form pairs that give a heading
 * and a body for the same progress state.
 */
package com.lorralix.android.transcommusdk;

/**
 * The texts the SDK's screens show, in English.
 */
public class MessageStrings
{
    public String accessDeniedMessage()
    {
        return "You may not translate this text. The texts will be loaded again.";
    }

    public String accountExistsMessage()
    {
        return "An account with this user name already exists.";
    }

    public String authRequiredMessage()
    {
        return "Wrong user name or password.";
    }

    public String createAccountProgressMessage()
    {
        return "Creating your account...";
    }

    public String createAccountProgressTitle()
    {
        return "Create account";
    }

    /**
     * The limit of 50 exists only as words in this sentence; it is tied to no constant, so a
     * changed limit must be edited here by hand.
     */
    public String emailTooLongMessage()
    {
        return "The e-mail address may have at most 50 characters.";
    }

    public String invalidCredentialsMessage()
    {
        return "Your user name or password was not accepted. Please log in again.";
    }

    public String invalidInputMessage()
    {
        return "The service did not accept the input.";
    }

    public String invalidUsernameMessage()
    {
        return "The user name may only hold letters and digits.";
    }

    /**
     * Pairs with loadingTitle; translationProgressMessage has a separate pair even though both
     * titles read the same.
     */
    public String loadingMessage()
    {
        return "Loading the texts to translate...";
    }

    public String loadingTitle()
    {
        return "Loading";
    }

    /**
     * The literal has no trailing colon or space, so code that appends a user name must add its
     * own separator.
     */
    public String loggedInLabel()
    {
        return "Logged in as";
    }

    public String loginProgressMessage()
    {
        return "Logging in...";
    }

    public String loginProgressTitle()
    {
        return "Log in";
    }

    public String loginPrompt()
    {
        return "Log in to have your translations credited to you, or skip.";
    }

    public String networkErrorMessage()
    {
        return "The translation service could not be reached. Check your connection and try again.";
    }

    public String noSegmentsMessage()
    {
        return "There are no texts to translate.";
    }

    public String noSourceText()
    {
        return "No source text";
    }

    public String noTranslationsMessage()
    {
        return "This application offers no languages to translate.";
    }

    /**
     * Like usernameLengthMessage, this states an inclusive range in plain words only; the text
     * does not follow any value elsewhere.
     */
    public String passwordLengthMessage()
    {
        return "The password must have 5 to 50 characters.";
    }

    public String passwordMismatchMessage()
    {
        return "The passwords do not match.";
    }

    public String reportMessage()
    {
        return "Thank you. The text has been reported.";
    }

    public String requiredLoginMessage()
    {
        return "Please log in or create an account to translate.";
    }

    public String serviceUnavailableMessage()
    {
        return "The translation service is not available at the moment. Please try again later.";
    }

    public String submittingMessage()
    {
        return "Sending your translation...";
    }

    public String submittingTitle()
    {
        return "Submit";
    }

    public String translationProgressMessage()
    {
        return "Loading the languages...";
    }

    /**
     * Returns the same text as loadingTitle but is its own method, so an override can change one
     * title without the other.
     */
    public String translationProgressTitle()
    {
        return "Loading";
    }

    public String translationRejectedMessage()
    {
        return "The translation service does not accept this application.";
    }

    public String usernameLengthMessage()
    {
        return "The user name must have 5 to 20 characters.";
    }

    /**
     * Together with wrapToLastMessage, this describes a circular walk through the texts: stepping
     * past the last lands on the first, and stepping before the first lands on the last.
     */
    public String wrapToFirstMessage()
    {
        return "Last text reached; back to the first one.";
    }

    public String wrapToLastMessage()
    {
        return "First text reached; on to the last one.";
    }
}
