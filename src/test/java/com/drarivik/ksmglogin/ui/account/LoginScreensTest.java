package com.drarivik.ksmglogin.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.drarivik.ksmglogin.AccountManagerActivity;
import com.drarivik.ksmglogin.KSMGLoginActivity;
import com.drarivik.ksmglogin.SdkTestSupport;
import com.drarivik.ksmglogin.host.StandInServer;
import com.drarivik.ksmglogin.logic.manager.AccountFileLocalManager;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;
import com.drarivik.ksmglogin.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private StandInServer server;
    private SdkTestSupport.GameCallback game;
    private Activity demo;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.server();
        SdkTestSupport.grantPermissions();
        demo = Robolectric.buildActivity(KSMGLoginActivity.class).setup().get();
        game = new SdkTestSupport.GameCallback();
        KSGameSdkManager.getInstance().registerKSGameSdkCallback(game);
    }

    @After
    public void tearDown() {
        SdkTestSupport.endSdk();
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(ResourceUtil.getId(activity, id));
    }

    @Test
    public void firstLoginCreatesAnAccountWithOneKey() {
        Activity screen = SdkTestSupport.nextScreen();
        assertTrue(screen instanceof AccountManagerActivity);

        view(screen, "ks_btn_one_key_reg").performClick();
        SdkTestSupport.waitFor(() -> game.events.contains("login:true"));

        StandInServer.User created = server.users.values().iterator().next();
        assertEquals(created.uid, game.uid);
        assertNotNull(ShadowToast.getLatestToast());
        TextView toastText = (TextView) ShadowToast.getLatestToast().getView()
                .findViewById(ResourceUtil.getId(demo, "ks_cust_toast_content_text"));
        assertTrue(toastText.getText().toString().contains(created.passport));
        assertEquals(created.passport, AccountFileLocalManager.getInstance().getAllUsrList().get(0).getPassport());
    }
}
