/*
 * Loads the account's latest Horizon operations on a background thread and turns them into rows on
 * the main thread. onCreateView collects the views and starts GetLatestTransactions. Its
 * doInBackground downloads the operations page, keeps only payment and path_payment_strict_send
 * entries, and appends one LatestTransactionsModel per entry to the shared LatestPayments list,
 * with dates converted by DateConvert. onPostExecute then hides the progress bar, has
 * ShowOnFragment build one row per model inside linearLayout, and empties the list.
 */
package com.myapplication.acc_viewer.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.AccountDetails;
import com.myapplication.acc_viewer.models.LatestTransactionsModel;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows up to five recent operations of the AccountDetails.keyPair account from Horizon, one row
 * each, with an icon, a signed amount and a date.
 */
public class LatestTFragment extends Fragment {
    /**
     * Shown while the request runs, and hidden in onPostExecute whether or not any rows were
     * found.
     */
    ProgressBar progressBar;
    /**
     * This list is filled on the background thread and read on the main thread by ShowOnFragment
     * once the task finishes, then emptied.
     */
    ArrayList<LatestTransactionsModel> LatestPayments = new ArrayList<>();
    /**
     * Container that ShowOnFragment appends each row to; nothing in this class removes rows.
     */
    LinearLayout linearLayout;
    /**
     * Only its height is used, to size each row in ShowOnFragment.
     */
    FrameLayout frameLayout;


