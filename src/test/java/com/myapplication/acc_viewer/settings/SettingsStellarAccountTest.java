/*
 * Unlocks the try account, then opens the Stellar account screen through row 0 of the settings
 * list. It checks that the screen shows the account id and the seed, and that the show button
 * toggles the seed's masking. Both copy buttons must put their value on the clipboard and confirm
 * with their own toast.
 */
package com.myapplication.acc_viewer.settings;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Stellar account settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStellarAccountTest {
    /**
     * The account id the screen must show for TestSupport.TRY_SEED.
     */
    private static final String ID = "GDOBEOM2NBT6TQAZKUYBCWIB2J53XXRXYPFZHDCDXN6XLMYRUUCDA6ZP";

    /**
     * Resets the stub servers, which the unlock below goes through, before each test.
     */
    @Before
    public void servers() {
        StubServers.start();
        StubServers.reset();
    }

    @Test
    public void showsIdAndSeedCopiesBothAndTogglesTheSeed() throws Exception {
        // The screen reads AccountDetails.keyPair: unlock first, as a person reaches the settings.
        TestSupport.unlockTryAccount();
        SettingsStellarAccount screen = (SettingsStellarAccount) AccountSettingsTest.openRow(0);

        TextView id = screen.findViewById(R.id.accId);
        TextView seed = screen.findViewById(R.id.accountsettings_seed);
        assertEquals(ID, id.getText().toString());
        assertEquals(TestSupport.TRY_SEED, seed.getText().toString());
        // The seed starts masked by a PasswordTransformationMethod. Each tap on the show button
        // switches between no transformation and masked.
        assertTrue(seed.getTransformationMethod() instanceof PasswordTransformationMethod);
        screen.findViewById(R.id.accountsettings_showSeed).performClick();
        assertNull(seed.getTransformationMethod());
        screen.findViewById(R.id.accountsettings_showSeed).performClick();
        assertTrue(seed.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Both copy buttons write the same clipboard, so each check reads the primary clip right
        // after its own click.
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        screen.findViewById(R.id.accountsettings_copyID).performClick();
        assertEquals(ID, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Account id copied to clipboard", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.accountsettings_copySeed).performClick();
        assertEquals(TestSupport.TRY_SEED, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Seed copied to clipboard", ShadowToast.getTextOfLatestToast());
    }
}
