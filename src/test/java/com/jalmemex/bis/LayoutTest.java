/*
 * Checks, under Robolectric and for a signed-in user with flagParam 0x02, that each screen's
 * scrolling content is as wide as its container. The two-match screens are reached by walking from
 * A20 to A21, and the others are started directly. fillsTheWidth puts the screen's class name in
 * the failure message.
 */
package com.jalmemex.bis;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.jalmemex.bis.TestSupport.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LayoutTest {

    @Before
    public void setUp() {
        resetSingletons();
        prefs().edit().clear().putInt("flagParam", 0x02).commit();
        signedIn();
    }

    /** The screen's content, added to activity_base, is as wide as the room it is given. */
    private static void fillsTheWidth(Activity screen) {
        // The first child of scollView holds the screen's own layout, and its width must equal the
        // scroll view's.
        ViewGroup content = screen.findViewById(R.id.scollView);
        assertEquals(screen.getClass().getSimpleName(), content.getWidth(), content.getChildAt(0).getWidth());
    }

    @Test
    public void eachScreenFillsTheWidthBetweenTheHeaderAndTheBottomBar() {
        ActivityA20 a20 = TwoMatchTest.twoMatches();
        fillsTheWidth(a20);
        click(a20, R.id.nextButton);
        fillsTheWidth(next(a20, ActivityA21.class));
        Class<?>[] screens = {ActivityB0.class, ActivityC0.class, ActivityListMatchs.class, ActivityMail.class};
        for (Class<?> screen : screens) {
            fillsTheWidth(start(screen.asSubclass(Activity.class)));
        }
    }
}
