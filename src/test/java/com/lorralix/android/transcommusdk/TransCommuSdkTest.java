/*
 * Robolectric tests that walk through the translation SDK's screens: the language picker, login,
 * account creation and the segment translation screen. Each test runs against data that
 * TranslationService is seeded with before it. Views are looked up by numeric id, and helpers fill
 * in fields and click buttons. One screen's started intent is built into the next activity, and
 * results go back through receiveResult, in the order a user would move between screens. Screen
 * updates happen asynchronously, so every check on them goes through await, which polls the main
 * looper until the condition holds.
 */
package com.lorralix.android.transcommusdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorralix.android.transcommusdk.storage.TransCommuStorage;
import com.lorralix.transcommu.service.TranslationService;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TransCommuSdkTest
{
    /**
     * The application code registered in setUp, which openSegments and translateIntent also use.
     */
    private static final String CODE = "speedometer";
    /**
     * The messages the screens show, so the assertions compare against these instead of repeating
     * the wording.
     */
    private final MessageStrings strings = MessageStringsProvider.getStrings();

    /**
     * Runs before each test. The false flag makes login required for this code, while
     * optionalLoginCanBeSkipped registers "open" with true to make it optional.
     */
    @Before
    public void setUp()
    {
        // Languages get ids in order: English 1, German 2, French 3.
        TranslationService.registerApplication(CODE, false, new String[] {"English"}, new String[] {"German", "French"});
        // "Speed" already has a French translation but no German one, and "Distance" has none at
        // all; the translate screen shows "Speed" first and moves on to "Distance".
        TranslationService.addSegment(CODE, "English", "Speed", "French", "Vitesse");
        TranslationService.addSegment(CODE, "English", "Distance");
        // The account that the login and translation tests sign in with.
        TranslationService.addAccount("translator1", "secret1");
    }

    @Test(expected = MissingApplicationCodeException.class)
    public void startWithoutApplicationCodeFails()
    {
        // The intent has no application-code extra, so setup is expected to throw.
        Robolectric.buildActivity(TransCommuActivity.class, new Intent()).setup();
    }

    @Test
    public void listsLanguagesAsksForRequiredLoginThenOpensSegments() throws Exception
    {
        TransCommuActivity main = Robolectric.buildActivity(TransCommuActivity.class, new Intent().putExtra(TransCommuActivity.APPLICATION_CODE_EXTRA, CODE)).setup().get();
        Spinner source = main.findViewById(2), target = main.findViewById(4);
        // The target spinner gets its adapter only once the languages have loaded, so the test
        // waits for it.
        await(() -> target.getAdapter() != null);
        assertEquals("English", source.getAdapter().getItem(0));
        assertEquals(2, target.getAdapter().getCount());
        // Targets are German then French, so index 1 picks French, which has id 3 and is checked
        // again when the translate intent arrives.
        assertEquals("French", target.getAdapter().getItem(1));
        target.setSelection(1);

        // No credentials are stored and login is required, so the start button opens the login
        // screen first.
        main.findViewById(5).performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(1, loginIntent.getIntExtra(LoginActivity.LOGIN_REASON_EXTRA, 0));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        assertEquals(strings.requiredLoginMessage(), text(login, 1));
        // View 8 is the control that skips login in the optional case, and it is disabled here
        // because login is required.
        assertFalse(login.findViewById(8).isEnabled());
        logIn(login, "translator1", "secret1");
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // A successful login stores the credentials.
        assertEquals("translator1", new TransCommuStorage(login).getUserCredentials().getUsername());

        // Handing RESULT_OK back to the main screen makes it start the translate screen for the
        // chosen languages.
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        Intent translateIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(3, translateIntent.getIntExtra(TranslateActivity.TARGET_TRANSLATION_ID_EXTRA, 0));
        TranslateActivity translate = Robolectric.buildActivity(TranslateActivity.class, translateIntent).setup().get();
        await(() -> text(translate, 6).equals("Speed"));
        // View 8 shows the existing French translation of the first segment.
        assertEquals("Vitesse", text(translate, 8));
    }

    @Test
    public void optionalLoginCanBeSkipped() throws Exception
    {
        TranslationService.registerApplication("open", true, new String[] {"English"}, new String[] {"German"});
        TransCommuActivity main = Robolectric.buildActivity(TransCommuActivity.class, new Intent().putExtra(TransCommuActivity.APPLICATION_CODE_EXTRA, "open")).setup().get();
        Spinner target = main.findViewById(4);
        await(() -> target.getAdapter() != null);
        main.findViewById(5).performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // Optional login shows the plain prompt instead of the required-login message.
        assertEquals(strings.loginPrompt(), text(login, 1));
        login.findViewById(8).performClick();
        // Skipping finishes with RESULT_SKIP, and the main screen still opens the translate screen
        // with the same application code.
        assertEquals(LoginActivity.RESULT_SKIP, shadowOf(login).getResultCode());
        shadowOf(main).receiveResult(loginIntent, LoginActivity.RESULT_SKIP, null);
        assertEquals("open", shadowOf(main).getNextStartedActivity().getStringExtra(TranslateActivity.APPLICATION_CODE_EXTRA));
    }

    @Test
    public void submittedTranslationIsShownAmongTheSegmentsTranslations() throws Exception
    {
        // Stored credentials let the submission go through without a login screen.
        new TransCommuStorage(RuntimeEnvironment.getApplication()).setUserCredentials("translator1", "secret1");
        TranslateActivity translate = openSegments();
        // View 12 stays hidden while "Speed" has no German translation yet.
        assertEquals(View.GONE, translate.findViewById(12).getVisibility());
        submit(translate, "Tempo");
        // An accepted submission moves the screen on to the next segment.
        await(() -> text(translate, 6).equals("Distance"));

        // A new screen shows "Speed" again, now with "Tempo" among its translations, so view 12
        // appears.
        TranslateActivity again = openSegments();
        assertEquals(View.VISIBLE, again.findViewById(12).getVisibility());
        assertEquals(View.GONE, again.findViewById(15).getVisibility());
        // Clicking view 13 opens a dialog for the stored translation, whose source field shows the
        // no-source text.
        again.findViewById(13).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tempo", ((TextView) dialog.findViewById(7)).getText().toString());
        assertEquals(strings.noSourceText(), ((TextView) dialog.findViewById(5)).getText().toString());
    }

    @Test
    public void newAccountCanLogInAndTakenNameIsRefused() throws Exception
    {
        CreateAccountActivity create = createAccount("newuser7");
        await(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The dialog shown while the account was being created is closed by the time the screen
        // finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Built without an intent, the login screen has no reason extra.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "newuser7", "pass123");
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Creating the same name a second time shows the account-exists message, and the screen
        // stays open.
        CreateAccountActivity again = createAccount("newuser7");
        await(() -> message().equals(strings.accountExistsMessage()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void wrongPasswordGetsTheInvalidCredentialsPrompt() throws Exception
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A wrong password keeps the login screen open and shows the auth-required message.
        logIn(login, "translator1", "wrong");
        await(() -> message().equals(strings.authRequiredMessage()));
        assertFalse(login.isFinishing());

        // Storing the wrong credentials makes the translate screen's submission fail
        // authentication.
        new TransCommuStorage(login).setUserCredentials("translator1", "wrong");
        TranslateActivity translate = openSegments();
        submit(translate, "Tempo");
        // The failed submission makes the translate screen start a login; peek is used so the
        // intent is still there to take.
        await(() -> shadowOf(translate).peekNextStartedActivity() != null);
        Intent loginIntent = shadowOf(translate).getNextStartedActivity();
        LoginActivity relogin = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // A login opened for this reason shows the invalid-credentials message.
        assertEquals(strings.invalidCredentialsMessage(), text(relogin, 1));
        logIn(relogin, "translator1", "secret1");
        await(relogin::isFinishing);

        // Back from the login, the same translation goes in with the new credentials.
        shadowOf(translate).receiveResult(loginIntent, Activity.RESULT_OK, null);
        // Once the same translation is resubmitted with the good credentials, the screen moves on
        // to "Distance".
        await(() -> text(translate, 6).equals("Distance"));
    }

    @Test
    public void refusedOrEmptyAnswersCloseTheScreenAfterTheMessage() throws Exception
    {
        // "unknown" is never registered, so the main screen shows the rejected message and
        // finishes once it is confirmed.
        TransCommuActivity main = Robolectric.buildActivity(TransCommuActivity.class, new Intent().putExtra(TransCommuActivity.APPLICATION_CODE_EXTRA, "unknown")).setup().get();
        await(() -> message().equals(strings.translationRejectedMessage()));
        confirm();
        assertTrue(main.isFinishing());

        // "empty" has no segments, so the translate screen shows the no-segments message and
        // finishes once it is confirmed.
        TranslationService.registerApplication("empty", false, new String[] {"English"}, new String[] {"German"});
        TranslateActivity translate = Robolectric.buildActivity(TranslateActivity.class, translateIntent("empty")).setup().get();
        await(() -> message().equals(strings.noSegmentsMessage()));
        confirm();
        assertTrue(translate.isFinishing());
    }

    private static Intent translateIntent(String code)
    {
        // Source id 1 is English and target id 2 is German, in the order setUp registers them.
        return new Intent().putExtra(TranslateActivity.APPLICATION_CODE_EXTRA, code).putExtra(TranslateActivity.SOURCE_TRANSLATION_ID_EXTRA, 1).putExtra(TranslateActivity.TARGET_TRANSLATION_ID_EXTRA, 2);
    }

    private static TranslateActivity openSegments() throws Exception
    {
        TranslateActivity translate = Robolectric.buildActivity(TranslateActivity.class, translateIntent(CODE)).setup().get();
        // Waits until the first segment, "Speed", is on screen.
        await(() -> text(translate, 6).equals("Speed"));
        return translate;
    }

    private static void submit(TranslateActivity translate, String translation)
    {
        ((TextView) translate.findViewById(9)).setText(translation);
        translate.findViewById(2).performClick();
    }

    private static CreateAccountActivity createAccount(String username)
    {
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        String[] values = {username, "pass123", "pass123", "ann@example.com", "Ann", "Lee"};
        // The fields are filled with username, password, password again, email, first name and
        // last name at ids 3, 5, 7, 9, 11 and 13 (3 + 2 * i), then button 14 submits.
        for (int i = 0; i < values.length; i++)
            ((TextView) create.findViewById(3 + 2 * i)).setText(values[i]);
        create.findViewById(14).performClick();
        return create;
    }

    private static void logIn(LoginActivity login, String username, String password)
    {
        ((TextView) login.findViewById(3)).setText(username);
        ((TextView) login.findViewById(5)).setText(password);
        // Fields 3 and 5 take the username and password, and button 6 logs in.
        login.findViewById(6).performClick();
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String message()
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives "" when no dialog exists or it has been dismissed, so an await on the text keeps
        // polling instead of failing.
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void confirm()
    {
        // Clicks the dialog's positive button, then runs what that posts to the main thread, such
        // as finishing the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the screens' worker threads finish and runs what they post to the main thread.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException
    {
        // Checks before each sleep, so a condition that already holds returns at once; otherwise
        // it gives up after 500 polls of 10 ms, about 5 seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition that is still false after the last poll fails the test here.
        assertTrue(condition.getAsBoolean());
    }
}
