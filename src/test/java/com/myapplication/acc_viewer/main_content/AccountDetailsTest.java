/*
 * Tests the wallet home after unlocking TRY_SEED: the balance, current XLM price and wallet value
 * texts, the tabs, the drawer items, and the send popup's routes. It also covers what is shown
 * when the price API omits XLM, contacts export through a share intent and import through a picked
 * document, and the balance and path-payment lists kept in AccountDetails static fields. The last
 * test covers the texts shown offline or for an unknown account. Several tests replace
 * process-wide state (the stubs.dir property, the default ProxySelector and uncaught exception
 * handler, and static fields of PinVerify and AccountDetails) and put it back in finally blocks.
 */
package com.myapplication.acc_viewer.main_content;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.authentification.PinVerify;
import com.myapplication.acc_viewer.authentification.Welcome;
import com.myapplication.acc_viewer.firebase.FirebaseStuff;
import com.myapplication.acc_viewer.models.TransactionsClass;
import com.myapplication.acc_viewer.send.SendToContactNew;
import com.myapplication.acc_viewer.send.SendWithAddress;
import com.myapplication.acc_viewer.send.SendWithQrCode;
import com.myapplication.acc_viewer.settings.AccountSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.stellar.sdk.CreateAccountOperation;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.Network;
import org.stellar.sdk.Operation;
import org.stellar.sdk.PaymentOperation;
import org.stellar.sdk.Server;
import org.stellar.sdk.Transaction;
import org.stellar.sdk.responses.AccountResponse;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubs.server.StubServers;

