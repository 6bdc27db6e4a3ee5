/*
 * Checks the app's version-upgrade flow against the vendor server, whose answer each test sets
 * through the stub.versions system property: a forced upgrade, an optional one with a reminder
 * alarm and "don't remind", and a failed check. Two dialogs take part: the "New version"
 * AlertDialog and a custom tip dialog that holds tv_cancle, each found by scanning Robolectric's
 * shown dialogs. await pumps the looper until a supplier gives a non-null value, so the lookup
 * helpers return null to mean "not yet". Alarms are fired by sending their PendingIntent rather
 * than by waiting four hours.
 */
package com.taltavik.athome.avs.otg;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.taltavik.athome.avs.otg.common.UpdateUtils;
import com.taltavik.athome.avs.otg.utils.PrefUtils;
import com.taltavik.stubs.host.AppHost;
import com.taltavik.stubs.host.VendorServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * 14,400,000 ms; a reminder must fall within the last minute before this delay.
     */
    private static final long FOUR_HOURS = 4 * 60 * 60 * 1000L;

    @After
    public void defaultVersions() {
        // Cleared so that later tests see the server's default versions.
        System.clearProperty("stub.versions");
    }

    @Test
    public void forcedUpgradeOffersNoWayOutAndUpgradeNowDownloadsTheApkToInstall() throws Exception {
        // With the minimum raised to 2.0.0 the check is expected to take its forced form.
        versions("2.0.0", "2.0.0", "Please upgrade");
        AppHost.prepare();
        AvsActivity main = AppHost.start();

        AlertDialog check = await(UpgradeTest::upgradeAlert);
        assertEquals(main.getString(R.string.upgrade_force_content), shadowOf(check).getMessage().toString());
        // A hidden negative button and a non-cancelable dialog leave only the upgrade button.
        assertFalse(check.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
        assertFalse(shadowOf(check).isCancelable());

        Dialog tip = await(UpgradeTest::upgradeTip);
        String cid = PrefUtils.getString(main, "cid");
        // The trailing "&" checks that the cid parameter is complete, not the prefix of a longer
        // value.
        assertTrue(VendorServer.lastRequest("/api/version.php").contains("cid=" + cid + "&"));
        assertEquals(View.GONE, tip.findViewById(R.id.tv_cancle).getVisibility());
        assertFalse(shadowOf(tip).isCancelable());
        // Confirming the tip must open the store page for this package.
        tip.findViewById(R.id.tv_confirm).performClick();
        assertEquals("market://details?id=com.taltavik.athome.avs.otg",
                shadowOf(main).getNextStartedActivity().getDataString());

        // The positive button downloads the APK and then starts an install view through the app's
        // file provider.
        check.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.taltavik.athome.avs.otg.fileprovider", install.getData().getAuthority());
        File apk = new File(UpdateUtils.getApkPathDir(main) + UpdateUtils.getApkDownloadName());
        try (InputStream in = new FileInputStream(apk)) {
            // An APK is a ZIP archive, which begins with "PK".
            assertEquals("PK", new String(in.readNBytes(2), StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void optionalUpgradeShowsTheMessageLaterSetsTheAlarmAndDontRemindIsKept() throws Exception {
        // A latest above the minimum gives the optional form, which shows the server's message.
        versions("1.1.0", "1.0.0", "Sharper video");
        AppHost.prepare();
        AvsActivity main = AppHost.start();

        AlertDialog check = await(UpgradeTest::upgradeAlert);
        assertEquals("Sharper video", shadowOf(check).getMessage().toString());
        check.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Pumping lets "later" schedule its alarm before the alarm is inspected.
        AppHost.pump(100);
        // four hours later the alarm asks again
        assertAlarmInFourHours(main, 3).operation.send();
        AlertDialog again = await(UpgradeTest::upgradeAlert);
        assertEquals("Sharper video", shadowOf(again).getMessage().toString());
        // "Later" pressed on the reminder leads on to the tip dialog.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        Dialog tip = await(UpgradeTest::upgradeTip);
        assertEquals("Sharper video", ((android.widget.TextView) tip.findViewById(R.id.tv_msg)).getText().toString());
        // Cancel on the tip is the "don't remind" choice; the dialog must close.
        tip.findViewById(R.id.tv_cancle).performClick();
        assertFalse(tip.isShowing());

        int asked = VendorServer.count("/api/version.php");
        // prepare clears singletons but not preferences, so the restarted app must remember the
        // choice: once it asks the server again, 3 s pass with no tip shown.
        AppHost.prepare();
        AppHost.start();
        await(() -> VendorServer.count("/api/version.php") > asked ? true : null);
        AppHost.pump(3000);
        assertNull(upgradeTip());
    }

    @Test
    public void failedCheckSetsTheAlarm() throws Exception {
        // A path to a file that does not exist makes the version check fail.
        System.setProperty("stub.versions", new File("target/no-such-versions.properties").getAbsolutePath());
        AppHost.prepare();
        AvsActivity main = AppHost.start();
        // Waits until any alarm is scheduled; its timing and code 1 are checked next.
        await(() -> shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        int asked = VendorServer.count("/appversion/ckversion.php");
        assertAlarmInFourHours(main, 1).operation.send();
        await(() -> VendorServer.count("/appversion/ckversion.php") > asked ? true : null);
        // The retry to the other endpoint must end with the cid parameter.
        assertTrue(VendorServer.lastRequest("/appversion/ckversion.php").endsWith("cid=" + PrefUtils.getString(main, "cid")));
        // After the retry no "New version" alert may show.
        assertNull(upgradeAlert());
    }

    /**
     * The next alarm must be ELAPSED_REALTIME_WAKEUP and due in (4 h - 60 s, 4 h]: one set 2 s ago
     * gives 14,398,000 ms and passes.
     */
    private static ShadowAlarmManager.ScheduledAlarm assertAlarmInFourHours(Context context, int operationCode) {
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        long in = alarm.triggerAtTime - SystemClock.elapsedRealtime();
        assertTrue(in + " ms", in <= FOUR_HOURS && in > FOUR_HOURS - 60000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.taltavik.athome.avs.intent.action.VERSION_UPGRADE", intent.getAction());
        // The default of -1 makes a missing extra fail.
        assertEquals(operationCode, intent.getIntExtra("VERSION_UPGRADE_AGAIN_OPERATION_CODE", -1));
        return alarm;
    }

    private static void versions(String latest, String minimum, String message) throws IOException {
        // Deleted when the JVM exits; holds three key=value lines.
        File f = File.createTempFile("versions", ".properties");
        f.deleteOnExit();
        Files.write(f.toPath(), ("latest=" + latest + "\nminimum=" + minimum + "\nmessage=" + message)
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.versions", f.getAbsolutePath());
    }

    /** The showing "new version" alert of BaseActivity's check, or null. */
    private static AlertDialog upgradeAlert() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null title into "null", so untitled dialogs do not match.
            if (d instanceof AlertDialog && d.isShowing()
                    && "New version".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** The showing upgrade tip of AvsActivity's check, or null. */
    private static Dialog upgradeTip() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The tip is told apart from the alert as a non-AlertDialog that holds tv_cancle.
            if (!(d instanceof AlertDialog) && d.isShowing() && d.findViewById(R.id.tv_cancle) != null) {
                return d;
            }
        }
        return null;
    }

    /** Pumps the main looper until {@code what} gives a value (20 s at most). */
    static <T> T await(Supplier<T> what) {
        long end = System.currentTimeMillis() + 20000;
        T value;
        // The supplier is checked before each pump, so a value already present returns at once;
        // after 20 s assertNotNull fails the test.
        while ((value = what.get()) == null && System.currentTimeMillis() < end) {
            AppHost.pump(50);
        }
        assertNotNull(value);
        return value;
    }
}
