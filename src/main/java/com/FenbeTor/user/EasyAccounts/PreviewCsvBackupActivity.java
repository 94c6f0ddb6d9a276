/*
 * Previews the backed-up transactions held in the CreditDebitMoneyPreview staging table and, on
 * request, restores them over the selected firm's live data. onCreate creates the staging tables
 * if needed, loads every staged transaction into customerTransactionList for the adapter, and
 * wires the restore button. onClick checks the coin balance or premium status, empties the firm's
 * Customers and CreditDebitMoney tables, and copies both staging tables in. It then charges
 * non-premium users 100 coins through DeductRewards.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class PreviewCsvBackupActivity extends AppCompatActivity implements View.OnClickListener {

    ListView listViewPreview;
    TextView textViewHeaderName;
    Button buttonRestoreData;
    List<CustomerTransaction> customerTransactionList;
    ArrayAdapter<CustomerTransaction> customerTransactionArrayAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_csv_backup);
        listViewPreview = findViewById(R.id.lvPreviewCsvBackup);
        textViewHeaderName = findViewById(R.id.tvOrgNamePreviewData);
        buttonRestoreData = findViewById(R.id.btnRestorePreviewData);

        // An empty firm name hides the header entirely instead of showing a blank line.
        if(!((MyApplication)this.getApplication()).getGlobalFirmName().isEmpty()){
            textViewHeaderName.setText(((MyApplication)this.getApplication()).getGlobalFirmName());
        }
        else {
            textViewHeaderName.setVisibility(View.GONE);
        }

        customerTransactionList = new LinkedList<>();
        // Each row shows the date converted from stored milliseconds, the customer name and
        // comment on two lines, and the amount in the credit or debit column according to CrDr.
        customerTransactionArrayAdapter = new ArrayAdapter<CustomerTransaction>(PreviewCsvBackupActivity.this, R.layout.transaction_list_item, customerTransactionList) {

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View itemView = convertView;
                if(itemView == null)
                {
                    itemView = getLayoutInflater().inflate(R.layout.transaction_list_item,parent,false);
                }
                CustomerTransaction currentTransaction = customerTransactionList.get(position);

                TextView textViewDate = itemView.findViewById(R.id.tvTransactionListItemDate);
                // TimeDate is kept as a millisecond string; convertMilliToDate parses it with
                // Long.parseLong, so a non-numeric value throws NumberFormatException.
                textViewDate.setText(convertMilliToDate(currentTransaction.getTransactionTimeDate()));

                TextView textViewComment = itemView.findViewById(R.id.tvTransactionListItemComment);
                textViewComment.setText(currentTransaction.getTransactionCustomerName()+"\n"+ currentTransaction.getTransactionComment());

                // CrDr "1" fills the credit column and blanks the debit one, and "2" does the
                // reverse. Both columns are set each time because a recycled convertView may still
                // hold the previous row's text. Any other value leaves both columns untouched.
                if(currentTransaction.getTransactionCrDr().equals("1")){
                    TextView textViewCredit = itemView.findViewById(R.id.tvTransactionListItemCredit);
                    textViewCredit.setText(currentTransaction.getTransactionAmount());

                    TextView textViewDebit = itemView.findViewById(R.id.tvTransactionListItemDebit);
                    textViewDebit.setText("");
                }
                else if(currentTransaction.getTransactionCrDr().equals("2")){
                    TextView textViewCredit = itemView.findViewById(R.id.tvTransactionListItemCredit);
                    textViewCredit.setText("");

                    TextView textViewDebit = itemView.findViewById(R.id.tvTransactionListItemDebit);
                    textViewDebit.setText(currentTransaction.getTransactionAmount());
                }

                return itemView;
            }
        };

        listViewPreview.setAdapter(customerTransactionArrayAdapter);

        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

        // The preview tables are created if missing, so the preview opens empty before any import.
        db.execSQL("CREATE TABLE IF NOT EXISTS CustomersPreview(Id INTEGER IDENTITY(1,1) PRIMARY KEY, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoneyPreview(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        Cursor cursorTransaction = db.rawQuery("Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoneyPreview",null);
        if(cursorTransaction.getCount()>0) {
            while (cursorTransaction.moveToNext()) {
                String username = cursorTransaction.getString(0);
                // Amount and CrDr are read as ints and turned into strings, because
                // CustomerTransaction takes every value as a string. TimeDate and TimeStamp are
                // read straight as strings.
                Integer amount = cursorTransaction.getInt(1);
                String timeDate = cursorTransaction.getString(2);
                Integer crdr = cursorTransaction.getInt(3);
                String comment = cursorTransaction.getString(4);
                String timeStamp = cursorTransaction.getString(5);
                CustomerTransaction customerTransaction = new CustomerTransaction(username,amount.toString(),timeDate,crdr.toString(),comment,timeStamp);
                customerTransactionList.add(customerTransaction);
                customerTransactionArrayAdapter.notifyDataSetChanged();
            }
        }
        cursorTransaction.close();

        buttonRestoreData.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == buttonRestoreData)
        {

            // Restoring needs at least 100 coins unless the user is premium. With 99 coins and no
            // premium, for example, the user is sent to RewardsActivity and no table is touched.
            if(((MyApplication)this.getApplication()).getGlobalRewardBalance() < 100 && !((MyApplication)this.getApplication()).isGlobalPremiumUser())
            {
                Toast.makeText(this, "Your Coin Balance is Low!", Toast.LENGTH_SHORT).show();
                Intent intentRewards = new Intent(PreviewCsvBackupActivity.this,RewardsActivity.class);
                startActivity(intentRewards);
                return;
            }

            SQLiteDatabase db = this.openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);

            // Firm ID 0 restores into the unsuffixed tables. Any other ID uses tables with the ID
            // appended, e.g. Customers2 and CreditDebitMoney2 for firm 2, each created first if
            // missing.
            if(((MyApplication)this.getApplication()).getGlobalFirmIDSelected() == 0)
            {
                db.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER IDENTITY(1,1) PRIMARY KEY, Username VARCHAR," +
                        "Gov VARCHAR, PhoneNumber VARCHAR);");
                db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR," +
                        "Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");


                // The live rows are deleted before the copy, so a restore replaces the data
                // instead of merging with it. Entries are copied by column name, as the live table may
                // also have the Id column that the entry screens create it with.
                db.execSQL("delete from Customers");
                db.execSQL("delete from CreditDebitMoney");

                // SELECT * copies columns by position, so Customers must keep the same four
                // columns in the same order as CustomersPreview.
                db.execSQL("INSERT INTO Customers SELECT * FROM CustomersPreview;");
                db.execSQL("INSERT INTO CreditDebitMoney (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) SELECT Username,Amount,TimeDate,CrDr,Comment,TimeStamp FROM CreditDebitMoneyPreview;");
            }
            else
            {
                db.execSQL("CREATE TABLE IF NOT EXISTS Customers" + ((MyApplication)this.getApplication()).getGlobalFirmIDSelected() +
                        "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR," +
                        "Gov VARCHAR, PhoneNumber VARCHAR);");
                db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + ((MyApplication)this.getApplication()).getGlobalFirmIDSelected() +
                        "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER," +
                        " Comment VARCHAR, TimeStamp INTEGER);");


                // Only the selected firm's tables are emptied; other firms' tables and the staging
                // tables keep their rows.
                db.execSQL("delete from Customers" + ((MyApplication)this.getApplication()).getGlobalFirmIDSelected());
                db.execSQL("delete from CreditDebitMoney" + ((MyApplication)this.getApplication()).getGlobalFirmIDSelected());


                db.execSQL("INSERT INTO Customers" + ((MyApplication)this.getApplication()).getGlobalFirmIDSelected() + " SELECT * FROM CustomersPreview;");
                db.execSQL("INSERT INTO CreditDebitMoney" + ((MyApplication)this.getApplication()).getGlobalFirmIDSelected() +" (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) SELECT Username,Amount,TimeDate,CrDr,Comment,TimeStamp FROM CreditDebitMoneyPreview;");
            }

            // The charge comes only after the copy statements have run, and premium users are
            // never charged.
            if(!((MyApplication)this.getApplication()).isGlobalPremiumUser())
            {
                DeductRewards();
            }

            Toast.makeText(this, "Data Restored SuccessFully!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Formats epoch milliseconds as day/month/year in the device's default time zone; for example,
     * "0" gives 01/01/1970 where that zone is UTC.
     */
    public String convertMilliToDate(String milliSeconds) {
        String dateFormat = "dd/MM/yyyy";
        DateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        long millis = Long.parseLong(milliSeconds);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Subtracts 100 from the in-memory reward balance and writes the new value to RewardUser. The
     * UPDATE has no WHERE clause, so it sets RewardBalance on every row of that table.
     */
    private void DeductRewards()
    {
        int newRewardBalance = ((MyApplication)this.getApplication()).getGlobalRewardBalance() - 100;
        ((MyApplication)this.getApplication()).setGlobalRewardBalance(newRewardBalance);
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        String updateQuery = "UPDATE RewardUser SET RewardBalance = '" + newRewardBalance + "';";
        db.execSQL(updateQuery);
        db.close();
    }
}
