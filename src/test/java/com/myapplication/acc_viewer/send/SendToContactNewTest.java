/*
 * Checks sending XLM to contacts from the contacts file, through the wallet home's send popup. The
 * tests write the file, open the contact screen and pick a contact from the dropdown through pick,
 * which other test classes reuse. They then confirm the popup text and, for good sends, the change
 * in each recipient's balance on the stub Horizon. They also cover the failing cases and a file
 * with a blank line and an optional description.
 */
package com.myapplication.acc_viewer.send;

import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.authentification.Welcome;
import com.myapplication.acc_viewer.main_content.AccountDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.stellar.sdk.KeyPair;

import stubs.server.StubServers;

import static com.myapplication.acc_viewer.TestSupport.balance;
import static com.myapplication.acc_viewer.TestSupport.unlockTryAccount;
import static com.myapplication.acc_viewer.TestSupport.writeFile;
import static com.myapplication.acc_viewer.send.SendWithAddressTest.FUNDER;
import static com.myapplication.acc_viewer.send.SendWithAddressTest.chooseSendMethod;
import static com.myapplication.acc_viewer.send.SendWithAddressTest.send;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Send to a contact of NftContacty1.txt, opened from the wallet home's send popup. */
@RunWith(RobolectricTestRunner.class)
public class SendToContactNewTest {
    static final String ISSUER = "GCNSGHUCG5VMGLT5RIYYZSO7VQULQKAJ62QA33DBC5PPBSO57LFWVV6P";
    /**
     * Each line is name|id, optionally followed by |description; only Funder has a description
     * here.
     */
    static final String CONTACTS = "Funder|" + FUNDER + "|the faucet\nIssuer|" + ISSUER + "\n";

    @Before
    public void servers() {
        StubServers.start();
        StubServers.reset();
    }

    /** Picks the dropdown's item at this position as a tap on it does. */
    static void pick(AutoCompleteTextView field, int position) {
        // Idling the main looper lets the popup's list lay out its rows before one is read.
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        // Position and row id are both passed as the position, which triggers the same item
        // listener a tap does. getChildAt(position) assumes the row is on screen without
        // scrolling.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void paysTwoContactsPickedFromTheList() throws Exception {
        AccountDetails home = unlockTryAccount();
        // The file is written after the wallet opens but before the send screen, which reads it
        // when it opens.
        writeFile(Welcome.contactsNFT, CONTACTS);
        SendToContactNew screen = (SendToContactNew) chooseSendMethod(home, R.id.linearLayoutSendContact);
        AutoCompleteTextView contact = screen.findViewById(R.id.contact_destinatar);
        EditText amount = screen.findViewById(R.id.contact_suma_send);
        // The first contact is already selected when the screen opens.
        assertEquals("Funder", contact.getText().toString());
        screen.findViewById(R.id.pay_contact).performClick();
        assertEquals("Field cannot be empty", amount.getError().toString());

        double funder = Double.parseDouble(balance(FUNDER, "XLM")), issuer = Double.parseDouble(balance(ISSUER, "XLM"));
        amount.setText("4");
        assertEquals("You sent 4 XLM to Funder", send(screen.findViewById(R.id.pay_contact), R.id.sentsuccessfully_details));
        pick(contact, 1);
        assertEquals("Issuer", contact.getText().toString());
        amount.setText("6");
        assertEquals("You sent 6 XLM to Issuer", send(screen.findViewById(R.id.pay_contact), R.id.sentsuccessfully_details));
        // The 1e-7 tolerance is one stroop, enough to absorb the rounding from parsing the
        // balances as doubles.
        assertEquals(funder + 4, Double.parseDouble(balance(FUNDER, "XLM")), 1e-7);
        assertEquals(issuer + 6, Double.parseDouble(balance(ISSUER, "XLM")), 1e-7);

        // 999999 XLM is far more than the account holds, so the payment fails.
        amount.setText("999999");
        assertEquals("The payment could not be sent.", send(screen.findViewById(R.id.pay_contact), R.id.sentfailed_details));
    }

    /** An amount of eight decimals, a contact with no account yet and one with a mistyped id end in the failure popup. */
    @Test
    public void anUnencodableAmountAMissingAccountOrAMistypedIdFails() throws Exception {
        AccountDetails home = unlockTryAccount();
        writeFile(Welcome.contactsNFT, "Funder|" + FUNDER + "\nNew|" + KeyPair.random().getAccountId() + "\nTypo|" + FUNDER.substring(0, 50) + "\n");
        SendToContactNew screen = (SendToContactNew) chooseSendMethod(home, R.id.linearLayoutSendContact);
        AutoCompleteTextView contact = screen.findViewById(R.id.contact_destinatar);
        EditText amount = screen.findViewById(R.id.contact_suma_send);
        // Stellar amounts have at most seven decimals, so eight cannot be encoded. The first pass,
        // to Funder, fails for that reason alone.
        amount.setText("0.12345678");
        for (int i = 0; i < 3; i++) {
            pick(contact, i);
            assertEquals("The payment could not be sent.", send(screen.findViewById(R.id.pay_contact), R.id.sentfailed_details));
            // Later passes use a valid amount, so they fail only because of the contact: New has
            // no account yet and Typo's id is cut to 50 characters.
            amount.setText("2");
        }
    }

    /** A contacts file as an import leaves it, with a blank line, is cleaned when the wallet opens: the send screen
     *  lists each contact with or without a description. */
    @Test
    public void contactLinesWithOrWithoutDescriptionAreListedAndBlankLinesDropped() throws Exception {
        writeFile(Welcome.contactsNFT, "Funder|" + FUNDER + "|the faucet\n\nIssuer|" + ISSUER + "\n");
        SendToContactNew screen = (SendToContactNew) chooseSendMethod(unlockTryAccount(), R.id.linearLayoutSendContact);
        ListAdapter names = ((AutoCompleteTextView) screen.findViewById(R.id.contact_destinatar)).getAdapter();
        // Two names means the blank line produced no contact, and each name excludes the id and
        // description.
        assertEquals(2, names.getCount());
        assertEquals("Funder", names.getItem(0));
        assertEquals("Issuer", names.getItem(1));
    }
}
