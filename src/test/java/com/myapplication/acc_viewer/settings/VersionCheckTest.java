/*
 * Drives the version-check screen against the stub servers. The first test checks three things:
 * opening the screen makes the updater offer version 1.1, a check shows installed 1.0 and latest
 * 1.1 with an enabled update button, and that button raises the offer again. The second test
 * closes the screen while the check is still queued. It then makes sure the late result adds no
 * panel to the destroyed screen.
 */
package com.myapplication.acc_viewer.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app version. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    @Before
    public void servers() throws Exception {
        StubServers.start();
        StubServers.reset();
    }

    @Test
    public void showsInstalledAndLatestVersionAndTheUpdaterOffersTheNewerOne() {
        VersionCheck screen = (VersionCheck) AccountSettingsTest.openRow(4);
        // The updater fetches on its own thread and posts its dialog to the main looper. The
        // dialog therefore appears only after openRow returns, and the test has to wait for it.
        TestSupport.waitFor("the updater dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("Version 1.1 is available."));

        screen.check.performClick();
        TestSupport.waitFor("the result panel", () -> screen.findViewById(R.id.linearRezultat) != null);
        LinearLayout result = screen.findViewById(R.id.linearRezultat);
        assertEquals("Current version installed: 1.0", ((TextView) result.getChildAt(0)).getText().toString());
        assertEquals("The latest version availble is: 1.1", ((TextView) result.getChildAt(1)).getText().toString());
        Button update = (Button) result.getChildAt(2);
        assertTrue(update.isEnabled());
        assertEquals("Update to the new version", update.getText().toString());
        update.performClick();
        // The condition excludes the first offer and any ProgressDialog. ProgressDialog extends
        // AlertDialog, so ShadowAlertDialog can report a progress dialog as the latest one.
        TestSupport.waitFor("the updater dialog again", () -> ShadowAlertDialog.getLatestAlertDialog() != offer
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Version 1.1"));
    }

    @Test
    public void aCheckThatEndsAfterTheScreenClosedLeavesTheClosedScreenAlone() {
        Intent intent = AccountSettingsTest.tapRow(TestSupport.start(AccountSettings.class), 4);
        ActivityController<VersionCheck> controller = Robolectric.buildActivity(VersionCheck.class, intent).setup();
        // Queued ahead of the check on AsyncTask's serial executor, this task blocks that
        // one-at-a-time queue until release. Any work the check queues there cannot start before
        // then.
        Semaphore hold = new Semaphore(0); // keeps the check waiting until the screen is gone
        AsyncTask.SERIAL_EXECUTOR.execute(hold::acquireUninterruptibly);
        controller.get().check.performClick();
        // The screen goes through pause, stop and destroy while the check is still held, so its
        // result can only arrive afterwards.
        controller.pause().stop().destroy();
        hold.release();
        AtomicBoolean checked = new AtomicBoolean();
        // Tasks on SERIAL_EXECUTOR run one at a time in submission order. Once this marker runs,
        // the background work queued by the click has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> checked.set(true));
        TestSupport.waitFor("the check's end", checked::get);
        // Runs whatever the finished check posted to the main thread, so the assertion below sees
        // its effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().findViewById(R.id.linearRezultat));
    }
}
