package com.drarivik.ksmglogin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.drarivik.ksmglogin.host.StandInServer;
import com.drarivik.ksmglogin.inteface.IKSGameSdkCallback;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests share: the stand-in server, the permissions Android grants at install for this
 * target SDK, a game callback that records what the SDK tells the game, and waiting for the
 * SDK's worker threads.
 */
public class SdkTestSupport {

    /** Records the callbacks, as a game would see them. */
    public static class GameCallback implements IKSGameSdkCallback {
        public final List<String> events = new ArrayList<String>();
        public String uid;
        public String mutk;

        @Override
        public void onQuitGame() {
            events.add("quit");
        }

        @Override
        public void onLoginResult(boolean success, String uid, String passport, String mutk) {
            events.add("login:" + success);
            if (success) {
                this.uid = uid;
                this.mutk = mutk;
            }
        }

        @Override
        public void onLogout() {
            events.add("logout");
        }

        @Override
        public void onPayResult(boolean success) {
            events.add("pay:" + success);
        }
    }

    public static StandInServer server() throws Exception {
        StandInServer server = StandInServer.start();
        server.reset();
        return server;
    }

    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE",
                "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECEIVE_SMS",
                "android.permission.READ_SMS", "android.permission.SEND_SMS",
                "android.permission.WAKE_LOCK", "android.permission.GET_TASKS");
    }

    /** Runs the main looper until cond holds, letting worker threads and the server answer. */
    public static void waitFor(java.util.function.BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Ends the SDK as a quitting game does, so the next test starts it afresh. */
    public static void endSdk() {
        KSGameSdkManager.getInstance().destory();
    }

}
