/*
 * Runs the startup licence check, the activation dialog and the login request body against AppHost
 * and VendorServer. Each test begins with AppHost.prepare(). VendorServer records the last request
 * body for each path, and the tests read these back by the OBTAIN and VERIFY paths. await pumps
 * the main looper, so server answers delivered in the background reach the UI before the asserts.
 * Tests that stop the server restart it in a finally block, so later tests still have one.
 */
package com.taltavik.athome.avs.otg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltavik.athome.avs.otg.common.Constants;
import com.taltavik.athome.avs.otg.utils.CommonUtil;
import com.taltavik.athome.avs.otg.utils.PrefUtils;
import com.taltavik.rvs.streamer.Streamer;
import com.taltavik.stubs.host.AppHost;
import com.taltavik.stubs.host.VendorServer;
import com.torralia.viewer.http.UserHttpApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The startup licence check, the activation code dialog and the QR panel behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    /**
     * These are the request paths under which VendorServer records bodies. ActiveActivityTest
     * imports VERIFY as well.
     */
    static final String OBTAIN = "/custom/device/imei/obtainsymbol";
    static final String VERIFY = "/custom/device/imei/verifylicense";

    @Test
    public void startupCheckIsRefusedAndAppGoesOnUnactivated() throws Exception {
        AppHost.prepare();
        AppHost.attachCamera();
        // A fixed ANDROID_ID lets the device_id in the obtain request be compared exactly below.
        Settings.Secure.putString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60");
        // It is set to true first, so the later assertFalse shows that the refusal switched it
        // off.
        Streamer.isAutoAuth = true; // the SDK's default in a fresh process
        File conf = new File(MyAvsHelper.getInstance(AppHost.app()).getConfigPath(), "conf");
        // A subfolder makes conf non-empty, so its disappearance later shows that everything
        // inside it was deleted too.
        new File(conf, "old").mkdirs();
        assertTrue(conf.exists());

        // follow starts at LoadingActivity and returns the AvsActivity it moves on to.
        AvsActivity main = AppHost.follow(Robolectric.buildActivity(LoadingActivity.class).setup().get(), AvsActivity.class);
        // The waiting dialog is picked out by its getSymbol message, because other dialogs may
        // also be in the shown list.
        Dialog wait = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog
                && main.getString(R.string.getSymbol).equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage())))
                .findFirst().orElse(null);
        assertNotNull("waiting dialog", wait);
        // The dialog stays up until the server answer is handled. 15 s bounds that wait.
        await(() -> !wait.isShowing(), 15000);
        // The id line must read "CID: " followed by digits only, which shows it was filled in
        // after the answer.
        await(() -> StartupTest.text(main, R.id.cid_show).matches("CID: \\d+"), 5000);

        JsonObject req = JsonParser.parseString(VendorServer.lastRequest(OBTAIN)).getAsJsonObject();
        assertEquals(Constants.APPID, req.get("app_id").getAsString());
        assertEquals(Constants.COMPANYID, req.get("company_id").getAsString());
        assertEquals("5f3c9a1e7b2d4c60", req.get("device_id").getAsString());
        assertEquals(CommonUtil.getMacAddress(main), req.get("mac").getAsString());
        // The "SYMBOL" preferences keep the exact request text under "content" and the server
        // reply under "callback". The reply's code must be the refusal code.
        SharedPreferences symbol = main.getSharedPreferences("SYMBOL", Context.MODE_PRIVATE);
        assertEquals(VendorServer.lastRequest(OBTAIN), symbol.getString("content", null));
        JsonObject answer = JsonParser.parseString(symbol.getString("callback", "")).getAsJsonObject();
        assertEquals(VendorServer.REFUSED, answer.get("code").getAsString());

        // The default is true, so false here means the key was actually stored as false.
        assertFalse(PrefUtils.getBoolean(main, "have_actived", true));
        assertFalse(Streamer.isAutoAuth);
        assertFalse("SDK conf folder cleared", conf.exists());
        // Even after the refusal the camera opens, and the log under the external files folder
        // records "initRecord".
        await(() -> ((UvcMediaSurfaceView) main.findViewById(R.id.cameraView)).getUVCCamera() != null, 5000);
        File log = new File(main.getExternalFilesDir("/AVS_" + main.getPackageName()), "log/avs.log");
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("initRecord"));
    }

    @Test
    public void withNoLicenceServerTheErrorDialogClosesTheApp() {
        AppHost.prepare();
        // Without a server the startup request fails, which leads to the active_error dialog.
        VendorServer.stop();
        try {
            AvsActivity main = AppHost.start();
            await(() -> errorDialog(main) != null, 10000);
            AlertDialog error = errorDialog(main);
            // The app keeps running while the dialog is shown. Only the positive button makes it
            // finish, once the click's work has been pumped.
            assertFalse(main.isFinishing());
            error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.pump(100);
            assertTrue(main.isFinishing());
        } finally {
            VendorServer.start();
        }
    }

    @Test
    public void activationCodeIsCheckedAndRefused() {
        AppHost.prepare();
        AvsActivity main = AppHost.start();
        main.findViewById(R.id.tv_active_code).performClick();
        AppHost.pump(300);
        // The dialog is found by its fragment tag. Its title and code row show it opened in
        // activation-code mode.
        MyActiveFragment dialog = (MyActiveFragment) main.getFragmentManager().findFragmentByTag("MyActiveFragment");
        View view = dialog.getView();
        assertEquals(main.getString(R.string.active_code), ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_active_code).getVisibility());
        EditText code = view.findViewById(R.id.edt_license);
        View submit = view.findViewById(R.id.tv_submit);

        // An empty field gives the input_activi_code toast.
        submit.performClick();
        assertEquals(main.getString(R.string.input_activi_code), ShadowToast.getTextOfLatestToast());
        // Trimmed, this is 15 characters. It is refused locally with a length toast, and
        // count(VERIFY) staying 0 shows no request went out.
        code.setText("  ABCD1234EFGH567  ");
        submit.performClick();
        assertEquals("请输入16位激活码", ShadowToast.getTextOfLatestToast());
        assertEquals(0, VendorServer.count(VERIFY));

        // This is 16 characters after trimming. Focus is cleared first, so the later hasFocus
        // shows that the server refusal moved focus back to the field.
        code.setText(" ABCD1234EFGH5678 ");
        code.clearFocus();
        assertFalse(code.hasFocus());
        submit.performClick();
        await(() -> main.getString(R.string.active_error_msg).equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The licence sent to the server is the trimmed text.
        assertEquals("ABCD1234EFGH5678", JsonParser.parseString(VendorServer.lastRequest(VERIFY))
                .getAsJsonObject().get("license").getAsString());
        assertTrue(code.hasFocus());

        // With no answer at all, the toast switches to has_other_activi.
        VendorServer.stop(); // no answer: the other refusal
        try {
            submit.performClick();
            await(() -> main.getString(R.string.has_other_activi).equals(ShadowToast.getTextOfLatestToast()), 10000);
        } finally {
            VendorServer.start();
        }
        // The default here is false, so this only shows the refusals never stored true.
        assertFalse(PrefUtils.getBoolean(main, "have_actived", false));

        // The refused code leaves the startup answer alone: the purchase page still opens.
        view.findViewById(R.id.iv_close_dialog).performClick();
        AppHost.pump(300);
        main.findViewById(R.id.create_qrcode).performClick();
        AppHost.pump(300);
        // The same fragment instance now shows the web panel, so its view is read again after the
        // close.
        WebView web = dialog.getView().findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://pay.example/payspage/foreign/otg-purchase.html?"));
    }

    @Test
    public void accountAndPasswordGoIntoTheRequestJsonAsTyped() throws Exception {
        // A one-element array lets the anonymous subclass hand the body out.
        String[] sent = new String[1];
        // Overriding doRequest captures the request body with no network. Returning null ends the
        // call there.
        new UserHttpApi() {
            @Override
            protected String doRequest(String content, String url) {
                sent[0] = content;
                return null;
            }
        }.login("ann\"o@example.com", "pa\\ss\"word", "3749586300", 1, Constants.COMPANYID, Constants.APPID);
        // The quotes and the backslash parse back unchanged, which shows they were escaped in the
        // JSON rather than breaking it.
        JsonObject req = JsonParser.parseString(sent[0]).getAsJsonObject();
        assertEquals("ann\"o@example.com", req.get("account").getAsString());
        assertEquals("pa\\ss\"word", req.get("password").getAsString());
        assertEquals(Constants.APPID, req.get("appid").getAsString());
    }

    private static AlertDialog errorDialog(AvsActivity main) {
        // Only a dialog that is still showing and titled active_error counts. Otherwise the result
        // is null, which await polls for.
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d instanceof AlertDialog
                && main.getString(R.string.active_error).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                .findFirst().orElse(null);
    }

    /** Pumps the main looper until the condition holds, failing after {@code millis}. */
    static void await(BooleanSupplier condition, long millis) {
        // pumpUntil returns false on timeout, and that turns into a failure carrying the limit in
        // its message.
        assertTrue("condition not met in " + millis + " ms", AppHost.pumpUntil(condition, millis));
    }
}
