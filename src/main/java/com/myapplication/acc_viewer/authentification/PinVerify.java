/*
 * Acts as the gate after start-up: the entered 4-digit passcode is checked against the stored PIN.
 * On success it rebuilds the account key pair from the stored seed and writes the device's
 * Firebase instance token under Users/<accountId>. It then queries Horizon for that account on a
 * background task. The flag file named by firebasefilename holds "0" until the first write
 * completes and "1" afterwards, and this flag chooses between a full setValue and an update of
 * only the token child. Without a PIN file the user is sent to PinCreate instead. keyPair is a
 * public static field, set on success.
 */
package com.myapplication.acc_viewer.authentification;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.hanks.passcodeview.PasscodeView;
import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.AccountDetails;
import com.myapplication.acc_viewer.models.TokenId;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.stellar.sdk.KeyPair;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.myapplication.acc_viewer.authentification.Welcome.seed_filename;
import static com.myapplication.acc_viewer.authentification.Welcome.firebasefilename;
import static com.myapplication.acc_viewer.authentification.Welcome.pin_filename;

public class PinVerify extends AppCompatActivity {
    PasscodeView passcodeView;
    /**
     * Stays empty until the instance-id callback in getToken fires; onSuccess stores whatever
     * value it holds at that moment.
     */
    public String thetoken="";
    /**
     * Holds "0" or "1", as written by Welcome and by the completion listener below; it is read
     * once, in onCreate.
     */
    String token_exists;
    public static KeyPair keyPair;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pincheck);
        // The token request is sent at creation, and the result arrives asynchronously into
        // thetoken.
        getToken();
        passcodeView=findViewById(R.id.set_passcode);
        passcodeView.setPasscodeLength(4);

        try {
            token_exists=ReadFile(firebasefilename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        getApplicationContext();
        if(fileExist(pin_filename))
        {
            String pin_for_user=null;
            try {
                // The PIN file is written without a newline, so the single line ReadFile returns
                // is the whole PIN.
                pin_for_user=ReadFile(pin_filename);
            } catch (IOException e) {
                e.printStackTrace();
            }
            passcodeView.setLocalPasscode(pin_for_user);
        }
        else
        {
            System.out.println("Nu exista fisierul");
            // Without a PIN file there is no local passcode to compare against, so the user is
            // routed to PinCreate; the listener below is still registered.
            startActivity(new Intent(PinVerify.this, PinCreate.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }


        passcodeView.setListener(new PasscodeView.PasscodeViewListener() {
            @Override
            public void onFail() {
            }

            @Override
            public void onSuccess(String number) {
                try {
                    // The seed file also holds a single line, so ReadFile's first line is the
                    // whole 56-character seed.
                    keyPair=KeyPair.fromSecretSeed(ReadFile(seed_filename));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                TokenId newobject=new TokenId(thetoken);
                final DatabaseReference reference= FirebaseDatabase.getInstance().getReference("Users");
                // "0" means this device has not yet written its user node; setValue replaces
                // everything at Users/<accountId> with the TokenId object.
                if(token_exists.equals("0"))
                {
                    reference.child(keyPair.getAccountId()).setValue(newobject).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            try {
                                // The flag becomes "1" on completion without checking
                                // task.isSuccessful(), so later logins take the update branch.
                                WriteFile(firebasefilename,"1");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else
                {
                    // Only the "token" key is sent, so updateChildren leaves any other children of
                    // the user node untouched.
                    HashMap<String,Object> hashMap=new HashMap<>();
                    hashMap.put("token",thetoken);

                    reference.child(keyPair.getAccountId()).updateChildren(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                        }
                    });
                }
                // Starts right after the Firebase write is queued, without waiting for its
                // completion.
                startAccountCheck();
            }
        });
    }
    public boolean fileExist(String fname)
    {
        // getFileStreamPath resolves the name inside the app's private files directory, where
        // openFileOutput also writes.
        File file = getBaseContext().getFileStreamPath(fname);
        return file.exists();
    }
    public String ReadFile(String filename) throws IOException {
        File file = new File(getFilesDir(), filename);
        try (BufferedReader br=new BufferedReader(new FileReader(file))) {
            // Returns only the first line, or null for an empty file.
            return br.readLine();
        }
    }
    private void getToken()
    {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                Log.e("Token",instanceIdResult.getToken());
                // The token is logged and then kept for the Firebase write in onSuccess.
                thetoken=instanceIdResult.getToken();
            }
        });
    }
    public void WriteFile(String filename, String Text) throws IOException {
        FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);
        fos.write(Text.getBytes());
        fos.close();
    }
    private void startAccountCheck() {

        checkAccountValidation task = new checkAccountValidation();
        // keyPair is the task's single argument and is read back as keyPairs[0].
        task.execute(keyPair);
    }

    private class checkAccountValidation extends AsyncTask<KeyPair, String, String> {
        @Override
        protected String doInBackground(KeyPair... keyPairs) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(" https://horizon.stellar.org/accounts/" +keyPairs[0].getAccountId()).get().build();

            try {
                Response response = client.newCall(request).execute();
                String jsonResponse= response.body().string();
                System.out.println(jsonResponse);
                JSONObject json = new JSONObject(jsonResponse);
                // An existing account's JSON has no top-level "status", so getInt throws
                // JSONException and the catch opens AccountDetails; an unknown account returns an
                // error body such as {"status":404,...}, which leads to AccountActivation. Any
                // other status value opens no screen.
                int i=json.getInt("status");
                if(i==404)
                {
                    startActivity(new Intent(PinVerify.this, AccountActivation.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }


            } catch (IOException | JSONException e) {
                startActivity(new Intent(PinVerify.this, AccountDetails.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            // The result is unused, because no onPostExecute is defined.
            return null;
        }
    }

}
