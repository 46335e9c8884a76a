/*
 * Walks through the demo's screens under Robolectric and prints the visible text of each one for a
 * person to read; it asserts nothing.
 */
package com.drarivik.ksmglogin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the demo: the stand-in servers, the permissions Android grants at install, then
 * KSMGLoginActivity under Robolectric. It follows the screens the SDK opens and prints what each
 * shows. Run: mvn -B -q test -Dtest=DemoStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class DemoStart {

    @Test
    public void start() throws Exception {
        Activity screen = SdkTestSupport.launchDemo(new SdkTestSupport.GameCallback());
        // Lets the work that onCreate posted to the main looper run before the first screen is
        // read.
        ShadowLooper.idleMainLooper();
        print(screen);
        // Each nextScreen call consumes one started intent, so the loop stops once the SDK has
        // asked for no more screens.
        for (Activity next = SdkTestSupport.nextScreen(); next != null; next = SdkTestSupport.nextScreen()) {
            screen = next;
            print(screen);
        }
        SdkTestSupport.endSdk();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : SdkTestSupport.visibleTexts(activity)) {
            System.out.println("   " + text);
        }
    }
}
