/*
 * Lists every entry of AccountDetails.trustlinesList as a row with code, icon and price, plus
 * either an Add or a Remove action, chosen by whether AccountDetails.user_trustlines holds the
 * same asset code and issuer. Both actions run CreateTrustlineAsync, which signs a change-trust
 * transaction with AccountDetails.keyPair and submits it to the public Horizon server; Remove
 * sends a limit of "0". The message field carries progress text from the start methods into the
 * task's dialog, and index carries the match position from CheckIfUserHasAsset to the amount
 * lookup. When the rows are built, AccountDetails.altcoinsPrices is emptied.
 */
package com.myapplication.acc_viewer.main_content;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.models.TrustlineClass;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.stellar.sdk.AssetTypeCreditAlphaNum4;
import org.stellar.sdk.ChangeTrustAsset;
import org.stellar.sdk.ChangeTrustOperation;
import org.stellar.sdk.Memo;
import org.stellar.sdk.Network;
import org.stellar.sdk.Server;
import org.stellar.sdk.Transaction;
import org.stellar.sdk.responses.AccountResponse;
import org.stellar.sdk.responses.SubmitTransactionResponse;

public class TrustlinesManager extends AppCompatActivity {

    LinearLayout linearLayoutBig;
    /**
     * Position in AccountDetails.user_trustlines of the asset last matched by CheckIfUserHasAsset;
     * generate_trustlines reads it right after a true result to fetch the held amount.
     */
    int index=0;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trustline_manager);

        ImageView back = findViewById(R.id.trustlinemanager_page_back);
        linearLayoutBig = findViewById(R.id.linearTrustlineslist);

        generate_trustlines();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_back_to_wallet= new Intent(TrustlinesManager.this,
                        AccountDetails.class);
                startActivity(intent_back_to_wallet);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

    }

    /**
     * Submits one change-trust operation in the background; execute takes the asset code, issuer
     * and limit in that order, and the result string "Success !" or "Failed !" becomes the dialog
     * text.
     */
    private class CreateTrustlineAsync extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reads the outer message field, so the caller must assign it before execute, which
            // runs onPreExecute on the calling thread.
            dialog = new ProgressDialog(TrustlinesManager.this);
            dialog.setMessage(message);
            dialog.show();

        }

        @Override

        protected String doInBackground(String... strings) {

            //Build a transaction builder that use the decided asset to Trustlines
            Server server = new Server("https://horizon.stellar.org");

            // A failed account lookup leaves sourceAccount null and ends the task with "Failed !"
            // before any transaction is built.
            AccountResponse sourceAccount = null;
            try {
                sourceAccount = server.accounts().account(AccountDetails.keyPair.getAccountId());
            } catch (IOException e) {
                e.printStackTrace();
                e.getCause();
            }
            if (sourceAccount == null) {
                return "Failed !";
            }

            // strings[0] is the asset code and strings[1] the issuer account id; the AlphaNum4
            // type accepts codes of one to four characters.
            AssetTypeCreditAlphaNum4 asset_to_receive = new AssetTypeCreditAlphaNum4(strings[0],
                    strings[1]);

            // strings[2] is the trust limit as text, and startTrustlineRemoving passes "0" here.
            // The transaction is valid for 180 seconds and offers a base fee of 100 stroops on the
            // public network.
            Transaction transaction = new Transaction.Builder(sourceAccount, Network.PUBLIC)
                    .addOperation(new ChangeTrustOperation.Builder(ChangeTrustAsset.create(asset_to_receive), strings[2])
                            .build())
                    .addMemo(Memo.text("Gorgeous"))
                    .setTimeout(180)
                    .setBaseFee(100)
                    .build();

            // AccountDetails.keyPair must hold the secret key of the source account, or the network
            // rejects the signature.
            transaction.sign(AccountDetails.keyPair);
            try {
                SubmitTransactionResponse response = server.submitTransaction(transaction);
                // A rejected submission prints the result XDR, the envelope XDR and the
                // transaction result code to standard output, then reports failure.
                if (response.isSuccess()) {
                    return "Success !";
                } else {
                    System.out.println(response.getExtras().getResultXdr());
                    System.out.println(response.getExtras().getEnvelopeXdr());
                    System.out.println(response.getExtras().getResultCodes()
                            .getTransactionResultCode());

                    return "Failed !";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return  "Failed !";
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is not dismissed; its text changes from the wait message to the result.
            dialog.setMessage(s);


        }
    }
    /**
     * Progress text for the next CreateTrustlineAsync, set by the two start methods just before
     * execute.
     */
    String message;
    private void startTrustlineCreation(TrustlineClass obj){


        CreateTrustlineAsync task = new CreateTrustlineAsync();
        message = "Creating trustline ! \n Please wait ...";
        task.execute(obj.getAsset_code(),obj.getIssuer(),obj.getLimit());

    }

    private void startTrustlineRemoving(TrustlineClass obj){

        CreateTrustlineAsync task = new CreateTrustlineAsync();
        message = "Removing trustline ! \n Please wait ...";
        // Runs the same task as creation but with a limit of "0", which the network treats as
        // removing the trustline; this succeeds only while the account holds none of that asset.
        task.execute(obj.getAsset_code(),obj.getIssuer(),"0");
    }

    public void generate_trustlines(){

        // The trustline list layout
        Typeface typeface1 = ResourcesCompat.getFont(getApplicationContext(), R.font.quantico);


        // Builds one vertical block per element of AccountDetails.trustlinesList, in list order; i
        // also selects the price and, for the first four rows, the icon.
        int i=0;
        for(i=0;i<AccountDetails.trustlinesList.size();i++) {
            System.out.println("Trustline list element "+i);

            LinearLayout Vertical = new LinearLayout(this);
            Vertical.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams paramsVertical = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Vertical.setPadding(20, 10, 20, 70);

            Vertical.setLayoutParams(paramsVertical);

            LinearLayout Horizontal1 = new LinearLayout(this);
            Horizontal1.setOrientation(LinearLayout.HORIZONTAL);
            Horizontal1.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams paramsHorizontal1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Horizontal1.setPadding(20, 0, 20, 20);

            Horizontal1.setLayoutParams(paramsHorizontal1);

            ImageView tokenIcon = new ImageView(this);
            LinearLayout.LayoutParams layoutParamslogo = new LinearLayout.LayoutParams(100, 100);
            tokenIcon.setLayoutParams(layoutParamslogo);


            TextView tokenCode = new TextView(this);
            TextView tokenPrice = new TextView(this);
            TextView addToken = new TextView(this);
            TextView removeToken = new TextView(this);
            TextView tokenAmount = new TextView(this);


            LinearLayout.LayoutParams layoutParamsAdd = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams layoutParamsremove = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addToken.setGravity(Gravity.END);
            addToken.setLayoutParams(layoutParamsAdd);
            removeToken.setGravity(Gravity.END);
            removeToken.setLayoutParams(layoutParamsremove);
            addToken.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            removeToken.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);

            tokenCode.setTextSize(24);
            tokenPrice.setTextSize(16);
            tokenAmount.setTextSize(16);
            tokenCode.setTextColor(Color.BLACK);
            tokenCode.setTypeface(typeface1);
            tokenPrice.setTypeface(typeface1);
            tokenAmount.setTypeface(typeface1);
            addToken.setText("Add");
            addToken.setTypeface(typeface1);
            addToken.setTextSize(20);
            addToken.setTextColor(Color.GREEN);
            removeToken.setText("Remove");
            removeToken.setTypeface(typeface1);
            removeToken.setTextSize(20);
            removeToken.setTextColor(Color.RED);
            
            // CheckIfUserHasAsset also sets index, which the next lines use to read the held
            // amount. Held assets show Remove and the amount; all others show only Add.
            if(CheckIfUserHasAsset(AccountDetails.trustlinesList.get(i))){
                addToken.setVisibility(View.GONE);
                String string_val = AccountDetails.user_trustlines.get(index).getAmount();
                Double double_val = Double.valueOf(string_val);
                BigDecimal bigDecimal =
                        BigDecimal.valueOf(double_val);
                // Ties round down. For example, "12.5" shows as 12.500000 and 1.2345675 as
                // 1.234567.
                bigDecimal = bigDecimal.setScale(6, RoundingMode.HALF_DOWN);

                tokenAmount.setText("("+ bigDecimal +")");
            }
            else{
                removeToken.setVisibility(View.GONE);
                tokenAmount.setVisibility(View.GONE);
            }

            tokenCode.setText(AccountDetails.trustlinesList.get(i).getAsset_code());
            addToken.setTag(AccountDetails.trustlinesList.get(i));
            removeToken.setTag(AccountDetails.trustlinesList.get(i));

            // A non-empty price list is read at position i, so it needs at least as many entries
            // as trustlinesList; an empty one gives the fallback text on every row.
            if(AccountDetails.altcoinsPrices.size()>0)
            {
                tokenPrice.setText("$"+AccountDetails.altcoinsPrices.get(i));}
            else
                tokenPrice.setText("The prices could not be loaded");

            // Icons depend only on row position: rows 0 to 3 get the eth, btc, xrp and akn images,
            // and later rows get none.
            if (i == 0) {
                tokenIcon.setBackgroundResource(R.drawable.eth_logo);

            }
            if (i == 1) {
                tokenIcon.setBackgroundResource(R.drawable.btc_logo);

            }
            if (i == 2) {
                tokenIcon.setBackgroundResource(R.drawable.xrp_logo);

            }
            if (i == 3) {
                tokenIcon.setBackgroundResource(R.drawable.akn_logo);
            }

            tokenPrice.setPadding(20, 0, 0, 0);
            tokenCode.setPadding(10, 0, 0, 0);
            Horizontal1.addView(tokenIcon);
            Horizontal1.addView(tokenCode);
            Horizontal1.addView(tokenAmount);
            Horizontal1.addView(addToken);
            Horizontal1.addView(removeToken);
            Vertical.addView(Horizontal1);
            Vertical.addView(tokenPrice);

            linearLayoutBig.addView(Vertical);


            // Each row's buttons carry that row's TrustlineClass as their tag, so a click acts on
            // the row clicked rather than on the loop variable.
            addToken.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startTrustlineCreation((TrustlineClass) addToken.getTag());

                }
            });
            removeToken.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startTrustlineRemoving((TrustlineClass) addToken.getTag());
                }
            });

        }
        // Clearing the prices after one pass means a later call of generate_trustlines finds the
        // list empty and shows the fallback text, unless the list is refilled first.
        AccountDetails.altcoinsPrices.clear();
    }

    /**
     * Matches on both asset code and issuer, so the same code from a different issuer counts as
     * not held. On the first match it records the position in index and returns true; on false,
     * index keeps its previous value.
     */
    public boolean CheckIfUserHasAsset(TrustlineClass obj2){
        for (int i=0; i<AccountDetails.user_trustlines.size(); i++){
            TrustlineClass obj=AccountDetails.user_trustlines.get(i);
            if(obj.getAsset_code().equals(obj2.getAsset_code())&&obj.getIssuer().equals(obj2.getIssuer())){
                index=i;
                return true;
            }
        }
        return false;
    }
}
