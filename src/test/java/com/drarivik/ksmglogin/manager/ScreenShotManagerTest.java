/*
 * Tests shake-to-screenshot. ScreenShotManager listens to the accelerometer of the activity given
 * to activeShakeShot; on a shake it puts a ShotScreenView on that activity's window and then runs
 * a screencap command through RootUtils. ShadowRootUtils takes the place of RootUtils: it records
 * each command and returns 0, so the tests count commands rather than take real shots. game() sets
 * up an activity with an accelerometer and a running task whose top activity is KSMGLoginActivity.
 * shake() sends one strong reading, and finishShot() lets the shutter's timing run and then waits
 * for the new command. Each test ends with stopShakeShot.
 */
package com.drarivik.ksmglogin.manager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.drarivik.ksmglogin.KSMGLoginActivity;
import com.drarivik.ksmglogin.SdkTestSupport;
import com.drarivik.ksmglogin.db.SdkSharePreferences;
import com.drarivik.ksmglogin.ui.view.ShotScreenView;
import com.drarivik.ksmglogin.util.RootUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Shake to screenshot, from the accelerometer up to the shutter overlay and the root screencap
 * call. The phone's root shell is replaced: this machine's su must never run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenShotManagerTest.ShadowRootUtils.class,
        instrumentedPackages = "com.drarivik.ksmglogin.util")
public class ScreenShotManagerTest {

    /** The rooted phone's su: records the command and succeeds. */
    @Implements(RootUtils.class)
    public static class ShadowRootUtils {
        /**
         * Shared by all tests and never cleared, so each test compares against the size before its
         * own shake. It is a copy-on-write list because commands are added on another thread while
         * the test thread polls the size.
         */
        static final List<String> commands = new CopyOnWriteArrayList<String>();

        @Implementation
        protected static int execRootCmdSilent(String cmd) {
            commands.add(cmd);
            return 0;
        }
    }

    /** A game activity on top of its task, on a phone with an accelerometer. */
    private static Activity game() {
        // Permissions are granted before the activity is built, so the SDK sees them during setup.
        SdkTestSupport.grantPermissions();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkSharePreferences.init(game);
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new android.content.ComponentName(game.getPackageName(), KSMGLoginActivity.class.getName());
        // The activity manager reports a single running task whose top activity is
        // KSMGLoginActivity; every test here runs with that foreground state.
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        return game;
    }

    /** The player shakes the phone while this activity's sensors are read. */
    private static void shake(Activity game) {
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        // A reading of 30 on every axis is far beyond gravity alone. It is sent once, with
        // timestamp 1, to every listener registered on the accelerometer.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {30f, 30f, 30f}).setTimestamp(1).build());
    }

    /** The shutter overlay on this activity's window, or null. */
    private static View shutter(Activity game) {
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        for (View v : windows.getViews()) {
            // Matching the context keeps an overlay on another activity's window from counting as
            // this activity's shutter.
            if (v instanceof ShotScreenView && v.getContext() == game) {
                return v;
            }
        }
        return null;
    }

    /** Lets the shutter play out and the screencap command run. */
    private static void finishShot(int commandsBefore) {
        // Advances main-looper time by a second so the shutter's delayed steps run. The command
        // comes later from another thread, hence the wait on the count.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SdkTestSupport.waitFor(() -> ShadowRootUtils.commands.size() > commandsBefore);
    }

    @Test
    public void shakeShowsTheShutterAndTakesTheShot() {
        Activity game = game();
        ScreenShotManager.getInstance().activeShakeShot(game);
        shake(game);

        assertNotNull(shutter(game));
        finishShot(0);
        // Only the prefix is checked, because the output path at the end of the command varies.
        assertTrue(ShadowRootUtils.commands.get(0).startsWith("/system/bin/screencap -p "));
        ScreenShotManager.getInstance().stopShakeShot();
    }

    @Test
    public void shakeAfterTheSettingWasTurnedOffStopsUntilShakeShotIsTurnedOnAgain() throws Exception {
        Activity game = game();
        ScreenShotManager.getInstance().activeShakeShot(game);
        // Turning the stored setting off after activation makes the next shake stop shake-shot
        // without showing the shutter.
        SdkSharePreferences.setActiveShakeScreenShot(false);
        shake(game);
        assertNull(shutter(game));

        ScreenShotManager.getInstance().activeShakeShot(game);
        // Shakes less than a second apart count as one.
        Thread.sleep(1100);
        // Counted just before the shake, because earlier tests and activations may have left
        // commands in the shared list.
        int before = ShadowRootUtils.commands.size();
        shake(game);
        assertNotNull(shutter(game));
        finishShot(before);
        ScreenShotManager.getInstance().stopShakeShot();
    }

    @Test
    public void shakeShotTurnedOnFromAnotherActivityListensThere() {
        Activity first = game();
        ScreenShotManager.getInstance().activeShakeShot(first);
        Activity second = game();
        // The second activation moves listening to the second activity, so a shake on the first
        // shows no shutter there.
        ScreenShotManager.getInstance().activeShakeShot(second);

        shake(first);
        assertNull(shutter(first));
        int before = ShadowRootUtils.commands.size();
        shake(second);
        assertNotNull(shutter(second));
        finishShot(before);
        ScreenShotManager.getInstance().stopShakeShot();
    }
}
