/*
 * Drives the PIN unlock screen under Robolectric. Each test writes the app's private files (seed,
 * PIN, token flag) through TestSupport, starts PinVerify, types digits by clicking keypad buttons
 * found by their label, and checks which activity starts next. The unlock helper also checks that
 * a wrong PIN starts nothing before the right one is typed. The token test reads back the value
 * stored under Users/<account id>/token in Firebase. StubServers is started and reset before every
 * test, so each test begins from the same server data.
 */
package com.myapplication.acc_viewer.authentification;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.AccountDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.stellar.sdk.KeyPair;

import stubs.server.StubServers;

import static com.myapplication.acc_viewer.TestSupport.TRY_SEED;
import static com.myapplication.acc_viewer.TestSupport.readFile;
import static com.myapplication.acc_viewer.TestSupport.start;
import static com.myapplication.acc_viewer.TestSupport.waitFor;
import static com.myapplication.acc_viewer.TestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Unlock with the PIN. */
@RunWith(RobolectricTestRunner.class)
public class PinVerifyTest {
    @Before
    public void servers() {
        StubServers.start();
        StubServers.reset();
    }

    /** Presses the keypad's digit buttons. */
    static void type(View view, String code) {
        // Each digit is pressed on its own. A digit with no matching button is skipped without
        // notice, because the result of press is ignored.
        for (char digit : code.toCharArray()) {
            press(view.findViewById(R.id.set_passcode), String.valueOf(digit));
        }
    }

    /**
     * Searches the view tree depth-first for the first Button whose text equals key, so buttons
     * inside nested keypad rows are found too. It returns that button's performClick result, or
     * false when no descendant matches.
     */
    private static boolean press(ViewGroup group, String key) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(key)) {
                return child.performClick();
            }
            if (child instanceof ViewGroup && press((ViewGroup) child, key)) {
                return true;
            }
        }
        return false;
    }

    /** Unlocks with the seed's PIN and returns the screen Horizon's answer opened. */
    static String unlock(String seed, String tokenFileText) throws Exception {
        // The seed, PIN and token flag are written before start, so PinVerify can read them when
        // it is created.
        writeFile(Welcome.seed_filename, seed);
        writeFile(Welcome.pin_filename, "2468");
        writeFile(Welcome.firebasefilename, tokenFileText);
        PinVerify screen = start(PinVerify.class);
        // 2469 differs from the stored 2468 only in the last digit, so no activity may start.
        // getNextStartedActivity also takes any queued intent off the list, so the later peek can
        // see only the start caused by the right PIN.
        type(screen.getWindow().getDecorView(), "2469");
        assertNull(shadowOf(screen).getNextStartedActivity());
        type(screen.getWindow().getDecorView(), "2468");
        // The start after the right PIN waits on an account lookup. The test therefore polls with
        // peek, which leaves the intent queued, and then takes it.
        waitFor("the account check", () -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private static Object storedToken(String id) {
        Task<DataSnapshot> task = FirebaseDatabase.getInstance().getReference("Users").child(id).child("token").get();
        waitFor("the database", task::isComplete);
        return task.getResult().getValue();
    }

    @Test
    public void theStoredPinUnlocksStoresTheTokenAndHorizonPicksTheScreen() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        KeyPair existing = KeyPair.fromSecretSeed(TRY_SEED);
        // TRY_SEED's account is known to Horizon, so the answer opens AccountDetails. The token
        // flag starts at "0" and must read "1" afterwards.
        assertEquals(AccountDetails.class.getName(), unlock(TRY_SEED, "0"));
        assertEquals(token, storedToken(existing.getAccountId()));
        assertEquals("1", readFile(Welcome.firebasefilename));

        KeyPair unknown = KeyPair.random();
        // Even with the flag already at "1", the token is stored under the random account's id. An
        // account Horizon does not know opens AccountActivation instead of AccountDetails.
        assertEquals(AccountActivation.class.getName(), unlock(new String(unknown.getSecretSeed()), "1"));
        assertEquals(token, storedToken(unknown.getAccountId()));
    }

    @Test
    public void withoutAStoredPinPinCreateOpens() throws Exception {
        writeFile(Welcome.seed_filename, TRY_SEED);
        // With a seed file but no PIN file, PinCreate has already been started when start returns,
        // so no typing or waiting is needed.
        PinVerify screen = start(PinVerify.class);
        assertEquals(PinCreate.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
