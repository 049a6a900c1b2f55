/*
 * Lets the user paste a secret seed, checks that it is 56 characters long and that the Stellar SDK
 * can parse it into a key pair, then stores it in app-private storage under the shared seed file
 * name and moves on to PIN creation. A back button returns to the Connect screen. Welcome and
 * PinVerify later look for and read the seed file written here.
 */
package com.myapplication.acc_viewer.authentification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.myapplication.acc_viewer.R;

import java.io.FileOutputStream;
import java.io.IOException;

import org.stellar.sdk.FormatException;
import org.stellar.sdk.KeyPair;

import static com.myapplication.acc_viewer.authentification.Welcome.seed_filename;

public class ImportAccount extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.importaccount);
        Button import_acc=findViewById(R.id.importaccount_submit_button);
        final EditText seed=findViewById(R.id.importaccount_seed_edittext);
        Button back=findViewById(R.id.import_back);
        import_acc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The length check runs first, so wrong-length input gets its own message before any
              // parsing is tried.
              if(seed.getText().toString().length() == 56)
              {
                  try {
                      // The returned key pair is discarded; the call only validates, throwing
                      // FormatException or IllegalArgumentException for a malformed seed, which
                      // skips both the write and the navigation.
                      KeyPair.fromSecretSeed(seed.getText().toString());
                      WriteFile(seed_filename,seed.getText().toString());
                      startActivity(new Intent(ImportAccount.this, PinCreate.class));
                      overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                  } catch (IOException e) {
                      e.printStackTrace();
                  } catch (FormatException | IllegalArgumentException e) {
                      seed.setError("This is not a valid secret seed ! ");
                  }
              }
              else
              {
                  seed.setError("Secret seed must be 56 characters long ! ");
              }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ImportAccount.this, Connect.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }
    public void WriteFile(String filename, String Text) throws IOException {
        // MODE_PRIVATE replaces any earlier seed rather than appending, and try-with-resources
        // closes the stream even when the write throws.
        try (FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE)) {
            fos.write(Text.getBytes());
        }
    }
}
