/*
 * Drives AccountHttpManager.send against the StandInServer that SdkTestSupport starts, and checks
 * the Response and the decoded result map for a login, refusals, a config request and failed
 * connections. Each test builds a signed parameter map and sends it with a view id and an action.
 * It then blocks until the listener stores the Response. setUp needs the server running and
 * permissions granted before KSGameSdkManager.init, and tearDown ends the SDK so that shared
 * singletons start over. Tests that stop the server start it again in a finally block, so later
 * tests always find one running.
 */
package com.drarivik.ksmglogin.logic.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.drarivik.ksmglogin.SdkTestSupport;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.framework.net.Response;
import com.drarivik.ksmglogin.host.StandInServer;
import com.drarivik.ksmglogin.logic.bean.Account;
import com.drarivik.ksmglogin.manager.CpInfoManager;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;
import com.drarivik.ksmglogin.util.SystemUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountHttpManagerTest {
    private StandInServer server;
    private Activity game;
    /**
     * Written by the listener on the thread that delivers the answer, and read only after send has
     * returned.
     */
    private HashMap<String, Object> result;
    /**
     * send polls this field as the sign that the answer arrived; the unchecked cast of getObj into
     * result leaves result null when the failure carries no object.
     */
    private Response response;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.server();
        SdkTestSupport.grantPermissions();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        KSGameSdkManager.getInstance().init(game, new SdkTestSupport.GameCallback());
    }

    @After
    public void tearDown() {
        SdkTestSupport.endSdk();
    }

    @SuppressWarnings("unchecked")
    private void send(int viewId, int action, HashMap<String, Object> params) {
        // Cleared first so that an earlier request's answer can't end the wait at once.
        response = null;
        AccountHttpManager.getInstance().send(viewId, new HttpDataListener() {
            @Override
            public void onResult(int v, int a, Response r) {
                response = r;
                result = (HashMap<String, Object>) r.getObj();
            }

            @Override
            public void onStateChange(int viewId, int flag, int id, long progress, long total) {
            }
        }, action, params);
        // If onResult is never called, this wait is what ends the test, so a dropped request shows
        // up here.
        SdkTestSupport.waitFor(() -> response != null);
    }

    /**
     * Builds the login form. The password is MD5-hashed and then URL-encoded, hid is the hash of
     * the device IMEI, and time is in whole seconds. sign is computed over every entry already in
     * the map, so it must be put last, and any entry changed afterwards no longer matches it.
     */
    private HashMap<String, Object> login(String passport, String password) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("passport", URLEncoder.encode(passport, "UTF-8"));
        params.put("password", URLEncoder.encode(SystemUtils.getMD5(password.getBytes()), "UTF-8"));
        params.put("mutk", "");
        params.put("supplier_id", CpInfoManager.getInstance().getSupplierId());
        params.put("time", System.currentTimeMillis() / 1000 + "");
        params.put("hid", URLEncoder.encode(SystemUtils.getMD5(SystemUtils.getIMEI(game).getBytes()), "UTF-8"));
        params.put("sign", SystemUtils.getSign(params));
        return params;
    }

    @Test
    public void registeredUserLogsIn() throws Exception {
        StandInServer.User user = server.register("player01", "secret1");
        // The decoded Account must carry the uid and mutk of the user record that register
        // returned.
        send(2, 1, login("player01", "secret1"));

        assertEquals(1, result.get("statecode"));
        Account account = (Account) result.get(Constant.EXTRA_ACCOUNT);
        assertEquals(user.uid, account.getUid());
        assertEquals(user.mutk, account.getMutk());
        // Constant.PASSPORT is static SDK state that a successful login sets as a side effect.
        assertEquals("player01", Constant.PASSPORT);
        // The login's result starts the bind-state request from the worker thread.
        SdkTestSupport.waitFor(() -> !server.requestsTo("/bind").isEmpty());
    }

    @Test
    public void wrongPasswordAndBadSignAreRefused() throws Exception {
        server.register("player01", "secret1");
        send(2, 1, login("player01", "wrong12"));
        assertEquals(-8, result.get("statecode"));

        HashMap<String, Object> params = login("player01", "secret1");
        // Replaces only the signature and keeps every other field correct, so the refusal can come
        // only from the sign check and gives a different statecode than the wrong password.
        params.put("sign", "0123456789abcdef0123456789abcdef");
        send(2, 1, params);
        assertEquals(-7, result.get("statecode"));
    }

    @Test
    public void noServerGivesFailureWithoutMap() throws Exception {
        // With nothing listening, the request fails on the connection, but the listener still gets
        // a Response: it has no object and a code other than Succeed.
        StandInServer.stop();
        try {
            send(2, 1, login("player01", "secret1"));
            assertEquals(null, response.getObj());
            assertEquals(true, response.getResponseCode() != Response.ResponseCode.Succeed);
        } finally {
            // Started again in finally, so the field and the later tests get a live server even if
            // an assertion fails.
            server = SdkTestSupport.server();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void configRequestGivesSignoutConfig() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("supplier_id", CpInfoManager.getInstance().getSupplierId());
        params.put("version", Constant.GAME_SDK_VERSION);
        // Signed over supplier_id and version only; the same map is sent twice below.
        params.put("sign", SystemUtils.getSign(params));
        send(1, 9, params);

        assertEquals(1, result.get("statecode"));
        HashMap<String, Object> signout = (HashMap<String, Object>) result.get("signout_config");
        // The expected banner_img is the server's base address joined with BANNER_PATH.
        assertEquals("http://api.example" + StandInServer.BANNER_PATH, signout.get("banner_img"));

        // Without a quit screen the answer has no such section; the rest still comes through.
        server.quitScreenSetUp = false;
        send(1, 9, params);
        assertEquals(1, result.get("statecode"));
        assertEquals("106900000001", result.get("sendnumber"));
        assertFalse(result.containsKey("signout_config"));
    }

    @Test
    public void answerCutOffInTheMiddleIsAFailure() throws Exception {
        StandInServer.stop();
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        // setReuseAddress lets this socket take port 80 right after StandInServer has released it,
        // so the login request is answered by this thread.
        socket.bind(new InetSocketAddress("127.0.0.1", 80));
        Thread cutOff = new Thread(() -> {
            try (Socket client = socket.accept()) {
                InputStream in = client.getInputStream();
                String head = "";
                // Reads the request head one byte at a time, up to the blank line that ends it.
                while (!head.endsWith("\r\n\r\n")) {
                    head += (char) in.read();
                }
                // Declares a 500-byte body but sends only the start of a JSON object, then
                // half-closes, so the client sees the stream end before the promised length.
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 500\r\n\r\n{\"code\":1,".getBytes());
                client.shutdownOutput();
                // Drains anything the client still sends until it closes, so the connection isn't
                // reset before the client has read the cut answer.
                while (in.read() != -1) {
                }
            } catch (IOException e) {
                // the client went away first
            }
        });
        cutOff.start();
        try {
            send(2, 1, login("player01", "secret1"));
            assertNotEquals(Response.ResponseCode.Succeed, response.getResponseCode());
        } finally {
            // Closing the socket also unblocks accept if no request came, so join can return.
            socket.close();
            cutOff.join();
            server = SdkTestSupport.server();
        }
    }

    @Test
    public void cancelledRequestIsNotAnsweredAndFreesItsSlot() throws Exception {
        server.register("player01", "secret1");
        final int[] answers = {0};
        // Sent without waiting, then cancelled at once with clear for the same view id and action.
        AccountHttpManager.getInstance().send(2, new HttpDataListener() {
            @Override
            public void onResult(int v, int a, Response r) {
                answers[0]++;
            }

            @Override
            public void onStateChange(int viewId, int flag, int id, long progress, long total) {
            }
        }, 1, login("player01", "secret1"));
        AccountHttpManager.getInstance().clear(2, 1);

        // The same request sent again must still be answered, which shows clear freed the slot for
        // view 2 and action 1. By then the cancelled request has had its chance to answer, and its
        // counter must still be zero.
        send(2, 1, login("player01", "secret1"));
        assertEquals(1, result.get("statecode"));
        assertEquals(0, answers[0]);
    }
}
