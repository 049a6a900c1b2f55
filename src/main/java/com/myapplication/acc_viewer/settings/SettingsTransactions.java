/*
 * Builds a read-only account statistics screen. onCreate fills the header from the launching
 * intent, then CreateAdditionalFields creates eight TextViews from static values held in
 * AccountDetails and stacks them in a vertical LinearLayout inside the layout's ScrollView. Two
 * values are derived here: getStartingBalance decodes the base64 XDR envelope of the oldest
 * transaction and converts its create-account amount to XLM, and DateConvert reorders the creation
 * timestamp into day-month-year. AccountDetails must already hold at least one entry in
 * firstTransactions before this screen opens, because both derivations read entry 0.
 */
package com.myapplication.acc_viewer.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.AccountDetails;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.spongycastle.util.encoders.Base64;
import org.stellar.sdk.xdr.Operation;
import org.stellar.sdk.xdr.Transaction;
import org.stellar.sdk.xdr.TransactionEnvelope;
import org.stellar.sdk.xdr.XdrDataInputStream;

public class SettingsTransactions extends AppCompatActivity {

    /**
     * Header views from settings_stellaraccount, filled from the intent extras in onCreate.
     */
    TextView title,
             description;

    ImageView imageView;

    ImageView back;

    RelativeLayout relativeLayout;

