/*
 * Builds, signs and submits one Stellar operation from the account in AccountDetails: a native
 * payment or a strict-send path payment, chosen by which sides of the trade are XLM. The send
 * click turns the two dropdown positions into the xlm_selected and xlm_send flags plus asset
 * fields, startPathPayment checks the destination id, and PathPaymentAsync loads the source
 * account and submits off the main thread. Its result string goes to onPostExecute, which restores
 * the button and opens a success or failure pop-up in one shared dialog. Animation state for both
 * transfer images and the pop-up marks lives in shared drawable fields.
 */
package com.myapplication.acc_viewer.send;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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

import java.io.IOException;
import java.util.Arrays;

import org.stellar.sdk.Asset;
import org.stellar.sdk.AssetTypeCreditAlphaNum;
import org.stellar.sdk.AssetTypeNative;
import org.stellar.sdk.FormatException;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.Memo;
import org.stellar.sdk.Network;
import org.stellar.sdk.PathPaymentStrictSendOperation;
import org.stellar.sdk.PaymentOperation;
import org.stellar.sdk.Server;
import org.stellar.sdk.Transaction;
import org.stellar.sdk.requests.ErrorResponse;
import org.stellar.sdk.responses.AccountResponse;

/**
 * Sends a Stellar payment from AccountDetails.keyPair to a typed or pasted account id. actv picks
 * the asset to receive and actv2 picks one of the user's trustlines to send.
 */
public class PathPayment extends AppCompatActivity {
    EditText amount, destination_id,minimum_amount;
    /**
     * Shared by both pop-ups; each ShowPopUp method replaces its content view before showing it.
     */
    Dialog myDialog;
    Button send;
    ImageView back;
    /**
     * Dropdown positions last picked by the user. Until an item is chosen, both are the position of
     * the XLM their field shows.
     */
    int pozitie_trust=0,pozitie_send=0;
    /**
     * Both images get the same drawable each time the code sets one: transfer_rotate1 when the
     * task starts and lasttry when it ends.
     */
    ImageView transfer_rotate,transfer_rotate2;
    /**
     * Caches of the animated drawables last started: the unnumbered pair is written by
     * start_Transfer_animation for transfer_rotate and by both pop-ups for their mark, the 2 pair
     * only for transfer_rotate2; stop_Transfer_animation reads them before replacing them.
     */
    AnimatedVectorDrawable animatedVectorDrawable,animatedVectorDrawable2;
    AnimatedVectorDrawableCompat animatedVectorDrawableCompat,animatedVectorDrawableCompat2;
    /**
     * Asset label shown in the success pop-up: the code of the asset the last send click chose to
     * send, "XLM" until then.
     */
    String cause,the_sent_asset="XLM";
    ImageView paste;
    AutoCompleteTextView actv,actv2;

