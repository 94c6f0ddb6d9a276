/*
 * Lets the user store, for the one account named in the "Name" extra, a reminder period kept as
 * milliseconds in the CustomerDB database, then reopens the account screen. onCreate reads the
 * name and calls FetchRemindersDaysDetail, which fills the days field from any saved row and sets
 * ifAlertExist. onClick then uses that flag to choose an UPDATE of the existing row or an INSERT
 * of a new one. Firm ID 0 from MyApplication uses the table AccountWiseReminderDays, and any other
 * ID uses that name with the ID appended.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class CreateReminderActivity extends AppCompatActivity implements View.OnClickListener{

    TextView textViewCustomerName;
    EditText editTextAlertDate;
    Button buttonSubmitCreateReminder;

    String CustomerName  = "";

    /**
     * Set only by FetchRemindersDaysDetail: true when a row already exists for this account, so
     * saving updates that row instead of inserting a second one.
     */
    boolean ifAlertExist = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_reminder);

        textViewCustomerName = findViewById(R.id.tvTrNameCreateReminder);

        editTextAlertDate = findViewById(R.id.etDateCreateReminder);

        buttonSubmitCreateReminder = findViewById(R.id.btnSubmitCreateReminder);

        Intent intentMain = getIntent();
        // The name is the key of the reminder row and is passed back in the "Name" extra when this
        // screen closes.
        CustomerName = intentMain.getStringExtra("Name");

        textViewCustomerName.setText("Name Of Customer : "+CustomerName);

        // Must run after CustomerName is read and editTextAlertDate is found, since it queries by
        // the name and writes into the field.
        FetchRemindersDaysDetail();

        buttonSubmitCreateReminder.setOnClickListener(CreateReminderActivity.this);

    }

    @Override
    public void onClick(View v) {
        if(v == buttonSubmitCreateReminder){
            if(editTextAlertDate.getText().toString().trim().isEmpty()){
                Toast.makeText(CreateReminderActivity.this,"No. of Days can not be empty!",Toast.LENGTH_SHORT).show();
                return;
            }

            // The trimmed text must parse as a long; for example 7 days becomes 7 × 86,400,000 =
            // 604,800,000 ms stored in NoOfDays.
            long daysCountLong = Long.valueOf(editTextAlertDate.getText().toString().trim());
            long NoOfDays = daysCountLong * 86400000L; // Milliseconds Per Day
            // Firm 0 uses the base table; firm 3, for example, uses AccountWiseReminderDays3, in
            // both the create and the update or insert below.
            if(((MyApplication) getApplication()).getGlobalFirmIDSelected() == 0){
                // Single quotes in the name are doubled, so a name such as O'Neil stays one SQL
                // string literal.
                if(ifAlertExist){
                    //Update Reminder Days
                    String sql = "UPDATE AccountWiseReminderDays SET NoOfDays = '" + NoOfDays +"' WHERE AccountName = '" + CustomerName.replaceAll("'", "''") +"';";

                    // Create Database
                    SQLiteDatabase db =openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                    // The table is created first so that the statement after it does not fail on a
                    // database where no reminder was saved yet.
                    db.execSQL("CREATE TABLE IF NOT EXISTS AccountWiseReminderDays(AccountName TEXT, NoOfDays INTEGER);");
                    db.execSQL(sql);
                    db.close();
                }
                else {
                    // Insert Reminder Days
                    SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                    String sql = "INSERT INTO AccountWiseReminderDays(AccountName,NoOfDays) VALUES('" + CustomerName.replaceAll("'", "''") + "','" + NoOfDays + "');";
                    //Creates table if not exist
                    db.execSQL("CREATE TABLE IF NOT EXISTS AccountWiseReminderDays(AccountName TEXT, NoOfDays INTEGER);");
                    db.execSQL(sql);
                    db.close();
                }
            }
            else {
                if(ifAlertExist){
                    //Update Reminder Days
                    String sql = "UPDATE AccountWiseReminderDays" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " SET NoOfDays = '" + NoOfDays +"' WHERE AccountName = '" + CustomerName.replaceAll("'", "''") +"';";

                    // Create Database
                    SQLiteDatabase db =openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                    db.execSQL("CREATE TABLE IF NOT EXISTS AccountWiseReminderDays" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() +" (AccountName TEXT, NoOfDays INTEGER);");
                    db.execSQL(sql);
                    db.close();
                }
                else {
                    // Insert Reminder Days
                    SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                    String sql = "INSERT INTO AccountWiseReminderDays" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " (AccountName,NoOfDays) VALUES('" + CustomerName.replaceAll("'", "''") + "','" + NoOfDays + "');";
                    //Creates table if not exist
                    db.execSQL("CREATE TABLE IF NOT EXISTS AccountWiseReminderDays" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " (AccountName TEXT, NoOfDays INTEGER);");
                    db.execSQL(sql);
                    db.close();
                }
            }

            // After saving, the lite or the full account screen is opened for the same name and
            // this activity is finished, so Back does not return to the form.
            Toast.makeText(CreateReminderActivity.this,"Reminder Set!",Toast.LENGTH_SHORT).show();

            if((((MyApplication) this.getApplication()).isGlobalLiteMode())){
                Intent main2IntentLite = new Intent(CreateReminderActivity.this, Main2LiteActivity.class);
                main2IntentLite.putExtra("Name",CustomerName);
                startActivity(main2IntentLite);
                finish();
            }
            else{
                Intent main2Intent = new Intent(CreateReminderActivity.this, Main2Activity.class);
                main2Intent.putExtra("Name",CustomerName);
                startActivity(main2Intent);
                finish();
            }
        }
    }

    /**
     * Opens the system alarm app with the message prefilled, and only when some activity resolves
     * the intent, so startActivity does not throw when none exists.
     */
    public void createAlarm(String message) {
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM)
                .putExtra(AlarmClock.EXTRA_MESSAGE, message);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    //Load saved reminder days of the account, if any
    public void FetchRemindersDaysDetail(){

        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

        if(((MyApplication) getApplication()).getGlobalFirmIDSelected() == 0) {
            db.execSQL("CREATE TABLE IF NOT EXISTS AccountWiseReminderDays(AccountName TEXT, NoOfDays INTEGER);");
            Cursor cursor = db.rawQuery("Select AccountName, NoOfDays from AccountWiseReminderDays WHERE AccountName = '" + CustomerName.replaceAll("'", "''") + "'", null);

            // Only the first matching row is read, so if duplicate rows exist for a name, the
            // first one the cursor returns wins.
            if (cursor.getCount() > 0) {
                ifAlertExist = true;

                cursor.moveToFirst();
                // Converts the stored milliseconds back to whole days, for example 604,800,000 /
                // 86,400,000 = 7; any remainder is dropped by the long division.
                long daysFetch = cursor.getLong(1) / 86400000L; //Milliseconds Per Day
                editTextAlertDate.setText(String.valueOf(daysFetch));

            } else {
                ifAlertExist = false;

            }
            cursor.close();
        }
        else {
            db.execSQL("CREATE TABLE IF NOT EXISTS AccountWiseReminderDays" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " (AccountName TEXT, NoOfDays INTEGER);");
            Cursor cursor = db.rawQuery("Select AccountName, NoOfDays from AccountWiseReminderDays" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " WHERE AccountName = '" + CustomerName.replaceAll("'", "''") + "'", null);

            if (cursor.getCount() > 0) {
                ifAlertExist = true;

                cursor.moveToFirst();
                long daysFetch = cursor.getLong(1) / 86400000L; //Milliseconds Per Day
                editTextAlertDate.setText(String.valueOf(daysFetch));

            } else {
                ifAlertExist = false;

            }
            cursor.close();
        }
        db.close();
    }
}
