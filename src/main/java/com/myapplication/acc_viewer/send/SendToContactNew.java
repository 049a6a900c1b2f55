/*
 * Lets the user pick a saved contact and send native lumens to that contact's account. onCreate
 * reads the contacts file into contactList, splits each line into the parallel contactNames and
 * contactIDs arrays, fills the dropdown and preselects a contact. Tapping pay disables the button
 * and calls startSendTask, which parses the chosen id and runs SendTokensToContactTask. In the
 * background, that task loads the sender account, then builds, signs and submits a payment and
 * returns a message string. onPostExecute restores the button, stores the message in cause and
 * opens the success or failure pop-up; nrContact and numePersoana carry the selection between the
 * dropdown, the send and the success text.
 */
package com.myapplication.acc_viewer.send;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.AccountDetails;
import com.myapplication.acc_viewer.settings.SettingsStellarContacts;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.stellar.sdk.AssetTypeNative;
import org.stellar.sdk.FormatException;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.Memo;
import org.stellar.sdk.Network;
import org.stellar.sdk.PaymentOperation;
import org.stellar.sdk.Server;
import org.stellar.sdk.Transaction;
import org.stellar.sdk.requests.ErrorResponse;
import org.stellar.sdk.responses.AccountResponse;
import org.stellar.sdk.responses.SubmitTransactionResponse;

import static com.myapplication.acc_viewer.authentification.Welcome.contactsNFT;

/**
 * Screen for sending native lumens on the public network to a contact read from a local file. The
 * sender's key pair comes from AccountDetails.keyPair.
 */
public class SendToContactNew extends AppCompatActivity {
    AutoCompleteTextView actv;
    EditText suma;
    Button pay;
    ImageView back;
    /**
     * Index of the chosen contact in both contactNames and contactIDs. The preselection in
     * onCreate and the dropdown click handler write it, and startSendTask reads it to pick the
     * destination id.
     */
    int nrContact=0;
    /**
     * Parallel arrays: entry i of each comes from the same line of the contacts file.
     */
    String[] contactNames,contactIDs;
    Dialog myDialog;
    String numePersoana;
    /**
     * Static flag set outside this class. When it is true on entry, onCreate preselects the
     * contact named by SettingsStellarContacts.ContactName and then clears the flag, so a later
     * visit defaults to the first contact.
     */
    public static boolean cameFromContacts=false;
    /**
     * Message of the last finished send. It is set in onPostExecute before ShowPopUpFailed reads
     * it to choose the failure text or icon.
     */
    String cause;
    ImageView transfer_rotate;
    /**
     * Whichever animated drawable was started last. stop_Transfer_animation calls isRunning on
     * these fields before it reassigns them, so it relies on start_Transfer_animation having set
     * the matching one first.
     */
    AnimatedVectorDrawableCompat animatedVectorDrawableCompat;
    AnimatedVectorDrawable animatedVectorDrawable;

