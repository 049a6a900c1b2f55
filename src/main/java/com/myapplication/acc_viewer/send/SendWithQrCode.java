/*
 * Scans a QR code with the camera and turns its text into an account id, then lets the user either
 * go on to the address send screen or save the id as a new contact. Contacts live in a private app
 * file, one per line, as name|id or name|id|description. onCreate loads them into ContactList, and
 * saving appends to that list and rewrites the whole file. The scanner is built only when camera
 * permission is already held at onCreate, and mPermissionGranted guards every later scanner call
 * in onResume, onPause and the view click. The decoded text goes into the static account_id, and
 * the static Scanned flag is set just before SendWithAddress is opened.
 */
package com.myapplication.acc_viewer.send;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;
import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.AccountDetails;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import static com.myapplication.acc_viewer.authentification.Welcome.contactsNFT;

public class SendWithQrCode extends AppCompatActivity {

    /**
     * Scanner bound to scannerView. It is created only in onCreate when permission is granted, so
     * it stays null otherwise and is used only behind mPermissionGranted.
     */
    private CodeScanner mCodeScanner;

    CodeScannerView scannerView;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the camera
     * request.
     */
    private static final int RC_PERMISSION = 10;
    /**
     * True when camera permission was held at onCreate, or when the device is below API 23. It is
     * never changed after a later grant in the same instance.
     */
    private boolean mPermissionGranted;

    Dialog myDialog;
    Dialog dialogNewContact;
    /**
     * Raw contact lines from the contacts file, each name|id with an optional |description.
     * ReadFile fills it and a successful Create appends to it.
     */
    ArrayList<String> ContactList = new ArrayList<>();
    LinearLayout linearLayoutContact,linearLayoutAddress;

    EditText name,account_id_editext,description_optional;

    /**
     * Text of the last decoded QR code, kept in a static field. It prefills the id field of the
     * new-contact form.
     */
    public static String account_id;

