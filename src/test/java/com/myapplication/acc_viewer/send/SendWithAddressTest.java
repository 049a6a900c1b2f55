package com.myapplication.acc_viewer.send;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.AccountDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.requests.ErrorResponse;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.StubServers;

import static com.myapplication.acc_viewer.TestSupport.balance;
import static com.myapplication.acc_viewer.TestSupport.context;
import static com.myapplication.acc_viewer.TestSupport.follow;
import static com.myapplication.acc_viewer.TestSupport.start;
import static com.myapplication.acc_viewer.TestSupport.unlockTryAccount;
import static com.myapplication.acc_viewer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** Send to an address, opened from the wallet home's send popup or with Donate's extras. */
@RunWith(RobolectricTestRunner.class)
public class SendWithAddressTest {
    static final String FUNDER = "GAP2HUCOS46FSVP67GIERV3657CBOPYJWY65A4FOGE7S247MYYBT2RMQ";

    @Before
    public void servers() {
        StubServers.start();
        StubServers.reset();
    }

    /** Taps the send button, waits for the payment to end and returns the popup's text of that id (null: other popup). */
    static String send(Button button, int details) {
        button.performClick();
        waitFor("the payment", button::isEnabled);
        Dialog popup = ShadowDialog.getLatestDialog();
        TextView text = popup.findViewById(details);
        String shown = text == null || !popup.isShowing() ? null : text.getText().toString();
        popup.dismiss();
        return shown;
    }

    /** Lets the next `open` connections to Horizon through and refuses later ones, as a network that drops does. */
    static void dropHorizonAfter(int open) {
        AtomicInteger left = new AtomicInteger(open);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                boolean cut = uri.getHost().equals("horizon.stellar.org") && left.getAndDecrement() <= 0;
                // Nothing listens on port 9.
                return List.of(cut ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** The send screen that the wallet home's send popup opens for the method in the row of this id. */
    static android.app.Activity chooseSendMethod(AccountDetails home, int row) throws Exception {
        home.findViewById(R.id.wallet_send).performClick();
        Dialog methods = ShadowDialog.getLatestDialog();
        methods.findViewById(row).performClick();
        methods.findViewById(R.id.choose_method).performClick();
        return follow(home);
    }

    @Test
    public void paysAnExistingAccountAndCreatesAnUnknownOne() throws Exception {
        SendWithAddress screen = (SendWithAddress) chooseSendMethod(unlockTryAccount(), R.id.linearLayoutAddress);
        EditText amount = screen.findViewById(R.id.address_suma_send);
        ((EditText) screen.findViewById(R.id.address_destinatar)).setText(FUNDER);
        screen.findViewById(R.id.pay_address).performClick();
        assertEquals("Field cannot be empty", amount.getError().toString());
        double funds = Double.parseDouble(balance(FUNDER, "XLM"));
        amount.setText("12.5");
        assertEquals("You sent 12.5 XLM to GAP2HU...YBT2RMQ", send(screen.findViewById(R.id.pay_address), R.id.sentsuccessfully_details));
        assertEquals(funds + 12.5, Double.parseDouble(balance(FUNDER, "XLM")), 1e-7);

        String fresh = KeyPair.random().getAccountId(); // the extras fill both fields, as Donate's do
        screen = start(SendWithAddress.class, new Intent(context(), SendWithAddress.class).putExtra("ID", fresh).putExtra("amount", "3"));
        assertEquals("You sent 3 XLM to " + fresh.substring(0, 6) + "..." + fresh.substring(49),
                send(screen.findViewById(R.id.pay_address), R.id.sentsuccessfully_details));
        assertEquals("3.0000000", balance(fresh, "XLM"));
    }

    @Test
    public void aRejectedPaymentOrCreationShowsTheFailurePopup() throws Exception {
        unlockTryAccount();
        String funds = balance(FUNDER, "XLM"), fresh = KeyPair.random().getAccountId();
        // A mistyped id, or an amount of eight decimals to an existing or a new account, is refused too.
        for (String[] sent : new String[][] {{FUNDER, "20000"}, {fresh, "0.5"}, {FUNDER.substring(1), "1"},
                {FUNDER, "1.12345678"}, {fresh, "1.12345678"}}) {
            SendWithAddress screen = start(SendWithAddress.class,
                    new Intent(context(), SendWithAddress.class).putExtra("ID", sent[0]).putExtra("amount", sent[1]));
            assertEquals("The payment could not be sent.", send(screen.findViewById(R.id.pay_address), R.id.sentfailed_details));
        }
        assertEquals(funds, balance(FUNDER, "XLM"));
        assertThrows(ErrorResponse.class, () -> balance(fresh, "XLM"));

        // The network drops after the check finds no account, or at once (the check then lets the payment try).
        ProxySelector direct = ProxySelector.getDefault();
        try {
            for (String id : new String[] {fresh, FUNDER}) {
                dropHorizonAfter(id.equals(fresh) ? 1 : 0);
                SendWithAddress screen = start(SendWithAddress.class,
                        new Intent(context(), SendWithAddress.class).putExtra("ID", id).putExtra("amount", "5"));
                assertEquals("The network is overloaded. Try again later !", send(screen.findViewById(R.id.pay_address), R.id.sentfailed_details));
            }
        } finally {
            ProxySelector.setDefault(direct);
        }
    }
}
