/*
 * Walks the SDK's account screens end to end under Robolectric. setUp launches the demo activity
 * with a GameCallback that records events such as login:true, login:false, logout and quit, and
 * starts StandInServer. Each test clicks views found by resource name, then waits for those events
 * or for requests seen by the server. Screens are taken in order with SdkTestSupport.nextScreen,
 * which gives null when nothing new was started. Error tips are read from the application's latest
 * PopupWindow, and expected texts are looked up by resource name.
 */
package com.drarivik.ksmglogin.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static com.drarivik.ksmglogin.SdkTestSupport.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarivik.ksmglogin.AccountManagerActivity;
import com.drarivik.ksmglogin.SdkTestSupport;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.host.StandInServer;
import com.drarivik.ksmglogin.logic.manager.AccountFileLocalManager;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;
import com.drarivik.ksmglogin.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private StandInServer server;
    private SdkTestSupport.GameCallback game;
    private Activity demo;

    @Before
    public void setUp() throws Exception {
        game = new SdkTestSupport.GameCallback();
        demo = SdkTestSupport.launchDemo(game);
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        SdkTestSupport.endSdk();
    }

    private static void type(Activity activity, String id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    /** The text of the error tip the screen shows last. */
    private static String errorTip() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            return null;
        }
        return ((TextView) view(popup.getContentView(), "ks_error_tv")).getText().toString();
    }

    /**
     * Resolves the string by name through ResourceUtil, so the expected text is whatever the SDK's
     * own resources hold under that name.
     */
    private static String text(String name) {
        return RuntimeEnvironment.getApplication().getString(
                ResourceUtil.getStringId(RuntimeEnvironment.getApplication(), name));
    }

    private Activity loginScreen() {
        Activity login = SdkTestSupport.loginScreen();
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    private void logIn(Activity login, String passport, String password) {
        SdkTestSupport.logIn(login, passport, password);
    }

    @Test
    public void firstLoginCreatesAnAccountWithOneKey() {
        // With no saved account, the first screen opened by the launch is AccountManagerActivity.
        Activity screen = SdkTestSupport.nextScreen();
        assertTrue(screen instanceof AccountManagerActivity);

        view(screen, "ks_btn_one_key_reg").performClick();
        SdkTestSupport.waitFor(() -> game.events.contains("login:true"));

        // The server holds only the account that the one-key button just created, so the first
        // value is that user.
        StandInServer.User created = server.users.values().iterator().next();
        assertEquals(created.uid, game.uid);
        assertNotNull(ShadowToast.getLatestToast());
        // The toast uses a custom layout, so its text is read from the view inside it.
        TextView toastText = (TextView) view(ShadowToast.getLatestToast().getView(), "ks_cust_toast_content_text");
        assertTrue(toastText.getText().toString().contains(created.passport));
        assertEquals(created.passport, AccountFileLocalManager.getInstance().getAllUsrList().get(0).getPassport());
    }

    @Test
    public void loginScreenChecksTheNameAndShowsTheServerError() {
        server.register("player01", "secret1");
        Activity login = loginScreen();

        // A two-character name and an empty one are both refused on the device: the pattern tip
        // appears and no login2 request reaches the server.
        logIn(login, "ab", "secret1");
        assertEquals(text("ks_usrname_pattern_error"), errorTip());
        logIn(login, "", "secret1");
        assertEquals(text("ks_usrname_pattern_error"), errorTip());
        assertTrue(server.requestsTo("/login2").isEmpty());

        // A wrong password does reach the server. Its refusal reports login:false, shows the
        // reset-password tip, and keeps the form visible for another try.
        logIn(login, "player01", "wrong12");
        SdkTestSupport.waitFor(() -> game.events.contains("login:false"));
        assertEquals(text("ks_err_reset_psw"), errorTip());
        assertEquals(View.VISIBLE, view(login, "ks_login_mainlayout").getVisibility());

        logIn(login, "player01", "secret1");
        SdkTestSupport.waitFor(() -> game.events.contains("login:true"));
        assertEquals(server.users.get("player01").uid, game.uid);
    }

    @Test
    public void forgotPasswordDialogOpensTheForgetPageOrCallsTheServiceNumber() {
        Activity login = loginScreen();
        // Each row holds the dialog entry's view id, then the intent action and data that clicking
        // it must start.
        String[][] links = {{"retrieve_psw_website", Intent.ACTION_VIEW, Constant.SERVICE_WEB},
                {"retrieve_psw_tel", Intent.ACTION_CALL, "tel:" + Constant.SERVICE_TEL}};
        for (String[] link : links) {
            view(login, "ks_find_password_text").performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            view(dialog.getWindow().getDecorView(), link[0]).performClick();
            // The click closes the dialog before the intent is checked, so the next pass of the
            // loop opens a new dialog.
            assertFalse(dialog.isShowing());
            // getNextStartedActivity also removes the intent from the queue, so each pass checks
            // only its own link.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(link[1], opened.getAction());
            assertEquals(link[2], opened.getDataString());
        }
    }

    @Test
    public void loginFailingOverHttpShowsTheFormAgain() throws Exception {
        server.register("player01", "secret1");
        Activity login = loginScreen();
        // The server is stopped after the screen is open, so only the login request itself fails.
        StandInServer.stop();
        try {
            logIn(login, "player01", "secret1");
            SdkTestSupport.waitFor(() -> view(login, "ks_login_mainlayout").getVisibility() == View.VISIBLE);
        } finally {
            server = SdkTestSupport.server();
        }
    }

    @Test
    public void switchLoginFailingOverHttpShowsTheListAgain() throws Exception {
        server.register("player01", "secret1");
        // logInAs finishes a full login as player01, so the logout below opens the switch screen
        // with that saved account.
        SdkTestSupport.logInAs(game, "player01", "secret1");
        view(demo, "logout").performClick();
        Activity switcher = SdkTestSupport.nextScreen();
        ListView list = (ListView) view(switcher, "switchaccount_list");
        // populateItems lays out the rows, so performItemClick has a row 0 to click.
        shadowOf(list).populateItems();
        StandInServer.stop();
        try {
            shadowOf(list).performItemClick(0);
            SdkTestSupport.waitFor(() -> game.events.contains("login:false"));
            // After the switch login fails, the account list is shown again and the info view is
            // hidden.
            assertEquals(View.VISIBLE, view(switcher, "switch_layout").getVisibility());
            assertEquals(View.GONE, view(switcher, "ks_info_view").getVisibility());
        } finally {
            server = SdkTestSupport.server();
        }
    }

    @Test
    public void registerWithAFreeNameLogsIn() {
        Activity login = loginScreen();
        view(login, "ks_btn_goto_reg").performClick();
        Activity register = SdkTestSupport.nextScreen();
        assertTrue(register instanceof RegisterActivity);

        type(register, "ks_reg_username_edittext", "newbie01");
        type(register, "ks_reg_password_edittext", "abc12345");
        view(register, "ks_btn_reg").performClick();

        SdkTestSupport.waitFor(() -> game.events.contains("login:true"));
        assertEquals(server.users.get("newbie01").uid, game.uid);
    }

    @Test
    public void registerWithATakenNameShowsTheNameCheckError() {
        server.register("taken001", "secret1");
        Activity login = loginScreen();
        view(login, "ks_btn_goto_reg").performClick();
        Activity register = SdkTestSupport.nextScreen();

        View name = view(register, "ks_reg_username_edittext");
        // Focus moves from the name field to the password field after typing, and that change
        // starts the name check with the server. The wait then sees the name-taken tip, and the
        // register button stays disabled.
        name.requestFocus();
        type(register, "ks_reg_username_edittext", "taken001");
        view(register, "ks_reg_password_edittext").requestFocus();

        SdkTestSupport.waitFor(() -> text("ks_err_generate_usr_exist").equals(errorTip()));
        assertFalse(view(register, "ks_btn_reg").isEnabled());
    }

    @Test
    public void switchScreenListsLogsInAndDeletesSavedAccounts() {
        server.register("player01", "secret1");
        server.register("player02", "secret2");
        logIn(loginScreen(), "player01", "secret1");
        SdkTestSupport.waitFor(() -> game.events.contains("login:true"));
        view(demo, "logout").performClick();
        assertTrue(game.events.contains("logout"));
        Activity first = SdkTestSupport.nextScreen();
        ListView firstList = (ListView) view(first, "switchaccount_list");
        // The last row of the switch list opens the login screen, which is used here to log in a
        // second account.
        shadowOf(firstList).performItemClick(firstList.getAdapter().getCount() - 1);
        logIn(SdkTestSupport.nextScreen(), "player02", "secret2");
        // Three events so far: login:true, logout and login:true.
        SdkTestSupport.waitFor(() -> game.events.size() == 3);

        view(demo, "logout").performClick();
        Activity switcher = SdkTestSupport.nextScreen();
        assertTrue(switcher instanceof SwitchActivity);
        ListView list = (ListView) view(switcher, "switchaccount_list");
        shadowOf(list).populateItems();
        // Two saved accounts plus the extra last row, with the most recent login, player02, first.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("player02", ((com.drarivik.ksmglogin.logic.bean.Account) list.getAdapter().getItem(0)).getPassport());

        // getChildAt reads the laid-out row views, so it depends on populateItems above.
        View row = list.getChildAt(1);
        View delete = view(row, "del_imageview");
        delete.performClick();
        // The delete image is clicked twice, and the count below drops by only one, to the
        // remaining account and the extra row.
        delete.performClick();
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        // Five events: the earlier three, the second logout, and the login for player02 at index
        // 4.
        SdkTestSupport.waitFor(() -> game.events.size() == 5);
        assertEquals("login:true", game.events.get(4));
        assertEquals(server.users.get("player02").uid, game.uid);
    }

    @Test
    public void addAccountRowOpensTheLoginScreenAsASwitch() {
        server.register("player01", "secret1");
        logIn(loginScreen(), "player01", "secret1");
        SdkTestSupport.waitFor(() -> game.events.contains("login:true"));
        view(demo, "logout").performClick();
        Activity switcher = SdkTestSupport.nextScreen();
        ListView list = (ListView) view(switcher, "switchaccount_list");
        shadowOf(list).populateItems();

        shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);

        Activity login = SdkTestSupport.nextScreen();
        // The extra row opens the login screen with the saved account's name already filled in.
        assertEquals("player01", ((EditText) view(login, "ks_login_username_edittext")).getText().toString());
    }

    @Test
    public void secondLoginWithASavedAccountLogsInByAutoLogin() {
        server.register("player01", "secret1");
        logIn(loginScreen(), "player01", "secret1");
        SdkTestSupport.waitFor(() -> game.events.contains("login:true"));
        view(demo, "logout").performClick();
        // The switch screen is closed without a choice, so the login call below must start from
        // the saved account itself.
        SdkTestSupport.nextScreen().finish();
        game.events.clear();

        KSGameSdkManager.getInstance().login(demo);

        SdkTestSupport.waitFor(() -> game.events.contains("login:true"));
        // Two login2 requests: the typed login and the automatic one, whose body carries
        // player01's mutk from the server's record.
        assertEquals(2, server.requestsTo("/login2").size());
        assertTrue(server.requestsTo("/login2").get(1).contains("mutk=" + server.users.get("player01").mutk));
    }

    @Test
    public void autoLoginFailingAfterTheSdkEndedIsDroppedQuietly() throws Exception {
        server.register("player01", "secret1");
        SdkTestSupport.logInAs(game, "player01", "secret1");
        view(demo, "logout").performClick();
        SdkTestSupport.nextScreen().finish();
        StandInServer.stop();
        try {
            KSGameSdkManager.getInstance().login(demo);
            // The SDK is ended right after the automatic login starts. With the server down, the
            // failure arrives afterwards, and the only sign of it that the test looks for is the
            // network-error toast.
            KSGameSdkManager.getInstance().destory();
            SdkTestSupport.waitFor(() -> ShadowToast.showedToast(text("ks_net_error")));
        } finally {
            server = SdkTestSupport.server();
        }
    }

    @Test
    public void startBeforeLoginAsksForTheLoginAgainAndNeedsTheNetwork() {
        // Closes the screen the launch opened, so that nextScreen below sees only what the start
        // button opens.
        SdkTestSupport.nextScreen().finish();
        view(demo, "start").performClick();
        assertTrue(SdkTestSupport.nextScreen() instanceof AccountManagerActivity);

        ConnectivityManager cm = (ConnectivityManager) demo.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, start shows the network toast, reports login:false and opens no
        // screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        view(demo, "start").performClick();
        assertEquals(text("ks_network_invailable"), ShadowToast.getTextOfLatestToast());
        // The event list holds exactly one login:false, so the first start click, which had a
        // network, produced no event.
        assertEquals("[login:false]", game.events.toString());
        assertNull(SdkTestSupport.nextScreen());
    }

    @Test
    public void backAndTheExitButtonShowTheBannerAndEndTheGame() {
        // Waits for the banner request made at launch, so the quit screen has an image to show.
        SdkTestSupport.waitFor(() -> !server.requestsTo(StandInServer.BANNER_PATH).isEmpty());
        // Back is handled (onKeyDown returns true) and opens LogoutActivity; the exit button then
        // opens it as well.
        assertTrue(demo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(SdkTestSupport.nextScreen() instanceof LogoutActivity);
        view(demo, "btn_exit").performClick();
        Activity quit = SdkTestSupport.nextScreen();
        assertTrue(String.valueOf(quit), quit instanceof LogoutActivity);

        ImageView banner = (ImageView) view(quit, "ks_image");
        SdkTestSupport.waitFor(() -> banner.getDrawable() != null);
        view(quit, "ks_btn_quit").performClick();
        // Runs 300 ms of main-looper time so the delayed work after quit has run before the quit
        // event and finishing are checked.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(game.events.contains("quit"));
        assertTrue(demo.isFinishing());
    }
}
