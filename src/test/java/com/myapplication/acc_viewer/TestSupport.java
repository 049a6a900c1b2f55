package com.myapplication.acc_viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.myapplication.acc_viewer.authentification.PinVerify;
import com.myapplication.acc_viewer.authentification.Welcome;
import com.myapplication.acc_viewer.main_content.AccountDetails;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.stellar.sdk.Server;
import org.stellar.sdk.responses.AccountResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the app's private files, starting screens, and waiting for background work. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void writeFile(String name, String text) throws IOException {
        try (FileOutputStream out = context().openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static String readFile(String name) throws IOException {
        File file = context().getFileStreamPath(name);
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(context(), screen));
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that the activity opened last, started the way the app starts it. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            fail("no screen was opened from " + from.getClass().getSimpleName());
        }
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Runs the main looper, with background threads going on, until the condition holds (20 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Secret seed of the stand-in Horizon's funded try account (stubs/data/ledger.json). */
    public static final String TRY_SEED = "SD5ODBQP6JSBQLKJCY3BUQTAXL3INMS3LT4WWNXYTVAZX4YUSJEKI6TS";

    /** Unlocks the try account as a person does (seed and PIN stored, the PIN typed on PinVerify's keypad) and
     *  returns the wallet home that opens, once its balance has loaded. */
    public static AccountDetails unlockTryAccount() throws Exception {
        writeFile(Welcome.seed_filename, TRY_SEED);
        writeFile(Welcome.pin_filename, "2468");
        writeFile(Welcome.firebasefilename, "1");
        PinVerify pinVerify = start(PinVerify.class);
        for (char digit : "2468".toCharArray()) {
            withText(pinVerify.findViewById(R.id.set_passcode), String.valueOf(digit)).performClick();
        }
        waitFor("the account check", () -> shadowOf(pinVerify).peekNextStartedActivity() != null);
        AccountDetails home = (AccountDetails) follow(pinVerify);
        TextView balance = home.findViewById(R.id.accountdetails_balance);
        waitFor("the balance", () -> balance.getText().toString().startsWith("XLM Balance"));
        return home;
    }

    /** The first view under root (itself included) whose text is the given text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** An account's balance of an asset ("XLM" for lumens) as Horizon reports it, or null when it holds none. */
    public static String balance(String accountId, String asset) throws IOException {
        for (AccountResponse.Balance b : new Server("https://horizon.stellar.org").accounts().account(accountId).getBalances()) {
            if (asset.equals(b.getAssetType().equals("native") ? "XLM" : b.getAssetCode().orElse(null))) {
                return b.getBalance();
            }
        }
        return null;
    }
}
