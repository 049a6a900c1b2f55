/*
 * Lists the trustline changes made by an account. A background task decodes each transaction
 * envelope from AccountDetails.trustlinesHistory and keeps those whose first operation is
 * CHANGE_TRUST as TrustlineClass entries. The UI thread then turns each entry into a centred block
 * of text rows. onCreateView must bind both views before starting the task, because showTrustlines
 * writes into them when the task ends. trustlineObjects is filled in doInBackground, then read and
 * emptied in showTrustlines, and the AsyncTask ordering keeps the two from overlapping.
 */
package com.myapplication.acc_viewer.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.AccountDetails;
import com.myapplication.acc_viewer.models.TrustlineClass;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.stellar.sdk.KeyPair;
import org.stellar.sdk.responses.TransactionResponse;
import org.stellar.sdk.xdr.ChangeTrustAsset;
import org.stellar.sdk.xdr.Operation;

public class TrustlinesFragment extends Fragment {

    /**
     * Holds the same list object as AccountDetails.trustlinesHistory, taken when the fragment is
     * constructed; if that list is empty, the task finds nothing and only the no-trustlines label
     * appears.
     */
    ArrayList<TransactionResponse> transactions = AccountDetails.trustlinesHistory;
    /**
     * Filled on the background thread and drained on the UI thread once the task has finished.
     */
    ArrayList<TrustlineClass> trustlineObjects = new ArrayList<>();
    LinearLayout linearLayoutBig;
    TextView noTrustlines;

    public TrustlinesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_trustlines, container, false);

        noTrustlines = v.findViewById(R.id.trustlines_notrustlineslabel);
        linearLayoutBig = v.findViewById(R.id.linearTransactionList);

        startTrustlinesTask();

        return v;
    }

    public void startTrustlinesTask()
    {
        TrustlineTask task = new TrustlinesFragment.TrustlineTask();
        task.execute();
    }

    public void showTrustlines()
    {
        // With no entries only the label is revealed, and the loop below adds nothing.
        if(trustlineObjects.size()==0)
            noTrustlines.setVisibility(View.VISIBLE);

        for (int i = 0; i < trustlineObjects.size(); i++) {
            LinearLayout Vertical = new LinearLayout(getActivity());
            Vertical.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams paramsVertical = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsVertical.setMargins(0, 0, 0, 40);
            Vertical.setLayoutParams(paramsVertical);
            TextView tv_asset_code = new TextView(getActivity());
            TextView tv_limit = new TextView(getActivity());
            TextView tv_issuer = new TextView(getActivity());
            TextView tv_createdAt = new TextView(getActivity());


            tv_asset_code.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv_limit.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv_issuer.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv_createdAt.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv_issuer.setTextSize(18);
            tv_asset_code.setTextSize(18);
            tv_limit.setTextSize(18);
            tv_createdAt.setTextSize(16);
            tv_asset_code.setTextColor(Color.BLACK);

            Typeface typeface1 = ResourcesCompat.getFont(getActivity(), R.font.quantico);
            tv_asset_code.setTypeface(typeface1);
            tv_createdAt.setTypeface(typeface1);
            tv_limit.setTypeface(typeface1);
            tv_issuer.setTypeface(typeface1);

            // Keeps the first seven and last seven characters joined by "...", so a 56-character
            // account ID is shown as 17 characters.
            String is = trustlineObjects.get(i).getIssuer();
            is = is.substring(0, 7) + "..." + is.substring(is.length() - 7);

            tv_asset_code.setText("Asset: "+trustlineObjects.get(i).getAsset_code());
            tv_createdAt.setText(trustlineObjects.get(i).getCreated_at());
            tv_issuer.setText("Issuer: "+is);
            tv_limit.setText("Limit: "+trustlineObjects.get(i).getLimit());

            Vertical.addView(tv_asset_code);
            Vertical.addView(tv_limit);
            Vertical.addView(tv_issuer);
            Vertical.addView(tv_createdAt);

            linearLayoutBig.addView(Vertical);
        }
        // Emptied after drawing so that a later run of the task on this instance, when its view is
        // created again, does not list the same trustlines twice.
        trustlineObjects.clear();
    }




    /**
     * doInBackground runs off the UI thread and onPostExecute runs on it; the String type
     * parameters carry nothing, since no arguments are passed and null is returned.
     */
    private class TrustlineTask extends AsyncTask<String, String, String>
    {


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Once the user has left the screen there is no activity to build the views with.
            if (getActivity() != null)
                showTrustlines();
        }

        @Override
        protected String doInBackground(String... strings) {

            for(int i = 0; i < transactions.size(); i++)
            {
                String transactionEnvelopeToDecode = transactions.get(i).getEnvelopeXdr();
                Operation[] operations = PathPaymentsFragment.decodeTransaction(transactionEnvelopeToDecode);
                String date = transactions.get(i).getCreatedAt();

                // Only the first operation of each transaction is examined, so a CHANGE_TRUST that
                // is not first in its transaction is not listed.
                if(operations[0].getBody().getDiscriminant().toString().equals("CHANGE_TRUST"))
                {
                    ChangeTrustAsset asset = operations[0].getBody().getChangeTrustOp().getLine();
                    Long long_limit = operations[0].getBody().getChangeTrustOp().getLimit().getInt64();
                    // The asset is read through its alphanumeric-4 arm, or its alphanumeric-12 arm
                    // for codes of five to twelve characters, and getClearAsset receives the raw
                    // code bytes as a string.
                    boolean code4 = asset.getAlphaNum4() != null;
                    String asset_code = PathPaymentsFragment.getClearAsset(new String(code4 ? asset.getAlphaNum4().getAssetCode().getAssetCode4() : asset.getAlphaNum12().getAssetCode().getAssetCode12()));

                    // The limit is an int64 count of 1e-7 units; 9223372036854775807 becomes
                    // 9.223372036854776E11 as a double, and passing it through BigDecimal prints
                    // 922337203685.4776 rather than the double's exponent form.
                    double d_limit = long_limit / 1E7;
                    BigDecimal bigDecimal = BigDecimal.valueOf(d_limit);
                    String limit = String.valueOf(bigDecimal);

                    // The issuer is read from the same arm as the code, and KeyPair turns its raw
                    // 32-byte Ed25519 key into the G-prefixed account ID string.
                    KeyPair kp_issuer = KeyPair.fromPublicKey(((code4 ? asset.getAlphaNum4().getIssuer() : asset.getAlphaNum12().getIssuer()).getAccountID().getEd25519().getUint256()));
                    String issuer = kp_issuer.getAccountId();


                    // The string returned by PathPaymentsFragment.ConvertDate is what the entry's
                    // date row later displays.
                    String transactionDate = PathPaymentsFragment.ConvertDate(date);

                    TrustlineClass obj = new TrustlineClass(asset_code, issuer, limit, transactionDate);
                    trustlineObjects.add(obj);
                }

            }
            return null;
        }
    }

}
