/*
 * Checks the receive screen reached from the wallet home's receive button. It confirms that the
 * screen shows the try account's id as text, encodes that same id in its QR image, and puts it on
 * the clipboard with a "Copied" toast when copy is tapped. Only the QR code's decoded text is
 * compared, not its pixels.
 */
package com.myapplication.acc_viewer.main_content;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.myapplication.acc_viewer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.stellar.sdk.KeyPair;

import stubs.server.StubServers;

import static com.myapplication.acc_viewer.TestSupport.TRY_SEED;
import static com.myapplication.acc_viewer.TestSupport.context;
import static com.myapplication.acc_viewer.TestSupport.follow;
import static com.myapplication.acc_viewer.TestSupport.unlockTryAccount;
import static org.junit.Assert.assertEquals;

/** Receive, opened from the wallet home's receive button. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
    @Before
    public void servers() {
        // Starting and then resetting the stub servers gives each test their initial state,
        // whatever an earlier test sent to them.
        StubServers.start();
        StubServers.reset();
    }

    @Test
    public void showsTheIdAndItsQrCodeAndCopiesIt() throws Exception {
        String id = KeyPair.fromSecretSeed(TRY_SEED).getAccountId();
        AccountDetails home = unlockTryAccount();
        home.findViewById(R.id.wallet_receive).performClick();
        // The cast holds only if the receive click opened a Receive screen; any other screen fails
        // the test here.
        Receive screen = (Receive) follow(home);

        assertEquals(id, ((TextView) screen.findViewById(R.id.receiver_address)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.qrcodeimageview)).getDrawable()).getBitmap();
        // The array holds one ARGB int per pixel, filled row by row because the stride equals the
        // width, which is the layout RGBLuminanceSource reads.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        // HybridBinarizer turns the luminance into black and white for the reader, and decode
        // throws if it finds no QR code, which fails the test.
        assertEquals(id, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

        screen.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }
}
