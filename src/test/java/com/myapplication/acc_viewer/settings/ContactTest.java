/*
 * Opens Get in touch through row 5 of the settings list and fills the address, subject and
 * message. It then checks that the send button starts an ACTION_VIEW Intent with a mailto: URI,
 * carrying the subject and the text as extras.
 */
package com.myapplication.acc_viewer.settings;

import android.content.Intent;
import android.widget.EditText;

import com.myapplication.acc_viewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Get in touch. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @Test
    public void sendStartsAMailtoIntentWithSubjectAndText() {
        Contact screen = (Contact) AccountSettingsTest.openRow(5);
        ((EditText) screen.findViewById(R.id.email)).setText("ana@example.org");
        ((EditText) screen.findViewById(R.id.subject)).setText("Balance");
        ((EditText) screen.findViewById(R.id.message)).setText("The balance does not refresh.");
        // send_email is a field of Contact, clicked directly rather than found by id.
        screen.send_email.performClick();

        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // The typed address becomes the data URI after the mailto: scheme.
        assertEquals("mailto:ana@example.org", mail.getDataString());
        assertEquals("Balance", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The balance does not refresh.", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
