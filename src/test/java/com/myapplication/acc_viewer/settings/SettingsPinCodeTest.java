/*
 * Seeds the seed and PIN files and opens the PIN screen through row 2 of the settings list. The
 * reset popup's Pinview must hold four digits before its confirm button acts. Three digits give a
 * toast while the popup and the stored 1111 stay. Four digits replace the PIN file, show the new
 * PIN in a toast and close the popup.
 */
package com.myapplication.acc_viewer.settings;

import android.app.Dialog;
import android.widget.EditText;

import com.goodiebag.pinview.Pinview;
import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.TestSupport;
import com.myapplication.acc_viewer.authentification.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Changing the PIN. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPinCodeTest {

    @Test
    public void theNewFourDigitPinReplacesTheStoredOneAndThreeDigitsAreRefused() throws Exception {
        TestSupport.writeFile(Welcome.seed_filename, TestSupport.TRY_SEED);
        TestSupport.writeFile(Welcome.pin_filename, "1111");
        SettingsPinCode screen = (SettingsPinCode) AccountSettingsTest.openRow(2);
        screen.findViewById(R.id.accountsettings_pincode_reset).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        Pinview pin = popup.findViewById(R.id.mypinview1);
        // Each of the Pinview's first four children is an EditText for one digit. Typing 7895 and
        // then clearing the fourth box leaves 789.
        for (int i = 0; i < 4; i++) {
            ((EditText) pin.getChildAt(i)).setText(String.valueOf("7895".charAt(i)));
        }
        ((EditText) pin.getChildAt(3)).setText("");

        // Three digits left after erasing the fourth: refused, the stored PIN stays.
        popup.findViewById(R.id.setting_pinreset_confirm).performClick();
        assertEquals("PIN has to contain 4 digits !", ShadowToast.getTextOfLatestToast());
        assertEquals("1111", TestSupport.readFile(Welcome.pin_filename));
        assertTrue(popup.isShowing());

        ((EditText) pin.getChildAt(3)).setText("0");
        popup.findViewById(R.id.setting_pinreset_confirm).performClick();
        assertEquals("Your new PIN is: 7890", ShadowToast.getTextOfLatestToast());
        assertEquals("7890", TestSupport.readFile(Welcome.pin_filename));
        assertFalse(popup.isShowing());
    }
}
