/*
 * Shows a ledger of credit and debit transactions from the local "CustomerDB" SQLite database for
 * a date range, filtered by account and by credit, debit or all, and exports the rows shown to PDF
 * or CSV. onCreate wires the views and runs a first search. FetchAllTransaction rebuilds
 * customerTransactionList and the parallel BalanceList, starting with an opening-balance row when
 * "All" is selected and ending with a Total row. Both exporters read those lists and the totals
 * fields as the last fetch left them. Table names gain the selected firm id as a suffix when it is
 * not zero, and each export first needs write access to external storage.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for the choose-account, search, PDF and Excel buttons; the two date
 * buttons get their own listeners in SetDateListeners.
 */
public class Main3Activity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Banner that loads an ad only for users who are not premium; for premium users it is hidden
     * with GONE so it takes no space.
     */
    private AdView mAdView;

    /* Start Date */
    Button buttonStartDate;
    /* End Date */
    Button buttonEndDate;
    /* Choose Account */
    Button buttonChooseAccount;
    /**
     * Account filter for every query. Empty or "All Accounts" means no Username condition;
     * ChooseAcName stores "" for the all choice while the label keeps the full text.
     */
    String GlobalAccName="";
    /* List View All Transaction */
    ListView listViewAllTransaction;
    /**
     * Rows shown and exported, in display order: an optional opening-balance row, the
     * transactions, then a Total row that is always last. It is set to null after a fetch that
     * finds no rows, and the exporters check for that before reading it.
     */
    List<CustomerTransaction> customerTransactionList;
    /**
     * Running balance text for each row, index-aligned with customerTransactionList. Index 0 holds
     * "" when the opening row exists, and the Total row gets no entry, so its size is one less
     * than the row list.
     */
    ArrayList<String> BalanceList;
    ArrayAdapter<CustomerTransaction> customerTransactionArrayAdapter;
    /**
     * Sums for the current fetch. The opening balance is added as a credit when it is zero or more
     * and as a debit when it is negative, so totalCredit - totalDebit is the closing balance.
     */
    int totalCredit=0;
    int totalDebit=0;
    /**
     * Signed opening balance from the last opening-balance query. It is stored before the sign is
     * dropped, so the PDF can subtract it to get the change within the range.
     */
    int globalOpeningBalance=0;
    /* Account Name TextView */
    TextView textViewAcName;
    /* Search Button */
    Button buttonSearch;
    /* PDF Button */
    Button buttonPDF;
    /* Excel Button */
    Button buttonExcel;
    /* Radio Group and radio Buttons */
    RadioGroup radioGroupType;
    RadioButton radioButtonCr;
    RadioButton radioButtonDr;
    RadioButton radioButtonAll;
    /**
     * Shared by both date pickers, so each picker opens at the date last picked on either button,
     * or today before any pick.
     */
    private Calendar myCalendar;

    /**
     * Request codes passed with the permission request and matched in onRequestPermissionsResult,
     * so that a grant resumes the export that asked for it.
     */
    protected static final int WRITE_REQUEST_CODE_ExportPdf = 2;
    protected static final int WRITE_REQUEST_CODE_ExportExcel = 1;
    protected static final String RequestExportPermission = "This App needs to access your external storage to Export File.";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        buttonStartDate = (Button) findViewById(R.id.btnStartDateMain3);
        buttonEndDate = (Button) findViewById(R.id.btnEndDateMain3);
        buttonChooseAccount = (Button) findViewById(R.id.btnChooseAccountMain3);
        listViewAllTransaction = (ListView) findViewById(R.id.lvMain3);
        textViewAcName = (TextView) findViewById(R.id.tvAccountNameMain3);
        buttonSearch = (Button) findViewById(R.id.btnSearchMain3);
        buttonPDF = (Button) findViewById(R.id.btnPDFMain3);
        buttonExcel = (Button) findViewById(R.id.btnExcelMain3);
        radioGroupType = (RadioGroup) findViewById(R.id.dbcrFilter);
        radioButtonCr = (RadioButton) findViewById(R.id.rbCrMain3);
        radioButtonDr = (RadioButton) findViewById(R.id.rbDrMain3);
        radioButtonAll = (RadioButton) findViewById(R.id.rbAllMain3);

        // The date listeners are set first, and the views found above, because the first fetch
        // reads the date button texts and the radio group state.
        SetDateListeners();
        // Runs the date-filtered search at start-up, so both date buttons must already hold text
        // in dd/MM/yyyy form.
        FetchAllTransaction(true);
        buttonChooseAccount.setOnClickListener(this);
        buttonSearch.setOnClickListener(this);
        buttonPDF.setOnClickListener(this);
        buttonExcel.setOnClickListener(this);

        /* Google Ad Part */
        mAdView = (AdView) findViewById(R.id.adView);
        // Check if premium user or not
        if(((MyApplication)getApplication()).isGlobalPremiumUser() == false)
        {
            // The test-device id comes from a string resource, so that device gets test ads
            // instead of live ones.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.test_device))
                    .build();
            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);
        }
        else
        {
            // Remove Admob ads
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Picking an account only changes the filter and the label; the list refreshes on the next
        // Search click.
        if(view == buttonChooseAccount){
            ChooseAcName();
        }
        else if(view == buttonSearch){
            // Find Transaction with date filter
            FetchAllTransaction(true);
        }
        else if(view == buttonPDF){
            // Export PDF
            if(ContextCompat.checkSelfPermission(Main3Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                // Both branches show the same toast and request the same permission. The answer
                // comes back in onRequestPermissionsResult with WRITE_REQUEST_CODE_ExportPdf,
                // which then runs the PDF export.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    // Show an explanation to the user, then request the permission again.
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();
                    // Ask again
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportPdf);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportPdf);
                }
            }
            else {
                // Permission has been granted.
                try{
                    ExportPDFDailySummaryNewFormat();
                }
                catch (FileNotFoundException e) {
                    Toast.makeText(this, "File Not Found Error!", Toast.LENGTH_SHORT).show();
                }
                catch (DocumentException e) {
                    Toast.makeText(this, "Doc Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if(view == buttonExcel){
            // Export Excel
            if(ContextCompat.checkSelfPermission(Main3Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                // Same flow as the PDF button, but the request code WRITE_REQUEST_CODE_ExportExcel
                // makes the grant callback run ExportCSV.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    // Show an explanation to the user, then request the permission again.
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();
                    // Ask again
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportExcel);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportExcel);
                }
            }
            else {
                // Permission has been granted.
                ExportCSV();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Each code resumes its own export on grant; a denial only shows a toast.
        switch (requestCode)
        {
            // An empty result array, which Android gives when the request is cancelled, is treated
            // the same as a denial.
            case WRITE_REQUEST_CODE_ExportExcel: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    // Permission denied, the file can not be exported.
                    Toast.makeText(getApplicationContext(),"File can not be exported.",Toast.LENGTH_LONG).show();
                }
                else {
                    // Permission granted, export the CSV.
                    ExportCSV();
                }
                return;
            }
            case WRITE_REQUEST_CODE_ExportPdf : {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Permission granted, export the PDF.
                    try{
                        ExportPDFDailySummaryNewFormat();
                    }
                    catch (FileNotFoundException e) {
                        Toast.makeText(this, "File Not Found Error!", Toast.LENGTH_SHORT).show();
                    }
                    catch (DocumentException e) {
                        Toast.makeText(this, "Doc Error!", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // Permission denied, the file can not be exported.
                    Toast.makeText(getApplicationContext(),"File can not be exported.",Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /* Methods to fetch all transaction */
    public void FetchAllTransaction(boolean UseDateFilterFlag)
    {
        // A new balance list and zeroed totals on every fetch. This must come before the opening
        // balance is added, because GetOpeningBalanceForCurrentMonth adds into these totals.
        BalanceList = new ArrayList<>();
        totalCredit=0;
        totalDebit=0;
        // Opened on each call and closed at the end. The opening-balance query opens its own
        // connection while this one is still open.
        SQLiteDatabase myDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE,null);
        String sql="";
        // Create Table where firm id is zero
        if(((MyApplication)getApplication()).getGlobalFirmIDSelected() == 0){
            // Creating the table when it is missing lets the query below run on a new database
            // instead of failing.
            myDatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            // Unfiltered default: the first 50 rows by date. It is replaced by a date-range query
            // whenever the flag is true, and both calls in this class pass true.
            sql = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney ORDER BY TimeDate LIMIT 50";
        }
        else{
            // Create Table where firm id is not zero
            myDatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + ((MyApplication)getApplication()).getGlobalFirmIDSelected()+"(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            sql = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney" + ((MyApplication)getApplication()).getGlobalFirmIDSelected() + " ORDER BY TimeDate LIMIT 50";
        }
        if(UseDateFilterFlag == true){
            // This placeholder keeps BalanceList index-aligned with the opening-balance row that
            // goes first in customerTransactionList.
            if(radioGroupType.getCheckedRadioButtonId() == radioButtonAll.getId()){
                // Create Empty Opening Balance String here
                BalanceList.add("");
            }
            // Both ends are parsed from the button text into epoch millis at local midnight of
            // that day, and the range test below includes both ends.
            Long StartDateInMilli = getDateTime(buttonStartDate.getText().toString());
            Long EndDateInMilli = getDateTime(buttonEndDate.getText().toString());
            if(((MyApplication)getApplication()).getGlobalFirmIDSelected() == 0){
                // An empty name or the "All Accounts" text leaves out the Username condition, so
                // all accounts are included.
                if(GlobalAccName.isEmpty() || GlobalAccName.equals("All Accounts")){
                    sql = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where TimeDate >= " + StartDateInMilli +" AND TimeDate <= " + EndDateInMilli + " ORDER BY TimeDate";
                }
                else{
                    // Each single quote in the name is doubled, which is how SQL writes a quote
                    // inside a string literal, so a name that contains an apostrophe still
                    // matches.
                    sql = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where TimeDate >= " + StartDateInMilli +" AND TimeDate <= " + EndDateInMilli + " AND Username = '" + GlobalAccName.replace("'","''") + "' ORDER BY TimeDate";
                }
            }
            else{
                if(GlobalAccName.isEmpty() || GlobalAccName.equals("All Accounts")){
                    sql = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney" + ((MyApplication)getApplication()).getGlobalFirmIDSelected() + " Where TimeDate >= " + StartDateInMilli +" AND TimeDate <= " + EndDateInMilli + " ORDER BY TimeDate";
                }
                else{
                    sql = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney" + ((MyApplication)getApplication()).getGlobalFirmIDSelected() + " Where TimeDate >= " + StartDateInMilli +" AND TimeDate <= " + EndDateInMilli + " AND Username = '" + GlobalAccName.replace("'","''") + "' ORDER BY TimeDate";
                }
            }
        }
        // The result columns are read by position below: 0 name, 1 amount, 2 date millis, 3 Cr/Dr
        // flag, 4 comment, 5 timestamp.
        Cursor cursor = myDatabase.rawQuery(sql, null);
        // When there are no rows, the list is set to null and the exporters stop early. The
        // opening balance is not queried in that case.
        if (cursor.getCount() > 0)
        {
            customerTransactionList = new LinkedList<>();
            // The adapter is built on the same list object, so rows added to
            // customerTransactionList later appear once notifyDataSetChanged is called.
            customerTransactionArrayAdapter = new ArrayAdapter<CustomerTransaction>(this,R.layout.transaction_list_item_balance, customerTransactionList) {
                @Override
                public View getView(int position, View convertView, @NonNull ViewGroup parent)
                {
                    // Views are recycled, so the code below sets each text and colour again
                    // instead of relying on what a reused view last showed.
                    View customView = convertView;
                    if (customView == null)
                        customView = getLayoutInflater().inflate(R.layout.transaction_list_item_balance, parent, false);
                    // The balance is shown only on rows that have a comment, taken from the same
                    // position in BalanceList. The bounds check blanks any row past the end of
                    // that list, such as the Total row.
                    CustomerTransaction customerTransaction = customerTransactionList.get(position);
                    // Create string here
                    if (!customerTransaction.getTransactionComment().isEmpty()) {
                        // Add name with comment, Comment -> Transaction Custom name
                        ((TextView) customView.findViewById(R.id.tvTransactionListItemComment)).setText(customerTransaction.getTransactionCustomerName() + "\n" + customerTransaction.getTransactionComment());
                        // Add Balance String to this comment string
                        if(position < BalanceList.size())
                            ((TextView) customView.findViewById(R.id.tvTransactionListItemBalance)).setText(BalanceList.get(position));
                        else
                            ((TextView) customView.findViewById(R.id.tvTransactionListItemBalance)).setText(""); // Blank String
                    } else {
                        ((TextView) customView.findViewById(R.id.tvTransactionListItemComment)).setText(customerTransaction.getTransactionCustomerName());
                        ((TextView) customView.findViewById(R.id.tvTransactionListItemBalance)).setText(""); // Blank String
                    }

                    // Flag 1 puts the amount under credit and 2 under debit. Flag 3 marks the
                    // Total row, whose amount field holds the credit total and whose timestamp
                    // field holds the debit total.
                    if (customerTransaction.getTransactionCrDr().equals("1")) {
                        ((TextView) customView.findViewById(R.id.tvTransactionListItemCredit)).setText(customerTransaction.getTransactionAmount());
                        ((TextView) customView.findViewById(R.id.tvTransactionListItemDebit)).setText("");
                    } else if (customerTransaction.getTransactionCrDr().equals("2")) {
                        ((TextView) customView.findViewById(R.id.tvTransactionListItemCredit)).setText("");
                        ((TextView) customView.findViewById(R.id.tvTransactionListItemDebit)).setText(customerTransaction.getTransactionAmount());
                    }
                    else if (customerTransaction.getTransactionCrDr().equals("3")) {
                        ((TextView) customView.findViewById(R.id.tvTransactionListItemCredit)).setText(customerTransaction.getTransactionAmount());
                        ((TextView) customView.findViewById(R.id.tvTransactionListItemDebit)).setText(customerTransaction.getTransactionTimeStamp());
                    }

                    // Highlights the opening-balance row (first, and only under "All") and the
                    // Total row (last). Their date is blanked because the opening row stores raw
                    // start millis there and the Total row an empty string.
                    if ((position == 0 && radioGroupType.getCheckedRadioButtonId() == radioButtonAll.getId())
                            || position == (customerTransactionList.size() - 1)
                            )
                    {
                        // Make background green and don't show time
                        customView.setBackgroundColor(Color.parseColor("#43C5A5"));
                        ((TextView) customView.findViewById(R.id.tvTransactionListItemDate)).setText("");
                        ((TextView) customView.findViewById(R.id.tvTransactionListItemComment)).setTextColor(Color.WHITE);
                        ((TextView) customView.findViewById(R.id.tvTransactionListItemCredit)).setTextColor(Color.WHITE);
                        ((TextView) customView.findViewById(R.id.tvTransactionListItemDebit)).setTextColor(Color.WHITE);
                    }
                    else {
                        // Color.alpha(0) evaluates to 0, the fully transparent colour int, which
                        // clears a highlight left on a recycled view.
                        customView.setBackgroundColor(Color.alpha(0));
                        ((TextView) customView.findViewById(R.id.tvTransactionListItemComment)).setTextColor(Color.BLACK);
                        ((TextView) customView.findViewById(R.id.tvTransactionListItemCredit)).setTextColor(Color.BLACK);
                        ((TextView) customView.findViewById(R.id.tvTransactionListItemDebit)).setTextColor(Color.BLACK);
                        ((TextView) customView.findViewById(R.id.tvTransactionListItemDate)).setText(customerTransaction.getTransactionTimeDate());
                    }

                    return customView;
                }
            };
            // The adapter is attached before any rows are added; each add below is followed by
            // notifyDataSetChanged so the list view redraws.
            listViewAllTransaction.setAdapter(customerTransactionArrayAdapter);
            // The opening row is added before the loop so that its amount is already in the totals
            // when the first running balance is worked out.
            if(radioGroupType.getCheckedRadioButtonId() == radioButtonAll.getId()){
                // Add opening balance row
                customerTransactionList.add(GetOpeningBalanceForCurrentMonth(String.valueOf(getDateTime(buttonStartDate.getText().toString()))));
            }
            while (cursor.moveToNext())
            {
                String Name = cursor.getString(0);
                Integer Total = cursor.getInt(1);
                String DateTime = convertMilliToDate(cursor.getString(2));
                Integer CrDr = cursor.getInt(3);
                String Comment = cursor.getString(4);
                String TimeStamp = cursor.getString(5);

                // if Credit Radio button selected and transaction debit then continues
                if((radioGroupType.getCheckedRadioButtonId() == radioButtonCr.getId() && CrDr == 2)
                        ||
                        (radioGroupType.getCheckedRadioButtonId() == radioButtonDr.getId() && CrDr == 1)
                        )
                {
                    // Skip transactions excluded by the filter
                }
                else
                {
                    // Any flag other than 1 counts as a debit. Example: an opening balance of -200
                    // sets totalDebit to 200; a credit of 500 then stores balance 500-200=300, and
                    // a debit of 100 after it stores 200.
                    if(CrDr.toString().equals("1")){
                        totalCredit=totalCredit+Total;
                    }
                    else{
                        totalDebit=totalDebit+Total;
                    }
                    // Add data to Balance list
                    BalanceList.add(String.valueOf(totalCredit - totalDebit));
                    // Amount and flag are stored as strings, and the date is already formatted as
                    // dd/MM/yyyy for display and export.
                    CustomerTransaction customerTransaction = new CustomerTransaction(Name, Total.toString(), DateTime, CrDr.toString(),Comment,TimeStamp);
                    customerTransactionList.add(customerTransaction);
                    customerTransactionArrayAdapter.notifyDataSetChanged();
                }
            }
            // Add total row
            CustomerTransaction customerTransaction = new CustomerTransaction("Total", String.valueOf(totalCredit), "", "3",""
                    , String.valueOf(totalDebit));
            // The Total row always comes last. Its amount holds totalCredit and its timestamp
            // holds totalDebit, both including the opening balance when "All" is selected, and the
            // exporters read it from the last index.
            customerTransactionList.add(customerTransaction);
            customerTransactionArrayAdapter.notifyDataSetChanged();
        }
        else {
            // Null tells both exporters that there is nothing to export, and the cleared adapter
            // empties the visible list.
            customerTransactionList = null;
            listViewAllTransaction.setAdapter(null);
            Toast.makeText(Main3Activity.this, "No Transactions Found.", Toast.LENGTH_SHORT).show();
        }
        cursor.close();
        myDatabase.close();
    }

    /* Get Opening Balance In Date Range */
    private CustomerTransaction GetOpeningBalanceForCurrentMonth(String StartDate){
        // Nets every transaction dated before the start of the range into one signed figure and
        // turns it into a display row, adding its size into the running totals as a side effect.
        int OpeningBalance = 0;
        SQLiteDatabase myDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE,null);
        String sql="";
        // Credits count as positive and every other flag as negative, over all rows before the
        // start millis, whatever the Cr/Dr radio filter. Example: credits of 700 and a debit of
        // 900 before the start give -200.
        sql = "select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney where TimeDate < " + StartDate;
        if(!GlobalAccName.isEmpty() && !GlobalAccName.equals("All Accounts")){
            sql = "select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney where TimeDate < " + StartDate + " AND Username = '" + GlobalAccName.replace("'","''") + "'";
        }

        // For a firm other than zero, the queries above are replaced with the same sums over that
        // firm's suffixed table.
        if(((MyApplication)getApplication()).getGlobalFirmIDSelected() != 0) {
            // Fetch transaction here where firm id is not zero
            sql = "select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney" + ((MyApplication)getApplication()).getGlobalFirmIDSelected() + " where TimeDate < " + StartDate;
            if(!GlobalAccName.isEmpty() && !GlobalAccName.equals("All Accounts")){
                sql = "select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney" + ((MyApplication)getApplication()).getGlobalFirmIDSelected() + " where TimeDate < " + StartDate + " AND Username = '" + GlobalAccName.replace("'","''") + "'";
            }
        }

        // An aggregate without GROUP BY gives exactly one row, so the loop reads a single value.
        Cursor cursor = myDatabase.rawQuery(sql, null);
        if (cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                OpeningBalance = cursor.getInt(0);
            }
        }
        cursor.close();
        myDatabase.close();
        // Opening Balance In Global variable
        globalOpeningBalance = OpeningBalance;
        // Zero or more becomes a credit row. A negative sum becomes a debit row of its size, so
        // -200 becomes a debit of 200 added to totalDebit. The row's date field holds the start
        // millis string, which display and export replace.
        int CrDrFlag=1;
        if(OpeningBalance >=0 )
        {
            CrDrFlag=1;
            totalCredit=totalCredit + OpeningBalance;
        }
        else
        {
            CrDrFlag=2;
            OpeningBalance=OpeningBalance * (-1);
            totalDebit=totalDebit + OpeningBalance;
        }
        // Create opening balance row
        return new CustomerTransaction("Opening Balance", String.valueOf(OpeningBalance), StartDate, String.valueOf(CrDrFlag),""
                , "");
    }

    /* Main Functions and Listeners */
    public String convertMilliToDate(String milli)
    {
        // Formats epoch millis as dd/MM/yyyy in the device's default time zone, so a value made by
        // getDateTime from some text formats back to the same text.
        DateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy");
        long milliSeconds= Long.parseLong(milli);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return originalFormat.format(calendar.getTime());
    }
    /* Get Date in MilliSeconds */
    private long getDateTime(String DateTimeinString)
    {
        // Parses dd/MM/yyyy text into epoch millis at local midnight, the same form the queries
        // compare TimeDate against.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try{
            date = sdf.parse(DateTimeinString);
        }
        catch (ParseException parseException){}
        long dateInmilli = date.getTime();
        return dateInmilli;
    }
    private void SetDateListeners()
    {
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // The shared calendar starts at the current time, which sets where both pickers first
        // open.
        myCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // DatePicker months are 0-based, like Calendar.MONTH, so monthOfYear is stored
                // without adjustment before it is formatted back into the button text.
                buttonStartDate.setText(sdf.format(myCalendar.getTime()));
            }
        };
        buttonStartDate.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                // A new dialog is built on every click, starting from the shared calendar's
                // current year, month and day.
                new DatePickerDialog(Main3Activity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        final DatePickerDialog.OnDateSetListener date1 = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                buttonEndDate.setText(sdf.format(myCalendar.getTime()));
            }
        };
        buttonEndDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(Main3Activity.this, date1, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }
    public void ChooseAcName()
    {
        // Turns the account names into the CharSequence array the dialog needs. Index 0 is always
        // "All Accounts", because GetAllAccountsList adds it first.
        final CharSequence[] accList = GetAllAccountsList().toArray(new CharSequence[GetAllAccountsList().size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Account");
        // Index 0 ("All Accounts") is pre-checked whatever the current filter is, and a tap takes
        // effect at once without an OK button.
        builder.setSingleChoiceItems(accList, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selected)
            {
                GlobalAccName = accList[selected].toString();
                textViewAcName.setText(GlobalAccName);
                // The label keeps showing "All Accounts" while the filter stores an empty string;
                // FetchAllTransaction treats both the same.
                if(GlobalAccName.equals("All Accounts"))
                    GlobalAccName = "";
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }
    /**
     * Builds the account choices from the customer table for the current firm, not from the
     * transaction table, so an account with no transactions still appears.
     */
    public ArrayList<String> GetAllAccountsList()
    {
        ArrayList<String> CustomerList = new ArrayList<>();
        // A fixed first entry that the dialog maps to "no account filter".
        CustomerList.add("All Accounts");
        SQLiteDatabase myDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE,null);
        // This runs for every firm id, so the base Customers table exists even when a suffixed
        // table is the one queried.
        myDatabase.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
        // Fetch where global firm id zero
        if(((MyApplication)getApplication()).getGlobalFirmIDSelected() == 0){
            // DISTINCT with ORDER BY 1 lists each name once, sorted by the first column of the
            // result.
            Cursor cursor = myDatabase.rawQuery("Select Distinct Username from Customers ORDER BY 1", null);
            if (cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    String Name = cursor.getString(0);
                    CustomerList.add(Name);
                }
            }
            cursor.close();
        }
        else{
            // Where Global Firm Id not zero
            myDatabase.execSQL("CREATE TABLE IF NOT EXISTS Customers" + ((MyApplication)getApplication()).getGlobalFirmIDSelected() + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
            Cursor cursor = myDatabase.rawQuery("Select Distinct Username from Customers" + ((MyApplication)getApplication()).getGlobalFirmIDSelected() + " ORDER BY 1", null);
            if (cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    String Name = cursor.getString(0);
                    CustomerList.add(Name);
                }
            }
            cursor.close();
        }
        myDatabase.close();

        return CustomerList;
    }

    /* Methods to Export Daily Summary and Details Into PDF. */
    public void ExportPDFDailySummaryNewFormat() throws FileNotFoundException, DocumentException
    {
        // The list is null when the last fetch found no rows.
        if(customerTransactionList == null)
        {
            // A toast and an early return, so no empty file is created when the last fetch found
            // nothing.
            Toast.makeText(this, "No Data to export!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Get file prefix name
        String FileNamePrefix="CustomReport", pdfHeaderText="Custom Report";
        // Change Name if a firm name is set
        if(!((MyApplication)getApplication()).getGlobalFirmName().isEmpty()){
            // The firm name replaces the default PDF heading, and the file prefix changes to a
            // version with a space.
            pdfHeaderText = ((MyApplication)getApplication()).getGlobalFirmName();
            FileNamePrefix="Custom Report";
        }
        // Files go to an EasyAccounts folder on shared external storage, which is why the write
        // permission is checked before calling this method.
        File folder = new File(Environment.getExternalStorageDirectory(),"EasyAccounts");
        if (!folder.exists())
            folder.mkdirs();
        // The current millis in the name gives each export its own file instead of overwriting the
        // previous one.
        File file = new File(folder,FileNamePrefix+"_"+System.currentTimeMillis()+".pdf");
        try{
            file.createNewFile();
            Document document = new Document(PageSize.A4);
            // The writer is attached to the document, so content added after open() is written to
            // the file stream, and close() finishes the PDF.
            PdfWriter.getInstance(document,new FileOutputStream(file));
            // Open the document
            document.open();

            // get header and add it to file
            Paragraph preface = new Paragraph(new Paragraph(pdfHeaderText + "\n\n", catFont));
            preface.setAlignment(Element.ALIGN_CENTER);
            document.add(preface);

            // Add Report Type, Acname, SDate, EDate
            PdfPTable table = new PdfPTable(1); // Create Table and take only 1 cell
            // One-column, borderless table at 90% of the page width, used to stack the report
            // details as left-aligned lines.
            table.setWidthPercentage(90f);
            // The report type, account label and both date texts are taken from the screen, so
            // they describe the filter as it reads now.
            table.addCell(AddCell("Report Type : " + "Custom Report", Element.ALIGN_LEFT, 0));
            table.addCell(AddCell("For : " + textViewAcName.getText().toString().trim(), Element.ALIGN_LEFT, 0));
            table.addCell(AddCell("From Date : " + buttonStartDate.getText().toString().trim(), Element.ALIGN_LEFT, 0));
            table.addCell(AddCell("To Date : " + buttonEndDate.getText().toString().trim() + "\n\n", Element.ALIGN_LEFT, 0));
            document.add(table);

            // Customers Details Table

            document.add(createTableForMonthlySummary());
            // Print Total
            table = new PdfPTable(1); // Create Table and take only 1 cell
            // The total lines are right-aligned beneath the details table, and their values come
            // from the fields left by the last fetch.
            table.setWidthPercentage(90f);
            table.addCell(AddCell("\n\nTotal Credit : " + String.valueOf(totalCredit), Element.ALIGN_RIGHT, 0));
            table.addCell(AddCell("Total Debit : " + String.valueOf(totalDebit), Element.ALIGN_RIGHT, 0));
            if(radioGroupType.getCheckedRadioButtonId() == radioButtonAll.getId()){
                // Add closing balance
                table.addCell(AddCell("Closing Balance : " + String.valueOf(totalCredit-totalDebit), Element.ALIGN_RIGHT, 0));
                // Print Excluding opening balance balance also
                int RemainingBalance = (totalCredit - totalDebit) - globalOpeningBalance;
                // Closing balance minus the signed opening balance gives the net change within the
                // range. Example: opening -200, credit total 500 and debit total 200 give a
                // closing balance of 300 and a difference of 300-(-200)=500.
                table.addCell(AddCell("Difference Excluding Op.Balance : " + String.valueOf(RemainingBalance), Element.ALIGN_RIGHT, 0));
            }
            document.add(table);
            // add the all data to the document
            document.close();
            Toast.makeText(this,"PDF Exported at "+file.getAbsolutePath(),Toast.LENGTH_SHORT).show();

            // Share the file
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT<24) {
                shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider",file));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // The wildcard type lets the chooser offer any app that accepts a shared stream.
            shareIntent.setType("*/*");
            startActivity(Intent.createChooser(shareIntent,"Share PDF Report using"));
        }catch (Exception ex){
            // Any exception raised after the folder is prepared, including I/O and iText errors,
            // ends here and is shown with its message.
            Toast.makeText(getApplicationContext(), "Can not export to PDF : "+ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /* Method to Export the shown rows Into CSV, with the same rows as the PDF. */
    public void ExportCSV()
    {
        // The list is null when the last fetch found no rows.
        if(customerTransactionList == null)
        {
            Toast.makeText(this, "No Data to export!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Same storage location as the PDF export, so both report types are saved in one folder.
        File folder = new File(Environment.getExternalStorageDirectory(),"EasyAccounts");
        if (!folder.exists())
            folder.mkdirs();
        // The timestamped name keeps each CSV export separate.
        File file = new File(folder,"CustomReport_"+System.currentTimeMillis()+".csv");
        try{
            file.createNewFile();
            // opencsv's writer, with its default settings of comma separators and double-quoted
            // fields, writes one record for each writeNext call.
            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            csvWrite.writeNext(new String[]{"Custom Report For " + textViewAcName.getText().toString().trim() + " From "
                    + buttonStartDate.getText().toString().trim() + " To " + buttonEndDate.getText().toString().trim()});
            csvWrite.writeNext(new String[]{""});
            // Seven columns, in which the name and the comment take separate cells, unlike the
            // PDF, which joins them in one Detail cell.
            csvWrite.writeNext(new String[]{"", "Date", "Name", "Detail", "Credit", "Debit", "Balance"});
            // As in the PDF, the opening balance row takes the start date and no balance, and the
            // total row, always last, is written separately below.
            for (int rowIndex = 0; rowIndex < (customerTransactionList.size()-1); rowIndex++)
            {
                // Row numbers are counted from 1, so index 0 (the opening row under "All") is
                // written as row 1.
                CustomerTransaction CurrentTransfer = customerTransactionList.get(rowIndex);
                String TimeDate = CurrentTransfer.getTransactionTimeDate();
                String sCredite="",sDebit="",sBalance="";
                if(CurrentTransfer.getTransactionCrDr().equals("1")){
                    sCredite = CurrentTransfer.getTransactionAmount();
                }
                else{
                    sDebit = CurrentTransfer.getTransactionAmount();
                }
                // The opening row is given the start-date text, because its stored date is raw
                // millis, and it gets no balance.
                if(rowIndex == 0 && radioGroupType.getCheckedRadioButtonId() == radioButtonAll.getId()){
                    TimeDate = buttonStartDate.getText().toString().trim();
                }
                else if(rowIndex < BalanceList.size()){
                    // The balance comes from the same index in BalanceList; the bounds check
                    // guards rows past the end of that list.
                    sBalance = BalanceList.get(rowIndex);
                }
                csvWrite.writeNext(new String[]{String.valueOf(rowIndex + 1), TimeDate, CurrentTransfer.getTransactionCustomerName(),
                        CurrentTransfer.getTransactionComment(), sCredite, sDebit, sBalance});
            }
            // The last element is always the Total row, which the loop above skipped by stopping
            // one short.
            CustomerTransaction TotalRow = customerTransactionList.get(customerTransactionList.size()-1);
            // The Total row's credit and debit totals are read from its amount and timestamp
            // fields, matching how FetchAllTransaction builds that row.
            csvWrite.writeNext(new String[]{"", "", "", "Total", TotalRow.getTransactionAmount(), TotalRow.getTransactionTimeStamp(), ""});
            csvWrite.close();
            Toast.makeText(getApplicationContext(),"CSV report exported to : " + file.getAbsolutePath(),Toast.LENGTH_LONG).show();

            // Share the file
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT<24) {
                shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider",file));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            shareIntent.setType("*/*");
            startActivity(Intent.createChooser(shareIntent,"Share Excel Report using"));
        }catch (Exception ex){
            Toast.makeText(getApplicationContext(), "Can not export to csv : "+ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /* Global Variables to Save PDF */
    private static Font catFont = new Font(Font.FontFamily.HELVETICA, 17,
            Font.BOLD);
    private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.HELVETICA, 16,
            Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.HELVETICA, 12,
            Font.NORMAL);
    /**
     * Builds a padded cell with the given alignment. The border value is iText's edge bitmask: 0
     * draws no border, and 2 is the bottom edge, giving a line under each table row.
     */
    private PdfPCell AddCell(String text, int alignment, int border)
    {
        PdfPCell cell = new PdfPCell(new Phrase(text));
        cell.setPadding(3);
        cell.setBorder(border);
        cell.setHorizontalAlignment(alignment);
        return cell;
    }
    private PdfPTable createTableForMonthlySummary() throws DocumentException
    {
        // Six columns: row number, date, detail, credit, debit and balance.
        PdfPTable table = new PdfPTable(6);
        table.setWidthPercentage(90f);
        // The relative widths add up to 14 units, so the detail column gets 5/14 of the table's
        // 90% page width, about 32% of the page.
        table.setWidths(new float[]{1.0f,2.0f,5.0f,2.0f,2.0f,2.0f});
        // Add Header
        table.addCell(AddCell("", Element.ALIGN_LEFT,2));
        table.addCell(AddCell("Date" , Element.ALIGN_LEFT,2));
        table.addCell(AddCell("Detail", Element.ALIGN_LEFT,2));
        table.addCell(AddCell("Credit", Element.ALIGN_RIGHT,2));
        table.addCell(AddCell("Debit", Element.ALIGN_RIGHT,2));
        table.addCell(AddCell("Balance", Element.ALIGN_RIGHT,2));

        // One header row, repeated at the top of each page when the table continues across pages.
        table.setHeaderRows(1); // set this table set by table, first row as header when printing pdf
        // Stops one short of the end so the Total row can be written below in its own format.
        for (int rowIndex = 0; rowIndex < (customerTransactionList.size()-1); rowIndex++)
        {
            CustomerTransaction CurrentTransfer = customerTransactionList.get(rowIndex);
            String customer = CurrentTransfer.getTransactionCustomerName();
            String transfer = CurrentTransfer.getTransactionAmount();
            String TimeDate = CurrentTransfer.getTransactionTimeDate();
            // Flag 3 appears only on the Total row, which this loop skips, so every row here is
            // either a credit (1) or a debit.
            Integer CrDrFlag = Integer.valueOf(CurrentTransfer.getTransactionCrDr());
            String TransactionComment = CurrentTransfer.getTransactionComment();

            String sCredite="",sDebit="";
            if(CrDrFlag == 1){
                sCredite = String.valueOf(transfer);
            }
            else{
                sDebit = String.valueOf(transfer);
            }
            // If radio button selected of All then continue this logic
            if(rowIndex == 0 && radioGroupType.getCheckedRadioButtonId() == radioButtonAll.getId()){
                // Under "All", the first row is the opening balance: it shows the start-date text
                // in place of its raw millis date, and its balance cell is left blank.
                table.addCell(AddCell(String.valueOf((rowIndex + 1)) + ".)", Element.ALIGN_LEFT,2));
                table.addCell(AddCell(buttonStartDate.getText().toString().trim() , Element.ALIGN_LEFT,2));
                table.addCell(AddCell(customer + "\n" + TransactionComment, Element.ALIGN_LEFT,2));
                table.addCell(AddCell(sCredite, Element.ALIGN_RIGHT,2));
                table.addCell(AddCell(sDebit, Element.ALIGN_RIGHT,2));
                table.addCell(AddCell("", Element.ALIGN_RIGHT,2));
            }
            else{
                table.addCell(AddCell(String.valueOf(rowIndex + 1) + ".)", Element.ALIGN_LEFT,2));
                table.addCell(AddCell(TimeDate, Element.ALIGN_LEFT,2));
                table.addCell(AddCell(customer + "\n" + TransactionComment, Element.ALIGN_LEFT,2));
                table.addCell(AddCell(sCredite, Element.ALIGN_RIGHT,2));
                table.addCell(AddCell(sDebit, Element.ALIGN_RIGHT,2));
                // The bounds check writes a blank cell for any row past the end of BalanceList, so
                // each row still has six cells.
                if(rowIndex < BalanceList.size()){
                    table.addCell(AddCell(BalanceList.get(rowIndex), Element.ALIGN_RIGHT,2));
                }
                else{
                    table.addCell(AddCell("", Element.ALIGN_RIGHT,2));
                }
            }
        }
        // Add Total
        table.addCell(AddCell("", Element.ALIGN_LEFT,2));
        table.addCell(AddCell("" , Element.ALIGN_LEFT,2));
        table.addCell(AddCell("Total", Element.ALIGN_LEFT,2));
        // The credit total comes from the Total row's amount field and the debit total, on the
        // next line, from its timestamp field.
        table.addCell(AddCell(customerTransactionList.get(customerTransactionList.size()-1).getTransactionAmount(), Element.ALIGN_RIGHT,2));
        table.addCell(AddCell(customerTransactionList.get(customerTransactionList.size()-1).getTransactionTimeStamp(), Element.ALIGN_RIGHT,2));
        // Complete the row so the total is rendered
        table.addCell(AddCell("", Element.ALIGN_RIGHT,2));
        return table;

    }
    /* PDF Function Ends Here */
}
