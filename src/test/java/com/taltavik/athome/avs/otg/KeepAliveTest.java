/*
 * Robolectric tests of keeping the app alive with a separate ":daemon" process. The process list
 * is faked through the shadow ActivityManager, and the tests watch started services, started
 * activities, broadcasts and a faked pid. The flow under test runs as follows: with a camera
 * attached, the heartbeat starts the daemon service when no daemon process is listed. The daemon
 * goes to the foreground, kills the app's process and later relaunches the loading screen.
 * Confirming exit broadcasts a heartbeat stop, and the daemon then stops itself. Other tests cover
 * the restart broadcast, a heartbeat that finds the daemon already running, and boot start behind
 * a preference.
 */
package com.taltavik.athome.avs.otg;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.taltavik.athome.avs.otg.service.AvsDaemonService;
import com.taltavik.athome.avs.otg.service.HeartbeatHandler;
import com.taltavik.athome.avs.otg.utils.PrefUtils;
import com.taltavik.stubs.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    /**
     * Process names are this package name, optionally followed by ":daemon".
     */
    private static final String APP = "com.taltavik.athome.avs.otg";

    @Test
    public void cameraStartsTheDaemonWhichRestartsTheGoneAppAndStopsOnExit() throws Exception {
        // A fixed pid lets the test see later, through wasKilled, that the daemon killed the app's
        // process.
        ShadowProcess.setPid(4321);
        AppHost.prepare();
        AppHost.attachCamera();
        AvsActivity main = AppHost.start();
        Application app = AppHost.app();
        // Robolectric lists only the app's own process, so the heartbeat finds no ":daemon" and starts it.
        Intent start = UpgradeTest.await(() -> shadowOf(app).getNextStartedService());
        assertEquals(AvsDaemonService.class.getName(), start.getComponent().getClassName());

        // The app's process is gone: the system lists only the daemon's.
        processes(APP + ":daemon");
        // Drains the queue of started activities, so the next one read is the daemon's relaunch
        // and not an earlier screen.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops the screens started so far
        }
        // The daemon is built from the very intent the heartbeat sent; startCommand passes flags 0
        // and start id 1.
        AvsDaemonService daemon =
                Robolectric.buildService(AvsDaemonService.class, start).create().startCommand(0, 1).get();
        assertEquals(11111, shadowOf(daemon).getLastForegroundNotificationId());
        assertEquals("PROTECT_ID", shadowOf(daemon).getLastForegroundNotification().getChannelId());
        // The kill happens on another thread, so the test polls every 20 ms and fails once 10 s
        // have passed without it.
        for (long end = System.currentTimeMillis() + 10000; !ShadowProcess.wasKilled(4321); ) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        long killedAt = SystemClock.uptimeMillis();
        Intent restart = UpgradeTest.await(() -> shadowOf(app).getNextStartedActivity());
        // The relaunch must come no sooner than 2000 ms of uptime after the kill was seen.
        assertTrue(SystemClock.uptimeMillis() - killedAt >= 2000);
        assertEquals(LoadingActivity.class.getName(), restart.getComponent().getClassName());
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.pump(500);
        assertTrue(main.isFinishing());
        boolean stopSent = false;
        // Any heartbeat broadcast whose "stop" extra is true counts; other broadcasts are ignored.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            stopSent |= "com.taltavik.android.intent.app_heartbeat".equals(i.getAction())
                    && i.getBooleanExtra("stop", false);
        }
        assertTrue(stopSent);
        assertTrue(shadowOf(daemon).isStoppedBySelf());
        assertTrue(shadowOf(daemon).isForegroundStopped());
    }

    @Test
    public void daemonRelaunchesOnRestartBroadcastUntilDestroyed() throws Exception {
        processes(APP, APP + ":daemon");
        Application app = AppHost.app();
        ServiceController<AvsDaemonService> daemon = Robolectric.buildService(AvsDaemonService.class).create();
        app.sendBroadcast(new Intent("com.taltavik.athome.avs.otg.restart"));
        AppHost.pump(100);
        assertEquals(LoadingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The private watcher thread is fetched by reflection so the test can prove that
        // destroying the service ends it, waiting at most 2 s.
        Thread watcher = ReflectionHelpers.getField(daemon.get(), "watchThread");
        daemon.destroy();
        watcher.join(2000);
        assertFalse(watcher.isAlive());
        // The same broadcast after destroy must start nothing, so the receiver has to go away with
        // the service.
        app.sendBroadcast(new Intent("com.taltavik.athome.avs.otg.restart"));
        AppHost.pump(100);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void heartbeatLeavesARunningDaemonAlone() {
        // The daemon process is already listed, so a heartbeat run of 500 ms must not start the
        // service again.
        processes(APP, APP + ":daemon");
        HeartbeatHandler heartbeat = new HeartbeatHandler(AppHost.app());
        heartbeat.startHeartbeat();
        AppHost.pump(500);
        heartbeat.stopHeartbeat();
        assertNull(shadowOf(AppHost.app()).getNextStartedService());
    }

    @Test
    public void bootStartsTheAppOnlyWhenBootStartIsOn() {
        Application app = AppHost.app();
        // The "bootcompleted" preference is unset at first, so a boot broadcast alone starts no
        // screen.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.pump(100);
        assertNull(shadowOf(app).getNextStartedActivity());

        PrefUtils.putBoolean(app, "bootcompleted", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.pump(100);
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Fakes the running processes; each one gets a pid of 100 plus its index and the package list
     * holding only this package, so ("APP", "APP:daemon") gives pids 100 and 101, and no names
     * gives an empty list.
     */
    private static void processes(String... names) {
        ActivityManager.RunningAppProcessInfo[] list = new ActivityManager.RunningAppProcessInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            list[i] = new ActivityManager.RunningAppProcessInfo(names[i], 100 + i, new String[]{APP});
        }
        ActivityManager am = (ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(names.length == 0 ? Collections.emptyList() : Arrays.asList(list));
    }
}
