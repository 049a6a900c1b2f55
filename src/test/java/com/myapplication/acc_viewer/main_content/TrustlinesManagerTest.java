/*
 * Checks the trustline manager: its rows, adding a BTC trustline and removing it again, and the
 * ledger refusing to remove a line that still holds funds. Each tap waits for the progress
 * dialog's final message, and the result is then read back from the stub Horizon's account
 * balances. Before the manager is opened a second time, the wallet home must reload its
 * trustlines.
 */
package com.myapplication.acc_viewer.main_content;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;

import com.myapplication.acc_viewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.Server;
import org.stellar.sdk.responses.AccountResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.myapplication.acc_viewer.TestSupport.follow;
import static com.myapplication.acc_viewer.TestSupport.TRY_SEED;
import static com.myapplication.acc_viewer.TestSupport.start;
import static com.myapplication.acc_viewer.TestSupport.waitFor;
import static com.myapplication.acc_viewer.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Adding and removing trustlines. */
@RunWith(RobolectricTestRunner.class)
public class TrustlinesManagerTest {

    /** Waits for the wallet home's balances and prices, then opens the manager. */
    private static TrustlinesManager openWith(int lines) {
        // The manager's rows show the wallet home's trustlines and prices, so it is opened only
        // once exactly this many lines and at least four prices have loaded.
        waitFor("balances and prices", () -> AccountDetails.user_trustlines.size() == lines
                && AccountDetails.altcoinsPrices.size() >= 4);
        return start(TrustlinesManager.class);
    }

    /** Taps the row's shown button and returns the dialog's last message. */
    private static String tap(TrustlinesManager screen, int row, String button) {
        // withText finds the view with this text inside the given row of the list.
        View tapped = withText(((ViewGroup) screen.findViewById(R.id.linearTrustlineslist)).getChildAt(row), button);
        assertEquals(View.VISIBLE, tapped.getVisibility());
        tapped.performClick();
        // The latest dialog is the progress dialog the tap opened; its message changes as the
        // submission goes on.
        ShadowProgressDialog dialog = shadowOf((ProgressDialog) ShadowDialog.getLatestDialog());
        // A message ending in "!", such as "Success !" or "Failed !", marks the end of the
        // submission.
        waitFor("the submission", () -> dialog.getMessage().toString().endsWith("!"));
        return dialog.getMessage().toString();
    }

    /** The try account's trustlines on the ledger: code → limit. */
    private static Map<String, String> ledgerLines() throws Exception {
        Map<String, String> lines = new TreeMap<>();
        Thread fetch = new Thread(() -> {
            try {
                String id = KeyPair.fromSecretSeed(TRY_SEED).getAccountId();
                for (AccountResponse.Balance b : new Server("https://horizon.stellar.org").accounts().account(id).getBalances()) {
                    // Native XLM has no asset code and is left out, so the map holds only issued
                    // assets, sorted by code, with limits in seven-decimal form.
                    b.getAssetCode().ifPresent(code -> lines.put(code, b.getLimit()));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        fetch.start();
        fetch.join();
        return lines;
    }

    @Test
    public void addThenRemoveBtc() throws Exception {
        TransactionsNewTest.logIn();
        TrustlinesManager screen = openWith(2);
        // The held ETH line shows its balance in brackets and a Remove button. Lines not yet
        // trusted show Add instead.
        assertEquals(List.of("ETH", "(0.004959)", "Remove", "$2450.12", "BTC", "Add", "$61234.5", "XRP", "Add", "$0.5123",
                "AKN", "Add", "$0.0123"), TransactionsNewTest.texts(screen.findViewById(R.id.linearTrustlineslist), new ArrayList<>()));
        assertEquals("Success !", tap(screen, 1, "Add"));
        // The new BTC line gets the same 90000 limit as the ETH line.
        assertEquals(Map.of("ETH", "90000.0000000", "BTC", "90000.0000000"), ledgerLines());

        screen.findViewById(R.id.trustlinemanager_page_back).performClick();
        // Clearing the list lets the wait see the reloaded lines, three now that BTC is trusted.
        AccountDetails.user_trustlines.clear();
        follow(screen);
        waitFor("balances and prices", () -> AccountDetails.user_trustlines.size() == 3
                && AccountDetails.altcoinsPrices.size() >= 4);
        TrustlinesManager again = start(TrustlinesManager.class);
        // BTC is still row 1, and now shows Remove.
        assertEquals("Success !", tap(again, 1, "Remove"));
        assertEquals(Map.of("ETH", "90000.0000000"), ledgerLines());
    }

    /** The ETH line still holds ETH, so the ledger refuses to remove it. */
    @Test
    public void removingALineThatHoldsFundsFails() throws Exception {
        TransactionsNewTest.logIn();
        TrustlinesManager screen = openWith(2);
        // The ledger rejects removing the ETH line while it has a balance, so the ETH line stays
        // with its limit unchanged.
        assertEquals("Failed !", tap(screen, 0, "Remove"));
        assertEquals(Map.of("ETH", "90000.0000000"), ledgerLines());
    }
}
