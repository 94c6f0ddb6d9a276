/*
 * Records one credit or debit entry in the local ledger database for the account named in the
 * launching Intent, and can add a balancing contra entry with the opposite sign for a second
 * account. onCreate prefills the form from Intent extras, including values a calculator screen can
 * send. It builds comment autocomplete from fixed phrases plus past comments and loads the SMS
 * flag into the application object. A save goes through creditMoneyFunction or debitMoneyFunction,
 * reached from a button or from a third speech result. Every query picks the plain tables when the
 * application's selected firm id is 0, and tables suffixed with that id otherwise.
 */
package com.FenbeTor.user.EasyAccounts;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class CreditMoney extends AppCompatActivity implements View.OnClickListener {

    /**
     * Account being posted to, read from the "Name" extra. It is the main row's Username, it is
     * left out of every contra account lookup, and it is passed on to the screens opened next.
     */
    String CustomerName=null;
    AutoCompleteTextView text;
    Integer OnOff=0;
    EditText editTextAmount, editTextContraAccountName, editTextTypeContraAccountName, editTextDate, editTextContraAmount;
    Button buttonChooseContraAccount;
    /**
     * Autocomplete source for the comment field. AddSuggestionToComments creates it and
     * FetchAndAddDistinctComments extends it, so the two calls must run in that order before the
     * adapter is built.
     */
    ArrayList<String> CommentSuggestions;
    ImageButton imageButtonRemoveContraAccount, imageButtonOpenCalc;
    TextView textViewCalculationDetail, textViewTitleContraEntry, textViewAmountContraEntry;

    private AdView mAdView;

    /**
     * onActivityResult acts only on results that come back with this request code and RESULT_OK.
     */
    protected static final int RESULT_SPEECH = 1;
    /**
     * Together with CommentVoice, tracks which step the next speech result fills. Neither flag is
     * reset in this class, so once both are true every later result is treated as a credit or
     * debit command.
     */
    private boolean AmountVoice = false;
    private boolean CommentVoice = false;
    /**
     * These three hold extras that CalculatorActivity can supply. calculationDetail is also
     * appended to both saved comments.
     */
    String commentFromCalc = "";
    String calculationDetail = "";
    String amountFromCalc = "";

    private int year;
    private int month;
    private int day;
    /**
     * showDialog is called with the literal 999, which equals this id, so onCreateDialog builds
     * the date picker.
     */
    static final int DATE_DIALOG_ID = 999;

    /**
     * Receives the picked date and writes it back into the date field through showDate.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker,
                                      int selectedYear, int selectedMonth, int selectedDay) {
                    // the picker's month is zero-based
                    showDate(selectedYear, selectedMonth+1, selectedDay);
                }
            };
    private ArrayList<String> AccountsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_credit_money);

        // getExtras returns null when the Intent carries no extras. The calls below therefore
        // expect at least the "Name" extra; the date, comment, detail and amount keys are optional
        // and are checked for null or empty before use.
        Bundle extras = getIntent().getExtras();
        CustomerName=extras.getString("Name");
        String dateFromCalc = extras.getString("transactionDate");
        commentFromCalc = extras.getString("transactionComment");
        calculationDetail = extras.getString("calculationDetail");
        amountFromCalc = extras.getString("transactionAmount");

        text = (AutoCompleteTextView)findViewById(R.id.TvComment);
        editTextContraAccountName = (EditText) findViewById(R.id.etContraAccountNameCreditMoney);
        editTextTypeContraAccountName = (EditText) findViewById(R.id.etTypeContraAccountName);
        editTextDate = (EditText) findViewById(R.id.EtDate);
        editTextAmount = (EditText) findViewById(R.id.editTextAmount);
        buttonChooseContraAccount = (Button) findViewById(R.id.btnChooseContraAccountCreditMoney);
        imageButtonRemoveContraAccount = (ImageButton) findViewById(R.id.ibRemoveContraAccountCreditMoney);
        imageButtonOpenCalc = (ImageButton) findViewById(R.id.ibOpenCalcCreditMoney);
        textViewTitleContraEntry = (TextView) findViewById(R.id.tvTitleContraEntry);
        mAdView = (AdView) findViewById(R.id.adView);
        textViewCalculationDetail = (TextView) findViewById(R.id.tvCalculationDetail);
        editTextContraAmount = (EditText) findViewById(R.id.etContraAmountCreditMoney);
        textViewAmountContraEntry = (TextView) findViewById(R.id.tvTitleAmountContraEntry);

        // A value arriving from the calculator replaces the defaults. The date field is set to
        // today further down only when no date came in.
        if (dateFromCalc != null && !dateFromCalc.isEmpty()) {
            editTextDate.setText(dateFromCalc);
        }

        if (commentFromCalc != null && !commentFromCalc.isEmpty()) {
            text.setText(commentFromCalc);
        }

        // The scrolling movement method lets a long calculation breakdown scroll inside its
        // TextView instead of growing the layout.
        if (calculationDetail != null && !calculationDetail.isEmpty()) {
            textViewCalculationDetail.setText(calculationDetail);
            textViewCalculationDetail.setMovementMethod(new ScrollingMovementMethod());
        }

        if (amountFromCalc != null && !amountFromCalc.isEmpty()) {
            editTextAmount.setText(amountFromCalc.toString());
        }

        TextView customerName=(TextView)findViewById(R.id.textView2);
        customerName.setText(CustomerName);

        // Fixed phrases go in first, so stored comments are appended only when they are not
        // already in the list.
        AddSuggestionToComments();
        FetchAndAddDistinctComments();

        ArrayAdapter<String> adapter=new ArrayAdapter<String>
                (this,android.R.layout.simple_list_item_1,CommentSuggestions);
        text.setAdapter(adapter);
        // A threshold of 1 makes suggestions appear after the first typed character.
        text.setThreshold(1);

        // Runs before any save, because both save methods read the global SMS flag that this call
        // sets.
        CheckSmsSettings();

        editTextAmount.requestFocus();

        // Today's date is written as dd/MM/yyyy, the same pattern getDateTime later parses to
        // build TimeDate.
        final SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate = date.format(new Date());

        if (dateFromCalc == null || dateFromCalc.isEmpty()) {
            editTextDate.setText(currentDate);
        }
        // Not focusable, so tapping the field opens the date picker through the click listener
        // instead of the keyboard.
        editTextDate.setFocusable(false);

        editTextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(999);
                Toast.makeText(getApplicationContext(), "ca",
                        Toast.LENGTH_SHORT)
                        .show();
            }
        });

        buttonChooseContraAccount.setOnClickListener(this);
        imageButtonRemoveContraAccount.setOnClickListener(this);
        imageButtonOpenCalc.setOnClickListener(this);

        // Premium users get no ad. The view is hidden and its height is set to 1 pixel so the
        // layout does not keep space for it.
        if (!((MyApplication) this.getApplication()).isGlobalPremiumUser()) {

            AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device)).build();
            mAdView.loadAd(adRequest);

        } else {

            mAdView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = mAdView.getLayoutParams();
            params.height = 1;
            mAdView.setLayoutParams(params);

        }

        // Every edit of the main amount is copied into the contra amount. A contra amount typed by
        // hand is therefore kept only if it is entered after the last change to the main amount.
        editTextAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                editTextContraAmount.setText(s.toString());

            }
        });

        // Typing part of a name reveals the contra fields and fills the contra account with a
        // stored account whose name starts with the typed text. The current customer is never
        // offered.
        editTextTypeContraAccountName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                textViewTitleContraEntry.setVisibility(View.VISIBLE);
                editTextContraAccountName.setVisibility(View.VISIBLE);

                textViewAmountContraEntry.setVisibility(View.VISIBLE);
                editTextContraAmount.setVisibility(View.VISIBLE);

                if (s.toString().isEmpty()){

                    editTextContraAccountName.setText("");

                } else {

                    // A prefix that no longer matches any account leaves the contra name empty.
                    editTextContraAccountName.setText("");
                    SQLiteDatabase myDatabase = CreditMoney.this.openOrCreateDatabase("CustomerDB",
                            MODE_PRIVATE, null);

                    // Firm 0 reads the plain Customers table. Any other firm reads "Customers"
                    // followed by the firm id, for example Customers3.
                    if (((MyApplication) CreditMoney.this.getApplication()).getGlobalFirmIDSelected() == 0) {
                        // Single quotes are doubled so that a name containing an apostrophe stays
                        // inside the SQL literal. LIMIT 1 returns at most one matching row.
                        Cursor myCursor = myDatabase.rawQuery("Select Username from Customers" +
                                " Where Username" + " LIKE '" + s.toString().replaceAll("'", "''") +
                                "%' AND Username != '" + CustomerName.replaceAll("'", "''") + "' LIMIT 1", null);

                        if (myCursor.getCount() > 0) {
                            while (myCursor.moveToNext()) {
                                String Content = myCursor.getString(0);
                                editTextContraAccountName.setText(Content);
                            }
                        }

                        myCursor.close(); //close cursor
                    } else {
                        // Without a limit, the loop overwrites the field once per row, so the last
                        // name in alphabetical order wins. With stored names Ram and Ravi, typing
                        // "Ra" leaves "Ravi".
                        Cursor myCursor = myDatabase.rawQuery("Select Distinct Username from " +
                                "Customers" + ((MyApplication) CreditMoney.this.getApplication()).getGlobalFirmIDSelected() +  " Where Username" +
                                " LIKE '" + s.toString().replaceAll("'", "''") + "%' AND Username != '" +
                                CustomerName.replaceAll("'", "''") + "' ORDER BY 1", null);

                        if (myCursor.getCount() > 0) {
                            while (myCursor.moveToNext()) {
                                String Content = myCursor.getString(0);
                                editTextContraAccountName.setText(Content);
                            }
                        }

                        myCursor.close(); //close cursor
                    }
                    myDatabase.close();

                }

            }
        });
    }

    /**
     * Seeds the suggestion list with common transaction phrases. Phrases that end in a space, such
     * as "Bill No. ", let the user type a number straight after picking one.
     */
    private void AddSuggestionToComments() {
        CommentSuggestions=new ArrayList<String>();

        CommentSuggestions.add("Bill No. ");
        CommentSuggestions.add("Invoice No. ");
        CommentSuggestions.add("Voucher No. ");
        CommentSuggestions.add("Receipt No. ");
        CommentSuggestions.add("Refund for ");
        CommentSuggestions.add("Cash Transaction");
        CommentSuggestions.add("Cash Paid");
        CommentSuggestions.add("Cash Received");
        CommentSuggestions.add("Cash Withdrawn");
        CommentSuggestions.add("Other Expenses");
        CommentSuggestions.add("Home Expenses");
        CommentSuggestions.add("Petrol/Diesel");
        CommentSuggestions.add("Vehicle Expenses");
        CommentSuggestions.add("Other Expenses");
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
     * One listener serves three views, told apart by identity against the fields assigned in
     * onCreate.
     */
    @Override
    public void onClick(View view) {
        if (view == buttonChooseContraAccount) {
            // Shows the contra fields before opening the picker, so a name picked from the list is
            // visible.
            textViewTitleContraEntry.setVisibility(View.VISIBLE);
            editTextContraAccountName.setVisibility(View.VISIBLE);
            textViewAmountContraEntry.setVisibility(View.VISIBLE);
            editTextContraAmount.setVisibility(View.VISIBLE);
            showContraAccountListView();

        } else if (view == imageButtonRemoveContraAccount) {

            // Clears only the name. Both save methods write a contra row only when this name is
            // non-blank, so any leftover contra amount is ignored.
            editTextContraAccountName.setText("");

        } else if (view == imageButtonOpenCalc) {

            OpenCalculator();

        }
    }

    /**
     * Back goes to MainActivity with CLEAR_TOP instead of simply finishing, which clears the
     * activities above MainActivity when it is already in the back stack. Returning true consumes
     * the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {

            Intent openHomePage = new Intent(this, MainActivity.class);
            openHomePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(openHomePage);
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The views are looked up again here. The comment field shares the id of the
        // AutoCompleteTextView held in the text field.
        EditText editTextAmount = (EditText)findViewById(R.id.editTextAmount);
        EditText editTextComment = (EditText)findViewById(R.id.TvComment);
        EditText editTextDate = (EditText)findViewById(R.id.EtDate);

        if (requestCode == RESULT_SPEECH && resultCode == RESULT_OK && null != data) {

            // The recognizer's result list is ordered best guess first, so only element 0 is used
            // in each step.
            ArrayList<String> text = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);

            // first result fills the amount, second the comment, third picks credit or debit
            if (AmountVoice == false) {
                editTextAmount.setText(text.get(0));
                editTextComment.requestFocus();
                AmountVoice = true;
            } else if (CommentVoice == false && AmountVoice == true) {
                editTextComment.setText(text.get(0));
                CommentVoice = true;
            } else {
                // Compared ignoring case against fixed spellings, including near-miss variants the
                // recognizer may return. One group saves a credit, the other a debit, and any
                // other word does nothing.
                String CrDrCommand = text.get(0);
                if (CrDrCommand.equalsIgnoreCase("jama") || CrDrCommand.equalsIgnoreCase("jamma") ||
                        CrDrCommand.equalsIgnoreCase("jamu") || CrDrCommand.equalsIgnoreCase("jammu") ||
                        CrDrCommand.equalsIgnoreCase("credit") || CrDrCommand.equalsIgnoreCase("kerdit") ||
                        CrDrCommand.equalsIgnoreCase("plus") || CrDrCommand.equalsIgnoreCase("pilus")) {
                    creditMoneyFunction();
                } else if (CrDrCommand.equalsIgnoreCase("baki") || CrDrCommand.equalsIgnoreCase("baaki") ||
                        CrDrCommand.equalsIgnoreCase("bhakti") || CrDrCommand.equalsIgnoreCase("paki") ||
                        CrDrCommand.equalsIgnoreCase("paaki") || CrDrCommand.equalsIgnoreCase("pakhi") ||
                        CrDrCommand.equalsIgnoreCase("paakhi")) {
                    debitMoneyFunction();
                }
            }
        }
    }

    /**
     * Same behaviour as tapping the date field: it opens the picker dialog registered under id
     * 999.
     */
    public void setDate(View view) {
        showDialog(999);
        Toast.makeText(getApplicationContext(), "ca",
                Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The picker always opens on today's date, not on the date currently shown in the field.
        // Any id other than DATE_DIALOG_ID yields no dialog.
        final Calendar c = Calendar.getInstance();
        if (id == DATE_DIALOG_ID)
            return new DatePickerDialog(this, myDateListener, c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
        return null;
    }

    /**
     * Writes day/month/year without zero padding, so day 5 of month 3 gives "5/3/" followed by the
     * year. The dd/MM/yyyy parser in getDateTime accepts this single-digit form.
     */
    private void showDate(int year, int month, int day) {
        TextView tView=(TextView)findViewById(R.id.EtDate);
        tView.setText(new StringBuilder().append(day).append("/")
                .append(month).append("/").append(year));
    }

    /**
     * Turns the form's date into epoch milliseconds at local midnight of that day. The result is
     * stored in the TimeDate column.
     */
    private long getDateTime(String dateString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
        }

        return date.getTime();
    }

    /**
     * Called with a string just formatted from the current time in the same pattern. The
     * format-and-parse round trip drops milliseconds, so 10:15:30.750 comes back as 10:15:30.000.
     */
    private long currentGetDateTime(String dateString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
        Date date = null;
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {

        }

        return date.getTime();

    }

    /**
     * Every field must be non-blank after trimming. On failure the shared FlagValidation message
     * is set and the caller saves nothing. The message is not cleared on success, because a
     * successful save finishes the activity.
     */
    public boolean FieldValidationIsTrue(EditText editTextAmount, EditText editTextComment, EditText editTextDate) {

        if (editTextAmount.getText().toString().trim().equals("") ||
                editTextComment.getText().toString().trim().equals("") ||
                editTextDate.getText().toString().trim().equals("")) {

            TextView FlagValidation = (TextView) findViewById(R.id.FlagValidation);
            FlagValidation.setText("All Fields are required.");

            return false;

        }

        return true;

    }

    /**
     * Saves a credit (CrDr 1) for CustomerName. When a contra account is named, it also saves a
     * debit (CrDr 2) for that account, then opens the customer's ledger screen.
     */
    public void creditMoneyFunction() {
        TextView tvCustomer = (TextView) findViewById(R.id.textView2);
        EditText editTextAmount = (EditText) findViewById(R.id.editTextAmount);
        EditText editTextComment = (EditText) findViewById(R.id.TvComment);
        EditText editTextDate = (EditText) findViewById(R.id.EtDate);

        String EditTextCommentValue = editTextComment.getText().toString().replaceAll("'", "''");

        // The contra row uses the main amount unless the contra amount field holds a value.
        String contraEntryAmount = editTextAmount.getText().toString();

        if (!editTextContraAmount.getText().toString().isEmpty()) {
            contraEntryAmount = editTextContraAmount.getText().toString();
        }

        Integer CrDr = 1;  //1 = Credit, 2=Debit

        boolean FVIT = FieldValidationIsTrue(editTextAmount, editTextComment,
                editTextDate);
        if (FVIT) {

            // A non-premium user with fewer than 1 coin is sent to RewardsActivity and nothing is
            // written. Premium users skip the coin check.
            if (((MyApplication) this.getApplication()).getGlobalRewardBalance() < 1 &&
                    !((MyApplication) this.getApplication()).isGlobalPremiumUser()) {
                Toast.makeText(this, "Your Coin Balance is Low!",
                        Toast.LENGTH_SHORT).show();
                Intent openReward=new Intent(this,RewardsActivity.class);
                startActivity(openReward);
            } else {
                SQLiteDatabase myDatabase = this.openOrCreateDatabase("CustomerDB",
                        MODE_PRIVATE, null);

                if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
                    // Creates the table on first use. Id is INTEGER PRIMARY KEY, so SQLite assigns
                    // it, and the inserts below leave it out.
                    myDatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Id INTEGER PRIMARY KEY, "
                            + "Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
                } else {
                    myDatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + "(Id INTEGER PRIMARY KEY, "
                            + "Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
                }

                String currentDateString = editTextDate.getText().toString();
                // TimeDate is the day chosen on the form; TimeStamp below is the moment of saving.
                Long currentDate = getDateTime(currentDateString);

                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
                String currentDateTimeString = sdf.format(new Date());
                Long currentDateTime = currentGetDateTime(currentDateTimeString);

                String firstTransactionComment = EditTextCommentValue;
                String secondTransactionComment = EditTextCommentValue;

                // Each row's comment names the other side. With comment Rent, customer A and
                // contra account B, A's row gets "Rent/B" and B's row gets "Rent/A".
                if (!editTextContraAccountName.getText().toString().trim().isEmpty()) {

                    firstTransactionComment = EditTextCommentValue + "/" + (CustomerName.trim()).replaceAll("'", "''");
                    secondTransactionComment = EditTextCommentValue + "/" + (editTextContraAccountName.getText().toString().trim()).replaceAll("'", "''");

                }

                // The calculator breakdown is added on a new line to both comments, with its
                // quotes doubled like the other values.
                if (calculationDetail != null && !calculationDetail.isEmpty()) {
                    firstTransactionComment = firstTransactionComment + "\n" + calculationDetail.replaceAll("'", "''");
                    secondTransactionComment = secondTransactionComment + "\n" + calculationDetail.replaceAll("'", "''");
                }

                if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
                    // The main row stores secondTransactionComment, the one ending in the contra
                    // account's name.
                    myDatabase.execSQL("INSERT INTO CreditDebitMoney " +
                            "(Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES" +
                            "('" + CustomerName.replaceAll("'", "''") + "','" + editTextAmount.getText().toString().replaceAll("'", "''") + "','" +
                            currentDate + "','" + CrDr + "','" + secondTransactionComment + "','" + currentDateTime + "');");

                    if (!editTextContraAccountName.getText().toString().trim().isEmpty()) {

                        String currentDateTimeString2 = sdf.format(new Date());
                        // Adding 1 ms gives the contra row a TimeStamp after the main row's, even
                        // when both fall in the same second.
                        Long currentDateTime2 = currentGetDateTime(currentDateTimeString2) + 1;

                        // The literal '2' records the contra row with the opposite sign to the
                        // main credit.
                        myDatabase.execSQL("INSERT INTO CreditDebitMoney " +
                                "(Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES" +
                                "('" + (editTextContraAccountName.getText().toString().trim()).replaceAll("'", "''") + "','" + contraEntryAmount.replaceAll("'", "''") + "','" +
                                currentDate + "','2','" + firstTransactionComment + "','" + currentDateTime2 + "');");
                    }
                } else {
                    myDatabase.execSQL("INSERT INTO CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected()
                            + " (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES" +
                            "('" + CustomerName.replaceAll("'", "''") + "','" + editTextAmount.getText().toString().replaceAll("'", "''") + "','" +
                            currentDate + "','" + CrDr + "','" + secondTransactionComment + "','" + currentDateTime + "');");

                    if (!editTextContraAccountName.getText().toString().trim().isEmpty()) {
                        String currentDateTimeString2 = sdf.format(new Date());
                        Long currentDateTime2 = currentGetDateTime(currentDateTimeString2) + 1;

                        myDatabase.execSQL("INSERT INTO CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() +
                                " (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES" +
                                "('" + (editTextContraAccountName.getText().toString().trim()).replaceAll("'", "''") + "','" + contraEntryAmount.replaceAll("'", "''") + "','" +
                                currentDate + "','2','" + firstTransactionComment + "','" + currentDateTime2 + "');");
                    }
                }

                myDatabase.close();

                // One coin is spent per save for non-premium users, whether or not a contra row
                // was added.
                if (!((MyApplication) this.getApplication()).isGlobalPremiumUser()) {
                    DeductRewards();
                }

                String sms = "New Transaction Added of Amount " + editTextAmount.getText().toString() + "/- Cr for Date " + editTextDate.getText().toString() +
                        "\nDetails : " + editTextComment.getText().toString();

                // With SMS turned off the message is emptied. Only the lite screen receives it,
                // through the "Message" extra.
                if (!((MyApplication) this.getApplication()).isGlobalSMS()) {
                    sms = "";
                }

                if (((MyApplication) this.getApplication()).isGlobalLiteMode()) {

                    Intent openMain = new Intent(this, Main2LiteActivity.class);
                    openMain.putExtra("Name", CustomerName);
                    openMain.putExtra("Message", sms);
                    startActivity(openMain);
                    // Finishing removes the form from the back stack, so Back from the ledger
                    // screen does not return to an already-saved entry.
                    this.finish();

                } else {
                    Intent openMain = new Intent(this, Main2Activity.class);
                    openMain.putExtra("Name", CustomerName);
                    startActivity(openMain);
                    this.finish();
                }

            }
        }
    }

    /**
     * Click-handler form, with a View parameter, of creditMoneyFunction.
     */
    public void creditMoney(View view) {
        creditMoneyFunction();
    }

    /**
     * Mirror of creditMoneyFunction. The main row gets CrDr 2, the contra row gets '1', and the
     * SMS text says Dr. The coin is deducted before the ledger database is closed here, rather
     * than after.
     */
    public void debitMoneyFunction() {
        TextView tvCustomer = (TextView) findViewById(R.id.textView2);
        EditText editTextAmount = (EditText) findViewById(R.id.editTextAmount);
        EditText editTextComment = (EditText) findViewById(R.id.TvComment);
        EditText editTextDate = (EditText) findViewById(R.id.EtDate);

        String EditTextCommentValue = editTextComment.getText().toString().replaceAll("'", "''");

        String contraEntryAmount = editTextAmount.getText().toString();

        if (!editTextContraAmount.getText().toString().isEmpty()) {
            contraEntryAmount = editTextContraAmount.getText().toString();
        }

        Integer CrDr = 2;  //1 = Credit, 2=Debit

        boolean FVIT = FieldValidationIsTrue(editTextAmount, editTextComment,
                editTextDate);
        if (FVIT) {

            if (((MyApplication) this.getApplication()).getGlobalRewardBalance() < 1 &&
                    !((MyApplication) this.getApplication()).isGlobalPremiumUser()) {
                Toast.makeText(this, "Your Coin Balance is Low!",
                        Toast.LENGTH_SHORT).show();
                Intent openReward=new Intent(this,RewardsActivity.class);
                startActivity(openReward);
            } else {
                SQLiteDatabase myDatabase = this.openOrCreateDatabase("CustomerDB",
                        MODE_PRIVATE, null);

                if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
                    myDatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Id INTEGER PRIMARY KEY, "
                            + "Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
                } else {
                    myDatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + "(Id INTEGER PRIMARY KEY, "
                            + "Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
                }

                String currentDateString = editTextDate.getText().toString();
                Long currentDate = getDateTime(currentDateString);

                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
                String currentDateTimeString = sdf.format(new Date());
                Long currentDateTime = currentGetDateTime(currentDateTimeString);

                String firstTransactionComment = EditTextCommentValue;
                String secondTransactionComment = EditTextCommentValue;

                if (!editTextContraAccountName.getText().toString().trim().isEmpty()) {

                    firstTransactionComment = EditTextCommentValue + "/" + (CustomerName.trim()).replaceAll("'", "''");
                    secondTransactionComment = EditTextCommentValue + "/" + (editTextContraAccountName.getText().toString().trim()).replaceAll("'", "''");

                }

                if (calculationDetail != null && !calculationDetail.isEmpty()) {
                    firstTransactionComment = firstTransactionComment + "\n" + calculationDetail.replaceAll("'", "''");
                    secondTransactionComment = secondTransactionComment + "\n" + calculationDetail.replaceAll("'", "''");
                }

                if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
                    myDatabase.execSQL("INSERT INTO CreditDebitMoney " +
                            "(Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES" +
                            "('" + CustomerName.replaceAll("'", "''") + "','" + editTextAmount.getText().toString().replaceAll("'", "''") + "','" +
                            currentDate + "','" + CrDr + "','" + secondTransactionComment + "','" + currentDateTime + "');");

                    if (!editTextContraAccountName.getText().toString().trim().isEmpty()) {

                        String currentDateTimeString2 = sdf.format(new Date());
                        Long currentDateTime2 = currentGetDateTime(currentDateTimeString2) + 1;

                        // The literal '1' records the contra row as a credit, the opposite of the
                        // main debit.
                        myDatabase.execSQL("INSERT INTO CreditDebitMoney " +
                                "(Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES" +
                                "('" + (editTextContraAccountName.getText().toString().trim()).replaceAll("'", "''") + "','" + contraEntryAmount.replaceAll("'", "''") + "','" +
                                currentDate + "','1','" + firstTransactionComment + "','" + currentDateTime2 + "');");
                    }
                } else {
                    myDatabase.execSQL("INSERT INTO CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected()
                            + " (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES" +
                            "('" + CustomerName.replaceAll("'", "''") + "','" + editTextAmount.getText().toString().replaceAll("'", "''") + "','" +
                            currentDate + "','" + CrDr + "','" + secondTransactionComment + "','" + currentDateTime + "');");

                    if (!editTextContraAccountName.getText().toString().trim().isEmpty()) {

                        String currentDateTimeString2 = sdf.format(new Date());
                        Long currentDateTime2 = currentGetDateTime(currentDateTimeString2) + 1;

                        myDatabase.execSQL("INSERT INTO CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() +
                                " (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES" +
                                "('" + (editTextContraAccountName.getText().toString().trim()).replaceAll("'", "''") + "','" + contraEntryAmount.replaceAll("'", "''") + "','" +
                                currentDate + "','1','" + firstTransactionComment + "','" + currentDateTime2 + "');");
                    }
                }

                if (!((MyApplication) this.getApplication()).isGlobalPremiumUser()) {
                    DeductRewards();
                }

                myDatabase.close();

                String sms = "New Transaction Added of Amount " + editTextAmount.getText().toString() + "/- Dr for Date " + editTextDate.getText().toString() +
                        "\nDetails : " + editTextComment.getText().toString();

                if (!((MyApplication) this.getApplication()).isGlobalSMS()) {
                    sms = "";
                }

                if (((MyApplication) this.getApplication()).isGlobalLiteMode()) {

                    Intent openMain = new Intent(this, Main2LiteActivity.class);
                    openMain.putExtra("Name", CustomerName);
                    openMain.putExtra("Message", sms);
                    startActivity(openMain);
                    this.finish();

                } else {
                    Intent openMain = new Intent(this, Main2Activity.class);
                    openMain.putExtra("Name", CustomerName);
                    startActivity(openMain);
                    this.finish();
                }

            }
        }
    }

    /**
     * Click-handler form, with a View parameter, of debitMoneyFunction.
     */
    public void debitMoney(View view) {
        debitMoneyFunction();
    }

    private void DeductRewards() {

        // Lowers the balance held by the application object first, so the next coin check sees the
        // new value. For example, a balance of 5 becomes 4.
        Integer NewRewardBalance = ((MyApplication) this.getApplication()).getGlobalRewardBalance() - 1;

        ((MyApplication) this.getApplication()).setGlobalRewardBalance(NewRewardBalance);

        // With no WHERE clause, RewardBalance is set to the new value on every row of RewardUser.
        String UpdateQuery = "UPDATE RewardUser SET RewardBalance = '" + NewRewardBalance + "';";

        SQLiteDatabase myDatabase = this.openOrCreateDatabase("CustomerDB", MODE_PRIVATE,
                null);
        myDatabase.execSQL(UpdateQuery);
        myDatabase.close();

    }

    /**
     * Returns every distinct username except the current customer, sorted by name, from the table
     * for the selected firm. It returns an empty list when there are no other accounts.
     */
    public ArrayList<String> GetAllAccountsList() {

        ArrayList<String> accountsList = new ArrayList<String>();

        SQLiteDatabase myDatabase = this.openOrCreateDatabase("CustomerDB",
                MODE_PRIVATE, null);

        if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
            final Cursor myCursor = myDatabase.rawQuery("Select Distinct Username from Customers" +
                    " Where Username != '" + CustomerName.replaceAll("'", "''") + "' ORDER BY 1", null);
            if (myCursor.getCount() > 0) {
                while (myCursor.moveToNext()) {
                    String Name = myCursor.getString(0);
                    accountsList.add(Name);
                }
            }
            myCursor.close(); //close cursor
        } else {
            final Cursor myCursor = myDatabase.rawQuery("Select Distinct Username from " +
                    "Customers" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() +  " Where Username" +
                    " != '" + CustomerName.replaceAll("'", "''") + "' ORDER BY 1", null);
            if (myCursor.getCount() > 0) {
                while (myCursor.moveToNext()) {
                    String Name = myCursor.getString(0);
                    accountsList.add(Name);
                }
            }
            myCursor.close(); //close cursor
        }
        myDatabase.close();
        return accountsList;
    }

    private void showContraAccountListView() {
        // Each call to GetAllAccountsList runs a fresh query: one call sizes the array and the
        // other fills it.
        final CharSequence[] accountNames = GetAllAccountsList().toArray(new CharSequence[GetAllAccountsList().size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Contra Account");
        // Item 0 is shown as checked, but the contra name is set only when the user taps an item.
        // Tapping writes the name and closes the dialog.
        builder.setSingleChoiceItems(accountNames, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                String selectedAccount = accountNames[item].toString();

                editTextContraAccountName.setText(selectedAccount);

                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
    }

    /**
     * Passes the name, date and comment so the calculator can carry them forward. The amount and
     * calculationDetail keys that onCreate reads are not sent from here, and this activity is not
     * finished.
     */
    private void OpenCalculator() {
        Intent openCalc = new Intent(this, CalculatorActivity.class);
        openCalc.putExtra("Name", CustomerName);
        openCalc.putExtra("transactionDate", editTextDate.getText().toString());
        openCalc.putExtra("transactionComment", text.getText().toString());
        startActivity(openCalc);
    }

    /**
     * Adds each distinct stored comment to the suggestions with its digits removed and its ends
     * trimmed. The table is created first so the query does not fail on a new database.
     */
    public void FetchAndAddDistinctComments() {
        SQLiteDatabase myDatabase = this.openOrCreateDatabase("CustomerDB",
                MODE_PRIVATE, null);

        Cursor myCursor;

        if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
            myDatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney"
                    + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");

            myCursor = myDatabase.rawQuery("Select Distinct Comment from CreditDebitMoney", null);

        } else {
            myDatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected()
                    + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");

            myCursor = myDatabase.rawQuery("Select Distinct Comment from CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected(), null);

        }

        if (myCursor.getCount() > 0) {
            while (myCursor.moveToNext()) {
                String Comment = myCursor.getString(0);

                // Stripping digits merges numbered comments. "Bill No. 12" and "Bill No. 13" both
                // become "Bill No.", which is added once. It differs from the fixed "Bill No. "
                // only by the trailing space, so both appear in the list.
                String CommentWithoutNumbers = Comment.replaceAll("[0-9]", "");

                if (!CommentSuggestions.contains(CommentWithoutNumbers.trim())) {
                    CommentSuggestions.add(CommentWithoutNumbers.trim());
                }

            }
        }
        myCursor.close(); //close cursor
        myDatabase.close();
    }

    /**
     * Loads the SMS setting into the application object. When the table is empty, it writes a row
     * holding 0, so SMS defaults to off.
     */
    public void CheckSmsSettings() {

        SQLiteDatabase myDatabase = this.openOrCreateDatabase("CustomerDB",
                MODE_PRIVATE, null);

        myDatabase.execSQL("CREATE TABLE IF NOT EXISTS SMSMode "
                + "(isSMSMode INTEGER);");

        final Cursor myCursor = myDatabase.rawQuery("Select isSMSMode from SMSMode", null);
        if (myCursor.getCount() > 0) {

            // Only the first row is read. A value of 1 turns SMS on, and any other value turns it
            // off.
            myCursor.moveToFirst();

            Integer SMSMode = myCursor.getInt(0);

            if (SMSMode == 1) {
                ((MyApplication) this.getApplication()).setGlobalSMS(true);
            } else {
                ((MyApplication) this.getApplication()).setGlobalSMS(false);
            }
        } else {
            ((MyApplication) this.getApplication()).setGlobalSMS(false);

            myDatabase.execSQL("CREATE TABLE IF NOT EXISTS SMSMode "
                    + "(isSMSMode INTEGER);");

            myDatabase.execSQL("INSERT INTO SMSMode " +
                    "(isSMSMode) VALUES" +
                    "('0');");

            myDatabase.close();
        }

        myCursor.close(); //close cursor

        myDatabase.close();
    }
}
