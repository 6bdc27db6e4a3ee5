/*
 * Drives the activation wizard (ActiveActivity) and ActiveFragment through their steps. In step 2
 * the USB monitor registers about 2 s after "next", then the preview opens. "Yes" releases the
 * camera and shows step 3 for the code, while "No" shows a hint with an exit. Private fields such
 * as mUVCCamera, mPreviewThread and LocalBroadcastManager's mReceivers are read by reflection, so
 * renaming them breaks these tests. The last two tests tear things down before the delay, or
 * before the camera arrives, and check that nothing is opened or left registered afterwards.
 */
package com.taltavik.athome.avs.otg;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonParser;
import com.taltavik.stubs.host.AppHost;
import com.taltavik.stubs.host.VendorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import static com.taltavik.athome.avs.otg.ActivationTest.VERIFY;
import static com.taltavik.athome.avs.otg.ActivationTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The activation wizard, started by an intent. */
@RunWith(RobolectricTestRunner.class)
public class ActiveActivityTest {

    @Test
    public void wizardPreviewsTheCameraThenRefusesTheCode() {
        AppHost.prepare();
        AppHost.attachCamera();
        // setup() runs the activity through create, start and resume.
        ActiveActivity wizard = Robolectric.buildActivity(ActiveActivity.class).setup().get();

        wizard.findViewById(R.id.tv_nextstep).performClick();
        // The waiting dialog is already showing as the click returns, before any camera is open.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.layout_step2).getVisibility());
        // The looper runs on a virtual clock. Nothing is open at 1.9 s and the camera is open by
        // 2.1 s, which brackets the registration delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull("USB monitor registers after 2 s", camera(wizard));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotNull(camera(wizard));
        // A non-null mPreviewThread means the preview is running, and the waiting dialog has
        // closed with it.
        assertNotNull("previewing", ReflectionHelpers.getField(camera(wizard), "mPreviewThread"));
        assertFalse(wait.isShowing());

        // "Yes" swaps step 2 for step 3 and releases the camera, leaving mUVCCamera null.
        wizard.findViewById(R.id.tv_yes).performClick();
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.layout_step3).getVisibility());
        assertEquals(View.GONE, wizard.findViewById(R.id.layout_step2).getVisibility());
        assertNull(camera(wizard));

        wizard.findViewById(R.id.tv_submit).performClick();
        assertEquals(wizard.getString(R.string.input_activi_code), ShadowToast.getTextOfLatestToast());
        ((EditText) wizard.findViewById(R.id.edt_license)).setText("ABCD1234EFGH5678");
        wizard.findViewById(R.id.tv_submit).performClick();
        // The server refuses the code, and the wizard stays open for another try.
        await(() -> wizard.getString(R.string.active_error_msg).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("ABCD1234EFGH5678", JsonParser.parseString(VendorServer.lastRequest(VERIFY))
                .getAsJsonObject().get("license").getAsString());
        assertFalse(wizard.isFinishing());
    }

    @Test
    public void noLeadsToTheHintAndExitCancels() {
        AppHost.prepare();
        ActiveActivity wizard = Robolectric.buildActivity(ActiveActivity.class).setup().get();
        wizard.findViewById(R.id.tv_no).performClick();
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.layout_hint).getVisibility());
        wizard.findViewById(R.id.tv_exit).performClick();
        // A result code of 0 is Activity.RESULT_CANCELED.
        assertEquals(0, shadowOf(wizard).getResultCode());
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void leavingWhileTheMonitorWaitsOpensNoCamera() {
        AppHost.prepare();
        AppHost.attachCamera();
        ActivityController<ActiveActivity> controller = Robolectric.buildActivity(ActiveActivity.class).setup();
        controller.get().findViewById(R.id.tv_nextstep).performClick();
        // The activity is destroyed before the 2 s delay ends. Idling past the delay then shows
        // that the delayed step opens no camera.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull(camera(controller.get()));
    }

    @Test
    public void fragmentYesLeadsToTheCodeAndExitClosesTheMainScreen() {
        AppHost.prepare();
        AvsActivity main = AppHost.start();
        ActiveFragment fragment = new ActiveFragment();
        // commitNow attaches the fragment synchronously, so getView() is ready on the next line.
        main.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View view = fragment.getView();
        view.findViewById(R.id.tv_yes).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_step3).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.layout_step2).getVisibility());
        // In the fragment, exit finishes the host activity.
        view.findViewById(R.id.tv_exit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void fragmentViewGoneLeavesCameraAndLicenceResultAlone() {
        AppHost.prepare();
        // The host is a bare Activity, so nothing but the fragment could open the camera.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActiveFragment fragment = new ActiveFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        host.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        // The camera is attached only after the fragment is removed. The 500 ms pump gives any
        // attach handling time to run.
        AppHost.attachCamera();
        AppHost.pump(500);
        assertNull(ReflectionHelpers.getField(fragment, "mUVCCamera"));
        // LocalBroadcastManager keys its registrations by receiver, so a missing key means the
        // receiver is no longer registered.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(host), "mReceivers");
        assertFalse(receivers.containsKey(fragment.licenseResultReceiver));
    }

    /**
     * mUVCCamera is read by name. It is null whenever no camera is held.
     */
    private static Object camera(ActiveActivity wizard) {
        return ReflectionHelpers.getField(wizard, "mUVCCamera");
    }
}
