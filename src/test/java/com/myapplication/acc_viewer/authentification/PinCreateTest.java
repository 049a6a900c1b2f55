/*
 * Sets a PIN on PinCreate by filling the four EditText children of its pin view one digit each.
 * Confirm must store the digits as one string and open PinVerify. A second, fresh PinCreate
 * confirmed with nothing entered must toast and stay on screen.
 */
package com.myapplication.acc_viewer.authentification;

import android.view.ViewGroup;
import android.widget.EditText;

import com.myapplication.acc_viewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.myapplication.acc_viewer.TestSupport.readFile;
import static com.myapplication.acc_viewer.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Set the PIN. */
@RunWith(RobolectricTestRunner.class)
public class PinCreateTest {
    @Test
    public void storesTheEnteredPinAndAsksAgainWhenNoneIsEntered() throws Exception {
        PinCreate screen = start(PinCreate.class);
        ViewGroup pinview = screen.findViewById(R.id.mypinview);
        // Child i gets digit i of "4821", so children 0 to 3 hold 4, 8, 2 and 1.
        for (int i = 0; i < 4; i++) {
            ((EditText) pinview.getChildAt(i)).setText(String.valueOf("4821".charAt(i)));
        }
        screen.findViewById(R.id.confirm_pincode_button).performClick();
        assertEquals("4821", readFile(Welcome.pin_filename));
        assertEquals(PinVerify.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A new PIN screen (say, for the next account) has no PIN yet.
        PinCreate again = start(PinCreate.class);
        // With no digits entered, confirming shows the "Set your PIN" toast and opens no screen.
        again.findViewById(R.id.confirm_pincode_button).performClick();
        assertEquals("Set your PIN", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
