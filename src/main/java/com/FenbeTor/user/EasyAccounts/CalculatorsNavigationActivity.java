/*
 * Shows a menu of tools, each button opening one activity, plus a banner ad for users who are not
 * premium. onCreate looks up the buttons, chooses whether to show the ad from the application
 * object's premium flag, and registers this activity as the one click handler. onClick matches the
 * clicked view by identity to pick the activity to start.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class CalculatorsNavigationActivity extends AppCompatActivity implements View.OnClickListener {
    Button buttonTaxCalc, buttonDueDateCalc, buttonChartCalc, buttonInvoiceNavigation, buttonReceiptCalc,
            buttonMultiAcTransaction, buttonRecurringTransaction, buttonSavedRecurringTransactions;
    /**
     * Loaded only for non-premium users and set to GONE otherwise, so for premium users it takes
     * no layout space.
     */
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculators_navigation);

        // buttons
        buttonTaxCalc = (Button) findViewById(R.id.btnTaxCalcNav);
        buttonDueDateCalc = (Button) findViewById(R.id.btnDueCalcNav);
        buttonChartCalc = (Button) findViewById(R.id.btnChartCalcNav);
        buttonInvoiceNavigation = (Button) findViewById(R.id.btnInvoiceCalcNav);
        buttonReceiptCalc = (Button) findViewById(R.id.btnReceiptCalcNav);
        buttonMultiAcTransaction = (Button) findViewById(R.id.btnMultiAcTransactionCalcNav);
        buttonRecurringTransaction = (Button) findViewById(R.id.btnRecurringTransactionCalcNav);
        buttonSavedRecurringTransactions = (Button) findViewById(R.id.btnSavedRecurringTransactionCalcNav);


        // Ads
        mAdView = (AdView) findViewById(R.id.adView);
        // The cast requires MyApplication to be the application class declared for the app;
        // otherwise it throws ClassCastException.
        MyApplication myApplication = (MyApplication) getApplication();
        if (!myApplication.isGlobalPremiumUser()) {
            // The device id held in the string resources is registered as a test device, so that
            // device is served test ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.test_device))
                    .build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }


        buttonTaxCalc.setOnClickListener(this);
        buttonDueDateCalc.setOnClickListener(this);
        buttonChartCalc.setOnClickListener(this);
        buttonInvoiceNavigation.setOnClickListener(this);
        buttonReceiptCalc.setOnClickListener(this);
        buttonMultiAcTransaction.setOnClickListener(this);
        buttonRecurringTransaction.setOnClickListener(this);
        buttonSavedRecurringTransactions.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == buttonTaxCalc) {
            // Each target is started without extras and this menu is not finished, so it stays on
            // the back stack beneath the opened tool.
            Intent intent = new Intent(CalculatorsNavigationActivity.this, TacCalcActivity.class);
            startActivity(intent);
        } else if (v == buttonDueDateCalc) {
            Intent intent = new Intent(CalculatorsNavigationActivity.this, RemindersActivity.class);
            startActivity(intent);
        } else if (v == buttonChartCalc) {
            Intent intent = new Intent(CalculatorsNavigationActivity.this, ChartsActivity.class);
            startActivity(intent);
        } else if (v == buttonInvoiceNavigation) {
            Intent intent = new Intent(CalculatorsNavigationActivity.this, LCActivity.class);
            startActivity(intent);
        } else if (v == buttonReceiptCalc) {
            Intent intent = new Intent(CalculatorsNavigationActivity.this, CashVoucherActivity.class);
            startActivity(intent);
        } else if (v == buttonMultiAcTransaction) {
            Intent intent = new Intent(CalculatorsNavigationActivity.this, MultiAcTransactionActivity.class);
            startActivity(intent);
        } else if (v == buttonRecurringTransaction) {
            Intent intent = new Intent(CalculatorsNavigationActivity.this, DefineRecurringTransactionActivity.class);
            startActivity(intent);
        } else if (v == buttonSavedRecurringTransactions) {
            Intent intent = new Intent(CalculatorsNavigationActivity.this, ListRecurringTransactionActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts MainActivity and finishes this menu instead of relying on the back stack.
        startActivity(new Intent(CalculatorsNavigationActivity.this, MainActivity.class));
        finish();
    }
}
