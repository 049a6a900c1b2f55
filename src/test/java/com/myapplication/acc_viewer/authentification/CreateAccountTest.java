/*
 * Creates an account starting from Connect, whose button with id qrcode_backtowallet opens
 * CreateAccount. The test reads the twelve numbered words and presses Next. It then checks that
 * the stored seed is the SEP-0005 key of those words and that Horizon reports the new account with
 * a first balance of 10000.0000000.
 */
package com.myapplication.acc_viewer.authentification;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.myapplication.acc_viewer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.Server;
import org.stellar.sdk.responses.AccountResponse;
import org.web3j.crypto.MnemonicUtils;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServers;

import static com.myapplication.acc_viewer.TestSupport.follow;
import static com.myapplication.acc_viewer.TestSupport.readFile;
import static com.myapplication.acc_viewer.TestSupport.start;
import static com.myapplication.acc_viewer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Create a new account. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {
    @Before
    public void servers() {
        StubServers.start();
        StubServers.reset();
    }

    @Test
    public void showsTwelveNumberedWordsFundsTheAccountAndStoresItsSeed() throws Exception {
        Connect connect = start(Connect.class);
        connect.findViewById(R.id.qrcode_backtowallet).performClick();
        CreateAccount create = (CreateAccount) follow(connect);
        // Next becomes enabled only once the funding call is done; reading the words or the
        // account any earlier would race that background work.
        waitFor("the funding call", () -> create.findViewById(R.id.mnemonics_next).isEnabled());

        LinearLayout list = create.findViewById(R.id.linearlayout1);
        List<String> words = new ArrayList<>();
        // Each non-blank row must read "n. word", numbered from 1 in order. For "3. legal", the
        // prefix up to and including the first space is "3. " and the word is "legal"; blank rows
        // are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            String text = ((TextView) list.getChildAt(i)).getText().toString();
            if (!text.isBlank()) {
                assertEquals((words.size() + 1) + ". ", text.substring(0, text.indexOf(' ') + 1));
                words.add(text.substring(text.indexOf(' ') + 1));
            }
        }
        assertEquals(12, words.size());

        create.findViewById(R.id.mnemonics_next).performClick();
        // Next leads to PinCreate, and by then the seed of the shown words has already been
        // written.
        assertEquals(PinCreate.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        String id = KeyPair.fromSecretSeed(readFile(Welcome.seed_filename)).getAccountId();
        // SEP-0005: the BIP-39 seed of the words with passphrase "a", account index 0.
        String sep5 = KeyPair.fromBip39Seed(MnemonicUtils.generateSeed(String.join(" ", words), "a"), 0).getAccountId();
        assertEquals(sep5, id);
        AccountResponse account = new Server("https://horizon.stellar.org").accounts().account(id);
        // The funding call must have left exactly this balance in the account's first balance
        // entry.
        assertEquals("10000.0000000", account.getBalances()[0].getBalance());
    }
}
