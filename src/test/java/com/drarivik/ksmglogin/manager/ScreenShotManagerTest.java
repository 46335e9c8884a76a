package com.drarivik.ksmglogin.manager;

import static org.junit.Assert.assertNotNull;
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
        static final List<String> commands = new CopyOnWriteArrayList<String>();

        @Implementation
        protected static int execRootCmdSilent(String cmd) {
            commands.add(cmd);
            return 0;
        }
    }

    @Test
    public void shakeShowsTheShutterAndTakesTheShot() {
        SdkTestSupport.grantPermissions();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkSharePreferences.init(game);
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new android.content.ComponentName(game.getPackageName(), KSMGLoginActivity.class.getName());
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));

        ScreenShotManager.getInstance().activeShakeShot(game);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {30f, 30f, 30f}).setTimestamp(1).build());

        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        View shutter = null;
        for (View v : windows.getViews()) {
            if (v instanceof ShotScreenView) {
                shutter = v;
            }
        }
        assertNotNull(shutter);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SdkTestSupport.waitFor(() -> !ShadowRootUtils.commands.isEmpty());
        assertTrue(ShadowRootUtils.commands.get(0).startsWith("/system/bin/screencap -p "));
        ScreenShotManager.getInstance().stopShakeShot();
    }
}
