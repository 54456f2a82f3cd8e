/*
 * Exercises MainActivity and the sign-in flow against Firestore and FirebaseAuth. It checks that
 * menu images open their screens and that signed-out users are asked to sign in first. Start-up
 * settings read from the "AppData" collection must change prices and show dialogs in a fixed
 * order. Accounts are created, signed in and signed out through ConnectDialog. The helpers read
 * and rewrite the settings document, so a test can change a few fields before starting the menu.
 * Most assertions read the dialog shown last, so the order of clicks decides which dialog is
 * checked.
 */
package com.jalmemex.bis;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.dialog.QuestionDialog;
import com.jalmemex.bis.firebase.ConnectDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static com.jalmemex.bis.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void setUp() {
        resetSingletons();
        prefs().edit().putInt("flagParam", 0x03).commit();
    }

    /**
     * Copies the fields of the first settings document for plateforme "Android_V1" into a mutable
     * map, so a test can change some of them and write them all back.
     */
    private static Map<String, Object> appDataDocument() {
        return new HashMap<>(FirebaseFirestore.getInstance().collection("AppData")
                .whereEqualTo("plateforme", "Android_V1").get().getResult().getDocuments().get(0).getData());
    }

    private static void serverSettings(Map<String, Object> fields) {
        // Takes the first document of the whole collection with no platform filter, so it is found
        // even after plateforme has been changed. set replaces every field of that document with
        // the given map.
        QueryDocumentSnapshot doc = (QueryDocumentSnapshot) FirebaseFirestore.getInstance()
                .collection("AppData").get().getResult().getDocuments().get(0);
        FirebaseFirestore.getInstance().collection("AppData").document(doc.getId()).set(fields);
    }

    private static void signInThroughDialog(String email, String password) {
        Dialog connect = dialog();
        assertTrue(connect instanceof ConnectDialog);
        type(connect, R.id.emailID, email);
        type(connect, R.id.passwordID, password);
        click(connect, R.id.ok);
    }

    @Test
    public void eachMenuImageOpensItsScreen() {
        signedIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = controller.get();
        Object[][] screens = {
                {R.id.img1, ActivityA0.class}, {R.id.img2, ActivityB0.class}, {R.id.img3, ActivityC0.class},
                {R.id.img4, ActivityD0.class}, {R.id.img5, ActivityTuto.class}, {R.id.img6, ActivityListMatchs.class},
                {R.id.paramIcon, ActivityE0.class}, {R.id.mail, ActivityMail.class}};
        for (Object[] screen : screens) {
            click(main, (Integer) screen[0]);
            waitAnimation();
            // Each screen must be the next activity started by main. It is then finished, and main
            // is paused and resumed so the following click lands on a foreground menu.
            Activity opened = next(main, (Class<? extends Activity>) screen[1]);
            opened.finish();
            controller.pause().resume();
            idle();
        }
    }

    @Test
    public void statisticsAskASignedOutUserToSignInThenOpen() {
        signedIn();
        // The account exists from signedIn() but no user is current, which is the state that makes
        // the sign-in prompt appear.
        FirebaseAuth.getInstance().signOut();
        MainActivity main = start(MainActivity.class);

        click(main, R.id.img3);
        Dialog question = dialog();
        assertTrue(question instanceof QuestionDialog);
        assertEquals(string(R.string.ma6), text(question, R.id.blabla));
        // Accepting the question opens the connect dialog, and a good sign-in then goes on to the
        // screen that was asked for.
        click(question, R.id.ok);
        signInThroughDialog("lea@exemple.fr", "secret1");
        waitAnimation();

        next(main, ActivityC0.class);
    }

    @Test
    public void mailAsksASignedOutUserToSignInThenOpens() {
        signedIn();
        FirebaseAuth.getInstance().signOut();
        MainActivity main = start(MainActivity.class);

        click(main, R.id.mail);
        assertEquals(string(R.string.ma7), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);
        signInThroughDialog("lea@exemple.fr", "secret1");
        waitAnimation();

        next(main, ActivityMail.class);
    }

    @Test
    public void startUpSettingsApplyThePricesAndShowTheMessageThenTheUpdateNotice() {
        Map<String, Object> settings = appDataDocument();
        settings.put("cadeau", 7);
        settings.put("m02", 4);
        settings.put("m03", 9);
        settings.put("flag", 3);
        // The Java literal holds a backslash followed by n, not a line break; the assertion below
        // shows the menu turns it into the system line separator.
        settings.put("message", "Bonjour\\nà tous");
        serverSettings(settings);

        MainActivity main = start(MainActivity.class);
        // cadeau maps to JETON_MIN, m03 to PRIX[3] and m02 to PRIX_2_MATCH, each taken as given.
        assertEquals(7, AppData.getInstance().JETON_MIN);
        assertEquals(9, AppData.getInstance().PRIX[3]);
        assertEquals(4, AppData.getInstance().PRIX_2_MATCH);
        Dialog message = dialog();
        assertEquals("Bonjour" + System.getProperty("line.separator") + "à tous", text(message, R.id.message));

        // The progress circle stays visible while the start-up dialogs are pending, and it hides
        // only once the update notice is closed.
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress_circular).getVisibility());

        ((CheckBox) message.findViewById(R.id.checkBox)).setChecked(true);
        // Ticking the box before ok records that this message text was seen; the update notice
        // then follows.
        click(message, R.id.ok);
        Dialog update = dialog();
        assertEquals(string(R.string.ma4), text(update, R.id.blabla));
        click(update, R.id.ok);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progress_circular).getVisibility());

        click(main, R.id.img1);
        waitAnimation();
        next(main, ActivityA0.class);
        // the two-match screens show the price of four tokens
        ActivityA22 a22 = TwoMatchTest.toA22(TwoMatchTest.twoMatches(), 2);
        assertEquals(R.drawable.jeton4, drawable(a22.findViewById(R.id.tarif)));

        // "don't show again" holds until the text changes
        start(MainActivity.class);
        // A new start goes straight to the update notice, so only the changed text "Nouveau" makes
        // the message dialog appear again.
        assertEquals(string(R.string.ma4), text(dialog(), R.id.blabla));
        settings.put("message", "Nouveau");
        serverSettings(settings);
        start(MainActivity.class);
        assertEquals("Nouveau", text(dialog(), R.id.message));
    }

    @Test
    public void aFailedStartUpReadShowsOneErrorWhoseOkReadsAgain() {
        // Makes the next Firestore read fail, so the start-up settings cannot be loaded.
        FirebaseFirestore.failNextReadForTest();
        MainActivity main = start(MainActivity.class);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(string(R.string.ma5), text(dialog(), R.id.blabla));

        // Ok on the error reads the settings again. This time the read succeeds, so no further
        // dialog is shown and the menu works.
        click(dialog(), R.id.ok);
        assertEquals("the read again succeeds: no other dialog", 1, ShadowDialog.getShownDialogs().size());
        click(main, R.id.img1);
        waitAnimation();
        next(main, ActivityA0.class);

        // no settings for this platform: the same error
        Map<String, Object> settings = appDataDocument();
        settings.put("plateforme", "Android_V0");
        serverSettings(settings);
        start(MainActivity.class);
        assertEquals(string(R.string.ma5), text(dialog(), R.id.blabla));
    }

    @Test
    public void closingNoticeEndsTheApp() {
        Map<String, Object> settings = appDataDocument();
        // With flag 4 the start-up shows the closing notice ma2, and its ok finishes the menu.
        settings.put("flag", 4);
        serverSettings(settings);

        MainActivity main = start(MainActivity.class);
        assertEquals(string(R.string.ma2), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);
        assertTrue(main.isFinishing());
    }

    @Test
    public void welcomeShowsUntilItsBoxIsTicked() {
        // With flagParam 0x13 the menu shows the welcome dialog. Ticking its box and confirming
        // writes 0x03 both to preferences and to AppData.paramAppli.
        prefs().edit().putInt("flagParam", 0x13).commit();
        start(MainActivity.class);
        Dialog welcome = dialog();
        assertEquals(string(R.string.bienvenue_titre), text(welcome, R.id.titre));
        ((CheckBox) welcome.findViewById(R.id.checkBox)).setChecked(true);
        click(welcome, R.id.ok);
        assertEquals(0x03, prefs().getInt("flagParam", 0));
        assertEquals(0x03, AppData.paramAppli);

        Dialog before = dialog();
        start(MainActivity.class);
        // dialog() still returns the dialog seen before the restart, so starting the menu again
        // showed nothing new.
        assertTrue("no new welcome", dialog() == before);
    }

    @Test
    public void newAccountGetsTheGiftUnderItsUid() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.connectImg);
        Dialog connect = dialog();
        // the device lookup fails: the account is not made, and the error shows
        signInThroughDialog("nouveau@exemple.fr", "secret1");
        // The failure is armed after the sign-in attempt and before its confirming ok, so only the
        // read started by that ok fails.
        FirebaseFirestore.failNextReadForTest();
        click(dialog(), R.id.ok);
        assertEquals(string(R.string.cd24), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // The connect dialog is still open, so its ok retries with the same fields. This time cd22
        // follows, then the creation message with a gift of 5.
        click(connect, R.id.ok);
        assertEquals(string(R.string.cd22), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);
        assertEquals(string(R.string.creation, 5), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);

        // The gift is stored as a Long in the Utilisateur document keyed by the new uid, and
        // AppData and the connect icon both follow the sign-in.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DocumentSnapshot user = FirebaseFirestore.getInstance().collection("Utilisateur").document(uid).get().getResult();
        assertEquals(5L, user.get("jet"));
        assertEquals(0L, user.get("mainCpt"));
        assertEquals(uid, AppData.uid);
        assertEquals(R.drawable.connect, drawable(main.findViewById(R.id.connectImg)));

        // a second account made on the same device gets no gift
        click(main, R.id.connectImg);
        // While signed in, a click on connectImg asks to sign out; ok confirms it before the
        // second account is made.
        click(dialog(), R.id.ok);
        click(main, R.id.connectImg);
        signInThroughDialog("second@exemple.fr", "secret2");
        click(dialog(), R.id.ok);
        assertEquals(string(R.string.creation2), text(dialog(), R.id.blabla));
        String uid2 = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(0L, FirebaseFirestore.getInstance().collection("Utilisateur").document(uid2).get().getResult().get("jet"));
    }

    @Test
    public void signInSetsTheUserOfAppDataAndSignOutFollowsOnEveryScreen() {
        String uid = knownUser();

        MainActivity main = start(MainActivity.class);
        // deconnect is the signed-out icon. After sign-in, AppData holds the account's uid and
        // mail.
        assertEquals(R.drawable.deconnect, drawable(main.findViewById(R.id.connectImg)));
        click(main, R.id.connectImg);
        signInThroughDialog("lea@exemple.fr", "secret1");
        assertEquals(uid, AppData.uid);
        assertEquals("lea@exemple.fr", AppData.mail);
        assertTrue(AppData.isConnect());

        ActivityA0 a0 = start(ActivityA0.class);
        assertEquals(R.drawable.connect, drawable(a0.findViewById(R.id.connectImg)));
        // Another screen shows the shared sign-in state, and tapping its icon asks cd25 before
        // signing out there too.
        click(a0, R.id.connectImg);
        assertEquals(string(R.string.cd25), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);
        assertFalse(AppData.isConnect());
        assertEquals(R.drawable.deconnect, drawable(a0.findViewById(R.id.connectImg)));
    }

    @Test
    public void signInErrorsAreNamed() {
        signedIn();
        FirebaseAuth.getInstance().signOut();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.connectImg);
        Dialog connect = dialog();

        // Each attempt leaves the connect dialog open, so typed fields carry over: first both
        // fields empty, then email only, then a wrong password.
        click(connect, R.id.ok);
        assertEquals(string(R.string.cd12) + string(R.string.cd13) + ".", text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);
        type(connect, R.id.emailID, "lea@exemple.fr");
        click(connect, R.id.ok);
        assertEquals(string(R.string.cd14) + ".", text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);

        type(connect, R.id.passwordID, "mauvais");
        click(connect, R.id.ok);
        assertEquals(string(R.string.cd18), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);

        // With creation toggled, the known email is refused with cd30. A new email with the
        // three-letter password "abc" gives cd19.
        click(connect, R.id.creation);
        type(connect, R.id.passwordID, "secret1");
        click(connect, R.id.ok);
        assertEquals(string(R.string.cd30), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);

        type(connect, R.id.emailID, "autre@exemple.fr");
        type(connect, R.id.passwordID, "abc");
        click(connect, R.id.ok);
        assertEquals(string(R.string.cd19), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);
        assertFalse(AppData.isConnect());
    }

    @Test
    public void passwordResetMailIsSent() {
        signedIn();
        FirebaseAuth.getInstance().signOut();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.connectImg);
        Dialog connect = dialog();
        type(connect, R.id.emailID, "lea@exemple.fr");
        // The oubli link asks for confirmation first; after ok the mail is sent, and the
        // confirmation text ends with the typed address.
        click(connect, R.id.oubli);
        click(dialog(), R.id.ok);
        assertEquals(string(R.string.cd8) + "lea@exemple.fr", text(dialog(), R.id.blabla));
    }

    @Test
    public void helpModeShowsTheHelpThenAQuickSecondTapActs() {
        ActivityA0 a0 = start(ActivityA0.class);
        // Turns help mode on, so the next tap on a menu image shows its help toast instead of
        // opening the screen.
        click(a0, R.id.helpLayout);
        click(a0, R.id.img2);
        assertEquals(string(R.string.aide_004), toast());
        waitAnimation();
        assertNull(shadowOf(a0).getNextStartedActivity());

        click(a0, R.id.img2);
        waitAnimation();
        next(a0, ActivityA20.class);
    }

    @Test
    public void aNewStartAfterTheMenuIsClosedReopensTheDatabase() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The first menu is fully destroyed before a new one starts. The history screen must then
        // work with the database opened by the second start, and its list is empty.
        first.pause().stop().destroy();

        start(MainActivity.class);
        ActivityB0 history = start(ActivityB0.class);
        assertEquals(0, ((android.widget.ListView) history.findViewById(R.id.listView)).getCount());
    }
}
