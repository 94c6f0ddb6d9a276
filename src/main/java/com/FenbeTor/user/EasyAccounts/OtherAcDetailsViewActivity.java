/*
 * Shows the extra detail entries, each a type and a value, stored for one customer whose name
 * arrives as the "Name" extra. onCreate wires the views and builds the adapter over
 * CustomerOtherDetailsList, and only then calls FetchOtherAcDetails, which fills that same list
 * from SQLite. Tapping a row sends its Id, type and value to EditOtherAcDetailsActivity. The add
 * button opens OtherAcDetailsActivity with just the name. Back returns to the lite or full main
 * screen, depending on the app's global lite mode.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedList;
import java.util.List;

public class OtherAcDetailsViewActivity extends AppCompatActivity implements View.OnClickListener {

    ListView listViewAllDetails;
    Button buttonAddNewDetail;
    TextView textViewCustomerName;
    /**
     * The adapter is built over this same list instance, so rows FetchOtherAcDetails adds here
     * appear once notifyDataSetChanged runs.
     */
    List<OtherDetailsOfCustomer> CustomerOtherDetailsList = new LinkedList<>();
    ArrayAdapter<OtherDetailsOfCustomer> customerDetailsArrayAdapter;
    /**
     * Starts empty and is replaced in onCreate by the "Name" extra; every intent this screen
     * starts passes the name back on.
     */
    String CustomerName = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_ac_details_view);
        CustomerName = getIntent().getStringExtra("Name");

        buttonAddNewDetail = findViewById(R.id.btnAddNewDetailViewDetails);
        listViewAllDetails = findViewById(R.id.lvAllDetailItemsViewDetails);
        textViewCustomerName = findViewById(R.id.tvNameOfCustomerViewDetails);
        textViewCustomerName.setText(CustomerName);

        // getView fills two text fields per row instead of using toString, reusing convertView
        // when the list hands one back and inflating a new row only otherwise.
        customerDetailsArrayAdapter = new ArrayAdapter<OtherDetailsOfCustomer>(OtherAcDetailsViewActivity.this,R.layout.list_other_account_details,CustomerOtherDetailsList)
        {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View itemView = convertView;
                if(itemView == null)
                {
                    itemView = getLayoutInflater().inflate(R.layout.list_other_account_details,parent,false);
                }
                OtherDetailsOfCustomer currentCustomerDetails = CustomerOtherDetailsList.get(position);

                TextView detailType = itemView.findViewById(R.id.tvDetailTypeListDetails);
                detailType.setText(currentCustomerDetails.getDetailType());

                TextView detailValue = itemView.findViewById(R.id.tvDetailValueListDetails);
                detailValue.setText(currentCustomerDetails.getDetailValue());

                return itemView;
            }
        };
        listViewAllDetails.setAdapter(customerDetailsArrayAdapter);
        // Position i indexes the same list the adapter draws from, so it picks out the tapped
        // detail.
        listViewAllDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                OtherDetailsOfCustomer married = CustomerOtherDetailsList.get(i);
                Intent intentAddDetails = new Intent(OtherAcDetailsViewActivity.this,EditOtherAcDetailsActivity.class);
                // The Id is sent as a string, so the edit screen receives a String extra, not an
                // int.
                intentAddDetails.putExtra("Id",String.valueOf(married.getId()));
                intentAddDetails.putExtra("Name",CustomerName);
                intentAddDetails.putExtra("Type",married.getDetailType());
                intentAddDetails.putExtra("Value",married.getDetailValue());
                startActivity(intentAddDetails);
            }
        });

        // Must come after the adapter is assigned, because FetchOtherAcDetails calls
        // notifyDataSetChanged on customerDetailsArrayAdapter.
        FetchOtherAcDetails();




        buttonAddNewDetail.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == buttonAddNewDetail)
        {
            Intent intentAddDetails = new Intent(OtherAcDetailsViewActivity.this,OtherAcDetailsActivity.class);
            intentAddDetails.putExtra("Name",CustomerName);
            startActivity(intentAddDetails);
        }
    }


    /**
     * Appends every stored detail for CustomerName to CustomerOtherDetailsList without clearing it
     * first, then closes the cursor and database.
     */
    public void FetchOtherAcDetails()
    {
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        String sqlQuery = "";
        // Firm ID 0 uses the plain OtherDetails table; any other ID has its own table with the ID
        // appended, e.g. firm 3 reads OtherDetails3. The table is created if missing, so a first
        // visit yields no rows instead of an error.
        if(((MyApplication)this.getApplication()).getGlobalFirmIDSelected() == 0)
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS OtherDetails(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, CustomerName TEXT," +
                    "DetailType TEXT, DetailValue Text);");
            // Single quotes in the name are doubled to fit inside the SQL string literal, e.g.
            // O'Neil becomes O''Neil. ORDER BY 3 sorts by the third selected column, DetailType.
            sqlQuery = "SELECT Id, CustomerName, DetailType, DetailValue From OtherDetails WHERE CustomerName = '" +
                    CustomerName.replaceAll("'","''") + "' ORDER BY 3;";
        }
        else
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS OtherDetails" + ((MyApplication)this.getApplication()).getGlobalFirmIDSelected() +
                    "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, CustomerName TEXT," +
                    "DetailType TEXT, DetailValue Text);");
            sqlQuery = "SELECT Id, CustomerName, DetailType, DetailValue From OtherDetails" + ((MyApplication)this.getApplication()).getGlobalFirmIDSelected() + " WHERE CustomerName = '" +
                    CustomerName.replaceAll("'","''") + "' ORDER BY 3;";
        }

        Cursor cursorOtherDetails = db.rawQuery(sqlQuery,null);
        // With no rows the loop is skipped and the list stays empty; the cursor and database are
        // still closed below.
        if(cursorOtherDetails.getCount()>0)
        {
            while (cursorOtherDetails.moveToNext())
            {
                int Id = cursorOtherDetails.getInt(0);
                String customerName = cursorOtherDetails.getString(1);
                String detailType = cursorOtherDetails.getString(2);
                String detailValue = cursorOtherDetails.getString(3);
                OtherDetailsOfCustomer customerDetails = new OtherDetailsOfCustomer(Id,customerName,detailType,detailValue);
                CustomerOtherDetailsList.add(customerDetails);
                customerDetailsArrayAdapter.notifyDataSetChanged();
            }
        }
        cursorOtherDetails.close();
        db.close();
    }

    @Override
    public void onBackPressed() {
        // Back starts a fresh main screen carrying the customer name and finishes this one,
        // instead of returning through the back stack.
        if(((MyApplication)getApplication()).isGlobalLiteMode())
        {
            Intent backIntent = new Intent(OtherAcDetailsViewActivity.this, Main2LiteActivity.class);
            backIntent.putExtra("Name",CustomerName);
            startActivity(backIntent);
            finish();
        }
        else
        {
            Intent backIntent = new Intent(OtherAcDetailsViewActivity.this, Main2Activity.class);
            backIntent.putExtra("Name",CustomerName);
            startActivity(backIntent);
            finish();
        }
    }
}
