/*
 * Robolectric tests of the "more" screen. The first test taps each entry and checks the screen or
 * page it opens: help, about, change account, the two web documents, the album and the store
 * rating page. The second test checks that the codec dialog writes its preference at once and that
 * confirming the reboot dialog broadcasts an exit. The third test checks that send-log zips only
 * some log files and opens a mail chooser, or shows a toast when none are left. The helpers read
 * preferences, WebView URLs and label text.
 */
package com.taltavik.athome.avs.otg;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.taltavik.athome.avs.otg.utils.AppUtil;
import com.taltavik.athome.avs.otg.utils.FileUtils;
import com.taltavik.athome.avs.otg.utils.ZipUtil;
import com.taltavik.stubs.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    @Test
    public void moreScreenOpensItsPagesAndGoesBack() {
        // The more screen is reached the way a user does, through the back button of the main
        // screen.
        AppHost.prepare();
        AvsActivity main = AppHost.start();
        main.findViewById(R.id.back).performClick();
        MoreActivity more = AppHost.follow(main, MoreActivity.class);

        more.findViewById(R.id.help_view).performClick();
        // Each tap is followed to the screen it starts, then that screen's loaded URL or label is
        // checked.
        assertEquals("https://www.vendor.example/otg-help.html", loadedUrl(AppHost.follow(more, HelpActivity.class)));
        more.findViewById(R.id.aboutus_view).performClick();
        assertEquals("Version:1.0.0", text(AppHost.follow(more, AboutActivity.class), R.id.version_number));
        more.findViewById(R.id.cp_view).performClick();
        AppHost.follow(more, ChangeActivity.class);
        more.findViewById(R.id.mianze_view).performClick();
        DisclaimerActivity page = AppHost.follow(more, DisclaimerActivity.class);
        assertEquals("Privacy Policy", text(page, R.id.title));
        assertEquals("http://update.vendor.example/docs/usb-camera-livestream-privacy-policy-en.html", loadedUrl(page));
        more.findViewById(R.id.user_agreement).performClick();
        page = AppHost.follow(more, DisclaimerActivity.class);
        assertEquals("User Agreement", text(page, R.id.title));
        assertEquals("http://update.vendor.example/docs/usb-camera-livestream-useragreement-en.html", loadedUrl(page));
        more.findViewById(R.id.video_intro_view).performClick();
        assertEquals(FileUtils.getAlbumPath(more),
                AppHost.follow(more, LocalVideoActivity.class).getIntent().getStringExtra("path"));

        // Rate: without a store app the start fails and a toast says so; with one, its page opens.
        shadowOf(AppHost.app()).checkActivities(true);
        more.findViewById(R.id.rate_view).performClick();
        assertEquals("No app store is installed", ShadowToast.getTextOfLatestToast());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.taltavik.athome.avs"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.Store";
        // Registering a store activity for the exact market URI lets the second tap start it.
        shadowOf(more.getPackageManager()).addResolveInfoForIntent(market, store);
        more.findViewById(R.id.rate_view).performClick();
        assertEquals(market.getData(), shadowOf(more).getNextStartedActivity().getData());
        shadowOf(AppHost.app()).checkActivities(false);

        // Back returns to the main screen explicitly and finishes this one.
        more.findViewById(R.id.back).performClick();
        assertEquals(AvsActivity.class.getName(),
                shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        assertTrue(more.isFinishing());
    }

    @Test
    public void codecChoiceIsStoredAtOnceAndRebootNowBroadcastsExit() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(View.VISIBLE, more.findViewById(R.id.config_view).getVisibility());
        more.findViewById(R.id.config_view).performClick();
        AlertDialog codec = ShadowAlertDialog.getLatestAlertDialog();
        // Each radio button is saved as soon as it is tapped, with "success" for hard and "fail"
        // for soft, without waiting for the dialog's OK.
        codec.findViewById(R.id.rb_hard).performClick();
        assertEquals("success", prefs().getString("mediacodec", null));
        codec.findViewById(R.id.rb_soft).performClick();
        assertEquals("fail", prefs().getString("mediacodec", null));
        // Choosing a codec also leaves the stored resolution at 1.
        assertEquals(1, prefs().getInt("last_resolution", 0));

        codec.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.pump(100);
        // OK on the codec dialog opens a second, separate dialog that asks to reboot now.
        AlertDialog reboot = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(reboot != codec && reboot.isShowing());
        reboot.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.pump(100);
        boolean exitSent = false;
        for (Intent i : shadowOf(AppHost.app()).getBroadcastIntents()) {
            exitSent |= "com.taltavik.android.intent.exit".equals(i.getAction());
        }
        assertTrue(exitSent);
        assertTrue(more.isFinishing());
    }

    @Test
    public void sendLogZipsTheListedLogsAndOpensMailOrSaysThereAreNone() throws Exception {
        // Clears the zip helper's static singleton so state from another test cannot leak in.
        ReflectionHelpers.setStaticField(ZipUtil.class, "instance", null);
        Application app = AppHost.app();
        File logs = new File(AppUtil.getCachePath(app), "log");
        logs.mkdirs();
        write(new File(logs, "avs.log"));
        write(new File(logs, "ich_run_3.log"));
        // Only avs.log and the ich_run log are expected in the zip; logcat.log lies in the same
        // folder but must be left out.
        write(new File(logs, "logcat.log"));
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();

        more.findViewById(R.id.send_view).performClick();
        // Zipping runs off the main thread, so the test waits for the chooser instead of reading
        // it right away.
        Intent chooser = UpgradeTest.await(() -> shadowOf(more).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/log.zip"));
        try (ZipFile zip = new ZipFile(new File(AppUtil.getCachePath(app), "log.zip"))) {
            // Entry names keep the "log/" folder prefix.
            assertEquals(new HashSet<>(Arrays.asList("log/avs.log", "log/ich_run_3.log")),
                    zip.stream().map(ZipEntry::getName).collect(Collectors.toSet()));
        }

        // With the folder empty, the same tap must give a toast and start nothing.
        for (File f : logs.listFiles()) {
            f.delete();
        }
        ShadowToast.reset();
        more.findViewById(R.id.send_view).performClick();
        assertEquals("There are no logs to send", UpgradeTest.await(ShadowToast::getTextOfLatestToast));
        assertEquals(null, shadowOf(more).getNextStartedActivity());

        // A single new log makes sending work again, so the empty case leaves no lasting state.
        write(new File(logs, "avs.log"));
        more.findViewById(R.id.send_view).performClick();
        assertEquals(Intent.ACTION_CHOOSER, UpgradeTest.await(() -> shadowOf(more).getNextStartedActivity()).getAction());
    }

    private static void write(File f) throws IOException {
        try (FileWriter w = new FileWriter(f)) {
            w.write(f.getName() + " line\n");
        }
    }

    private static android.content.SharedPreferences prefs() {
        // The "athome_avs" preferences file holds the codec and resolution keys checked above.
        return AppHost.app().getSharedPreferences("athome_avs", Context.MODE_PRIVATE);
    }

    private static String loadedUrl(android.app.Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
