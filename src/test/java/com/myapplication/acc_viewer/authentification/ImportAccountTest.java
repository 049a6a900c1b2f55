/*
 * Imports an account by its secret seed on ImportAccount, which is reached through Connect. A seed
 * one character short must be refused with a length error and nothing stored. The full seed must
 * then be written to the seed file exactly as typed, and PinCreate must open.
 */
package com.myapplication.acc_viewer.authentification;

import android.widget.EditText;

import com.myapplication.acc_viewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.myapplication.acc_viewer.TestSupport.TRY_SEED;
import static com.myapplication.acc_viewer.TestSupport.follow;
import static com.myapplication.acc_viewer.TestSupport.readFile;
import static com.myapplication.acc_viewer.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Import an account by its secret seed. */
@RunWith(RobolectricTestRunner.class)
public class ImportAccountTest {

    @Test
    public void storesAFiftySixCharacterSeedAndRejectsAnotherLength() throws Exception {
        Connect connect = start(Connect.class);
        connect.findViewById(R.id.connect_import_account_button).performClick();
        ImportAccount screen = (ImportAccount) follow(connect);
        EditText seed = screen.findViewById(R.id.importaccount_seed_edittext);

        // Dropping the first character leaves 55 characters, one short of the 56 the screen
        // requires.
        seed.setText(TRY_SEED.substring(1));
        screen.findViewById(R.id.importaccount_submit_button).performClick();
        assertEquals("Secret seed must be 56 characters long ! ", seed.getError().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The refused seed must not reach the file; readFile returns null while the file is
        // absent.
        assertNull(readFile(Welcome.seed_filename));

        seed.setText(TRY_SEED);
        screen.findViewById(R.id.importaccount_submit_button).performClick();
        // The seed is stored unchanged, with no derivation step, unlike a recovery phrase.
        assertEquals(TRY_SEED, readFile(Welcome.seed_filename));
        assertEquals(PinCreate.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
