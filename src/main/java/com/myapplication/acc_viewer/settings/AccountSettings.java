/*
 * Settings screen that lists seven fixed entries in a RecyclerView and offers a navigation drawer
 * to reach the wallet, send, receive and transaction screens. onCreate builds the rows through
 * getMyList and hands them to MyAdapter along with this activity. It then wires the menu icon to
 * open the drawer and registers this activity as the drawer's item listener.
 */
package com.myapplication.acc_viewer.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.AccountDetails;
import com.myapplication.acc_viewer.main_content.Receive;
import com.myapplication.acc_viewer.main_content.TransactionsNew;
import com.myapplication.acc_viewer.models.Model;
import com.myapplication.acc_viewer.send.SendToContactNew;
import com.myapplication.acc_viewer.send.SendWithAddress;
import com.myapplication.acc_viewer.send.SendWithQrCode;

import java.util.ArrayList;

public class AccountSettings extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The adapter gets both a context and this activity, and it decides how each row responds to
     * taps.
     */
    MyAdapter myAdapter;
    RecyclerView recyclerView;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountsettings);




        recyclerView = findViewById(R.id.recyclerView);

        // A vertical LinearLayoutManager stacks the rows in a single column.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // getMyList builds a new list on each call, and the adapter receives the rows in the order
        // they were added.
        myAdapter = new MyAdapter(this,getMyList(),AccountSettings.this);
        recyclerView.setAdapter(myAdapter);



        // Declared final so the click listener below can capture it.
        final DrawerLayout drawerLayout = findViewById(R.id.drawerLayoutSettings);
        View view = findViewById(R.id.imageMenuSettings);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        NavigationView navigationView = findViewById(R.id.navigationViewSettings);
        // A null tint list keeps each menu icon's own colours instead of the drawer's default
        // tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
    }


    /**
     * Builds the seven settings rows in display order, each Model holding a title, a description
     * and a drawable id. m points to a fresh Model for each row, because adding one reused object
     * would fill every slot with the same row.
     */
    private ArrayList<Model> getMyList() {
        ArrayList<Model> models = new ArrayList<>();
        Model m = new Model();
        m.setTitle("Stellar Account");
        m.setDescription("Don't show your secret seed to anyone");
        m.setImg(R.drawable.setting_icon1);
        models.add(m);

        m = new Model();
        m.setTitle("Transactions");
        m.setDescription("Payments statistics");
        m.setImg(R.drawable.setting_icon2);
        models.add(m);



        m = new Model();
        m.setTitle("PIN code");
        m.setDescription("Change your PIN code");
        m.setImg(R.drawable.setting_icon3);
        models.add(m);


        m = new Model();
        m.setTitle("Manage Contacts");
        m.setDescription("Using contacts makes it easier to trade with your friends or NFT providers.");
        m.setImg(R.drawable.user_connect);
        models.add(m);


        m = new Model();
        m.setTitle("App Version");
        m.setDescription("Click the button bellow to verify the latest version of the app");
        m.setImg(R.drawable.update_icon);
        models.add(m);

        m = new Model();
        m.setTitle("Get in touch");
        m.setDescription("Let us know if you had any problem using the app.");
        m.setImg(R.drawable.setting_icon5);
        models.add(m);





        m = new Model();
        m.setTitle("Donate");
        m.setDescription("This app is free to use for everyone. Select any of the options below if you want to support us !");
        m.setImg(R.drawable.setting_icon6);
        models.add(m);

        return models;
    }

    /**
     * Each matching menu id starts its screen with a fade. The ids are tested with separate ifs,
     * but at most one can equal the item's id. Returning false leaves the item unmarked as
     * selected, and nothing here closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.menuWallet)
        {
            startActivity(new Intent(AccountSettings.this, AccountDetails.class));
            AccountSettings.this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        }
        if(id == R.id.menuSendQr)
        {

            startActivity(new Intent(AccountSettings.this, SendWithQrCode.class));
            AccountSettings.this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        }
        if(id == R.id.menuSendAddress)
        {

            startActivity(new Intent(AccountSettings.this, SendWithAddress.class));
            AccountSettings.this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);

        }
        if(id == R.id.menuSendContact)
        {

            startActivity(new Intent(AccountSettings.this, SendToContactNew.class));
            AccountSettings.this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        }
        if(id == R.id.menuReceive)
        {

            startActivity(new Intent(AccountSettings.this, Receive.class));
            AccountSettings.this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        }
        if(id == R.id.menuTransactions)
        {

            startActivity(new Intent(AccountSettings.this, TransactionsNew.class));
            AccountSettings.this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        }


        return false;
    }
}