    /**
     * Read by doInBackground only where the matching flag is false: asset_to_receive when
     * xlm_selected is false, asset_to_send when xlm_send is false.
     */
    AssetTypeCreditAlphaNum asset_to_receive,asset_to_send;
    /**
     * Set by the send click and cleared once the transaction is built, or when the send ends
     * before that. Together the two flags choose which of the four operations doInBackground
     * builds.
     */
    Boolean xlm_selected=false,xlm_send=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pathpayments);
        myDialog = new Dialog(this);
        amount = findViewById(R.id.pathpayments_amount);
        destination_id = findViewById(R.id.pathpayments_destinatar);
        back = findViewById(R.id.pathpayments_back);
        send = findViewById(R.id.pathpayments_send);
        minimum_amount=findViewById(R.id.pathpayments_minimum_to_receive);
        actv = findViewById(R.id.pathpayments_asset);
        actv2 = findViewById(R.id.pathpayments_asset_to_send);
        transfer_rotate = findViewById(R.id.transfer_image_rotation);
        transfer_rotate2 = findViewById(R.id.transfer_image_rotation2);

        paste = findViewById(R.id.pathpayments_paste);
        // Starts the images' animated drawables, if any, on open; a send click stops them and the
        // task restarts both images with new drawables.
        start_Transfer_animation();
        // TYPE_NULL keeps the soft keyboard from opening, so both fields serve as pick-only
        // dropdowns.
        actv.setInputType(InputType.TYPE_NULL);
        actv2.setInputType(InputType.TYPE_NULL);
        // The order fixes what pozitie_trust means: 0 XLM, 1 ETH, 2 BTC, 3 XRP, 4 AKN, the same
        // order as the switch in the send click.
        String[] trustlineCodes = new String[]{AccountDetails.XLM.getAsset_code(), AccountDetails.ETH.getAsset_code(), AccountDetails.BTC.getAsset_code(), AccountDetails.XRP.getAsset_code(), AccountDetails.AKN.getAsset_code()};
        // Filled in user_trustlines order, so a position in this array is also the index of that
        // trustline's issuer in user_trustlines.
        String[] sendTrustlineCodes = new String[AccountDetails.user_trustlines.size()];

        for (int i=0;i<AccountDetails.user_trustlines.size();i++){
            sendTrustlineCodes[i] = AccountDetails.user_trustlines.get(i).getAsset_code();
        }
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                R.layout.dropdown_path_send_field,
                sendTrustlineCodes);
        actv2.setAdapter(adapter2);
        // Passing false shows XLM without filtering the list by that text.
        actv2.setText("XLM",false);
        // Horizon lists the native balance after the trustlines, so XLM is not always at 0.
        pozitie_send = Arrays.asList(sendTrustlineCodes).indexOf("XLM");
        actv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Also the index into user_trustlines used by the send loop.
                pozitie_send=position;
            }
        });
        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)  getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();
                // Nothing to paste when the clipboard is empty
                if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
                    return;
                }
                String pasteData = clip.getItemAt(0).getText().toString();
                // The text is not checked here; startPathPayment rejects a malformed id when
                // sending.
                destination_id.setText(pasteData);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AccountDetails with a fade; this activity does not call finish() here.
                startActivity(new Intent(PathPayment.this, AccountDetails.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty amount only marks the field; the flags, assets and button stay as they
                // are and nothing is sent.
                if (TextUtils.isEmpty(amount.getText())) {
                    amount.setError("Field cannot be empty");
                } else {
                    // Maps the receive dropdown position to an asset; for example picking BTC
                    // gives position 2 and asset_BTC.
                    switch (pozitie_trust){
                        case 0:
                            // Position 0 is XLM: with xlm_selected set, both builders that can run
                            // use the native asset as the receive side, so the ETH value stored
                            // next is not read by them.
                            xlm_selected=true;
                            asset_to_receive = AccountDetails.asset_ETH;
                            break;
                        case 1:
                            asset_to_receive = AccountDetails.asset_ETH;
                            break;
                        case 2:
                            asset_to_receive = AccountDetails.asset_BTC;
                            break;
                        case 3:
                            asset_to_receive = AccountDetails.asset_XRP;
                            break;
                        case 4:
                            asset_to_receive = AccountDetails.asset_AKN;
                            break;
                        default:
                            asset_to_receive = AccountDetails.asset_ETH;
                    }
                    // An "XLM" code sets xlm_send. Any other code becomes an asset from the
                    // trustline's code and issuer; the null type lets the code's length choose
                    // AlphaNum4 (up to four characters) or AlphaNum12 (five to twelve).
                    for (int i=0;i<sendTrustlineCodes.length;i++){
                       // Only the entry at pozitie_send acts; when it is -1 (no "XLM" in the list
                       // and nothing picked) no entry matches and neither xlm_send nor
                       // asset_to_send changes.
                       if (pozitie_send==i){
                           if (sendTrustlineCodes[i].equals("XLM")){xlm_send=true;the_sent_asset="XLM";}
                           else{
                               asset_to_send = (AssetTypeCreditAlphaNum) Asset.create(null, AccountDetails.user_trustlines.get(i).getAsset_code(), AccountDetails.user_trustlines.get(i).getIssuer());
                               the_sent_asset=AccountDetails.user_trustlines.get(i).getAsset_code();
                           }
                       }
                    }
                    // Disabling the button blocks a second send until onPostExecute re-enables it,
                    // on both the task's result and the early rejection in startPathPayment.
                    stop_Transfer_animation();
                    send.setBackgroundResource(R.drawable.cool_disabled_button);
                    send.setText("Wait...");
                    send.setEnabled(false);
                    startPathPayment();
                }
            }

        });
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
                R.layout.dropdown_item_path_payments,
                trustlineCodes);
        actv.setAdapter(adapter1);
        // Same as actv2: XLM shown unfiltered, matching the initial pozitie_trust of 0.
        actv.setText("XLM",false);
        actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pozitie_trust = position;

            }
        });
    }
    private void startPathPayment(){
        // fromAccountId throws on a malformed account id; this runs on the main thread before the
        // task starts, so such an id clears the flags and ends here as a rejected send.
        KeyPair kp_dest;
        try {
            kp_dest = KeyPair.fromAccountId(destination_id.getText().toString());
        } catch (IllegalArgumentException | FormatException e) {
            xlm_selected=false;
            xlm_send=false;
            // Runs the result handler directly without starting the task, so the button comes back
            // and the failed pop-up opens on the main thread; onPreExecute is skipped.
            new PathPaymentAsync().onPostExecute("Problem");
            return;
        }
        PathPaymentAsync task = new PathPaymentAsync();
        // keyPairs[0] is the sender and keyPairs[1] the destination; doInBackground depends on
        // that order for loading, building and signing.
        task.execute(AccountDetails.keyPair, kp_dest);
    }
    /**
     * Runs one send: onPreExecute shows progress, doInBackground loads the source account and
     * builds, signs and submits one operation, and onPostExecute turns the returned string into a
     * pop-up. The string is either the success message or "Problem" or "Timeout".
     */
    private class PathPaymentAsync extends AsyncTask< KeyPair, String, String > {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The new drawable must be set before start_Transfer_animation, which animates
            // whatever drawable each image holds at that moment.
            transfer_rotate.setImageResource(R.drawable.transfer_rotate1);
            transfer_rotate2.setImageResource(R.drawable.transfer_rotate1);
            start_Transfer_animation();
        }

        @Override
        protected String doInBackground(KeyPair... keyPairs) {
            // Public-network Horizon, matching Network.PUBLIC used for every build below.
            Server server = new Server("https://horizon.stellar.org");
            String token_amount = amount.getText().toString();
            try {
                // The loaded account is not kept, and an IOException or an error reply (404 for
                // an account that does not exist yet) is only logged before the send goes on.
                server.accounts().account(keyPairs[1].getAccountId());
            } catch (IOException | ErrorResponse e) {
                e.printStackTrace();
            }
            AccountResponse sourceAccount = null;
            try {
                sourceAccount = server.accounts().account(keyPairs[0].getAccountId());
            } catch (IOException | ErrorResponse e) {
                e.printStackTrace();
                e.getCause();
            }
            // Nothing can be built without it, so the send ends as "Timeout", with the flags
            // cleared as after a build.
            if (sourceAccount == null) {
                xlm_selected=false;
                xlm_send=false;
                return "Timeout";
            }
            // The four blocks cover every combination of the two flags, so exactly one runs and
            // transaction is set before signing.
            Transaction transaction = null;
            // Both sides XLM: a plain native payment of token_amount, with no path and no minimum
            // amount.
            if (xlm_selected && xlm_send) {
                // The timeout sets time bounds 180 seconds from building, after which the network
                // rejects the transaction; the base fee is 100 stroops per operation, the same in
                // all four blocks.
                transaction = new Transaction.Builder(sourceAccount, Network.PUBLIC)

                        .addOperation(new PaymentOperation.Builder(keyPairs[1].getAccountId(), new AssetTypeNative(), token_amount).build())
                        .addMemo(Memo.text("From Dana"))
                        .setTimeout(180)
                        .setBaseFee(100)
                        .build();
                }
            // XLM sent, another asset received: strict send, so exactly token_amount XLM leaves
            // and the destination must get at least minimum_amount of asset_to_receive or the
            // operation fails.
            if (!xlm_selected && xlm_send){
                    transaction = new Transaction.Builder(sourceAccount, Network.PUBLIC)
                            .addOperation(new PathPaymentStrictSendOperation.Builder(new AssetTypeNative(),
                                    token_amount, keyPairs[1].getAccountId(),asset_to_receive,minimum_amount.getText().toString()).build() ).addMemo(Memo.text("From Dana"))
                            .setTimeout(180)
                            .setBaseFee(100)
                            .build();
                }
            // Trustline asset to another asset, e.g. sending ETH to receive BTC, under the same
            // strict-send rule.
            if (!xlm_selected && !xlm_send) {
                transaction = new Transaction.Builder(sourceAccount, Network.PUBLIC)
                            .addOperation(new PathPaymentStrictSendOperation.Builder(asset_to_send,
                                    token_amount, keyPairs[1].getAccountId(),asset_to_receive,minimum_amount.getText().toString()).build() ).addMemo(Memo.text("From Dana"))
                            .setTimeout(180)
                            .setBaseFee(100)
                            .build();
                }
            // Trustline asset to XLM, with minimum_amount as the least XLM the destination
            // accepts.
            if (xlm_selected&&!xlm_send){
                transaction = new Transaction.Builder(sourceAccount, Network.PUBLIC)
                        .addOperation(new PathPaymentStrictSendOperation.Builder(asset_to_send
                                , token_amount, keyPairs[1].getAccountId(),new AssetTypeNative(),minimum_amount.getText().toString()).build() ).addMemo(Memo.text("From Dana"))
                        .setTimeout(180)
                        .setBaseFee(100)
                        .build();
            }
            xlm_selected=false;
            xlm_send=false;
            // Must be signed by the key whose account supplied sourceAccount. Signing encodes the
            // amounts, and one the SDK cannot encode (empty, or more than seven decimals) ends the
            // send as "Problem".
            try {
                transaction.sign(keyPairs[0]);
            } catch (NumberFormatException | ArithmeticException e) {
                e.printStackTrace();
                return "Problem";
            }
            try {
                // isSuccess is false when Horizon answers but the transaction fails, for example
                // when no path yields minimum_amount.
                if (server.submitTransaction(transaction).isSuccess()) {
                    return "Successfully sent " + token_amount +
                            " XLM to " + keyPairs[1].getAccountId();
                } else return "Problem";
            } catch (Exception e) {
                // Any other exception from submitting, network errors included, is reported as
                // "Timeout", which the failed pop-up words as network overload.
                e.printStackTrace();
                System.out.println("Transaction not submitted");
                return "Timeout";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Stops the progress animation, then swaps in the finished drawable on both images and
            // plays it.
            stop_Transfer_animation();
            transfer_rotate.setImageResource(R.drawable.lasttry);
            transfer_rotate2.setImageResource(R.drawable.lasttry);
            start_Transfer_animation();
            send.setBackgroundResource(R.drawable.cool_black_button);
            send.setText("Transfer path");
            // Kept for ShowPopUpFailed, which picks its detail text from it.
            cause=s;
            send.setEnabled(true);
            // Only the three failure words count as failure; the "Successfully sent ..." string,
            // or any other, opens the success pop-up.
            if (!cause.equals("Problem")&&!cause.equals("Timeout")&&!cause.equals("NoTrustline")) {
                ShowPopUpSuccessfully();
                System.out.println("Pop up success should appear");
            } else {
                ShowPopUpFailed();
                System.out.println("Pop up failed should appear");
            }

        }

    }
    /**
     * For each transfer image, starts its drawable if it is an animated vector of the support or
     * platform class and caches it in the matching field; any other drawable is left still.
     */
    private void start_Transfer_animation(){
        Drawable drawable = transfer_rotate.getDrawable();
        if (drawable instanceof AnimatedVectorDrawableCompat) {
            animatedVectorDrawableCompat = (AnimatedVectorDrawableCompat)
                    drawable;
            animatedVectorDrawableCompat.start();
        } else if (drawable instanceof AnimatedVectorDrawable) {
            animatedVectorDrawable = (AnimatedVectorDrawable) drawable;
            animatedVectorDrawable.start();
        }
        Drawable drawable2 = transfer_rotate2.getDrawable();
        if (drawable2 instanceof AnimatedVectorDrawableCompat) {
            animatedVectorDrawableCompat2 = (AnimatedVectorDrawableCompat)
                    drawable2;
            animatedVectorDrawableCompat2.start();
        } else if (drawable2 instanceof AnimatedVectorDrawable) {
            animatedVectorDrawable2 = (AnimatedVectorDrawable) drawable2;
            animatedVectorDrawable2.start();
        }
    }
    /**
     * Stops an image's animation only if its cached drawable of the same kind is running; that
     * check reads the cache before replacing it, so an earlier start_Transfer_animation or pop-up
     * must have filled the field.
     */
    private void stop_Transfer_animation(){
        Drawable drawable = transfer_rotate.getDrawable();
        if (drawable instanceof AnimatedVectorDrawableCompat && animatedVectorDrawableCompat.isRunning()){
            animatedVectorDrawableCompat = (AnimatedVectorDrawableCompat)
                    drawable;
            animatedVectorDrawableCompat.stop();
        }else if (drawable instanceof AnimatedVectorDrawable && animatedVectorDrawable.isRunning()){
            animatedVectorDrawable = (AnimatedVectorDrawable) drawable;
            animatedVectorDrawable.stop();
        }
        Drawable drawable2 = transfer_rotate2.getDrawable();
        if (drawable2 instanceof AnimatedVectorDrawableCompat && animatedVectorDrawableCompat2.isRunning()){
            animatedVectorDrawableCompat2 = (AnimatedVectorDrawableCompat)
                    drawable2;
            animatedVectorDrawableCompat2.stop();
        }else if (drawable2 instanceof AnimatedVectorDrawable && animatedVectorDrawable2.isRunning()){
            animatedVectorDrawable2 = (AnimatedVectorDrawable)
                    drawable2;
            animatedVectorDrawable2.stop();
        }

    }
    /**
     * Shows the success layout in the shared dialog; the detail line reads the amount field as it
     * is when the pop-up opens, labelled with the_sent_asset, e.g. "You sent 10 ETH".
     */
    public void ShowPopUpSuccessfully(){
        myDialog.setContentView(R.layout.path_payment_popup_success);
        TextView txtclose= myDialog.findViewById(R.id.sentsuccessfully_txtclose);
        txtclose.setText("X");
        Button close = myDialog.findViewById(R.id.popupsentsuccesfully_closebutton);

        ImageView checkMark = myDialog.findViewById(R.id.imageviewcheckmark);
        TextView transaction_details = myDialog.findViewById(R.id.sentsuccessfully_details);

        transaction_details.setText("You sent "+ amount.getText().toString()+" "+
                the_sent_asset);
        // Both close controls hide the soft keyboard and dismiss the dialog.
        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                myDialog.dismiss();

            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                myDialog.dismiss();
            }
        });
        // The check mark is cached in the same fields stop_Transfer_animation checks for
        // transfer_rotate.
        Drawable drawable3 = checkMark.getDrawable();
        if (drawable3 instanceof AnimatedVectorDrawableCompat) {
            animatedVectorDrawableCompat = (AnimatedVectorDrawableCompat)
                    drawable3;
            animatedVectorDrawableCompat.start();
        } else if (drawable3 instanceof AnimatedVectorDrawable) {
            animatedVectorDrawable = (AnimatedVectorDrawable) drawable3;
            animatedVectorDrawable.start();
        }
        // A transparent window background leaves only what the layout draws visible.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        myDialog.show();
    }
    /**
     * Shows the failure layout in the shared dialog; "Timeout" and "NoTrustline" replace the
     * detail text, and any other cause, such as "Problem", keeps the layout's own text.
     */
    public void ShowPopUpFailed(){
        myDialog.setContentView(R.layout.path_payment_popup_failed);
        TextView txtclose= myDialog.findViewById(R.id.sentfailed_txtclose);
        txtclose.setText("X");
        Button close = myDialog.findViewById(R.id.popupsentfailed_closebutton);

        ImageView failMark = myDialog.findViewById(R.id.path_imageviewfail);
        TextView transaction_details = myDialog.findViewById(R.id.sentfailed_details);
        if (cause.equals("Timeout"))
        {
            transaction_details.setText("The network is overloaded. Try again later !");
        }
        if (cause.equals("NoTrustline")){
            // asset_to_receive is the one chosen by the latest send click.
            transaction_details.setText("You need to create a trustline with "+asset_to_receive.getCode()+" first !");
        }
        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                myDialog.dismiss();

            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                myDialog.dismiss();
            }
        });
        // As with the check mark, the fail mark is cached in the fields stop_Transfer_animation
        // reads.
        Drawable drawable3 = failMark.getDrawable();
        if (drawable3 instanceof AnimatedVectorDrawableCompat) {
            animatedVectorDrawableCompat = (AnimatedVectorDrawableCompat)
                    drawable3;
            animatedVectorDrawableCompat.start();
        } else if (drawable3 instanceof AnimatedVectorDrawable) {
            animatedVectorDrawable = (AnimatedVectorDrawable) drawable3;
            animatedVectorDrawable.start();
        }
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        myDialog.show();
    }
}