    /**
     * Raw lines of the contacts file, one per contact, in file order.
     */
    ArrayList<String> contactList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendtocontact222);

        actv = findViewById(R.id.contact_destinatar);
        suma = findViewById(R.id.contact_suma_send);
        pay = findViewById(R.id.pay_contact);
        back=findViewById(R.id.pay_contact_back);
        myDialog = new Dialog(this);
        transfer_rotate=findViewById(R.id.transfer_image_rotation);
        // TYPE_NULL keeps the soft keyboard from opening, so the field works only as a dropdown
        // picker.
        actv.setInputType(InputType.TYPE_NULL);

        start_Transfer_animation();

        // If the file can't be opened, the exception is only logged and contactList stays empty,
        // so the screen takes the "No contacts available" branch with pay disabled.
        try {
            ReadFile(contactsNFT);
        } catch (IOException e) {
            e.printStackTrace();
        }

        contactNames = new String[contactList.size()];
        contactIDs = new String[contactList.size()];

        // Each stored line is "name|accountId"
        for (int i = 0; i < contactList.size(); i++) {
            // For example, the line "Ana|id" gives contactNames[i] = "Ana" and contactIDs[i] =
            // "id"; any third part after another "|" is ignored.
            String[] contacts = TrimContact(contactList.get(i));
            contactNames[i] = contacts[0];
            contactIDs[i] = contacts[1];

        }

        // The adapter lists contactNames in file order, so a dropdown position is also an index
        // into contactIDs.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.dropdown_item, contactNames);

        actv.setAdapter(adapter);

        if (contactList.size() > 0) {
            if (cameFromContacts) {
                cameFromContacts = false;
                // The loop never breaks, so with duplicate names the last match wins. With no
                // match, nrContact keeps its value, 0 on a fresh screen, and the name set here is
                // that contact's.
                numePersoana = contactNames[nrContact];
                for (int i = 0; i < contactNames.length; i++)
                {
                    if (contactNames[i].equals(SettingsStellarContacts.ContactName)) {
                        nrContact=i;
                        numePersoana = contactNames[i];
                    }
                }
                // Passing false to setText fills in the name without opening the filtered
                // suggestion list.
                actv.setText(adapter.getItem(nrContact).toString(), false);
        }
        else
        {
            // Without a preselection request, the first contact in the file is the default.
            numePersoana=contactNames[0];
            actv.setText(contactNames[0],false);

        }

    }
        else
        {
            // With no contacts, disabling pay means startSendTask is never reached, and it would
            // otherwise index the empty arrays.
            actv.setText("No contacts available");
            pay.setBackgroundResource(R.drawable.cool_disabled_button);
            pay.setEnabled(false);
        }

        // set item click listener on autocompletetextview
        actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Both the index and the name are stored, so the account paid and the name shown
                // in the success pop-up refer to the same contact.
                nrContact = position;
                numePersoana = parent.getItemAtPosition(position).toString();
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Only an empty amount is caught here. A malformed amount is caught later, when
                // signing, and ends as "Problem".
                if(TextUtils.isEmpty(suma.getText())) {
                    suma.setError("Field cannot be empty");
                } else {
                    // The button is disabled until onPostExecute, so a second tap can't start a
                    // parallel send.
                    stop_Transfer_animation();
                    pay.setBackgroundResource(R.drawable.cool_disabled_button);
                    pay.setText("Wait...");
                    pay.setEnabled(false);
                    startSendTask(v);

                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns by starting AccountDetails as a new activity with a fade.
                startActivity(new Intent(SendToContactNew.this, AccountDetails.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }
    /**
     * Appends each line of the named file in the app's internal files directory to contactList. It
     * adds to the list rather than replacing it, so calling it twice would list every contact
     * twice.
     */
    public void ReadFile(String MyFileName) throws IOException {
        File file = new File(this.getFilesDir(), MyFileName);
        BufferedReader br = new BufferedReader(new FileReader(file));
        String line;
        line = br.readLine();
        while (line != null) {
            contactList.add(line);
            line = br.readLine();
        }
        br.close();

        }

    /**
     * Joins the entries, each followed by a newline: ["a","b"] gives "a\nb\n", and an empty list
     * gives "".
     */
    public String ArrayToList(ArrayList<String> contactList) {
        String lista="";
        for (int i=0;i<contactList.size();i++)
        {
            lista+=contactList.get(i)+"\n";
        }
        return lista;
    }
    /**
     * The pipe is escaped because split takes a regular expression, in which a bare "|" means
     * alternation.
     */
    public String[] TrimContact(String contact) {
        return contact.split("\\|");
    }

    public void startSendTask(View v) {
        SendTokensToContactTask sendTask = new SendTokensToContactTask();
        String destination = contactIDs[nrContact];
        // sign() needs a secret seed, so AccountDetails.keyPair must hold a private key, not just an
        // account ID.
        KeyPair source = AccountDetails.keyPair;
        // Parsing happens on the UI thread before the task starts. A malformed id ends the send
        // as a rejected one: the button comes back and the failure pop-up shows.
        KeyPair sendDestination;
        try {
            sendDestination = KeyPair.fromAccountId(destination);
        } catch (IllegalArgumentException | FormatException e) {
            // Calling onPostExecute directly on the UI thread runs the same restore-and-pop-up
            // path as a finished task, with cause set to "Problem".
            sendTask.onPostExecute("Problem");
            return;
        }

        // Execute the AsyncTask
        sendTask.execute(source, sendDestination);

    }

    /**
     * Takes the sender and destination key pairs and returns a message. "Problem" and "Timeout"
     * mean failure; any other string means success.
     */
    private class SendTokensToContactTask extends AsyncTask<KeyPair, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The image is swapped before starting, so the animation that plays is the new
            // drawable's.
            transfer_rotate.setImageResource(R.drawable.transfer_rotate1);
            start_Transfer_animation();

        }

        @Override
        protected String doInBackground(KeyPair... params) {

            // Public network connector
            Server server = new Server("https://horizon.stellar.org");
            String token_amount = suma.getText().toString();

            AccountResponse sender = null;

            try {

                // The response is discarded. An IOException or an error reply (404 for an account
                // that does not exist yet) is only logged, and the payment still goes ahead.
                server.accounts().account(params[1].getAccountId());
            } catch (IOException | ErrorResponse e) {
                e.printStackTrace();
            } //only check if account exists


            // Sender account to be used in Transaction builder

            try {
                // Loading the sender gives the current sequence number that the transaction
                // builder needs.
                sender = server.accounts().account(params[0].getAccountId());
            }
            catch (IOException | ErrorResponse e) {
                e.printStackTrace();
                e.getCause();
            }

            // A failed sender lookup is reported as "Timeout", which the failure pop-up shows as
            // an overloaded network.
            if (sender == null) {
                return "Timeout";
            }

            // One payment of the typed amount in native lumens, a fixed text memo, a 180-second
            // time bound and a base fee of 100 stroops.
            Transaction transaction = new Transaction.Builder(sender, Network.PUBLIC)
                    // Use a payment operation to send tokens to "to" (Destination).
                    .addOperation(new PaymentOperation.Builder(params[1].getAccountId(), new AssetTypeNative(), token_amount).build())
                    // Add a memo (Optional)
                    .addMemo(Memo.text("Test Transaction"))
                    // Arbitrary timeout
                    .setTimeout(180)
                    .setBaseFee(100)
                    .build();

            // Sign the transaction with the source account's key. Signing encodes the amount, and
            // one the SDK cannot encode (more than seven decimals, or no number) ends the send as
            // "Problem".
            try {
                transaction.sign(params[0]);
            } catch (NumberFormatException | ArithmeticException e) {
                e.printStackTrace();
                return "Problem";
            }

            SubmitTransactionResponse response = null;
            // Submit the transaction.

            try {
                // A reply that is not a success becomes "Problem". Any exception while submitting
                // becomes "Timeout".
                response = server.submitTransaction(transaction);
                // The success text starts with neither "Problem" nor "Timeout", so onPostExecute
                // routes it to the success pop-up.
                if(response.isSuccess()) return "Successfully sent " + token_amount + " XLM to " + params[1].getAccountId();
                else return "Problem";

            } catch (Exception e) {
                e.printStackTrace();
                return "Timeout";

            }


        }

        // Restore the button and show the result pop-up once the AsyncTask is complete
        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);

            // The running animation is stopped, then the image is swapped and started again, so
            // the finishing drawable's animation plays.
            stop_Transfer_animation();

            transfer_rotate.setImageResource(R.drawable.lasttry);
            start_Transfer_animation();
            pay.setBackgroundResource(R.drawable.cool_black_button);
            pay.setText("Transfer");
            // This must be set before ShowPopUpFailed runs, because that method reads cause.
            cause=message;


            pay.setEnabled(true);


            // Exact string matches: only these two messages count as failure.
            if (message.equals("Problem") || message.equals("Timeout")) {

                ShowPopUpFailed();
            }
            else {
                ShowPopUpSuccessfully();

            }

        }

        /**
         * Fills the shared dialog with the success layout. The details line is built from the
         * current amount field and numePersoana, not from the task's message.
         */
        public void ShowPopUpSuccessfully() {
            myDialog.setContentView(R.layout.sents);
            TextView txtclose = myDialog.findViewById(R.id.sentsuccessfully_txtclose);
            txtclose.setText("X");
            final Button close = myDialog.findViewById(R.id.popupsentsuccesfully_closebutton);
            ImageView checkMark = myDialog.findViewById(R.id.imageviewcheckmark);
            TextView transaction_details = myDialog.findViewById(R.id.sentsuccessfully_details);
            transaction_details.setText("You sent " + suma.getText().toString() + " XLM to " + numePersoana);


            txtclose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Hides the keyboard, if one is open, before closing the pop-up.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    myDialog.dismiss();

                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    myDialog.dismiss();


                }
            });
            // pop-up animation
            Drawable drawable = checkMark.getDrawable();
            // Both animated vector types are checked and the one the check mark inflated to is
            // started; any other drawable stays still.
            if (drawable instanceof AnimatedVectorDrawableCompat) {
                animatedVectorDrawableCompat = (AnimatedVectorDrawableCompat) drawable;
                animatedVectorDrawableCompat.start();
            } else if (drawable instanceof AnimatedVectorDrawable) {
                animatedVectorDrawable = (AnimatedVectorDrawable) drawable;
                animatedVectorDrawable.start();
            }


            // The transparent window background lets only the layout's own shape show.
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.show();


        }
    }
    /**
     * Reuses the same dialog as the success pop-up; setContentView replaces whatever layout it
     * held before.
     */
    public void ShowPopUpFailed() {
        myDialog.setContentView(R.layout.sentfailed);
        TextView txtclose = myDialog.findViewById(R.id.sentfailed_txtclose);
        txtclose.setText("X");
        final Button close = myDialog.findViewById(R.id.popupsentfailed_closebutton);
        ImageView failMark = myDialog.findViewById(R.id.imageviewfail);
        TextView transaction_details = myDialog.findViewById(R.id.sentfailed_details);
        // "Timeout" replaces the details text. "Problem" only changes the icon's background and
        // keeps the layout's default text.
        if (cause.equals("Timeout"))
            transaction_details.setText("The network is overloaded. Try again later !");
        if(cause.equals("Problem"))
            failMark.setBackgroundResource(R.drawable.failed);


        txtclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                myDialog.dismiss();

            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                myDialog.dismiss();


            }
        });
        // pop-up animation
        Drawable drawable = failMark.getDrawable();

        if (drawable instanceof AnimatedVectorDrawableCompat) {
            animatedVectorDrawableCompat = (AnimatedVectorDrawableCompat) drawable;
            animatedVectorDrawableCompat.start();
        } else if (drawable instanceof AnimatedVectorDrawable) {
            animatedVectorDrawable = (AnimatedVectorDrawable) drawable;
            animatedVectorDrawable.start();
        }


        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();


    }
    /**
     * Starts the animation of whatever drawable transfer_rotate holds now and records it in the
     * matching field for stop_Transfer_animation.
     */
    private void start_Transfer_animation() {

        Drawable drawable = transfer_rotate.getDrawable();
        if (drawable instanceof AnimatedVectorDrawableCompat) {
            animatedVectorDrawableCompat = (AnimatedVectorDrawableCompat) drawable;
            animatedVectorDrawableCompat.start();
        } else if (drawable instanceof AnimatedVectorDrawable) {
            animatedVectorDrawable = (AnimatedVectorDrawable) drawable;
            animatedVectorDrawable.start();
        }
    }
    /**
     * Stops the current drawable only if the recorded animation of the same type reports that it
     * is running.
     */
    private void stop_Transfer_animation() {
        Drawable drawable = transfer_rotate.getDrawable();
        if (drawable instanceof AnimatedVectorDrawableCompat) {
            if (animatedVectorDrawableCompat.isRunning()) {
                animatedVectorDrawableCompat = (AnimatedVectorDrawableCompat) drawable;
                animatedVectorDrawableCompat.stop();
            }
        } else if (drawable instanceof AnimatedVectorDrawable) {
            if (animatedVectorDrawable.isRunning()) {
                animatedVectorDrawable = (AnimatedVectorDrawable) drawable;
                animatedVectorDrawable.stop();
            }
        }
    }
}
