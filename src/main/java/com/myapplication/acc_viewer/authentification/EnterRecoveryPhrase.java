package com.myapplication.acc_viewer.authentification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.myapplication.acc_viewer.R;
import com.soneso.stellarmnemonics.Wallet;
import com.soneso.stellarmnemonics.WalletException;

import io.github.novacrypto.bip39.JavaxPBKDF2WithHmacSHA512;
import io.github.novacrypto.bip39.SeedCalculator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.stellar.sdk.KeyPair;

import static com.myapplication.acc_viewer.authentification.Welcome.seed_filename;

/**
 * Rebuilds a key pair from a typed mnemonic and passphrase "a". It stores the secret seed in the
 * file CreateAccount also writes, then opens PIN creation.
 */
public class EnterRecoveryPhrase extends AppCompatActivity {
    EditText words12;
    Button submit, back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enterrecoveryphase);
        words12 = findViewById(R.id.words12);

        submit = findViewById(R.id.enterrecoverypashe_submit);
        back = findViewById(R.id.enterrecoveryphase_back);

        //THE SUBMIT BUTTON SEND YOU TO THE PIN CREATE ACTIVITY WHERE YOU CREATE THE PASSCODE FOR SIGNING TRANSACTION
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ErrorForEmptyFields()){

                    // The phrase is trimmed, its words are joined by single spaces and lower-cased,
                    // as the word list and CreateAccount have them.
                    String mnemonicPhrase = words12.getText().toString().trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);


                    // Must equal CreateAccount's passphrase, or the same words give a different
                    // account.
                    char[] password = {'a'};
                    char[] charArray = ConvertToCharArray(mnemonicPhrase);
                    GenerateSeed(mnemonicPhrase, String.valueOf(password));

                    KeyPair keyPair = null;
                    try {
                        keyPair = CreateKeypairFromMnemonic(charArray, password);
                        String secretSeed = new String(keyPair.getSecretSeed());

                        try {


                            // A write failure is only printed, and the user stays on this screen.
                            WriteFile(seed_filename, secretSeed);

                            // Reached only when key derivation and the write succeeded. A
                            // WalletException keeps the user on this screen.
                            startActivity(new Intent(EnterRecoveryPhrase.this, PinCreate.class));
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (WalletException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(EnterRecoveryPhrase.this, Connect.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
        });

    }

    //THIS FUNCTION IS FOR CONVERTING THE STRING MNEMONIC to CHAR[] COZ IT IS NEEDED BY THE STELLAR SDK FUNCTION FOR GENERATING KEYPAIR !
    private static char[] ConvertToCharArray(String mnemonic) {
        char[] charArray = new char[mnemonic.length()];
        for (int i = 0; i < mnemonic.length(); i++)
            charArray[i] = mnemonic.charAt(i);
        return charArray;
    }

    //GENERATE THE SEED (a byte array) FROM THE MNEMONIC AND THE FIXED PASSPHRASE "a"
    private static byte[] GenerateSeed(String input, String password) {
        return new SeedCalculator(JavaxPBKDF2WithHmacSHA512.INSTANCE).calculateSeed(input, "a");

    }

    //GENERATE THE KEYPAIR FROM THE MNEMONIC AND PASSPHRASE
    private static KeyPair CreateKeypairFromMnemonic(char[] mnemonicPhrase, char[] password) throws WalletException {
        int numberOfWallets = 0;
        // Index 0 matches CreateAccount, so recovery reaches the account created there.
        return Wallet.createKeyPair(mnemonicPhrase, password, numberOfWallets);
    }


    //write to a file
    public void WriteFile(String filename, String data2insert) throws IOException {
        try (FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE)) {
            fos.write(data2insert.getBytes());
        }
    }

    /**
     * Text made only of whitespace counts as empty.
     */
    private boolean isEmpty(EditText etText) {
        if (etText.getText().toString().trim().length() > 0)
            return false;
        return true;
    }

    /**
     * Returns false and sets an error on the field when it is blank, which blocks the submit
     * handler.
     */
    private boolean ErrorForEmptyFields() {
        boolean ok = true;

        if (isEmpty(words12)) {
            ok = false;
            words12.setError("Field cannot be empty");
        }

        return ok;
    }

}
