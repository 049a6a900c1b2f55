/*
 * Logs in, waits until the account's payment data have loaded, then opens the settings row at
 * index 1. It checks the eight statistics lines in the first child of that screen's scroll view
 * against the try account's known history, line by line and in order.
 */
package com.myapplication.acc_viewer.settings;

import android.view.ViewGroup;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.AccountDetails;
import com.myapplication.acc_viewer.main_content.TransactionsNewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.myapplication.acc_viewer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** Payment statistics of the try account, whose history is known. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTransactionsTest {

    @Test
    public void showsCreationBalancesAndPaymentCountsAndSums() throws Exception {
        // Cleared first because the field is static. The wait below then sees this login's load
        // finish, not a value left by an earlier test.
        AccountDetails.Xlm_balance_array = null;
        TransactionsNewTest.logIn();
        waitFor("the payments' statistics", () -> AccountDetails.Xlm_balance_array != null);
        // The first transaction's creation time; only the date part shown in the last line is
        // used.
        String created = AccountDetails.firstTransactions.get(0).getCreatedAt();

        SettingsTransactions screen = (SettingsTransactions) AccountSettingsTest.openRow(1);
        ViewGroup scroll = screen.findViewById(R.id.scrollviewcustom);
        // The last line rebuilds the date from characters 8 to 10, 5 to 7 and 0 to 4 of the
        // creation time. This turns a year-month-day timestamp into day-month-year joined by
        // dashes.
        assertEquals(List.of("Starting balance: 10000.0 XLM", "Balance: 10129.9999700 XLM", "Transactions: 2",
                "Times sent: 1", "Times received: 1", "Total sent: 20.000000 XLM", "Total received: 250.000000 XLM",
                "Created at: " + created.substring(8, 10) + "-" + created.substring(5, 7) + "-" + created.substring(0, 4)),
                TransactionsNewTest.texts(scroll.getChildAt(0), new ArrayList<>()));
    }
}
