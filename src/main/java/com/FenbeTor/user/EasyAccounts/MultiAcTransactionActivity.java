/*
 * Records a money entry for one account in the local CustomerDB SQLite database and, when a second
 * (contra) account is picked, a mirror entry for that account with the opposite credit/debit code.
 * The Credit and Debit buttons check the form, call CreditDebitMoneyFunction to insert rows,
 * refresh the balance labels with ManageCustomerBalance, and pass to sendSMS when the contra
 * account has a phone number. Transaction and customer table names depend on the selected firm ID:
 * 0 uses the plain names, and any other ID is appended to them. onCreate must run
 * FillRecentTransactionList before any entry is saved. PhoneNumberList only lines up with account
 * names right after GetAllAccountsListForContra rebuilds it.
 */
package com.FenbeTor.user.EasyAccounts;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MultiAcTransactionActivity extends AppCompatActivity implements View.OnClickListener{

    TextView textViewFirstAccBalance,textViewSecondAccBalance;
    EditText editTextFirstAccName,editTextSecondAccName,editTextDate,editTextAmount;
    AutoCompleteTextView autoCompleteTextViewComments;
    /**
     * Fixed phrases offered as the comment box's autocomplete list; AddSuggestionToComments fills
     * it.
     */
    ArrayList<String> CommentSuggestions;
    Button buttonCredit,buttonDebit;
    /**
     * Holds the date picked in the dialog; it starts at the current moment, so the picker opens on
     * today until a date is chosen.
     */
    private Calendar myCalendar;
    private AdView mAdView;
    ListView listViewRecentTransaction;
    /**
     * In-memory rows shown under the form; CreditDebitMoneyFunction clears it on each save, so it
     * holds at most the latest entry and its contra entry.
     */
    List<CustomerTransaction> customerTransactionList;
    ArrayAdapter<CustomerTransaction> customerTransactionArrayAdapter;
    /**
     * Runs parallel to the name list returned by GetAllAccountsListForContra: index i holds the
     * phone number of name i. It is rebuilt on every call of that method.
     */
    ArrayList<String> PhoneNumberList;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_ac_transaction);



        textViewFirstAccBalance = (TextView)findViewById(R.id.tvBalanceAcMultiTransaction);
        textViewSecondAccBalance = (TextView)findViewById(R.id.tvBalanceSecondAcMultiTransaction);
        editTextFirstAccName = (EditText)findViewById(R.id.etDisAccountMultiTransaction);
        editTextSecondAccName = (EditText)findViewById(R.id.etDisSecondAcMultiTransaction);

        autoCompleteTextViewComments = (AutoCompleteTextView)findViewById(R.id.etCommentsMultiTransaction);
        editTextDate = (EditText)findViewById(R.id.etDateMultiTransaction);
        editTextAmount = (EditText)findViewById(R.id.etAmountMultiTransaction);
        buttonCredit = (Button)findViewById(R.id.btnCrMultiTransaction);
        buttonDebit = (Button)findViewById(R.id.btnDrMultiTransaction);
        listViewRecentTransaction = (ListView)findViewById(R.id.lvRecentTransactionsMultiTransaction);


        // Firm ID 0 uses the unsuffixed tables; for firm 3 the tables become CreditDebitMoney3 and
        // Customers3. Creating them up front means the later queries on this screen find them.
        if (((MyApplication)this.getApplication()).getGlobalFirmIDSelected() == 0) {

            SQLiteDatabase objSqLiteDatabase = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE,null);
            objSqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Id INTEGER PRIMARY KEY, Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            objSqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
        }

        else {

            SQLiteDatabase objSqLiteDatabase = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE,null);
            objSqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney"+ ((MyApplication)this.getApplication()).getGlobalFirmIDSelected() +"(Id INTEGER PRIMARY KEY, Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            objSqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Customers"+ ((MyApplication)this.getApplication()).getGlobalFirmIDSelected() +"(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");

        }


        // Must run before the adapter below, because it is what assigns CommentSuggestions;
        // otherwise the adapter would be given a null list.
        AddSuggestionToComments();

        ArrayAdapter<String> adapterComments = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, CommentSuggestions);
        autoCompleteTextViewComments.setAdapter(adapterComments);
        // A threshold of 1 shows suggestions as soon as one character is typed.
        autoCompleteTextViewComments.setThreshold(1);




        myCalendar = Calendar.getInstance();

        // DatePicker months are zero-based, like Calendar.MONTH, so the value is stored unchanged
        // before the field text is rebuilt.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        editTextDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens on myCalendar's date, so reopening it shows the last picked
                // date.
                new DatePickerDialog(MultiAcTransactionActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        mAdView = (AdView) findViewById(R.id.adView);
        // Non-premium users get an ad request. For premium users the view is hidden and also
        // shrunk to 1 pixel, because INVISIBLE alone still keeps its layout space.
        if(!((MyApplication)this.getApplication()).isGlobalPremiumUser()){
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.test_device))
                    .build();
            mAdView.loadAd(adRequest);
        }

        else {

            mAdView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams mAdParams = mAdView.getLayoutParams();
            mAdParams.height = 1;
            mAdView.setLayoutParams(mAdParams);

        }


        // Creates customerTransactionList and its adapter, which CreditDebitMoneyFunction writes
        // to on every save, so this must come before any button can be used.
        FillRecentTransactionList();
        // Loads the stored SMS flag into the application object, where sendSMS reads it.
        CheckSmsSettings();


        editTextFirstAccName.setOnClickListener(this);
        editTextSecondAccName.setOnClickListener(this);
        buttonCredit.setOnClickListener(this);
        buttonDebit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Each check below stops at the first failure with a toast and writes nothing.
        if(v == buttonCredit){

            if (editTextFirstAccName.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "First Account Name can not be Empty!", Toast.LENGTH_SHORT).show();
                return;
            }

            if (editTextAmount.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Amount Can not be Empty!", Toast.LENGTH_SHORT).show();
                return;
            }

            // The date field is not trimmed; its text normally comes only from updateLabel.
            if (editTextDate.getText().toString().isEmpty()) {
                Toast.makeText(this, "Date Can be Empty!", Toast.LENGTH_SHORT).show();
                return;
            }

            if (autoCompleteTextViewComments.getText().toString().isEmpty()) {
                Toast.makeText(this, "Comments can not be empty!", Toast.LENGTH_SHORT).show();
                return;
            }

            // The texts are compared untrimmed. An empty second name never matches, because the
            // first name was already checked non-empty.
            if(editTextFirstAccName.getText().toString().equals(editTextSecondAccName.getText().toString())){
                Toast.makeText(this, "Second Ac can not be same!", Toast.LENGTH_SHORT).show();
                return;
            }



            // Code 1 marks a credit for the first account; CreditDebitMoneyFunction writes code 2
            // for the contra account.
            CreditDebitMoneyFunction(1);

            // The balance is recomputed from the table after the insert, so the label includes the
            // new row.
            ManageCustomerBalance(editTextFirstAccName.getText().toString().trim(), textViewFirstAccBalance);

            if(!editTextSecondAccName.getText().toString().trim().isEmpty()){

                ManageCustomerBalance(editTextSecondAccName.getText().toString().trim(), textViewSecondAccBalance);

                // GetAllAccountsListForContra reloads PhoneNumberList and returns the names in the
                // same order, so the index of the name is the index of its phone number. Each of
                // the two calls rebuilds the list.
                if(PhoneNumberList.get(GetAllAccountsListForContra().indexOf(editTextSecondAccName.getText().toString().trim()))!= null &&
                        !PhoneNumberList.get(GetAllAccountsListForContra().indexOf(editTextSecondAccName.getText().toString().trim())).isEmpty()){
                    // Passes 2 because the contra row is a debit. A credit of 500 to the first
                    // account produces a message reading "500/- Dr" for the contra party.
                    sendSMS(2,editTextAmount.getText().toString().trim(), editTextDate.getText().toString(),
                            autoCompleteTextViewComments.getText().toString(), editTextSecondAccName.getText().toString());
                }

            }

            else{
                // Without a contra account the form is cleared here, but the first account name
                // stays for the next entry. With a contra account the fields are cleared inside
                // sendSMS, which only runs when a phone number is found.
                editTextSecondAccName.setText("");
                editTextAmount.setText("");
                autoCompleteTextViewComments.setText("");
                editTextDate.setText("");
            }

        }

        // Same flow as the credit path, with the codes swapped: code 2 is written for the first
        // account, and the message uses code 1, so it reads "Cr".
        if(v == buttonDebit){

            if (editTextFirstAccName.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "First Account Name can not be Empty!", Toast.LENGTH_SHORT).show();
                return;
            }

            if (editTextAmount.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Amount Can not be Empty!", Toast.LENGTH_SHORT).show();
                return;
            }

            if (editTextDate.getText().toString().isEmpty()) {
                Toast.makeText(this, "Date Can be Empty!", Toast.LENGTH_SHORT).show();
                return;
            }

            if (autoCompleteTextViewComments.getText().toString().isEmpty()) {
                Toast.makeText(this, "Comments can not be empty!", Toast.LENGTH_SHORT).show();
                return;
            }

            if(editTextFirstAccName.getText().toString().equals(editTextSecondAccName.getText().toString())){
                Toast.makeText(this, "Second Ac can not be same!", Toast.LENGTH_SHORT).show();
                return;
            }

            CreditDebitMoneyFunction(2);

            ManageCustomerBalance(editTextFirstAccName.getText().toString().trim(), textViewFirstAccBalance);

            if(!editTextSecondAccName.getText().toString().trim().isEmpty()){

                ManageCustomerBalance(editTextSecondAccName.getText().toString().trim(), textViewSecondAccBalance);

                if(PhoneNumberList.get(GetAllAccountsListForContra().indexOf(editTextSecondAccName.getText().toString().trim()))!= null &&
                        !PhoneNumberList.get(GetAllAccountsListForContra().indexOf(editTextSecondAccName.getText().toString().trim())).isEmpty()){
                    sendSMS(1,editTextAmount.getText().toString().trim(), editTextDate.getText().toString(),
                            autoCompleteTextViewComments.getText().toString(), editTextSecondAccName.getText().toString());
                }

            }

            else{
                editTextSecondAccName.setText("");
                editTextAmount.setText("");
                autoCompleteTextViewComments.setText("");
                editTextDate.setText("");
            }

        }

        // Tapping either name field opens a picker dialog that fills the field and its balance
        // label.
        if (v == editTextFirstAccName) {
            ChooseAcName();
        }

        if (v == editTextSecondAccName) {
            ChooseContraAcName();
        }

    }


    /**
     * crDr 2 labels the amount "Dr" and any other value "Cr". Every branch ends by clearing the
     * contra name, amount, comment and date fields. The first account name is left as it is.
     */
    private void sendSMS(final int crDr, final String s, final String date, final String comments, final String ContraAcName) {

        Toast.makeText(this, "test", Toast.LENGTH_SHORT).show();

        final String messageForParty = "New Transaction Added of Amount "+ s +"/- "+(crDr==2?"Dr":"Cr")+" for Date "+date+"\nDetails : "+comments;

        // This flag is set by CheckSmsSettings. When it is off, no message is prepared and the
        // form is only cleared.
        if(((MyApplication)this.getApplication()).isGlobalSMS()){

            // The header defaults to the alert text and is replaced by the firm name when one is
            // set.
            String HeaderTemp="";
            String HeaderFinalTemp = "New Transaction Alert!!";
            if(!((MyApplication)this.getApplication()).getGlobalFirmName().isEmpty()){
                HeaderTemp = ((MyApplication)this.getApplication()).getGlobalFirmName();
                HeaderFinalTemp = HeaderTemp;
            }

            // A final copy is needed so the dialog's anonymous listener can read it.
            final String HeaderFinal = HeaderFinalTemp;
            // Reads the second balance label, which the caller refreshed just before, giving text
            // such as "Closing Balance Of B : 450".
            final String ClosingBalanceMsg = "Closing "+ textViewSecondAccBalance.getText().toString()+ " \nThanks!!";


            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The same text is copied to the clipboard, so the user can paste it if the messaging
            // app does not pick up the body.
            ClipData clip = ClipData.newPlainText("New Transaction Alert!!", HeaderFinalTemp+ "\n\n"+ messageForParty + "\n"+ ClosingBalanceMsg);

            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, "You can paste the message directly in Messaging App, if message is not auto populated", Toast.LENGTH_SHORT).show();
            }



            new AlertDialog.Builder(this)
                    .setTitle("Send Text Message!")
                    .setMessage("Do you want to send text message for this transaction to "+ ContraAcName+"?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The smsto: URI addresses the contra party's phone. That number is
                            // looked up again by name, so the lists are reloaded first.
                            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                            sendIntent.setType("text/plain");
                            sendIntent.setData(Uri.parse("smsto:" + PhoneNumberList.get(GetAllAccountsListForContra().indexOf(ContraAcName))));
                            // The body is set under both "sms_body" and EXTRA_TEXT, so apps that
                            // read either key receive the text.
                            sendIntent.putExtra("sms_body",HeaderFinal+ "\n\n" + messageForParty + "\n" + ClosingBalanceMsg);
                            sendIntent.putExtra(Intent.EXTRA_TEXT,HeaderFinal+ "\n\n" + messageForParty + "\n" + ClosingBalanceMsg);
                            startActivity(Intent.createChooser(sendIntent,"Share Transaction Details!"));

                            // The form is cleared after the chooser launches, so the values above
                            // are already captured in the intent.
                            editTextSecondAccName.setText("");
                            editTextAmount.setText("");
                            autoCompleteTextViewComments.setText("");
                            editTextDate.setText("");
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            editTextSecondAccName.setText("");
                            editTextAmount.setText("");
                            autoCompleteTextViewComments.setText("");
                            editTextDate.setText("");
                        }
                    })
                    .show();

        }

        else {

            editTextSecondAccName.setText("");
            editTextAmount.setText("");
            autoCompleteTextViewComments.setText("");
            editTextDate.setText("");

        }

    }

    /**
     * Rebuilds the list from scratch on each call. Entries that end with a space, like "Bill No.
     * ", leave room for a number to be typed straight after.
     */
    private void AddSuggestionToComments() {

        CommentSuggestions =  new ArrayList<>();
        CommentSuggestions.add("Bill No. ");
        CommentSuggestions.add("Receipt No. ");
        CommentSuggestions.add("Refund for ");
        CommentSuggestions.add("Cash Transaction");
        CommentSuggestions.add("Deposit to Bank");
        CommentSuggestions.add("Interest Received");
        CommentSuggestions.add("Interest Paid");
        CommentSuggestions.add("Rent Received");
        CommentSuggestions.add("Rent Paid");
        CommentSuggestions.add("Electricity Bill");
        CommentSuggestions.add("Telephone Bill");
        CommentSuggestions.add("Donation");
        CommentSuggestions.add("Opening Balance");
        CommentSuggestions.add("Closing Balance");
        CommentSuggestions.add("Salary");
    }

    private void updateLabel() {

        // This must match the pattern getDateTime parses; with any other format, saving the entry
        // would fail to read the date back.
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);

        editTextDate.setText(sdf.format(myCalendar.getTime()));
    }


    /**
     * CrDr 1 means credit and 2 means debit for the first account; a contra row gets the other
     * code. Text fields have single quotes doubled for the SQL literals, so "O'Neil" is stored
     * through the literal 'O''Neil'.
     */
    public void CreditDebitMoneyFunction(int CrDr){

        String comments = autoCompleteTextViewComments.getText().toString().replaceAll("'","''");
        String Amount = editTextAmount.getText().toString();
        String Username = editTextFirstAccName.getText().toString().replaceAll("'","''");
        String DateInString = editTextDate.getText().toString();
        String MyUsername = editTextSecondAccName.getText().toString().replaceAll("'", "''");

        int crdr = CrDr;

        // A non-premium user with fewer than one coin is sent to the rewards screen, and nothing
        // is inserted. Premium users skip this check.
        if(((MyApplication)this.getApplication()).getGlobalRewardBalance() < 1 && !((MyApplication)this.getApplication()).isGlobalPremiumUser()){
            Toast.makeText(this, "Your Coin Balance is Low!", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this,RewardsActivity.class));
            return;
        }


        SQLiteDatabase objSqLiteDatabase = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE,null);


        if (((MyApplication)this.getApplication()).getGlobalFirmIDSelected() == 0) {

            objSqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Id INTEGER PRIMARY KEY, Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        }

        else {

            objSqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney"+ ((MyApplication)this.getApplication()).getGlobalFirmIDSelected() +"(Id INTEGER PRIMARY KEY, Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        }

        Long DateInNumber;

        // Stored as epoch milliseconds at local midnight of the picked day.
        DateInNumber = getDateTime(DateInString);
        // Formatting the current time and parsing it back drops the milliseconds, so 10:15:30.789
        // becomes 10:15:30.000.
        SimpleDateFormat sdf0 = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
        Date date0 = new Date();
        String currentTime = sdf0.format(date0);
        Long current = currentGetDateTime(currentTime);



        // Each side of a contra entry records the other account in its comment
        String commentTemp = comments;

        // With first account A, contra B and comment "Rent", A's row stores "Rent/B" and B's row
        // stores "Rent/A".
        if(!MyUsername.isEmpty()){
            commentTemp = comments+ "/" + Username;
            comments = comments +"/"+ MyUsername;
        }

        if (((MyApplication)this.getApplication()).getGlobalFirmIDSelected() == 0) {

            objSqLiteDatabase.execSQL("INSERT INTO CreditDebitMoney (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES('" + Username + "','" + Amount + "','" + DateInNumber + "','" + crdr + "','" + comments + "','" + current + "');");

            // The list item shows the date text rather than its number. Clearing the list first
            // leaves only this save on screen.
            CustomerTransaction obj = new CustomerTransaction(Username,String.valueOf(Amount),DateInString,String.valueOf(crdr),comments,String.valueOf(current));
            customerTransactionList.clear();
            customerTransactionList.add(obj);
            customerTransactionArrayAdapter.notifyDataSetChanged();

            if(!MyUsername.isEmpty()){

                // Adding 1 ms makes the contra row's TimeStamp larger than the first row's, even
                // when both are read in the same second.
                Long current2 = currentGetDateTime(new SimpleDateFormat("MM/dd/yyyy h:mm:ss a").format(new Date()));
                current2 = current2 + 1;

                // The ternary flips the code, 1 to 2 or 2 to 1, so the pair of rows balances
                // between the two accounts.
                objSqLiteDatabase.execSQL("INSERT INTO CreditDebitMoney (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES('" + MyUsername + "','" + Amount + "','" + DateInNumber + "','" + (crdr == 1 ? 2 : 1) + "','" + commentTemp + "','" + current2 + "');");

                // Parses the same string as current, so the on-screen contra item shows the first
                // row's stamp rather than current2.
                Long current3= currentGetDateTime(currentTime);

                CustomerTransaction obj2 = new CustomerTransaction(MyUsername,String.valueOf(Amount),DateInString,String.valueOf(crdr == 1 ? 2 : 1),commentTemp,String.valueOf(current3));
                customerTransactionList.add(obj2);
                customerTransactionArrayAdapter.notifyDataSetChanged();

            }

        }

        else {

            // Only the firm-0 branch adds items to the recent list, so for other firms the list is
            // not refreshed after a save.
            objSqLiteDatabase.execSQL("INSERT INTO CreditDebitMoney"+ ((MyApplication)this.getApplication()).getGlobalFirmIDSelected() +" (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES('" + Username + "','" + Amount + "','" + DateInNumber + "','" + crdr + "','" + comments + "','" + current + "');");


            if(!MyUsername.isEmpty()){

                Long current2 = currentGetDateTime(new SimpleDateFormat("MM/dd/yyyy h:mm:ss a").format(new Date()));
                current2 = current2 + 1;

                objSqLiteDatabase.execSQL("INSERT INTO CreditDebitMoney"+ ((MyApplication)this.getApplication()).getGlobalFirmIDSelected() +" (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES('" + MyUsername + "','" + Amount + "','" + DateInNumber + "','" + (crdr == 1 ? 2 : 1) + "','" + commentTemp + "','" + current2 + "');");

            }

        }


        // One coin is deducted per save, whether one or two rows were written.
        if(!((MyApplication)this.getApplication()).isGlobalPremiumUser()){

            DeductRewards();
        }

        Toast toast = Toast.makeText(this,"Transaction Added!",Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
        toast.show();

    }

    /**
     * Parses "dd/MM/yyyy" in the default time zone and returns the epoch milliseconds of that
     * day's midnight.
     */
    private long getDateTime(String date) {


        long time1;

        SimpleDateFormat format3 = new SimpleDateFormat("dd/MM/yyyy");
        Date date01 = null;
        try {
            date01 = format3.parse(date);
        } catch (ParseException e) {
        }

        time1 = date01.getTime();

        return time1;
    }


    /**
     * Uses the same pattern and default locale that the callers format with, so the text
     * round-trips to whole seconds.
     */
    private long currentGetDateTime(String date) {


        long time1;

        SimpleDateFormat format3 = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
        Date date01 = null;
        try {
            date01 = format3.parse(date);
        } catch (ParseException e) {
        }

        time1 = date01.getTime();

        return time1;
    }

    /**
     * Lowers the in-memory coin balance by one, 5 to 4 for example, and then writes it to the
     * database.
     */
    private void DeductRewards() {

        int currentRewardBalance = ((MyApplication) this.getApplication()).getGlobalRewardBalance();
        currentRewardBalance = currentRewardBalance -1;

        ((MyApplication)this.getApplication()).setGlobalRewardBalance(currentRewardBalance);

        // The UPDATE has no WHERE clause, so RewardBalance is set on every row of RewardUser.
        String sql = "UPDATE RewardUser SET RewardBalance = '"+ currentRewardBalance +"';";

        SQLiteDatabase objSqLiteDatabase = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE,null);
        objSqLiteDatabase.execSQL(sql);
        objSqLiteDatabase.close();
    }

    /**
     * Balance is the credit sum (CrDr 1) minus the debit sum (CrDr 2) for an exact Username match.
     * With 700 credited and 250 debited, the label reads "Balance Of A : 450".
     */
    @SuppressLint("SetTextI18n")
    public void ManageCustomerBalance(String username,TextView tvBal){

        SQLiteDatabase objSqLiteDatabase = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE,null);

        if (((MyApplication)this.getApplication()).getGlobalFirmIDSelected() == 0) {

            // This only creates the table when it is missing; an existing table keeps its schema,
            // including the Id column made elsewhere.
            objSqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");


            // The name is quote-escaped here, because the caller passes the raw field text.
            Cursor rsCredit = objSqLiteDatabase.rawQuery("Select SUM(Amount) from CreditDebitMoney Where Username ='"+username.replaceAll("'","''")+"' AND CrDr = 1", null );
            rsCredit.moveToFirst();
            Integer creditSum = rsCredit.getInt(0);
            rsCredit.close();

            Cursor rsDebit = objSqLiteDatabase.rawQuery("Select SUM(Amount) from CreditDebitMoney Where Username ='"+username.replaceAll("'","''")+"' AND CrDr = 2", null );
            rsDebit.moveToFirst();
            Integer debitSum = rsDebit.getInt(0);
            rsDebit.close();

            Integer balance = creditSum-debitSum;

            tvBal.setText("Balance Of "+username+" : "+ balance.toString());

        }

        else {

            objSqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney"+ ((MyApplication)this.getApplication()).getGlobalFirmIDSelected() +"(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");


            Cursor rsCredit = objSqLiteDatabase.rawQuery("Select SUM(Amount) from CreditDebitMoney"+((MyApplication)this.getApplication()).getGlobalFirmIDSelected()+" Where Username ='"+username.replaceAll("'","''")+"' AND CrDr = 1", null );
            rsCredit.moveToFirst();
            Integer creditSum = rsCredit.getInt(0);
            rsCredit.close();

            Cursor rsDebit = objSqLiteDatabase.rawQuery("Select SUM(Amount) from CreditDebitMoney"+((MyApplication)this.getApplication()).getGlobalFirmIDSelected()+" Where Username ='"+username.replaceAll("'","''")+"' AND CrDr = 2", null );
            rsDebit.moveToFirst();
            Integer debitSum = rsDebit.getInt(0);
            rsDebit.close();

            Integer balance = creditSum-debitSum;

            tvBal.setText("Balance Of "+username+" : "+ balance.toString());

        }

    }

    /**
     * Names come from the Customers table of the selected firm. Tapping one fills the first
     * account field and its balance label, then closes the dialog.
     */
    public void ChooseAcName(){

        List<String> accountNames = GetAllAccountsList();

        // The items keep the same order as the name list, so the tapped index maps straight back to a
        // name.
        CharSequence[] accountItems = accountNames.toArray(new CharSequence[GetAllAccountsList().size()]);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Account");
        // Item 0 is shown as checked at first, but nothing is filled in until an item is tapped.
        builder.setSingleChoiceItems(accountItems,0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String selectedAccount = accountItems[which].toString();
                editTextFirstAccName.setText(selectedAccount);
                ManageCustomerBalance(selectedAccount,textViewFirstAccBalance);
                dialog.dismiss();

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

    }


    /**
     * Uses the contra list method, which also refreshes PhoneNumberList, so later phone lookups
     * match the names shown here. A tap fills the second account field and its balance label.
     */
    public void ChooseContraAcName(){

        List<String> accountNames = GetAllAccountsListForContra();

        CharSequence[] accountItems = accountNames.toArray(new CharSequence[GetAllAccountsListForContra().size()]);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Contra Account");
        builder.setSingleChoiceItems(accountItems,0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String selectedAccount = accountItems[which].toString();
                editTextSecondAccName.setText(selectedAccount);
                ManageCustomerBalance(selectedAccount,textViewSecondAccBalance);
                dialog.dismiss();

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

    }


    /**
     * Returns names sorted on the first column, with duplicates removed; an empty table gives an
     * empty list.
     */
    public ArrayList<String> GetAllAccountsList(){

        ArrayList<String> username = new ArrayList<>();

        SQLiteDatabase objSqLiteDatabase = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE,null);

        if (((MyApplication)this.getApplication()).getGlobalFirmIDSelected() == 0) {

            Cursor rs = objSqLiteDatabase.rawQuery( "Select Distinct Username from Customers ORDER BY 1", null );

            if(rs.getCount()>0){

                // A new cursor sits before the first row, so moveToNext visits every row, starting
                // with the first.
                while(rs.moveToNext()){

                    username.add(rs.getString(0));
                }
            }

            rs.close();
        }

        else{


            Cursor rs = objSqLiteDatabase.rawQuery( "Select Distinct Username from Customers"+((MyApplication)this.getApplication()).getGlobalFirmIDSelected()+" ORDER BY 1", null );

            if(rs.getCount()>0){

                while(rs.moveToNext()){

                    username.add(rs.getString(0));
                }
            }

            rs.close();


        }

        return username;
    }



    /**
     * DISTINCT applies to the (Username, PhoneNumber) pair. A name saved with two different
     * numbers appears twice, and indexOf picks the first one.
     */
    public ArrayList<String> GetAllAccountsListForContra(){

        ArrayList<String> username = new ArrayList<>();
        // A fresh list is made on each call, so the phone list never holds more entries than the
        // returned name list.
        PhoneNumberList = new ArrayList<>();

        SQLiteDatabase objSqLiteDatabase = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE,null);

        if (((MyApplication)this.getApplication()).getGlobalFirmIDSelected() == 0) {

            Cursor rs = objSqLiteDatabase.rawQuery( "Select Distinct Username, PhoneNumber from Customers ORDER BY 1", null );

            if(rs.getCount()>0){

                while(rs.moveToNext()){

                    username.add(rs.getString(0));
                    PhoneNumberList.add(rs.getString(1));
                }
            }

            rs.close();
        }

        else{


            Cursor rs = objSqLiteDatabase.rawQuery( "Select Distinct Username, PhoneNumber from Customers"+((MyApplication)this.getApplication()).getGlobalFirmIDSelected()+" ORDER BY 1", null );

            if(rs.getCount()>0){

                while(rs.moveToNext()){

                    username.add(rs.getString(0));
                    PhoneNumberList.add(rs.getString(1));
                }
            }

            rs.close();


        }

        return username;
    }


    /**
     * Binds customerTransactionList to the list view through an adapter. getView fills each row
     * from the CustomerTransaction at that position.
     */
    public void FillRecentTransactionList(){

        customerTransactionList = new LinkedList<CustomerTransaction>();

        customerTransactionArrayAdapter =
                new ArrayAdapter<CustomerTransaction>(this,R.layout.transaction_list_item , customerTransactionList) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        // view = the best available view (existing or inflated)
                        View view = convertView;
                        // Reuses a recycled row view when one is offered and inflates a new one
                        // only otherwise.
                        if(view == null) {
                            // View not available, let's inflate it
                            LayoutInflater layoutInflater = getLayoutInflater();
                            view = layoutInflater.inflate(R.layout.transaction_list_item, parent, false);
                        }

                        // Fill data to the View elements.
                        CustomerTransaction customerTransaction = customerTransactionList.get(position);

                        // A non-empty comment is shown under the account name; without one only
                        // the name is shown, and the balance text is blanked.
                        if(!customerTransaction.getTransactionComment().isEmpty()){
                            ((TextView) view.findViewById(R.id.tvTransactionListItemComment)).setText(customerTransaction.getTransactionCustomerName() +"\n" +customerTransaction.getTransactionComment());
                        }

                        else{
                            ((TextView) view.findViewById(R.id.tvTransactionListItemComment)).setText(customerTransaction.getTransactionCustomerName());
                            ((TextView) view.findViewById(R.id.tvTransactionListItemBalance)).setText("");
                        }

                        // CrDr "1" puts the amount in the credit column and "2" puts it in the
                        // debit column. The other column is blanked.
                        if(customerTransaction.getTransactionCrDr().equals("1")){
                            ((TextView) view.findViewById(R.id.tvTransactionListItemCredit)).setText(customerTransaction.getTransactionAmount());
                            ((TextView) view.findViewById(R.id.tvTransactionListItemDebit)).setText("");
                        }

                        else if(customerTransaction.getTransactionCrDr().equals("2")){
                            ((TextView) view.findViewById(R.id.tvTransactionListItemCredit)).setText("");
                            ((TextView) view.findViewById(R.id.tvTransactionListItemDebit)).setText(customerTransaction.getTransactionAmount());
                        }



                        // Colours are reset on every bind, because a recycled view keeps whatever
                        // was set on it before.
                        view.setBackgroundColor(0);
                        ((TextView) view.findViewById(R.id.tvTransactionListItemComment)).setTextColor(Color.BLACK);
                        ((TextView) view.findViewById(R.id.tvTransactionListItemCredit)).setTextColor(Color.BLACK);
                        ((TextView) view.findViewById(R.id.tvTransactionListItemDebit)).setTextColor(Color.BLACK);


                        ((TextView) view.findViewById(R.id.tvTransactionListItemDate)).setText(customerTransaction.getTransactionTimeDate());

                        // Return the view
                        return view;
                    }
                };
        listViewRecentTransaction.setAdapter(customerTransactionArrayAdapter);
        customerTransactionArrayAdapter.notifyDataSetChanged();

    }



    /**
     * Reads the first SMSMode row: a value of 1 turns SMS on and any other value turns it off. An
     * empty table is seeded with 0, so SMS starts off.
     */
    public void CheckSmsSettings(){

        SQLiteDatabase objSqLiteDatabase = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE,null);
        // Creating the table first lets the SELECT below run on a fresh database.
        objSqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS SMSMode(isSMSMode INTEGER);");

        Cursor rs = objSqLiteDatabase.rawQuery("Select isSMSMode from SMSMode", null);

        if(rs.getCount()>0){

            rs.moveToFirst();

            if (rs.getInt(0) == 1) {
                ((MyApplication) this.getApplication()).setGlobalSMS(true);

            } else {
                ((MyApplication) this.getApplication()).setGlobalSMS(false);

            }

        }

        else{
            ((MyApplication) this.getApplication()).setGlobalSMS(false);
            objSqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS SMSMode(isSMSMode INTEGER);");
            // The stored default means later calls find a row and take the read path above.
            objSqLiteDatabase.execSQL("INSERT INTO SMSMode (isSMSMode) VALUES('0');");
            objSqLiteDatabase.close();
        }

        rs.close();
        objSqLiteDatabase.close();

    }


}
