/*
 * Adds a firm record with a name and a display name to the Firms table, then opens
 * ListFirmsActivity. onClick creates the table if needed, requires a non-empty name, and inserts
 * both values as quoted SQL literals.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class CreateNewFirmActivity extends AppCompatActivity implements View.OnClickListener {

    EditText editTextNewFirmName, editTextNewFirmDisplayName;
    Button buttonSubmitNewFirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_firm);

        editTextNewFirmName = findViewById(R.id.etNewFirmName);
        editTextNewFirmDisplayName = findViewById(R.id.etNewFirmDisplayName);
        buttonSubmitNewFirm = findViewById(R.id.btnSubmitNewFirmName);

        buttonSubmitNewFirm.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        if(v == buttonSubmitNewFirm){

            // Single quotes are doubled before trimming, so Joe's becomes Joe''s and fits inside
            // the quoted literal; the display name may be left empty.
            String newFirmName = editTextNewFirmName.getText().toString().replaceAll("'","''").trim();
            String newFirmDisplayName = editTextNewFirmDisplayName.getText().toString().replaceAll("'","''").trim();

            SQLiteDatabase db = null;
            db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
            // The table is created even when the name turns out to be empty, so it exists after
            // any tap on the button.
            db.execSQL("CREATE TABLE IF NOT EXISTS Firms(" + "Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + "FirmName TEXT,FirmDisplayName TEXT);");

            if(!newFirmName.isEmpty()){

                String query = "INSERT INTO Firms (FirmName,FirmDisplayName) VALUES('"+newFirmName+"','"+newFirmDisplayName+"');";
                db.execSQL(query);

                Toast.makeText(this, "New Firm Created!", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(this, ListFirmsActivity.class);
                startActivity(intent);
                finish();

            }else{

                Toast.makeText(this, "Firm Name can not be empty!", Toast.LENGTH_SHORT).show();

            }
            // Runs on both branches; finish() above does not end this method, so the database is
            // closed in either case.
            db.close();
        }


    }


}
