package com.jalmemex.bis;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.database.DataBaseManager;
import com.jalmemex.bis.view.AfficheurView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the tests: fresh singletons, the main looper, touches, dialogs. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * AppData, the database helper and the stand-ins are process-wide singletons that outlive one
     * Robolectric test, while each test gets a new application and data folder.
     */
    public static void resetSingletons() {
        set(AppData.class, "INSTANCE", null);
        set(DataBaseManager.class, "sInstance", null);
        set(FirebaseAuth.class, "instance", null);
        set(FirebaseFirestore.class, "instance", null);
    }

    public static void set(Class<?> type, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Object get(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value a seven-segment display shows. */
    public static int val(View afficheur) {
        return (Integer) get((AfficheurView) afficheur, "val");
    }

    /** A finger down then up on a key that acts on touch, as the keypads' keys do. */
    public static void touch(View key) {
        long t = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }
}
