/*
 * Robolectric tests for the screen that edits the device name and account. The first test reaches
 * the screen from the main screen through the "more" screen. It checks that the four fields start
 * with the values of the Streamer SDK singleton, then saves new values and follows them into the
 * SDK, onto the main screen and across a fresh start. The second test feeds invalid rows to one
 * screen instance and checks that each is refused. The helpers fill the fields and tap save, or
 * read a label's text.
 */
package com.taltavik.athome.avs.otg;

import android.app.Activity;
import android.widget.TextView;

import com.taltavik.rvs.streamer.Streamer;
import com.taltavik.stubs.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChangeActivityTest {

    @Test
    public void changedCredentialsReachTheSdkAndMainScreenAndSurviveRestart() {
        // prepare is called before each start; calling it again later and starting a new main
        // screen is how the test checks that the saved values persist.
        AppHost.prepare();
        AvsActivity main = AppHost.start();
        main.findViewById(R.id.back).performClick();
        MoreActivity more = AppHost.follow(main, MoreActivity.class);
        more.findViewById(R.id.cp_view).performClick();
        ChangeActivity change = AppHost.follow(more, ChangeActivity.class);
        // Read from the SDK before any save, so the field values can be compared with what the
        // screen was filled from; the one password fills both password fields.
        Streamer sdk = Streamer.getStreamer();
        String[] account = sdk.getUserNameAndPwd();
        assertEquals(sdk.getDeviceName(), text(change, R.id.athome_servername));
        assertEquals(account[0], text(change, R.id.athome_user_name));
        assertEquals(account[1], text(change, R.id.athome_user_pass));
        assertEquals(account[1], text(change, R.id.athome_user_pass_again));

        save(change, "Cam_1", "user9", "abc123", "abc123");
        assertEquals("Changes saved", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        assertEquals("Cam_1", sdk.getDeviceName());
        assertArrayEquals(new String[]{"user9", "abc123"}, sdk.getUserNameAndPwd());
        // The main screen is updated asynchronously, so the looper is pumped before its labels are
        // read.
        AppHost.pump(300);
        assertShows(main, "Cam_1", "user9", "abc123");

        AppHost.prepare();
        assertShows(AppHost.start(), "Cam_1", "user9", "abc123");
    }

    @Test
    public void saveRefusesInvalidInputAndKeepsTheOldValues() {
        ChangeActivity change = Robolectric.buildActivity(ChangeActivity.class).setup().get();
        Streamer sdk = Streamer.getStreamer();
        String name = sdk.getDeviceName();
        String[] account = sdk.getUserNameAndPwd();
        // Each row is name, user, password, repeated password and the expected toast. For example
        // "ab12" has 4 characters, below the minimum of 6, and "abcdefg" has no digit. A null
        // toast means the save must still be refused, only silently.
        String[][] cases = {
                {"Cam", "user9", "abc123", "abc124", "The two passwords do not match"},
                {"Cam", "user9", "", "", "The password cannot be empty"},
                {"Cam", "user9", "ab12", "ab12", "The password must have at least 6 characters"},
                {"Cam", "user9", "abcdefg", "abcdefg", "The password must mix letters and digits"},
                {"Cam", "user9", "1234567", "1234567", "The password must mix letters and digits"},
                {"My Cam", "user9", "abc123", "abc123", "The device name contains characters that are not allowed"},
                {"", "user9", "abc123", "abc123", null},
                {"Cam", " ", "abc123", "abc123", null},
        };
        for (String[] c : cases) {
            // Clears the previous row's toast, so a null expectation cannot be met by a stale
            // message.
            ShadowToast.reset();
            save(change, c[0], c[1], c[2], c[3]);
            assertEquals(Arrays.toString(c), c[4], ShadowToast.getTextOfLatestToast());
            // The same screen serves every row, so each refusal must leave it open and the SDK
            // values untouched, or the later rows would test a closing screen.
            assertFalse(change.isFinishing());
            assertEquals(name, sdk.getDeviceName());
            assertArrayEquals(account, sdk.getUserNameAndPwd());
        }
    }

    /**
     * All four fields are set before the tap on the save button, because the click handler reads
     * them at that moment.
     */
    private static void save(ChangeActivity change, String name, String user, String pwd, String again) {
        ((TextView) change.findViewById(R.id.athome_servername)).setText(name);
        ((TextView) change.findViewById(R.id.athome_user_name)).setText(user);
        ((TextView) change.findViewById(R.id.athome_user_pass)).setText(pwd);
        ((TextView) change.findViewById(R.id.athome_user_pass_again)).setText(again);
        change.findViewById(R.id.opt).performClick();
    }

    private static void assertShows(AvsActivity main, String name, String user, String pwd) {
        assertEquals(name, text(main, R.id.deviceName));
        assertEquals(user, text(main, R.id.athome_user_name));
        assertEquals(pwd, text(main, R.id.athome_user_pass));
    }

    /**
     * Assumes the view exists and is a TextView; a missing id fails the test with an exception
     * rather than an assertion.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
