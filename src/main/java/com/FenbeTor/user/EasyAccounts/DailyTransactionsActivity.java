/*
 * Shows one day of ledger entries at a time from the local SQLite database "CustomerDB", with an
 * opening balance row first and a Total row last, and exports the shown day to PDF or CSV for
 * sharing. FetchDailySummary chooses the day: the latest day, the previous or next day that has
 * rows, or a picked date. It then hands that day to GetAllTransactionForCurrentMonth, which fills
 * the shared list and adapter and stores the day's midnight for the next Prev/Next step. The
 * account filter in GlobalAccName and the firm id from MyApplication shape the ledger lookups:
 * firm 0 uses plain table names and other firms append the id. Both exports read the list and
 * totals of the day last loaded, and after a storage permission request they resume through
 * onRequestPermissionsResult.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own click listener, so onClick tells the buttons apart by comparing the
 * clicked view with each field.
 */
public class DailyTransactionsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the date chosen in the date picker; updateLabel reads it after onDateSet fills in
     * year, month and day.
     */
    private Calendar myCalendar;
    ListView listViewDailyTransactions;
    Button buttonNext;
    Button buttonPrev;
    TextView textViewClosingBalance;
    TextView textViewCurrentDate;
    /**
     * Created anew by FetchDailySummary each time a day is found, and bound to
     * customerTransactionList, which GetAllTransactionForCurrentMonth then fills.
     */
    ArrayAdapter<CustomerTransaction> customerTransactionArrayAdapter;
    /**
     * Stays null until a first day is found; both exports check this before writing anything. Once
     * a day is loaded, index 0 holds the opening balance row and the last index holds the Total
     * row.
     */
    List<CustomerTransaction> customerTransactionList;
    ImageButton imageButtonPDF;
    ImageButton imageButtonExcel;

    /**
     * Shown as a toast just before each permission request, both for PDF and for CSV.
     */
    protected static final String RequestExportPermission = "This App needs to access your external storage to Export File.";
    /**
     * The request code is returned in onRequestPermissionsResult, so after the user grants access
     * the matching export runs: 1 resumes the CSV export.
     */
    protected static final int WRITE_REQUEST_CODE_ExportExcel = 1;
    /**
     * Code 2 resumes the PDF export once write permission is granted.
     */
    protected static final int WRITE_REQUEST_CODE_ExportPdf = 2;

    FloatingActionButton floatingActionButtonFilterAccount;
    FloatingActionButton floatingActionButtonDirectDate;
    /**
     * Set by the Prev, Next and date-pick paths before FetchDailySummary runs; that method reads
     * them to choose between a "<" search going back and a ">" search going forward.
     */
    boolean isPrev=false,isNext=false;
    /**
     * Both hold, as a millisecond string, the midnight of the day on screen; Prev searches below
     * GlobalMonthStart and Next searches above GlobalMonthEnd. ChooseAcName empties both.
     */
    String GlobalMonthStart="",GlobalMonthEnd="";
    /**
     * An empty value means all accounts; otherwise every ledger query adds a Username match on
     * this name.
     */
    String GlobalAccName="";
    /**
     * Credit and debit totals of the shown day, including the opening balance, kept for the PDF
     * footer; reset at the start of each day load.
     */
    int DailyClosingCreditForNewPDFFormat = 0;
    int DailyClosingDebitForNewPDFFormat = 0;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_transactions);
        listViewDailyTransactions = (ListView) findViewById(R.id.lvSummaryDT);
        buttonNext = (Button) findViewById(R.id.btnNextSummaryDT);
        buttonPrev = (Button) findViewById(R.id.btnPrevSummaryDT);
        textViewClosingBalance = (TextView) findViewById(R.id.tvClosingDT);
        textViewCurrentDate = (TextView) findViewById(R.id.tvCurrentDateDT);
        imageButtonPDF = (ImageButton) findViewById(R.id.ibExportPDFDT);
        imageButtonExcel = (ImageButton) findViewById(R.id.ibExportExcelDT);
        floatingActionButtonFilterAccount = (FloatingActionButton) findViewById(R.id.fabFilterAccount);
        floatingActionButtonDirectDate = (FloatingActionButton) findViewById(R.id.fabDirectDate);
        floatingActionButtonFilterAccount.setAlpha(0.7f);
        floatingActionButtonDirectDate.setAlpha(0.7f);

        mAdView = (AdView) findViewById(R.id.adView);
        // Non-premium users get an ad request; premium users get the ad view hidden and its height
        // cut to 1 pixel so that it takes almost no space in the layout.
        if (!((MyApplication) this.getApplication()).isGlobalPremiumUser()) {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device)).build();
            mAdView.loadAd(adRequest);
        }
        else
        {
            mAdView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = mAdView.getLayoutParams();
            params.height = 1;
            mAdView.setLayoutParams(params);
        }

        // An empty reference makes FetchDailySummary ignore isPrev/isNext and load the newest day
        // that has rows for the current filter.
        FetchDailySummary(""); //Fetch Summary of Daily Transactions of latest updated day.
        buttonNext.setOnClickListener(this);
        buttonPrev.setOnClickListener(this);
        imageButtonPDF.setOnClickListener(this);
        imageButtonExcel.setOnClickListener(this);
        floatingActionButtonFilterAccount.setOnClickListener(this);
        floatingActionButtonDirectDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view==buttonPrev)
        {
            isPrev=true;
            isNext=false;
            // Passes the shown day's midnight; with isPrev set, the query looks for the latest
            // TimeDate strictly below it.
            FetchDailySummary(GlobalMonthStart); //Fetch Prev Day Summary
        }
        else if (view==buttonNext)
        {
            isPrev=false;
            isNext=true;
            // With isNext set, the query looks for the earliest TimeDate strictly above the shown
            // day's midnight.
            FetchDailySummary(GlobalMonthEnd); //Fetch Next Day Summary
        }
        else if (view==imageButtonPDF)
        {
            // Without write permission, the export is postponed: the request is sent with code 2,
            // and onRequestPermissionsResult calls the PDF export once access is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    Toast.makeText(getApplicationContext(),RequestExportPermission,Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportPdf);
                } else {
                    Toast.makeText(getApplicationContext(),RequestExportPermission,Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportPdf);
                }
            }
            else
            {
                // Both checked exceptions are declared by the export method; each is shown as a
                // short toast.
                try {
                    ExportPDFDailySummaryNewFormat();
                } catch (FileNotFoundException e) {
                    Toast.makeText(this, "File Not Found Error!", Toast.LENGTH_SHORT).show();
                } catch (DocumentException e) {
                    Toast.makeText(this, "Doc Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (view==imageButtonExcel)
        {
            // Same permission flow as the PDF button, but with code 1, so that a later grant leads
            // to ExportCSV.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    Toast.makeText(getApplicationContext(),RequestExportPermission,Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportExcel);
                } else {
                    Toast.makeText(getApplicationContext(),RequestExportPermission,Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportExcel);
                }
            }
            else
            {
                ExportCSV();
            }
        }
        else if (view==floatingActionButtonFilterAccount)
        {
            // Opens the account chooser; picking an entry changes GlobalAccName and reloads the
            // latest day for that account.
            ChooseAcName();
        }
        else if (view==floatingActionButtonDirectDate)
        {
            // The dialog opens on today's date because the calendar starts at the current time.
            myCalendar = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateLabel();
                }
            };
            new DatePickerDialog(DailyTransactionsActivity.this, date, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    private void updateLabel() {
        // Formatting to "dd/MM/yyyy" and parsing back through getDateTime drops the hour, minute
        // and second that Calendar.getInstance carried, leaving local midnight of the picked date.
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        // Next searches strictly above its reference, so one millisecond before the picked day's
        // midnight loads the picked day, or the first later day that has rows.
        isPrev=false;
        isNext=true;
        FetchDailySummary(String.valueOf(getDateTime(sdf.format(myCalendar.getTime()))-1)); //Fetch Picked Day Summary
    }

    /** <pre>
     * Fetch Daily Summary and Create List to show on ListView.
     * Detects if we want to show Prev or Next Date and starts fetching data according to it.
     * Used as Primary Function.
     * <i>Used method: GetAllTransactionForCurrentMonth().</i>
     * An empty <i>timeDate</i> fetches the latest day that has transactions.
     *
     * @param  timeDate  the reference date(in milliSeconds) against which we want next or prev date summary.
     * */
    private void FetchDailySummary(String timeDate) {
        // The CREATE TABLE IF NOT EXISTS below makes sure the firm's ledger table exists, so the
        // lookups here and in the helpers can run even for a firm with no entries yet.
        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        if(((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        }
        else {
            // For a nonzero firm the id is appended to the name, e.g. firm 3 uses table
            // CreditDebitMoney3; the same naming is repeated in every ledger query of this class.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()
                    +"(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        }
        String sql = "";
        // Each branch asks only for a single TimeDate (LIMIT 1): the newest overall, the nearest
        // one before the reference, or the nearest one after it. The day's rows are then loaded
        // separately.
        if (timeDate.isEmpty())
        {
            if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
                if (!GlobalAccName.isEmpty()) {
                    // Doubling single quotes keeps the account name inside the SQL string literal;
                    // a name such as A'B becomes 'A''B'.
                    sql = "Select TimeDate from CreditDebitMoney where Username ='" +GlobalAccName.replaceAll("'","''")+ "' ORDER BY TimeDate DESC LIMIT 1";
                }
                else {
                    sql = "Select TimeDate from CreditDebitMoney ORDER BY TimeDate DESC LIMIT 1";
                }
            }
            else {
                sql = "Select TimeDate from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" ORDER BY TimeDate DESC LIMIT 1";
                if (!GlobalAccName.isEmpty()) {
                    sql = "Select TimeDate from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" where  Username ='" +GlobalAccName.replaceAll("'","''")+ "' ORDER BY TimeDate DESC LIMIT 1";
                }
            }

        }
        else if (isPrev)
        {
            if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
                sql = "Select TimeDate from CreditDebitMoney WHERE TimeDate < "+timeDate+" ORDER BY TimeDate DESC LIMIT 1";
                if (!GlobalAccName.isEmpty()) {
                    sql = "Select TimeDate from CreditDebitMoney WHERE TimeDate < "+timeDate+" AND  Username ='" +GlobalAccName.replaceAll("'","''")+ "' ORDER BY TimeDate DESC LIMIT 1";
                }
            }
            else {
                sql = "Select TimeDate from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" WHERE TimeDate < "
                        +timeDate+" ORDER BY TimeDate DESC LIMIT 1";
                if (!GlobalAccName.isEmpty()) {
                    sql = "Select TimeDate from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" WHERE TimeDate < "
                            +timeDate+" AND  Username ='" +GlobalAccName.replaceAll("'","''")+ "' ORDER BY TimeDate DESC LIMIT 1";
                }
            }

        }
        else if (isNext)
        {
            if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
                sql = "Select TimeDate from CreditDebitMoney WHERE TimeDate > "+timeDate+" ORDER BY TimeDate LIMIT 1";
                if (!GlobalAccName.isEmpty()) {
                    sql = "Select TimeDate from CreditDebitMoney WHERE TimeDate > "+timeDate+" AND  Username ='" +GlobalAccName.replaceAll("'","''")+ "' ORDER BY TimeDate LIMIT 1";
                }
            }
            else {
                sql = "Select TimeDate from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" WHERE TimeDate > "
                        +timeDate+" ORDER BY TimeDate LIMIT 1";
                if (!GlobalAccName.isEmpty()) {
                    sql = "Select TimeDate from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" WHERE TimeDate > "
                            +timeDate+" AND  Username ='" +GlobalAccName.replaceAll("'","''")+ "' ORDER BY TimeDate LIMIT 1";
                }
            }

        }
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        // When no day matches, only a toast is shown and the list, adapter, date label and stored
        // midnights stay as they were. Pressing Prev on the oldest day leaves that day on screen.
        if (cursor.getCount() > 0) {
            // A new list and adapter are made before the day's rows are added, so entries of the
            // previous day never mix with the new ones.
            customerTransactionList = new LinkedList<>();
            customerTransactionArrayAdapter = new ArrayAdapter<CustomerTransaction>(this, R.layout.transaction_list_item, customerTransactionList){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    View v = convertView;
                    if (v == null) {
                        LayoutInflater vi = getLayoutInflater();
                        v = vi.inflate(R.layout.transaction_list_item, parent, false);
                    }
                    // The account name always shows, and the comment is added on a second line
                    // only when it is non-empty.
                    if (!customerTransactionList.get(position).getTransactionComment().isEmpty())
                    {
                        ((TextView)v.findViewById(R.id.tvTransactionListItemComment)).setText(customerTransactionList.get(position).getTransactionCustomerName()
                                + "\n" +customerTransactionList.get(position).getTransactionComment());
                    }
                    else
                    {
                        ((TextView)v.findViewById(R.id.tvTransactionListItemComment)).setText(customerTransactionList.get(position).getTransactionCustomerName());
                    }

                    // CrDr "1" puts the amount in the Credit column and "2" in the Debit column.
                    // "3" marks the Total row, whose TimeStamp field carries the debit total, so
                    // both columns show totals.
                    if (customerTransactionList.get(position).getTransactionCrDr().equals("1"))
                    {
                        ((TextView)v.findViewById(R.id.tvTransactionListItemCredit)).setText(customerTransactionList.get(position).getTransactionAmount());
                        ((TextView)v.findViewById(R.id.tvTransactionListItemDebit)).setText("");
                    }
                    else if (customerTransactionList.get(position).getTransactionCrDr().equals("2"))
                    {
                        ((TextView)v.findViewById(R.id.tvTransactionListItemCredit)).setText("");
                        ((TextView)v.findViewById(R.id.tvTransactionListItemDebit)).setText(customerTransactionList.get(position).getTransactionAmount());
                    }
                    else if (customerTransactionList.get(position).getTransactionCrDr().equals("3"))
                    {
                        ((TextView)v.findViewById(R.id.tvTransactionListItemCredit)).setText(customerTransactionList.get(position).getTransactionAmount());
                        ((TextView)v.findViewById(R.id.tvTransactionListItemDebit)).setText(customerTransactionList.get(position).getTransactionTimeStamp());
                    }
                    // The first row (opening balance) and the last row (Total) are highlighted and
                    // get no date. Every other row resets its colours because recycled views may
                    // come from a highlighted row.
                    if (position==0 || position==customerTransactionList.size()-1)
                    {
                        v.setBackgroundColor(Color.parseColor("#43C5A5"));
                        ((TextView) v.findViewById(R.id.tvTransactionListItemDate)).setText("");
                        ((TextView) v.findViewById(R.id.tvTransactionListItemComment)).setTextColor(Color.WHITE);
                        ((TextView) v.findViewById(R.id.tvTransactionListItemCredit)).setTextColor(Color.WHITE);
                        ((TextView) v.findViewById(R.id.tvTransactionListItemDebit)).setTextColor(Color.WHITE);
                    }
                    else
                    {
                        v.setBackgroundColor(Color.TRANSPARENT);
                        ((TextView)v.findViewById(R.id.tvTransactionListItemComment)).setTextColor(Color.BLACK);
                        ((TextView)v.findViewById(R.id.tvTransactionListItemCredit)).setTextColor(Color.BLACK);
                        ((TextView)v.findViewById(R.id.tvTransactionListItemDebit)).setTextColor(Color.BLACK);
                        ((TextView) v.findViewById(R.id.tvTransactionListItemDate)).setText(convertMilliToDate(customerTransactionList.get(position).getTransactionTimeDate()));
                    }
                    return v;

                }
            };
            // The adapter is attached while still empty; GetAllTransactionForCurrentMonth adds
            // rows and calls notifyDataSetChanged so the ListView updates.
            listViewDailyTransactions.setAdapter(customerTransactionArrayAdapter);
            // With LIMIT 1 this loop runs at most once.
            while (cursor.moveToNext()) {
                String currentTimeDate = cursor.getString(0);
                // TimeDate is read as text and parsed as a long of epoch milliseconds.
                long dateInMilis = Long.valueOf(currentTimeDate).longValue();
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTimeInMillis(dateInMilis);
                int mYear = mCalendar.get(Calendar.YEAR);
                int mMonth = mCalendar.get(Calendar.MONTH);
                SimpleDateFormat monthDate = new SimpleDateFormat("MMMM");
                String monthName = monthDate.format(mCalendar.getTime());
                // The header shows the day as "dd-MM-yyyy"; both exports reuse this text, and the
                // CSV file name includes it.
                textViewCurrentDate.setText(convertMilliToDateSlash(currentTimeDate));
                // Passing the same "dd/MM/yyyy" string for both bounds limits the load to one day;
                // the stored TimeDate is reduced to its date first, so a value with a time of day
                // maps back to that day's midnight.
                GetAllTransactionForCurrentMonth(convertMilliToDate(currentTimeDate), convertMilliToDate(currentTimeDate));
            }
        }
        else
        {
            Toast.makeText(this, "No Data!", Toast.LENGTH_SHORT).show();
        }
        cursor.close();
        sqLiteDatabase.close();
    }

    /** <pre>
     * Creates ListView Data Model.
     * Available to be used only by other Functions.
     *
     * @param  FromDate  the starting Date from which data has to be pulled.
     * @param  ToDate  the Ending Date upto which data has to be pulled.
     * */
    private void GetAllTransactionForCurrentMonth(String FromDate, String ToDate)
    {
        // Totals are reset before the query, so a day with no matching rows leaves them at zero
        // for the PDF footer.
        DailyClosingCreditForNewPDFFormat = 0;
        DailyClosingDebitForNewPDFFormat = 0;
        // Both stored bounds get the same midnight value when called from FetchDailySummary; the
        // next Prev or Next click uses them as its reference.
        GlobalMonthStart = String.valueOf(getDateTime(FromDate));
        GlobalMonthEnd = String.valueOf(getDateTime(ToDate));
        int Totalcr = 0, Totaldr = 0;
        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        // The range is inclusive at both ends. With equal bounds, only rows whose TimeDate equals
        // that midnight exactly are listed.
        String sql = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where TimeDate >= "+String.valueOf(getDateTime(FromDate))+" AND TimeDate <= "+String.valueOf(getDateTime(ToDate))+" ORDER BY TimeDate";
        if (!GlobalAccName.isEmpty()) {
            sql = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where TimeDate >= "+String.valueOf(getDateTime(FromDate))+" AND TimeDate <= "+String.valueOf(getDateTime(ToDate))
                    +" AND Username ='" +GlobalAccName.replaceAll("'","''")+ "' ORDER BY TimeDate";
        }
        // A nonzero firm id replaces the query built above with the same query on that firm's
        // table, keeping the account filter when one is set.
        if(((MyApplication) this.getApplication()).getGlobalFirmIDSelected() != 0) {
            sql = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " Where TimeDate >= "+String.valueOf(getDateTime(FromDate))+" AND TimeDate <= "+String.valueOf(getDateTime(ToDate))+" ORDER BY TimeDate";
            if (!GlobalAccName.isEmpty()) {
                sql = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " Where TimeDate >= "+String.valueOf(getDateTime(FromDate))+" AND TimeDate <= "+String.valueOf(getDateTime(ToDate))
                        +" AND Username ='" +GlobalAccName.replaceAll("'","''")+ "' ORDER BY TimeDate";
            }
        }
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        // The opening balance and Total rows are added only when the day has at least one entry;
        // otherwise the list stays empty.
        if (cursor.getCount() > 0) {

            // The opening balance row must go in first: the highlight in getView and the export
            // loops treat index 0 as the opening balance.
            customerTransactionList.add(GetOpeningBalanceForCurrentMonth(String.valueOf(getDateTime(FromDate))));
            while(cursor.moveToNext()){
                String strName = cursor.getString(0);
                Integer strAmount = cursor.getInt(1);
                String strTime = cursor.getString(2);
                Integer strCrDr = cursor.getInt(3);
                String strCmnt = cursor.getString(4);
                String strTmst = cursor.getString(5);
                // Only CrDr 1 counts as credit; any other value adds to the debit total, which
                // matches the sign rule of the opening-balance SUM.
                if (strCrDr==1)
                {
                    Totalcr = Totalcr + strAmount;
                }
                else
                {
                    Totaldr = Totaldr + strAmount;
                }
                CustomerTransaction c = new CustomerTransaction(strName,strAmount.toString(), strTime, strCrDr.toString(), strCmnt, strTmst);
                customerTransactionList.add(c);
                customerTransactionArrayAdapter.notifyDataSetChanged();
            }

            // The opening balance is added to the matching total, so the closing figure carries
            // the running balance. For example, opening credit 500, day credit 200 and day debit
            // 100 give 700 - 100 = 600.
            if (customerTransactionList.get(0).getTransactionCrDr().equals("1"))
            {
                Totalcr = Totalcr + Integer.valueOf(customerTransactionList.get(0).getTransactionAmount()).intValue();
            }
            else
            {
                Totaldr = Totaldr + Integer.valueOf(customerTransactionList.get(0).getTransactionAmount()).intValue();
            }

            DailyClosingCreditForNewPDFFormat = Totalcr;
            DailyClosingDebitForNewPDFFormat = Totaldr;
            textViewClosingBalance.setText("Closing Balance : " + String.valueOf(Totalcr) + " - " + String.valueOf(Totaldr) + " = " + String.valueOf(Totalcr - Totaldr));
            // The Total row keeps the credit total in the amount field and the debit total in the
            // TimeStamp field, with CrDr "3" and TimeDate set to the day's midnight.
            CustomerTransaction d = new CustomerTransaction("Total", String.valueOf(Totalcr), String.valueOf(getDateTime(ToDate)), String.valueOf("3"), "", String.valueOf(Totaldr));
            customerTransactionList.add(d);
            customerTransactionArrayAdapter.notifyDataSetChanged();
        }
        cursor.close();
        sqLiteDatabase.close();
    }

    /** <pre>
     * Calculates and Creates OpeningBalance Data Model as a fake "Opening Balance" entry.
     * Function is in direct controll by GetAllTransactionForCurrentMonth() method.
     * This method is NOT Public and available to be used only by other Functions.
     *
     * @param  date  the Time Date to which Opening Balence has to be calculated.
     * */
    private CustomerTransaction GetOpeningBalanceForCurrentMonth(String date)
    {
        int OpenBal = 0;
        String strCrDr = "";
        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        // Adds every entry before the given midnight, credits (CrDr = 1) as positive and all other
        // entries as negative, giving the balance carried into the day.
        String sql = "select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney where TimeDate < "+date;
        // The account filter narrows the balance to that account's own earlier entries, consistent
        // with the day's listed rows.
        if (!GlobalAccName.isEmpty()) {
            sql = "select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney where TimeDate < "+date+" AND Username ='" +GlobalAccName.replaceAll("'","''")+ "'";
        }
        if(((MyApplication) this.getApplication()).getGlobalFirmIDSelected() != 0) {
            sql = "select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " where TimeDate < "+date;
            if (!GlobalAccName.isEmpty()) {
                sql = "select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " where TimeDate < "+date+" AND Username ='" +GlobalAccName.replaceAll("'","''")+ "'";
            }
        }
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if (cursor.getCount() > 0) {
            // An aggregate query returns one row, so this loop reads a single sum.
            while(cursor.moveToNext()) {
                OpenBal = cursor.getInt(0);
            }
        }
        cursor.close();
        sqLiteDatabase.close();

        // A zero or positive balance becomes a credit row. A negative one becomes a debit row with
        // the sign removed, e.g. -300 gives amount "300" with CrDr "2".
        if (OpenBal>= 0)
        {
            strCrDr = "1";
        }
        else
        {
            strCrDr = "2";
            OpenBal = OpenBal * -1;
        }
        // The row uses the day's midnight as TimeDate and empty comment and timestamp, so getView
        // shows only the "Opening Balance" name and its amount.
        return new CustomerTransaction("Opening Balance",String.valueOf(OpenBal),date,String.valueOf(strCrDr),"","");
    }

    /**
     * Converts given <i>milliseconds</i> to <i>"dd/MM/yyyy"</i> format Date and returns it.
     *
     * @param timeDate for which Date is required.
     * */
    public String convertMilliToDate(String timeDate) {
        // Uses the default time zone, the same one getDateTime parses in, so a midnight value
        // converts back to the same calendar day.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        long dateInMilis = Long.valueOf(timeDate).longValue();
        Calendar mCalendar1 = Calendar.getInstance();
        mCalendar1.setTimeInMillis(dateInMilis);
        return sdf.format(mCalendar1.getTime());
    }

    /**
     * Converts given <i>milliseconds</i> to <i>"dd-MM-yyyy"</i> format Date and returns it.
     *
     * @param timeDate for which Date is required.
     * */
    public String convertMilliToDateSlash(String timeDate) {
        // Used for the on-screen date label, which also appears in the export headings and the CSV
        // file name.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        long dateInMilis = Long.valueOf(timeDate).longValue();
        Calendar mCalendar1 = Calendar.getInstance();
        mCalendar1.setTimeInMillis(dateInMilis);
        return sdf.format(mCalendar1.getTime());
    }

    /**
     *<pre>
     * Converts given date of <i>"dd/MM/yyyy"</i> format to <i>milliseconds</i> and returns it.
     *<b> No mismatched format of date can be used!!! </b>
     *
     * @param date formated String that is to be converted to <i>milliseconds</i>.
     * */
    private long getDateTime(String date) {
        // Parses in the default locale and time zone and returns local midnight of the given day.
        // FetchDailySummary and updateLabel rely on this to turn any stored time into its day.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date date1 = null;
        try {
            date1 = formatter.parse(date);
        } catch (ParseException e) {
        }
        return date1.getTime();
    }

    /**
     * <pre>
     * Exports Daily Summary of customer to PDF format and creates a dialog to share it anywhere.
     * File will have timestamp in it so that it does not override any previous saved file.
     *
     * @throws FileNotFoundException, DocumentException.
     * */
    public void  ExportPDFDailySummaryNewFormat() throws FileNotFoundException, DocumentException {

        // The list is null only before the first day has loaded; once a day has loaded, later
        // empty searches keep the old list, so the export writes the day still on screen.
        if (customerTransactionList == null)
        {
            Toast.makeText(this, "No Data to export!", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // The report title falls back to "Daily Report" when no firm name is set in
            // MyApplication.
            String FirmName = "Daily Report";
            if(!((MyApplication) this.getApplication()).getGlobalFirmName().isEmpty()) {
                FirmName = ((MyApplication) this.getApplication()).getGlobalFirmName();
            }

            // Reports go to an "EasyAccounts" folder at the root of external storage, created on
            // first export.
            File filePath = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
            if (!filePath.exists()) {
                filePath.mkdirs();
            }

            // Adding the current time in milliseconds gives each export its own name, so earlier
            // PDF files are never overwritten.
            File file = new File(filePath, "DailyReport" + "_" + System.currentTimeMillis()  + ".pdf"); //TimeStamp

            try {
                file.createNewFile();

                Document document = new Document(PageSize.A4);
                // The writer ties the document to the file stream; content added after open() is
                // written through it, and close() finishes the file.
                PdfWriter.getInstance(document, new FileOutputStream(file));

                document.open();

                Paragraph preface = new Paragraph(new Paragraph(FirmName+"\n\n", catFont));
                preface.setAlignment(Element.ALIGN_CENTER);
                document.add(preface);

                PdfPTable table0 = new PdfPTable(1);
                table0.setWidthPercentage(90);
                table0.addCell(AddCell("Report Type : Daily Report", Element.ALIGN_LEFT, Rectangle.NO_BORDER));
                // Uses the on-screen "dd-MM-yyyy" label, so the heading matches the day the user
                // is viewing.
                table0.addCell(AddCell("For Date : "+ textViewCurrentDate.getText().toString().trim() +"\n\n", Element.ALIGN_LEFT, Rectangle.NO_BORDER));
                document.add(table0);


                document.add(createTableForMonthlySummary());

                PdfPTable table2 = new PdfPTable(1);
                table2.setWidthPercentage(90);
                // The footer totals come from the fields set during the last day load and include
                // the opening balance.
                table2.addCell(AddCell("\n\nTotal Credit : " + String.valueOf(DailyClosingCreditForNewPDFFormat), Element.ALIGN_RIGHT, Rectangle.NO_BORDER));
                table2.addCell(AddCell("Total Debit : " + String.valueOf(DailyClosingDebitForNewPDFFormat), Element.ALIGN_RIGHT, Rectangle.NO_BORDER));
                table2.addCell(AddCell("Closing Balance : " + String.valueOf(DailyClosingCreditForNewPDFFormat - DailyClosingDebitForNewPDFFormat), Element.ALIGN_RIGHT, Rectangle.NO_BORDER));

                document.add(table2);
                document.close();

                Toast.makeText(this, "PDF Exported at " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                } else {
                    Uri uri = FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider", file);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // The wildcard MIME type lets the chooser offer any app that accepts a file.
                share.setType("*/*");
                startActivity(Intent.createChooser(share, "Share PDF Report using"));

            }catch(Exception e){
                Toast.makeText(getApplicationContext(),"Can not export to PDF : "+e.getMessage(),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     *<pre>
     * Returns <i>PdfPCell</i> made with given parameters.
     *
     * @param text Text that cell should have, alignment, border according to required cell.
     * <b>Cell's border:</b>
     * <pre>0       	        = No border.</pre>
     * <pre>1 					= Top side</pre>
     * <pre>2 					= Bottom side.</pre>
     * <pre>4 					= Left side</pre>
     * <pre>8					= Right side </pre>
     * <pre>15 					= Full border </pre>
     * */
    private PdfPCell AddCell(String text, int align, int border) {
        // Each cell uses the default Phrase font with 3 points of padding; the border argument is
        // a side bitmask taken from the Rectangle constants.
        PdfPCell cell = new PdfPCell(new Phrase(text));
        cell.setPadding(3);
        cell.setBorder(border);
        cell.setHorizontalAlignment(align);

        return cell;
    }

    /**
     * <pre>
     * Creates and returns a Table of PDF with Summary in it.
     * <b>Preconditions:</b> <i>customerTransactionList</i> must not be null.
     *
     * @throws DocumentException.
     * */
    private PdfPTable createTableForMonthlySummary() throws DocumentException {
        // Five columns (number, date, detail, credit, debit) with relative widths 1:2:5:2:2, so
        // the detail column takes 5/12 of the table width.
        PdfPTable table = new PdfPTable(5);
        table.setWidthPercentage(90);
        table.setWidths(new float[]{1, 2,5,2,2});
        table.addCell(AddCell("", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        table.addCell(AddCell("Date", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        table.addCell(AddCell("Detail", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        table.addCell(AddCell("Credit", Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        table.addCell(AddCell("Debit", Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        // The first row is marked as a header, so iText repeats it at the top of each new page.
        table.setHeaderRows(1);
        // Stops before the last index because the Total row stores its debit total in a different
        // field; it is written separately after the loop.
        for (int i = 0; i < customerTransactionList.size()-1; i++)
        {
            CustomerTransaction singleDaySummary = customerTransactionList.get(i);
            String customerName = singleDaySummary.getTransactionCustomerName();
            String amount = singleDaySummary.getTransactionAmount();
            String transactionDate = convertMilliToDate(singleDaySummary.getTransactionTimeDate());
            // Any value other than 1 goes to the Debit column, as in the totals.
            Integer creditDebit = Integer.valueOf(singleDaySummary.getTransactionCrDr());
            String comment = singleDaySummary.getTransactionComment();
            String credit = "", debit = "";
            if (creditDebit==1)
            {
                credit = String.valueOf(amount);
            }
            else
            {
                debit = String.valueOf(amount);
            }
            // The opening balance row has its own TimeDate at the same midnight, but the shown
            // date label is printed instead. It is numbered "1.)", so the day's first entry
            // becomes "2.)".
            if (i==0)
            {
                table.addCell(AddCell(String.valueOf(i+1)+".)", Element.ALIGN_LEFT, Rectangle.BOTTOM));
                table.addCell(AddCell(textViewCurrentDate.getText().toString().trim(), Element.ALIGN_LEFT, Rectangle.BOTTOM));
                table.addCell(AddCell(customerName+"\n"+comment, Element.ALIGN_LEFT, Rectangle.BOTTOM));
                table.addCell(AddCell(credit, Element.ALIGN_RIGHT, Rectangle.BOTTOM));
                table.addCell(AddCell(debit, Element.ALIGN_RIGHT, Rectangle.BOTTOM));
            }
            else {

                table.addCell(AddCell(String.valueOf(i+1)+".)", Element.ALIGN_LEFT, Rectangle.BOTTOM));
                table.addCell(AddCell(transactionDate, Element.ALIGN_LEFT, Rectangle.BOTTOM));
                table.addCell(AddCell(customerName+"\n"+comment, Element.ALIGN_LEFT, Rectangle.BOTTOM));
                table.addCell(AddCell(credit, Element.ALIGN_RIGHT, Rectangle.BOTTOM));
                table.addCell(AddCell(debit, Element.ALIGN_RIGHT, Rectangle.BOTTOM));
            }
        }
        table.addCell(AddCell("", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        table.addCell(AddCell("", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        table.addCell(AddCell("Total", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        // Credit total from the Total row's amount field and debit total from its TimeStamp field.
        table.addCell(AddCell(customerTransactionList.get(customerTransactionList.size()-1).getTransactionAmount(), Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        table.addCell(AddCell(customerTransactionList.get(customerTransactionList.size()-1).getTransactionTimeStamp(), Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        return table;
    }

    /**
     * <pre>
     * Exports Daily Summary of customer to CSV format and creates a dialog to share it anywhere.
     * File will have the shown <i>"dd-MM-yyyy"</i> Date in its name.
     * */
    private void ExportCSV() {
        if (customerTransactionList == null)
        {
            Toast.makeText(this, "No Data to export!", Toast.LENGTH_SHORT).show();
        }
        else {
            // The sheet starts with a title row, a blank row and a six-column header. Unlike the
            // PDF, name and comment go into separate columns.
            String arrStr1[] = {"Summary For " + textViewCurrentDate.getText().toString().trim()};
            String arrStr12[] = {""};
            String arrStr2[] = {"","Date","Name","Detail","Credit","Debit"};

            File filePath = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
            if (!filePath.exists()) {
                filePath.mkdirs();
            }

            // The name includes the shown date, so exporting the same day again writes to the same
            // file name.
            File file = new File(filePath, "Summary" + "_" + textViewCurrentDate.getText().toString().trim() + ".csv");

            CSVWriter csvWrite = null;
            try {
                file.createNewFile();
                csvWrite = new CSVWriter(new FileWriter(file));
                csvWrite.writeNext(arrStr1);
                csvWrite.writeNext(arrStr12);
                csvWrite.writeNext(arrStr2);



                // As in the PDF table, the final Total row is left out of the loop and written
                // afterwards from its two total fields.
                for (int i = 0; i < customerTransactionList.size() - 1; i++) {
                    CustomerTransaction singleDaySummary = customerTransactionList.get(i);
                    String customerName = singleDaySummary.getTransactionCustomerName();
                    String amount = singleDaySummary.getTransactionAmount();

                    // Dates use the "dd MMMM yyyy" form, with the month written out, rather than
                    // the slash form shown on screen.
                    String transactionDate = convertMilliToDateCSV(singleDaySummary.getTransactionTimeDate());
                    Integer creditDebit = Integer.valueOf(singleDaySummary.getTransactionCrDr());
                    String comment = singleDaySummary.getTransactionComment();
                    String credit = "", debit = "";
                    if (creditDebit==1)
                    {
                        credit = String.valueOf(amount);
                    }
                    else
                    {
                        debit = String.valueOf(amount);
                    }

                    if (i==0)
                    {
                        // The opening balance row has no number and no date. Numbering starts at 1
                        // for the day's first entry because that entry has index 1.
                        String arrStr[] ={    "", "", customerName,comment,credit, debit};
                        csvWrite.writeNext(arrStr);
                    }
                    else {
                        String arrStr[] ={    String.valueOf(i), transactionDate, customerName,comment,credit, debit};
                        csvWrite.writeNext(arrStr);
                    }
                }



                // The Total row places "Total" under Detail, with the credit total under Credit
                // and the debit total under Debit.
                String arrStr6[] ={    "", "", "","Total",customerTransactionList.get(customerTransactionList.size()-1).getTransactionAmount(),
                        customerTransactionList.get(customerTransactionList.size()-1).getTransactionTimeStamp()};
                csvWrite.writeNext(arrStr6);

                // Closing the writer flushes the rows to the file before it is offered for
                // sharing.
                csvWrite.close();

                Toast.makeText(getApplicationContext(), "CSV report exported to : " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }else{
                    Uri uri = FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider", file);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                share.setType("*/*");
                startActivity(Intent.createChooser(share, "Share Excel Report using"));
            } catch (Exception e) {
                // On failure the writer is closed if it was opened, so the file handle is
                // released; errors raised while closing are ignored so that the original message
                // is still shown.
                if (csvWrite != null) {
                    try {
                        csvWrite.close();
                    } catch (Exception ignored) {
                    }
                }
                Toast.makeText(getApplicationContext(), "Can not export to csv : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     *Converts given <i>milliseconds</i> to <i> "dd MMMM yyyy"</i> format Date and returns it.
     *
     * @param timeDate for which Date is required.
     * */
    public String convertMilliToDateCSV(String timeDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        long dateInMilis = Long.valueOf(timeDate).longValue();
        Calendar mCalendar1 = Calendar.getInstance();
        mCalendar1.setTimeInMillis(dateInMilis);
        return sdf.format(mCalendar1.getTime());
    }

    /* Permission Handling for Write External Storage(Excel and PDF)*/
    @Override

    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The codes match those passed in onClick; a granted request reruns the same export, and a
        // denial or cancel only shows a toast.
        switch (requestCode) {

            case WRITE_REQUEST_CODE_ExportExcel: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    ExportCSV();
                } else {
                    Toast.makeText(getApplicationContext(),"File can not be exported.",Toast.LENGTH_LONG).show();
                }
                break;
            }
            case WRITE_REQUEST_CODE_ExportPdf: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    try {
                        ExportPDFDailySummaryNewFormat();
                    } catch (FileNotFoundException e) {
                        Toast.makeText(this, "File Not Found Error!", Toast.LENGTH_SHORT).show();
                    } catch (DocumentException e) {
                        Toast.makeText(this, "Doc Error!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),"File can not be exported.",Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * <pre>
     * Creates an Alert Dialog Box with a List of all Account names present in the <i>Database</i>.
     * <i>"All Accounts"</i> Option is also included in the List.
     * </pre>
     * */
    public void ChooseAcName(){
        // Index 0 is always "All Accounts", followed by the firm's account names.
        ArrayList<String> tList =GetAllAccountsList();
        final CharSequence[] cs = tList.toArray(new CharSequence[tList.size()]);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Account");
        // "All Accounts" is preselected in the dialog, whatever filter is currently active.
        builder.setSingleChoiceItems(cs, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // Selecting "All Accounts" clears the filter. An account whose name is exactly
                // "All Accounts" also ends up with no filter.
                GlobalAccName = cs[item].toString();
                if (GlobalAccName.equals("All Accounts"))
                {
                    GlobalAccName = "";
                }
                // Clearing the stored day and both direction flags, then fetching with an empty
                // reference, loads the latest day for the new filter. The dialog closes right
                // after the pick.
                GlobalMonthStart="";
                GlobalMonthEnd="";
                isPrev = false;
                isNext = false;
                FetchDailySummary("");
                dialog.dismiss();

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
            }

        });

    }

    /**
     * <pre>
     * Returns an ArrayList that has all <i>Account Names</i> present in DataBase with <i>"All Accounts"</i> added in it.
     * It will return an AllAccount List for DataBase of firm that is Global Selected.
     * </pre>
     * */
    public ArrayList<String> GetAllAccountsList() {
        // Names come from the Customers table (or Customers plus the firm id), not from the
        // ledger, so an account with no entries still appears and shows "No Data!" when picked.
        ArrayList<String> AccList = new ArrayList<>();
        AccList.add("All Accounts");
        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        if(((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
            // DISTINCT with ORDER BY 1 gives each name once, sorted on the first selected column.
            Cursor cursor = sqLiteDatabase.rawQuery("Select Distinct Username from Customers ORDER BY 1", null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String strName = cursor.getString(0);
                    AccList.add(strName);
                }
            }
            cursor.close();
        }
        else {
            Cursor cursor = sqLiteDatabase.rawQuery("Select Distinct Username from Customers"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" ORDER BY 1", null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String strName = cursor.getString(0);
                    AccList.add(strName);
                }
            }
            cursor.close();
        }
        // The database is opened and closed within this call, as in the other query methods, so no
        // connection stays open between calls.
        sqLiteDatabase.close();
        return AccList;
    }

    /* PDF Variables*/
    private static Font catFont = new Font(Font.FontFamily.HELVETICA, 17,
            Font.BOLD);
    private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.HELVETICA, 16,
            Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.HELVETICA, 12,
            Font.NORMAL);
}
