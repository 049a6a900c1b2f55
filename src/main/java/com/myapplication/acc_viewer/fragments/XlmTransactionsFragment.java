/*
 * Shows an account's XLM payments and how the account was created. onCreateView loads saved
 * contacts from a file and copies AccountDetails.transactions, appending the oldest transaction
 * when needed, then starts GetXLMPayments. The task's background step decodes each envelope and
 * looks only at its first operation: a PAYMENT becomes a TransactionsClass row and a
 * CREATE_ACCOUNT becomes the single AccountCreationObject. On the UI thread, showXLMTransactions
 * adds the creation block and then one row per payment, with an in or out icon. Where a contact
 * line matches the other party, the row shows that contact's name instead of a shortened address.
 * ContactList and transactions must be ready before the task starts, because both the task and the
 * row builder read them.
 */
package com.myapplication.acc_viewer.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.AccountDetails;
import com.myapplication.acc_viewer.models.CreateAccountModel;
import com.myapplication.acc_viewer.models.TransactionsClass;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.stellar.sdk.KeyPair;
import org.stellar.sdk.responses.TransactionResponse;
import org.stellar.sdk.xdr.Operation;

import static com.myapplication.acc_viewer.authentification.Welcome.contactsNFT;

public class XlmTransactionsFragment extends Fragment {

    /**
     * Container that receives the creation block and every payment row built by
     * showXLMTransactions.
     */
    LinearLayout linearLayoutBig;
    /**
     * Written by doInBackground for each CREATE_ACCOUNT seen, so the last one wins; it stays null
     * when none is found.
     */
    CreateAccountModel AccountCreationObject;
    /**
     * Raw lines of the contacts file, each read as a name, a bar and an account ID; filled in
     * onCreateView before the task starts.
     */
    ArrayList<String> ContactList = new ArrayList<>();

    /**
     * A copy of AccountDetails.transactions made for each view, so the shared list stays as it
     * was loaded.
     */
    ArrayList<TransactionResponse> transactions;
    ProgressBar bar;

    /**
     * Filled by doInBackground and emptied by showXLMTransactions after its rows are drawn.
     */
    ArrayList<TransactionsClass> transactionsObjects = new ArrayList<>();