import static com.myapplication.acc_viewer.TestSupport.context;
import static com.myapplication.acc_viewer.TestSupport.readFile;
import static com.myapplication.acc_viewer.TestSupport.start;
import static com.myapplication.acc_viewer.TestSupport.TRY_SEED;
import static com.myapplication.acc_viewer.TestSupport.unlockTryAccount;
import static com.myapplication.acc_viewer.TestSupport.waitFor;
import static com.myapplication.acc_viewer.TestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet home, its drawer, its send popup, and contacts import and export. */
@RunWith(RobolectricTestRunner.class)
public class AccountDetailsTest {
    /**
     * A per-test folder that JUnit deletes afterwards, used for an edited copy of the server data.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void servers() {
        StubServers.start();
        StubServers.reset();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String opened(Activity from) {
        // Takes the next queued start intent off the list, so each call pairs with one action.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsBalancePriceAndValueAndOpensItsScreens() throws Exception {
        AccountDetails home = unlockTryAccount();
        waitFor("the price", () -> text(home, R.id.currentprice).equals("1 XLM = $0.1215"));
        waitFor("the wallet value", () -> text(home, R.id.walletvalue).startsWith("Wallet value: $"));
        // The balance is shown with seven decimals. The wallet value is the balance times the
        // price, 10129.99997 × 0.1215 ≈ 1230.79, parsed after the 15-character prefix "Wallet
        // value: $".
        assertEquals("XLM Balance: 10129.9999700", text(home, R.id.accountdetails_balance));
        assertEquals(10129.99997 * 0.1215, Double.parseDouble(text(home, R.id.walletvalue).substring(15)), 0.01);
        // The fetched price is also saved to the ultimulPret file.
        assertEquals("0.1215", readFile(Welcome.ultimulPret));
        // Opening the home also starts the FirebaseStuff service.
        assertEquals(FirebaseStuff.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());

        TabLayout tabs = home.findViewById(R.id.tabMode);
        String[] titles = {"Latest transactions", "Price", "NFT"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        tabs.getTabAt(2).select();
        // The carousel is absent until the NFT page is built, so selecting the third tab must
        // build it.
        waitFor("the NFT page", () -> home.findViewById(R.id.carouselView) != null);

        NavigationView drawer = home.findViewById(R.id.navigationView);
        Map<Integer, Class<?>> items = Map.of(R.id.menuSendQr, SendWithQrCode.class, R.id.menuSendAddress,
                SendWithAddress.class, R.id.menuSendContact, SendToContactNew.class, R.id.menuReceive, Receive.class,
                R.id.menuTransactions, TransactionsNew.class, R.id.menuSettings, AccountSettings.class);
        for (Map.Entry<Integer, Class<?>> item : items.entrySet()) {
            // performIdentifierAction runs each item's handler as a tap would. Map.of gives no
            // fixed order, but each check reads only the start made by its own item.
            drawer.getMenu().performIdentifierAction(item.getKey(), 0);
            assertEquals(item.getValue().getName(), opened(home));
        }

        home.findViewById(R.id.wallet_send).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        TextView choose = popup.findViewById(R.id.choose_method);
        // The choose button starts disabled. Each pass clicks one method's layout and then the
        // button, and that method's screen must open.
        assertFalse(choose.isEnabled());
        Map<Integer, Class<?>> methods = Map.of(R.id.linearLayoutSendQR, SendWithQrCode.class,
                R.id.linearLayoutAddress, SendWithAddress.class, R.id.linearLayoutSendContact, SendToContactNew.class);
        for (Map.Entry<Integer, Class<?>> method : methods.entrySet()) {
            popup.findViewById(method.getKey()).performClick();
            choose.performClick();
            assertEquals(method.getValue().getName(), opened(home));
        }
    }

    @Test
    public void walletValueIsUnavailableWhenThePriceApiHasNoXlmPrice() throws Exception {
        // The stand-in servers read their data from the folder that stubs.dir names; this one's price API has no XLM price.
        String dir = System.getProperty("stubs.dir", "stubs");
        Path data = temp.newFolder("data").toPath();
        // Every data file is copied, so prices.json is the only one that differs.
        for (File file : new File(dir, "data").listFiles()) {
            Files.copy(file.toPath(), data.resolve(file.getName()));
        }
        Path prices = data.resolve("prices.json");
        // Removing the usd field together with its trailing comma leaves the stellar entry with no
        // XLM price. The replace only matches that exact spacing.
        Files.writeString(prices, Files.readString(prices).replace("\"usd\": 0.1215,", ""));
        // The saved 0.2 must survive. The missing price is not written over it, and the wallet
        // value shows Unavailable instead of using the saved price.
        writeFile(Welcome.ultimulPret, "0.2");
        System.setProperty("stubs.dir", temp.getRoot().toString());
        try {
            AccountDetails home = unlockTryAccount();
            waitFor("the price", () -> text(home, R.id.currentprice).equals("Couldn't load current XLM price"));
            waitFor("the wallet value", () -> text(home, R.id.walletvalue).equals("Unavailable"));
            assertEquals("0.2", readFile(Welcome.ultimulPret));
        } finally {
            System.setProperty("stubs.dir", dir);
        }
    }

    @Test
    public void exportSharesTheContactsAndImportMergesAPickedFile() throws Exception {
        // Contact lines are name|address with an optional third field, and the export must return
        // the file's text exactly.
        String alice = "Alice|GAP2HUCOS46FSVP67GIERV3657CBOPYJWY65A4FOGE7S247MYYBT2RMQ|funder";
        String bob = "Bob|GCNSGHUCG5VMGLT5RIYYZSO7VQULQKAJ62QA33DBC5PPBSO57LFWVV6P";
        String carol = "Carol|GACSHAJ2XBNKRNJEVDAII6E2EAASIAMDBCLJ3VKSZEWK3KC7Y7DPXUFX";
        writeFile(Welcome.contactsNFT, alice + "\n" + bob + "\n");
        AccountDetails home = unlockTryAccount();
        NavigationView drawer = home.findViewById(R.id.navigationView);

        drawer.getMenu().performIdentifierAction(R.id.menuExport, 0);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI uses the app's own provider authority, so the test reads it through the
        // content resolver.
        assertEquals("com.myapplication.acc_viewer", uri.getAuthority());
        // Left open: closing it needs --add-opens java.base/java.io under Robolectric on Java 17.
        InputStream shared = context().getContentResolver().openInputStream(uri);
        assertEquals(alice + "\n" + bob + "\n", new String(shared.readAllBytes(), StandardCharsets.UTF_8));

        File picked = new File(context().getCacheDir(), "picked.txt");
        Files.writeString(picked.toPath(), bob + "\n" + carol + "\n\n#not a contact\n");
        drawer.getMenu().performIdentifierAction(R.id.menuImport, 0);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // A cancelled pick leaves the contacts file unchanged.
        shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(alice + "\n" + bob + "\n", readFile(Welcome.contactsNFT));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(" Your contacts have been imported successfully ! ", ShadowToast.getTextOfLatestToast());
        // Bob, already present, is not added twice. Carol, the blank line and the # line are
        // appended as they are.
        assertEquals(alice + "\n" + bob + "\n" + carol + "\n\n#not a contact\n", readFile(Welcome.contactsNFT));

        // The next opening of the wallet home keeps the contacts and drops the lines that are none.
        start(AccountDetails.class);
        // On the next opening, the blank line and the line without a | are dropped, and the three
        // contacts stay.
        assertEquals(alice + "\n" + bob + "\n" + carol + "\n", readFile(Welcome.contactsNFT));
    }

    @Test
    public void historyListsHoldTheLumenBalanceAfterEachPaymentAndEachPathPaymentOnce() throws Exception {
        // On top of the seeded history (created with 10000 XLM, +250, -20): a new account funded with 5 XLM, then
        // 0.001 ETH paid back to its issuer.
        KeyPair me = KeyPair.fromSecretSeed(TRY_SEED);
        Server horizon = new Server("https://horizon.stellar.org");
        // One AccountResponse serves both transactions. Transaction.Builder increments its
        // sequence number on each build, so the second submission is accepted too.
        AccountResponse account = horizon.accounts().account(me.getAccountId());
        Operation[] ops = {new CreateAccountOperation.Builder(KeyPair.random().getAccountId(), "5").build(),
                new PaymentOperation.Builder(AccountDetails.asset_ETH.getIssuer(), AccountDetails.asset_ETH, "0.001").build()};
        for (Operation op : ops) {
            Transaction tx = new Transaction.Builder(account, Network.PUBLIC).addOperation(op).setTimeout(180).setBaseFee(100).build();
            tx.sign(me);
            assertTrue(horizon.submitTransaction(tx).isSuccess());
        }
        // Clearing the static results lets the wait below tell this opening's results from an
        // earlier one's.
        AccountDetails.Xlm_balance_array = null;
        AccountDetails.trustlinesHistory = null;
        unlockTryAccount();
        // The trustline history is the last of the home's tasks, which run one after another.
        waitFor("the history", () -> AccountDetails.Xlm_balance_array != null && AccountDetails.trustlinesHistory != null);
        List<Float> balances = new ArrayList<>();
        for (TransactionsClass t : AccountDetails.Xlm_balance_array) {
            balances.add(t.getAmount_xlm());
        }
        // 10250 and 10230 follow +250 and −20 from a 10000 start, and the last entry stays at
        // 10230. sent_value is 20 even though 5 XLM also went out to create an account.
        assertEquals(List.of(10250f, 10230f, 10230f), balances);
        assertEquals(20f, AccountDetails.sent_value, 0);

        // The wallet home opened again lists the one path payment once.
        AccountDetails.trustlinesHistory = null;
        start(AccountDetails.class);
        waitFor("the history", () -> AccountDetails.trustlinesHistory != null);
        // The static list survives between openings, and the second opening must not add the same
        // path payment to it again.
        assertEquals(1, AccountDetails.PathPayments.size());
    }

    @Test
    public void withoutNetworkOrFundedAccountTheHomeSaysItCouldNotLoadTheBalance() throws Exception {
        // Exceptions from any thread are collected here instead of ending the run, and the list
        // must be empty at the end.
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        ProxySelector proxies = ProxySelector.getDefault();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Offline: every connection goes through a proxy where nothing listens.
            ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
            // The home is opened without unlocking, so the key pair it reads from PinVerify is set
            // directly.
            PinVerify.keyPair = KeyPair.fromSecretSeed(TRY_SEED);
            AccountDetails.transactions = null;
            AccountDetails offline = start(AccountDetails.class);
            CountDownLatch tasks = new CountDownLatch(1);
            // Tasks on the serial executor run one after another, so once this latch task has run,
            // the home's earlier tasks have finished.
            AsyncTask.SERIAL_EXECUTOR.execute(tasks::countDown);
            waitFor("the home's tasks", () -> tasks.getCount() == 0);
            waitFor("the balance", () -> text(offline, R.id.accountdetails_balance).equals("Couldn't load XLM balance"));
            assertEquals("Unavailable", text(offline, R.id.walletvalue));
            // The proxy is put back before the unknown-account case, so that case reaches Horizon.
            ProxySelector.setDefault(proxies);

            // A random account that Horizon does not know must give the same balance text, this
            // time from a failed lookup rather than a refused connection.
            PinVerify.keyPair = KeyPair.random();
            AccountDetails unfunded = start(AccountDetails.class);
            waitFor("the balance", () -> text(unfunded, R.id.accountdetails_balance).equals("Couldn't load XLM balance"));
            assertEquals(List.of(), crashes);
        } finally {
            ProxySelector.setDefault(proxies);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