    /**
     * Set to true when the user picks the send-to-address choice. Nothing in this class resets it.
     */
    public static boolean Scanned = false;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendwithqrcode);
        myDialog = new Dialog(this);
        dialogNewContact = new Dialog(this);
        // If the contacts file does not exist yet, FileReader throws and ContactList stays empty,
        // so the duplicate checks below find no conflicts.
        try {
            ReadFile(contactsNFT);
        } catch (IOException e) {
            e.printStackTrace();
        }

        scannerView = findViewById(R.id.scanner_view);



        // Runtime permissions exist from API 23 (M). Earlier versions grant the camera at install,
        // so the check is skipped there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                mPermissionGranted = false;
                String[] permission = {Manifest.permission.CAMERA};
                // The answer arrives later in onRequestPermissionsResult. This instance keeps
                // mPermissionGranted false and builds no scanner.
                requestPermissions(permission,RC_PERMISSION);

            }
            else
                mPermissionGranted = true;
        }
        else
            mPermissionGranted = true;


        if(mPermissionGranted) {
            mCodeScanner = new CodeScanner(this, scannerView);
            // The decode callback may run off the main thread, so the result is posted to the UI
            // thread before it touches fields, views and the dialog.
            mCodeScanner.setDecodeCallback(new DecodeCallback() {
                @Override
                public void onDecoded(@NonNull final Result result) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            account_id = result.getText();
                            ShowPopup();
                        }
                    });
                }
            });
        }
        // Tapping the view restarts the preview, for example after a decode has stopped it.
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPermissionGranted)
                    mCodeScanner.startPreview();
            }
        });
    }


    /**
     * The preview starts on every resume and is released on every pause, so the camera is held
     * only while this screen is in front.
     */
    protected void onResume() {
        super.onResume();
        if(mPermissionGranted)
            mCodeScanner.startPreview();
    }


    protected void onPause() {
        // Resources are released before super.onPause, and the next onResume starts the preview
        // again.
        if(mPermissionGranted)
            mCodeScanner.releaseResources();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only grantResults[0] is read because the request asks for the single CAMERA permission;
        // a cancelled request has no results and is not answered.
        if(requestCode == RC_PERMISSION && grantResults.length > 0){
            // On grant a new instance of this activity is started, so its onCreate sees the
            // permission and builds the scanner. This instance is not finished. On denial the same
            // request is repeated, unless the user chose not to be asked again (then no rationale
            // is due and a new request would be denied at once).
            if(grantResults[0]== PackageManager.PERMISSION_GRANTED)
                startActivity(new Intent(this,SendWithQrCode.class));
            else if(shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
            {
                String[] permission = {Manifest.permission.CAMERA};
                requestPermissions(permission,RC_PERMISSION);
            }
        }
    }

    /**
     * Shows a two-choice dialog for the scanned id. The address row opens SendWithAddress, and the
     * contact row swaps the content of this same dialog for the new-contact form.
     */
    public void ShowPopup() {

        // Content is set on every call because ShowCreatePopUp replaces the content of the same
        // myDialog.
        myDialog.setContentView(R.layout.popupnewcontactorsend);
        linearLayoutContact = myDialog.findViewById(R.id.linearLayoutSelectContact);
        linearLayoutAddress = myDialog.findViewById(R.id.linearLayoutSelectAddress);
        TextView txtclose = myDialog.findViewById(R.id.txtclose_options);
        txtclose.setText("X");
        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        linearLayoutAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before SendWithAddress is started, so the flag is already true when that
                // screen starts.
                Scanned = true;
                myDialog.dismiss();
                startActivity(new Intent(SendWithQrCode.this,SendWithAddress.class));
                SendWithQrCode.this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });
        linearLayoutContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowCreatePopUp();
            }
        });




        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        Objects.requireNonNull(myDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();
    }

    /**
     * Replaces myDialog's content with a form prefilled with account_id. On Create it validates
     * the input, saves the contact and opens AccountDetails.
     */
    public void ShowCreatePopUp()
    {
        myDialog.setContentView(R.layout.popupnewcontactnft);
        name = myDialog.findViewById(R.id.newcontact_name);
        account_id_editext = myDialog.findViewById(R.id.newcontact_account_id);
        description_optional = myDialog.findViewById(R.id.newcontact_description);
        TextView txtclose = myDialog.findViewById(R.id.txtclose);
        txtclose.setText("X");
        Button create = myDialog.findViewById(R.id.newcontact_create);

        // The field is prefilled with the scanned text, and the user may edit it before saving.
        account_id_editext.setText(account_id);

        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the dismiss so it does not stay open over the
                // activity.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                myDialog.dismiss();
            }
        });
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Checks run in this order: name present, name without "|", name not already
                // stored, id present, id exactly 56 characters, id not already stored. The first
                // failure sets an error on its field and nothing is saved.
                if(TextUtils.isEmpty(name.getText()))
                {
                    name.setError("Name is required !");
                }
                else if(name.getText().toString().contains("|"))
                {
                    // "|" separates the fields of the stored entry.
                    name.setError("The name cannot contain | ! ");
                }
                else
                {
                    // The name must match no stored first field exactly, so "Ann" and "ann" count
                    // as different names.
                    boolean name_unique = true;
                    String name_inserted = name.getText().toString();
                    for (int i = 0 ; i < ContactList.size(); i++)
                    {
                        String[] details = TrimContact(ContactList.get(i));
                        if(details[0].equals(name_inserted))
                            name_unique = false;
                    }
                    if(name_unique)
                    {
                        if(TextUtils.isEmpty(account_id_editext.getText()))
                        {
                            account_id_editext.setError("Account id is required !");
                        }
                        else
                        {
                            // Only the length is tested, not the characters. A 55- or 57-character
                            // id is rejected, and any 56-character text passes.
                            if (account_id_editext.getText().toString().length() != 56)
                            {
                                account_id_editext.setError("Account id must be exactly 56 characters long ! ");
                            } else
                            {
                                boolean unique = true;
                                String ID = account_id_editext.getText().toString();
                                for (int i = 0; i < ContactList.size(); i++)
                                {
                                    // The id is compared against the second field of each stored
                                    // line.
                                    String[] details=TrimContact(ContactList.get(i));
                                    if(details[1].equals(ID))
                                        unique = false;
                                }
                                if(unique)
                                {
                                    // Example: name Ann with an empty description gives
                                    // "Ann|<id>", and with description "friend" it gives
                                    // "Ann|<id>|friend".
                                    String contact = "";
                                    if(!TextUtils.isEmpty(description_optional.getText()))
                                        contact = contact + name.getText().toString() + "|" + account_id_editext.getText().toString() + "|" + description_optional.getText().toString();
                                    else
                                        contact = contact + name.getText().toString() + "|" + account_id_editext.getText().toString();
                                    ContactList.add(contact);
                                    // The whole list, new line included, is serialised and written
                                    // over the file, so after a successful write the file matches
                                    // ContactList.
                                    String content = ArrayToList(ContactList);
                                    try {
                                        WriteFile(contactsNFT, content);
                                        // Dismiss and navigation run only after the write returns.
                                        // On an IOException the dialog stays open and the new line
                                        // stays in ContactList without being saved.
                                        myDialog.dismiss();
                                        startActivity(new Intent(SendWithQrCode.this, AccountDetails.class));
                                        SendWithQrCode.this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }
                                else
                                    account_id_editext.setError("The ID already exist in your contacts list ! ");

                            }
                        }
                    }
                    else
                        name.setError("The name already exists ! ");
                }


            }
        });


        Objects.requireNonNull(myDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();
    }


    /**
     * MODE_PRIVATE replaces any earlier content of the file in the app's private files directory,
     * the same directory that ReadFile reads from.
     */
    public void WriteFile(String filename,String text) throws IOException {
        FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);
        fos.write(text.getBytes());
        fos.close();
    }

    /**
     * Appends every line of the file to ContactList, blank lines included. A second call would add
     * the same entries again.
     */
    public void ReadFile(String filename) throws IOException {
        File file = new File(this.getFilesDir(), filename);
        BufferedReader br = new BufferedReader(new FileReader(file));
        String line = br.readLine();
        while(line!=null)
        {
            ContactList.add(line);
            System.out.println(line);
            line=br.readLine();
        }
        br.close();
    }

    public String[] TrimContact(String contact)
    {
        // split takes a regex, hence the escaped pipe. Trailing empty fields are dropped, so
        // "Ann|id|" yields two elements.
        return contact.split("\\|");
    }

    /**
     * Puts a newline after every entry, the last one included. For ["a|1","b|2"] it returns
     * "a|1\nb|2\n", which readLine splits back into the same two lines.
     */
    public String ArrayToList(ArrayList<String> ContactList)
    {
        String result = "";
        for(int i = 0 ; i < ContactList.size(); i++)
            result= result + ContactList.get(i) + "\n";
        return result;
    }



}
