/*
 * Checks the transactions screen that the wallet drawer opens, with its three tabs: payments, path
 * payments and trustlines. logIn clears the app's static history caches and waits for the history
 * to reload, so each test sees lists built from the stub servers' current state. texts and page
 * flatten a tab's list into the strings it shows, which the tests compare whole. Other tests
 * submit real transactions to the stub Horizon first, then reopen the wallet with reload. The last
 * test checks the date conversions the tabs and the statistics use.
 */
package com.myapplication.acc_viewer.main_content;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.authentification.PinVerify;
import com.myapplication.acc_viewer.authentification.Welcome;
import com.myapplication.acc_viewer.fragments.PathPaymentsFragment;
import com.myapplication.acc_viewer.fragments.TrustlinesFragment;
import com.myapplication.acc_viewer.fragments.XlmTransactionsFragment;
import com.myapplication.acc_viewer.settings.SettingsTransactions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.stellar.sdk.Asset;
import org.stellar.sdk.AssetTypeNative;
import org.stellar.sdk.ChangeTrustAsset;
import org.stellar.sdk.ChangeTrustOperation;
import org.stellar.sdk.CreateAccountOperation;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.Network;
import org.stellar.sdk.Operation;
import org.stellar.sdk.PaymentOperation;
import org.stellar.sdk.Server;
import org.stellar.sdk.Transaction;
import org.stellar.sdk.responses.TransactionResponse;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServers;

