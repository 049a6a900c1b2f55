/*
 * Manages contacts through the settings screen reached by row 3 and checks the contacts file after
 * each change. Helpers walk the scroll view's list, where a row is a name button, an id view, a
 * description view and a group of send, edit and remove icons. The file holds one contact per line
 * as name|id|description, and a contact without a description is stored as name|id. The screen
 * lists names in case-insensitive order. The tests cover refused names and ids, edits, deletes, a
 * send, and the three line forms read back.
 */
package com.myapplication.acc_viewer.settings;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.TestSupport;
import com.myapplication.acc_viewer.authentification.Welcome;
import com.myapplication.acc_viewer.send.SendToContactNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Managing contacts, and how NftContacty1.txt is read and written. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStellarContactsTest {
    private static final String FUNDER = "GAP2HUCOS46FSVP67GIERV3657CBOPYJWY65A4FOGE7S247MYYBT2RMQ";
    private static final String TRY_ID = "GDOBEOM2NBT6TQAZKUYBCWIB2J53XXRXYPFZHDCDXN6XLMYRUUCDA6ZP";
    private static final String ISSUER = "GCNSGHUCG5VMGLT5RIYYZSO7VQULQKAJ62QA33DBC5PPBSO57LFWVV6P";

    @Before
    public void unlocked() throws Exception {
        TestSupport.writeFile(Welcome.seed_filename, TestSupport.TRY_SEED);
        TestSupport.writeFile(Welcome.pin_filename, "1234");
    }

    private static List<ViewGroup> rows(SettingsStellarContacts screen) {
        List<ViewGroup> rows = new ArrayList<>();
        ViewGroup scroll = screen.findViewById(R.id.scrollviewcustom);
        // Returns an empty list until the scroll view holds its inner list, so a screen with no
        // contacts gives no rows.
        if (scroll.getChildCount() > 0) {
            ViewGroup list = (ViewGroup) scroll.getChildAt(0);
            for (int i = 0; i < list.getChildCount(); i++) rows.add((ViewGroup) list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> names(SettingsStellarContacts screen) {
        List<String> names = new ArrayList<>();
        for (ViewGroup row : rows(screen)) names.add(((Button) row.getChildAt(0)).getText().toString());
        return names;
    }

    /** Taps the contact's name to open its row, then the icon at this place (0 send, 1 edit, 2 remove). */
    private static void tapIcon(SettingsStellarContacts screen, String name, int icon) {
        // indexOf gives -1 for a name not shown, and get(-1) then throws, failing the test.
        ViewGroup row = rows(screen).get(names(screen).indexOf(name));
        // Tapping the name opens the row, and child 3 holds the icons.
        row.getChildAt(0).performClick();
        ((ViewGroup) row.getChildAt(3)).getChildAt(icon).performClick();
    }

    private static Dialog fill(String name, String id, String description) {
        // Fills and submits whichever popup showed last, and returns it so the caller can read its
        // errors or whether it closed.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.newcontact_name)).setText(name);
        ((EditText) popup.findViewById(R.id.newcontact_account_id)).setText(id);
        ((EditText) popup.findViewById(R.id.newcontact_description)).setText(description);
        popup.findViewById(R.id.newcontact_create).performClick();
        return popup;
    }

    @Test
    public void createsEditsDeletesAndSendsToContacts() throws Exception {
        SettingsStellarContacts screen = (SettingsStellarContacts) AccountSettingsTest.openRow(3);
        screen.findViewById(R.id.settings_contacts_newContactButton).performClick();
        // An empty name turns the label red and sets the field error. The popup stays open, and no
        // contacts file is written, so readFile returns null.
        Dialog popup = fill("", FUNDER, "");
        assertEquals(Color.RED, ((TextView) popup.findViewById(R.id.create_namerequired)).getCurrentTextColor());
        assertEquals("Name is required !", ((EditText) popup.findViewById(R.id.newcontact_name)).getError().toString());
        assertTrue(popup.isShowing());
        assertNull(TestSupport.readFile(Welcome.contactsNFT));

        ((EditText) popup.findViewById(R.id.newcontact_name)).setText("Bob");
        ((EditText) popup.findViewById(R.id.newcontact_description)).setText("Funder");
        // The same popup is corrected and submitted again, which saves Bob and closes it.
        popup.findViewById(R.id.newcontact_create).performClick();
        assertFalse(popup.isShowing());
        screen.findViewById(R.id.settings_contacts_newContactButton).performClick();
        fill("alice", TRY_ID, "");
        // New contacts are appended in the order added. alice has no description, so her line has
        // only two fields.
        assertEquals("Bob|" + FUNDER + "|Funder\nalice|" + TRY_ID + "\n", TestSupport.readFile(Welcome.contactsNFT));
        // Case-insensitive order puts alice before Bob, although a plain String order would put B
        // before a.
        assertEquals(List.of("alice", "Bob"), names(screen));

        tapIcon(screen, "Bob", 1);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals(FUNDER, ((EditText) edit.findViewById(R.id.editcontact_account_id)).getText().toString());
        assertEquals("Funder", ((EditText) edit.findViewById(R.id.editcontact_description)).getText().toString());
        ((EditText) edit.findViewById(R.id.editcontact_name)).setText("Bobby");
        ((EditText) edit.findViewById(R.id.editcontact_description)).setText("Faucet");
        edit.findViewById(R.id.editcontact_create).performClick();
        assertEquals("Contact edited successfully !", ShadowToast.getTextOfLatestToast());
        // The edit rewrites the file in the listed order, with alice before Bobby, and Bob's line
        // is replaced.
        assertEquals("alice|" + TRY_ID + "\nBobby|" + FUNDER + "|Faucet\n", TestSupport.readFile(Welcome.contactsNFT));

        tapIcon(screen, "alice", 2);
        // The remove icon deletes at once, with a toast naming the contact.
        assertEquals("alice deleted successfully !", ShadowToast.getTextOfLatestToast());
        assertEquals("Bobby|" + FUNDER + "|Faucet\n", TestSupport.readFile(Welcome.contactsNFT));
        assertEquals(List.of("Bobby"), names(screen));

        tapIcon(screen, "Bobby", 0);
        // The send icon opens SendToContactNew with the contact's name filled in.
        SendToContactNew send = (SendToContactNew) TestSupport.follow(screen);
        assertEquals("Bobby", ((AutoCompleteTextView) send.findViewById(R.id.contact_destinatar)).getText().toString());
    }

    @Test
    public void readsLinesWithAndWithoutDescriptionAndRefusesTakenOrShortIds() throws Exception {
        // Covers the three line forms: a description, no third field, and an empty field after the
        // bar.
        TestSupport.writeFile(Welcome.contactsNFT, "zed|" + ISSUER + "|Issuer\nAmy|" + TRY_ID + "\nbob|" + FUNDER + "|\n");
        SettingsStellarContacts screen = (SettingsStellarContacts) AccountSettingsTest.openRow(3);
        assertEquals(List.of("Amy", "bob", "zed"), names(screen));
        // Each name is tapped to open its row, so the id and description views can be checked.
        for (ViewGroup row : rows(screen)) row.getChildAt(0).performClick();
        List<ViewGroup> rows = rows(screen);
        assertEquals(TRY_ID, ((TextView) rows.get(0).getChildAt(1)).getText().toString());
        // Amy has no description and bob's is empty, so both hide the description view. zed's
        // Issuer shows.
        assertEquals(View.GONE, rows.get(0).getChildAt(2).getVisibility());
        assertEquals(View.GONE, rows.get(1).getChildAt(2).getVisibility());
        assertEquals("Issuer", ((TextView) rows.get(2).getChildAt(2)).getText().toString());
        assertEquals(View.VISIBLE, rows.get(2).getChildAt(2).getVisibility());

        screen.findViewById(R.id.settings_contacts_newContactButton).performClick();
        Dialog popup = fill("Amy", FUNDER.substring(1), "");
        // The taken name Amy is reported on the name field.
        assertEquals("The name already exists ! ", ((EditText) popup.findViewById(R.id.newcontact_name)).getError().toString());
        fill("Ann", FUNDER.substring(1), "");
        // With a free name, the 55-character id is refused for its length.
        assertEquals("Account id must be exactly 56 characters long ! ",
                ((EditText) popup.findViewById(R.id.newcontact_account_id)).getError().toString());
        fill("Ann", FUNDER, "");
        // A taken id with a free name is reported in the create_namerequired label, not as a field
        // error as the QR form does.
        assertEquals("The ID already exist in your contacts list ! ",
                ((TextView) popup.findViewById(R.id.create_namerequired)).getText().toString());
        assertTrue(popup.isShowing());

        // "|" separates the stored fields: a name holding it is refused, a description keeps it.
        String other = "G" + ISSUER.substring(1).toLowerCase();
        fill("Ann|Bo", other, "");
        assertEquals("The name cannot contain | ! ",
                ((EditText) popup.findViewById(R.id.newcontact_name)).getError().toString());
        fill("Ann", other, "Faucet | testnet");
        // The description keeps its bar, as the edit form shows.
        tapIcon(screen, "Ann", 1);
        assertEquals("Faucet | testnet", ((EditText) ShadowDialog.getLatestDialog()
                .findViewById(R.id.editcontact_description)).getText().toString());

        tapIcon(screen, "zed", 2);
        // Deleting rewrites the file in the listed order, which puts Ann between Amy and bob. bob
        // keeps the trailing bar of his empty description.
        assertEquals("Amy|" + TRY_ID + "\nAnn|" + other + "|Faucet | testnet\nbob|" + FUNDER + "|\n",
                TestSupport.readFile(Welcome.contactsNFT));
    }
}