    public XlmTransactionsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_xlm_transactions, container, false);

        linearLayoutBig = v.findViewById(R.id.linearTransactionList);
        bar = v.findViewById(R.id.progressBarXLMtransactions);

        try {
            // A missing or unreadable file is only logged, which leaves ContactList empty, so
            // every party is shown by a shortened address.
            ReadFile(contactsNFT);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The account's oldest transaction is added when the newest ones loaded do not reach it,
        // before the task reads the list.
        transactions = new ArrayList<>(AccountDetails.transactions);
        // AccountDetails.firstTransactions must hold at least one entry, since get(0) is read. The
        // hashes are compared so the oldest transaction is not listed twice when the loaded list
        // already ends with it, and an empty copy gets it unconditionally.
        if (transactions.isEmpty() || !transactions.get(transactions.size() - 1).getHash().equals(AccountDetails.firstTransactions.get(0).getHash()))
            transactions.add(AccountDetails.firstTransactions.get(0));
        startXLMPaymentsTask();

        return v;

    }

    private void startXLMPaymentsTask()
    {
        GetXLMPayments task = new GetXLMPayments();
        task.execute();
    }


    /**
     * Reads the named file from the app's internal files directory line by line and appends each
     * line to ContactList; try-with-resources closes the reader even when a read fails, and the
     * IOException passes to the caller.
     */
    public void ReadFile(String filename) throws IOException
    {
        File path = getActivity().getFilesDir();
        File file = new File(path, filename);

        try (BufferedReader br = new BufferedReader(new FileReader(file)))
        {
            String line = br.readLine();
            while (line != null)
            {
                ContactList.add(line);
                System.out.println(line);
                line = br.readLine();
            }
        }
    }

    public String[] TrimContact(String contact)
    {
        // split takes a regex, so the bar is escaped, because an unescaped bar matches the empty
        // string and would split between every character; "Alice|GABC" gives ["Alice", "GABC"],
        // with the name at index 0 and the account ID at index 1.
        return contact.split("\\|");
    }




    private class GetXLMPayments extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar stays visible until onPostExecute hides it.
            bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            for (int i = 0; i < transactions.size(); i++) {
                String transactionEnvelopeToDecode = transactions.get(i).getEnvelopeXdr();
                Operation[] operations = PathPaymentsFragment.decodeTransaction(transactionEnvelopeToDecode);
                // The transaction's source account is recorded as the payment's sender.
                String source = transactions.get(i).getSourceAccount();

                String date =transactions.get(i).getCreatedAt();
                String transactionDate = PathPaymentsFragment.ConvertDate(date);

                // Only the first operation counts, and a transaction whose first operation is any
                // other type adds nothing.
                if(operations[0].getBody().getDiscriminant().toString().equals("PAYMENT"))
                {
                    Long sum = operations[0].getBody().getPaymentOp().getAmount().getInt64();
                    KeyPair kp_destination = KeyPair.fromPublicKey(operations[0].getBody().getPaymentOp().getDestination().getEd25519().getUint256());
                    String destination = kp_destination.getAccountId();

                    // Amounts are int64 counts of 1e-7 XLM, so 12345678 gives 1.2345678 and
                    // 25000000 gives "2.5".
                    double suma = sum / 1E7;
                    BigDecimal bigDecimal = BigDecimal.valueOf(suma);
                    String amount = String.valueOf(bigDecimal);

                    // The fee column is the fixed string 0.00001, not a value read from the
                    // transaction.
                    TransactionsClass t = new TransactionsClass(source, destination, amount, "0.00001", transactionDate);
                    transactionsObjects.add(t);
                }
                else if(operations[0].getBody().getDiscriminant().toString().equals("CREATE_ACCOUNT"))
                {
                    // The starting balance uses the same 1e-7 scale but is printed straight from
                    // the double, so 100000000 becomes "10.0".
                    double suma = operations[0].getBody().getCreateAccountOp().getStartingBalance().getInt64() / 1E7;
                    String up = String.valueOf(suma);

                    AccountCreationObject = new CreateAccountModel(transactionDate, up);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Hidden before the activity check, so the bar goes away even when no rows are built.
            bar.setVisibility(View.GONE);
            // Once the user has left the screen there is no activity to build the rows with.
            if (getActivity() != null)
                showXLMTransactions();
        }

        /**
         * Runs on the UI thread after doInBackground. The account-creation block is shown only
         * when a transaction starting with CREATE_ACCOUNT was found.
         */
        public void showXLMTransactions()
        {

            // Loaded once and shared by the creation block and every payment row.
            Typeface typeface1 = ResourcesCompat.getFont(getActivity(), R.font.quantico);

            LinearLayout Vertical_create = new LinearLayout(getActivity());
            Vertical_create.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams paramsVertical1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Vertical_create.setLayoutParams(paramsVertical1);

            LinearLayout Horizontal1 = new LinearLayout(getActivity());
            Horizontal1.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams paramsHorizontal1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Horizontal1.setPadding(0,0,0,60);
            Horizontal1.setLayoutParams(paramsHorizontal1);

            ImageView iconOperation1 = new ImageView(getActivity());
            // The icon is sized in raw pixels, 300 by 300, not in density-independent units.
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(300, 300);
            iconOperation1.setLayoutParams(layoutParams1);

            TextView accountCreatedAt = new TextView(getActivity());
            TextView  startingBalance = new TextView(getActivity());
            TextView Creation = new TextView(getActivity());

            accountCreatedAt.setTypeface(typeface1);
            startingBalance.setTypeface(typeface1);
            Creation.setTypeface(typeface1);


            Creation.setTextColor(Color.BLACK);
            Creation.setText("Account creation");
            // Both text lines stay blank when no creation record exists.
            if (AccountCreationObject != null) {
                startingBalance.setText("Starting balance: "+AccountCreationObject.getStarting_balance()+" XLM");
                accountCreatedAt.setText(AccountCreationObject.getCreated_at());
            }

            startingBalance.setTextSize(18);
            accountCreatedAt.setTextSize(18);
            Creation.setTextSize(22);

            iconOperation1.setBackgroundResource(R.drawable.verified);
            Creation.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            startingBalance.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            accountCreatedAt.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);


            Vertical_create.addView(Creation);
            Vertical_create.addView(startingBalance);
            Vertical_create.addView(accountCreatedAt);


            Horizontal1.addView(iconOperation1);
            Horizontal1.addView(Vertical_create);
            if (AccountCreationObject != null)
                linearLayoutBig.addView(Horizontal1);



                // Rows follow the order of transactionsObjects, which is the order of the copied
                // transactions list.
                for(int i = 0; i < transactionsObjects.size(); i++)
             {
                LinearLayout Vertical = new LinearLayout(getActivity());
                Vertical.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams paramsVertical = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Vertical.setLayoutParams(paramsVertical);

                LinearLayout Horizontal = new LinearLayout(getActivity());
                Horizontal.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams paramsHorizontal = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Horizontal.setPadding(0,0,0,60);
                Horizontal.setLayoutParams(paramsHorizontal);

                ImageView iconOperation = new ImageView(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(300, 300);
                iconOperation.setLayoutParams(layoutParams);

                TextView from = new TextView(getActivity());
                TextView  to = new TextView(getActivity());
                TextView amount = new TextView(getActivity());
                TextView fee = new TextView(getActivity());
                TextView createdAt = new TextView(getActivity());


                 from.setTypeface(typeface1);
                 to.setTypeface(typeface1);
                 amount.setTypeface(typeface1);
                 fee.setTypeface(typeface1);
                 createdAt.setTypeface(typeface1);


                 from.setTextColor(Color.BLACK);
                 to.setTextColor(Color.BLACK);
                 from.setTextSize(18);
                 to.setTextSize(18);
                 amount.setTextSize(18);
                 fee.setTextSize(18);
                 createdAt.setTextSize(16);


                 // A payment whose destination is AccountDetails.keyPair's account counts as
                 // incoming: it gets the money_in icon and hides the "To" line. Every other payment
                 // counts as outgoing and hides the "From" line.
                 if(AccountDetails.keyPair.getAccountId().equals(transactionsObjects.get(i).getDestination()))
                 {
                     iconOperation.setBackgroundResource(R.drawable.money_in);
                     to.setVisibility(View.GONE);
                 }
                 else
                 {
                    iconOperation.setBackgroundResource(R.drawable.money_out);
                    from.setVisibility(View.GONE);
                 }

                from.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                to.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                amount.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                fee.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                createdAt.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                String sFrom = "!";
                String sTo = "!";


                // The sender lookup runs only for incoming payments when contacts are loaded; the
                // loop continues after a match, so when several lines name the same account, the
                // last line's name is used.
                if(AccountDetails.keyPair.getAccountId().equals(transactionsObjects.get(i).getDestination()) && ContactList.size() > 0)
                   {
                       boolean added = false;
                       for (int k = 0; k < ContactList.size(); k++)
                       {
                           // Each contact line must contain a bar, since index 1 is read for the
                           // account ID.
                           String[] detalii = TrimContact(ContactList.get(k));
                           if(detalii[1].equals(transactionsObjects.get(i).getSource()))
                           {
                               sFrom = "From: " + detalii[0];
                               added = true;
                           }
                       }
                       if(added != true)
                          sFrom = "From: "+transactionsObjects.get(i).getSource().substring(0,6)+"..." +transactionsObjects.get(i).getSource().substring(transactionsObjects.get(i).getSource().length() - 5);
                   }
                   else
                   {
                       sFrom = "From: "+transactionsObjects.get(i).getSource().substring(0,6)+"..." +transactionsObjects.get(i).getSource().substring(transactionsObjects.get(i).getSource().length() - 5);
                   }

                 // Mirrors the sender lookup for outgoing payments, matching the destination
                 // against the contacts' account IDs.
                 if(AccountDetails.keyPair.getAccountId().equals(transactionsObjects.get(i).getSource()) && ContactList.size() > 0)
                 {
                     boolean added = false;
                     for (int j = 0; j < ContactList.size(); j++)
                     {
                         String[] detalii = TrimContact(ContactList.get(j));

                         if(detalii[1].equals(transactionsObjects.get(i).getDestination()))
                         {
                             sTo = "To: " + detalii[0];
                             added = true;
                         }
                     }
                     if(added != true)
                         sTo = "To: "+transactionsObjects.get(i).getDestination().substring(0,6)+"..." +transactionsObjects.get(i).getDestination().substring(transactionsObjects.get(i).getDestination().length() - 5);
                 }
                 else
                 {
                     sTo = "To: "+transactionsObjects.get(i).getDestination().substring(0,6)+"..." +transactionsObjects.get(i).getDestination().substring(transactionsObjects.get(i).getDestination().length() - 5);
                 }

                 // Both lines always get text, but one of them was hidden above according to the
                 // payment's direction.
                 from.setText(sFrom);
                 to.setText(sTo);

                // Amount and fee are the decimal strings built in doInBackground, labelled as XLM.
                amount.setText("Amount: "+transactionsObjects.get(i).getAmount()+" XLM");
                fee.setText("Fee: "+transactionsObjects.get(i).getFee()+" XLM");
                createdAt.setText("Date: "+transactionsObjects.get(i).getCreatedAt());

                Vertical.addView(from);
                Vertical.addView(to);
                Vertical.addView(amount);
                Vertical.addView(fee);
                Vertical.addView(createdAt);

                 Horizontal.addView(iconOperation);
                 Horizontal.addView(Vertical);
                 // Each payment becomes an icon beside a text column, with 60 pixels of bottom
                 // padding separating rows.
                 linearLayoutBig.addView(Horizontal);
            }
                // Cleared so that a later run on this instance, when its view is created again,
                // does not add every payment a second time.
                transactionsObjects.clear();
        }


    }
}
