/*
 * Checks where the Welcome launch screen routes. routeWith creates the named private files, each
 * holding "x", builds Welcome, advances the paused main looper's clock and returns the class of
 * the activity it started. The route follows which of the seed and PIN files exist.
 */
package com.myapplication.acc_viewer.authentification;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The route at launch. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String routeWith(String... files) throws IOException {
        for (String name : files) {
            try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
                out.write("x".getBytes());
            }
        }
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        // Nothing may start by 1900 ms and a start must have happened by 2100 ms, so the route
        // fires after a delay that falls between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void noSeedOpensConnectAndWritesTheTokenFile() throws IOException {
        assertEquals(Connect.class.getName(), routeWith());
        File token = context.getFileStreamPath(Welcome.firebasefilename);
        // With no seed file, the token flag file is written as "0".
        assertEquals("0", new String(Files.readAllBytes(token.toPath())));
    }

    @Test
    public void seedWithoutPinOpensPinCreate() throws IOException {
        assertEquals(PinCreate.class.getName(), routeWith(Welcome.seed_filename));
    }

    @Test
    public void seedAndPinOpenPinVerify() throws IOException {
        assertEquals(PinVerify.class.getName(), routeWith(Welcome.seed_filename, Welcome.pin_filename));
    }
}
