/*
 * Generates a fresh 12-word BIP39 mnemonic, shows it word by word, and derives a Stellar key pair
 * from it with passphrase "a" and account index 0. Once the phrase passes validation,
 * CreateAccountAsync requests a URL carrying the account ID on a worker thread while Next is
 * disabled; when the task finishes, the secret seed goes into secretSeed and Next is enabled
 * again. Next writes that seed to seed_filename, which AccountActivation reads later, and opens
 * PinCreate. An invalid phrase starts a new CreateAccount instead, and Back returns to Connect.
 */
package com.myapplication.acc_viewer.authentification;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.myapplication.acc_viewer.R;
import com.soneso.stellarmnemonics.Wallet;
import com.soneso.stellarmnemonics.WalletException;

import io.github.novacrypto.bip39.JavaxPBKDF2WithHmacSHA512;
import io.github.novacrypto.bip39.MnemonicGenerator;
import io.github.novacrypto.bip39.MnemonicValidator;
import io.github.novacrypto.bip39.SeedCalculator;
import io.github.novacrypto.bip39.Validation.InvalidChecksumException;
import io.github.novacrypto.bip39.Validation.InvalidWordCountException;
import io.github.novacrypto.bip39.Validation.UnexpectedWhiteSpaceException;
import io.github.novacrypto.bip39.Validation.WordNotFoundException;
import io.github.novacrypto.bip39.Words;
import io.github.novacrypto.bip39.wordlists.English;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import org.stellar.sdk.KeyPair;

import static com.myapplication.acc_viewer.authentification.Welcome.seed_filename;

public class CreateAccount extends AppCompatActivity {

