/*
 * Lists the ledger entries whose payment reminder has come due and lets the user mark them
 * cleared. onCreate reads the selected firm's tables once into reminderTransactionList, which the
 * adapter draws. Taps toggle an entry's TimeStamp in selectedReminders, and both the tap listener
 * and getView read that list to colour rows. The Clear button writes one ClearedReminders row per
 * selected timestamp and then opens ClearedReminders. Home and Cleared only navigate away.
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

/**
 * Lists the due payment reminders: entries of the accounts that have reminder days set, whose
 * date plus those days has come, and that are not cleared yet. Tapping rows toggles their
 * selection, and clearing writes a ClearedReminders row with Status 1 for each before going on
 * to ClearedReminders.
 */
public class RemindersActivity extends AppCompatActivity implements View.OnClickListener{

    Button buttonHome, buttonClear, buttonCleared;
    ListView listViewAllDueTransactions;
    /**
     * Backed by reminderTransactionList, which is filled only in onCreate, so the list does not
     * change while the screen is open.
     */
    ArrayAdapter<ReminderTransaction> reminderTransactionArrayAdapter;
    List<ReminderTransaction> reminderTransactionList;
    /**
     * Holds the TimeStamp strings of the selected rows, not their positions. Two entries sharing a
     * timestamp would therefore be selected and cleared together.
     */
    List<String> selectedReminders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminders);

        buttonHome = (Button)findViewById(R.id.btnHomeReminders);
        buttonClear = (Button)findViewById(R.id.btnClearReminders);
        buttonCleared = (Button)findViewById(R.id.btnClearedReminders);

        listViewAllDueTransactions = (ListView)findViewById(R.id.lvTransactionsReminders);

        reminderTransactionList = new LinkedList<>();

        //Same row design as the cleared reminders
        reminderTransactionArrayAdapter = new ArrayAdapter<ReminderTransaction>(this, R.layout.cleared_reminders, reminderTransactionList){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Inflates a row view only when the list hands over no old view to reuse.
                if(convertView == null)
                {
                    convertView = getLayoutInflater().inflate(R.layout.cleared_reminders, parent, false);
                }

                ReminderTransaction transactionDetails = reminderTransactionList.get(position);

                // Both branches set a colour because a reused view may still carry another row's
                // highlight.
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
                // Shows the account name and the entry's comment, separated by a slash.
                tvName.setText(transactionDetails.getTransactionCustomerName() + "/" + transactionDetails.getTransactionComment());

                TextView tvAmount = convertView.findViewById(R.id.tvDebitReminder);
                // The amount is already a string, built from the integer column below.
                tvAmount.setText(transactionDetails.getTransactionAmount());

                return convertView;
            }
        };

        listViewAllDueTransactions.setAdapter(reminderTransactionArrayAdapter);

        // A firm id of 0 means no suffix, so the tables are plain "CreditDebitMoney" and so on. Id
        // 3 gives "CreditDebitMoney3", "AccountWiseReminderDays3" and "ClearedReminders3".
        String firm = "";
        if (((MyApplication) getApplication()).getGlobalFirmIDSelected() != 0)
        {
            firm = String.valueOf(((MyApplication) getApplication()).getGlobalFirmIDSelected());
        }

        SQLiteDatabase S = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

        // These statements create the firm's tables if they are missing, so the query below finds
        // empty tables and no rows instead of failing.
        S.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + firm + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        S.execSQL("CREATE TABLE IF NOT EXISTS AccountWiseReminderDays" + firm + "(AccountName TEXT, NoOfDays INTEGER);");
        S.execSQL("CREATE TABLE IF NOT EXISTS ClearedReminders" + firm + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, TrID INTEGER, Status INTEGER);");

        // The inner join keeps only entries whose account has a reminder-days row. The subquery
        // drops entries whose TimeStamp was cleared with Status 1. Rows come oldest TimeDate
        // first. Column indexes 0 to 6 below follow this select list.
        String command = "SELECT Username,Amount,TimeDate,CrDr,Comment,TimeStamp,NoOfDays From CreditDebitMoney" + firm
                + " cdm INNER JOIN AccountWiseReminderDays" + firm + " ard ON ard.AccountName = cdm.Username"
                + " WHERE cdm.TimeStamp NOT IN (SELECT TrID FROM ClearedReminders" + firm + " WHERE Status = 1) ORDER BY cdm.TimeDate";

        Cursor C = S.rawQuery(command, null);

        // The clock is read once, so every row is checked against the same instant.
        long now = System.currentTimeMillis();

        while (C.moveToNext()) {
            long timeDate = C.getLong(2);
            // CreateReminderActivity keeps the reminder days in milliseconds.
            long reminderMillis = C.getLong(6);

            // Due once the entry's date plus the account's reminder days has come.
            if (timeDate + reminderMillis <= now)
            {
                // The last field turns milliseconds into whole days by integer division. For
                // example, 259200000 / 86400000 = 3, and a partial day is dropped. An entry at
                // time T with that setting is listed once now is at least T + 259200000.
                ReminderTransaction reminderTransaction = new ReminderTransaction(C.getString(0), String.valueOf(C.getInt(1)), convertMilliToDate(C.getString(2)),
                        String.valueOf(C.getInt(3)), String.valueOf(C.getString(4)), C.getString(5), String.valueOf(reminderMillis / 86400000L));

                reminderTransactionList.add(reminderTransaction);
            }
        }
        // Tells the list to redraw after all rows have been added.
        reminderTransactionArrayAdapter.notifyDataSetChanged();

        C.close();
        S.close();

        listViewAllDueTransactions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // The click position indexes the same list the adapter draws from.
                ReminderTransaction reminderTransaction = reminderTransactionList.get(i);

                if(selectedReminders.contains(reminderTransaction.getTransactionTimeStamp()))
                {
                    selectedReminders.remove(reminderTransaction.getTransactionTimeStamp());
                    // Colours the tapped view directly. getView applies the same colours from
                    // selectedReminders whenever the row is redrawn.
                    view.setBackgroundColor(Color.WHITE);
                }
                else
                {
                    selectedReminders.add(reminderTransaction.getTransactionTimeStamp());
                    view.setBackgroundColor(Color.parseColor("#43E5A5"));
                }
            }
        });

        buttonHome.setOnClickListener(this);
        buttonClear.setOnClickListener(this);
        buttonCleared.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == buttonHome)
        {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        else if(v == buttonCleared)
        {
            startActivity(new Intent(this, ClearedReminders.class));
            finish();
        }
        else if(v == buttonClear)
        {
            // With nothing selected, nothing is written and the screen stays open.
            if(selectedReminders.size() > 0)
            {
                // Uses the same suffix rule as onCreate, so the rows go into the firm's table that
                // the due query reads.
                String clearedTable = "ClearedReminders";
                if (((MyApplication) getApplication()).getGlobalFirmIDSelected() != 0) {
                    clearedTable = clearedTable + ((MyApplication) getApplication()).getGlobalFirmIDSelected();
                }

                SQLiteDatabase S = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

                for (int j=0;j<selectedReminders.size();j++)
                {
                    // Each timestamp is bound as an argument. Its Status 1 row is what makes the
                    // due query's subquery leave the entry out from now on.
                    S.execSQL("INSERT INTO " + clearedTable + " (TrID, Status) VALUES(?, 1);", new Object[]{selectedReminders.get(j)});
                }

                S.close();

                startActivity(new Intent(this, ClearedReminders.class));
                finish();
            }
            else
            {
                Toast.makeText(this, "No Reminder selected!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Parses the text as epoch milliseconds and formats it in the device's default time zone. For
     * example, "0" gives 01/01/1970 when the zone is UTC. Text that is not a number throws
     * NumberFormatException from Long.parseLong.
     */
    public String convertMilliToDate(String milliSeconds) {
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(milliSeconds));

        return format.format(calendar.getTime());
    }
}