    ScrollView scrollView; //ScrollView care contine Liniar layout-ul continut de relative layout

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_stellaraccount);

        title           = findViewById(R.id.title1);
        description     = findViewById(R.id.description1);
        imageView       = findViewById(R.id.imageView1);
        back            = findViewById(R.id.settings_page_back);
        relativeLayout  = findViewById(R.id.relativeLayout);
        scrollView      = findViewById(R.id.scrollviewcustom);

        // The launching intent must carry iTitle, iDesc and iImage; iImage holds encoded image
        // bytes and must be non-null, because its length is read directly for decoding.
        Intent intent = getIntent();
        String ntitle = intent.getStringExtra("iTitle");
        String ndesc = intent.getStringExtra("iDesc");
        byte[] nimage = intent.getByteArrayExtra("iImage");

        Bitmap bitmap = BitmapFactory.decodeByteArray(nimage, 0, nimage.length);

        // The quantico font is applied to the header here and again to every generated row in
        // CreateAdditionalFields.
        Typeface typeface1 = ResourcesCompat.getFont(getApplicationContext(),R.font.quantico);

        title.setText(ntitle);
        description.setText(ndesc);
        title.setTypeface(typeface1);
        description.setTypeface(typeface1);

        imageView.setImageBitmap(bitmap);
        // Runs after all findViewById calls, because it sets layout params on scrollView and adds
        // the generated rows into it.
        CreateAdditionalFields();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AccountSettings with a fade instead of finishing, so this screen stays on
                // the back stack beneath it.
                startActivity(new Intent(SettingsTransactions.this,AccountSettings.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });


    }

    /**
     * Creates one TextView per statistic, gives each an id from R.id, and appends them to a new
     * vertical LinearLayout that becomes the ScrollView's only child. The rows appear in addView
     * order, not in the order their BELOW rules chain. The method must run once per screen,
     * because a ScrollView accepts a single direct child.
     */
    public void CreateAdditionalFields(){

        Typeface typeface1 = ResourcesCompat.getFont(getApplicationContext(),R.font.quantico);

        LinearLayout linearLayout = new LinearLayout(SettingsTransactions.this); //AICI INTRODUCEM CAMPURILE UNDE SE AFISEAZA INFORMATII din account
        linearLayout.setOrientation(LinearLayout.VERTICAL); //seteaza aranjarea campurilor din Linear layout pe verticala
        linearLayout.setGravity(Gravity.CENTER); // aliniere 
        // The ScrollView spans the full width and sits under the description text with a 100 px
        // top margin; setMargins takes pixels, not dp.
        RelativeLayout.LayoutParams params111 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params111.addRule(RelativeLayout.BELOW, R.id.description1); // SCROLLVIEW-UL VA FI PUS DUPA description -> R.id.description1 este id-ul campului Text care se gaseste in xml
        params111.setMargins(0,100,0,0);
        scrollView.setLayoutParams(params111);

        RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams( // seteaza parametrii pentru Liniar layout
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params0.addRule(RelativeLayout.BELOW,R.id.description1); //este pozitionat sub Textview-ul cu descrierea
        params0.addRule(RelativeLayout.RIGHT_OF);
        linearLayout.setLayoutParams(params0);

        // The creation record is the account's oldest transaction, entry 0 of
        // AccountDetails.firstTransactions.
        String account_creation_date = AccountDetails.firstTransactions.get(0).getCreatedAt(); //creation date
        // getCreatedAt gives a timestamp string that starts with the date; DateConvert keeps only
        // that date part, reordered.
        account_creation_date = DateConvert(account_creation_date);

        //FIELD pt CREATION DATE
        TextView account_created_at = new TextView(SettingsTransactions.this);
        account_created_at.setText("Created at: " + account_creation_date);
        account_created_at.setTextSize(20);
        account_created_at.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        // The id lets the starting-balance row reference this row in its BELOW rule.
        account_created_at.setId(R.id.account_created_at);

        RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        params8.addRule(RelativeLayout.BELOW,R.id.description1); //este pozitionat sub Textview-ul cu descrierea
        params8.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params8.setMargins(5,100,5,0);
        account_created_at.setTypeface(typeface1);
        account_created_at.setLayoutParams(params8);

        //FIELD pt Starting Balance
        TextView balance_start = new TextView(SettingsTransactions.this);
        balance_start.setTextSize(20);
        balance_start.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        balance_start.setId(R.id.starting_balance);
        // getStartingBalance runs synchronously here, so the XDR is decoded on the UI thread while
        // the row is built.
        balance_start.setText("Starting balance: " + getStartingBalance() + " XLM");

        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        params7.addRule(RelativeLayout.BELOW,R.id.account_created_at); //este pozitionat sub Textview-ul cu creation date
        params7.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params7.setMargins(5,100,5,0);
        balance_start.setLayoutParams(params7);
        balance_start.setTypeface(typeface1);

        //FIELD pt BALANCE
        TextView the_account_balance = new TextView(SettingsTransactions.this);
        // The stored balance is concatenated as it is, with no rounding, unlike the sent and
        // received totals below.
        the_account_balance.setText("Balance: " + AccountDetails.the_account_balance  + " XLM");  //formati text
        the_account_balance.setTextSize(20);
        the_account_balance.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER); //aliniere text
        the_account_balance.setId(R.id.the_account_balance);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        params1.addRule(RelativeLayout.BELOW,R.id.starting_balance);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params1.setMargins(5,100,5,0);
        the_account_balance.setLayoutParams(params1);
        the_account_balance.setTypeface(typeface1);


        //FIELD pt NUMAR TRANSACTII
        TextView transactions_counter = new TextView(SettingsTransactions.this);
        // Shows one less than the stored counter, so a stored 5 displays as "Transactions: 4".
        transactions_counter.setText("Transactions: " + (AccountDetails.transactions_counter - 1));
        transactions_counter.setTextSize(20);
        transactions_counter.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        transactions_counter.setId(R.id.transactions_counter);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params2.addRule(RelativeLayout.BELOW,R.id.the_account_balance);
        params2.setMargins(5,100,5,0);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        transactions_counter.setLayoutParams(params2);
        transactions_counter.setTypeface(typeface1);

        //FIELD pt NUMAR TRANSACTII SENT
        TextView sent_counter= new TextView(SettingsTransactions.this);
        sent_counter.setText("Times sent: " + AccountDetails.sent_counter );
        sent_counter.setTextSize(20);
        sent_counter.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        sent_counter.setId(R.id.sent_counter);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params3.addRule(RelativeLayout.BELOW,R.id.transactions_counter);
        params3.setMargins(5,100,5,0);
        params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        sent_counter.setLayoutParams(params3);
        sent_counter.setTypeface(typeface1);

        //FIELD pt NUMAR TRANSACTII RECEIVED
        TextView received_counter= new TextView(SettingsTransactions.this);
        received_counter.setText("Times received: " + AccountDetails.received_counter );
        received_counter.setTextSize(20);
        received_counter.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        received_counter.setId(R.id.received_counter);

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params4.addRule(RelativeLayout.BELOW,R.id.sent_counter);
        params4.setMargins(5,100,5,0);
        params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        received_counter.setLayoutParams(params4);
        received_counter.setTypeface(typeface1);

        //FIELD pt SUMA TOTALA TRIMISA
        TextView sent_value = new TextView(SettingsTransactions.this);
        // BigDecimal.valueOf goes through Double.toString, so the decimal digits match the
        // double's shortest form before truncation. For example, 12.3456789 becomes 12.345678 and
        // 2.5 becomes 2.500000, always with six decimals and rounding toward zero.
        BigDecimal snd = BigDecimal.valueOf(AccountDetails.sent_value).setScale(6, RoundingMode.DOWN); //trunchiere la 6 zecimale
        sent_value.setText("Total sent: " + snd + " XLM");  //formati text
        sent_value.setTextSize(20);
        sent_value.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER); //aliniere text
        sent_value.setId(R.id.sent_value);

        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        params5.addRule(RelativeLayout.BELOW,R.id.received_counter);
        params5.setMargins(5,100,5,0);
        params5.addRule(RelativeLayout.CENTER_HORIZONTAL);
        sent_value.setLayoutParams(params5);
        sent_value.setTypeface(typeface1);

        //FIELD pt SUMA TOTALA PRIMITA
        TextView received_value = new TextView(SettingsTransactions.this);
        // Uses the same six-decimal truncation as the sent total, so 0.1234569 displays as
        // 0.123456.
        BigDecimal rcv = BigDecimal.valueOf(AccountDetails.received_value).setScale(6, RoundingMode.DOWN); //trunchiere la 6 zecimale
        received_value.setText("Total received: " + rcv + " XLM");  //formati text
        received_value.setTextSize(20);
        received_value.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER); //aliniere text
        received_value.setId(R.id.received_value);

        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        params6.addRule(RelativeLayout.BELOW,R.id.sent_value);
        params6.setMargins(5,100,5,0);
        params6.addRule(RelativeLayout.CENTER_HORIZONTAL);
        received_value.setLayoutParams(params6);
        received_value.setTypeface(typeface1);

        //Remove all objects from Liniar layout & scrollview & posibil element din view Group structure
        if(the_account_balance.getParent() !=null) {
            ((ViewGroup)the_account_balance.getParent()).removeView(the_account_balance);
        }
        if(transactions_counter.getParent() !=null) {
            ((ViewGroup)transactions_counter.getParent()).removeView(transactions_counter);
        }
        if(sent_counter.getParent() !=null) {
            ((ViewGroup)sent_counter.getParent()).removeView(sent_counter);
        }
        if(received_counter.getParent() !=null) {
            ((ViewGroup)received_counter.getParent()).removeView(received_counter);
        }
        if(sent_value.getParent() !=null) {
            ((ViewGroup)sent_value.getParent()).removeView(sent_value);
        }
        if(received_value.getParent() !=null) {
            ((ViewGroup)received_value.getParent()).removeView(received_value);
        }
        if(balance_start.getParent() !=null) {
            ((ViewGroup)balance_start.getParent()).removeView(balance_start);
        }
        if(account_created_at.getParent() !=null) {
            ((ViewGroup)account_created_at.getParent()).removeView(account_created_at);
        }

        // addView throws IllegalStateException for a child that already has a parent, which is why
        // each view is detached above first. The order of these calls is the on-screen order, so
        // the creation date ends up last.
        linearLayout.addView(balance_start);
        linearLayout.addView(the_account_balance);
        linearLayout.addView(transactions_counter);
        linearLayout.addView(sent_counter);
        linearLayout.addView(received_counter);
        linearLayout.addView(sent_value);
        linearLayout.addView(received_value);
        linearLayout.addView(account_created_at);

        // The same detach rule applies to the container before it becomes the ScrollView's child.
        if(linearLayout.getParent() !=null) {
            ((ViewGroup)linearLayout.getParent()).removeView(linearLayout);
        }

        // A ScrollView holds one direct child and a second addView on it would throw, so this line
        // must run only once per activity instance.
        scrollView.addView(linearLayout);

    }

    /**
     * Reads the amount funded by the account's creation transaction. It base64-decodes the XDR
     * envelope of firstTransactions entry 0, reads it as a v1 envelope, and takes the first
     * operation as a create-account operation. The int64 amount is in stroops, one ten-millionth
     * of an XLM, so 100000000 becomes 10.0, which is returned through Double.toString.
     */
    public String getStartingBalance(){

        String transactionEnvelopeToDecode = AccountDetails.firstTransactions.get(0).getEnvelopeXdr();
        byte[] newDecodedBytes = Base64.decode(transactionEnvelopeToDecode);

        TransactionEnvelope transactionEnvelope = null;

        try {
            // XdrDataInputStream reads the envelope fields in the XDR layout defined by the
            // Stellar protocol.
            transactionEnvelope = TransactionEnvelope.decode(new XdrDataInputStream(new ByteArrayInputStream(newDecodedBytes)));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // getV1 selects the envelope arm for v1 transactions, and the operations array keeps the
        // transaction's operation order.
        Transaction transaction=transactionEnvelope.getV1().getTx();
        Operation[] operatii=transaction.getOperations();
        Long balance_start = operatii[0].getBody().getCreateAccountOp().getStartingBalance().getInt64();
        // Dividing by 10000000.0 forces floating-point division; an integer divisor would drop the
        // fraction and turn 25000000 into 2 instead of 2.5.
        Double starting_b = balance_start/10000000.0;

        return starting_b.toString();

    }

    /**
     * Reorders a string that starts with YYYY-MM-DD into DD-MM-YYYY by fixed character positions,
     * ignoring anything after index 10. Input shorter than 10 characters throws
     * StringIndexOutOfBoundsException.
     */
    public String DateConvert(String input){
        String an,luna,zi,combina_date;
        an = input.substring(0,4);
        luna = input.substring(5,7);
        zi = input.substring(8,10);
        combina_date = zi + "-" + luna + "-" + an;
        return combina_date;
    }
}
