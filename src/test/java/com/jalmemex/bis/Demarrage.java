/*
 * The test method does the work. It resolves the launcher activity by reflection, drives it
 * through setup and lets queued work finish. It then draws the decor view into a bitmap saved as
 * target/demarrage.png and prints the visible texts of the window and of each dialog still
 * showing. main wraps it so a run ends with exit code 0 on success and 1 otherwise.
 */
package com.jalmemex.bis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would, with Robolectric as the host: the launcher activity of the
 * manifest, the start-up fetch and its dialogs, then a PNG of the window and the texts on screen.
 * Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Demarrage {

    public static void main(String[] args) {
        boolean ok = JUnitCore.runClasses(Demarrage.class).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void demarre() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Without idling, work posted during start-up, such as the fetch and the dialogs it opens,
        // would not have run before the capture.
        TestSupport.idle();

        View window = activity.getWindow().getDecorView();
        // The NATIVE graphics mode on the class lets draw produce real pixels; the bitmap takes
        // the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File png = new File("target/demarrage.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Capture : " + png.getAbsolutePath());

        System.out.println("Écran : " + launcher.getSimpleName());
        printTexts(window);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialogue :");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, and TextViews
        // with empty text print nothing, so only text on screen is listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