    /**
     * Null until CreateAccountAsync.onPostExecute runs; the Next handler writes whatever it holds
     * at that moment.
     */
    private String secretSeed;
    private LinearLayout linearLayout;
    private ImageView back;
    private Button next;
    private Handler mHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mnemonics);
        // CreateMnemonic adds its word views to this layout, so the layout must be looked up
        // before CreateMnemonic runs.
        linearLayout = findViewById(R.id.linearlayout1);
        next = findViewById(R.id.mnemonics_next);
        back = findViewById(R.id.back);

        //PASSPHRASE USED WITH THE MNEMONIC TO DERIVE THE KEYPAIR
        char[] password = { 'a'};


        // Generates and displays the phrase in one call; the returned string is the plain
        // space-separated form used for validation and derivation.
        String mnemonic = CreateMnemonic();
        char[] mnemonicChars = ConvertToCharArray(mnemonic);
        GenerateSeed(mnemonic, String.valueOf(password));

        //MNEMONIC VALIDITY CHECK

        if (isMnemonicValid(mnemonic)) {
            try {
                // Uses the same characters, passphrase and index as EnterRecoveryPhrase, so typing
                // this phrase there reproduces this key pair.
                KeyPair keyPair = CreateKeypairFromMnemonic(mnemonicChars, password);

                //WHEN VALID, THE ACCOUNT CREATION TASK IS STARTED
                StartCreateAccountAsync(keyPair);

            } catch (WalletException e) {
                // On a derivation error the task is never started and secretSeed stays null.
                e.printStackTrace();
            }

        } else {
            // The new instance runs onCreate again, so it draws and shows a different phrase.
            startActivity(new Intent(CreateAccount.this, CreateAccount.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        //NEXT BUTTON LINK TO THE PIN CREATE ACTIVITY , WHERE YO CREATE THE PIN FOR SIGNING TRANSACTIONS
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Writes the seed for AccountActivation to read back; PinCreate opens only if
                    // the write did not throw.
                    WriteFile(seed_filename, secretSeed);
                    startActivity(new Intent(CreateAccount.this, PinCreate.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        //THE BACK BUTTON ON THE FOOTER
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CreateAccount.this, Connect.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
        });
    }


    //FUNCTION THAT RETURNS THE MNEMONIC PASSPHRASE (A STRING CONTAINING 12 WORDS)
    private String CreateMnemonic() {

        StringBuilder mnemonic = new StringBuilder();
        // Words.TWELVE gives the entropy length for a 12-word phrase, 128 bits or 16 bytes, which
        // SecureRandom fills.
        final byte[] entropy = new byte[Words.TWELVE.byteLength()];
        new SecureRandom().nextBytes(entropy);
        // The generator streams words and separators into the builder through the append callback,
        // giving one space-separated string from the English list.
        new MnemonicGenerator(English.INSTANCE).createMnemonic(entropy, mnemonic::append);

        //====================================CODE FOR LOAD THE MNEMONIC ON THE DISPLAY
        String words = mnemonic.toString();
        // Splitting on single spaces yields the 12 words in order.
        String[] wordArray = words.split(" ");
        // A blank TextView acts as a spacer above the list; tv2 does the same below it.
        TextView tv = new TextView(this);
        tv.setText(" ");
        if (tv.getParent() != null)
            ((ViewGroup) tv.getParent()).removeView(tv);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // A left padding of a third of the screen width shifts the column right, e.g. a 1080 px
        // wide screen gives 360 px.
        linearLayout.setPadding(width / 3, 0, 0, 0);
        linearLayout.addView(tv);

        for (int i = 0; i < wordArray.length; i++) {
            TextView mTextView = new TextView(this);
            // View ids 0 to 11 follow the word positions.
            mTextView.setId(i);
            // Numbering starts at 1, so the first entry reads "1. " followed by the first word.
            mTextView.setText((i + 1) + ". " + wordArray[i]);
            mTextView.setTextSize(28);
            mTextView.setTextColor(Color.WHITE);

            // The font is looked up again for each word.
            Typeface ourCustomFont = ResourcesCompat.getFont(getApplicationContext(), R.font.quantico);
            mTextView.setTypeface(ourCustomFont);
            mTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            linearLayout.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            if (mTextView.getParent() != null)
                ((ViewGroup) mTextView.getParent()).removeView(mTextView);
            linearLayout.addView(mTextView);
        }
        TextView tv2 = new TextView(this);
        tv2.setText(" ");
        if (tv2.getParent() != null)
            ((ViewGroup) tv2.getParent()).removeView(tv2);
        linearLayout.addView(tv2);
        // Returns the generated phrase itself, not the numbered display text.
        return words;
    }

    //GENERATE THE SEED (a byte array) FROM THE MNEMONIC AND THE FIXED PASSPHRASE "a"
    private static byte[] GenerateSeed(String input, String password) {
        return new SeedCalculator(JavaxPBKDF2WithHmacSHA512.INSTANCE).calculateSeed(input, "a");

    }

    //GENERATE THE KEYPAIR FROM THE MNEMONIC AND PASSPHRASE
    private static KeyPair CreateKeypairFromMnemonic(char[] mnemonicPhrase, char[] password) throws WalletException {
        // The index passed to Wallet.createKeyPair is 0, so the same phrase and passphrase always
        // derive the same first key pair.
        int numberOfWallets = 0;
        return Wallet.createKeyPair(mnemonicPhrase, password, numberOfWallets);
    }

    //THIS FUNCTION IS FOR CONVERTING THE STRING MNEMONIC to CHAR[] COZ IT IS NEEDED BY THE STELLAR SDK FUNCTION FOR GENERATING KEYPAIR !
    private static char[] ConvertToCharArray(String mnemonic) {
        // Copies each char in turn, the same result as mnemonic.toCharArray().
        char[] charArray = new char[mnemonic.length()];
        for (int i = 0; i < mnemonic.length(); i++)
            charArray[i] = mnemonic.charAt(i);
        return charArray;
    }

    //write to a file
    public void WriteFile(String filename, String data2insert) throws IOException {
        // MODE_PRIVATE replaces any earlier seed file instead of appending, so only the newest
        // seed is kept.
        FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE);
        fos.write(data2insert.getBytes());
        fos.close();
    }

    //FUNCTION FOR STARTING THE ACCOUNT CREATION ASYNC
    public void StartCreateAccountAsync(KeyPair keyPair) {
        // A new task is created per call, since an AsyncTask can be executed only once.
        CreateAccountAsync createAccountAsync = new CreateAccountAsync();

        createAccountAsync.execute(keyPair);

    }

    //ASYNC TASK THAT CALLS THE FUNDING URL FOR THE ACCOUNT AND RETURNS ITS SECRET SEED
    private class CreateAccountAsync extends AsyncTask<KeyPair, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Next stays disabled while secretSeed is still unset.
            next.setBackgroundResource(R.drawable.next_disabled);
            next.setEnabled(false);
            next.setTextColor(Color.WHITE);

        }

        @Override
        protected String doInBackground(KeyPair... keyPairs) {
            // Builds the request URL from the account ID as the addr query value.
            String friendbotUrl = String.format("https://horizon.stellar.org/?addr=%s", keyPairs[0].getAccountId());
            URLConnection urlConnection = null;
            try {
                urlConnection = new URL(friendbotUrl).openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The request carries a browser-style User-Agent header.
            urlConnection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");

            try {
                // Opening the input stream sends the request; the body is never read and the
                // stream is closed at once.
                urlConnection.getInputStream().close();
            } catch (IOException e) {
                // A failed request is only printed, and the seed is still returned below.
                e.printStackTrace();

            }
            // getSecretSeed gives a char[]; its String copy becomes the task's result, handed to
            // onPostExecute.
            return new String(keyPairs[0].getSecretSeed());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Both updates run in one UI-thread call, so Next cannot be clicked before secretSeed
            // is assigned.
            next.setEnabled(true);
            next.setBackgroundResource(R.drawable.next_enabled);


            secretSeed = result;

        }

    }

    //THE MNEMONIC VALIDITY FUNC WILL TAKE THE MNEMONIC + THE CHECKSUM AND MAKES THE CHECK
    private boolean isMnemonicValid(String mnemonic) {
        // Returns true only when MnemonicValidator accepts the phrase against the English list,
        // meaning the word count, the words, the whitespace and the checksum all pass; each of the
        // four validation exceptions yields false.
        try {
            MnemonicValidator
                    .ofWordList(English.INSTANCE)
                    .validate(mnemonic);
            return true;
        } catch (UnexpectedWhiteSpaceException e) {
            e.getMessage();
            return false;
        } catch (InvalidWordCountException e) {
            e.getMessage();
            return false;
        } catch (InvalidChecksumException e) {
            e.getMessage();
            return false;
        } catch (WordNotFoundException e) {
            e.getMessage();
            return false;
        }
    }

}
