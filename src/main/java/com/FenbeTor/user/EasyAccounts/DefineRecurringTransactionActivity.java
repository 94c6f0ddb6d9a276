/*
 * Lets the user define a recurring transaction and stores it as a row in a local SQLite table.
 * onCreate binds the form views, fills the comment suggestions and either loads or collapses the
 * ad. Clicks go through onClick to either saving the form or picking an account name. The account
 * picker reads names from the customer table of the selected firm. Saving checks the form, writes
 * the row and then opens the list screen. Each path opens and closes the CustomerDB database
 * itself.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Acts as its own click listener for both the save button and the account-name field, so onClick
 * tells them apart by view identity.
 */
public class DefineRecurringTransactionActivity extends AppCompatActivity implements View.OnClickListener {
    private AdView mAdView;
    Button buttonSaveTransaction;
    EditText editTextAcName;
    EditText editTextAmount;
    AutoCompleteTextView editTextComments;
    RadioGroup radioGroupTransactionType;
    RadioButton radioButtonTransactionTypeCR;
    RadioButton radioButtonTransactionTypeDR;
    RadioGroup radioGroupFrequncy;
    RadioButton radioButtonDaily;
    RadioButton radioButtonMonthly;
    RadioButton radioButtonWeekly;
    /**
     * The adapter built in onCreate is handed this list, so it must be filled before the adapter
     * is created.
     */
    ArrayList<String> CommentSuggestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_define_recurring_transaction);

        this.buttonSaveTransaction = (Button) findViewById(R.id.btnSaveRecurringTransaction);
        this.editTextAcName = (EditText) findViewById(R.id.etAcNameRecurringTransaction);
        this.editTextAmount = (EditText) findViewById(R.id.etAmountRecurringTransaction);
        this.editTextComments = (AutoCompleteTextView) findViewById(R.id.etCommentsRecurringTransaction);
        this.radioGroupTransactionType = (RadioGroup) findViewById(R.id.rgTrTypeRecurringTransaction);
        this.radioButtonTransactionTypeCR = (RadioButton) findViewById(R.id.rbCreditRecurringTransaction);
        this.radioButtonTransactionTypeDR = (RadioButton) findViewById(R.id.rbDebitRecurringTransaction);
        this.radioGroupFrequncy = (RadioGroup) findViewById(R.id.rgFrequencyRecurringTransaction);
        this.radioButtonDaily = (RadioButton) findViewById(R.id.rbDailyRecurringTransaction);
        this.radioButtonMonthly = (RadioButton) findViewById(R.id.rbMonthlyRecurringTransaction);
        this.radioButtonWeekly = (RadioButton) findViewById(R.id.rbWeeklyRecurringTransaction);

        // Must run before the adapter is built, because CommentSuggestions stays null until this
        // call.
        AddSuggestionToComments();
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, this.CommentSuggestions);
        this.editTextComments.setAdapter(arrayAdapter);
        // With a threshold of 1 the dropdown appears after one typed character; for example,
        // typing "S" offers "Salary".
        this.editTextComments.setThreshold(1);

        this.mAdView = (AdView) findViewById(R.id.adView);
        // Premium status comes from the application object: other users get an ad request, and
        // premium users get the banner hidden.
        if (!((MyApplication) getApplication()).isGlobalPremiumUser()) {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device)).build();
            this.mAdView.loadAd(adRequest);
        } else {
            // INVISIBLE alone still reserves the banner's space, so the height is also set to 1
            // pixel to collapse it.
            this.mAdView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = this.mAdView.getLayoutParams();
            params.height = 1;
            this.mAdView.setLayoutParams(params);
        }

        this.buttonSaveTransaction.setOnClickListener(this);
        // Tapping the name field opens the account picker instead of only focusing the field.
        this.editTextAcName.setOnClickListener(this);
    }

    /**
     * Builds a fixed list of fifteen suggestions; some end with a space so a number or name can be
     * typed straight after choosing them.
     */
    private void AddSuggestionToComments() {
        this.CommentSuggestions = new ArrayList();
        this.CommentSuggestions.add("Bill No. ");
        this.CommentSuggestions.add("Receipt No. ");
        this.CommentSuggestions.add("Refund for ");
        this.CommentSuggestions.add("Cash Transaction");
        this.CommentSuggestions.add("Deposit to Bank");
        this.CommentSuggestions.add("Interest Received");
        this.CommentSuggestions.add("Interest Paid");
        this.CommentSuggestions.add("Rent Received");
        this.CommentSuggestions.add("Rent Paid");
        this.CommentSuggestions.add("Electricity Bill");
        this.CommentSuggestions.add("Telephone Bill");
        this.CommentSuggestions.add("Donation");
        this.CommentSuggestions.add("Opening Balance");
        this.CommentSuggestions.add("Closing Balance");
        this.CommentSuggestions.add("Salary");
    }

    public void onClick(View v) {
        // Compares by reference against the stored views; clicks on any other view are ignored.
        if (v == this.buttonSaveTransaction) {
            SaveTransaction();
        } else if (v == this.editTextAcName) {
            ChooseAcName();
        }
    }

    public void SaveTransaction() {
        // Single quotes are doubled because the values are spliced into SQL text; for example,
        // O'Neil becomes O''Neil, which SQLite stores as O'Neil.
        String userName = this.editTextAcName.getText().toString().trim().replaceAll("'", "''");
        // The amount is not trimmed, so leading or trailing spaces make the later parse fail.
        String amount = this.editTextAmount.getText().toString();
        String comment = this.editTextComments.getText().toString().trim().replaceAll("'", "''");
        RadioButton selectedTrType = (RadioButton) findViewById(this.radioGroupTransactionType.getCheckedRadioButtonId());
        RadioButton selectedFrequency = (RadioButton) findViewById(this.radioGroupFrequncy.getCheckedRadioButtonId());
        // 1 = credit, 2 = debit
        int CrDr = selectedTrType.getText().equals("Debit") ? 2 : 1;
        // 1 = daily, 2 = monthly, 3 = weekly
        int frequency = selectedFrequency.getText().equals("Monthly") ? 2 : selectedFrequency.getText().equals("Weekly") ? 3 : 1;
        // Checks run in the order name, amount, comment; the first empty field shows a toast and
        // nothing is saved.
        if (userName.isEmpty()) {
            Toast.makeText(this, "Ac Name can not be empty!!", Toast.LENGTH_SHORT).show();
        } else if (amount.isEmpty()) {
            Toast.makeText(this, "Amount can not be empty!!", Toast.LENGTH_SHORT).show();
        } else if (comment.isEmpty()) {
            Toast.makeText(this, "Comments can not be empty!!", Toast.LENGTH_SHORT).show();
        } else {
            int amountValue;
            try {
                // Only whole numbers pass; "12.5", "abc" or a value outside the int range shows
                // the toast and returns before any database work.
                amountValue = Integer.parseInt(amount);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Amount must be a whole number!!", Toast.LENGTH_SHORT).show();
                return;
            }
            SQLiteDatabase db = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
            // Creating the table when it is absent lets the insert succeed on a fresh database.
            db.execSQL("CREATE TABLE IF NOT EXISTS RecurringTransactionDetails(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username TEXT,Amount INTEGER, CrDr INTEGER, Comment TEXT, Frequency INTEGER, LastUpdate INTEGER);");
            // The amount was parsed as an int above, before the database was opened. Each new row
            // starts with LastUpdate 0.
            db.execSQL("INSERT INTO RecurringTransactionDetails (Username,Amount,CrDr,Comment,Frequency,LastUpdate) VALUES('" + userName + "'," + amountValue + "," + CrDr + ",'" + comment + "'," + frequency + ",0);");
            db.close();
            Toast.makeText(this, "Recurring Transaction Saved!!", Toast.LENGTH_SHORT).show();
            this.editTextAcName.setText("");
            // Starting the list screen and then finishing this one means Back does not return to
            // the filled form.
            startActivity(new Intent(this, ListRecurringTransactionActivity.class));
            finish();
        }
    }

    public void ChooseAcName() {
        // Each GetAllAccountsList call opens the database and runs the query; the array holds the
        // names in ascending order.
        final CharSequence[] AllAccountsName = GetAllAccountsList().toArray(new CharSequence[GetAllAccountsList().size()]);
        AlertDialog.Builder chooseNameDialog = new AlertDialog.Builder(this);
        chooseNameDialog.setTitle("Select Account");
        // Row 0 starts checked; tapping any row copies that name into the field and closes the
        // dialog. With no accounts, the list is empty.
        chooseNameDialog.setSingleChoiceItems(AllAccountsName, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DefineRecurringTransactionActivity.this.editTextAcName.setText(AllAccountsName[which].toString());
                dialog.dismiss();
            }
        });
        AlertDialog chooseNameAlert = chooseNameDialog.create();
        chooseNameAlert.show();
        chooseNameAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Gathers the distinct customer names for the selected firm, sorted by name; returns an empty
     * list when there are none.
     */
    public ArrayList<String> GetAllAccountsList() {
        ArrayList<String> AllAccountsName = new ArrayList();
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        Cursor c;
        // Firm ID 0 uses the base Customers table, and any other ID uses a table with that number
        // as a suffix; for example, ID 3 reads Customers3.
        if (((MyApplication) getApplication()).getGlobalFirmIDSelected() == 0) {
            // Created when missing so the query below does not fail on a database that has no
            // customers yet.
            db.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
            c = db.rawQuery("Select Distinct Username from Customers ORDER BY 1", null);
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    AllAccountsName.add(c.getString(0));
                }
            }
            c.close();
        } else {
            db.execSQL("CREATE TABLE IF NOT EXISTS Customers" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
            c = db.rawQuery("Select Distinct Username from Customers" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " ORDER BY 1", null);
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    AllAccountsName.add(c.getString(0));
                }
            }
            c.close();
        }
        db.close();
        return AllAccountsName;
    }
}
