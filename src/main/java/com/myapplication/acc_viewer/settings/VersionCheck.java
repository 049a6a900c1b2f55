/*
 * Shows the installed app version and, on demand, the latest version published on an update
 * server. onCreate reads versionName into currentV, adds a check button and also starts an
 * AppUpdater against the update JSON endpoint. Pressing check runs CheckAppVersion, which fetches
 * a JSON object off the UI thread and yields its "vers" string or the sentinel "fail".
 * onPostExecute stores the result in latestV and only then calls CreateResultFields, which reads
 * both versions to build a panel with an update button; each new check replaces the previous
 * panel.
 */
package com.myapplication.acc_viewer.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.myapplication.acc_viewer.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VersionCheck extends AppCompatActivity {

    TextView title,
             description;

    ImageView imageView;

    ImageView back;

    RelativeLayout relativeLayout;

    Button check,
            update;


    /**
     * Result-panel views, recreated by CreateResultFields after every check, whether it succeeded
     * or failed.
     */
    TextView CurentVersionTv,Versiune;

    long downloadID = 3939;

    LinearLayout rezultat; //se va adauga aici butonul + TV cu versiunea informatii

    Dialog myDialog;

    /**
     * Set once in onCreate, before the check button exists, so any result panel can show it.
     */
    private String currentV; //version name installed
    /**
     * Stays null until the first onPostExecute; CreateResultFields calls equals on it, so that
     * method must only run after a check finishes.
     */
    private String latestV; // latest version available

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_check);

        title           = findViewById(R.id.title1);
        description     = findViewById(R.id.description1);
        imageView       = findViewById(R.id.imageView1);
        back            = findViewById(R.id.settings_page_back);
        relativeLayout  = findViewById(R.id.relativeLayout);
        myDialog        = new Dialog(this);


        Intent intent = getIntent();
        String ntitle = intent.getStringExtra("iTitle");
        String ndesc = intent.getStringExtra("iDesc");
        byte[] nimage = intent.getByteArrayExtra("iImage");

        // iImage must be present in the launching intent, because its length is read directly.
        Bitmap bitmap = BitmapFactory.decodeByteArray(nimage, 0, nimage.length);

        Typeface typeface1 = ResourcesCompat.getFont(getApplicationContext(),R.font.quantico);

        title.setText(ntitle);
        description.setText(ndesc);

        imageView.setImageBitmap(bitmap);

        title.setTypeface(typeface1);
        description.setTypeface(typeface1);

        // Read before the check button is added, so currentV is set by the time any check can
        // complete.
        currentV = getCurrentVersion();

        CreateAdditionalFields();


        // The AppUpdater library fetches the update JSON itself and handles any prompt
        // independently of the manual check below.
        AppUpdater appUpdater = new AppUpdater(this)
                .setUpdateFrom(UpdateFrom.JSON)
                .setUpdateJSON("https://updates-host.example/api/download.php");
        appUpdater.start();


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates to AccountSettings without finishing, leaving this screen on the back
                // stack.
                startActivity(new Intent(VersionCheck.this,AccountSettings.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // check is only non-null after CreateAdditionalFields has run, so this listener must stay
        // below that call.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCurentVersion();
            }
        });




    }

    /**
     * Builds the check button in code and attaches it directly to relativeLayout, centred under
     * the description with a 200 px top margin.
     */
    private void CreateAdditionalFields(){
        check = new Button(this);

        Typeface typeface1 = ResourcesCompat.getFont(getApplicationContext(),R.font.quantico);

        check.setBackgroundResource(R.drawable.selected_qr_button);
        check.setTypeface(typeface1);
        check.setTextColor(Color.WHITE);
        check.setTextSize(18);
        check.setText("Check for updates");
        check.setAllCaps(false);


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(  //apare pe centru imediat sub descriere
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW,R.id.description1);
        params.setMargins(0,200,0,0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        check.setLayoutParams(params);
        relativeLayout.addView(check); //adaugat in relative layout pt a apare pe pagina principala
    }

    private void checkCurentVersion(){
        CheckAppVersion check_version_code = new VersionCheck.CheckAppVersion(); //verifica varsiunea json pe server
        // A new AsyncTask is created for each press, because an AsyncTask instance can be executed
        // only once.
        check_version_code.execute();
    }

    /**
     * Builds the result panel under the description and fills it with both version strings and the
     * update button; the panel carries R.id.linearRezultat.
     */
    private void CreateResultFields(){
        Typeface typeface1 = ResourcesCompat.getFont(getApplicationContext(),R.font.quantico);

        // A second check replaces the panel of the first one instead of piling on it.
        if (rezultat != null) {
            relativeLayout.removeView(rezultat);
        }
        rezultat =  new LinearLayout(this); //AICI INTRODUCEM CAMPURILE UNDE SE AFISEAZA INFORMATII
        rezultat.setOrientation(LinearLayout.VERTICAL);
        rezultat.setGravity(Gravity.CENTER);
        rezultat.setId(R.id.linearRezultat);
        rezultat.setPadding(0,0,0,100);
        rezultat.setBackgroundResource(R.drawable.popupbackground);
        RelativeLayout.LayoutParams par =
                new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        par.setMargins(0,450,0,0);
        par.addRule(RelativeLayout.BELOW,R.id.description1);
        rezultat.setLayoutParams(par);

        relativeLayout.addView(rezultat);



        //Field pentru current version
        CurentVersionTv = new TextView(VersionCheck.this);
        CurentVersionTv.setTypeface(typeface1);
        CurentVersionTv.setTextColor(Color.WHITE);
        CurentVersionTv.setTextSize(20);
        CurentVersionTv.setText("Current version installed: " + currentV);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params2.addRule(RelativeLayout.BELOW,R.id.linearRezultat);
        params2.setMargins(0,100,0,0);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        CurentVersionTv.setLayoutParams(params2);

        rezultat.addView(CurentVersionTv);


        //Field pentru last version
        Versiune = new TextView(VersionCheck.this);
        Versiune.setTypeface(typeface1);
        Versiune.setTextColor(Color.WHITE);
        Versiune.setTextSize(20);
        Versiune.setText("The latest version availble is: " + latestV);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params1.addRule(RelativeLayout.BELOW,R.id.linearRezultat);
        params1.setMargins(0,30,0,0);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        Versiune.setLayoutParams(params1);

        rezultat.addView(Versiune);



        // update is a field so that onPostExecute can disable it right after this method returns.
        update = new Button(VersionCheck.this);
        update.setBackgroundResource(R.drawable.selected_qr_button);
        update.setTypeface(typeface1);
        update.setTextColor(Color.WHITE);
        update.setTextSize(18);
        update.setText("Update to the new version");
        update.setAllCaps(false);

        // This is an exact string comparison against the installed versionName. Any other text
        // leaves the button enabled here; onPostExecute disables it after a failed request.
        if (latestV.equals(currentV)) //setat disable update button daca utilizatorul detine ultima versiune
        {
            // With currentV "1.2" and a fetched "1.2", the button reads "No updates available"; a
            // fetched "1.2.0" differs as text and keeps the button enabled.
            update.setText("No updates available");
            update.setBackgroundResource(R.drawable.cool_disabled_button);
            update.setEnabled(false);
        }


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW,R.id.linearRezultat);
        params.setMargins(0,100,0,0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        update.setLayoutParams(params);


        rezultat.addView(update);

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same update endpoint and library as onCreate and hands the update flow
                // to the library.
                AppUpdater appUpdater = new AppUpdater(VersionCheck.this)
                        .setUpdateFrom(UpdateFrom.JSON)
                        .setUpdateJSON("https://updates-host.example/api/download.php");
                appUpdater.start();

            }
        });



    }


    /**
     * versionName comes from the app's own installed package, looked up by getPackageName.
     */
    private String getCurrentVersion(){
        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo = null;

        try {
            pInfo =  pm.getPackageInfo(this.getPackageName(),0);

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return pInfo.versionName;
    }


    /**
     * Fetches the latest version string off the UI thread. doInBackground returns the "vers" field
     * or "fail", and onPostExecute runs on the UI thread and is the only step here that touches
     * views.
     */
    private class CheckAppVersion extends AsyncTask<String, String, String>
    {
        ProgressDialog dialog;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Kept in a field so that onPostExecute can dismiss it.
            dialog = new ProgressDialog(VersionCheck.this);
            dialog.setTitle("Checking version...");
            dialog.setMessage("Please wait...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings)
        {

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url("https://updates-host.example/api/")
                    .get()
                    .build();
            // "fail" is the sentinel for every error path: no response, an unreadable body, or
            // JSON without "vers". A server that sends vers "fail" is handled the same way as an
            // error.
            String versiune = "fail";
            String responseBody;

            Response response = null;


            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // execute throws IOException on network failure and leaves response null; any HTTP
            // response, including an error status, goes on to the body parsing below.
            if (response == null) {
                return versiune;
            }

            try {
                responseBody = response.body().string();
                System.out.println(responseBody);

                JSONObject jsonObject = new JSONObject(responseBody);

                // getString throws JSONException when "vers" is absent, so versiune keeps "fail".
                versiune = jsonObject.getString("vers");

            }
            catch (JSONException | IOException e){
                e.printStackTrace();
            }

            return versiune;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            // A screen destroyed meanwhile (rotated or closed) has no window left for the dialog
            // or the result panel.
            if (isDestroyed()) {
                return;
            }
            dialog.dismiss();
            if(!s.equals("fail")) {
                latestV = s;
            }
            else
            {
                // On failure, the latest version is shown as unavailable.
                latestV = "Unavailable";
            }
            // latestV must be assigned before this call, because CreateResultFields compares it
            // with currentV.
            CreateResultFields();
            // Without a fetched version there is nothing to update to.
            if (s.equals("fail")) {
                update.setEnabled(false);
            }
        }
    }

}
