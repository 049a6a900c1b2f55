package com.myapplication.acc_viewer.main_content;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.authentification.PinVerify;
import com.myapplication.acc_viewer.fragments.PathPaymentsFragment;
import com.myapplication.acc_viewer.fragments.TrustlinesFragment;
import com.myapplication.acc_viewer.fragments.XlmTransactionsFragment;
import com.myapplication.acc_viewer.settings.SettingsTransactions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.Server;
import org.stellar.sdk.responses.TransactionResponse;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServers;

import static com.myapplication.acc_viewer.TestSupport.follow;
import static com.myapplication.acc_viewer.TestSupport.TRY_SEED;
import static com.myapplication.acc_viewer.TestSupport.unlockTryAccount;
import static com.myapplication.acc_viewer.TestSupport.waitFor;
import static com.myapplication.acc_viewer.TestSupport.writeFile;
import static org.junit.Assert.assertEquals;

/** Job 12: the transactions screen, opened from the wallet's drawer. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsNewTest {
    static final String FUNDER = "GAP2HUCOS46FSVP67GIERV3657CBOPYJWY65A4FOGE7S247MYYBT2RMQ";

    /** The try account unlocked, its wallet home open, with the app's lists of its history loaded afresh. */
    public static AccountDetails logIn() throws Exception {
        StubServers.start();
        StubServers.reset();
        // AccountDetails takes the key pair that PinVerify holds in onCreate (pair1).
        PinVerify.keyPair = KeyPair.fromSecretSeed(TRY_SEED);
        AccountDetails.transactions = AccountDetails.transactions1 = AccountDetails.trustlinesHistory = null;
        AccountDetails.PathPayments.clear();
        AccountDetails.user_trustlines.clear();
        AccountDetails.altcoinsPrices.clear();
        AccountDetails home = unlockTryAccount();
        waitFor("the account's history", () -> AccountDetails.transactions1 != null
                && AccountDetails.trustlinesHistory != null && !AccountDetails.PathPayments.isEmpty());
        return home;
    }

    /** The texts of the shown TextViews under a view, in order. */
    public static List<String> texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private static List<String> page(TransactionsNew screen, Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return texts(f.getView().findViewById(R.id.linearTransactionList), new ArrayList<>());
            }
        }
        return new ArrayList<>();
    }

    @Test
    public void drawerItemShowsPaymentsPathPaymentsAndTrustlines() throws Exception {
        writeFile("NftContacty1.txt", "Funder|" + FUNDER + "\n");
        AccountDetails home = logIn();
        String id = KeyPair.fromSecretSeed(TRY_SEED).getAccountId();
        List<TransactionResponse> history = new ArrayList<>();
        Thread fetch = new Thread(() -> {
            try {
                history.addAll(new Server("https://horizon.stellar.org").transactions().forAccount(id).execute().getRecords());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        fetch.start();
        fetch.join();
        String created = PathPaymentsFragment.ConvertDate(history.get(0).getCreatedAt());

        NavigationView drawer = home.findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.menuTransactions, 0);
        TransactionsNew screen = (TransactionsNew) follow(home);
        waitFor("the three tabs", () -> page(screen, XlmTransactionsFragment.class).size() > 3
                && page(screen, TrustlinesFragment.class).size() > 0);

        assertEquals(List.of("Account creation", "Starting balance: 10000.0 XLM", created,
                "To: Funder", "Amount: 20.0 XLM", "Fee: 0.00001 XLM", "Date: " + PathPaymentsFragment.ConvertDate(history.get(4).getCreatedAt()),
                "From: Funder", "Amount: 250.0 XLM", "Fee: 0.00001 XLM", "Date: " + PathPaymentsFragment.ConvertDate(history.get(3).getCreatedAt())),
                page(screen, XlmTransactionsFragment.class));
        assertEquals(List.of("To: GDOBEO...DA6ZP", "Amount sent: 100.0000000 XLM", "Amount received: 0.0049589 ETH",
                PathPaymentsFragment.ConvertDate(history.get(2).getCreatedAt())), page(screen, PathPaymentsFragment.class));
        assertEquals(List.of("Asset: ETH", "Limit: 90000.0", "Issuer: GCNSGHU...LFWVV6P",
                PathPaymentsFragment.ConvertDate(history.get(1).getCreatedAt())), page(screen, TrustlinesFragment.class));
    }

    /** Horizon's created_at (UTC) is shown three hours on in the tabs, across a day's and a year's end; statistics show its day. */
    @Test
    public void createdAtConversions() {
        assertEquals("2021-03-04 13:05:09", PathPaymentsFragment.ConvertDate("2021-03-04T10:05:09Z"));
        assertEquals("2021-03-05 01:30:00", PathPaymentsFragment.ConvertDate("2021-03-04T22:30:00Z"));
        assertEquals("2022-01-01 02:00:00", PathPaymentsFragment.ConvertDate("2021-12-31T23:00:00Z"));
        assertEquals("31-12-2021", new SettingsTransactions().DateConvert("2021-12-31T23:00:00Z"));
    }
}
