/*
 * Splash screen that picks the start-up route from which private files exist, after a 2-second
 * delay. With both seed and PIN present it goes to PinVerify, with the seed but no PIN to
 * PinCreate, and with no seed to Connect. On first run it also creates the Firebase flag file with
 * "0", which PinVerify reads to choose between creating and updating the user node. The public
 * file-name constants are shared with the other activities through static imports.
 */
package com.myapplication.acc_viewer.authentification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.myapplication.acc_viewer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Welcome extends AppCompatActivity {
    /**
     * A Handler built without arguments binds to the looper of the thread that constructs the
     * activity, so the delayed runnables run on the UI thread.
     */
    private Handler mHandler = new Handler();
    public static final String seed_filename="Tsecret_seed_filex198y1.txt";
    public static final String pin_filename="vpincodex93y1.txt";
    public static final String firebasefilename="firebaseTokeny12.txt";
    public static final String ultimulPret="xlmlastprice.txt";
    public static final String contactsNFT="NftContacty1.txt";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        final ProgressBar pb = findViewById(R.id.welcome_progressBar);
        pb.setVisibility(View.VISIBLE);
        // The flag is written only when absent, so a "1" left by a completed registration is never
        // reset to "0".
        if(!fileExist(firebasefilename))
        {
            try {
                WriteFile(firebasefilename,"0");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Together the three branches cover every case: the last one handles a missing seed
        // whether or not a PIN file exists, e.g. PIN present but no seed leads to Connect.
        if(fileExist(seed_filename) && fileExist(pin_filename)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    startActivity(new Intent(Welcome.this, PinVerify.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }, 2000);
        }
        else if(fileExist(seed_filename) && !fileExist(pin_filename))
        {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(Welcome.this, PinCreate.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }, 2000);
        }
        else if(!fileExist(seed_filename)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(Welcome.this, Connect.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }, 2000);
        }

    }
    public boolean fileExist(String fname)
    {
        File file = getBaseContext().getFileStreamPath(fname);
        // The path points into the app's private files directory, matching where WriteFile's
        // openFileOutput creates the files.
        return file.exists();
    }
    public void WriteFile(String filename, String Text) throws IOException {
        FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);
        fos.write(Text.getBytes());
        fos.close();
    }
}
