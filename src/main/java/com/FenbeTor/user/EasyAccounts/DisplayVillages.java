/*
 * Lists the distinct locations (Gov values) in the current firm's Customers table and opens an
 * account list for the tapped one. The target depends on the stored ShowBalanceRecycler flag: 1
 * opens AccountsListViewActivity, otherwise DisplayMessageActivity, and each receives the location
 * as the "Name" extra. Tables are picked by the global firm ID, with 0 meaning the unsuffixed
 * table. Banner ads load only for non-premium users.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class DisplayVillages extends AppCompatActivity implements View.OnClickListener{

    /**
     * The click handler reads this list by position, so it must stay the same list the adapter
     * shows.
     */
    ArrayList<String> villages;

    Button buttonSummaryByLocation;
    TextView textViewOrgNameVillageList;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_villages);
        ListView test = (ListView)findViewById(R.id.LvAllVilages);

        buttonSummaryByLocation = (Button)findViewById(R.id.btnSummaryByLocationDisplayVillages);

        textViewOrgNameVillageList = (TextView) findViewById(R.id.tvOrgHeaderVillageList);
        if (!((MyApplication) this.getApplication()).getGlobalFirmName().isEmpty()) {
            textViewOrgNameVillageList.setText(((MyApplication) this.getApplication()).getGlobalFirmName());
        } else {
            textViewOrgNameVillageList.setVisibility(View.GONE);
        }

        villages = new ArrayList<String>();
        // getAllVillageExistance also creates the Customers table, so it must run before
        // getAllVillageItems queries it.
        if(getAllVillageExistance()) {
            villages = getAllVillageItems();

            ArrayList<String> allVillages = villages;

            ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, allVillages);
            test.setAdapter(arrayAdapter);

            test.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                    String item = villages.get(position);
                    Toast.makeText(getApplicationContext(), "Location Selected : " + item, Toast.LENGTH_LONG).show();

                    // The setting is read on every tap, so a changed flag takes effect without
                    // reopening this screen.
                    if(CheckShowBalanceSetting()) {
                        Intent intent = new Intent(DisplayVillages.this, AccountsListViewActivity.class);
                        intent.putExtra("Name", item);
                        startActivity(intent);

                    }else{
                        Intent intent = new Intent(DisplayVillages.this, DisplayMessageActivity.class);
                        intent.putExtra("Name", item);
                        startActivity(intent);
                    }
                }
            });
        }else {
            // Without customers there are no locations to summarise, so the summary button is
            // hidden.
            buttonSummaryByLocation.setVisibility(View.INVISIBLE);
        }


        mAdView=(AdView) findViewById(R.id.adView);
        if(!((MyApplication) this.getApplication()).isGlobalPremiumUser()) {
            // The test-device ID comes from string resources and is attached to every ad request
            // built here.
            AdRequest request = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device)).build();
            mAdView.loadAd(request);
        }else {
            // Premium users get the ad view hidden and shrunk to 1 pixel high, so it takes almost
            // no layout space.
            mAdView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = mAdView.getLayoutParams();
            params.height = 1;
            mAdView.setLayoutParams(params);
        }

        buttonSummaryByLocation.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view==buttonSummaryByLocation){
            Intent intent = new Intent(DisplayVillages.this, SummaryByLocationActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Returns true only when the first row of ShowBalanceRecycler holds 1. On first use it creates
     * the table and seeds it with 0, so later calls find a row.
     */
    public boolean CheckShowBalanceSetting(){
        boolean isShowBalance = false;

        SQLiteDatabase database =
                openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS ShowBalanceRecycler(isActive INTEGER);");
        Cursor cs = database.rawQuery("Select isActive from ShowBalanceRecycler",null);

        if(cs.getCount()>0) {

            cs.moveToFirst();
            int isShowBalanceDB = cs.getInt(0);
            cs.close();

            if(isShowBalanceDB == 1){
                isShowBalance = true;
                database.close();
                return isShowBalance;
            }
        }else{
            database.execSQL("CREATE TABLE IF NOT EXISTS ShowBalanceRecycler(isActive INTEGER);");
            cs.close();
            database.execSQL("INSERT INTO ShowBalanceRecycler (isActive) VALUES('0');");
        }

        database.close();
        return isShowBalance;
    }

    /**
     * True when the firm's Customers table has any row; a customer with a null Gov still counts,
     * because DISTINCT keeps a single null group.
     */
    public boolean getAllVillageExistance(){
        boolean AllAccountExistance = false;
        SQLiteDatabase customerDB = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);

        if(((MyApplication) DisplayVillages.this.getApplication()).getGlobalFirmIDSelected() ==0) {
            customerDB.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
            Cursor cs = customerDB.rawQuery("Select Distinct Gov from Customers ORDER BY 1",null);
            if(cs.getCount()>0) {
                AllAccountExistance = true;
            }
            cs.close();
        }else{
            customerDB.execSQL("CREATE TABLE IF NOT EXISTS Customers"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+"(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
            Cursor cs = customerDB.rawQuery("Select Distinct Gov from Customers"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " ORDER BY 1",null);
            if(cs.getCount()>0) {
                AllAccountExistance = true;
            }
            cs.close();
        }
        customerDB.close();
        return AllAccountExistance;
    }

    /**
     * Returns each distinct Gov value in sorted order; a null Gov comes back as a null entry in
     * the list.
     */
    public ArrayList getAllVillageItems() {

        ArrayList<String> listName = new ArrayList<String>();
        SQLiteDatabase customerDB = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        if(((MyApplication) DisplayVillages.this.getApplication()).getGlobalFirmIDSelected()==0) {
            Cursor cs = customerDB.rawQuery("Select Distinct Gov from Customers ORDER BY 1", null);

            if (cs.getCount() > 0) {
                while (cs.moveToNext()) {

                    String username = cs.getString(cs.getColumnIndex("Gov"));
                    listName.add(username);
                }
            }
            cs.close();
        }else {
            Cursor cs = customerDB.rawQuery("Select Distinct Gov from Customers" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " ORDER BY 1", null);

            if (cs.getCount() > 0) {

                while (cs.moveToNext()) {
                    String username = cs.getString(cs.getColumnIndex("Gov"));
                    listName.add(username);
                }
            }
            cs.close();
        }
        customerDB.close();
        return listName;
    }

    /**
     * Back always opens MainActivity and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(DisplayVillages.this, MainActivity.class);

        startActivity(intent);
        finish();
    }
}
