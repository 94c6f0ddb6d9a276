/*
 * Shows the recurring transactions of one frequency, lets the user post one to its account or
 * delete it, and links to the screen that defines new ones. FetchAllRecurringTransaction reads
 * RecurringTransactionDetails from CustomerDB for the chosen frequency code (1 daily, 3 weekly, 2
 * monthly, as the buttons pass them). Each call builds a fresh list and adapter and binds them to
 * the ListView. A row's add button shows only while the transaction has not been posted in the
 * current day, week or month. Posting inserts a CreditDebitMoney row and stamps LastUpdate, which
 * hides the button again.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ListRecurringTransactionActivity extends AppCompatActivity implements View.OnClickListener {

    ListView listViewAllRecurringTransaction;
    /**
     * Replaced together with the adapter on every FetchAllRecurringTransaction call, so the row
     * handlers always act on the list that is currently shown.
     */
    List<RecurringTransaction> recurringTransactionList;
    ArrayAdapter<RecurringTransaction> recurringTransactionArrayAdapter;
    Button buttonDailyTransaction, buttonMonthlyTransaction, buttonCreateNewRecurringTransaction;
    Button buttonWeeklyTransaction;
    TextView textViewListType;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_recurring_transaction);
        listViewAllRecurringTransaction = findViewById(R.id.lvRecurringTransactions);
        buttonDailyTransaction = findViewById(R.id.btnDailyRecurringTransactions);
        buttonWeeklyTransaction = findViewById(R.id.btnWeeklyRecurringTransactions);
        buttonMonthlyTransaction = findViewById(R.id.btnMonthlyRecurringTransactions);
        buttonCreateNewRecurringTransaction = findViewById(R.id.btnCreateRecurringTransaction);
        textViewListType = findViewById(R.id.tvRecurringListType);
        // The daily list is what opens first.
        FetchAllRecurringTransaction(1);

        //Google Play Ads.
        mAdView = findViewById(R.id.adView);
        if(!((MyApplication) this.getApplication()).isGlobalPremiumUser()) {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device)).build();
            mAdView.loadAd(adRequest);
        }
        else{
            // INVISIBLE still reserves layout space, so for premium users the height is also cut
            // to 1 pixel to collapse the ad.
            mAdView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = mAdView.getLayoutParams();
            params.height = 1;
            mAdView.setLayoutParams(params);
        }

        // buttons on click
        buttonDailyTransaction.setOnClickListener(this);
        buttonWeeklyTransaction.setOnClickListener(this);
        buttonMonthlyTransaction.setOnClickListener(this);
        buttonCreateNewRecurringTransaction.setOnClickListener(this);

    }

    /**
     * Any frequency other than 2 or 3 falls through to the daily query. Rows come back sorted by
     * account name.
     */
    public void FetchAllRecurringTransaction(int frequency) {
        final SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        //Creating Table to track recurring Transactions
        db.execSQL("CREATE TABLE IF NOT EXISTS RecurringTransactionDetails(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username TEXT,Amount INTEGER, CrDr INTEGER, Comment TEXT, Frequency INTEGER, LastUpdate INTEGER);");
        Cursor c;
        if (frequency == 2) {
            c = db.rawQuery("Select Id,Username,Amount,CrDr,Comment,Frequency,LastUpdate from RecurringTransactionDetails WHERE Frequency = 2 ORDER BY Username", null);
        } else if (frequency == 3) {
            c = db.rawQuery("Select Id,Username,Amount,CrDr,Comment,Frequency,LastUpdate from RecurringTransactionDetails WHERE Frequency = ? ORDER BY Username", new String[]{"3"});
        } else {
            c = db.rawQuery("Select Id,Username,Amount,CrDr,Comment,Frequency,LastUpdate from RecurringTransactionDetails WHERE Frequency = 1 ORDER BY Username", null);
        }
        // A new list and adapter are made on every call rather than clearing the old ones, so
        // switching tabs swaps the whole data set at setAdapter.
        recurringTransactionList = new LinkedList<>();
        recurringTransactionArrayAdapter = new ArrayAdapter<RecurringTransaction>(this, R.layout.recurring_transaction_list, recurringTransactionList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row keeps its old colour, button visibility and listeners. That is
                // why every branch below sets both colour and visibility, and why the listeners
                // are assigned again for this position.
                if (convertView == null) {

                    convertView = getLayoutInflater().inflate(R.layout.recurring_transaction_list, parent, false);
                }

                RecurringTransaction recurringTransaction = recurringTransactionList.get(position);

                TextView accountName = convertView.findViewById(R.id.tvNameRecurringTransactionList);
                accountName.setText(recurringTransaction.getAccountName());

                TextView amount = convertView.findViewById(R.id.tvAmountRecurringTransactionList);
                // The amount is shown with a "/-" suffix, so 500 becomes "500/-".
                amount.setText(String.valueOf(recurringTransaction.getAmount()) + "/-");

                // show comments
                TextView comments = convertView.findViewById(R.id.tvCommentsRecurringTransactionList);
                comments.setText(recurringTransaction.getComments());

                // show credit debit
                if (recurringTransaction.getCrDr() == 1) {
                    TextView crDrTextView = convertView.findViewById(R.id.tvAmountCrDrRecurringTransactionList);
                    crDrTextView.setText("Credit");
                } else {
                    TextView crDrTextView = convertView.findViewById(R.id.tvAmountCrDrRecurringTransactionList);
                    crDrTextView.setText("Debit");
                }

                // color text if transaction is already updated for daily transactions
                if (recurringTransaction.getFrequency() == 1) {
                    // Today's date is formatted and parsed back to get local midnight, so a daily
                    // item counts as done if it was posted at any time today. A done row gets
                    // black name text and no add button.
                    if (recurringTransaction.getLastUpdate() >= getDateTime(new SimpleDateFormat("dd/MM/yyyy").format(new Date())))
                    {
                        TextView accountNameX = convertView.findViewById(R.id.tvNameRecurringTransactionList);
                        accountNameX.setTextColor(0xFF000000);
                    Button add = convertView.findViewById(R.id.fabAddRecurringTransactionList);
                    add.setVisibility(View.INVISIBLE);
                } else {
                    TextView accountNameX = convertView.findViewById(R.id.tvNameRecurringTransactionList);
                    accountNameX.setTextColor(0xFFFFFFFF);
                    Button add = convertView.findViewById(R.id.fabAddRecurringTransactionList);
                    add.setVisibility(View.VISIBLE);
                    }
                }
                // color text if transaction is already updated for monthly transactions, or for weekly
                // ones since the first day of this week
                else if (recurringTransaction.getFrequency() == 2 || recurringTransaction.getFrequency() == 3) {
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, hence the +1. The first-of-month string, such
                    // as "01/3/" plus the year, still parses, because dd/MM/yyyy accepts a
                    // one-digit month when parsing.
                    int month = calendar.get(Calendar.MONTH) + 1;
                    // Moves to the locale's first weekday within the current week and keeps the
                    // time of day. Formatting drops that time, so the comparison uses that day's
                    // midnight.
                    calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                    String weekStart = new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
                    // Weekly items compare against the week start and monthly items against the
                    // first of the month. A LastUpdate on or after that boundary means the item is
                    // already posted for this period.
                    if (recurringTransaction.getLastUpdate() >= getDateTime(recurringTransaction.getFrequency() == 3 ? weekStart : "01/" + month + "/" + year)) {
                        TextView accountNameX = convertView.findViewById(R.id.tvNameRecurringTransactionList);
                        accountNameX.setTextColor(0xFF000000);
                        Button add = convertView.findViewById(R.id.fabAddRecurringTransactionList);
                        add.setVisibility(View.INVISIBLE);
                    } else {
                        TextView accountNameX = convertView.findViewById(R.id.tvNameRecurringTransactionList);
                        accountNameX.setTextColor(0xFFFFFFFF);
                        Button add = convertView.findViewById(R.id.fabAddRecurringTransactionList);
                        add.setVisibility(View.VISIBLE);
                    }
                } else {
                    TextView accountNameX = convertView.findViewById(R.id.tvNameRecurringTransactionList);
                    accountNameX.setTextColor(0xFFFFFFFF);
                    Button add = convertView.findViewById(R.id.fabAddRecurringTransactionList);
                    add.setVisibility(View.VISIBLE);
                }

                // The listener captures this position's transaction. Because the view may be
                // recycled, it is assigned again on every getView call.
                Button add = convertView.findViewById(R.id.fabAddRecurringTransactionList);
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(ListRecurringTransactionActivity.this)
                                .setTitle("Add Transaction!")
                                .setMessage("Do you want to add selected transactions to account?")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // TimeDate gets today's midnight while TimeStamp gets the
                                        // exact current time. LastUpdate is set to that exact
                                        // time, which lies on or after every period boundary
                                        // computed above, so the row redraws as done.
                                        long timeDate = getDateTime(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
                                        long timestamp = System.currentTimeMillis();
                                        final SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                                        // updating to account
                                        db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
                                        // Values are embedded as quoted literals, with single
                                        // quotes doubled in the name and the comment. SQLite's
                                        // column affinity stores the quoted numbers in INTEGER
                                        // columns as integers.
                                        db.execSQL("INSERT INTO CreditDebitMoney (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES('" + recurringTransaction.getAccountName().replaceAll("'", "''") + "','" + recurringTransaction.getAmount() + "','" + timeDate + "','" + recurringTransaction.getCrDr() + "','" + recurringTransaction.getComments().replaceAll("'", "''") + "','" + timestamp + "');");
                                        Toast.makeText(ListRecurringTransactionActivity.this, "Transaction Added!!", Toast.LENGTH_SHORT).show();
                                        // updated last updated time stamp
                                        db.execSQL("UPDATE RecurringTransactionDetails SET LastUpdate = " + timestamp + " WHERE Id = " + recurringTransaction.getRecurringTransactionId() + ";");
                                        db.close();
                                        // The in-memory object is updated as well, so the redraw
                                        // shows the new LastUpdate without reloading from the
                                        // database.
                                        recurringTransaction.setLastUpdate(timestamp);
                                        recurringTransactionArrayAdapter.notifyDataSetChanged();
                                    }

                                })
                                .setNegativeButton("No", null).show();

                    }
                });

                Button delete = convertView.findViewById(R.id.btnDeleteRecurringTransaction);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(ListRecurringTransactionActivity.this)
                                .setTitle("Delete Transaction!")
                                .setMessage("Do you want to delete selected transactions?")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        final SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                                        // deleting transaction
                                        db.execSQL("DELETE FROM RecurringTransactionDetails WHERE Id = " + recurringTransaction.getRecurringTransactionId() + ";");
                                        db.close();
                                        recurringTransactionList.remove(recurringTransaction);
                                        recurringTransactionArrayAdapter.notifyDataSetChanged();
                                    }

                                })
                                .setNegativeButton("No", null).show();
                    }
                });


                return convertView;
            }
        };
        listViewAllRecurringTransaction.setAdapter(recurringTransactionArrayAdapter);
        // The adapter is already bound, so each notifyDataSetChanged inside the loop shows the row
        // just added.
        while (c.moveToNext()) {
            int Id = c.getInt(0);
            String AccountName = c.getString(1);
            int Amount = c.getInt(2);
            int crdr = c.getInt(3);
            String Comment = c.getString(4);
            int frequency1 = c.getInt(5);
            long lastUpdate = c.getLong(6);

            RecurringTransaction recurringTransaction = new RecurringTransaction(Id, AccountName, Comment, Amount, crdr, frequency1, lastUpdate);
            recurringTransactionList.add(recurringTransaction);
            recurringTransactionArrayAdapter.notifyDataSetChanged();
        }
        // The toast is the only feedback for an empty result. The list is still replaced by the
        // new, empty adapter.
        if(c.getCount()==0){
            Toast.makeText(this,"No Transactions Found.", Toast.LENGTH_SHORT).show();
        }
        //close the cursor after fetching the values from the database
        c.close();
        db.close();

    }

    // method to get date time.
    private long getDateTime(String dateText) {
        // Parses dd/MM/yyyy to epoch milliseconds at midnight in the default time zone. A parse
        // failure leaves date null, and getTime then throws a NullPointerException.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        Date date = null;
        try {
            date = formatter.parse(dateText);
        } catch (ParseException e) {

        }
        return date.getTime();

    }

    @Override
    public void onClick(View v) {
        // Each button maps to a frequency code (daily 1, weekly 3, monthly 2). The heading text is
        // set before the list reloads.
        if (v == buttonDailyTransaction) {
            textViewListType.setText("Daily Recurring Transactions");
            FetchAllRecurringTransaction(1);
        } else if (v == buttonWeeklyTransaction) {
            textViewListType.setText("Weekly Recurring Transactions");
            FetchAllRecurringTransaction(3);
        } else if (v == buttonMonthlyTransaction) {
            textViewListType.setText("Monthly Recurring Transactions");
            FetchAllRecurringTransaction(2);
        } else if (v == buttonCreateNewRecurringTransaction) {
            Intent i = new Intent(this, DefineRecurringTransactionActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to CalculatorsNavigationActivity and finishes this screen, rather than
        // returning to whatever opened it.
        Intent intent = new Intent(this, CalculatorsNavigationActivity.class);
        startActivity(intent);
        finish();
    }
}
