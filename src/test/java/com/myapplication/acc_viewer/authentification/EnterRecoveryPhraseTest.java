/*
 * Recovers an account from a twelve-word phrase typed on EnterRecoveryPhrase, which is reached
 * through Connect. One test covers a blank field, the plain phrase, and the phrase with a trailing
 * space or newline and a capital first letter; each accepted form must store the same SEP-0005
 * seed and open PinCreate. The other test gives known words that fail the checksum and expects the
 * screen to stay put.
 */
package com.myapplication.acc_viewer.authentification;

import android.widget.EditText;

import com.myapplication.acc_viewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.stellar.sdk.KeyPair;
import org.web3j.crypto.MnemonicUtils;

import static com.myapplication.acc_viewer.TestSupport.context;
import static com.myapplication.acc_viewer.TestSupport.follow;
import static com.myapplication.acc_viewer.TestSupport.readFile;
import static com.myapplication.acc_viewer.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Recover an account from its recovery phrase. */
@RunWith(RobolectricTestRunner.class)
public class EnterRecoveryPhraseTest {
    private static final String WORDS = "legal winner thank year wave sausage worth useful legal winner thank yellow";

    /**
     * Opens the screen as a person would, through Connect's recovery button, so it gets the intent
     * Connect builds.
     */
    private EnterRecoveryPhrase open() throws ClassNotFoundException {
        Connect connect = start(Connect.class);
        connect.findViewById(R.id.connect_recovery).performClick();
        return (EnterRecoveryPhrase) follow(connect);
    }

    @Test
    public void theWordsGiveCreateAccountsKeyPairAndABlankFieldIsRefused() throws Exception {
        EnterRecoveryPhrase screen = open();
        EditText words = screen.findViewById(R.id.words12);
        screen.findViewById(R.id.enterrecoverypashe_submit).performClick();
        // An empty submission sets this error on the field and starts no screen.
        assertEquals("Field cannot be empty", words.getError().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());

        words.setText(WORDS);
        screen.findViewById(R.id.enterrecoverypashe_submit).performClick();
        assertEquals(PinCreate.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // CreateAccount's derivation (SEP-0005): BIP-39 seed of the words with passphrase "a", account index 0.
        KeyPair expected = KeyPair.fromBip39Seed(MnemonicUtils.generateSeed(WORDS, "a"), 0);
        assertEquals(new String(expected.getSecretSeed()), readFile(Welcome.seed_filename));

        // As keyboards type them: a trailing space or newline, a capital first letter.
        for (String typed : new String[] {WORDS + " ", "L" + WORDS.substring(1) + "\n"}) {
            // Deleted first so that the check below proves this submission wrote the seed;
            // otherwise the file from the earlier pass would still match.
            context().deleteFile(Welcome.seed_filename);
            words.setText(typed);
            screen.findViewById(R.id.enterrecoverypashe_submit).performClick();
            // getNextStartedActivity consumes each intent, so every pass sees only the screen that
            // its own click opened.
            assertEquals(PinCreate.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertEquals(new String(expected.getSecretSeed()), readFile(Welcome.seed_filename));
        }
    }

    @Test
    public void aPhraseThatIsNotAMnemonicStaysOnScreen() throws Exception {
        EnterRecoveryPhrase screen = open();
        EditText words = screen.findViewById(R.id.words12);
        // Known words, but the last one breaks the BIP-39 checksum.
        words.setText(WORDS.replace("yellow", "winner"));
        screen.findViewById(R.id.enterrecoverypashe_submit).performClick();
        // A phrase that fails the checksum opens no screen and writes no seed, and unlike the
        // blank case it sets no error on the field.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(readFile(Welcome.seed_filename));
        assertNull(words.getError());
    }
}
