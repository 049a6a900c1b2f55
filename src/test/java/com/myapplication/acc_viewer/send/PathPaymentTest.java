/*
 * Checks the strict-send path payment screen opened from the wallet home's buy button, with the
 * try account paying itself. It confirms that XLM arriving as ETH raises the ETH balance, and that
 * a minimum above what the path yields fails without changing it. The second test feeds faulty
 * sends in turn, each expected to end in the failure popup, then a good XLM send. A network drop
 * comes last, with the proxy setting put back afterwards.
 */
package com.myapplication.acc_viewer.send;

import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.AccountDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.stellar.sdk.Asset;
import org.stellar.sdk.ChangeTrustAsset;
import org.stellar.sdk.ChangeTrustOperation;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.Network;
import org.stellar.sdk.Server;
import org.stellar.sdk.Transaction;

import java.net.ProxySelector;

import stubs.server.StubServers;

import static com.myapplication.acc_viewer.TestSupport.TRY_SEED;
import static com.myapplication.acc_viewer.TestSupport.balance;
import static com.myapplication.acc_viewer.TestSupport.follow;
import static com.myapplication.acc_viewer.TestSupport.unlockTryAccount;
import static com.myapplication.acc_viewer.send.SendToContactNewTest.pick;
import static com.myapplication.acc_viewer.send.SendWithAddressTest.FUNDER;
import static com.myapplication.acc_viewer.send.SendWithAddressTest.dropHorizonAfter;
import static com.myapplication.acc_viewer.send.SendWithAddressTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A strict-send path payment, opened from the wallet home's buy button. */
@RunWith(RobolectricTestRunner.class)
public class PathPaymentTest {
    @Before
    public void servers() {
        StubServers.start();
        StubServers.reset();
    }

    @Test
    public void sendsXlmThatArrivesAsEthAndFailsUnderItsMinimum() throws Exception {
        // The account pays itself, so the ETH it receives shows up in its own balance.
        String self = KeyPair.fromSecretSeed(TRY_SEED).getAccountId();
        AccountDetails home = unlockTryAccount();
        home.findViewById(R.id.wallet_buyxlm).performClick();
        PathPayment screen = (PathPayment) follow(home);
        EditText amount = screen.findViewById(R.id.pathpayments_amount);
        EditText minimum = screen.findViewById(R.id.pathpayments_minimum_to_receive);
        ((EditText) screen.findViewById(R.id.pathpayments_destinatar)).setText(self);
        AutoCompleteTextView received = screen.findViewById(R.id.pathpayments_asset);
        // Item 1 of the received-asset list is ETH.
        pick(received, 1);
        assertEquals("ETH", received.getText().toString());
        assertEquals("XLM", ((AutoCompleteTextView) screen.findViewById(R.id.pathpayments_asset_to_send)).getText().toString());
        screen.findViewById(R.id.pathpayments_send).performClick();
        // With no amount the screen marks the field and sends nothing.
        assertEquals("Field cannot be empty", amount.getError().toString());

        amount.setText("200");
        minimum.setText("0.009");
        assertEquals("You sent 200 XLM", send(screen.findViewById(R.id.pathpayments_send), R.id.sentsuccessfully_details));
        // 200 XLM at $0.1215 buy 0.0099178 ETH at $2450.12, added to the 0.0049589 ETH held.
        assertEquals("0.0148767", balance(self, "ETH"));

        minimum.setText("0.01");
        // 0.01 is above the 0.0099178 ETH that 200 XLM buys, so the strict send fails and the
        // balance stays at 0.0148767.
        assertEquals("The path payment could not be sent.", send(screen.findViewById(R.id.pathpayments_send), R.id.sentfailed_details));
        assertEquals("0.0148767", balance(self, "ETH"));
    }

    /** A mistyped or new destination, an empty minimum, an asset with a ten-letter code (no offers for it here) and a
     *  dropped network end in the failure popup; the XLM sent after that asset is named XLM. */
    @Test
    public void faultySendsFailAndTheNextXlmSendIsNamedXlm() throws Exception {
        KeyPair self = KeyPair.fromSecretSeed(TRY_SEED);
        Server horizon = new Server("https://horizon.stellar.org");
        // The trustline puts the ten-letter EURODOLLAR among the assets that can be sent.
        Transaction trust = new Transaction.Builder(horizon.accounts().account(self.getAccountId()), Network.PUBLIC)
                .addOperation(new ChangeTrustOperation.Builder(ChangeTrustAsset.create(Asset.create(null, "EURODOLLAR", FUNDER)), "1000").build())
                .setTimeout(180).setBaseFee(100).build();
        trust.sign(self);
        assertTrue(horizon.submitTransaction(trust).isSuccess());
        AccountDetails home = unlockTryAccount();
        home.findViewById(R.id.wallet_buyxlm).performClick();
        PathPayment screen = (PathPayment) follow(home);
        EditText destination = screen.findViewById(R.id.pathpayments_destinatar);
        AutoCompleteTextView sent = screen.findViewById(R.id.pathpayments_asset_to_send);
        Button button = screen.findViewById(R.id.pathpayments_send);
        String failed = "The path payment could not be sent.";
        ((EditText) screen.findViewById(R.id.pathpayments_amount)).setText("200");
        // Dropping the first character leaves an id that is not valid.
        destination.setText(self.getAccountId().substring(1));
        assertEquals(failed, send(button, R.id.sentfailed_details));
        // A random id is valid but has no account on the ledger.
        destination.setText(KeyPair.random().getAccountId());
        assertEquals(failed, send(button, R.id.sentfailed_details));
        destination.setText(self.getAccountId());
        pick(screen.findViewById(R.id.pathpayments_asset), 1);
        // The received asset is ETH here, but the minimum field is still empty.
        assertEquals(failed, send(button, R.id.sentfailed_details));
        ((EditText) screen.findViewById(R.id.pathpayments_minimum_to_receive)).setText("0.001");
        pick(sent, 1);
        assertEquals("EURODOLLAR", sent.getText().toString());
        // EURODOLLAR has no offers, so no path exists and the send fails.
        assertEquals(failed, send(button, R.id.sentfailed_details));
        pick(sent, 2);
        // After EURODOLLAR was picked, the success message still names the asset actually sent,
        // XLM.
        assertEquals("You sent 200 XLM", send(button, R.id.sentsuccessfully_details));

        // Whatever dropHorizonAfter does to the default ProxySelector is undone in finally, even
        // if the assert fails, so later tests reach Horizon again.
        ProxySelector direct = ProxySelector.getDefault();
        try {
            dropHorizonAfter(0);
            assertEquals("The network is overloaded. Try again later !", send(button, R.id.sentfailed_details));
        } finally {
            ProxySelector.setDefault(direct);
        }
    }
}
