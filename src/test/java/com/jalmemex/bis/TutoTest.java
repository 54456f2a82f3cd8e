/*
 * Robolectric tests of the tutorial screen opened from MainActivity's img5 icon: the help list,
 * how a tapped entry loads its video, the prev button that first warns and then closes, and
 * signing in and out through the connect icon. Each test starts from reset singletons and cleared
 * preferences, so neither test depends on the other.
 */
package com.jalmemex.bis;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.ui.auth.SignInActivity;
import com.jalmemex.bis.Data.AppData;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


import static com.jalmemex.bis.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutoTest {

    @Before
    public void setUp() {
        resetSingletons();
        prefs().edit().clear().putInt("flagParam", 0x02).commit();
    }

    private static ActivityTuto tutorial() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.img5);
        // The wait lets the tap's animation finish before next() looks for the ActivityTuto that
        // the tap started.
        waitAnimation();
        return next(main, ActivityTuto.class);
    }

    private static String rowText(Activity tuto, int i, int id) {
        return ((TextView) row(tuto, R.id.listView, i).findViewById(id)).getText().toString();
    }

    @Test
    public void entriesComeInOrderAndATapCuesTheirVideo() {
        ActivityTuto tuto = tutorial();
        assertEquals(4, ((ListView) tuto.findViewById(R.id.listView)).getCount());
        assertEquals("Un match", rowText(tuto, 0, R.id.titreAide));
        assertEquals("Choisir un système sur deux matchs.", rowText(tuto, 1, R.id.descAide));
        assertEquals("Jetons", rowText(tuto, 3, R.id.titreAide));
        assertEquals("Un match", text(tuto, R.id.titre));
        assertEquals(View.VISIBLE, tuto.findViewById(R.id.youtubePlayer).getVisibility());

        // Tapping row 1 renames the title at once but keeps the player hidden until idle() runs
        // the posted work; after that the player shows and the progress spinner hides.
        View second = row(tuto, R.id.listView, 1).findViewById(R.id.layoutVideoList);
        second.performClick();
        assertEquals("Deux matchs", text(tuto, R.id.titre));
        assertEquals(View.INVISIBLE, tuto.findViewById(R.id.youtubePlayer).getVisibility());
        idle();
        assertEquals(View.VISIBLE, tuto.findViewById(R.id.youtubePlayer).getVisibility());
        assertEquals(View.INVISIBLE, tuto.findViewById(R.id.progress_circular).getVisibility());

        // The "Jetons" row cues no video: it only shows the tuto1 toast, and the title stays on
        // the previous entry.
        click(row(tuto, R.id.listView, 3).findViewById(R.id.layoutVideoList));
        assertEquals(string(R.string.tuto1), toast());
        assertEquals("Deux matchs", text(tuto, R.id.titre));

        // After helpLayout is tapped, the first prev press only warns with aide_006, and the
        // second finishes the screen.
        click(tuto, R.id.helpLayout);
        click(tuto, R.id.prevButton);
        assertEquals(string(R.string.aide_006), toast());
        assertFalse(tuto.isFinishing());
        click(tuto, R.id.prevButton);
        assertTrue(tuto.isFinishing());
    }

    /**
     * Returns the child at the given index of the sign-in screen's root layout, so it relies on
     * the email field being at 0 and the password at 1; the button clicked after them is their
     * parent's third child.
     */
    private static EditText field(Activity activity, int index) {
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (EditText) content.getChildAt(index);
    }

    @Test
    public void theConnectIconSignsInThroughTheSignInScreenThenSignsOut() {
        String uid = knownUser();

        ActivityTuto tuto = tutorial();
        click(tuto, R.id.connectImg);
        // The sign-in screen is built from the same intent that the connect tap started, and its
        // result code goes back with null data; idle() then lets the sign-in work finish before
        // AppData is read.
        ShadowActivity.IntentForResult request = shadowOf(tuto).getNextStartedActivityForResult();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, new android.content.Intent(request.intent)).setup().get();
        field(signIn, 0).setText("lea@exemple.fr");
        field(signIn, 1).setText("secret1");
        click(((ViewGroup) field(signIn, 0).getParent()).getChildAt(2));
        assertTrue(signIn.isFinishing());
        shadowOf(tuto).receiveResult(request.intent, shadowOf(signIn).getResultCode(), null);
        idle();
        assertEquals(uid, AppData.uid);
        assertEquals("lea@exemple.fr", AppData.mail);
        assertEquals(R.drawable.connect, drawable(tuto.findViewById(R.id.connectImg)));

        // While signed in, a tap asks for confirmation with cd25; ok signs out of both AppData and
        // FirebaseAuth and swaps the icon to deconnect.
        click(tuto, R.id.connectImg);
        assertEquals(string(R.string.cd25), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);
        assertFalse(AppData.isConnect());
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(R.drawable.deconnect, drawable(tuto.findViewById(R.id.connectImg)));
    }
}
