/*
 * Lists up to 100 transactions whose reminders are marked cleared, lets the user toggle a
 * selection of them, and restores the selected ones by deleting their cleared-reminder rows.
 * onCreate makes sure the tables for the selected firm exist, joins the transaction table with the
 * cleared-reminder table and fills customerTransactionList, which sits behind a custom
 * ArrayAdapter. The selection is kept in selectedReminders as transaction timestamp strings,
 * shared by the row renderer, the item click listener and onClick. The un-clear button deletes
 * those rows for the current firm and moves to RemindersActivity, as the back key also does.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class ClearedReminders extends AppCompatActivity implements View.OnClickListener{

    Button buttonHome, buttonUnClear;
    ListView listViewAllClearedTransactions;
    ArrayAdapter<CustomerTransaction> customerTransactionArrayAdapter;
    List<CustomerTransaction> customerTransactionList;
    /**
     * Timestamps of the selected rows; the transaction timestamp is the key that links a
     * transaction to ClearedReminders.TrID.
     */
    List<String> selectedReminders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleared_reminders);

        buttonHome = (Button)findViewById(R.id.btnHomeAllClear);
        buttonUnClear = (Button)findViewById(R.id.btnUnClearedAllClear);

        listViewAllClearedTransactions = (ListView)findViewById(R.id.lvTransactionsClearedReminders);

        selectedReminders = new ArrayList<String>();

        customerTransactionList = new LinkedList<>();

        //Custom Adapter Design
        customerTransactionArrayAdapter = new ArrayAdapter<CustomerTransaction>(this, R.layout.cleared_reminders, customerTransactionList){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Row views are recycled, so the background is set in both branches below;
                // otherwise a reused row would keep the previous row's highlight.
                if(convertView == null)
                {
                    convertView = getLayoutInflater().inflate(R.layout.cleared_reminders, parent, false);
                }

                CustomerTransaction transactionDetails = customerTransactionList.get(position);

                // A row is highlighted when its timestamp is in selectedReminders, which keeps the
                // selection visible after scrolling.
                if(selectedReminders.contains(transactionDetails.getTransactionTimeStamp()))
                {
                    convertView.setBackgroundColor(Color.parseColor("#43E5A5"));
                }
                else
                {
                    convertView.setBackgroundColor(Color.WHITE);
                }

                TextView tvTitleDate = convertView.findViewById(R.id.tvDateReminder);
                tvTitleDate.setText(transactionDetails.getTransactionTimeDate());

                TextView tvName = convertView.findViewById(R.id.tvDetailReminder);

                tvName.setText(transactionDetails.getTransactionCustomerName() + "/" + transactionDetails.getTransactionComment());

                TextView tvAmount = convertView.findViewById(R.id.tvDebitReminder);
                tvAmount.setText(transactionDetails.getTransactionAmount());


                return convertView;
            }
        };

        listViewAllClearedTransactions.setAdapter(customerTransactionArrayAdapter);

        SQLiteDatabase S;
        S = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

        Cursor C;
        String command;

        // Firm ID 0 uses the unsuffixed tables; any other ID appends the ID to each table name.
        // All three tables are created if missing, so the join below has tables to run on.
        if (((MyApplication) getApplication()).getGlobalFirmIDSelected() ==  0)
        {
            S.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");

            S.execSQL("CREATE TABLE IF NOT EXISTS AccountWiseReminderDays(AccountName TEXT, NoOfDays INTEGER);");

            //Cleared Reminders
            S.execSQL("CREATE TABLE IF NOT EXISTS ClearedReminders(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, TrID INTEGER, Status INTEGER);");

            //Use EasyAccounts Version
            String cmd = "SELECT Username,Amount,TimeDate,CrDr,Comment,TimeStamp, ClearedReminders.Id From CreditDebitMoney INNER JOIN ClearedReminders ON ClearedReminders.TrID = CreditDebitMoney.TimeStamp WHERE ClearedReminders.Status = 1 ORDER BY ClearedReminders.Id DESC LIMIT 100";

            command = cmd;

        }
        else {

            S.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");

            S.execSQL("CREATE TABLE IF NOT EXISTS AccountWiseReminderDays" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + "(AccountName TEXT, NoOfDays INTEGER);");

            //Cleared Reminders
            S.execSQL("CREATE TABLE IF NOT EXISTS ClearedReminders" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, TrID INTEGER, Status INTEGER);");

            //Use Firm Details Association
            String cmd = "SELECT Username,Amount,TimeDate,CrDr,Comment,TimeStamp, Clrem.Id From CreditDebitMoney" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " cdm INNER JOIN ClearedReminders" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " Clrem ON Clrem.TrID = cdm.TimeStamp WHERE Clrem.Status = 1 ORDER BY Clrem.Id DESC LIMIT 100";

            command = cmd;
        }

        // Both queries join TrID to TimeStamp, keep only rows with Status = 1, and return the 100
        // most recently cleared rows (highest Id first). Columns 0 to 5 are read below in that
        // order.
        C=S.rawQuery(command,null);

        if(C.getCount() > 0)
        {
            while (C.moveToNext()) {
                String toFetchUsername = C.getString(0);
                Integer toFetchAmount = C.getInt(1);

                // TimeDate holds milliseconds; it is read as a string and formatted as dd/MM/yyyy.
                String toFetchTimeDate = convertMilliToDate(C.getString(2));

                Integer toFetchCrDr = C.getInt(3);
                String toFetchComment= C.getString(4);
                String toFetchTimestamp = C.getString(5);

                CustomerTransaction customerTransaction = new CustomerTransaction(toFetchUsername, String.valueOf(toFetchAmount), String.valueOf(toFetchTimeDate), String.valueOf(toFetchCrDr), String.valueOf(toFetchComment), String.valueOf(toFetchTimestamp));

                customerTransactionList.add(customerTransaction);
                customerTransactionArrayAdapter.notifyDataSetChanged();
            }

            // Tapping a row toggles its timestamp in selectedReminders and recolours the tapped
            // view directly. The listener is only attached when the query returned rows.
            listViewAllClearedTransactions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    CustomerTransaction customerTransaction = customerTransactionList.get(i);

                    if(selectedReminders.indexOf(customerTransaction.getTransactionTimeStamp()) >= 0
                            && selectedReminders.contains(customerTransaction.getTransactionTimeStamp()))
                    {
                        // Removing by index drops one occurrence, and a timestamp that is already
                        // present is removed rather than added again, so each one appears at most
                        // once.
                        selectedReminders.remove(selectedReminders.indexOf(customerTransaction.getTransactionTimeStamp()));
                        view.setBackgroundColor(Color.WHITE);
                    }
                    else
                    {
                        selectedReminders.add(customerTransaction.getTransactionTimeStamp());
                        view.setBackgroundColor(Color.parseColor("#43E5A5"));
                    }
                }
            });

        }

        C.close();
        S.close();

        buttonHome.setOnClickListener(this);
        buttonUnClear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == buttonHome)
        {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        else if(v == buttonUnClear)
        {
            int toProcess = selectedReminders.size();

            if(toProcess > 0)
            {
                SQLiteDatabase S;
                S = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

                // Cleared reminders of a selected firm live in a firm-specific table
                String clearedTable = "ClearedReminders";
                // Uses the same table-naming rule as onCreate: firm 3 gives ClearedReminders3, and
                // firm 0 gives the plain name.
                if (((MyApplication) getApplication()).getGlobalFirmIDSelected() != 0) {
                    clearedTable = clearedTable + ((MyApplication) getApplication()).getGlobalFirmIDSelected();
                }

                S.execSQL("CREATE TABLE IF NOT EXISTS " + clearedTable + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, TrID INTEGER, Status INTEGER);");

                for (int j=0;j<selectedReminders.size();j++)
                {
                    // Deleting the row, rather than changing Status, stops the transaction from
                    // matching the cleared list. A TrID with several rows loses all of them.
                    String removeReminder = "DELETE FROM " + clearedTable + " WHERE TrID = '" + selectedReminders.get(j) + "';";

                    S.execSQL(removeReminder);
                }

                S.close();

                // Reloads the reminders screen and finishes this one, so it does not stay on the
                // back stack.
                startActivity(new Intent(this, RemindersActivity.class));
                finish();
            }
            else
            {
                Toast.makeText(this, "No Reminder selected!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Parses the millisecond string with Long.parseLong and formats it as dd/MM/yyyy in the
     * device's default time zone.
     */
    public String convertMilliToDate(String milliSeconds) {
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy");

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        long millis = Long.parseLong(milliSeconds);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        return format.format(calendar.getTime());
    }

    @Override
    public void onBackPressed() {

        startActivity(new Intent(this, RemindersActivity.class));
        finish();
    }


}
