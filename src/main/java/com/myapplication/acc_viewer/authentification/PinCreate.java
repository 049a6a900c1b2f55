/*
 * Collects a new PIN from a Pinview, writes it to the private PIN file named in Welcome, and opens
 * PinVerify so the user can enter it. The pincode field is shared between the Pinview listener,
 * which fills it, and the confirm button, which reads it. Until the listener first fires, the
 * field holds the sentinel "gol", and the button refuses to save.
 */
package com.myapplication.acc_viewer.authentification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.goodiebag.pinview.Pinview;
import com.myapplication.acc_viewer.R;

import java.io.FileOutputStream;
import java.io.IOException;

import static com.myapplication.acc_viewer.authentification.Welcome.pin_filename;

public class PinCreate extends AppCompatActivity {
    Pinview pinview;
    Button confirm;
    // "gol" marks that no PIN has been entered yet
    private String pincode="gol";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pinsetter);
        pinview = findViewById(R.id.mypinview);
        confirm=findViewById(R.id.confirm_pincode_button);
        getApplicationContext();
        pinview.performClick();
        pinview.setPinViewEventListener(new Pinview.PinViewEventListener() {
            @Override
            public void onDataEntered(Pinview pinview, boolean fromUser) {
                // Each time the Pinview reports data, the newest value overwrites the field, so
                // confirm always saves the latest entry.
                pincode=pinview.getValue();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before either branch, so it does not stay over the toast
                // or carry over to the next screen.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                if(pincode.equals("gol"))
                {
                    Toast.makeText(getApplicationContext(), "Set your PIN", Toast.LENGTH_SHORT).show();

                }
                else
                {
                    try {
                        // Navigation happens only after the write returns; on an IOException the
                        // user stays on this screen and only a stack trace is logged.
                        WriteFile(pin_filename,pincode);
                        startActivity(new Intent(PinCreate.this, PinVerify.class));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    public void WriteFile(String filename, String Text) throws IOException {
        // MODE_PRIVATE truncates the file, so an existing PIN is replaced rather than extended; no
        // newline is written, so PinVerify's single-line read gets the whole PIN.
        FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);
        fos.write(Text.getBytes());
        fos.close();
    }

}
