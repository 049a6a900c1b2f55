/*
 * Shows the Stellar account ID derived from the secret seed in the app's private seed file, both
 * as text and as a QR code. The user can copy the ID, ask the Horizon server whether the account
 * exists yet, or go back. onCreate reads the seed, derives accountID and fills the TextView, then
 * GenerateQR encodes that same text. Next runs checkAccountValidation in the background: a 404
 * status shows a toast, and a reply without a status field opens AccountDetails. Back deletes the
 * seed and PIN files and returns to Connect.
 */
package com.myapplication.acc_viewer.authentification;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.WriterException;
import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.AccountDetails;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.stellar.sdk.KeyPair;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.myapplication.acc_viewer.authentification.Welcome.pin_filename;
import static com.myapplication.acc_viewer.authentification.Welcome.seed_filename;

public class AccountActivation extends AppCompatActivity {


    private TextView publicKey;
    private ImageView copyClipboard, qrImage;
    private Button nextStep, backToMenu;
    /**
     * Holds the last QR image built by GenerateQR; it stays null if encoding failed or the seed
     * could not be read.
     */
    private Bitmap bitmap;
    /**
     * Set from the stored seed and shown on screen, while the server check takes its key pair from
     * PinVerify.keyPair instead.
     */
    private String accountID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountactivation);

        publicKey = findViewById(R.id.activateKeypair);
        copyClipboard = findViewById(R.id.copyPublicAddress);
        nextStep = findViewById(R.id.btnNextActivate);
        qrImage = findViewById(R.id.qrCodeActivation);
        backToMenu=findViewById(R.id.back);

        // SHOW THE PUBLIC KEY IN THE TEXTVIEW AND GENERATE THE QR CODE BY READING THE SECRET SEED FROM A GIVEN FILE (the file is created earlier from other activities)
        try {
            // CreateAccount and EnterRecoveryPhrase write this file and the back button deletes it.
            // Only the first line is read as the seed.
            String secret_seed = ReadFile(seed_filename);
            KeyPair keyPair = KeyPair.fromSecretSeed(secret_seed);
            accountID = keyPair.getAccountId();
            publicKey.setText(accountID);
            // GenerateQR reads its input from the TextView, so it has to run after setText.
            GenerateQR();

        } catch (IOException e) {
            // Reached when the seed file cannot be opened or read; the key text and QR image stay
            // empty, but the listeners below are still attached.
            e.printStackTrace();
        }

        //THE LOGO FOR COPYING THE ACCOUNT ID TO THE CLIPBOARD
        copyClipboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The account ID serves as both the clip label and the clip text.
                ClipData clip = ClipData.newPlainText(publicKey.getText().toString(), publicKey.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast toast = Toast.makeText(getApplicationContext(), "Copied in Clipboard !", Toast.LENGTH_LONG);
                toast.show();
            }
        });


        //TO CHECK IF THE ACCOUNT IS CREATED AND ACTIVE
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAccountCheck();
            }
        });

        //THE BACK BUTTON ON THE FOOTER => REMOVES THE FILES AND SEND YOU TO THE HOMEPAGE.
        backToMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Each delete has its own try, so a failure on the seed file does not stop the
                    // PIN file from being deleted; the boolean result is not checked, so an absent
                    // file is simply skipped.
                    DeleteFile(seed_filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    DeleteFile(pin_filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                startActivity(new Intent(AccountActivation.this, Connect.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

    }

    /**
     * Returns only the first line of the file under getFilesDir(), without its line terminator, or
     * null if the file is empty; a missing file raises FileNotFoundException, which is an
     * IOException.
     */
    public String ReadFile(String filename) throws IOException {
        File file = new File(getFilesDir(), filename);

        // try-with-resources closes the reader on both the return and the exception path.
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            return br.readLine();
        }
    }

    public boolean DeleteFile(String filename) throws IOException {
        File file = new File(getFilesDir(), filename);
        // Returns false when nothing was deleted, for example when the file does not exist.
        return file.delete();
    }


    /**
     * Encodes the current TextView text as a square QR bitmap whose side is half the smaller
     * screen dimension, e.g. a 1080 x 2340 display gives min 1080, halved to 540 px.
     */
    public void GenerateQR() {
        String inputValue = publicKey.getText().toString();
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        int smallerDimension = Math.min(width, height);
        smallerDimension = smallerDimension / 2;

        QRGEncoder qrgEncoder = new QRGEncoder(inputValue, null, "TEXT_TYPE", smallerDimension);
        try {
            // Getting QR-Code as Bitmap
            bitmap = qrgEncoder.encodeAsBitmap();

            // Setting Bitmap to ImageView
            qrImage.setImageBitmap(bitmap);

        } catch (WriterException e) {
            // On an encoding error the message is only logged and the ImageView keeps whatever it
            // showed before.
            Log.v("GenerateQRCode", e.toString());
        }

    }

    private void startAccountCheck() {
        checkAccountValidation checkAccountValidation = new checkAccountValidation();
        // A new task is created per click, since one AsyncTask instance can be executed only once.
        checkAccountValidation.execute(PinVerify.keyPair);
    }

    /**
     * Asks Horizon for the account and returns "404" when the JSON reply carries status 404,
     * "failed" on a network error, and "exists" in every other case.
     */
    private class checkAccountValidation extends AsyncTask<KeyPair, String, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only "404" produces a message; "failed" and "exists" leave the screen unchanged
            // here, any move to AccountDetails having been started in doInBackground.
            if (result.equals("404")) {
                Toast.makeText(AccountActivation.this, "The account is not yet active ! ", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected String doInBackground(KeyPair... keyPairs) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(" https://horizon.stellar.org/accounts/" + keyPairs[0].getAccountId())
                    .get()
                    .build();
            try {
                // execute() blocks this worker thread until the response arrives.
                Response response = client.newCall(request).execute();
                // The whole body is read into a string; only its JSON content is inspected, not
                // the HTTP status code.
                String getJsonData = response.body().string();
                System.out.println(getJsonData);
                JSONObject jObject = new JSONObject(getJsonData);
                // getInt throws JSONException when the body has no "status" field or is not a JSON
                // object, which leads to the catch that opens AccountDetails.
                int status = jObject.getInt("status");
                // Any other status value falls through to "exists" without navigating anywhere.
                if (status == 404)
                    return String.valueOf(status);

            } catch (IOException e) {
                // Without an answer the account is unknown, so the screen stays as it is.
                e.printStackTrace();
                return "failed";
            } catch (JSONException e) {
                e.printStackTrace();
                //no "status" field in the response means the account exists
                startActivity(new Intent(AccountActivation.this, AccountDetails.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            // Reached after the JSONException path or after a status other than 404.
            return "exists";
        }
    }
}