    public LatestTFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_latest_t, container, false);

        progressBar = v.findViewById(R.id.latestTFragmentPB);
        linearLayout = v.findViewById(R.id.layoutLatestT);
        // Starting the task before frameLayout is looked up does no harm: onPostExecute runs later
        // on the main thread, after onCreateView has returned and frameLayout is set.
        startGettingLatestTransactions();
        frameLayout = v.findViewById(R.id.framelayoutframgnetlatest);
        return v;
    }

    private void startGettingLatestTransactions() {
        GetLatestTransactions task = new GetLatestTransactions();
        task.execute(AccountDetails.keyPair.getAccountId());
    }

    /**
     * doInBackground always returns null. The rows travel through LatestPayments instead, which is
     * only read in onPostExecute after the background work has finished.
     */
    private class GetLatestTransactions extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            OkHttpClient client = new OkHttpClient();

            // Asks Horizon for at most five operations, newest first, leaving out failed ones, so
            // at most five rows can appear.
            Request request = new Request.Builder()
                    .url("https://horizon.stellar.org/accounts/" + AccountDetails.keyPair.getAccountId() + "/operations?limit=5&order=desc&include_failed=false")
                    .get()
                    .build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A network failure leaves the list empty, so onPostExecute only hides the progress
            // bar.
            if (response == null) {
                return null;
            }
            try {
                String theJson = response.body().string();
                JSONObject page = new JSONObject(theJson);
                // The operations sit in the page's _embedded.records array; a body without it,
                // such as an error reply, throws JSONException and yields no rows.
                JSONArray recordsArray = page.getJSONObject("_embedded").getJSONArray("records");
                for (int index = 0; index < recordsArray.length(); index++) {
                    JSONObject getOperation = recordsArray.getJSONObject(index);
                    // Only the two types tested below produce a row; any other operation type is
                    // skipped, so fewer than five rows may appear.
                    String getOperationType = getOperation.getString("type");

                    //get destination account id to see if it's outgoing or incoming

                    if(getOperationType.equals("path_payment_strict_send")){
                        String amount_received = getOperation.getString("amount");
                        String to = getOperation.getString("to");
                        String received = getOperation.getString("asset_type");
                        String created_at = getOperation.getString("created_at");
                        String sent_at_date_clean = DateConvert(created_at);
                        // Horizon marks lumens as asset_type native, which has no asset_code, so
                        // they are shown as XLM; other assets use their code.
                        if(received.equals("native")) { received = "XLM"; }
                        else{
                            received = getOperation.getString("asset_code");
                        }
                        String source_asset_type = getOperation.getString("source_asset_type");
                        String sent;
                        if(source_asset_type.equals("native")) { sent  = "XLM"; }
                        else{  sent = getOperation.getString("source_asset_code"); }
                        String amount_sent = getOperation.getString("source_amount");
                        // The destination decides the direction. If this account received, the row
                        // shows the received amount and asset with a plus sign; otherwise it shows
                        // the source amount and asset with a minus sign. For example, swapping 5
                        // XLM into 2 units of another asset for this same account gives " +2" with
                        // the received code.
                        String amount;
                        //a swap with the account
                        if(to.equals(AccountDetails.keyPair.getAccountId())) {
                        amount = " +" + amount_received;
                        asset = received;
                    }
                    else{
                        amount = " -" + amount_sent;
                        asset = sent;
                    }

                    final LatestTransactionsModel trModel = new LatestTransactionsModel(amount,sent_at_date_clean,asset);
                    LatestPayments.add(trModel);}




                    // A plain payment has a single amount and asset, so only the sign depends on
                    // the direction.
                    if (getOperationType.equals("payment")) {
                        String sent_to_account = getOperation.getString("to");
                        String amount = getOperation.getString("amount");
                        String token;
                        String created_at = getOperation.getString("created_at");
                        String assetType = getOperation.getString("asset_type");
                        String sent_at;

                        String clean_date = DateConvert(created_at);
                        // For example, 10 XLM arriving gives " +10", while 10 XLM sent elsewhere
                        // gives " -10".
                        if (sent_to_account.equals(AccountDetails.keyPair.getAccountId())) {
                            sent_at = " +" + amount;
                        } else {
                            sent_at = " -" + amount;
                        }
                        if (assetType.equals("native")) {
                            token = "XLM";
                        } else {
                            // Any non-native asset gets this fixed label, whose leading space
                            // matches none of the codes ShowOnFragment has icons for, so such rows
                            // show no icon.
                            token = " unknown token";
                        }
                        final LatestTransactionsModel trModel = new LatestTransactionsModel(sent_at, clean_date, token);
                        LatestPayments.add(trModel);
                    }
                }

            } catch (IOException | JSONException e) {
                // A parse error stops the loop, but rows added before it stay in the list and are
                // still shown.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Used by the path payment branch across loop iterations; both directions assign it before
         * the model is built, so a previous operation's asset is not carried over.
         */
        String asset;
        @Override
        protected void onPostExecute(String s) {
            progressBar.setVisibility(View.GONE);
            // Once the user has left the screen there is no activity to build the rows with.
            if (getActivity() != null)
                ShowOnFragment();
            // Emptied after showing, so a task started for a new view adds only its own rows.
            LatestPayments.clear();
            super.onPostExecute(s);

        }
    }

    /**
     * Must run on the main thread with the fragment attached, since it builds views from
     * getActivity(); each model becomes one horizontal row of icon, amount and date.
     */
    public void ShowOnFragment() {
        Typeface typeface1 = ResourcesCompat.getFont(getActivity(), R.font.quantico);


        for (int I = 0; I < LatestPayments.size(); I++) {
            LinearLayout Vertical = new LinearLayout(getActivity());
            Vertical.setOrientation(LinearLayout.VERTICAL);
            // The empty vertical layout added last to the row has a third of the frame's height,
            // so each row is at least that tall: a 600 px frame gives 200 px rows. If the frame
            // has not been laid out yet, its height is 0 and rows shrink to their text.
            int hei = frameLayout.getHeight() / 3;
            LinearLayout.LayoutParams paramsVertical = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hei);
            Vertical.setLayoutParams(paramsVertical);

            final LinearLayout Horizontal = new LinearLayout(getActivity());
            // Odd and even rows get different backgrounds so that neighbouring rows stand apart.
            if (I % 2 == 1) {
                Horizontal.setBackgroundColor(getResources().getColor(R.color.transparent_back_impar));
            } else {
                Horizontal.setBackgroundColor(getResources().getColor(R.color.transparent_back_par));
            }
            Horizontal.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams paramsHorizontal = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Horizontal.setPadding(0, 0, 0, 0);
            Horizontal.setGravity(Gravity.CENTER_VERTICAL);
            Horizontal.setLayoutParams(paramsHorizontal);


            final ImageView iconOperation = new ImageView(getActivity());
            // Fixed at 100 by 100 pixels, so rows line up even when an asset has no icon and the
            // view stays empty.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(100, 100);
            iconOperation.setLayoutParams(layoutParams);
            String amount1 = LatestPayments.get(I).getAmount();
            String data = LatestPayments.get(I).getDate();
            final TextView amount = new TextView(getActivity());
            final TextView date = new TextView(getActivity());


            LinearLayout.LayoutParams layoutParamsAmount = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            amount.setLayoutParams(layoutParamsAmount);
            LinearLayout.LayoutParams layoutParamsDate = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            date.setGravity(Gravity.END);
            date.setLayoutParams(layoutParamsDate);

            amount.setTextColor(Color.WHITE);
            date.setTextColor(Color.WHITE);
            amount.setTextSize(18);
            date.setTextSize(16);
            amount.setTypeface(typeface1);
            date.setTypeface(typeface1);
            amount.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            date.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            date.setText(data + " ");
            amount.setText(amount1);

            String asset_code = LatestPayments.get(I).getToken();
            // Only these five asset codes get an icon; any other code leaves the image view blank.
            if (asset_code.equals("XLM")) {
                iconOperation.setBackgroundResource(R.drawable.stellerlumens);
            }
            if (asset_code.equals("ETH")) {
                iconOperation.setBackgroundResource(R.drawable.eth_logo);
            }

            if (asset_code.equals("XRP")) {
                iconOperation.setBackgroundResource(R.drawable.xrp_logo);
            }

            if (asset_code.equals("BTC")) {
                iconOperation.setBackgroundResource(R.drawable.btc_logo);
            }

            if (asset_code.equals("AKN")) {
                iconOperation.setBackgroundResource(R.drawable.akn_logo);
            }
            Horizontal.addView(iconOperation);
            Horizontal.addView(amount);
            Horizontal.addView(date);
            Horizontal.addView(Vertical);
            linearLayout.addView(Horizontal);
        }

    }


    /**
     * Reformats a Horizon timestamp as yyyy-MM-dd HH:mm:ss after shifting it three hours forward.
     * Every T and Z is removed first, so what remains must match that pattern exactly, or
     * LocalDateTime.parse throws DateTimeParseException.
     */
    public String DateConvert(String createdAt_clean) {

        //replace T with empty to make DateTimeFormatter work
        String localZone_withGMT_date1 = createdAt_clean.replace("T", " ");
        //also remove Z(GMT0) at the end and set GMT by yourself
        String localZone_withGMT_date2 = localZone_withGMT_date1.replace("Z", "");

        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime localDateTime = LocalDateTime.parse(localZone_withGMT_date2, dtf);
        //I set the zone by myself
        ZonedDateTime zonedMinus3 = ZonedDateTime.of(localDateTime, ZoneId.of("-03:00"));
        //Convert the date to UTC
        ZonedDateTime zonedUtc = zonedMinus3.withZoneSameInstant(ZoneId.of("UTC"));
        // Reading the time as -03:00 and converting to UTC adds three hours: 10:00:00 becomes
        // 13:00:00, and 22:30:00 becomes 01:30:00 on the next day.
        LocalDateTime localDateTimeUtc = zonedUtc.toLocalDateTime();

        return localDateTimeUtc.format(dtf);
    }

    /**
     * Shortens text to its first seven and last seven characters joined by three dots, so a
     * 56-character Stellar account ID becomes 17 characters. Text shorter than seven characters
     * makes substring throw StringIndexOutOfBoundsException.
     */
    public String TrimID(String text) {
        int position_first = 0;
        int position_last = 7;
        int lenght = text.length();
        String cs = text.substring(position_first, 7);
        String cs1 = text.substring(lenght - position_last);
        return cs + "..." + cs1;
    }
}
