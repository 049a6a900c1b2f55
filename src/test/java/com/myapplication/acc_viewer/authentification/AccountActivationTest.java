/*
 * Drives AccountActivation from start to end. A random key pair that Horizon has never seen is
 * stored with a PIN, and unlocking it through PinVerify leads to the activation screen. The test
 * checks the shown id, its QR code and the copy button. It then presses Next three times: while
 * Horizon answers 404, while every connection fails, and after a request naming the id, when it
 * expects AccountDetails. Back comes last and must lead to Connect with the stored seed and PIN
 * deleted.
 */
package com.myapplication.acc_viewer.authentification;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.AccountDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.stellar.sdk.KeyPair;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.server.StubServers;

import static com.myapplication.acc_viewer.TestSupport.context;
import static com.myapplication.acc_viewer.TestSupport.follow;
import static com.myapplication.acc_viewer.TestSupport.readFile;
import static com.myapplication.acc_viewer.TestSupport.start;
import static com.myapplication.acc_viewer.TestSupport.waitFor;
import static com.myapplication.acc_viewer.TestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Activate the account, reached as the app reaches it: unlocking an account Horizon doesn't know. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivationTest {
    /**
     * JUnit runs this before each test, starting StubServers and then resetting them, so a test
     * does not begin with whatever an earlier one left behind.
     */
    @Before
    public void servers() {
        StubServers.start();
        StubServers.reset();
    }

    @Test
    public void showsAndCopiesTheIdWaitsForTheAccountAndBackForgetsIt() throws Exception {
        // A fresh random key pair, so Horizon holds no account for its id and the first account
        // check ends in the 404 case.
        KeyPair keyPair = KeyPair.random();
        String id = keyPair.getAccountId();
        writeFile(Welcome.seed_filename, new String(keyPair.getSecretSeed()));
        writeFile(Welcome.pin_filename, "2468");
        writeFile(Welcome.firebasefilename, "0");
        PinVerify pinVerify = start(PinVerify.class);
        PinVerifyTest.type(pinVerify.getWindow().getDecorView(), "2468");
        // Uses peek, which leaves the started intent in place so follow can take it;
        // getNextStartedActivity would consume it.
        waitFor("the account check", () -> shadowOf(pinVerify).peekNextStartedActivity() != null);
        AccountActivation screen = (AccountActivation) follow(pinVerify);

        assertEquals(id, ((TextView) screen.findViewById(R.id.activateKeypair)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.qrCodeActivation)).getDrawable()).getBitmap();
        // The QR bitmap's ARGB pixels go through ZXing's luminance source, binarizer and QR
        // reader, and must decode to the same id the text view shows.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        assertEquals(id, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

        screen.findViewById(R.id.copyPublicAddress).performClick();
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        screen.findViewById(R.id.btnNextActivate).performClick();
        // A 404 from Horizon shows this exact toast, trailing space included, and opens no screen.
        waitFor("the 404 toast", () -> "The account is not yet active ! ".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // With the network down, Next leaves the screen as it is.
        ProxySelector network = ProxySelector.getDefault();
        AtomicBoolean asked = new AtomicBoolean();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.set(true);
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            screen.findViewById(R.id.btnNextActivate).performClick();
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // The wait ends once a request has been attempted and AsyncTask's pool has no running
            // task, so the failed check has finished before the assertion below.
            waitFor("the account check", () -> asked.get() && tasks.getActiveCount() == 0);
        } finally {
            // Restored in finally so the rest of this test, and later tests in the same JVM, reach
            // the network again even when the wait fails.
            ProxySelector.setDefault(network);
        }
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The test relies on this request naming the id to make Horizon know the account. The next
        // press of Next, which before gave the 404 toast, must now open AccountDetails.
        new URL("https://horizon.stellar.org/?addr=" + id).openStream().close();
        screen.findViewById(R.id.btnNextActivate).performClick();
        waitFor("the account check", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(AccountDetails.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Back must open Connect and delete both stored files; readFile returns null for a file
        // that does not exist.
        screen.findViewById(R.id.back).performClick();
        assertEquals(Connect.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(readFile(Welcome.seed_filename));
        assertNull(readFile(Welcome.pin_filename));
    }
}
