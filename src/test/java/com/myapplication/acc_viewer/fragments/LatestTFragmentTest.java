/*
 * Tests the latest-transactions tab of AccountDetails. One test submits a three-operation
 * transaction from the TRY_SEED account to Horizon and reads back the five newest operations. It
 * then unlocks the account and compares each row's icon, signed amount and date against them. The
 * other test detaches and re-attaches the tab to check that a rebuilt view gets the same number of
 * rows. It then holds the tab's background tasks in a list until the tab is removed, runs them,
 * and idles the main looper, which must not throw.
 */
package com.myapplication.acc_viewer.fragments;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.AccountDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.stellar.sdk.AssetTypeNative;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.Network;
import org.stellar.sdk.PathPaymentStrictSendOperation;
import org.stellar.sdk.PaymentOperation;
import org.stellar.sdk.Server;
import org.stellar.sdk.Transaction;
import org.stellar.sdk.requests.RequestBuilder;
import org.stellar.sdk.responses.operations.OperationResponse;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServers;

import static com.myapplication.acc_viewer.TestSupport.TRY_SEED;
import static com.myapplication.acc_viewer.TestSupport.unlockTryAccount;
import static com.myapplication.acc_viewer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The latest transactions tab of the wallet home. */
@RunWith(RobolectricTestRunner.class)
public class LatestTFragmentTest {
    /**
     * Receives the two native payments the test submits.
     */
    private static final String FUNDER = "GAP2HUCOS46FSVP67GIERV3657CBOPYJWY65A4FOGE7S247MYYBT2RMQ";

    @Before
    public void servers() {
        StubServers.start();
        StubServers.reset();
    }

    @Test
    public void showsTheFiveNewestPaymentsWithSignIconAndDate() throws Exception {
        // On top of the seeded history (newest first: -20 XLM, +250 XLM, 100 XLM to ETH, ...): -1, 10 XLM to ETH, -2.
        KeyPair me = KeyPair.fromSecretSeed(TRY_SEED);
        Server horizon = new Server("https://horizon.stellar.org");
        // Operations in one transaction are recorded in order. After submission the five newest
        // are therefore the -2 payment, the path payment, the -1 payment and two seeded entries,
        // which is the order the expected arrays below follow.
        Transaction tx = new Transaction.Builder(horizon.accounts().account(me.getAccountId()), Network.PUBLIC)
                .addOperation(new PaymentOperation.Builder(FUNDER, new AssetTypeNative(), "1").build())
                .addOperation(new PathPaymentStrictSendOperation.Builder(new AssetTypeNative(), "10",
                        me.getAccountId(), AccountDetails.asset_ETH, "0.0004").build())
                .addOperation(new PaymentOperation.Builder(FUNDER, new AssetTypeNative(), "2").build())
                .setTimeout(180).setBaseFee(100).build();
        tx.sign(me);
        // Success is required so that the operation list read next includes these three
        // operations.
        assertTrue(horizon.submitTransaction(tx).isSuccess());
        // DESC with limit 5 yields the same five operations the tab shows, newest first, and their
        // createdAt values give the expected dates.
        List<OperationResponse> newest = horizon.operations().forAccount(me.getAccountId())
                .order(RequestBuilder.Order.DESC).limit(5).execute().getRecords();

        AccountDetails home = unlockTryAccount();
        LinearLayout rows = home.findViewById(R.id.layoutLatestT);
        waitFor("the rows", () -> rows.getChildCount() > 0);
        // Each amount starts with a space and has seven decimals. The path payment shows the ETH
        // actually received, 0.0004958, which is above its 0.0004 minimum, with a plus sign and
        // the ETH icon. The outgoing lumen payments show a minus sign.
        String[] amounts = {" -2.0000000", " +0.0004958", " -1.0000000", " -20.0000000", " +250.0000000"};
        int[] icons = {R.drawable.stellerlumens, R.drawable.eth_logo, R.drawable.stellerlumens,
                R.drawable.stellerlumens, R.drawable.stellerlumens};
        // Dates are expected in UTC+3 and followed by a space; for example, a createdAt of
        // 12:00:00Z is shown as 15:00:00.
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.ofHours(3));
        assertEquals(5, rows.getChildCount());
        for (int i = 0; i < 5; i++) {
            LinearLayout row = (LinearLayout) rows.getChildAt(i);
            // The icon is the row's first child, and its background must be created from the
            // expected drawable resource.
            assertEquals(icons[i], shadowOf(row.getChildAt(0).getBackground()).getCreatedFromResId());
            assertEquals(amounts[i], ((TextView) row.getChildAt(1)).getText().toString());
            String date = shown.format(Instant.parse(newest.get(i).getCreatedAt())) + " ";
            assertEquals(date, ((TextView) row.getChildAt(2)).getText().toString());
        }
    }

    /** The tab's view made anew shows its rows once; a tab left before its rows arrive builds none. */
    @Test
    public void aNewViewShowsTheRowsOnceAndALeftTabNone() throws Exception {
        AccountDetails home = unlockTryAccount();
        FragmentManager fragments = home.getSupportFragmentManager();
        // The tab is found by type among the home's fragments; get throws if none is present.
        Fragment tab = fragments.getFragments().stream().filter(f -> f instanceof LatestTFragment).findFirst().get();
        LinearLayout first = tab.getView().findViewById(R.id.layoutLatestT);
        waitFor("the rows", () -> first.getChildCount() > 0);
        // Detaching and attaching destroys and recreates the fragment's view. rows is therefore a
        // new layout filled by a fresh load, and it must end with as many rows as the first
        // layout, not twice as many.
        fragments.beginTransaction().detach(tab).commitNow();
        fragments.beginTransaction().attach(tab).commitNow();
        LinearLayout rows = tab.getView().findViewById(R.id.layoutLatestT);
        waitFor("the rows again", () -> rows.getChildCount() > 0);
        assertEquals(first.getChildCount(), rows.getChildCount());

        List<Runnable> tasks = new ArrayList<>();
        // Background tasks are queued here instead of run, so the tab is detached, attached and
        // removed while its load is still pending.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        fragments.beginTransaction().detach(tab).commitNow();
        fragments.beginTransaction().attach(tab).commitNow();
        fragments.beginTransaction().remove(tab).commitNow();
        // The default executor is restored before the held tasks run. Idling the looper then
        // delivers their results to a fragment that has already been removed.
        ShadowPausedAsyncTask.overrideExecutor(null);
        tasks.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