import static com.myapplication.acc_viewer.TestSupport.follow;
import static com.myapplication.acc_viewer.TestSupport.start;
import static com.myapplication.acc_viewer.TestSupport.TRY_SEED;
import static com.myapplication.acc_viewer.TestSupport.unlockTryAccount;
import static com.myapplication.acc_viewer.TestSupport.waitFor;
import static com.myapplication.acc_viewer.TestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The transactions screen, opened from the wallet's drawer. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsNewTest {
    /**
     * Written to the contacts file under the name "Funder", so payments to and from this id are
     * shown by that name rather than by the id.
     */
    static final String FUNDER = "GAP2HUCOS46FSVP67GIERV3657CBOPYJWY65A4FOGE7S247MYYBT2RMQ";

    /** The try account unlocked, its wallet home open, with the app's lists of its history loaded afresh. */
    public static AccountDetails logIn() throws Exception {
        StubServers.start();
        StubServers.reset();
        // AccountDetails takes the key pair that PinVerify holds in onCreate (keyPair).
        PinVerify.keyPair = KeyPair.fromSecretSeed(TRY_SEED);
        // Clearing these static caches lets the wait below see values from this load instead of
        // values left by an earlier test in the same process.
        AccountDetails.transactions = AccountDetails.firstTransactions = AccountDetails.trustlinesHistory = null;
        AccountDetails.PathPayments.clear();
        AccountDetails.user_trustlines.clear();
        AccountDetails.altcoinsPrices.clear();
        AccountDetails home = unlockTryAccount();
        // PathPayments is expected to be non-empty only because the try account's history holds a
        // path payment.
        waitFor("the account's history", () -> AccountDetails.firstTransactions != null
                && AccountDetails.trustlinesHistory != null && !AccountDetails.PathPayments.isEmpty());
        return home;
    }

    /** The texts of the shown TextViews under a view, in order. */
    public static List<String> texts(View view, List<String> into) {
        // A hidden view is skipped together with everything under it, so rows that are gone or
        // invisible add no text.
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        // A Button or EditText is also a TextView, so its label is collected too; a view's own
        // text comes before its children's, giving depth-first order.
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

    /**
     * Returns an empty list while no fragment of the type has a view yet, so the size checks in
     * waitFor can poll before the tab exists.
     */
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
        // The contacts file is written before logIn, so the screens built afterwards can show the
        // funder by name.
        writeFile(Welcome.contactsNFT, "Funder|" + FUNDER + "\n");
        AccountDetails home = logIn();
        String id = KeyPair.fromSecretSeed(TRY_SEED).getAccountId();
        List<TransactionResponse> history = new ArrayList<>();
        // The fetch runs on its own thread and is joined before use; if it throws there, history
        // stays empty and get(0) below fails the test.
        Thread fetch = new Thread(() -> {
            try {
                history.addAll(new Server("https://horizon.stellar.org").transactions().forAccount(id).execute().getRecords());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        fetch.start();
        fetch.join();
        // Records come in Horizon's default ascending order. Index 0 is the account creation, 1
        // the ETH trustline, 2 the path payment, 3 the payment from Funder and 4 the payment to
        // Funder. The creation date is shown without a "Date: " prefix.
        String created = PathPaymentsFragment.ConvertDate(history.get(0).getCreatedAt());

        NavigationView drawer = home.findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.menuTransactions, 0);
        TransactionsNew screen = (TransactionsNew) follow(home);
        // More than three texts means the list holds more than the creation block's four lines, so
        // the payments are in as well.
        waitFor("the three tabs", () -> page(screen, XlmTransactionsFragment.class).size() > 3
                && page(screen, TrustlinesFragment.class).size() > 0);

        // After the creation block, the payment to Funder (history 4) is listed before the one
        // from Funder (history 3), so the newer payment comes first.
        assertEquals(List.of("Account creation", "Starting balance: 10000.0 XLM", created,
                "To: Funder", "Amount: 20.0 XLM", "Fee: 0.00001 XLM", "Date: " + PathPaymentsFragment.ConvertDate(history.get(4).getCreatedAt()),
                "From: Funder", "Amount: 250.0 XLM", "Fee: 0.00001 XLM", "Date: " + PathPaymentsFragment.ConvertDate(history.get(3).getCreatedAt())),
                page(screen, XlmTransactionsFragment.class));
        assertEquals(List.of("To: GDOBEO...DA6ZP", "Amount sent: 100.0000000 XLM", "Amount received: 0.0049589 ETH",
                PathPaymentsFragment.ConvertDate(history.get(2).getCreatedAt())), page(screen, PathPaymentsFragment.class));
        assertEquals(List.of("Asset: ETH", "Limit: 90000.0", "Issuer: GCNSGHU...LFWVV6P",
                PathPaymentsFragment.ConvertDate(history.get(1).getCreatedAt())), page(screen, TrustlinesFragment.class));
    }

    /** Submits a transaction of the given operations from the account of the seed. */
    private static void submit(String seed, Operation... operations) throws Exception {
        KeyPair from = KeyPair.fromSecretSeed(seed);
        Server horizon = new Server("https://horizon.stellar.org");
        // Loading the account supplies its current sequence number, which the builder advances for
        // the new transaction.
        Transaction.Builder tx = new Transaction.Builder(horizon.accounts().account(from.getAccountId()), Network.PUBLIC);
        for (Operation operation : operations) {
            tx.addOperation(operation);
        }
        // The transaction is valid for 180 seconds and pays a base fee of 100 stroops per
        // operation.
        Transaction built = tx.setTimeout(180).setBaseFee(100).build();
        built.sign(from);
        // A rejected transaction fails the test here rather than later, in the screen checks.
        assertTrue(horizon.submitTransaction(built).isSuccess());
    }

    /** The wallet home of the account, opened afresh, once it has loaded the account's history. */
    private static void reload(KeyPair account) {
        // AccountDetails reads this static key pair when it starts, so it must be set before
        // start.
        PinVerify.keyPair = account;
        AccountDetails.transactions = AccountDetails.firstTransactions = AccountDetails.trustlinesHistory = null;
        start(AccountDetails.class);
        // Unlike logIn, this wait does not require path payments, so it also works for accounts
        // that have none.
        waitFor("the account's history", () -> AccountDetails.firstTransactions != null && AccountDetails.trustlinesHistory != null);
    }

    /** A trustline to a six-letter asset is listed; leaving the screen before its lists are built breaks nothing; the
     *  loaded history stays as it was loaded. */
    @Test
    public void longAssetCodesAndLeavingEarly() throws Exception {
        logIn();
        // A code longer than four characters makes Asset.create build a twelve-character asset
        // type, which is the case this test checks.
        submit(TRY_SEED, new ChangeTrustOperation.Builder(ChangeTrustAsset.create(
                Asset.create("TOKENS:GCNSGHUCG5VMGLT5RIYYZSO7VQULQKAJ62QA33DBC5PPBSO57LFWVV6P")), "500").build());
        reload(KeyPair.fromSecretSeed(TRY_SEED));
        // The size of the loaded history, recorded so the test can later check that it stays
        // unchanged.
        int loaded = AccountDetails.transactions.size();

        List<Runnable> tasks = new ArrayList<>();
        // AsyncTasks are queued in this list instead of running, so the screen can be destroyed
        // while its tab tasks are still pending.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<TransactionsNew> left = Robolectric.buildActivity(TransactionsNew.class).setup();
        waitFor("the tabs' tasks", () -> tasks.size() == 2);
        // The activity is destroyed before any of the queued tasks has run.
        left.pause().stop().destroy();
        // Restores the normal executor before the captured tasks run, so anything they start is
        // not captured too.
        ShadowPausedAsyncTask.overrideExecutor(null);
        tasks.forEach(Runnable::run);
        // Idling the main looper delivers the tasks' results to the destroyed screen; a crash
        // there fails the test.
        shadowOf(Looper.getMainLooper()).idle();

        TransactionsNew screen = start(TransactionsNew.class);
        // More than four texts means a second trustline block has appeared after the first one's
        // four lines.
        waitFor("the trustlines", () -> page(screen, TrustlinesFragment.class).size() > 4);
        // The newest trustline, TOKENS, leads the list, with its limit of 500 shown as "500.0".
        assertEquals(List.of("Asset: TOKENS", "Limit: 500.0"), page(screen, TrustlinesFragment.class).subList(0, 2));
        assertEquals(loaded, AccountDetails.transactions.size());
    }

    /** An account whose creating transaction begins with a payment: that payment is listed once, with no creation block. */
    @Test
    public void accountCreatedAfterAPayment() throws Exception {
        // No logIn here: the account under test is a fresh one, created by the transaction below.
        StubServers.start();
        StubServers.reset();
        KeyPair fresh = KeyPair.random();
        // The payment comes before the account creation in the same transaction, so the fresh
        // account's first transaction starts with a payment. The payment's destination shows
        // shortened, as its first six and last five characters.
        submit("SBMFBOBGQKG67CNVALOGKMLCJFNIZZGCPXK6ANCZUEKFMBTEYFAZB5E6",
                new PaymentOperation.Builder(KeyPair.fromSecretSeed(TRY_SEED).getAccountId(), new AssetTypeNative(), "1").build(),
                new CreateAccountOperation.Builder(fresh.getAccountId(), "50").build());
        reload(fresh);

        TransactionsNew screen = start(TransactionsNew.class);
        waitFor("the payments", () -> page(screen, XlmTransactionsFragment.class).size() > 0);
        assertEquals(List.of("To: GDOBEO...DA6ZP", "Amount: 1.0 XLM", "Fee: 0.00001 XLM",
                "Date: " + PathPaymentsFragment.ConvertDate(AccountDetails.firstTransactions.get(0).getCreatedAt())),
                page(screen, XlmTransactionsFragment.class));
    }

    /** Horizon's created_at (UTC) is shown three hours on in the tabs, across a day's and a year's end; statistics show its day. */
    @Test
    public void createdAtConversions() {
        // Each conversion adds three hours, for example 10:05:09Z becomes 13:05:09.
        assertEquals("2021-03-04 13:05:09", PathPaymentsFragment.ConvertDate("2021-03-04T10:05:09Z"));
        // 22:30 plus three hours passes midnight, giving 01:30 on the 5th.
        assertEquals("2021-03-05 01:30:00", PathPaymentsFragment.ConvertDate("2021-03-04T22:30:00Z"));
        // 23:00 on the 31st of December plus three hours passes the year's end, giving the 1st of
        // January 2022 at 02:00.
        assertEquals("2022-01-01 02:00:00", PathPaymentsFragment.ConvertDate("2021-12-31T23:00:00Z"));
        // The statistics date keeps the UTC day, 31-12-2021, even though the three-hour shift
        // would land on the next year.
        assertEquals("31-12-2021", new SettingsTransactions().DateConvert("2021-12-31T23:00:00Z"));
    }
}
