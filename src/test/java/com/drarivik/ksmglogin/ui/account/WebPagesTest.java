/*
 * Exercises the SDK's WebView screens after a logged-in start: the pay page, the forum and the
 * binding page. setUp launches the demo, starts StandInServer, registers player01 and logs in, so
 * game.events already holds one entry and later events start at index 1. Tests read the URLs the
 * pages load from the WebView shadow. js calls the pages' JavaScript bridge objects through
 * reflection, as the page's own script would. Answers go back to a page as javascript: URLs and to
 * the game as pay events.
 */
package com.drarivik.ksmglogin.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.drarivik.ksmglogin.SdkTestSupport.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.ksmglogin.SdkTestSupport;
import com.drarivik.ksmglogin.UiInstance;
import com.drarivik.ksmglogin.constant.Constant;
import com.drarivik.ksmglogin.host.SmsStoreProvider;
import com.drarivik.ksmglogin.host.StandInServer;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;
import com.drarivik.ksmglogin.ui.pay.PayActivity;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private StandInServer server;
    private SdkTestSupport.GameCallback game;
    private Activity demo;

    @Before
    public void setUp() throws Exception {
        game = new SdkTestSupport.GameCallback();
        demo = SdkTestSupport.launchDemo(game);
        server = StandInServer.start();
        server.register("player01", "secret1");
        SdkTestSupport.logInAs(game, "player01", "secret1");
    }

    @After
    public void tearDown() {
        SdkTestSupport.endSdk();
    }

    private static WebView web(Activity page) {
        return (WebView) view(page, "web_view");
    }

    /** Calls a method of the page's JavaScript object, as the page's script does. */
    private static void js(Activity page, String object, String method, String... args) throws Exception {
        Object bridge = shadowOf(web(page)).getJavascriptInterface(object);
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        // The method is matched by name and by a parameter count made up only of Strings, so the
        // bridge must declare exactly that signature.
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
        // Idles the main looper so that work the bridge posts to the UI thread has run before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Types the amount into the demo and presses its buy button. */
    private Activity payPage(String money) {
        ((EditText) view(demo, "money_edit")).setText(money);
        view(demo, "start_pay").performClick();
        Activity page = SdkTestSupport.nextScreen();
        assertTrue(page instanceof PayActivity);
        return page;
    }

    @Test
    public void payPageOpensWithThePlayersOrderAndCookie() {
        // An amount of 5 typed into the demo appears as money=500 in the URL, next to the passport
        // and the demo's cpparam.
        String url = shadowOf(web(payPage("5"))).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://m.pay.example/assistant/v2/index.html?passport=player01&cpparam=sfsafsxasfadfa12341dsaf&money=500&"));
        assertTrue(url, url.contains("&sid=20&"));
        // The pay host gets a mutk cookie taken from Constant.UTK.
        assertTrue(CookieManager.getInstance().getCookie("https://m.pay.example").contains("mutk=" + Constant.UTK));

        // An empty amount is passed on as it is.
        url = shadowOf(web(payPage(""))).getLastLoadedUrl();
        assertTrue(url, url.contains("&money=&"));

        // A game's own order data keeps its reserved characters inside its parameter.
        KSGameSdkManager.getInstance().pay("order=7&vip=1", "500", "20", "测试名称");
        url = shadowOf(web(SdkTestSupport.nextScreen())).getLastLoadedUrl();
        assertTrue(url, url.contains("&cpparam=order%3D7%26vip%3D1&money=500&"));
    }

    @Test
    public void pageReportsPayResults() throws Exception {
        Activity page = payPage("5");
        // Code 1 reports pay:true and code 0 reports pay:false, in call order after the login
        // event at index 0.
        js(page, "androidExternal", "onPayCompleted", "{\"code\":\"1\",\"type\":\"alipay\"}");
        js(page, "androidExternal", "onPayCompleted", "{\"code\":\"0\",\"type\":\"alipay\"}");
        assertEquals("pay:true", game.events.get(1));
        assertEquals("pay:false", game.events.get(2));
    }

    @Test
    public void alipayStandInAnswersUnpaid() throws Exception {
        js(payPage("5"), "androidExternal", "callAlipay", "order=1");
        ShadowLooper.idleMainLooper();
        assertEquals("pay:false", game.events.get(1));
    }

    @Test
    public void closepayPageClosesWithSuccess() {
        Activity page = payPage("5");
        // Calls onPageStarted directly with a URL ending in closepay; that alone reports pay:true
        // and finishes the page.
        shadowOf(web(page)).getWebViewClient().onPageStarted(web(page), "https://m.pay.example/closepay", null);
        assertEquals("pay:true", game.events.get(1));
        assertTrue(page.isFinishing());
    }

    @Test
    public void forumOpensOnItsSignedUrlAndBackWalksItsHistory() {
        UiInstance.getInstance().activeView(5, null, null, demo);
        Activity forum = SdkTestSupport.nextScreen();
        String url = shadowOf(web(forum)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://m.wan.example/bbs/game?") && url.contains("sign=")
                && url.contains("uid=" + Constant.UID));

        // Two history entries give the WebView a page to go back to, so back calls goBack once and
        // leaves the activity open.
        shadowOf(web(forum)).pushEntryToHistory(url);
        shadowOf(web(forum)).pushEntryToHistory("https://m.wan.example/bbs/thread/1");
        forum.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web(forum)).getGoBackInvocations());
        assertTrue(!forum.isFinishing());
    }

    private Activity bindingPage() {
        // The extra values that activeView passes on to the binding screen: source, resetpsw and
        // tipsid.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("source", "2550");
        param.put("resetpsw", false);
        param.put("tipsid", 3);
        UiInstance.getInstance().activeView(7, param, null, demo);
        Activity page = SdkTestSupport.nextScreen();
        assertTrue(page instanceof BindingWebAcitivity);
        return page;
    }

    @Test
    public void bindingPageGetsTheCodeOfTheProvidersSmsOnce() throws Exception {
        // install returns the message store that receive writes into, which the binding page
        // watches for the code.
        SmsStoreProvider phone = SmsStoreProvider.install();
        Activity page = bindingPage();
        String url = shadowOf(web(page)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://m.wan.example/user/bind2?") && url.contains("sign="));

        // Starts the watch for a code, naming onCode as the page function that the result is
        // passed to.
        js(page, "jsInterface", "startbindingCallback", "{}", "onCode");
        phone.receive(page, "106900000000", "您的验证码是123456，请勿告诉他人");
        SdkTestSupport.waitFor(() -> shadowOf(web(page)).getLastLoadedUrl().startsWith("javascript:onCode("));
        // The six-digit code is taken from the message text and passed to onCode as securitycode
        // inside a JSON argument.
        assertTrue(shadowOf(web(page)).getLastLoadedUrl().contains("\"securitycode\":\"123456\""));

        // Neither the inbox change of that SMS nor an SMS from another number reaches the page.
        web(page).loadUrl("about:blank");
        phone.receive(page, "10086", "您的验证码是999999");
        // Real sleeps and main-looper idling give any observer or delayed post from the second
        // message time to run before the check.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals("about:blank", shadowOf(web(page)).getLastLoadedUrl());

        // Reset first, so the assertion sees only the value the callback sets.
        Constant.BIND_PHONE_CODE = 0;
        js(page, "jsInterface", "bindingCallback", "{\"datas\":{\"message\":\"绑定成功\",\"state\":\"1\"}}");
        assertEquals(1, Constant.BIND_PHONE_CODE);
        page.finish();
    }

    @Test
    public void keyboardInLandscapeFillsThePagesFields() throws Exception {
        // In landscape, startKeyboard opens KSCustInputActivity for the field the JSON describes.
        RuntimeEnvironment.setQualifiers("+land");
        Activity page = bindingPage();
        js(page, "jsInterface", "startKeyboard",
                "{\"data\":{\"describe\":[{\"keys\":\"phonenum\",\"content\":\"\",\"hint\":\"手机号\"}]}}", "onInput");
        // Peeked rather than consumed, so nextScreen still gets the activity and the request
        // intent can be used to deliver the result.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity input = SdkTestSupport.nextScreen();
        assertTrue(input instanceof KSCustInputActivity);

        ((TextView) view(input, "edit_text")).setText("13800000000");
        view(input, "commit_button").performClick();
        // The input screen's result code and intent are handed to the page by hand, as the result
        // of the request it started.
        shadowOf(page).receiveResult(request, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        ShadowLooper.idleMainLooper();

        String call = shadowOf(web(page)).getLastLoadedUrl();
        // The typed number reaches the page through the onInput function named in the
        // startKeyboard call.
        assertTrue(call, call.startsWith("javascript:onInput(") && call.contains("13800000000"));
    }
}
