/*
 * Shows a menu of six summary reports and opens the matching screen when one of its buttons is
 * tapped. onCreate finds the buttons in the layout, sets up the banner ad based on the premium
 * flag held in MyApplication, and then makes this activity the click listener for every button.
 * onClick finds the tapped button by reference and starts the matching activity with an explicit
 * Intent that carries no extras.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class NewSummaryNavigationActivity extends AppCompatActivity implements View.OnClickListener
{
    private AdView mAdView;
    Button buttonTrialBalance, buttonMonthlyTransactions, buttonDailyTransaction, buttonMonthlyAnalysis, buttonByLocation, buttonWeeklyTransaction;
    /**
     * The buttons must be found before listeners are attached; a view id missing from the layout
     * would give null and fail at setOnClickListener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_summary_navigation);
        buttonTrialBalance = (Button) findViewById(R.id.btnTrialBalanceNewSummaryNav);
        buttonMonthlyTransactions = (Button) findViewById(R.id.btnMonthlyNewSummaryNav);
        buttonDailyTransaction = (Button) findViewById(R.id.btnDailyNewSummaryNav);
        buttonMonthlyAnalysis = (Button) findViewById(R.id.btnMonthlyAnalysisNewSummaryNav);
        buttonByLocation = (Button) findViewById(R.id.btnByLocationNewSummaryNav);
        buttonWeeklyTransaction = (Button) findViewById(R.id.btnWeeklyNewSummaryNav);

        mAdView = (AdView) findViewById(R.id.adView);
        // Any exception raised while setting up the ad is caught, so the listener setup after this
        // block still runs.
        try {
            if(!((MyApplication)(getApplication())).isGlobalPremiumUser())
            {
                // For non-premium users, builds an AdMob request that names the device from the
                // test_device string resource as a test device, then loads the banner.
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device)).build();
                mAdView.loadAd(adRequest);
            }
            else
            {
                // Premium users: hide the banner and shrink it to 1px
                mAdView.setVisibility(View.INVISIBLE);
                // Changes the existing layout params in place and sets them back so the view lays
                // out again at the new height.
                ViewGroup.LayoutParams params = mAdView.getLayoutParams();
                params.height = 1;
                mAdView.setLayoutParams(params);
            }
        }
        catch(Exception e)
        {
            // The message only shows up if ad setup threw; the screen stays usable either way.
            Toast.makeText(this, "Choose Summary Option!!", Toast.LENGTH_SHORT).show();
        }

        buttonTrialBalance.setOnClickListener(this);
        buttonMonthlyTransactions.setOnClickListener(this);
        buttonDailyTransaction.setOnClickListener(this);
        buttonWeeklyTransaction.setOnClickListener(this);
        buttonMonthlyAnalysis.setOnClickListener(this);
        buttonByLocation.setOnClickListener(this);
    }

    /**
     * Views are compared by identity, so a view that matches none of the six fields does nothing.
     */
    @Override
    public void onClick(View v)
    {
        if (v == buttonTrialBalance)
        {
            Intent intent = new Intent(NewSummaryNavigationActivity.this, Summery.class);
            // This screen stays on the back stack, so pressing Back on the report returns to this
            // menu.
            startActivity(intent);
        }
        else if(v == buttonMonthlyTransactions)
        {
            Intent intent = new Intent(NewSummaryNavigationActivity.this, MonthlyActivity.class);
            startActivity(intent);
        }
        else if(v == buttonByLocation)
        {
            Intent intent = new Intent(NewSummaryNavigationActivity.this, SummaryByLocationActivity.class);
            startActivity(intent);
        }
        else if(v == buttonDailyTransaction)
        {
            Intent intent = new Intent(NewSummaryNavigationActivity.this, DailyTransactionsActivity.class);
            startActivity(intent);
        }
        else if(v == buttonWeeklyTransaction)
        {
            Intent intent = new Intent(NewSummaryNavigationActivity.this, WeeklyActivity.class);
            startActivity(intent);
        }
        else if(v == buttonMonthlyAnalysis)
        {
            Intent intent = new Intent(NewSummaryNavigationActivity.this, MonthlyAnalysisActivity.class);
            startActivity(intent);
        }
    }
}
