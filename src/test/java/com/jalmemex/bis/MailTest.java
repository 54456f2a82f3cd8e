/*
 * Drives the mail screen end to end. The user signs in through the connect dialog on the main menu
 * and opens ActivityMail, and the test then sends messages that are read back from the Firestore
 * "Message" collection. Each send is checked both by its toast and by the count and fields of the
 * stored documents. The steps build on one another, so they must run in this order.
 */
package com.jalmemex.bis;

import android.widget.EditText;

import com.jalmemex.bis.Data.AppData;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.jalmemex.bis.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MailTest {

    @Before
    public void setUp() {
        resetSingletons();
        prefs().edit().clear().putInt("flagParam", 0x02).commit();
    }

    /**
     * Reads the whole collection afresh on each call, so the size reflects every send made so far.
     */
    private static List<DocumentSnapshot> messages() {
        return FirebaseFirestore.getInstance().collection("Message").get().getResult().getDocuments();
    }

    @Test
    public void aSignedInUserSendsAMessageOnce() {
        String uid = knownUser();

        MainActivity main = start(MainActivity.class);
        click(main, R.id.connectImg);
        type(dialog(), R.id.emailID, "lea@exemple.fr");
        type(dialog(), R.id.passwordID, "secret1");
        click(dialog(), R.id.ok);
        click(main, R.id.mail);
        waitAnimation();
        ActivityMail mail = next(main, ActivityMail.class);

        // With nothing typed, the send is refused with mes3 and nothing is stored.
        clickWord(mail, R.string.btn_envoyer);
        assertEquals(string(R.string.mes3), toast());
        ((EditText) mail.findViewById(R.id.objet)).setText("Cote");
        ((EditText) mail.findViewById(R.id.message)).setText("Bonjour, merci !");
        clickWord(mail, R.string.btn_envoyer);
        assertEquals(string(R.string.mes5), toast());
        assertEquals(1, messages().size());
        DocumentSnapshot message = messages().get(0);
        assertEquals("Cote", message.get("objet"));
        assertEquals("Bonjour, merci !", message.get("message"));
        assertEquals(uid, message.get("auteur"));
        assertEquals("lea@exemple.fr", message.get("mail"));
        assertTrue((Long) message.get("date") > 0);

        // Sending again right after a success gives the same mes3 refusal, and the count stays at
        // one.
        clickWord(mail, R.string.btn_envoyer);
        assertEquals(string(R.string.mes3), toast());
        assertEquals(1, messages().size());

        // a second send while one is under way
        ((EditText) mail.findViewById(R.id.message)).setText("Encore");
        java.util.ArrayList<android.view.View> send = new java.util.ArrayList<>();
        mail.getWindow().getDecorView().findViewsWithText(send, mail.getString(R.string.btn_envoyer), android.view.View.FIND_VIEWS_WITH_TEXT);
        // Both clicks happen before idle(), so the second comes while the first write is still
        // pending. It is refused with mes2, and once idle there is only one more document, two in
        // all.
        send.get(0).performClick();
        ((EditText) mail.findViewById(R.id.message)).setText("Encore une fois");
        send.get(0).performClick();
        assertEquals(string(R.string.mes2), toast());
        idle();
        assertEquals(2, messages().size());

        // Signing out from the mail screen also finishes that screen.
        click(mail, R.id.connectImg);
        click(dialog(), R.id.ok);
        assertFalse(AppData.isConnect());
        assertTrue(mail.isFinishing());
    }
}
