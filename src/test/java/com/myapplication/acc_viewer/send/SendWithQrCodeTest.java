/*
 * Drives the QR-code send flow from the wallet home under Robolectric. A QR image of an account id
 * is written to a temporary PNG, and its path is put in a system property. The send popup then
 * opens SendWithQrCode, and the popup a scan shows is used either to prefill SendWithAddress or to
 * save the id as a contact. Each test first starts and resets the stub servers. The contact tests
 * seed Welcome.contactsNFT with the shared CONTACTS text, so the duplicate checks have stored
 * names and ids to compare against. A separate test checks when the permission callback asks for
 * the camera again.
 */
package com.myapplication.acc_viewer.send;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.authentification.Welcome;
import com.myapplication.acc_viewer.main_content.AccountDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.stellar.sdk.KeyPair;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubs.server.StubServers;

import static com.myapplication.acc_viewer.TestSupport.follow;
import static com.myapplication.acc_viewer.TestSupport.readFile;
import static com.myapplication.acc_viewer.TestSupport.start;
import static com.myapplication.acc_viewer.TestSupport.unlockTryAccount;
import static com.myapplication.acc_viewer.TestSupport.waitFor;
import static com.myapplication.acc_viewer.TestSupport.writeFile;
import static com.myapplication.acc_viewer.send.SendToContactNewTest.CONTACTS;
import static com.myapplication.acc_viewer.send.SendToContactNewTest.ISSUER;
import static com.myapplication.acc_viewer.send.SendWithAddressTest.chooseSendMethod;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Send by QR code, opened from the wallet home's send popup; the camera stand-in sees a QR image file. */
@RunWith(RobolectricTestRunner.class)
public class SendWithQrCodeTest {
    /**
     * Runs before every test, so each one starts from the stub servers' reset state rather than
     * what an earlier test left behind.
     */
    @Before
    public void servers() {
        StubServers.start();
        StubServers.reset();
    }

