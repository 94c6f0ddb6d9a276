/*
 * Form for attaching an extra labelled detail, such as an address or account number, to a customer
 * whose name arrives in the Name intent extra. The detail type field suggests common labels, the
 * user types a value, and onClick inserts the pair into the selected firm's table in CustomerDB
 * before opening OtherAcDetailsViewActivity for the same customer and closing this form.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class OtherAcDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled from the Name extra in onCreate, stored with each detail as its customer key, and
     * passed on in the same extra after saving.
     */
    String CustomerName = "";
    TextView textViewCustomerName;
    AutoCompleteTextView editTextDetailType;
    EditText editTextDetailValue;
    Button buttonSubmitOtherDetails;

    /**
     * Suggestions only; any typed label is accepted as the detail type.
     */
    String[] DetailTypeSuggestions = new String[] {"Book Account No.","Bank Account No.","e-Mail Address","Address","Postal Address","Safa No.",
            "GstIn No.","Alternative Mobile No.","Reference No.","City","State","watsApp No.","Fax No."};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_ac_details);

        CustomerName = getIntent().getStringExtra("Name");

        textViewCustomerName = findViewById(R.id.tvNameOtherDetails);
        editTextDetailType = findViewById(R.id.etDetailTypeOtherDetails);
        editTextDetailValue = findViewById(R.id.etDetailValueOtherDetails);
        buttonSubmitOtherDetails = findViewById(R.id.btnSubmitOtherDetails);

        textViewCustomerName.setText(CustomerName);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_list_item_1, DetailTypeSuggestions);
        editTextDetailType.setAdapter(arrayAdapter);
        // Suggestions appear as soon as one character is typed.
        editTextDetailType.setThreshold(1);

        buttonSubmitOtherDetails.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == buttonSubmitOtherDetails)
        {
            // Whitespace-only input counts as empty, so neither field can be stored blank.
            if (editTextDetailType.getText().toString().trim().isEmpty() || editTextDetailValue.getText().toString().trim().isEmpty()){
                Toast.makeText(this, "All fields are mandatory!", Toast.LENGTH_SHORT).show();
            }
            else {
                // Single quotes are doubled so the values fit inside the SQL string literals built
                // below.
                String DetailType = editTextDetailType.getText().toString().trim().replaceAll("'","''");
                String DetailValue = editTextDetailValue.getText().toString().trim().replaceAll("'","''");

                SQLiteDatabase myDB = OtherAcDetailsActivity.this.openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

                // Firm id 0 writes to OtherDetails; any other id writes to a per-firm table named
                // by appending the id, e.g. firm 2 uses OtherDetails2.
                if (((MyApplication) OtherAcDetailsActivity.this.getApplication()).getGlobalFirmIDSelected() == 0)
                {
                    myDB.execSQL("CREATE TABLE IF NOT EXISTS OtherDetails(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, CustomerName TEXT,DetailType TEXT, DetailValue Text);");
                    myDB.execSQL("INSERT INTO OtherDetails (CustomerName,DetailType,DetailValue) VALUES('"+ CustomerName.replaceAll("'","''") +"','" + DetailType + "','" + DetailValue +"');");
                }
                else
                {
                    myDB.execSQL("CREATE TABLE IF NOT EXISTS OtherDetails" + ((MyApplication) OtherAcDetailsActivity.this.getApplication()).getGlobalFirmIDSelected() + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, CustomerName TEXT,DetailType TEXT, DetailValue Text);");
                    myDB.execSQL("INSERT INTO OtherDetails" + ((MyApplication) OtherAcDetailsActivity.this.getApplication()).getGlobalFirmIDSelected() +" (CustomerName,DetailType,DetailValue) VALUES('"+ CustomerName.replaceAll("'","''") +"','" + DetailType + "','" + DetailValue +"');");
                }
                myDB.close();
                Toast.makeText(this, "New Detail Added!", Toast.LENGTH_SHORT).show();
                // Opens the detail list for the same customer and finishes this form, so Back from
                // the list does not return to the filled form.
                Intent i = new Intent(OtherAcDetailsActivity.this, OtherAcDetailsViewActivity.class);
                i.putExtra("Name",CustomerName);
                startActivity(i);
                finish();
            }
        }
    }

}
