/*
 * Robolectric tests of the SDK's floating windows, driven through the demo activity and the shared
 * StandInServer. Each test logs a user in, or registers one with the one-key button, and presses
 * the demo's buttons. It then finds the floating windows among the views held by the shadow of the
 * demo activity's window manager. How long the bind-phone tips and the logo tips stay up is
 * checked by advancing the main looper's clock. The bind states the SDK reports are collected by a
 * listener added in setUp.
 */
package com.drarivik.ksmglogin.ui.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.drarivik.ksmglogin.SdkTestSupport.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.ksmglogin.SdkTestSupport;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.host.StandInServer;
import com.drarivik.ksmglogin.logic.manager.AccountFileLocalManager;
import com.drarivik.ksmglogin.ui.account.BindingWebAcitivity;
import com.drarivik.ksmglogin.ui.account.ForumActivity;
import com.drarivik.ksmglogin.ui.account.SwitchActivity;
import com.drarivik.ksmglogin.ui.basic.BindstateListener;
import com.drarivik.ksmglogin.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowsTest {
    private StandInServer server;
    private SdkTestSupport.GameCallback game;
    private Activity demo;
    /**
     * JUnit makes a new test object for each test, so this list starts empty in every test and
     * holds that test's bind states in arrival order.
     */
    private final List<Integer> bindStates = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is present in every test, so the empty listener list checked in
        // unrootedDeviceHasNoScreenshotItemNorShakeDetector means no listener was registered, not
        // that no sensor was found.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        game = new SdkTestSupport.GameCallback();
        demo = SdkTestSupport.launchDemo(game);
        // start() hands back the one server of the JVM, and nothing here calls reset(), so users
        // from earlier tests remain; registering player01 again replaces the entry with a new uid
        // and mutk.
        server = StandInServer.start();
        AccountFileLocalManager.getInstance().registerShowbindsatelistener(new BindstateListener() {
            @Override
            public void onBindingState(int state) {
                bindStates.add(state);
            }
        });
    }

    /** player01, whose phone is bound, logs in on the login screen. */
    private void logIn() {
        // With bindMb at 1, the server's login2 answer has bind_status true and its /bind answer
        // has bind_mb 1, which is the state bindStateComesFromTheServerAfterLogin expects.
        server.register("player01", "secret1").bindMb = 1;
        SdkTestSupport.logInAs(game, "player01", "secret1");
    }

    @After
    public void tearDown() {
        SdkTestSupport.endSdk();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T window(Class<T> type) {
        // The floating windows are views added to this window manager; the first view of the asked
        // class is returned, or null when no such window is shown.
        ShadowWindowManagerImpl windows = Shadow.extract(demo.getWindowManager());
        for (View v : windows.getViews()) {
            if (type.isInstance(v)) {
                return (T) v;
            }
        }
        return null;
    }

    private void tap(View v) {
        // Both events use the same down time and the point (10, 10), with the up 50 ms after the
        // down, so the gesture has no movement.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private MenuWindow openMenu() {
        logIn();
        view(demo, "start").performClick();
        tap(window(LogoWindow.class));
        return window(MenuWindow.class);
    }

    @Test
    public void switchButtonAfterLoginThenLogoAfterEntryGameTogglesTheMenu() {
        logIn();
        assertNotNull(window(SwitchWindow.class));

        view(demo, "start").performClick();
        assertNull(window(SwitchWindow.class));
        LogoWindow logo = window(LogoWindow.class);
        assertNotNull(logo);

        tap(logo);
        assertNotNull(window(MenuWindow.class));
        // A second tap on the same logo closes the menu that the first tap opened.
        tap(logo);
        assertNull(window(MenuWindow.class));
    }

    @Test
    public void accountItemShowsThePassport() {
        view(openMenu(), "ks_windows_account_layout").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is the one the account item has just opened, and its passport field
        // shows the logged-in name.
        assertEquals("player01", ((TextView) view(dialog.getWindow().getDecorView(), "account_passport_tv")).getText());
    }

    @Test
    public void forumItemOpensTheForum() {
        view(openMenu(), "ks_windows_forum_layout").performClick();
        assertTrue(SdkTestSupport.nextScreen() instanceof ForumActivity);
    }

    @Test
    public void callItemDialsTheServiceNumber() {
        view(openMenu(), "ks_windows_call_layout").performClick();
        // The call item only opens a dialog; pressing its ks_btn_right is what starts the dial
        // intent checked below.
        view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ks_btn_right").performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The expected number is read by name from the ks_service_phone_number string resource, so
        // the test does not depend on its value.
        assertEquals("tel:" + demo.getString(ResourceUtil.getStringId(demo, "ks_service_phone_number")),
                dial.getDataString());
    }

    @Test
    public void hideItemAsksThenRemovesEveryWindow() {
        view(openMenu(), "ks_windows_hide_layout").performClick();
        // While the dialog is open the logo is still shown; the windows go only once ks_btn_right
        // is pressed.
        assertNotNull(window(LogoWindow.class));
        view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ks_btn_right").performClick();
        assertNull(window(LogoWindow.class));
        assertNull(window(MenuWindow.class));
    }

    @Test
    public void unrootedDeviceHasNoScreenshotItemNorShakeDetector() {
        assertEquals(View.GONE, view(openMenu(), "ks_windows_screenshot_layout").getVisibility());
        SensorManager sensors = (SensorManager) demo.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void switchButtonLogsOutIntoTheSwitchScreen() {
        logIn();
        view(window(SwitchWindow.class), "switch_window_btn").performClick();
        assertTrue(game.events.contains("logout"));
        assertTrue(SdkTestSupport.nextScreen() instanceof SwitchActivity);
    }

    @Test
    public void bindStateComesFromTheServerAfterLogin() {
        logIn();
        // The bind state arrives after login has returned, so the test waits for the first one
        // instead of checking at once.
        SdkTestSupport.waitFor(() -> !bindStates.isEmpty());
        assertEquals(Integer.valueOf(1), bindStates.get(0));
        // Ties the received 1 to Constant.BIND_PHONE_CODE, so a change of that constant makes this
        // test fail.
        assertEquals(1, Constant.BIND_PHONE_CODE);
    }

    @Test
    public void bindPhoneTipsOpenTheBindingPageAndTheNextTipsCountFromFive() {
        logIn();
        WindowHelper.getInstance().showBindPhoneTipsWindow(demo);
        // The tips window must be up after 1.5 s of looper time for the click below to find it.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        window(BindPhoneWindow.class).performClick();
        assertTrue(SdkTestSupport.nextScreen() instanceof BindingWebAcitivity);
        // One click both opens the binding page and removes the tips window.
        assertNull(window(BindPhoneWindow.class));

        WindowHelper.getInstance().showBindPhoneTipsWindow(demo);
        // Shown at 4 s and gone by 6 s of looper time, so the second tips stay up for more than 4
        // and at most 6 seconds.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNotNull(window(BindPhoneWindow.class));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(window(BindPhoneWindow.class));
    }

    @Test
    public void secondLoginOfAnUnboundOneKeyAccountShowsTheLogoTipsForThreeSeconds() {
        // The server creates every user with bindMb 0, so both logins of this one-key account
        // report an unbound state.
        view(SdkTestSupport.nextScreen(), "ks_btn_one_key_reg").performClick();
        SdkTestSupport.waitFor(() -> bindStates.size() == 1);
        view(demo, "logout").performClick();
        ListView accounts = (ListView) view(SdkTestSupport.nextScreen(), "switchaccount_list");
        shadowOf(accounts).performItemClick(0);
        SdkTestSupport.waitFor(() -> bindStates.size() == 2);
        // One state per login, 0 both times: [0, 0].
        assertEquals("[0, 0]", bindStates.toString());

        view(demo, "start").performClick();
        LogoWindow logo = window(LogoWindow.class);
        View tips = view(logo, "logo_window_tips");
        assertEquals(View.VISIBLE, tips.getVisibility());
        // Width while the tips show; once they are gone after 3 s, the window must be narrower
        // than this.
        int wide = logo.getLayoutParams().width;
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, tips.getVisibility());
        assertTrue(logo.getLayoutParams().width < wide);
    }
}
