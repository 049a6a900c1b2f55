/*
 * Opens Donate through row 6 of the settings list and clicks each of its four amount buttons in
 * turn. Each click must start SendWithAddress with that amount and an ID extra. The last intent is
 * left queued and followed, to check that the send screen shows the donation's ID and amount in
 * its fields.
 */
package com.myapplication.acc_viewer.settings;

import android.content.Intent;
import android.widget.EditText;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.send.SendWithAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.myapplication.acc_viewer.TestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Donate, opened from its row of the settings list. */
@RunWith(RobolectricTestRunner.class)
public class DonateTest {
    @Test
    public void eachAmountOpensSendWithAddressWithTheDonationFilledIn() throws Exception {
        Donate donate = (Donate) AccountSettingsTest.openRow(6);
        int[] buttons = {R.id.accountsettings_oneLumen, R.id.accountsettings_fiveLumen, R.id.accountsettings_tenLumen,
                R.id.accountsettings_twentyLumen};
        String[] amounts = {"1", "5", "10", "20"};
        Intent opened = null;
        for (int i = 0; i < buttons.length; i++) {
            donate.findViewById(buttons[i]).performClick();
            // Each intent but the last is taken off the queue so the next click's intent is read.
            // The last one, 20, is only peeked so it stays for follow below.
            opened = i < buttons.length - 1 ? shadowOf(donate).getNextStartedActivity() : shadowOf(donate).peekNextStartedActivity();
            assertEquals(SendWithAddress.class.getName(), opened.getComponent().getClassName());
            assertEquals(amounts[i], opened.getStringExtra("amount"));
            assertNotNull(opened.getStringExtra("ID"));
        }
        // Follows the peeked 20 XLM intent, so the fields must hold its ID and "20".
        SendWithAddress send = (SendWithAddress) follow(donate);
        assertEquals(opened.getStringExtra("ID"), ((EditText) send.findViewById(R.id.address_destinatar)).getText().toString());
        assertEquals("20", ((EditText) send.findViewById(R.id.address_suma_send)).getText().toString());
    }
}
