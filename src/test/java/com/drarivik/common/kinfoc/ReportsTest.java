package com.drarivik.common.kinfoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.drarivik.common.kinfoc.did.DidHelper;
import com.drarivik.ksmglogin.SdkTestSupport;
import com.drarivik.ksmglogin.host.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private StandInServer server;
    private Activity demo;

    @Before
    public void setUp() throws Exception {
        demo = SdkTestSupport.launchDemo(new SdkTestSupport.GameCallback());
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        SdkTestSupport.endSdk();
    }

    private boolean reported(String table, String key, String value) {
        for (StandInServer.Report r : server.reportsOf(table)) {
            // Calling equals on value tolerates a report that lacks the key, where get returns
            // null.
            if (value.equals(r.fields.get(key))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initReportsReachTheReportServer() {
        SdkTestSupport.waitFor(() -> reported("mobile_m_page", "pageid", "3000")
                && reported("mobile_m_sdk_active", "activeid", "0")
                && reported("mobile_m_sdk_active", "activeid", "10"));
        StandInServer.Report page = server.reportsOf("mobile_m_page").get(0);
        assertEquals("/c/mobile_m_page", page.url);
        assertTrue(page.fields.containsKey("apkname") && page.fields.containsKey("sdkver"));
        assertTrue(page.publicData.contains("&ver=1&"));
    }

    private void network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) demo.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        demo.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the receivers the broadcast reached, so the SDK sees the change before the next
        // step.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void reportsMadeOfflineAreSentWhenTheNetworkIsBackUnlessExpired() throws Exception {
        SdkTestSupport.waitFor(() -> reported("mobile_m_page", "pageid", "3000"));
        network(null);
        // Reports that cannot be sent are expected to appear as files in this folder, one file per
        // report.
        File cache = new File(demo.getFilesDir(), "infoc_force");
        KInfocHelper.reportTabShow(2010);
        SdkTestSupport.waitFor(() -> cache.list() != null && cache.list().length == 1);
        File fresh = cache.listFiles()[0];
        KInfocHelper.reportTabShow(2011);
        SdkTestSupport.waitFor(() -> cache.list().length == 2);
        // The second file is whichever one is not the first, since listFiles gives no order.
        File second = cache.listFiles()[0].equals(fresh) ? cache.listFiles()[1] : cache.listFiles()[0];
        // 4.6 days old: rounded to 5 days, the expiry age.
        long old = System.currentTimeMillis() - (long) (4.6 * 24 * 60 * 60 * 1000);
        // Renaming the file with an old timestamp makes its stored report look old; the test then
        // expects that report to be dropped, not sent.
        assertTrue(second.renameTo(new File(cache, "mobile_m_page_" + old + ".ich")));
        assertFalse(reported("mobile_m_page", "pageid", "2010"));

        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Moves the main looper's clock forward 21 seconds, so work the SDK queued with a delay
        // after the network returned can run.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);

        SdkTestSupport.waitFor(() -> reported("mobile_m_page", "pageid", "2010") && cache.list().length == 0);
        // The aged report for page 2011 must never reach the server, even though its file has left
        // the folder.
        assertFalse(reported("mobile_m_page", "pageid", "2011"));
    }

    @Test
    public void crashReportCarriesTheCauseOnce() {
        StackTraceElement[] frame = {new StackTraceElement("com.game.Main", "run", "Main.java", 1)};
        IllegalStateException inner = new IllegalStateException("inner");
        inner.setStackTrace(frame);
        RuntimeException outer = new RuntimeException("outer", inner);
        outer.setStackTrace(frame);
        KInfocHelper.reportCrash(outer, demo);
        SdkTestSupport.waitFor(() -> {
            for (StandInServer.Report r : server.reportsOf("mobile_m_sdk_crash")) {
                if (r.fields.get("crash").contains("outer")) {
                    String crash = r.fields.get("crash");
                    String cause = "java.lang.IllegalStateException: inner";
                    // indexOf equal to lastIndexOf means the cause line appears exactly once in
                    // the crash text.
                    return crash.indexOf(cause) >= 0 && crash.indexOf(cause) == crash.lastIndexOf(cause);
                }
            }
            return false;
        });
    }

    @Test
    public void deviceIdIsAskedForOnceAndStored() throws Exception {
        Field cached = DidHelper.class.getDeclaredField("mDid");
        cached.setAccessible(true);
        // Clears the static mDid cache, so the helper has to obtain an id anew.
        cached.set(null, null);
        Settings.System.putString(demo.getContentResolver(), "King_Msg_User_Id", null);
        server.requests.clear();
        DidHelper helper = new DidHelper(demo, KInfocCommon.getUUID(demo), "sjzs");

        // Nothing is stored yet, so the first read returns null; the stored value appears after
        // the server has answered.
        assertNull(helper.readDid());
        SdkTestSupport.waitFor(() -> Settings.System.getString(demo.getContentResolver(), "King_Msg_User_Id") != null);

        String did = new DidHelper(demo, KInfocCommon.getUUID(demo), "sjzs").readDid();
        assertEquals(32, did.length());
        // The second helper reads the stored id, so the server sees only one /api/ request in
        // total.
        assertEquals(1, server.requestsTo("/api/").size());
    }
}
