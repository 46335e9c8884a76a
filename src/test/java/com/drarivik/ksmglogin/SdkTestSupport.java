/*
 * Test helpers that drive the SDK as a game and a player would. launchDemo starts the server and
 * grants permissions before building the demo activity; view and logIn act on screens by resource
 * name; nextScreen starts the activities the SDK asked for; and waitFor keeps the main looper
 * turning while worker threads run. endSdk must close each test, as it waits for open requests,
 * destroys the SDK and drops the static report client.
 */
package com.drarivik.ksmglogin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.ksmglogin.host.StandInServer;
import com.drarivik.ksmglogin.inteface.IKSGameSdkCallback;
import com.drarivik.ksmglogin.logic.manager.AccountHttpManager;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;
import com.drarivik.ksmglogin.util.ResourceUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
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
        /**
         * Event strings in arrival order, such as login:true, logout or pay:false; tests poll this
         * list through waitFor.
         */
        public final List<String> events = new ArrayList<String>();
        /**
         * Set only by a successful login, and kept after a logout.
         */
        public String uid;

        @Override
        public void onQuitGame() {
            events.add("quit");
        }

        @Override
        public void onLoginResult(boolean success, String uid, String passport, String mutk) {
            events.add("login:" + success);
            if (success) {
                this.uid = uid;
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
        // Called before each launch, so every test starts against a server that has just been
        // reset.
        server.reset();
        return server;
    }

    /** Grants the manifest's permissions, as Android does when it installs an app of this target SDK. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            String[] requested = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // The array comes from the manifest, so the grant follows any permission added there.
            shadowOf(app).grantPermissions(requested);
        } catch (PackageManager.NameNotFoundException e) {
            // The test app's own package must always resolve, so a miss means a broken test setup
            // and fails the test.
            throw new AssertionError(e);
        }
    }

    /**
     * Launches the demo as a player starts the game (its onCreate runs init and login), with the
     * game callback registered beside the demo's own; the stand-in server answers.
     */
    public static Activity launchDemo(GameCallback game) throws Exception {
        server();
        grantPermissions();
        // setup runs create, start and resume, so the demo's init and first login begin here,
        // before the game callback is registered below.
        Activity demo = Robolectric.buildActivity(KSMGLoginActivity.class).setup().get();
        // Registered after setup, so events the SDK reports during setup itself are not recorded
        // in the game's list.
        KSGameSdkManager.getInstance().registerKSGameSdkCallback(game);
        return demo;
    }

    /** The screen's view of that resource name. */
    public static View view(Activity activity, String id) {
        return activity.findViewById(ResourceUtil.getId(activity, id));
    }

    /** The view of that resource name inside a window or a row. */
    public static View view(View parent, String id) {
        // A view has no activity to pass, so the application context supplies the package for the
        // id lookup.
        return parent.findViewById(ResourceUtil.getId(RuntimeEnvironment.getApplication(), id));
    }

    /** From the one-key screen that the first login opens to the login screen. */
    public static Activity loginScreen() {
        Activity oneKey = nextScreen();
        // Assumes the last started activity is the one-key screen; on any screen without this
        // button, view returns null and the click throws.
        view(oneKey, "ks_btn_another_account").performClick();
        return nextScreen();
    }

    /** Types the passport and password on the login screen and presses the login button. */
    public static void logIn(Activity login, String passport, String password) {
        ((EditText) view(login, "ks_login_username_edittext")).setText(passport);
        ((EditText) view(login, "ks_password_edittext")).setText(password);
        view(login, "ks_btn_login").performClick();
    }

    /** Logs a registered player in through the login screen and waits for the game's callback. */
    public static void logInAs(GameCallback game, String passport, String password) {
        logIn(loginScreen(), passport, password);
        // An earlier login:true in the list would satisfy this wait at once, so it only waits
        // properly when no login has succeeded before.
        waitFor(() -> game.events.contains("login:true"));
    }

    /**
     * Runs the main looper until cond holds, letting worker threads and the server answer. The
     * report poster rests a second after each post, so a replay can take a while.
     */
    public static void waitFor(java.util.function.BooleanSupplier cond) {
        // A wall-clock deadline of 60 seconds; once it passes, the test fails instead of hanging.
        long end = System.currentTimeMillis() + 60000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the main-looper tasks that worker threads posted, so their results can change
            // cond.
            ShadowLooper.idleMainLooper();
            try {
                // The short pause gives the worker threads and the server thread time between
                // checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more pass runs the tasks posted just as cond turned true, so the caller sees their
        // effects.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Starts the activity the SDK asked for last (the one on top), as Android would, and returns
     * it; null when it asked for none.
     */
    public static Activity nextScreen() {
        // getNextStartedActivity also removes the intent it returns, so each started activity is
        // built only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Passing the intent keeps its extras visible to the activity through getIntent.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a player sees on the activity: every shown TextView's text, or an empty field's hint. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            // A view that is not VISIBLE hides its whole subtree, so its children are never
            // visited.
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                // An empty EditText shows its hint in brackets, for example hint Password gives
                // [Password], which keeps hints apart from typed text.
                text = "[" + ((EditText) view).getHint() + "]";
            }
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static int pendingRequests() {
        try {
            // taskList is a private field of AccountHttpManager, and its size counts the requests
            // it still holds.
            return ((List<?>) field(AccountHttpManager.getInstance(), "taskList")).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Ends the SDK as a quitting game does. The report client outlives destory within a process;
     * it is dropped too, so that the next test starts like a new process with its own context.
     */
    public static void endSdk() {
        // The requests still in flight come back first: their results go through the main
        // looper, which the next test starts without. The looper runs before each count, as work
        // queued there may still send a request.
        waitFor(() -> {
            ShadowLooper.idleMainLooper();
            return pendingRequests() == 0;
        });
        KSGameSdkManager.getInstance().destory();
        try {
            // mClient is a static field, so the get and set calls below take null as the owner.
            Field client = Class.forName("com.drarivik.common.kinfoc.KInfocClient").getDeclaredField("mClient");
            client.setAccessible(true);
            // The process would end here, and the report poster's thread with it: reports still
            // queued there must not reach the next test's server.
            Object reporter = field(client.get(null), "mDataRepoter");
            ExecutorService poster = (ExecutorService) field(reporter, "executor");
            // shutdownNow interrupts the post that is running and discards the queued ones;
            // awaitTermination waits up to 30 seconds for the thread to stop.
            poster.shutdownNow();
            poster.awaitTermination(30, TimeUnit.SECONDS);
            client.set(null, null);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

}
