/*
 * Builds a list of path payments for the account in AccountDetails.keyPair and shows it in the
 * fragment's layout. onCreateView shows the progress bar and loads the saved contacts file into
 * ContactList. It then calls showTransactions, which turns each entry of the shared
 * AccountDetails.PathPayments list into a row with an asset icon, a From or To label, both amounts
 * and the date. ReadFile has to run before showTransactions, or no contact names can replace
 * account IDs. The static helpers decode a base64 XDR transaction envelope into its operations,
 * keep only the letters of an asset string, and shift a timestamp string by three hours.
 */
package com.myapplication.acc_viewer.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.AccountDetails;
import com.myapplication.acc_viewer.models.StrictOperationSend;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import org.spongycastle.util.encoders.Base64;
import org.stellar.sdk.responses.TransactionResponse;
import org.stellar.sdk.xdr.Operation;
import org.stellar.sdk.xdr.Transaction;
import org.stellar.sdk.xdr.TransactionEnvelope;
import org.stellar.sdk.xdr.XdrDataInputStream;

import static com.myapplication.acc_viewer.authentification.Welcome.contactsNFT;

public class PathPaymentsFragment extends Fragment {

    LinearLayout linearLayoutBig;
    ProgressBar bar;
    /**
     * Each entry is one raw line of the contacts file, read as name|accountId, so after
     * TrimContact index 0 is the shown name and index 1 the account compared with payment parties.
     */
    ArrayList<String> ContactList= new ArrayList<>();
    ArrayList<TransactionResponse> transactions = AccountDetails.transactions;
    ArrayList<StrictOperationSend> StrictOperationObjects = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_path_payments,container, false);

        bar = v.findViewById(R.id.progressBarPathPayments);
        bar.setVisibility(View.VISIBLE);

        // A missing or unreadable contacts file only prints the exception, and the rows are still
        // drawn with shortened account IDs.
        try {
            // ReadFile appends and never clears, so a second onCreateView on the same instance
            // adds the lines again; lookups still give the same names.
            ReadFile(contactsNFT);
        } catch (IOException e) {
            e.printStackTrace();
        }

        linearLayoutBig = v.findViewById(R.id.linearTransactionList);

        showTransactions(); //Display transactions

        return v;
    }

    /**
     * Reads every field of each PathPayments entry as a string, picks the icon and labels from
     * which side the user is on, and adds one horizontal row per entry to linearLayoutBig in list
     * order.
     */
    public void showTransactions(){

        for(int i = 0; i < AccountDetails.PathPayments.size(); i++){ //Create main linear layout

            LinearLayout Vertical = new LinearLayout(getActivity());
            Vertical.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams paramsVertical = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            Vertical.setLayoutParams(paramsVertical);

            LinearLayout Horizontal = new LinearLayout(getActivity());
            Horizontal.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams paramsHorizontal = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // The 60 px bottom padding is the gap between rows; the layout sizes and margins below
            // are also raw pixels.
            Horizontal.setPadding(0, 0, 0, 60);
            Horizontal.setLayoutParams(paramsHorizontal);

            ImageView iconOperation = new ImageView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    200,
                    200
            );
            layoutParams.setMarginStart(20);
            layoutParams.gravity = Gravity.CENTER;
            iconOperation.setLayoutParams(layoutParams);
            // Any asset code other than XLM, ETH, XRP, BTC or AKN keeps this default icon.
            iconOperation.setBackgroundResource(R.drawable.stellerlumens); //Default

            //---------------------------------------------------------------------

            String source = AccountDetails.PathPayments.get(i).getFrom();
            String destination = AccountDetails.PathPayments.get(i).getTo();
            String sent_token = AccountDetails.PathPayments.get(i).getSent_asset();
            String received_token = AccountDetails.PathPayments.get(i).getReceived_asset();
            String sent_amount = AccountDetails.PathPayments.get(i).getAmount_sent();
            String received_amount = AccountDetails.PathPayments.get(i).getAmount_received();
            String created_at = AccountDetails.PathPayments.get(i).getDate();

            TextView tv_source = new TextView(getActivity());
            TextView tv_destination = new TextView(getActivity());
            TextView tv_amount = new TextView(getActivity());
            TextView tv_min_received = new TextView(getActivity());
            TextView tv_createdAt = new TextView(getActivity());

            // When the user is the source, the icon shows the sent asset and only the To label
            // stays visible. In every other case the icon shows the received asset and only the
            // From label stays visible.
            if(source.equals(AccountDetails.keyPair.getAccountId())){ //If i am like source
                tv_source.setVisibility(View.GONE);
                if(sent_token.equals("XLM")){
                    iconOperation.setBackgroundResource(R.drawable.stellerlumens);
                }
                if(sent_token.equals("ETH")){
                    iconOperation.setBackgroundResource(R.drawable.eth_logo);
                }
                if(sent_token.equals("XRP")){
                    iconOperation.setBackgroundResource(R.drawable.xrp_logo);
                }
                if(sent_token.equals("BTC")){
                    iconOperation.setBackgroundResource(R.drawable.btc_logo);
                }
                if(sent_token.equals("AKN")){
                    iconOperation.setBackgroundResource(R.drawable.akn_logo);
                }
            }else{ //If i am like destination
                tv_destination.setVisibility(View.GONE);
                if(received_token.equals("XLM")){
                    iconOperation.setBackgroundResource(R.drawable.stellerlumens);
                }
                if(received_token.equals("ETH")){
                    iconOperation.setBackgroundResource(R.drawable.eth_logo);
                }
                if(received_token.equals("XRP")){
                    iconOperation.setBackgroundResource(R.drawable.xrp_logo);
                }
                if(received_token.equals("BTC")){
                    iconOperation.setBackgroundResource(R.drawable.btc_logo);
                }
                if(received_token.equals("AKN")){
                    iconOperation.setBackgroundResource(R.drawable.akn_logo);
                }
            }

            tv_source.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv_destination.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv_amount.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv_min_received.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv_createdAt.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            // Both labels are always overwritten below, because each of the two ifs has an else
            // branch.
            String sFrom = "!", sTo = "!";

            // Contacts are checked only for the other party. An empty ContactList skips straight
            // to the shortened ID.
            if (AccountDetails.keyPair.getAccountId().equals(destination) && ContactList.size() > 0) { //If i am like destination
                boolean isContact = false;
                for (int k = 0; k < ContactList.size(); k++) {
                    String[] detalii = TrimContact(ContactList.get(k));
                    // The loop has no break, so if two contact lines hold the same account, the
                    // later line's name is shown.
                    if (detalii[1].equals(source)) {
                        sFrom = "From: " + detalii[0];
                        isContact = true;
                        System.out.println("Is contact !!!!!!!!!!!!!!!!!!!!!!!!111");
                    }
                }
                if (!isContact) {
                    // Keeps the first 6 and the last 5 characters: an ID of GABCDEFG…VWXYZ is
                    // shown as "From: GABCDE...VWXYZ".
                    sFrom = "From: " + source.substring(0, 6) + "..." + source.substring(source.length() - 5);
                }
            } else {
                sFrom = "From: " + source.substring(0, 6) + "..." + source.substring(source.length() - 5);
            }

            // Same lookup as above for the receiving side, used only when the user sent the
            // payment.
            if (AccountDetails.keyPair.getAccountId().equals(source) && ContactList.size() > 0) { //If i am like source
                boolean isContact = false;
                for (int j = 0; j < ContactList.size(); j++) {
                    String[] detalii = TrimContact(ContactList.get(j));
                    if (detalii[1].equals(destination)) {
                        sTo = "To: " + detalii[0];
                        isContact = true;
                        System.out.println("Is contact !!!!!!!!!!!!!!!!!!!!!!!!111");
                    }
                }
                if (!isContact) {
                    sTo = "To: " + destination.substring(0, 6) + "..." + destination.substring(destination.length() - 5);
                }
            }
            else{
                sTo = "To: " + destination.substring(0, 6) + "..." + destination.substring(destination.length() - 5);
            }

            //---------------------------------------------------------------------

            tv_source.setTextSize(18);
            tv_destination.setTextSize(18);
            tv_amount.setTextSize(18);
            tv_min_received.setTextSize(16);
            tv_createdAt.setTextSize(16);

            tv_source.setTextColor(Color.BLACK);
            tv_destination.setTextColor(Color.BLACK);

            // The font resource is loaded again for each row, then applied to all five labels.
            Typeface typeface1 = ResourcesCompat.getFont(getActivity(), R.font.quantico);

            tv_source.setTypeface(typeface1);
            tv_destination.setTypeface(typeface1);
            tv_amount.setTypeface(typeface1);
            tv_min_received.setTypeface(typeface1);
            tv_createdAt.setTypeface(typeface1);

            tv_source.setText(sFrom);
            tv_destination.setText(sTo);
            tv_amount.setText("Amount sent: " + sent_amount + " " + sent_token);
            tv_min_received.setText("Amount received: " + received_amount + " " + received_token);
            tv_createdAt.setText(created_at);

            // The visible label marks the direction. Rows where the user is not the source, with
            // From shown, get the green background, and sent payments get the red one.
            if (tv_source.getVisibility() == View.VISIBLE) {
                Horizontal.setBackgroundColor(getResources().getColor(R.color.transparent_green));
            } else
                Horizontal.setBackgroundColor(getResources().getColor(R.color.transparent_red));

            Vertical.addView(tv_source);
            Vertical.addView(tv_destination);
            Vertical.addView(tv_amount);
            Vertical.addView(tv_min_received);
            Vertical.addView(tv_createdAt);

            Horizontal.addView(iconOperation);
            Horizontal.addView(Vertical);

            linearLayoutBig.addView(Horizontal);
        }

        StrictOperationObjects.clear();
        // The shared list is emptied once it has been drawn, so a later showTransactions call
        // finds no rows to add.
        AccountDetails.PathPayments.clear();
        bar.setVisibility(View.GONE);
    }

    /**
     * Base64-decodes the envelope, reads it as XDR and returns the operations of its transaction.
     * Decode errors are only printed.
     */
    public static Operation[] decodeTransaction(String transactionEnvelopeToDecode){

        byte[] bytes = Base64.decode(transactionEnvelopeToDecode);

        TransactionEnvelope transactionEnvelope = null;

        try {
            transactionEnvelope = TransactionEnvelope.decode(new XdrDataInputStream(new ByteArrayInputStream(bytes)));
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }

        // Only the V1 form of the envelope is read here.
        Transaction transaction = transactionEnvelope.getV1().getTx();

        return transaction.getOperations();
    }

    /**
     * Builds the result one character at a time and keeps only letters as Character.isLetter
     * defines them: "B_T-C9" gives "BTC", and an input with no letters gives "".
     */
    public static String getClearAsset(String dirtyAsset){
        String asset="";
        char chars[] = dirtyAsset.toCharArray();
        for(int i = 0; i < dirtyAsset.length(); i++){
            if(Character.isLetter(chars[i])){
                asset+=chars[i];
            }
        }
        return asset;
    }

    /**
     * Turns "T" into a space and drops "Z", parses the text as yyyy-MM-dd HH:mm:ss, reads it as a
     * -03:00 local time and formats the same instant in UTC. A time of 22:30:00 becomes 01:30:00
     * on the next day.
     */
    public static String ConvertDate(String date_dirty){

        String createdAt_clean = date_dirty.replace("T", " ").replace("Z","");
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime local = LocalDateTime.parse(createdAt_clean, formatter);

        ZonedDateTime zonedMinus3 = ZonedDateTime.of(local, ZoneId.of("-03:00"));
        LocalDateTime localUTC = zonedMinus3.withZoneSameInstant(ZoneId.of("UTC")).toLocalDateTime();

        return localUTC.format(formatter);
    }

    public void ReadFile(String filename) throws IOException {

        // The file is looked up by name in the activity's private files directory.
        File file = new File(getActivity().getFilesDir(), filename);
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line = br.readLine();
            while (line != null) {
                ContactList.add(line);
                line = br.readLine();
            }
        }

    }

    /**
     * Splits on a literal bar, which must be escaped because split takes a regular expression.
     */
    public String[] TrimContact(String contact) {

        return contact.split("\\|");

    }
}
