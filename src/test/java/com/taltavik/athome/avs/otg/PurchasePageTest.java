package com.taltavik.athome.avs.otg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.provider.Settings;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.taltavik.athome.avs.otg.bean.ResBeanGetSymbol;
import com.taltavik.athome.avs.otg.command.JsonSerializer;
import com.taltavik.athome.avs.otg.http.HttpRequestAddress;
import com.taltavik.athome.avs.otg.web.JSBridgeWebChromeClient;
import com.taltavik.stubs.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import static com.taltavik.athome.avs.otg.ActivationTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The purchase page (MyActiveFragment type "3"), played by calling its JS bridge as the page would. */
@RunWith(RobolectricTestRunner.class)
public class PurchasePageTest {
    /**
     * The purchase page URL up to its query; the test reads the parameters after the "?".
     */
    private static final String PAGE = "https://pay.example/payspage/foreign/otg-purchase.html?";
    /**
     * Created by the first openPage of a test and reused by later calls in the same test.
     */
    private AvsActivity main;

    @Test
    public void pageOpensWithTheDeviceSessionToken() {
        // A known ANDROID_ID lets the test check the device_id claim in the session token.
        Settings.Secure.putString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60");
        WebView web = openPage();
        View view = dialog().getView();
        assertEquals(main.getString(R.string.active_secretkey), ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_web_container).getVisibility());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(PAGE));
        Uri uri = Uri.parse(url);
        assertEquals("http://info.vendor.example", uri.getQueryParameter("info_host"));
        assertEquals("YOUR_COMPANY_ID", uri.getQueryParameter("company_id"));

        ResBeanGetSymbol.Desc desc = JsonSerializer.deSerialize(main.getSharedPreferences("SYMBOL", Context.MODE_PRIVATE)
                .getString("callback", null), ResBeanGetSymbol.class).getDesc();
        // session_id is a JWT signed with an HMAC key made from the secret_key in the stored
        // "SYMBOL" callback JSON, so parsing with that key also verifies the signature.
        Claims claims = Jwts.parserBuilder().setSigningKey(Keys.hmacShaKeyFor(desc.getSecret_key().getBytes())).build()
                .parseClaimsJws(uri.getQueryParameter("session_id")).getBody();
        assertEquals("YOUR_COMPANY_ID", claims.get("company_id"));
        assertEquals("YOUR_APP_ID", claims.get("app_id"));
        assertEquals("5f3c9a1e7b2d4c60", claims.get("device_id"));
        assertEquals(desc.getMid(), claims.get("mid"));
        assertFalse("no mac: the phone hides it (02:00:00:00:00:00)", claims.containsKey("mac"));
        // days holds hours. The token expires 240 h after signing, and a few milliseconds later
        // the truncated difference may already be 239, hence the range.
        long days = TimeUnit.MILLISECONDS.toHours(claims.getExpiration().getTime() - System.currentTimeMillis());
        assertTrue("expires in 10 days: " + days + " h", days >= 239 && days <= 240);
    }

    @Test
    public void withoutPlayStoreOrPayBackendThePageGetsNoPriceAndNoOrder() {
        WebView web = openPage();
        // The call format is the callback id, a slash, the bridge method, "?" and JSON arguments.
        page(web, "8c1f2e0a-1b2c/obtainAppStorePrice?[{\"product_key\":\"otg_lifetime\"}]");
        AppHost.pump(1000); // the billing client connects and answers unavailable
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(PAGE));
        // Advances the main looper by 10 s so the price timeout fires. The answer then comes back
        // as a javascript: URL that calls onSuccess with code -1 and echoes the product_key.
        shadowOf(main.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10)); // the price timeout
        String told = shadowOf(web).getLastLoadedUrl();
        assertTrue(told, told.startsWith("javascript:jKanjia.onSuccess('8c1f2e0a\\u002d1b2c', '{\"code\":-1,"));
        assertTrue(told, told.contains("\"product_key\":\"otg_lifetime\""));
        page(web, "abc/obtainAppStorePrice?[{\"product_key\":\"otg_lifetime\"}]"); // an id of letters only
        shadowOf(main.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        told = shadowOf(web).getLastLoadedUrl();
        assertTrue(told, told.startsWith("javascript:jKanjia.onSuccess('abc', "));

        // With no pay backend reachable, the order cannot be created and a toast says so within 10
        // s.
        page(web, "9d2a/buyCloudServiceByMoney?{\"pay_platform\":5,\"product_id\":\"p1\",\"product_key\":\"otg_lifetime\",\"region_id\":1}");
        await(() -> main.getString(R.string.create_orderid_fail).equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void payResultClosesThePageAndOnlyAPaymentAsksForARestart() {
        WebView web = openPage();
        // Status 0 only closes the page; no restart dialog may follow.
        page(web, "1/otgPayResult?{\"status\":0}");
        AppHost.pump(2000);
        assertFalse(pageShown());
        assertNull("no restart dialog", restartDialog());

        web = openPage();
        page(web, "2/otgPayResult?{\"status\":1}");
        AppHost.pump(1000);
        assertFalse(pageShown());
        // After status 1 the activation code and secret key views are hidden on the main screen.
        assertEquals(View.GONE, main.findViewById(R.id.tv_active_code).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_active_secretkey).getVisibility());
        assertNull("restart dialog waits 1.5 s", restartDialog());
        await(() -> restartDialog() != null, 3000);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the screen started before
        }
        // Confirming restarts through ProcessPhoenix, whose first restart intent is the loading
        // screen.
        restartDialog().findViewById(R.id.tv_confirm).performClick();
        Intent rebirth = shadowOf(main).getNextStartedActivity();
        assertEquals(ProcessPhoenix.class.getName(), rebirth.getComponent().getClassName());
        ArrayList<Intent> next = rebirth.getParcelableArrayListExtra("phoenix_restart_intents");
        assertEquals(LoadingActivity.class.getName(), next.get(0).getComponent().getClassName());
    }

    @Test
    public void backAndCloseDismissThePage() {
        openPage();
        // The close button dismisses the page whatever its history.
        dialog().getView().findViewById(R.id.iv_close_dialog).performClick();
        AppHost.pump(300);
        assertFalse(pageShown());

        WebView web = openPage();
        shadowOf(web).setCanGoBack(true); // the page went on to a second page
        dialog().getView().findViewById(R.id.iv_back).performClick();
        AppHost.pump(300);
        // With history, back goes back exactly once and the page stays open; without history, the
        // same button closes it.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(pageShown());
        shadowOf(web).setCanGoBack(false);
        dialog().getView().findViewById(R.id.iv_back).performClick();
        AppHost.pump(300);
        assertFalse(pageShown());
    }

    @Test
    public void anInvalidCertificateNeverLoadsThePage() {
        WebView web = openPage();
        boolean[] answer = new boolean[2]; // proceeded, cancelled
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = true;
            }

            @Override
            public void cancel() {
                answer[1] = true;
            }
        };
        // The SSL error is fed straight to the page's WebViewClient. Even after the dialog's
        // positive button, the handler must get cancel and never proceed.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler,
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, PAGE));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.pump(100);
        assertFalse("proceeded", answer[0]);
        assertTrue("cancelled", answer[1]);
    }

    @Test
    public void progressWithoutTitleViewsDoesNotCrash() {
        new JSBridgeWebChromeClient().onProgressChanged(new WebView(AppHost.app()), 100); // setTitle is optional
    }

    @Test
    public void payUrlsWithoutATestBase() {
        // The pay endpoints must keep their fixed path endings.
        HttpRequestAddress urls = HttpRequestAddress.getInstance();
        assertTrue(urls.payforpointUrl().endsWith("/payforpoint"));
        assertTrue(urls.payforcardUrl().endsWith("/payforcard"));
        assertTrue(urls.AndroidPayToken().endsWith("/token"));
        assertTrue(urls.AndroidPayCheckouts().endsWith("/checkouts"));
    }

    /** Starts the app (on first use) and taps create_qrcode, as an unactivated user opens the purchase page. */
    private WebView openPage() {
        // The app is prepared and started only on first use in a test; later calls reopen the page
        // on the same main screen.
        if (main == null) {
            AppHost.prepare();
            main = AppHost.start();
        }
        main.findViewById(R.id.create_qrcode).performClick();
        // The page is shown asynchronously, so the looper is pumped before checking.
        AppHost.pump(300);
        assertTrue(pageShown());
        return dialog().getView().findViewById(R.id.webview);
    }

    private MyActiveFragment dialog() {
        // Null until the fragment has been shown under the "MyActiveFragment" tag.
        return (MyActiveFragment) main.getFragmentManager().findFragmentByTag("MyActiveFragment");
    }

    private boolean pageShown() {
        // isAdded is also checked, because a dismissed fragment may still be found.
        return dialog() != null && dialog().isAdded();
    }

    private Dialog restartDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog counts only if it is showing, has a confirm button and shows the
        // restart message; any other dialog gives null.
        return d != null && d.isShowing() && d.findViewById(R.id.tv_confirm) != null
                && main.getString(R.string.restart_msg).equals(((TextView) d.findViewById(R.id.tv_msg)).getText().toString())
                ? d : null;
    }

    /** What the page does: a prompt "http://jsbridge/JSBridge:uuid/method?json" that the chrome client intercepts. */
    private static void page(WebView web, String call) {
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), "http://jsbridge/JSBridge:" + call, "", result);
    }
}
