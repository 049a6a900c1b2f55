package com.myapplication.acc_viewer.main_content;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.fragments.PathPaymentsFragment;
import com.myapplication.acc_viewer.fragments.TrustlinesFragment;
import com.myapplication.acc_viewer.fragments.XlmTransactionsFragment;

/**
 * The transactions screen, opened from the "Transactions" drawer item: tabs for XLM payments, path
 * payments and trustline history over a ViewPager. The fragments read AccountDetails' static
 * transaction lists and the app's files themselves, so they take no arguments. A back button
 * returns to AccountDetails and another button opens TrustlinesManager.
 */
public class TransactionsNew extends AppCompatActivity {

    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactions_new);

        viewPager = findViewById(R.id.transactionsnew_viewPager);
        TabLayout tabLayout = findViewById(R.id.transactionsnew_tabs);
        ImageView back = findViewById(R.id.transactionsnew_back);
        Button trustlines = findViewById(R.id.transactionsnew_trustlines_manager);

        TransactionsPagerAdapter pagerAdapter = new TransactionsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // All three pages stay alive: PathPaymentsFragment empties AccountDetails.PathPayments once
        // it has drawn them, so a page created a second time would show wrong rows.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Together with the page change listener above, this keeps the tab strip and the pager on
        // the same page in both directions.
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

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_back_to_wallet = new Intent(TransactionsNew.this, AccountDetails.class);
                startActivity(intent_back_to_wallet);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        trustlines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransactionsNew.this, TrustlinesManager.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    /**
     * The pages, one per tab: 0 XLM payments, 1 path payments, 2 trustlines.
     */
    private static class TransactionsPagerAdapter extends PagerAdapter {

        TransactionsPagerAdapter(@NonNull FragmentManager fm, int numOfTabs) {
            super(fm, numOfTabs);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new XlmTransactionsFragment();
                case 1:
                    return new PathPaymentsFragment();
                case 2:
                    return new TrustlinesFragment();
                default:
                    throw new IllegalArgumentException("No tab at position " + position);
            }
        }
    }
}
