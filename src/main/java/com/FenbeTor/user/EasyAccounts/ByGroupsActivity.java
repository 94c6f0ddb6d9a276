/*
 * Menu screen that opens account lists filtered by balance group, or the custom-group screens.
 * Creditors, Debtors and Nill each start AcListByGroupsActivity with that word in the "Group"
 * extra. Listing and creating custom groups start their own screens, but only when the selected
 * firm ID is 0; otherwise a message is shown. Ads load unless the user is premium, and Back always
 * returns to a new MainActivity.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ByGroupsActivity extends AppCompatActivity implements View.OnClickListener{

    Button buttonCreditors, buttonDebtors,buttonNillAccounts,buttonCustomGroups,buttonCreateNewGroup;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_by_groups);

        buttonNillAccounts = (Button)findViewById(R.id.btnNills);
        buttonCreditors = (Button) findViewById(R.id.btnCreditors);
        buttonDebtors = (Button) findViewById(R.id.btnDebtors);
        buttonCreateNewGroup = (Button) findViewById(R.id.btnCreateNewGroup);
        buttonCustomGroups = (Button) findViewById(R.id.btnCustomGroups);

        mAdView =  findViewById(R.id.adView);

        // For premium users the ad view is hidden and shrunk to 1 pixel high, because INVISIBLE
        // alone would still leave its full space in the layout.
        if (!((MyApplication) this.getApplication()).isGlobalPremiumUser()) {

            Resources resource = getResources();
            String stringValue = resource.getString(R.string.test_device);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(stringValue)
                    .build();

            mAdView.loadAd(adRequest);
        }
        else
        {
            mAdView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = mAdView.getLayoutParams();
            params.height = 1;
            mAdView.setLayoutParams(params);
        }

        buttonDebtors.setOnClickListener(this);
        buttonCreditors.setOnClickListener(this);
        buttonNillAccounts.setOnClickListener(this);
        buttonCustomGroups.setOnClickListener(this);
        buttonCreateNewGroup.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        if (view==buttonCreditors)
        {
            Intent intent = new Intent(this, AcListByGroupsActivity.class);
            // The group is passed only as this string under the "Group" key; the three
            // balance-group buttons differ in nothing else.
            intent.putExtra("Group","Creditors");
            startActivity(intent);
        }

        else if (view==buttonDebtors)
        {
            Intent intent = new Intent(this, AcListByGroupsActivity.class);
            intent.putExtra("Group","Debtors");
            startActivity(intent);
        }
        else if (view == buttonNillAccounts)
        {
            Intent intent = new Intent(this, AcListByGroupsActivity.class);
            intent.putExtra("Group","Nill");
            startActivity(intent);
        }
        else if (view==buttonCustomGroups)
        {
            // Firm ID 0 is treated as the primary firm, as the message in the other branch states;
            // other firms cannot open the custom group list.
            if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected()==0) {
                Intent intent = new Intent(this, CustomGroupListActivity.class);
                startActivity(intent);
            }
            else
            {
                Toast.makeText(this,"Option Currently available only for primary firm!",Toast.LENGTH_SHORT).show();
            }
        }
        else if (view==buttonCreateNewGroup)
        {
            // Creating a group is limited to firm 0 by the same check as listing custom groups.
            if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected()==0) {
                Intent intent = new Intent(this, CreateGroupActivity.class);
                startActivity(intent);
            }
            else
            {
                Toast.makeText(this,"Option Currently available only for primary firm!",Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onBackPressed() {

        // Back starts MainActivity and finishes this screen, so this screen is not left behind
        // under the main screen.
        Intent i = new Intent(this,MainActivity.class);
        startActivity(i);
        finish();

    }
}
