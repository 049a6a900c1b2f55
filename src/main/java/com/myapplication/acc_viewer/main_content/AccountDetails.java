/*
 * Shows the main account screen of a Stellar wallet and loads its data in the background. onCreate
 * resets the shared static lists, reads the saved contacts file and starts AsyncTasks. Those tasks
 * query Horizon for the balance, the transaction history and recent operations, and query a price
 * service for the lumen price. The balance and price tasks each fill one slot of the static
 * Loading list and publish it through balance_listener. The observer on balance_listener computes
 * the wallet's dollar value once both slots hold real values. A navigation drawer and a send popup
 * open the send and receive screens, and contacts are imported from a picked document and exported
 * by sharing the contacts file.
 */
package com.myapplication.acc_viewer.main_content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.authentification.PinVerify;
import com.myapplication.acc_viewer.firebase.FirebaseStuff;
import com.myapplication.acc_viewer.models.PathPaymentModel1;
import com.myapplication.acc_viewer.models.TransactionsClass;
import com.myapplication.acc_viewer.models.TrustlineClass;
import com.myapplication.acc_viewer.send.PathPayment;
import com.myapplication.acc_viewer.send.SendToContactNew;
import com.myapplication.acc_viewer.send.SendWithAddress;
import com.myapplication.acc_viewer.send.SendWithQrCode;
import com.myapplication.acc_viewer.settings.AccountSettings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;
import org.stellar.sdk.AssetTypeCreditAlphaNum4;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.Server;
import org.stellar.sdk.requests.ErrorResponse;
import org.stellar.sdk.requests.RequestBuilder;
import org.stellar.sdk.responses.AccountResponse;
import org.stellar.sdk.responses.Page;
import org.stellar.sdk.responses.TransactionResponse;
import org.stellar.sdk.xdr.AssetType;
import org.stellar.sdk.xdr.Operation;
import org.stellar.sdk.xdr.Transaction;
import org.stellar.sdk.xdr.TransactionEnvelope;
import org.stellar.sdk.xdr.XdrDataInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.apache.commons.io.IOUtils;

import static com.myapplication.acc_viewer.authentification.Welcome.contactsNFT;
import static com.myapplication.acc_viewer.authentification.Welcome.ultimulPret;

/**
 * Activity that also receives drawer menu clicks through onNavigationItemSelected.
 */
