/*
 * Gathers the helpers every Robolectric test here uses: resetting process-wide singletons by
 * reflection, running the main looper, starting and moving between screens, and pressing keys,
 * views and dialogs. Screens are started through ActivityController, and each controller is kept
 * in a weak map keyed by its activity, so next and recreate can drive the lifecycle of a screen
 * they did not build. Almost every action ends with idle(), so the work it posts has run before
 * the test asserts anything. Values on the custom views are read from their private fields with
 * get.
 */
package com.jalmemex.bis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.database.DataBaseManager;
import com.jalmemex.bis.view.AfficheurView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the tests: fresh singletons, the main looper, screens, touches, dialogs. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * AppData, the database helper and the stand-ins are process-wide singletons that outlive one
     * Robolectric test, while each test gets a new application and data folder.
     */
    public static void resetSingletons() {
        // The old helper is closed while getInstance can still return it; once sInstance is set to
        // null it could no longer be reached.
        if (DataBaseManager.getInstance() != null) {
            DataBaseManager.getInstance().close();
        }
        freshProcess();
        set(DataBaseManager.class, "sInstance", null);
        set(FirebaseAuth.class, "instance", null);
        set(FirebaseFirestore.class, "instance", null);
    }

    /** AppData's static state as a new process of the app finds it. */
    public static void freshProcess() {
        // Sets every static, non-final field back to its default: null for references, false for
        // booleans, 0L for longs, and a boxed Integer 0 for any other primitive. Final fields are
        // skipped, since they cannot be reassigned.
        for (Field f : AppData.class.getDeclaredFields()) {
            int m = f.getModifiers();
            if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m)) {
                Class<?> t = f.getType();
                set(AppData.class, f.getName(), !t.isPrimitive() ? null : t == boolean.class ? (Object) false
                        : t == long.class ? (Object) 0L : (Object) 0);
            }
        }
    }

    public static void set(Class<?> type, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            // Turns a missing or inaccessible field into a test failure rather than a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    public static Object get(Object target, String name) {
        try {
            Class<?> type = target.getClass();
            // Walks up the superclass chain until some class declares the field. It rethrows
            // NoSuchFieldException, wrapped as AssertionError, once Object has been passed.
            while (true) {
                try {
                    Field f = type.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(target);
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                    if (type == null) throw e;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A user signed in with the account lea@exemple.fr (password secret1). */
    public static String signedIn() {
        // Creating the user in the auth double also signs it in, so getCurrentUser is not null on
        // the next line.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("lea@exemple.fr", "secret1");
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** The same account, signed out, already known with its Utilisateur document. */
    public static String knownUser() {
        String uid = signedIn();
        Map<String, Object> user = new java.util.HashMap<>();
        user.put("uid", uid);
        user.put("mail", "lea@exemple.fr");
        user.put("jet", 5);
        // The user document is written before signing out, so later screens find it once the
        // account signs in again.
        FirebaseFirestore.getInstance().collection("Utilisateur").document(uid).set(user);
        FirebaseAuth.getInstance().signOut();
        return uid;
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the 200 ms zoom of a menu image end, which starts the next screen. */
    public static void waitAnimation() {
        // 300 ms covers the 200 ms zoom with a margin, so the started screen is queued when the
        // caller asks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * A weak map, so finished screens dropped by the tests do not keep their controllers alive.
     */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives the screen through create, start and resume before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /**
     * The screen that the activity started last, opened with the intent it used. A screen that
     * finished on leaving is paused first and destroyed once the next one shows, as Android does.
     */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        // Emptying the queue makes the next call see only screens started after this one.
        shadowOf(from).clearNextStartedActivities();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Only a finishing screen is torn down; one that stays below the new screen keeps its
        // controller and its state.
        ActivityController<?> previous = from.isFinishing() ? CONTROLLERS.remove(from) : null;
        if (previous != null) {
            // The old screen is paused before the new one starts and stopped and destroyed only
            // after, the order Android uses.
            previous.pause();
        }
        T activity = start(expected, intent);
        if (previous != null) {
            previous.stop().destroy();
            idle();
        }
        return activity;
    }

    /** The screen that Android builds again from its saved state, as on a configuration change. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        // The activity must have come from start or next, otherwise there is no controller and the
        // next line fails.
        ActivityController<T> controller = (ActivityController<T>) CONTROLLERS.remove(activity);
        controller.recreate();
        // recreate replaces the activity instance, so the map is keyed again with the new one.
        CONTROLLERS.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** The value a seven-segment display shows. */
    public static int val(View afficheur) {
        // Reads the private val field, so the view passed in must be an AfficheurView or the cast
        // fails.
        return (Integer) get((AfficheurView) afficheur, "val");
    }

    public static int drawable(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** A finger down then up on a key that acts on touch, as the keypads' keys do. */
    public static void touch(View key) {
        long t = SystemClock.uptimeMillis();
        // The up event comes 10 ms after the down at the same point, which is enough for keys that
        // act on touch rather than on click.
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /**
     * Types on the digit keypad of the screen: digits, '.' the point, '<' back, 'C' clear,
     * 'A' cancel and 'V' validate.
     */
    public static void keys(Activity activity, String keys) {
        int[] digits = {R.id.cl00, R.id.cl01, R.id.cl02, R.id.cl03, R.id.cl04, R.id.cl05, R.id.cl06,
                R.id.cl07, R.id.cl08, R.id.cl09};
        for (char c : keys.toCharArray()) {
            // Any character that is not a digit or one of the listed keys falls through to cl14,
            // the validate key, which is what 'V' relies on.
            int id = Character.isDigit(c) ? digits[c - '0'] : c == '.' ? R.id.cl11 : c == '<' ? R.id.cl12
                    : c == 'C' ? R.id.cl13 : c == 'A' ? R.id.cl10 : R.id.cl14;
            touch(activity.findViewById(id));
        }
    }

    /** Row i of a list as its adapter draws it. */
    public static View row(Activity activity, int listId, int i) {
        android.widget.ListView list = activity.findViewById(listId);
        // Asks the adapter to draw a new row view, so a row scrolled off screen can still be read;
        // clicks on it go through the listeners the adapter sets.
        return list.getAdapter().getView(i, null, list);
    }

    public static int cote(View view, int id) {
        return ((com.jalmemex.bis.view.CoteView) view.findViewById(id)).getCote();
    }

    /** Saves the bet on screen with the disk, as a new bet when the disk asks. */
    public static void disk(Activity screen) {
        // The dialog showing before the click is kept so a dialog the disk opens can be told apart
        // from an older one.
        Dialog before = dialog();
        click(screen, R.id.disk);
        if (dialog() != before && dialog() instanceof com.jalmemex.bis.dialog.Question3Dialog) {
            click(dialog(), R.id.ajout);
        }
    }

    /** Clicks the view showing a word (buttons that have no id). */
    public static void clickWord(Activity activity, int word) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Takes the first view in the window whose text contains the word; the call fails if none
        // is found.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(word), View.FIND_VIEWS_WITH_TEXT);
        click(found.get(0));
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static Dialog dialog() {
        // The latest dialog Robolectric saw, which may already be dismissed if the action opened
        // none.
        return ShadowDialog.getLatestDialog();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    /**
     * Sets the field's text directly, without key events or running the looper.
     */
    public static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(int id, Object... args) {
        // Formats the resource string with the arguments, as the app builds its messages, so the
        // tests compare with the exact text shown.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