    /** Draws the text's QR code into a PNG file and puts it before the camera stand-in. */
    private static void showToCamera(String text) throws Exception {
        // Encodes the text as a 300x300 QR matrix, which the loop below copies pixel by pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // Walks the image in row-major order with x = i % 300 and y = i / 300, so i = 301 is pixel
        // (1, 1). Set modules become black (0) and the rest white (0xFFFFFF).
        for (int i = 0; i < 300 * 300; i++) {
            image.setRGB(i % 300, i / 300, matrix.get(i % 300, i / 300) ? 0 : 0xFFFFFF);
        }
        // deleteOnExit removes the frame file when the JVM ends, so repeated runs don't leave PNGs
        // behind.
        File file = File.createTempFile("frame", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        // Both tests call this before the send screen opens, so the first scan already finds the
        // new frame at this path.
        System.setProperty("codescanner.frame", file.getPath());
    }

    /** The popup that a scan opens, once it shows. */
    private static Dialog scanned() {
        // Waits for a showing popup that holds the select-contact row. Until the scan's popup
        // appears, getLatestDialog may still return the method-choice popup or a dismissed one.
        waitFor("the scan's popup", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutSelectContact) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aScannedIdIsSentToOrSavedAsAContact() throws Exception {
        AccountDetails home = unlockTryAccount();
        // Seeds the stored contacts, so the new contact must come out appended after the CONTACTS
        // text, as the last assertion checks.
        writeFile(Welcome.contactsNFT, CONTACTS);
        String fresh = KeyPair.random().getAccountId();
        showToCamera(fresh);
        SendWithQrCode asking = (SendWithQrCode) chooseSendMethod(home, R.id.linearLayoutSendQR);
        shadowOf(asking.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The first screen has asked for the camera. Granting the permission and replaying the
        // callback with a granted result makes it start the scanning SendWithQrCode that follow
        // returns.
        asking.onRequestPermissionsResult(10, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        SendWithQrCode screen = (SendWithQrCode) follow(asking);

        scanned().findViewById(R.id.linearLayoutSelectAddress).performClick();
        // Choosing the address row hands the scanned id to SendWithAddress, which shows it as the
        // destination.
        SendWithAddress send = (SendWithAddress) follow(screen);
        assertEquals(fresh, ((EditText) send.findViewById(R.id.address_destinatar)).getText().toString());

        // A click on the scanner view scans the same frame again and reopens the popup.
        screen.findViewById(R.id.scanner_view).performClick();
        Dialog form = scanned();
        form.findViewById(R.id.linearLayoutSelectContact).performClick();
        assertEquals(fresh, ((EditText) form.findViewById(R.id.newcontact_account_id)).getText().toString());
        EditText name = form.findViewById(R.id.newcontact_name);
        // Submitting with an empty name is refused on the name field before anything is written.
        form.findViewById(R.id.newcontact_create).performClick();
        assertEquals("Name is required !", name.getError().toString());
        name.setText("Friend");
        ((EditText) form.findViewById(R.id.newcontact_description)).setText("met at the fair");
        form.findViewById(R.id.newcontact_create).performClick();
        // The contact is stored as name|id|description plus a newline, after the seeded text.
        assertEquals(CONTACTS + "Friend|" + fresh + "|met at the fair\n", readFile(Welcome.contactsNFT));
        assertFalse(form.isShowing());
        // Saving closes the form, and the screen then starts AccountDetails.
        assertEquals(AccountDetails.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The stored contacts, with and without a description, are read to refuse a taken name or id. */
    @Test
    public void theContactFormRefusesATakenNameOrIdAShortIdAndASeparatorInTheName() throws Exception {
        AccountDetails home = unlockTryAccount();
        writeFile(Welcome.contactsNFT, CONTACTS);
        showToCamera(ISSUER);
        // The camera is granted on the application before the screen opens, so the scan starts
        // without replaying the permission callback.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chooseSendMethod(home, R.id.linearLayoutSendQR);
        Dialog form = scanned();
        form.findViewById(R.id.linearLayoutSelectContact).performClick();
        EditText name = form.findViewById(R.id.newcontact_name), id = form.findViewById(R.id.newcontact_account_id);
        // CONTACTS already holds a contact named Funder, so this name is refused first.
        name.setText("Funder");
        form.findViewById(R.id.newcontact_create).performClick();
        assertEquals("The name already exists ! ", name.getError().toString());
        name.setText("Fr|end");
        form.findViewById(R.id.newcontact_create).performClick();
        assertEquals("The name cannot contain | ! ", name.getError().toString());
        // With a free name, the scanned ISSUER id is found among the stored ids.
        name.setText("Friend");
        form.findViewById(R.id.newcontact_create).performClick();
        assertEquals("The ID already exist in your contacts list ! ", id.getError().toString());
        // Dropping the first character leaves 55 characters, which the length check refuses.
        id.setText(ISSUER.substring(1));
        form.findViewById(R.id.newcontact_create).performClick();
        assertEquals("Account id must be exactly 56 characters long ! ", id.getError().toString());
        // None of the refused tries changed the contacts file.
        assertEquals(CONTACTS, readFile(Welcome.contactsNFT));
    }

    /** A cancelled camera request (no results) is not answered; a denial is asked again only while Android may ask. */
    @Test
    public void theCameraIsAskedAgainOnlyAfterAPlainDenial() {
        SendWithQrCode screen = start(SendWithQrCode.class);
        // Opening the screen requests the camera. That request object is kept so later requests
        // can be told apart by identity.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        String[] camera = {Manifest.permission.CAMERA};
        // Empty permission and result arrays, as a cancelled request gives, get no answer.
        screen.onRequestPermissionsResult(10, new String[0], new int[0]);
        // A denial while the rationale flag is false doesn't ask again, so the last request is
        // still the same object.
        screen.onRequestPermissionsResult(10, camera, new int[] {PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Once the package manager reports a rationale should be shown, the same denial makes the
        // screen request the camera anew.
        screen.onRequestPermissionsResult(10, camera, new int[] {PackageManager.PERMISSION_DENIED});
        assertNotSame(asked, shadowOf(screen).getLastRequestedPermission());
    }
}
