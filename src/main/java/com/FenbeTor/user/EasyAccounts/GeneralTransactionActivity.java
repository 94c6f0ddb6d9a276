/*
 * Records one credit or debit entry against a chosen account and can post the opposite entry to a
 * second, contra account; it also shows each account's running balance. onCreate fills the form
 * from Intent extras and builds the comment suggestions. It also wires two search fields that pick
 * the first account whose name starts with the typed text. The Credit and Debit buttons check the
 * form, then call CreditMoneyFunction or DebitMoneyFunction, which insert rows into
 * CreditDebitMoney and take one coin from non-premium users. ManageCustomerBalance then recomputes
 * balances as credits minus debits. Every query opens "CustomerDB", and MyApplication's selected
 * firm id picks the tables: id 0 uses the plain table names, and any other id is appended to them.
 */
package com.FenbeTor.user.EasyAccounts;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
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
import java.util.Locale;

/**
 * The activity is its own click listener: onClick tells the clicked view apart by comparing it
 * with the fields below.
 */
public class GeneralTransactionActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * editTextAcName and editTextContraAcName hold the account actually chosen, filled by a search
     * match or a list dialog. The two Search fields hold only the typed prefix.
     */
    EditText editTextAcName,editTextAmount,editTextDate,editTextSearchAcName,editTextSearchContraAcName,editTextContraAcName;
    AutoCompleteTextView editTextComments;
    ImageButton buttonListAcName,buttonListContraAcName;
    Button buttonCredit,buttonDebit,buttonAddAccount,buttonLC;
    ImageButton imageButtonRemoveAcName,imageButtonRemoveContraAcName;
    TextView textViewBalanceAc,textViewLabelContra,textViewTitleContraEntry,textViewBalanceContraAc;
    LinearLayout linearLayoutContraOptions;
    Switch aSwitchContra;
    /**
     * Created by AddSuggestionToComments and extended by FetchAndAddDistinctComments, then handed
     * to the comment field's adapter.
     */
    ArrayList<String> CommentSuggestions;

    /**
     * Prefill values read from the launching Intent; getStringExtra gives null for an absent
     * extra, which is why each one is null-checked before use.
     */
    String CustomerName = "";
    String Amount = "";
    String Comment = "";
    String Date = "";
    String CrDr = "";
    /**
     * Holds the date last picked in the dialog, so reopening the picker starts from it.
     */
    private Calendar myCalendar;
    private AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_general_transaction);

        editTextAcName = findViewById(R.id.etDisAccountGenTransaction);
        editTextAmount = findViewById(R.id.etAmountGenTransaction);
        editTextDate = findViewById(R.id.etDateGenTransaction);
        editTextComments = findViewById(R.id.etCommentsGenTransaction);
        editTextContraAcName = findViewById(R.id.etDisContraAcGenTransaction);
        buttonCredit = findViewById(R.id.btnCrGenTransaction);
        buttonDebit = findViewById(R.id.btnDrGenTransaction);
        editTextSearchAcName = findViewById(R.id.etTypeAccountNameGenTransaction);
        editTextSearchContraAcName = findViewById(R.id.etTypeContraAccountNameGenTransaction);
        buttonListAcName = findViewById(R.id.btnChooseAccountGenTransaction);
        buttonListContraAcName = findViewById(R.id.btnChooseContraAccountGenTransaction);
        imageButtonRemoveAcName = findViewById(R.id.ibRemoveAccountGenTransaction);
        imageButtonRemoveContraAcName = findViewById(R.id.ibRemoveContraAccountGenTransaction);
        textViewBalanceAc = findViewById(R.id.tvBalanceAcGenTransaction);
        textViewBalanceContraAc = findViewById(R.id.tvBalanceContraAcGenTransaction);
        textViewTitleContraEntry = findViewById(R.id.tvTitleContraGenTransaction);
        buttonAddAccount = findViewById(R.id.btnAddNewAcGenTransaction);
        aSwitchContra = findViewById(R.id.switchContraGenTransaction);
        textViewLabelContra = findViewById(R.id.tvLabelContraGenTransaction);
        linearLayoutContraOptions = findViewById(R.id.llContraOptionsGenTransacions);
        buttonLC = findViewById(R.id.btnLCGenTransaction);


        //Reference of Intents
        Intent intent = getIntent();
        // Extras are read under the keys "Name", "Amount", "Comment" and "Date"; a caller that
        // sends none leaves the form blank and dated today.
        CustomerName = intent.getStringExtra("Name");
        Amount = intent.getStringExtra("Amount");
        Comment = intent.getStringExtra("Comment");
        Date = intent.getStringExtra("Date");


        // A null or empty name is skipped. The search watcher is attached only further down, so
        // setting the search text here fires nothing, and viewBalance must be called directly to
        // pick the account and show its balance.
        if(CustomerName == null){}
        else {
            if (!CustomerName.isEmpty()) {
                editTextSearchAcName.setText(CustomerName);
                viewBalance(CustomerName.trim());
            }
        }
        if(Amount == null){}
        else {
            if (!Amount.isEmpty()) {
                editTextAmount.setText(Amount);
            }
        }
        if(Comment == null){}
        else {
            if (!Comment.isEmpty()) {
                editTextComments.setText(Comment);
            }
        }
        // A passed-in date is used as it stands. It must already be in dd/MM/yyyy form, because
        // getDateTime parses the field with that pattern when the entry is saved.
        if (Date != null && !Date.isEmpty()) {
            editTextDate.setText(Date);
        }else{
            // Today's date uses the same day/month/four-digit-year pattern that getDateTime later
            // parses.
            String pattern = "dd/MM/yyyy";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            String currentDate = simpleDateFormat.format(new Date());
            editTextDate.setText(currentDate);
        }


        // The order matters: AddSuggestionToComments creates the list, and
        // FetchAndAddDistinctComments only appends to it.
        AddSuggestionToComments();
        FetchAndAddDistinctComments();

        // The adapter filters CommentSuggestions by the typed prefix; a threshold of 1 shows
        // matches from the first typed character.
        ArrayAdapter<String> suggestionAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,CommentSuggestions);
        editTextComments.setAdapter(suggestionAdapter);
        editTextComments.setThreshold(1);

        //Search AC Name Edit Text
        editTextSearchAcName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {



            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {



            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Clearing the search text also clears the chosen account and its balance line, so
                // a later Credit or Debit is rejected until an account is picked again.
                if(editable.toString().isEmpty()){
                    editTextAcName.setText("");
                    textViewBalanceAc.setText("");
                }
                else {
                    // Any non-empty search text replaces the chosen account with the first name
                    // that starts with it. If no name matches, no account stays chosen.
                    viewBalance(editable.toString().trim());
                }
            }
        });

        //Search CHOOSE CONTRA AC Name Edit Text
        editTextSearchContraAcName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {



            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {



            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Works like viewBalance but fills the contra fields; an empty search clears the
                // contra account and its balance.
                if(editable.toString().isEmpty()){
                    editTextContraAcName.setText("");
                    textViewBalanceContraAc.setText("");
                }
                else {

                    // A search that no longer matches any account leaves no contra account.
                    editTextContraAcName.setText("");
                    textViewBalanceContraAc.setText("");
                    //Contra account edit text
                    SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

                    // Firm id 0 queries the plain Customers table; any other id is appended to the
                    // name, so firm 3 reads Customers3.
                    if (((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() == 0) {

                        //Cursor to fetch the name of the accounts
                        Cursor c = db.rawQuery("Select Username from Customers Where Username LIKE '" + editable.toString().replaceAll("'", "''") + "%' LIMIT 1", null);


                        //Using While Loop
                        if (c.getCount() > 0) {
                            // LIMIT 1 means this loop runs at most once: it sets the contra name
                            // and shows that account's balance.
                            while (c.moveToNext()) {
                                String AcName = c.getString(0);
                                editTextContraAcName.setText(AcName);
                                ManageCustomerBalance(AcName,textViewBalanceContraAc);
                            }
                        }

                        c.close();

                    } else {

                        //Cursor to fetch the name of the accounts
                        Cursor c = db.rawQuery("Select Distinct Username from Customers" + ((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() + " Where Username LIKE '" + editable.toString().replaceAll("'", "''") + "%' ORDER BY 1 LIMIT 1", null);

                        //Using While Loop
                        if (c.getCount() > 0) {
                            while (c.moveToNext()) {
                                String AcName = c.getString(0);
                                editTextContraAcName.setText(AcName);
                                ManageCustomerBalance(AcName,textViewBalanceContraAc);
                            }
                        }

                        c.close();
                    }
                }
            }
        });

        //Date Picker********************

        //for getting date from date picker*************************************************************************
        myCalendar = Calendar.getInstance();
        // DatePicker months are zero-based like Calendar.MONTH, so the three values are stored
        // unchanged before the field is reformatted.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };
        // date picker dialog***********************************************************
        editTextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens on myCalendar, which is today on the first open and the last picked date
                // afterwards.
                new DatePickerDialog(GeneralTransactionActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();            }
        });



        //Ad Work*************************************************************************************************************************************
        mAdView = findViewById(R.id.adView);

        // Non-premium users get an ad request built with the test device id from resources.
        // Premium users get the view hidden instead.
        if(!(((MyApplication)GeneralTransactionActivity.this.getApplication()).isGlobalPremiumUser())) {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device)).build();
            mAdView.loadAd(adRequest);
        }
        else{
            // INVISIBLE still reserves the view's space, so the height is also forced down to 1
            // pixel to collapse it.
            mAdView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params=(ViewGroup.LayoutParams)mAdView.getLayoutParams();
            params.height = 1;
            mAdView.setLayoutParams(params);
        }

        // Turning the switch on shows the contra controls. Turning it off clears the chosen contra
        // name and the contra search text, which fires the contra watcher's empty branch and
        // clears the contra balance line too.
        aSwitchContra.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    textViewLabelContra.setVisibility(View.VISIBLE);
                    linearLayoutContraOptions.setVisibility(View.VISIBLE);
                    textViewTitleContraEntry.setVisibility(View.VISIBLE);
                    editTextContraAcName.setVisibility(View.VISIBLE);
                }
                else{
                    editTextContraAcName.setText("");
                    editTextSearchContraAcName.setText("");
                    textViewLabelContra.setVisibility(View.INVISIBLE);
                    linearLayoutContraOptions.setVisibility(View.INVISIBLE);
                    textViewTitleContraEntry.setVisibility(View.INVISIBLE);
                    editTextContraAcName.setVisibility(View.INVISIBLE);
                }
            }
        });


        // Every button and both name fields send clicks to onClick, which dispatches on the view.
        buttonCredit.setOnClickListener(this);
        buttonDebit.setOnClickListener(this);
        buttonListAcName.setOnClickListener(this);
        buttonListContraAcName.setOnClickListener(this);
        imageButtonRemoveAcName.setOnClickListener(this);
        imageButtonRemoveContraAcName.setOnClickListener(this);
        editTextAcName.setOnClickListener(this);
        editTextContraAcName.setOnClickListener(this);
        buttonAddAccount.setOnClickListener(this);
        buttonLC.setOnClickListener(this);
    }


    /**
     * Called from onCreate with the Intent's name and from the account search watcher, both with
     * trimmed text. The chosen account is whatever this method leaves in editTextAcName.
     */
    public void viewBalance(String AcName){

        //Account edit text
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

        // This fills editTextAcName with the first account whose name starts with AcName and shows
        // its balance. It leaves both empty when nothing matches.
        editTextAcName.setText("");
        textViewBalanceAc.setText("");
        // Same firm split as the contra watcher: id 0 reads Customers, and other ids read the
        // Customers table named with that id appended.
        if (((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() == 0) {

            //Cursor to fetch the name of the accounts
            Cursor c = db.rawQuery("Select Username from Customers Where Username LIKE '" + AcName.toString().replaceAll("'", "''") + "%' LIMIT 1", null);


            //Using While Loop
            if (c.getCount() > 0) {
                // Runs at most once because of LIMIT 1; it fills the chosen account and its
                // balance line.
                while (c.moveToNext()) {
                    String AcNames = c.getString(0);
                    editTextAcName.setText(AcNames);
                    ManageCustomerBalance(AcNames,textViewBalanceAc);
                }
            }

            c.close();

        } else {

            //Cursor to fetch the name of the accounts
            Cursor c = db.rawQuery("Select Distinct Username from Customers" + ((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() + " Where Username LIKE '" + AcName.toString().replaceAll("'", "''") + "%' ORDER BY 1 LIMIT 1", null);

            //Using While Loop
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    String AcNames = c.getString(0);
                    editTextAcName.setText(AcNames);
                    ManageCustomerBalance(AcNames,textViewBalanceAc);
                }
            }

            c.close();
        }
    }

    /**
     * Rebuilds the list from scratch with fixed starter phrases, so it must run before
     * FetchAndAddDistinctComments adds stored comments.
     */
    private void AddSuggestionToComments() {

        CommentSuggestions = new ArrayList<String>();

        //Adding cash comments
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

    /**
     * Adds every distinct comment already saved for the current firm, with its digits removed, to
     * the suggestion list.
     */
    public void FetchAndAddDistinctComments() {

        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        String qry = "Select Distinct Comment from CreditDebitMoney";
        int CurrentFirmId = ((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected();

        // The table is created if missing so the SELECT below does not fail on a fresh database.
        // CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so the column set is
        // whichever definition ran first.
        if(CurrentFirmId == 0) {
            db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        }
        else{
            // A nonzero firm id reads and creates the CreditDebitMoney table named with that id
            // appended, as in the insert methods.
            qry= "Select Distinct Comment from CreditDebitMoney" + ((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected();
            db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + ((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        }

        Cursor c = db.rawQuery(qry, null);

        if(c.getCount()>0){
            while(c.moveToNext()){
                String TempCmt = c.getString(0);
                // Digits are stripped so numbered comments fold into one suggestion. For example,
                // "Bill No. 42" becomes "Bill No. ", which trims to "Bill No.". That is not equal
                // to the built-in "Bill No. " with its trailing space, so it is added as its own
                // entry.
                TempCmt = TempCmt.replaceAll("[0-9]","");
                // contains compares exact strings, so a trimmed comment already in the list is not
                // added twice.
                if(!CommentSuggestions.contains(TempCmt.trim()))
                {
                    CommentSuggestions.add(TempCmt.trim());
                }
            }
        }

        c.close();
    }

    /**
     * Each branch compares the clicked view by reference, and the first match handles the click.
     */
    @Override
    public void onClick(View view) {

        if(view == buttonCredit)
        {
            // Credit checks run in order: account, amount, date, comment, then contra. The first
            // failure shows a toast and nothing is written.
            if (editTextAcName.getText().toString().trim().isEmpty()) {
                Toast.makeText(this,"Account Name can not be Empty!",Toast.LENGTH_SHORT).show();
            }
            else{
                if (editTextAmount.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this,"Amount Can not be Empty!",Toast.LENGTH_SHORT).show();
                }
                else{
                    if (editTextDate.getText().toString().isEmpty()) {
                        Toast.makeText(this,"Date Can be Empty!",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        if (editTextComments.getText().toString().isEmpty()) {
                            Toast.makeText(this,"Comments can not be empty!",Toast.LENGTH_SHORT).show();
                        }
                        else{

                            // The account name is non-empty by this point, so an empty contra
                            // field never matches; only picking the same account on both sides
                            // stops here.
                            if (editTextAcName.getText().toString().equals(editTextContraAcName.getText().toString())) {
                                Toast.makeText(this,"Contra Ac can not be same!",Toast.LENGTH_SHORT).show();
                            }
                            else {

                                // CreditMoneyFunction returns nothing, so the balance refresh and
                                // field reset below run whether or not a row was inserted.
                                CreditMoneyFunction();
                                ManageCustomerBalance(editTextAcName.getText().toString().trim(),textViewBalanceAc);
                                if(!editTextContraAcName.getText().toString().trim().isEmpty()){
                                    ManageCustomerBalance(editTextContraAcName.getText().toString().trim(),textViewBalanceContraAc);
                                }
                                // The contra name, amount, comment and date are cleared, but the
                                // chosen main account is kept for the next entry. With the date
                                // empty, the next save is refused until a date is picked again.
                                editTextContraAcName.setText("");
                                editTextAmount.setText("");
                                editTextComments.setText("");
                                editTextDate.setText("");
                            }
                        }
                    }
                }
            }
        }
        else{
            // Debit repeats the credit checks and refresh, but calls DebitMoneyFunction.
            if  (view == buttonDebit){
                if (editTextAcName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this,"Account Name can not be Empty!",Toast.LENGTH_SHORT).show();
                }
                else{
                    if (editTextAmount.getText().toString().trim().isEmpty()) {
                        Toast.makeText(this,"Amount Can not be Empty!",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        if (editTextDate.getText().toString().isEmpty()) {
                            Toast.makeText(this,"Date Can be Empty!",Toast.LENGTH_SHORT).show();
                        }
                        else{
                            if (editTextComments.getText().toString().isEmpty()) {
                                Toast.makeText(this,"Comments can not be empty!",Toast.LENGTH_SHORT).show();
                            }
                            else{

                                if (editTextAcName.getText().toString().equals(editTextContraAcName.getText().toString())) {
                                    Toast.makeText(this,"Contra Ac can not be same!",Toast.LENGTH_SHORT).show();
                                }
                                else {

                                    DebitMoneyFunction();
                                    ManageCustomerBalance(editTextAcName.getText().toString().trim(),textViewBalanceAc);
                                    if(!editTextContraAcName.getText().toString().trim().isEmpty()){
                                        ManageCustomerBalance(editTextContraAcName.getText().toString().trim(),textViewBalanceContraAc);
                                    }
                                    editTextContraAcName.setText("");
                                    editTextAmount.setText("");
                                    editTextComments.setText("");
                                    editTextDate.setText("");
                                }
                            }
                        }
                    }
                }
            }
            else{
                if(view == buttonListAcName)
                {
                    // Opens the account list dialog; tapping the account field itself does the
                    // same further down.
                    ChooseAcName();
                }
                else{
                    if(view == buttonListContraAcName){
                        ChooseContraAcName();
                    }
                    else{
                        // The remove buttons clear only the chosen name and balance line; the
                        // typed search text stays.
                        if(view == imageButtonRemoveAcName){
                            editTextAcName.setText("");
                            textViewBalanceAc.setText("");
                        }
                        else{
                            if(view == imageButtonRemoveContraAcName){
                                editTextContraAcName.setText("");
                                textViewBalanceContraAc.setText("");
                            }else {

                                if (view == editTextAcName) {
                                    ChooseAcName();
                                } else{
                                    if(view == editTextContraAcName){
                                        ChooseContraAcName();
                                    }
                                    else{
                                        // These open other screens on top of this one without
                                        // finishing it.
                                        if(view==buttonAddAccount)
                                        {
                                            Intent intent = new Intent(this,createKhataBahi.class);
                                            this.startActivity(intent);
                                        }
                                        else{
                                            if(view==buttonLC)
                                            {
                                                Intent intent = new Intent(this,LCActivity.class);
                                                this.startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Locale.ENGLISH keeps ASCII digits in the field, so getDateTime's dd/MM/yyyy parse can read
     * it back.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        editTextDate.setText(sdf.format(myCalendar.getTime()));
    }

    //Choose Account name from a list dialog
    public void ChooseAcName(){

        // GetAllAccountsList runs twice, once for the contents and once for the array size; each
        // run is a separate query.
        CharSequence temp[] = GetAllAccountsList().toArray(new CharSequence[GetAllAccountsList().size()]);
        AlertDialog.Builder alert = new AlertDialog.Builder(GeneralTransactionActivity.this);

        alert.setTitle("Select Account");
        // The list opens with item 0 checked. Tapping any item sets the account, shows its balance
        // and closes the dialog at once.
        alert.setSingleChoiceItems(temp, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String Name = temp[item].toString();
                editTextAcName.setText(Name);
                ManageCustomerBalance(Name,textViewBalanceAc);
                dialog.dismiss();
            }
        });
        AlertDialog alert1 = alert.create();
        alert1.show();
        // The dismiss listener is empty, so dismissing without a pick keeps the previous account.
        alert1.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {


            }
        });
    }

    //Choose Contra Account name from a list dialog
    public void ChooseContraAcName(){

        // Same as ChooseAcName, but it fills the contra field and its balance from the contra
        // account list.
        CharSequence temp[] = GetAllAccountsListForContra().toArray(new CharSequence[GetAllAccountsListForContra().size()]);
        AlertDialog.Builder alert = new AlertDialog.Builder(GeneralTransactionActivity.this);

        alert.setTitle("Select Contra Account");
        alert.setSingleChoiceItems(temp, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String Name = temp[item].toString();
                editTextContraAcName.setText(Name);
                ManageCustomerBalance(Name,textViewBalanceContraAc);
                // Picking a contra account makes the contra title and field visible even if the
                // contra switch is off.
                textViewTitleContraEntry.setVisibility(View.VISIBLE);
                editTextContraAcName.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        AlertDialog alert1 = alert.create();
        alert1.show();
        alert1.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {


            }
        });
    }

    //Get All Accounts List...for the account selection dialog
    public ArrayList<String> GetAllAccountsList() {

        // Rows are added in the query's name order.
        ArrayList<String> Accounts = new ArrayList<String>();
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);


        if (((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() == 0) {

            Cursor c;
            //Cursor to fetch the name of the accounts
            if(editTextSearchAcName.getText().toString().trim().isEmpty() || editTextAcName.getText().toString().trim().isEmpty()){
                c = db.rawQuery("Select Distinct Username from Customers ORDER BY 1", null);
            }
            else{
                // The prefix filter uses the raw search text, with single quotes doubled and "%"
                // appended.
                c = db.rawQuery("Select Distinct Username from Customers Where Username LIKE '" + editTextSearchAcName.getText().toString().replaceAll("'", "''") + "%' ORDER BY 1", null);
            }

            //Using While Loop
            if(c.getCount()>0){
                while(c.moveToNext()){
                    String AcName = c.getString(0);
                    Accounts.add(AcName);
                }
            }

            c.close();

        } else {

            //Cursor to fetch the name of the accounts
            Cursor c = db.rawQuery("Select Distinct Username from Customers" + ((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() + " ORDER BY 1", null);

            //Using While Loop
            if(c.getCount()>0){
                while(c.moveToNext()){
                    String AcName = c.getString(0);
                    Accounts.add(AcName);
                }

            }

            c.close();
        }

        return Accounts;
    }

    //Get All Accounts List...for the contra account selection dialog
    public ArrayList<String> GetAllAccountsListForContra() {

        // Mirrors GetAllAccountsList, but its filter uses the contra search and contra name
        // fields.
        ArrayList<String> Accounts = new ArrayList<String>();
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);


        if (((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() == 0) {

            Cursor c;
            //Cursor to fetch the name of the accounts
            if(editTextSearchContraAcName.getText().toString().trim().isEmpty() || editTextContraAcName.getText().toString().trim().isEmpty()){
                c = db.rawQuery("Select Distinct Username from Customers ORDER BY 1", null);
            }
            else{
                c = db.rawQuery("Select Distinct Username from Customers Where Username LIKE '" + editTextSearchContraAcName.getText().toString().replaceAll("'", "''") + "%' ORDER BY 1", null);
            }

            //Using While Loop
            if(c.getCount()>0){
                while(c.moveToNext()){
                    String AcName = c.getString(0);
                    Accounts.add(AcName);
                }
            }

            c.close();

        } else {

            //Cursor to fetch the name of the accounts
            Cursor c = db.rawQuery("Select Distinct Username from Customers" + ((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() + " ORDER BY 1", null);

            //Using While Loop
            if(c.getCount()>0){
                while(c.moveToNext()){
                    String AcName = c.getString(0);
                    Accounts.add(AcName);
                }

            }

            c.close();
        }

        return Accounts;
    }


    //General Transaction Credit Money Function
    public void CreditMoneyFunction(){

        // The form values are read as entered; the caller has already rejected empty account,
        // amount, date and comment.
        String Comment = editTextComments.getText().toString();
        String Amount = editTextAmount.getText().toString();
        String AcName = editTextAcName.getText().toString();
        String Date = editTextDate.getText().toString();
        String ContraAc = editTextContraAcName.getText().toString();
        Integer CrDr = 1;   //Credit entry for the main account

        //String QUERY to store Transaction value
        String TransactionString = "";

        //Checking the condition of Deduction
        if(!(((MyApplication)GeneralTransactionActivity.this.getApplication()).getGlobalRewardBalance() >= 1) && !(((MyApplication)GeneralTransactionActivity.this.getApplication()).isGlobalPremiumUser())) {
            Toast.makeText(GeneralTransactionActivity.this, "Your Coin Balance is Low!", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(GeneralTransactionActivity.this, RewardsActivity.class);
            startActivity(intent);
        }
        else {

            //Storing Transaction String to local database
            SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

            //Creating table for storing transactions
            if(((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() == 0) {
                // This definition includes an Id INTEGER PRIMARY KEY column; it applies only if
                // the table does not exist yet.
                db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Id INTEGER PRIMARY KEY, Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            }
            else{
                db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + ((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() + "(Id INTEGER PRIMARY KEY, Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            }

            //Storing values of time date in long format
            Long tsLong = getDateTime(Date);

            // The current time is formatted to whole seconds and parsed back, so TimeStamp is
            // epoch milliseconds rounded down to a second.
            Long tsLong1 = currentGetDateTime(new SimpleDateFormat("MM/dd/yyyy h:mm:ss a").format(new Date()));

            // Copied before the suffix below is added, so each side gets only the other account's
            // name.
            String ContraComment = Comment;

            //Each entry's comment names the other account
            if(!ContraAc.isEmpty()){
                // For example, comment "Rent", account A and contra B give "Rent/B" on A's row and
                // "Rent/A" on B's row.
                Comment += "/" + ContraAc;
                ContraComment += "/" + AcName;
            }

            if(((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() == 0) {
                TransactionString = "INSERT INTO CreditDebitMoney (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) " +
                        "VALUES(?,?,?,?,?,?);";


                // The values are bound as arguments, not spliced into the SQL; the main account's
                // row carries CrDr 1.
                db.execSQL(TransactionString, new Object[]{AcName, Amount, String.valueOf(tsLong), String.valueOf(CrDr), Comment, String.valueOf(tsLong1)});

                if(!ContraAc.isEmpty()){

                    // The contra row's stamp is the current second plus 1 ms, so it sorts after a
                    // main row stamped in the same second.
                    Long tsLong11 = currentGetDateTime(new SimpleDateFormat("MM/dd/yyyy h:mm:ss a").format(new Date())) +1;

                    TransactionString = "INSERT INTO CreditDebitMoney (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) " +
                            "VALUES(?,?,?,?,?,?);";

                    // The contra row has the same amount and date but CrDr 2, so a credit to the
                    // main account is a debit to the contra account.
                    db.execSQL(TransactionString, new Object[]{ContraAc, Amount, String.valueOf(tsLong), "2", ContraComment, String.valueOf(tsLong11)});
                }
            }
            else{
                // A nonzero firm writes the same two rows into the CreditDebitMoney table named
                // with that id appended.
                TransactionString = "INSERT INTO CreditDebitMoney" + ((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() +" (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) " +
                        "VALUES(?,?,?,?,?,?);";


                db.execSQL(TransactionString, new Object[]{AcName, Amount, String.valueOf(tsLong), String.valueOf(CrDr), Comment, String.valueOf(tsLong1)});

                if(!ContraAc.isEmpty()){

                    Long tsLong11 = currentGetDateTime(new SimpleDateFormat("MM/dd/yyyy h:mm:ss a").format(new Date())) +1;

                    TransactionString = "INSERT INTO CreditDebitMoney" + ((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() +" (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) " +
                            "VALUES(?,?,?,?,?,?);";

                    db.execSQL(TransactionString, new Object[]{ContraAc, Amount, String.valueOf(tsLong), "2", ContraComment, String.valueOf(tsLong11)});
                }

            }

            // One coin is taken per saved entry, even when a contra row doubles the rows written;
            // premium users pay nothing.
            if(!(((MyApplication)GeneralTransactionActivity.this.getApplication()).isGlobalPremiumUser())) {
                //Deducting Rewards
                DeductRewards();
            }

            // The confirmation toast is placed at the top, centred horizontally.
            Toast toast =Toast.makeText(this, "Transaction Added!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();


        }
    }

    //General Transaction Debit Money Function
    public void DebitMoneyFunction(){

        String Comment = editTextComments.getText().toString();
        String Amount = editTextAmount.getText().toString();
        String AcName = editTextAcName.getText().toString();
        String Date = editTextDate.getText().toString();
        String ContraAc = editTextContraAcName.getText().toString();
        // The main and contra codes are swapped from CreditMoneyFunction; everything else runs the
        // same way.
        Integer CrDr = 2;   //Debit entry for the main account

        //String QUERY to store Transaction value
        String TransactionString = "";

        //Checking the condition of Deduction
        if(!(((MyApplication)GeneralTransactionActivity.this.getApplication()).getGlobalRewardBalance() >= 1) && !(((MyApplication)GeneralTransactionActivity.this.getApplication()).isGlobalPremiumUser())) {
            Toast.makeText(GeneralTransactionActivity.this, "Your Coin Balance is Low!", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(GeneralTransactionActivity.this, RewardsActivity.class);
            startActivity(intent);
        }
        else {

            //Storing Transaction String to local database
            SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

            //Creating table for storing transactions
            if(((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() == 0) {
                db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Id INTEGER PRIMARY KEY, Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            }
            else{
                db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + ((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() + "(Id INTEGER PRIMARY KEY, Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            }

            //Storing values of time date in long format
            Long tsLong = getDateTime(Date);

            // Rounded down to a whole second, the same way as in CreditMoneyFunction.
            Long tsLong1 = currentGetDateTime(new SimpleDateFormat("MM/dd/yyyy h:mm:ss a").format(new Date()));

            String ContraComment = Comment;

            //Each entry's comment names the other account
            if(!ContraAc.isEmpty()){
                // Each row's comment gets the other side's account name, as in
                // CreditMoneyFunction.
                Comment += "/" + ContraAc;
                ContraComment += "/" + AcName;
            }

            if(((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() == 0) {
                TransactionString = "INSERT INTO CreditDebitMoney (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) " +
                        "VALUES(?,?,?,?,?,?);";


                // The main account's row carries CrDr 2, the debit code counted by
                // ManageCustomerBalance.
                db.execSQL(TransactionString, new Object[]{AcName, Amount, String.valueOf(tsLong), String.valueOf(CrDr), Comment, String.valueOf(tsLong1)});
                if(!ContraAc.isEmpty()){

                    // As with credit, the contra stamp is 1 ms later so the pair keeps its order.
                    Long tsLong11 = currentGetDateTime(new SimpleDateFormat("MM/dd/yyyy h:mm:ss a").format(new Date())) +1;

                    TransactionString = "INSERT INTO CreditDebitMoney (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) " +
                            "VALUES(?,?,?,?,?,?);";

                    // Here the contra side gets CrDr 1, a credit, so the pair still balances.
                    db.execSQL(TransactionString, new Object[]{ContraAc, Amount, String.valueOf(tsLong), "1", ContraComment, String.valueOf(tsLong11)});
                }
            }
            else{
                TransactionString = "INSERT INTO CreditDebitMoney" + ((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() +" (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) " +
                        "VALUES(?,?,?,?,?,?);";


                db.execSQL(TransactionString, new Object[]{AcName, Amount, String.valueOf(tsLong), String.valueOf(CrDr), Comment, String.valueOf(tsLong1)});
                if(!ContraAc.isEmpty()){

                    Long tsLong11 = currentGetDateTime(new SimpleDateFormat("MM/dd/yyyy h:mm:ss a").format(new Date())) +1;

                    TransactionString = "INSERT INTO CreditDebitMoney" + ((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() +" (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) " +
                            "VALUES(?,?,?,?,?,?);";

                    // The firm-table version of the contra credit row.
                    db.execSQL(TransactionString, new Object[]{ContraAc, Amount, String.valueOf(tsLong), "1", ContraComment, String.valueOf(tsLong11)});
                }

            }

            // The coin is taken after both inserts, and only from non-premium users.
            if(!(((MyApplication)GeneralTransactionActivity.this.getApplication()).isGlobalPremiumUser())) {
                //Deducting Rewards
                DeductRewards();
            }

            Toast toast =Toast.makeText(this, "Transaction Added!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();


        }
    }

    //Function to Store date-time
    private long getDateTime(String s) {
        // Input in dd/MM/yyyy form gives the epoch milliseconds of that day's midnight in the
        // device's default time zone; this becomes the row's TimeDate.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try
        {
            date = simpleDateFormat.parse(s);
        }
        catch(ParseException ex)
        {

        }
        return date.getTime();
    }

    //Function to Store date-time
    private long currentGetDateTime(String s) {
        // The pattern matches the one its callers format the current time with, so the round trip
        // keeps everything down to the second.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
        Date date = null;
        try
        {
            date = simpleDateFormat.parse(s);
        }
        catch(ParseException ex)
        {

        }
        return date.getTime();
    }

    /**
     * Called only after an entry has been saved for a non-premium user.
     */
    private void DeductRewards()
    {

        int balance = ((MyApplication)GeneralTransactionActivity.this.getApplication()).getGlobalRewardBalance();
        // Takes one coin; for example, a balance of 5 becomes 4.
        int updated_balance = balance - 1;
        //Updating the global balance
        ((MyApplication)GeneralTransactionActivity.this.getApplication()).setGlobalRewardBalance(updated_balance);

        //Updating data in SQLite
        String TransactionString = "UPDATE RewardUser SET RewardBalance = '"+updated_balance+"';";

        //Updating in SQLite Database
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

        db.execSQL(TransactionString);

        db.close();
    }

    //***Function to evaluate ACCOUNT BALANCE**************************************//
    public void ManageCustomerBalance(String User,TextView textView)
    {
        //For Accessing SQLite Database to fetch data (latest transactions data)
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

        // The firm id picks CreditDebitMoney or the CreditDebitMoney table named with that id, as
        // in the insert methods.
        if(((MyApplication)GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() == 0) {
            // Created if missing so the SUM queries below can run on a fresh database.
            db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");

            //Evaluating the Total transaction of respective user
            Cursor cr = db.rawQuery("Select SUM(Amount) from CreditDebitMoney Where Username ='" + User.replaceAll("'", "''") + "' AND CrDr = 1", null);
            // An aggregate without GROUP BY always returns exactly one row, so moveToFirst
            // succeeds even when the account has no entries.
            cr.moveToFirst();
            Integer CreditTotal = cr.getInt(0);
            cr.close();

            //This query to evaluate the total of the debit transactions
            Cursor dr = db.rawQuery("Select SUM(Amount) from CreditDebitMoney Where Username ='" + User.replaceAll("'", "''") + "' AND CrDr = 2", null);
            dr.moveToFirst();
            Integer DebitTotal = dr.getInt(0);
            dr.close();

            //Final Balance calculation

            Integer Balance = CreditTotal - DebitTotal;

            //Displaying the Balance of the account on the given TextView
            textView.setText("Balance Of " + User + " : " + Balance.toString());
        }
        else{
            //Create table if not exists
            db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + ((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");

            //Evaluating the Total transaction of respective user
            Cursor cr = db.rawQuery("Select SUM(Amount) from CreditDebitMoney" + ((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() + " Where Username ='" + User.replaceAll("'", "''") + "' AND CrDr = 1", null);
            cr.moveToFirst();
            Integer CreditTotal = cr.getInt(0);
            cr.close();

            //This query to evaluate the total of the debit transactions
            Cursor dr = db.rawQuery("Select SUM(Amount) from CreditDebitMoney" + ((MyApplication) GeneralTransactionActivity.this.getApplication()).getGlobalFirmIDSelected() + " Where Username ='" + User.replaceAll("'", "''") + "' AND CrDr = 2", null);
            dr.moveToFirst();
            Integer DebitTotal = dr.getInt(0);
            dr.close();

            //Final Balance calculation
            Integer Balance = CreditTotal - DebitTotal;

            //Displaying the Balance of the account on the given TextView
            textView.setText("Balance Of " + User + " : " + Balance.toString());
        }

    }

    /**
     * Back leads to AccountsListViewActivity when the balance setting is on and to
     * DisplayMessageActivity otherwise. finish() then removes this screen from the back stack.
     */
    @Override
    public void onBackPressed()
    {
        if(CheckShowBalanceSetting()){
            Intent intent = new Intent(this, AccountsListViewActivity.class);
            startActivity(intent);
            finish();
        }
        else{
            Intent intent = new Intent(this, DisplayMessageActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns true only when the first row's isActive is 1.
     */
    public boolean CheckShowBalanceSetting(){
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS ShowBalanceRecycler(isActive INTEGER);");

        Cursor c = db.rawQuery("Select isActive from ShowBalanceRecycler",null);
        // When the table has a row, the answer comes from the first row only.
        if(c.getCount()>0){
            c.moveToFirst();
            int out = c.getInt(0);
            if(out == 1){
                db.close();
                return true;
            }
            else{
                db.close();
                return false;
            }
        }

        db.execSQL("CREATE TABLE IF NOT EXISTS ShowBalanceRecycler(isActive INTEGER);");
        // An empty table gets a default row with isActive 0, so the setting starts off and later
        // calls find a row.
        db.execSQL("INSERT INTO ShowBalanceRecycler (isActive) VALUES('0');");
        db.close();
        return false;
    }

}
