/*
 * Lets the user send lumens on the Stellar public network from the account whose key pair
 * AccountDetails holds, to an address that is typed, pasted, scanned or passed in the intent.
 * Tapping send checks the amount field, disables the button and calls checkAccountTask, which
 * parses the address and runs CheckAddressValidAsync to ask Horizon whether the destination
 * exists. A 404 reply leads to CreateAccountTask, which funds a new account with the amount; any
 * other reply leads to SendTokensTask, which makes a native payment. Both tasks finish on the UI
 * thread by restoring the button, storing their result in cause and showing the success or failure
 * dialog, while a rotating animated image tracks progress.
 */
package com.myapplication.acc_viewer.send;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.AccountDetails;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.stellar.sdk.AssetTypeNative;
import org.stellar.sdk.CreateAccountOperation;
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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SendWithAddress extends AppCompatActivity{
    EditText amount,to;
    Button send;
    ImageView paste,back;
    Dialog myDialog;
    /**
     * Result string of the last finished transfer task; ShowPopUpFailed branches on it, so it has
     * to be set before that popup is shown.
     */
    String cause;
    ImageView transfer_rotate;
    /**
     * Hold the drawable last started by start_Transfer_animation or by either popup;
     * stop_Transfer_animation checks these for isRunning, so the progress image and the dialog
     * marks share them.
     */
    AnimatedVectorDrawableCompat animatedVectorDrawableCompat;
    AnimatedVectorDrawable animatedVectorDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendtoaddress222);

        send = findViewById(R.id.pay_address);
        to = findViewById(R.id.address_destinatar);
        amount = findViewById(R.id.address_suma_send);
        paste = findViewById(R.id.address_paste);
        back = findViewById(R.id.pay_address_back);
        myDialog = new Dialog(this);
        transfer_rotate  = findViewById(R.id.transfer_image_rotation);
        // The progress image animates from the moment the screen opens.
        start_Transfer_animation();


        // Fills the address from a QR scan done on SendWithQrCode; CheckIntent runs after this, so
        // an ID passed in the intent replaces the scanned one.
        if(SendWithQrCode.Scanned == true)
            to.setText(SendWithQrCode.account_id);

        CheckIntent();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns by starting AccountDetails again rather than by finishing this activity.
                startActivity(new Intent(SendWithAddress.this, AccountDetails.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();
                // nothing to paste when the clipboard is empty or holds no text
                if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null)
                    return;
                String pasteData = clip.getItemAt(0).getText().toString();
                to.setText(pasteData);
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only emptiness of the amount is checked here; the address is checked in
                // checkAccountTask, and the amount's format only when the transaction is signed.
                if (TextUtils.isEmpty(amount.getText())) {
                    amount.setError("Field cannot be empty");
                } else {
                    // The button stays disabled until a transfer task's onPostExecute re-enables
                    // it, which blocks a second tap while a send is running.
                    stop_Transfer_animation();
                    send.setBackgroundResource(R.drawable.cool_disabled_button);
                    send.setText("Wait...");
                    send.setEnabled(false);

                    checkAccountTask();
                }
            }
        });



    }

    /**
     * "gol" marks that no ID extra was given; when the intent carries ID, that value and the
     * amount extra fill both fields. Example: extras ID set to an account id and amount set to "5"
     * put that id in the address field and "5" in the amount field.
     */
    private void CheckIntent()
    {
        String id="gol";
        String XLMamount="gol";
        Intent intent = getIntent();
        if(intent.hasExtra("ID"))
        {
            id=intent.getStringExtra("ID");
            XLMamount=intent.getStringExtra("amount");
        }
        if(!id.equals("gol"))
        {
            to.setText(id);
            amount.setText(XLMamount);
        }

    }

    /**
     * Starts a payment straight from the fields without the existence check; the View parameter
     * fits an XML onClick handler. fromAccountId throws if the address is malformed.
     */
    public void startSendTask(View view) {

        SendTokensTask task = new SendTokensTask();
        String destination_id = to.getText().toString();
        KeyPair source = AccountDetails.keyPair;
        KeyPair destination = KeyPair.fromAccountId(destination_id);
        task.execute(source, destination);
    }


    /**
     * Called by CheckAddressValidAsync once the destination is known to exist; the key pairs go in
     * as source then destination, the order SendTokensTask reads them in.
     */
    public void startSendTask() {

        SendTokensTask task = new SendTokensTask();
        String destination_id = to.getText().toString();
        KeyPair source = AccountDetails.keyPair;
        KeyPair destination = KeyPair.fromAccountId(destination_id);
        task.execute(source, destination);
    }

    /**
     * The source key is the static one AccountDetails holds. Parsing the address here, before any
     * network call, lets a malformed one fail at once.
     */
    public void checkAccountTask(){
        CheckAddressValidAsync task = new CheckAddressValidAsync();
        String destination_id = to.getText().toString();
        KeyPair source = AccountDetails.keyPair;
        KeyPair destination;
        try {
            destination = KeyPair.fromAccountId(destination_id);
        } catch (IllegalArgumentException | FormatException e) {
            // A malformed id ends the send as a rejected one: the button comes back and the
            // failure popup shows.
            new SendTokensTask().onPostExecute("Problem");
            return;
        }
        task.execute(source, destination);
    }

    /**
     * The summary uses the amount exactly as typed and a shortened destination; an amount of "2.5"
     * gives "You sent 2.5 XLM to " followed by TrimId's output.
     */
    public void ShowPopUpSuccessfully() {
        myDialog.setContentView(R.layout.sents);
        TextView txtclose = myDialog.findViewById(R.id.sentsuccessfully_txtclose);
        txtclose.setText("X");
        Button close = myDialog.findViewById(R.id.popupsentsuccesfully_closebutton);
        ImageView checkMark = myDialog.findViewById(R.id.imageviewcheckmark);
        TextView transaction_details = myDialog.findViewById(R.id.sentsuccessfully_details);
        transaction_details.setText("You sent "+amount.getText().toString()+" XLM to "+TrimId(to.getText().toString()));
        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) SendWithAddress.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                myDialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) SendWithAddress.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                myDialog.dismiss();
            }
        });

        // The check mark animates only if its drawable is one of the two animated types; any other
        // drawable is shown as it is.
        Drawable drawable = checkMark.getDrawable();

        if (drawable instanceof AnimatedVectorDrawableCompat) {
            animatedVectorDrawableCompat = (AnimatedVectorDrawableCompat) drawable;
            animatedVectorDrawableCompat.start();
        } else if (drawable instanceof AnimatedVectorDrawable) {
            animatedVectorDrawable = (AnimatedVectorDrawable) drawable;
            animatedVectorDrawable.start();
        }

        // A transparent window background lets only the layout's own shape show around the popup.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();
    }

    public void ShowPopUpFailed() {
        myDialog.setContentView(R.layout.sentfailed);
        TextView txtclose = myDialog.findViewById(R.id.sentfailed_txtclose);
        txtclose.setText("X");
        Button close = myDialog.findViewById(R.id.popupsentfailed_closebutton);
        ImageView failMark = myDialog.findViewById(R.id.imageviewfail);
        TextView transaction_details = myDialog.findViewById(R.id.sentfailed_details);

        // Only the two task failure results change the layout: "Timeout" replaces the detail text
        // and "Problem" replaces the mark's background; any other cause keeps the layout's
        // defaults.
        if(cause.equals("Timeout"))
            transaction_details.setText("The network is overloaded. Try again later !");
        if(cause.equals("Problem"))
            failMark.setBackgroundResource(R.drawable.failed);
        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) SendWithAddress.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                myDialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) SendWithAddress.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                myDialog.dismiss();
            }
        });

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
     * Result "404" means Horizon reports no such account. "ok" is returned for any other status,
     * when the body cannot be parsed as a status reply, or on any network failure.
     */
    private class CheckAddressValidAsync extends AsyncTask<KeyPair, String, String> {

        /**
         * Runs on the UI thread; any result other than "ok" (doInBackground produces only "404"
         * otherwise) goes to account creation.
         */
        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            if(message.equals("ok"))
            {
                startSendTask();
            }
            else
            {
                startCreateAccountTask();
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Puts back a progress image in place of the one the send handler just stopped, and
            // starts its animation.
            transfer_rotate.setImageResource(R.drawable.transfer_rotate1);
            start_Transfer_animation();
        }

        @Override
        protected String doInBackground(KeyPair... params) {

            // A new client is built for each check; only the destination key, params[1], is used.
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(" https://horizon.stellar.org/accounts/"+params[1].getAccountId())
                    .get()
                    .build();

            Response response;

            try {
                response = client.newCall(request).execute();
                // string() reads the whole body; it is then logged to standard output.
                String responseData = response.body().string();
                System.out.println(responseData);

                // an existing account has no "status" field, so parsing fails and it counts as valid
                JSONObject json = new JSONObject(responseData);
                int value = json.getInt("status");

                if(value==404) {
                    return String.valueOf(value);
                }
                return "ok";
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return "ok";

            }
        }

    }

    /**
     * Uses the same source-then-destination order as startSendTask; by this point the address has
     * already passed fromAccountId in checkAccountTask.
     */
    private void startCreateAccountTask() {
        CreateAccountTask task = new CreateAccountTask();
        String destination_id = to.getText().toString();
        KeyPair source = AccountDetails.keyPair;
        KeyPair destination = KeyPair.fromAccountId(destination_id);
        task.execute(source, destination);
    }

    /**
     * Funds a destination that Horizon reported missing by submitting a create-account operation
     * whose starting balance is the typed amount. Its result is a success message, "Problem" for a
     * rejected or unsignable transaction, or "Timeout" when loading or submitting fails.
     */
    private class CreateAccountTask extends AsyncTask<KeyPair, String, String> {

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            // Swaps the progress image for the finished one and animates it.
            stop_Transfer_animation();
            transfer_rotate.setImageResource(R.drawable.lasttry);
            start_Transfer_animation();
            send.setBackgroundResource(R.drawable.cool_black_button);
            send.setText("Transfer");
            send.setEnabled(true);
            // Has to be set before ShowPopUpFailed runs, because that method branches on it.
            cause = message;


            // Failure is recognised only by these two exact strings; any other result, such as the
            // success message, counts as success.
            if(message.equals("Problem") || message.equals("Timeout"))
                ShowPopUpFailed();
            else
                ShowPopUpSuccessfully();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            transfer_rotate.setImageResource(R.drawable.transfer_rotate1);
            start_Transfer_animation();
        }


        @Override
        protected String doInBackground(KeyPair... params) {

            // Loading the source account supplies the sequence number that the transaction builder
            // increments for the new transaction.
            Server server = new Server("https://horizon.stellar.org");

            String token_amount = amount.getText().toString();

            AccountResponse sourceAccount = null;
            try {
                sourceAccount = server.accounts().account(params[0].getAccountId());
            } catch (IOException | ErrorResponse e) {
                e.printStackTrace();
            }
            // Without the source account there is no sequence number to build with, so the send
            // ends as "Timeout".
            if (sourceAccount == null) {
                return "Timeout";
            }
            // setTimeout(180) sets the transaction's upper time bound to 180 seconds from build
            // time, and setBaseFee(100) is in stroops per operation, so this one-operation
            // transaction offers a fee of 100 stroops.
            Transaction transaction = new Transaction.Builder(sourceAccount, Network.PUBLIC)
                    .addOperation(new CreateAccountOperation.Builder(params[1].getAccountId(), token_amount)
                            .build())
                    .addMemo(Memo.text("Test Transaction"))
                    .setTimeout(180)
                    .setBaseFee(100)
                    .build();
            // The transaction must be signed by the source key after build() and before
            // submission, or the network rejects it. Signing encodes the amount, and one the SDK
            // cannot encode (more than seven decimals, or no number) ends the send as "Problem".
            try {
                transaction.sign(params[0]);
            } catch (NumberFormatException | ArithmeticException e) {
                e.printStackTrace();
                return "Problem";
            }

            try {
                // An unsuccessful response means Horizon rejected the transaction; any exception
                // thrown here, network failures included, is reported as "Timeout".
                SubmitTransactionResponse response = server.submitTransaction(transaction);
                if (response.isSuccess()) {
                    return "Successfully sent " + token_amount + " XLM to " + params[1].getAccountId();
                } else {
                    return "Problem";

                }
            } catch (Exception e) {
                e.printStackTrace();
                return "Timeout";

            }
        }
    }

    /**
     * Pays the typed amount of native lumens to an existing destination; it returns the same three
     * kinds of result as CreateAccountTask, and they are handled the same way.
     */
    private class SendTokensTask extends AsyncTask<KeyPair, String, String> {

        @Override
        protected String doInBackground(KeyPair... params) {

            Server server = new Server("https://horizon.stellar.org");

            String token_amount = amount.getText().toString();

            AccountResponse sourceAccount = null;
            try {
                sourceAccount = server.accounts().account(params[0].getAccountId());
            } catch (IOException | ErrorResponse e) {
                e.printStackTrace();
            }
            // As in CreateAccountTask, a failed load ends the send as "Timeout".
            if (sourceAccount == null) {
                return "Timeout";
            }
            // Horizon rejects a payment to an account that does not exist, which is why
            // CheckAddressValidAsync sends missing destinations to CreateAccountTask instead of
            // here.
            Transaction transaction = new Transaction.Builder(sourceAccount, Network.PUBLIC)
                    .addOperation(new PaymentOperation.Builder(params[1].getAccountId(), new AssetTypeNative(), token_amount)
                            .build())
                    .addMemo(Memo.text("Test Transaction"))
                    .setTimeout(180)
                    .setBaseFee(100)
                    .build();
            // An amount the SDK cannot encode throws here, as in CreateAccountTask.
            try {
                transaction.sign(params[0]);
            } catch (NumberFormatException | ArithmeticException e) {
                e.printStackTrace();
                return "Problem";
            }

            try {
                SubmitTransactionResponse response = server.submitTransaction(transaction);
                if (response.isSuccess()) {
                    return "Successfully sent " + token_amount + " XLM to " + params[1].getAccountId();
                } else {
                    return "Problem";

                }
            } catch (Exception e) {
                e.printStackTrace();
                return "Timeout";

            }
        }
        /**
         * Same handling as CreateAccountTask. checkAccountTask also calls it directly with
         * "Problem" for a malformed address, which works because it only updates the UI fields.
         */
        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            stop_Transfer_animation();
            transfer_rotate.setImageResource(R.drawable.lasttry);
            start_Transfer_animation();
            send.setBackgroundResource(R.drawable.cool_black_button);
            send.setText("Transfer");
            send.setEnabled(true);
            cause = message;


            if(message.equals("Problem") || message.equals("Timeout"))
                ShowPopUpFailed();
            else
                ShowPopUpSuccessfully();
        }
    }

    /**
     * Starts the progress image's animation whichever animated class backs it, caching the
     * drawable in the shared field; a non-animated drawable is left alone.
     */
    private void start_Transfer_animation()
    {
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
     * Stops only an animation that is running. The isRunning check reads the cached field before
     * it is reassigned, so it reflects whichever drawable was last started, by this image or by a
     * popup.
     */
    private void stop_Transfer_animation()
    {
        Drawable drawable = transfer_rotate.getDrawable();

        if (drawable instanceof AnimatedVectorDrawableCompat &&animatedVectorDrawableCompat.isRunning()) {
            animatedVectorDrawableCompat = (AnimatedVectorDrawableCompat) drawable;
            animatedVectorDrawableCompat.stop();
        } else if (drawable instanceof AnimatedVectorDrawable && animatedVectorDrawable.isRunning()) {
            animatedVectorDrawable = (AnimatedVectorDrawable) drawable;
            animatedVectorDrawable.stop();
        }
    }

    /**
     * Shortens an account id for display to its first six characters, "...", and its last seven. A
     * 56-character Stellar account id becomes 16 characters; an id shorter than seven characters
     * makes substring throw.
     */
    public String TrimId(String id) {
        int length = id.length();
        return id.substring(0, 6) + "..." + id.substring(length - 7);
    }


}