public class AccountDetails extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Static, so it keeps pointing at the pager of the most recently created instance.
     */
    static  ViewPager viewPager;

    /**
     * Request code for the document picker; onActivityResult acts only on results that carry it.
     */
    private final int request_code = 402;
    Dialog myDialog;

    /**
     * Holds the four fixed assets ETH, BTC, XRP and AKN, in that order, which onCreate adds after
     * clearing the list.
     */
    public static ArrayList<TrustlineClass> trustlinesList = new ArrayList<>();
    // user trustlines - asset + its balance
    public static ArrayList<TrustlineClass> user_trustlines = new ArrayList<>();

    /**
     * Each TrustlineClass constant uses the same code and issuer as the matching
     * AssetTypeCreditAlphaNum4 constant below; XLM is not one of the four onCreate adds to
     * trustlinesList.
     */
    public static final TrustlineClass ETH = new TrustlineClass("ETH","GCNSGHUCG5VMGLT5RIYYZSO7VQULQKAJ62QA33DBC5PPBSO57LFWVV6P","90000");
    public static final TrustlineClass BTC = new TrustlineClass("BTC","GCNSGHUCG5VMGLT5RIYYZSO7VQULQKAJ62QA33DBC5PPBSO57LFWVV6P","90000");
    public static final TrustlineClass XRP = new TrustlineClass("XRP","GCNSGHUCG5VMGLT5RIYYZSO7VQULQKAJ62QA33DBC5PPBSO57LFWVV6P","90000");
    public static final TrustlineClass AKN = new TrustlineClass("AKN","GACSHAJ2XBNKRNJEVDAII6E2EAASIAMDBCLJ3VKSZEWK3KC7Y7DPXUFX","90000");
    public static final TrustlineClass XLM = new TrustlineClass("XLM","NOT IMPORTANT","90000");

    public static final AssetTypeCreditAlphaNum4 asset_ETH = new AssetTypeCreditAlphaNum4("ETH","GCNSGHUCG5VMGLT5RIYYZSO7VQULQKAJ62QA33DBC5PPBSO57LFWVV6P");
    public static final AssetTypeCreditAlphaNum4 asset_BTC = new AssetTypeCreditAlphaNum4("BTC","GCNSGHUCG5VMGLT5RIYYZSO7VQULQKAJ62QA33DBC5PPBSO57LFWVV6P");
    public static final AssetTypeCreditAlphaNum4 asset_XRP = new AssetTypeCreditAlphaNum4("XRP","GCNSGHUCG5VMGLT5RIYYZSO7VQULQKAJ62QA33DBC5PPBSO57LFWVV6P");
    public static final AssetTypeCreditAlphaNum4 asset_AKN = new AssetTypeCreditAlphaNum4("AKN","GACSHAJ2XBNKRNJEVDAII6E2EAASIAMDBCLJ3VKSZEWK3KC7Y7DPXUFX");


    /**
     * Holds the text "null" until LoadBalanceAsync stores the native balance string here.
     */
    public static String the_account_balance = "null";

    /**
     * CreateTransactionOjects resets these on each run, with transactions_counter starting at 1
     * rather than 0.
     */
    public static int transactions_counter = 1,sent_counter =0, received_counter=0;
    public static float sent_value=0, received_value=0;

    /**
     * GetXlmCurrentPrice appends four prices per successful run, in the order ETH, BTC, XRP, AKN.
     */
    public static ArrayList<String> altcoinsPrices = new ArrayList<>();


    /**
     * transactions is filled by LoadTransactionsAsync with up to 200 records, newest first;
     * trustlinesHistory is filled the same way by LoadTrustlinesAsync; firstTransactions holds the
     * single record of a second request.
     */
    public static ArrayList<TransactionResponse> firstTransactions,transactions,trustlinesHistory; // all transactions of the user
    public static ArrayList<TransactionsClass> Xlm_balance_array;  // the balance after each payment, with its date
    /**
     * Lumen balance the account was created with; it stays 0 until CreateTransactionOjects finds
     * this account's CREATE_ACCOUNT operation, and keeps its last value between runs because it is
     * static.
     */
    static double starting_balance;


    /**
     * The key pair PinVerify.keyPair holds, taken again each time this screen is created.
     */
    public static KeyPair keyPair = PinVerify.keyPair;




    /**
     * Send-method choice in the popup; at most one of the three is set by the popup's click
     * handlers.
     */
    boolean QrSelected,AddressSelected,ContactSelected;

    /**
     * Collects the lines of every import made by this instance; the merge in onActivityResult
     * drops repeats.
     */
    ArrayList<String> ContactsImported = new ArrayList<>();
    /**
     * Lines of the contacts file, filtered by CleanContactList and replaced by the merged list
     * after an import.
     */
    ArrayList<String> ContactList = new ArrayList<>();

    private TextView version;


    TextView xlm_balance,walletvalue;
    //------------------------
    public static boolean isAccountDetailsPage;
    //------------------------

    TextView currentprice;
    /**
     * price is set by GetXlmCurrentPrice, and balanceUSER by LoadBalanceAsync when a balance is
     * loaded.
     */
    public float price,balanceUSER;

    PagerAdapter pagerAdapter;
    public static ArrayList<PathPaymentModel1> PathPayments = new ArrayList<>();

    /**
     * Order matters: the static lists are reset and the two Loading slots are created before the
     * background tasks that write into them are started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyPair = PinVerify.keyPair;

        isAccountDetailsPage = true;

        // The lists are static, so they are cleared before the four fixed assets and the path
        // payments are added; otherwise each recreation of the activity would add them again.
        trustlinesList.clear();
        PathPayments.clear();
        trustlinesList.add(ETH);
        trustlinesList.add(BTC);
        trustlinesList.add(XRP);
        trustlinesList.add(AKN);

        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.accountdetails);

        // Starts the FirebaseStuff service each time this screen is created.
        Intent intent = new Intent(this, FirebaseStuff.class);
        startService(intent);

        try {
            // readAllLines throws NoSuchFileException when the file does not exist yet, and that
            // also skips CleanContactList.
            ContactList.addAll(java.nio.file.Files.readAllLines(new File(getFilesDir(), contactsNFT).toPath()));
            CleanContactList();
        } catch (IOException e) {
            e.printStackTrace();
        }


        afisare_date_keypair(keyPair);
        DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
        viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabMode);
        TabItem firstPage = findViewById(R.id.LatestTransactions);
        TabItem secondPage = findViewById(R.id.Price);

        NavigationView navigationView = findViewById(R.id.navigationView);

        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        currentprice = findViewById(R.id.currentprice);
        version = navigationView.getHeaderView(0).findViewById(R.id.versiune);

        // Shows the installed version name; CheckAppVersion's onPostExecute would replace it with
        // the published version.
        version.setText("Version: " + checkAppVersion());

        ImageView wallet_send = findViewById(R.id.wallet_send);
        ImageView wallet_receive = findViewById(R.id.wallet_receive);
        ImageView wallet_buyxlm = findViewById(R.id.wallet_buyxlm);
        walletvalue = findViewById(R.id.walletvalue);
        xlm_balance = findViewById(R.id.accountdetails_balance);
        myDialog = new Dialog(this);


        // Both slots must exist before the balance and price tasks start, because their
        // onPostExecute calls Loading.set(0, …) and Loading.set(1, …) rather than add. The list is
        // static, so the values of an earlier creation are cleared first.
        Loading.clear();
        // Slot 0 is for the balance and slot 1 for the price; "a" and "b" mark slots that are
        // still loading.
        Loading.add("a");
        Loading.add("b");

        // Publishes the marker values first, so when the observer below starts it sees "a" and "b"
        // and shows no wallet value yet.
        balance_listener.setValue(Loading);

        // AsyncTask.execute runs tasks one after another on a single background thread, so these
        // five run in the order they are started: transactions, balance, price, path payments,
        // then trustlines history.
        startAsyncTaskLoadTransactionsForGraph();
        startAsyncTaskLoadBalance();
        startGettingCurrentXlmPrice();

        startGettingTransAsJson();
        getTrustlines();


        // The adapter gets the tab count so the pager has one page per tab.
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // Together with the tab listener below this keeps both ways in sync: swiping moves the tab
        // indicator and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Runs on the main thread each time the balance or price task calls setValue, and reads
        // the shared Loading list.
        balance_listener.observe(this, new Observer<ArrayList<String>>() {
            @Override
            public void onChanged(ArrayList<String> strings) {


                // Both slots must have been replaced; if the balance failed, slot 0 stays "a" and
                // nothing is computed here.
                if(!Loading.get(0).equals("a") && !Loading.get(1).equals("b")) {

                    float balance = Float.parseFloat(Loading.get(0));
                    float price = Float.parseFloat(Loading.get(1));

                    // The price task uses "1.0" as its failure value, so that exact text means the
                    // price is missing. For example, a balance of 100.5 and a price of 0.12 show a
                    // wallet value of about $12.06, with float rounding possible in the last
                    // digits.
                    if(Loading.get(1).equals("1.0")){
                        walletvalue.setText("Unavailable");
                    }else{
                        float d = balance * price;
                        walletvalue.setText("Wallet value: " + "$" + String.valueOf(d));

                    }
                }
            }
        });

        findViewById(R.id.imageMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        wallet_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AccountDetails.this, Receive.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);


            }
        });

        wallet_buyxlm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(AccountDetails.this, PathPayment.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);

            }
        });



    }



    /**
     * Each menu id opens its screen, or starts the contacts import or export. Returning false
     * tells NavigationView not to mark the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.menuSendQr){
            Intent intent = new Intent(AccountDetails.this, SendWithQrCode.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }

        if(id == R.id.menuSendAddress){
            Intent intent = new Intent(AccountDetails.this, SendWithAddress.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
        if(id == R.id.menuSendContact){
            Intent intent = new Intent(AccountDetails.this, SendToContactNew.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
        if(id == R.id.menuReceive){
            Intent intent = new Intent(AccountDetails.this, Receive.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
        if(id == R.id.menuTransactions){
            // Cleared only when the transactions screen is opened; onCreate sets it back to true.
            isAccountDetailsPage = false;
            Intent intent = new Intent(AccountDetails.this, TransactionsNew.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }

        if(id == R.id.menuSettings){
            Intent intent = new Intent(AccountDetails.this, AccountSettings.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
        if(id == R.id.menuImport){
            launchImport();

        }
        if(id == R.id.menuExport){
            exportContacts();
        }
         
        return false;
    }

    /**
     * The task keeps only a weak reference to this activity, and receives the static keyPair as
     * its argument.
     */
    public void startAsyncTaskLoadBalance(){
        LoadBalanceAsync task = new LoadBalanceAsync(AccountDetails.this);
        task.execute(keyPair);

    }


    //loading all account transactions
    public void startAsyncTaskLoadTransactionsForGraph(){
        LoadTransactionsAsync task = new LoadTransactionsAsync(AccountDetails.this);
        // The task stores its results in the static transaction lists and then calls
        // CreateTransactionOjects on this activity.
        task.execute(keyPair.getAccountId());
    }

    /**
     * Prints a blank line and then the account id to standard output.
     */
    public void afisare_date_keypair(KeyPair key){

        System.out.println(" ");
        System.out.println("Account id-ul este: " + key.getAccountId());
    }



    // make all data needed for transactions
    public void CreateTransactionOjects(){


        // Starts from starting_balance, which may hold the value of an earlier run until this run
        // meets the creation operation and resets it.
        String b = String.valueOf(starting_balance);
        float initial_balance = Float.parseFloat(b);
        sent_counter=0;
        received_counter=0;
        transactions_counter=1;
        sent_value=0;
        received_value=0;
        Xlm_balance_array = new ArrayList<>();

        // The list is newest first, so it is walked from its end: the running balance starts at
        // this account's creation and follows the payments in the order they were made.
        for (int i = transactions.size() - 1; i >= 0; i--) {

            byte[] res;
            TransactionEnvelope xdr = null;
            String envelope = transactions.get(i).getEnvelopeXdr();
            // Horizon gives the envelope as base64 text of XDR bytes, which are then decoded into
            // a TransactionEnvelope.
            res = Base64.decode(envelope);
            try {
                xdr = TransactionEnvelope.decode(new XdrDataInputStream(new ByteArrayInputStream(res)));
            } catch (IOException e) {
                e.printStackTrace();
            }

            Transaction transaction = xdr.getV1().getTx();
            Operation[] operations = transaction.getOperations();

            // The transaction's source account decides the direction: if it is this account the
            // payment counts as sent, otherwise as received.
            KeyPair kp_source = KeyPair.fromPublicKey(transaction.getSourceAccount().getEd25519().getUint256());
            String source = kp_source.getAccountId();

            // Find the discriminant of the operation
            if (operations[0].getBody().getDiscriminant().toString().equals("PAYMENT")) {
                transactions_counter++;

                Long sum = operations[0].getBody().getPaymentOp().getAmount().getInt64();
                // Stellar amounts are 64-bit integers with seven implied decimal places, so
                // 25000000 becomes 2.5. As a float, the result keeps only about seven significant
                // digits. A payment in another asset is counted but leaves the lumen balance and
                // sums unchanged.
                float sum2 = operations[0].getBody().getPaymentOp().getAsset().getDiscriminant() == AssetType.ASSET_TYPE_NATIVE ? (float) (sum /10000000f) : 0;
                String createdAt_clean = transactions.get(i).getCreatedAt();

                DateConvert(createdAt_clean);

                if (source.equals(keyPair.getAccountId())) {

                    initial_balance = initial_balance - sum2;
                    sent_counter++;
                    sent_value = sent_value + sum2;

                } else {

                    initial_balance = initial_balance + sum2;
                    received_counter++;
                    received_value = received_value + sum2;

                }

                // add the data of those operations from x day into an array with the balance at that time

                TransactionsClass object = new TransactionsClass(initial_balance,createdAt_clean);
                Xlm_balance_array.add(object);

            }
            // Only the creation of this account sets the start; accounts it funded do not.
            if (operations[0].getBody().getDiscriminant().toString().equals("CREATE_ACCOUNT")
                    && KeyPair.fromXdrPublicKey(operations[0].getBody().getCreateAccountOp().getDestination().getAccountID()).getAccountId().equals(keyPair.getAccountId())) {
                Long x = operations[0].getBody().getCreateAccountOp().getStartingBalance().getInt64();
                // The starting balance uses the same seven implied decimals, so 1000000000 becomes
                // 100.0.
                starting_balance = x.doubleValue() / 10000000;
                initial_balance = (float) starting_balance;
            }

        }

    }

    /**
     * Takes characters 0–4, 5–7 and 8–10 of a "yyyy-MM-dd…" string and returns them as
     * "dd-MM-yyyy". Input shorter than ten characters throws StringIndexOutOfBoundsException.
     */
    public String DateConvert(String data){
        String year,month,day;
        year = data.substring(0, 4);
        month = data.substring(5, 7);
        day = data.substring(8, 10);
        return day + "-" + month + "-" + year;
    }

    /**
     * The task writes into slot 1 of Loading and into currentprice when it ends.
     */
    public void startGettingCurrentXlmPrice(){
        GetXlmCurrentPrice task = new GetXlmCurrentPrice();
        task.execute();
    }

    /**
     * Builds the send-method popup. The confirm button stays disabled until one of the three rows
     * is tapped. Each row sets its own flag, clears the other two and resets the other rows'
     * icons.
     */
    public void ShowPopup(View v){
        myDialog.setContentView(R.layout.custompopup);

        LinearLayout linearLayoutQR = myDialog.findViewById(R.id.linearLayoutSendQR);
        LinearLayout linearLayoutAddress = myDialog.findViewById(R.id.linearLayoutAddress);
        LinearLayout linearLayoutContact = myDialog.findViewById(R.id.linearLayoutSendContact);
        ImageView toContact = myDialog.findViewById(R.id.toContactOnPopUp);
        ImageView address = myDialog.findViewById(R.id.address);
        ImageView qrcode = myDialog.findViewById(R.id.qrcode);
        TextView txtclose = myDialog.findViewById(R.id.txtclose);
        txtclose.setText("X");
        Button choose_method = myDialog.findViewById(R.id.choose_method);
        choose_method.setEnabled(false);
        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });

        linearLayoutAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddressSelected = true;
                QrSelected = false;
                ContactSelected = false;
                qrcode.setBackgroundResource(R.drawable.ic_baseline_qr_code_24);
                choose_method.setBackgroundResource(R.drawable.selecte_address_button);
                toContact.setBackgroundResource(R.drawable.ic_baseline_people_outline_24);
                choose_method.setEnabled(true);
                choose_method.setText("Address");


            }
        });

        linearLayoutQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QrSelected = true;
                AddressSelected = false;
                ContactSelected=false;
                choose_method.setBackgroundResource(R.drawable.selected_qr_2);
                address.setBackgroundResource(R.drawable.wallet_sendaddress);
                toContact.setBackgroundResource(R.drawable.ic_baseline_people_outline_24);
                choose_method.setEnabled(true);
                choose_method.setText("Scan QR");
            }
        });

        linearLayoutContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddressSelected = false;
                QrSelected = false;
                ContactSelected=true;
                choose_method.setBackgroundResource(R.drawable.selected_contact_button);
                address.setBackgroundResource(R.drawable.wallet_sendaddress);
                qrcode.setBackgroundResource(R.drawable.ic_baseline_qr_code_24);
                choose_method.setEnabled(true);
                choose_method.setText("Contact");

            }
        });

        choose_method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(AddressSelected){
                    Intent intent = new Intent(AccountDetails.this, SendWithAddress.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }else if(QrSelected){
                    Intent intent = new Intent(AccountDetails.this, SendWithQrCode.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }else{
                    Intent intent = new Intent(AccountDetails.this, SendToContactNew.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }
            }
        });



        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();


    }
    /**
     * Goes through Float.toString so that the decimal text of the float is rounded rather than its
     * exact binary value; for example round(2.345f, 2) gives 2.35 with HALF_UP.
     */
    public static BigDecimal round(float d,int decimalPlace) {

        return new BigDecimal(Float.toString(d)).setScale(decimalPlace, RoundingMode.HALF_UP);
    }


    /**
     * Shares the contacts file through a content URI. The authority passed to FileProvider must
     * match a provider declared for this app, and the read grant lets the receiving app open the
     * URI.
     */
    public void exportContacts(){

        File file = new File(getFilesDir(), contactsNFT);
        Uri path = FileProvider.getUriForFile(AccountDetails.this,"com.myapplication.acc_viewer",new File(file.getPath()));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "Contacts");
        intent.putExtra(Intent.EXTRA_STREAM, path);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("text/plain");

        startActivity(intent);


    }

    /**
     * Returns only the first line of the file in the app's files directory, or null when the file
     * is empty; it throws when the file is missing.
     */
    public String ReadFile(String filename) throws IOException {

        File file = new File(getFilesDir(), filename);

        BufferedReader br = new BufferedReader(new FileReader(file));
        String line;
        line = br.readLine();
        br.close();


        return line;


    }


    /**
     * ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits the picker to documents that can be
     * opened as a stream, which onActivityResult relies on.
     */
    public void launchImport(){

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/*");
        startActivityForResult(intent, request_code);


    }

    /**
     * Merges the picked text file into the contact list. For example, a file with "a\nb\n" splits
     * into "a" and "b", because split drops trailing empty strings. The LinkedHashSet keeps the
     * existing contacts first, in their order, and drops any line already present. The merged list
     * then replaces the contacts file.
     */
    @Override
    public void onActivityResult(final int requestcode, final int resultcode, final Intent uriData) {
        super.onActivityResult(requestcode, resultcode, uriData);



        if (requestcode == request_code && resultcode == Activity.RESULT_OK) {

            Uri uri = null;

            if (uriData != null) {

                uri = uriData.getData();

            }
            try {


                InputStream inputStream = getContentResolver().openInputStream(uri);

                StringWriter writer = new StringWriter();
                IOUtils.copy(inputStream, writer, StandardCharsets.UTF_8);
                inputStream.close();
                String result = writer.toString();
                String[] result1 = result.split("\n");

                ContactsImported.addAll(Arrays.asList(result1));

                Set<String> set = new LinkedHashSet<>(ContactList);
                set.addAll(ContactsImported);

                ArrayList<String> combinedList = new ArrayList<>(set);
                ContactList = combinedList;

                String content = ArrayToList(combinedList);
                WriteFile(contactsNFT,content);

                Toast.makeText(this, " Your contacts have been imported successfully ! ", Toast.LENGTH_SHORT).show();


            } catch (FileNotFoundException e) {

                Toast.makeText(this, " The contacts could not be imported successfully ! ", Toast.LENGTH_SHORT).show();

                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }


    }

    /**
     * Puts a newline after every element, so ["a","b"] becomes "a\nb\n" and an empty list becomes
     * "".
     */
    public String ArrayToList(ArrayList<String> Arraylist){
        String x1= "";
        for(int i=0;i < Arraylist.size(); i++){
            x1 += Arraylist.get(i) + "\n";

        }

        return x1;
    }

    /**
     * MODE_PRIVATE replaces the whole file rather than appending, so callers pass the full content
     * each time.
     */
    public void WriteFile(String filename,String x1) throws IOException {



        FileOutputStream fos  = openFileOutput(filename, Context.MODE_PRIVATE);
        fos.write(x1.getBytes());
        fos.close();

    }

    /**
     * Removes lines that are empty or that start with neither a letter nor a digit, then writes
     * the remaining list back to the contacts file.
     */
    public void CleanContactList(){

        for(int c = 0; c < ContactList.size(); c++){

            String results = ContactList.get(c);

            if(results.isEmpty() || Character.isLetter(results.charAt(0))==false && Character.isDigit(results.charAt(0))==false) {

                // The post-decrement steps c back, so the element that shifts into this index is
                // checked too. For ["", "Ann"], "" is removed, c becomes -1, and the loop then
                // checks "Ann" at index 0.
                ContactList.remove(c--);

            }

        }
        String content = ArrayToList(ContactList);
        try {
            WriteFile(contactsNFT,content);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    public void startGettingTransAsJson(){
        GetTransactionsAsJSON task = new GetTransactionsAsJSON();
        task.execute();

    }

    /**
     * Turns an ISO-like "…T…Z" time into "yyyy-MM-dd HH:mm:ss". The parsed clock time is treated
     * as being at offset -03:00 and then shifted to UTC, which adds three hours; for example
     * 22:30:00 becomes 01:30:00 of the next day.
     */
    public String DateConvertHourMinutes(String data){

        String x = data.replace("T", " ");
        String y = x.replace("Z", "");



        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime ldt = LocalDateTime.parse(y, formatter);

        ZonedDateTime zonedMinus3 = ZonedDateTime.of(ldt, ZoneId.of("-03:00"));

        ZonedDateTime zonedUTC = zonedMinus3.withZoneSameInstant(ZoneId.of("UTC"));

        LocalDateTime ldtUTC = zonedUTC.toLocalDateTime();


        return ldtUTC.format(formatter);

    }
    /**
     * The one-element array lets the anonymous listener store the token, because captured locals
     * must be effectively final. The listener runs only when the Firebase task succeeds, and the
     * method returns whatever the array holds at the moment it returns.
     */
    private String getToken(){
        final String[] resultat = {"naspa"};
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener( new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        Log.e("Token", instanceIdResult.getToken());
                        resultat[0] = instanceIdResult.getToken();
                    }
                });

        return resultat[0];

    }

    private void getTrustlines() {

        LoadTrustlinesAsync task = new LoadTrustlinesAsync();
        task.execute(keyPair.getAccountId());

    }

    /**
     * getFileStreamPath resolves the name in the same files directory that ReadFile and WriteFile
     * use.
     */
    public boolean fileExist(String fname){
        File file = getBaseContext().getFileStreamPath(fname);
        return file.exists();
    }




    /**
     * Reads the installed version name from the package manager.
     */
    private String checkAppVersion() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo = null;

        try {
            pInfo = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        return pInfo.versionName;
    }






    //--------------------------------------------ASYNC TASKS-------------------------------------------


    // fetches the latest published app version
    private class CheckAppVersion extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url("http://app-updates.example/api/")
                    .get()
                    .build();
            Response response = null;

            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                String responseBody = response.body().string();
                System.out.println(responseBody);
                return new JSONObject(responseBody).getString("vers");
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                return "fail";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The version text is replaced only when a value was found, so the installed version
            // stays on screen otherwise.
            if (!s.equals("fail")) {
                version.setText("Version: " + s);
            }
        }
    }


    // Async task to get the latest operations as json format and collect the path payments among them

    private class GetTransactionsAsJSON extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {

            publishProgress();
            OkHttpClient client = new OkHttpClient();
            Request request = null;
            Response response = null;

            request = new Request.Builder()
                    .url("https://horizon.stellar.org/accounts/" + keyPair.getAccountId() + "/operations?limit=200&order=desc&include_failed=false")
                    .get()
                    .build();

            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            try {
                String responseBody = response.body().string();

                JSONObject obj = new JSONObject(responseBody);

                JSONObject embedded = obj.getJSONObject("_embedded");

                JSONArray records = embedded.getJSONArray("records");

                // A JSONException on any record ends the loop, so later records are not collected.
                // Only one page of up to 200 newest operations is read, and matches are appended
                // to the static PathPayments, which onCreate clears.
                for(int i =0 ; i < records.length() ; i++ ){

                    JSONObject details = records.getJSONObject(i);
                    String type  =  details.getString("type");
                    if(type.equals("path_payment_strict_send")){



                        String amount_received= details.getString("amount");
                        String to = details.getString("to");
                        String from = details.getString("from");

                        String asset_type = details.getString("asset_type");
                        String created_at = details.getString("created_at");

                        String date = DateConvertHourMinutes(created_at);

                        String received_asset;

                        // A native asset has no asset_code field, so it is named "XLM" directly
                        // instead of being read from the record.
                        if(asset_type.equals("native")){
                            received_asset = "XLM";
                        }else{
                            received_asset = details.getString("asset_code");
                        }

                        String source_asset_type = details.getString("source_asset_type");
                        String sent_asset;

                        if(source_asset_type.equals("native")){
                            sent_asset = "XLM";
                        }else{
                            sent_asset = details.getString("source_asset_code");
                        }
                        String amount_sent = details.getString("source_amount");

                        PathPaymentModel1 obj1 = new PathPaymentModel1(sent_asset,received_asset,amount_sent,amount_received,to,from,date);

                        PathPayments.add(obj1);

                    }

                }

            } catch (IOException | JSONException e) {
                e.printStackTrace();

            }


            return null;
        }

    } // end of async task to get latest transactions


    @SuppressLint("StaticFieldLeak")
    private class GetXlmCurrentPrice extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... strings) {

            publishProgress();
            OkHttpClient client = new OkHttpClient();
            Request request = null;
            Response response = null;

            request = new Request.Builder()
                    .url("https://coingecko.p.rapidapi.com/simple/price?ids=stellar%2Cethereum%2Cbitcoin%2Cripple%2Cakoin&vs_currencies=usd")
                    .get()
                    .addHeader("x-rapidapi-key", "YOUR_RAPIDAPI_KEY")
                    .addHeader("x-rapidapi-host", "coingecko.p.rapidapi.com")
                    .build();
            // Starts as a non-null value so the catch block can compare it even when the request
            // failed before any body was read.
            String responseBody = "a";
            try {
                 response = client.newCall(request).execute();
                 responseBody = response.body().string();
                System.out.println("Preturi curente monede" + responseBody);

                JSONObject reader = new JSONObject(responseBody);

                JSONObject stellar = reader.getJSONObject("stellar");
                String price = stellar.getString("usd");

                JSONObject ethereum = reader.getJSONObject("ethereum");
                String eth_price = ethereum.getString("usd");

                JSONObject bitcoin = reader.getJSONObject("bitcoin");
                String btc_price = bitcoin.getString("usd");


                JSONObject ripple = reader.getJSONObject("ripple");
                String xrp_price = ripple.getString("usd");

                JSONObject akoin = reader.getJSONObject("akoin");
                String akn_price = akoin.getString("usd");



                // Stored in the same order as the four assets onCreate puts in trustlinesList.
                altcoinsPrices.add(eth_price);
                altcoinsPrices.add(btc_price);
                altcoinsPrices.add(xrp_price);
                altcoinsPrices.add(akn_price);


                return price;


            } catch (IOException | JSONException e) {

                System.out.println(responseBody);
                // Only when the body is exactly this text is the last saved price read back from
                // the ultimulPret file; any other failure yields "1.0".
                if(responseBody.equals("error code: 1015")) {

                    System.out.println("error code e 1015 toata ziua ");

                    if (fileExist(ultimulPret)) {

                        try {

                            System.out.println("fisierul exista");
                            return ReadFile(ultimulPret);

                        } catch (IOException e1) {

                            System.out.println("returnez 1.0");
                            return "1.0";

                        }

                    } else {

                        return "1.0";

                    }
                    }else{

                    return "1.0";

                }

            }

        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }

        /**
         * Runs on the main thread. A real price is shown and saved to the ultimulPret file for
         * later fallback. The "1.0" failure value is still written to slot 1, so the observer
         * shows "Unavailable" once the balance is in.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


            if (s.equals("1.0")) {

                currentprice.setText("Couldn't load current XLM price");

            } else {
                currentprice.setText("1 XLM = $" + s);
                try {


                    WriteFile(ultimulPret,s);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            price = Float.parseFloat(s);

            Loading.set(1,s);
            balance_listener.setValue(Loading);

        }

    }

    @SuppressLint("StaticFieldLeak")
    private class LoadTrustlinesAsync extends AsyncTask<String,String,ArrayList<TransactionResponse>> {

        @Override
        protected ArrayList<TransactionResponse> doInBackground(String... strings) {

            Server server = new Server("https://horizon.stellar.org");
            try {
                Page<TransactionResponse> response = server.transactions().forAccount(strings[0]).order(RequestBuilder.Order.DESC).limit(200).execute();
                trustlinesHistory = response.getRecords();
                return response.getRecords();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }



    //-----------------------------------------------------------------------------------------------------------------






    private static class LoadTransactionsAsync extends AsyncTask<String,String,ArrayList<TransactionResponse>> {
        private WeakReference<AccountDetails> activityWeakReference;


        LoadTransactionsAsync(AccountDetails activityContext) {
            activityWeakReference = new WeakReference<>(activityContext);

        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);


            AccountDetails activity = activityWeakReference.get();

            if (activity == null || activity.isFinishing()) {

                return;
            }

        }

        @Override
        protected ArrayList<TransactionResponse> doInBackground(String... strings) {

            Server server = new Server("https://horizon.stellar.org");
            try {
                Page<TransactionResponse> response = server.transactions().forAccount(strings[0]).order(RequestBuilder.Order.DESC).limit(200).execute();
                transactions = response.getRecords();


                // This second request leaves the order at the server's default and fetches a
                // single record, stored in firstTransactions.
                Page<TransactionResponse> response1 = server.transactions().forAccount(strings[0]).limit(1).execute();
                firstTransactions = response1.getRecords();
                return response.getRecords();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<TransactionResponse> transactionResponsePage) {
            super.onPostExecute(transactionResponsePage);


            AccountDetails activity = activityWeakReference.get();

            // null means the transactions could not be loaded, so there is nothing to process.
            if (activity == null || activity.isFinishing() || transactionResponsePage == null) {

                return;
            }
            activity.CreateTransactionOjects();

        }
    }//=====================Async task loadTransactions=============================

    /**
     * Two-slot list shared by the balance and price tasks; onCreate clears it and puts in the
     * markers "a" and "b" before either task starts.
     */
    static ArrayList<String> Loading = new ArrayList<>();

    /**
     * setValue is called only from onCreate and from onPostExecute methods, which all run on the
     * main thread as setValue requires.
     */
    static  MutableLiveData<ArrayList<String>> balance_listener = new MutableLiveData<>();

    /**
     * Loads the account from Horizon, returns its native balance text, and rebuilds
     * user_trustlines with one entry per balance line.
     */
    private static class LoadBalanceAsync extends AsyncTask<KeyPair,String,String> {
        // Weak reference to avoid memory leak
        private WeakReference<AccountDetails> activityReference;
        LoadBalanceAsync(AccountDetails contextActivity){
            activityReference = new WeakReference<>(contextActivity);
        }
        @Override
        protected String doInBackground(KeyPair... keyPairs) {
            // This text stays in the balance view until onPostExecute replaces it with the loaded
            // balance, or with a failure text when none could be loaded.
            publishProgress("Connecting to server...");
            Server server = new Server("https://horizon.stellar.org");
            AccountResponse account = null;
            try {
                account = server.accounts().account(keyPairs[0].getAccountId());
            } catch (IOException | ErrorResponse e) {
                System.out.println("Account doesn't exist");
                e.printStackTrace();
                // null tells onPostExecute that no balance could be loaded.
                return null;
            }
            String xlmb = "";
            // Cleared before the balances are added, so each run leaves only the current account's
            // lines.
            user_trustlines.clear();
            AccountResponse.Balance [] balances = account.getBalances();
            for(AccountResponse.Balance balance : balances){

                if(balance.getAssetType().equals("native")) {
                    the_account_balance = balance.getBalance();
                    xlmb = balance.getBalance();

                    // The native balance has no code or issuer in the response, so it gets the
                    // fixed code "XLM" and is marked as authorized.
                    TrustlineClass obj = new TrustlineClass("XLM","..","90000",balance.getBalance(),true);
                    user_trustlines.add(obj);


                }
                else {
                    // Asset code and issuer come back as Optionals and become null when they are
                    // absent.
                    TrustlineClass obj = new TrustlineClass(balance.getAssetCode().orElse(null),balance.getAssetIssuer().orElse(null),"90000",balance.getBalance(),balance.getAuthorized());

                    user_trustlines.add(obj);
                }
            }
            return xlmb;
        }
        /**
         * Runs on the main thread, so it may set the view text that doInBackground passes through
         * publishProgress.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Get a strong reference
            AccountDetails activity = activityReference.get();

            if (activity == null || activity.isFinishing()) {

                return;
            }
            activity.xlm_balance.setText(values[0]);

        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            // Get a strong reference
            AccountDetails activity = activityReference.get();

            if (activity == null || activity.isFinishing()) {

                return;
            }
            // Returns before touching Loading, so slot 0 keeps "a" and the observer never computes
            // a value; the wallet value text is therefore set here directly.
            if (aVoid == null) {
                activity.xlm_balance.setText("Couldn't load XLM balance");
                activity.walletvalue.setText("Unavailable");
                return;
            }
            activity.balanceUSER = Float.parseFloat(aVoid);

            // Slot 0 is filled only with a loaded balance, which together with a filled slot 1
            // lets the observer compute the wallet value.
            Loading.set(0,aVoid);
            balance_listener.setValue(Loading);

            activity.xlm_balance.setText("XLM Balance: " + aVoid);

        }
    }


}
