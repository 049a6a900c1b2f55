/*
 * Entry screen with three buttons, for creating a new account, importing one, or recovering one
 * from a phrase, each starting the matching activity with a fade transition. The progress bar is
 * hidden on creation, and each click handler shows it, starts the next activity and hides it again
 * within the same call.
 */
package com.myapplication.acc_viewer.authentification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.myapplication.acc_viewer.R;

import java.io.FileOutputStream;
import java.io.IOException;

public class Connect extends AppCompatActivity {


    /**
     * Shared by the three click handlers below.
     */
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect);
        LinearLayout linearLayout = findViewById(R.id.connect_linear);
        progressBar = findViewById(R.id.connect_progressBar);
        // Kept hidden until one of the buttons is clicked.
        progressBar.setVisibility(View.INVISIBLE);

        //Declaring the buttons, linking them to the XML ID inside the connect.xml file
        Button newaccount = findViewById(R.id.qrcode_backtowallet);
        Button importaccount = findViewById(R.id.connect_import_account_button);
        Button recoveraccount = findViewById(R.id.connect_recovery);


        //CREATE NEW ACCOUNT BUTTON
        newaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                progressBar.setVisibility(View.VISIBLE);
                // startActivity returns at once, so the bar is hidden again further down during
                // this same click.
                startActivity(new Intent(Connect.this, CreateAccount.class));

                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                progressBar.setVisibility(View.INVISIBLE);

            }
        });

        //IMPORT ACCOUNT BUTTON
        importaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same show, start, hide sequence as the create button, here leading to
                // ImportAccount.
                progressBar.setVisibility(View.VISIBLE);
                //STARTING THE IMPORT ACCOUNT ACTIVITY
                startActivity(new Intent(Connect.this, ImportAccount.class));

                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        //RECOVER ACCOUNT BUTTON
        recoveraccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same sequence again, leading to EnterRecoveryPhrase.
                progressBar.setVisibility(View.VISIBLE);
                //STARTING THE ACCOUNT RECOVERY ACTIVITY
                startActivity(new Intent(Connect.this, EnterRecoveryPhrase.class));

                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                progressBar.setVisibility(View.INVISIBLE);


            }
        });


    }

    //write to a file
    public void WriteFile(String filename, String data2insert) throws IOException {
        // MODE_PRIVATE keeps the file in the app's own storage and replaces any earlier content
        // instead of appending to it.
        FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE);
        // getBytes uses the platform default charset.
        fos.write(data2insert.getBytes());
        fos.close();
    }

}
