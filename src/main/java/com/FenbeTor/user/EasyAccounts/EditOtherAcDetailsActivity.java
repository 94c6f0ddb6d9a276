/*
 * Lets the user change or remove one extra detail, a type/value pair kept for a customer in the
 * OtherDetails table of the private CustomerDB database. onCreate reads the row's Id, customer
 * name, type and value from the launching Intent and fills the form. onClick then either updates
 * that row with the trimmed form text or deletes it. Both paths pick the table by the firm number
 * held in MyApplication, close the database, and reopen OtherAcDetailsViewActivity with the
 * customer name before finishing.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class EditOtherAcDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    Button buttonDelete,buttonSubmitChanges;
    TextView textViewCustomerName;
    EditText editTextDetailValue, editTextDetailType;
    /**
     * id and NameOfCustomer together identify the row in both the UPDATE and the DELETE; Type and
     * Value only seed the form.
     */
    String id="", Type = "", Value = "", NameOfCustomer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_other_ac_details);

        Intent intent = getIntent();

        // getStringExtra returns null for any extra the caller did not put, and that null replaces
        // the empty-string default above.
        id = intent.getStringExtra("Id");
        NameOfCustomer = intent.getStringExtra("Name");
        Type = intent.getStringExtra("Type");
        Value = intent.getStringExtra("Value");

        textViewCustomerName = findViewById(R.id.tvCustomerNameEditOtherDetails);
        editTextDetailType = findViewById(R.id.etTypeEditOtherDetails);
        editTextDetailValue = findViewById(R.id.etValueEditOtherDetails);
        buttonSubmitChanges = findViewById(R.id.btnSubmitEditOtherDetails);
        buttonDelete = findViewById(R.id.btnDeleteEditOtherDetails);

        textViewCustomerName.setText(NameOfCustomer);
        editTextDetailType.setText(Type);
        editTextDetailValue.setText(Value);

        buttonSubmitChanges.setOnClickListener(this);
        buttonDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v == buttonSubmitChanges) {
            // These locals shadow the Type and Value fields, so the fields keep the original text
            // while these carry the edited input.
            String Type = editTextDetailType.getText().toString().trim();
            String Value = editTextDetailValue.getText().toString().trim();

            // Both fields must be non-empty after trimming, so a value made only of spaces counts
            // as empty and nothing is written.
            if (!Type.isEmpty() && !Value.isEmpty()) {

                SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);

                // Firm 0 uses the plain table name; any other firm gets its number appended, so
                // firm 3 works on OtherDetails3.
                if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {

                    // Creating the table first lets the UPDATE run for a firm that has never
                    // stored a detail, where it matches no rows instead of failing on a missing
                    // table.
                    mydatabase.execSQL("CREATE TABLE IF NOT EXISTS OtherDetails(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, CustomerName TEXT,DetailType TEXT, DetailValue Text);");
                    // The row must match both customer name and Id, and all four values are bound
                    // as arguments.
                    mydatabase.execSQL("UPDATE OtherDetails SET DetailType = ?, DetailValue = ? WHERE CustomerName = ? AND Id = ?;", new Object[]{Type, Value, NameOfCustomer, id});

                } else {

                    mydatabase.execSQL("CREATE TABLE IF NOT EXISTS OtherDetails" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, CustomerName TEXT,DetailType TEXT, DetailValue Text);");
                    mydatabase.execSQL("UPDATE OtherDetails" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " SET DetailType = ?, DetailValue = ? WHERE CustomerName = ? AND Id = ?;", new Object[]{Type, Value, NameOfCustomer, id});

                }

                mydatabase.close();

                Toast.makeText(this, "Changes Done!", Toast.LENGTH_SHORT).show();

                // The list screen receives only the name; finish removes this form from the back
                // stack.
                Intent intent = new Intent(EditOtherAcDetailsActivity.this, OtherAcDetailsViewActivity.class);
                intent.putExtra("Name", NameOfCustomer);
                startActivity(intent);
                finish();

            } else {
                Toast.makeText(this, "All Details Are mandatory!", Toast.LENGTH_SHORT).show();
            }
        } else if (v == buttonDelete) {

            SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);

            if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {

                mydatabase.execSQL("CREATE TABLE IF NOT EXISTS OtherDetails(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, CustomerName TEXT,DetailType TEXT, DetailValue Text);");
                // Runs as soon as the button is tapped, and the toast below appears whether or not
                // a row matched.
                mydatabase.execSQL("DELETE from OtherDetails WHERE CustomerName = ? AND  Id = ?", new Object[]{NameOfCustomer, id});

            } else {

                mydatabase.execSQL("CREATE TABLE IF NOT EXISTS OtherDetails" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, CustomerName TEXT,DetailType TEXT, DetailValue Text);");
                mydatabase.execSQL("DELETE from OtherDetails" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " WHERE CustomerName = ? AND  Id = ?", new Object[]{NameOfCustomer, id});

            }

            mydatabase.close();

            Toast.makeText(this, "Deleted!", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(EditOtherAcDetailsActivity.this, OtherAcDetailsViewActivity.class);
            intent.putExtra("Name", NameOfCustomer);
            startActivity(intent);
            finish();

        }

    }
}
