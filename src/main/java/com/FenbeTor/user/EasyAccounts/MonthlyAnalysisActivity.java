/*
 * Builds a month-by-month trial balance of party accounts from the local SQLite ledger, shows it
 * as an expandable list, and exports it to PDF or CSV. On start, FetchDistinctMonths collects one
 * label and one sample timestamp per calendar month, picks the newest month and sets the start and
 * end date strings. GetHeaderForExpandableList reads those dates to build one summary row per
 * party, with opening balance, credit, debit and closing balance, plus that party's transactions
 * for the month. The previous and next buttons move currentIndex through the month lists and
 * rebuild the adapter. The export methods read the summaries already held in listDataHeader and
 * need write permission first; onRequestPermissionsResult resumes an export once permission is
 * granted.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Screen for the monthly trial balance. The month lists, the date filter strings and the party
 * summaries are shared fields, so the date filter must be set before the summary list is built.
 */
public class MonthlyAnalysisActivity extends AppCompatActivity implements View.OnClickListener{

    private static Font catFont = new Font(Font.FontFamily.HELVETICA, 17, Font.BOLD);
    private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.HELVETICA, 16, Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.HELVETICA, 12, Font.NORMAL);
    /**
     * Column totals for the PDF footer. createTableForTrialBalance resets and refills them, so
     * they only hold current values after that table has been built.
     */
    int TotalCreditForPDF = 0, TOtalDebitForPDF = 0, TotalOpeningForPDF = 0,TotalClosingForPDf = 0;
    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    List<CustomerTransaction> customerTransactionList;
    List<PartySummaryForExpandable> listDataHeader;
    HashMap<PartySummaryForExpandable, List<CustomerTransaction>> listDataChild;
    /**
     * Month labels such as "Mar  2021", with two spaces before the year, kept in ascending date
     * order with no duplicates.
     */
    ArrayList<String> MonthlyListForTrial;
    /**
     * Runs in parallel with MonthlyListForTrial: entry i holds the TimeDate, as epoch milliseconds
     * in text, of the first transaction seen in month i. It is used only to find that month's year
     * and month number.
     */
    ArrayList<String> MonthlyTransactionDateStampListForTrial;
    Button buttonPrevMonth,buttonNextMonth;
    ImageButton imageButtonPDF, imageButtonExcel;
    TextView textViewMonthName;
    /**
     * GlobalStartDate has the form "01/M/yyyy" with an unpadded month, and GlobalEndDate has the
     * form "dd/MM/yyyy" for the month's last day. Both are parsed back to milliseconds by
     * getDateTime in every query.
     */
    String GlobalStartDate ="",GlobalEndDate="",CurrentMonthEnd,CurrentMonthEndTimeStamp;
    /**
     * A 1-based offset from the end of the month lists: 1 selects the newest month, and size()
     * selects the oldest.
     */
    int currentIndex = 1;
    protected static final int WRITE_REQUEST_CODE_ExportExcel = 1;
    protected static final int WRITE_REQUEST_CODE_ExportPdf = 2;
    protected static final String RequestExportPermission = "This App needs to access your external storage to Export File.";
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_analysis);
        expListView = (ExpandableListView)findViewById(R.id.expLvMonthlyAnalysis);
        buttonPrevMonth = (Button)findViewById(R.id.btnPrevMonthlyAnalysis);
        buttonNextMonth = (Button)findViewById(R.id.btnNextMonthlyAnalysis);
        textViewMonthName = (TextView)findViewById(R.id.tvMonthNameMonthlyAnalysis);
        imageButtonPDF = (ImageButton)findViewById(R.id.ibExportPDFMonthlyAnalysis);
        imageButtonExcel = (ImageButton)findViewById(R.id.ibExportExcelMonthlyAnalysis);

        mAdView = (AdView) findViewById(R.id.adView);

        //Check if user is premium
        if(!((MyApplication) this.getApplication()).isGlobalPremiumUser())
        {
            // Ads are requested only for users who are not premium.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device)).build();
            mAdView.loadAd(adRequest);
        }
        else{
            // INVISIBLE still reserves layout space, so the height is also cut to 1 pixel to leave
            // the ad slot almost empty.
            mAdView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = mAdView.getLayoutParams();
            params.height = 1;
            mAdView.setLayoutParams(params);
        }

        // The lists must exist before FetchDistinctMonths fills them. The adapter is built after
        // GetHeaderForExpandableList so that it gets the filled header and child maps.
        MonthlyListForTrial = new ArrayList<String>();
        MonthlyTransactionDateStampListForTrial = new ArrayList<String>();
        customerTransactionList = new LinkedList<CustomerTransaction>();
        FetchDistinctMonths();
        GetHeaderForExpandableList();
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);
        buttonPrevMonth.setOnClickListener(this);
        buttonNextMonth.setOnClickListener(this);
        imageButtonPDF.setOnClickListener(this);
        imageButtonExcel.setOnClickListener(this);
    }

    /**
     * Routes every button on the screen. Month navigation rebuilds the data and replaces the
     * adapter, because GetHeaderForExpandableList creates new list and map objects rather than
     * changing the ones the old adapter holds.
     */
    @Override
    public void onClick(View view) {
        if(view==buttonPrevMonth) // PrevMonth Clicked (Data of one month older)
        {
            // The stop test runs before the increment, so currentIndex never goes above size() and
            // the index size()-currentIndex never drops below 0.
            if(MonthlyListForTrial.size()==0){ Toast.makeText(this,"No Data!!",Toast.LENGTH_SHORT).show(); return;}
            if(currentIndex==MonthlyListForTrial.size()){Toast.makeText(this,"No More Data!!",Toast.LENGTH_SHORT).show();}
            else
            {
                // Moving to an older month means a larger offset from the end. For example, with 3
                // months and currentIndex going from 1 to 2, index 1 is the middle month.
                currentIndex++;
                // Label and timestamp are read at the same index, so the two lists must stay the
                // same length.
                CurrentMonthEnd=MonthlyListForTrial.get(MonthlyListForTrial.size()-currentIndex);
                CurrentMonthEndTimeStamp=MonthlyTransactionDateStampListForTrial.get(MonthlyTransactionDateStampListForTrial.size()-currentIndex);
                GetFilterDates(CurrentMonthEndTimeStamp);
                textViewMonthName.setText(CurrentMonthEnd);

                GetHeaderForExpandableList();
                listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
                expListView.setAdapter(listAdapter);
            }

        }
        else if(view==buttonNextMonth) // NextMonth Clicked (Data of one month newer)
        {
            if(MonthlyListForTrial.size()==0){Toast.makeText(this,"No Data!!",Toast.LENGTH_SHORT).show(); return;}
            // currentIndex 1 is already the newest month, so going further would produce the index
            // size(), which is out of range.
            if(currentIndex==1){Toast.makeText(this,"No More Data!!",Toast.LENGTH_SHORT).show();}
            else{
            currentIndex--;
            CurrentMonthEnd=MonthlyListForTrial.get(MonthlyListForTrial.size()-currentIndex);
            CurrentMonthEndTimeStamp=MonthlyTransactionDateStampListForTrial.get(MonthlyTransactionDateStampListForTrial.size()-currentIndex);
            GetFilterDates(CurrentMonthEndTimeStamp);
            textViewMonthName.setText(CurrentMonthEnd);

            GetHeaderForExpandableList();
            listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);
            }
        }
        else if(view == imageButtonPDF) // Export To PDF Clicked
        {
            // Check permission And Export PDF
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // The PDF is written only when storage permission is already held; otherwise the
            // export is retried from onRequestPermissionsResult.
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                try {
                    ExportPDFTrialNewFormat();
                }
                catch (FileNotFoundException fe)
                {
                    Toast.makeText(this,"File Not Found Error!",Toast.LENGTH_SHORT).show();

                }
                catch(DocumentException de)
                {
                    Toast.makeText(this,"Doc Error!",Toast.LENGTH_SHORT).show();
                }
            } else {
                // If Permission is not Given, Request for Permission
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Since Permission is Denied Previously And Need to Show Rationale for Permission
                    Toast.makeText(getApplicationContext(),RequestExportPermission,Toast.LENGTH_LONG).show();
                    // The request code lets onRequestPermissionsResult know that the PDF export is
                    // the one to resume.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE_ExportPdf);

                } else {
                    Toast.makeText(getApplicationContext(),RequestExportPermission,Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE_ExportPdf);
                }

            }

        }
        // Same permission flow as the PDF branch, but using the CSV request code.
        if(view == imageButtonExcel) // Export To CSV Clicked
        {
                // Check permission And Export CSV
                int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // ExportCSVTrialBalance handles its own exceptions, so no try block is needed
                // here.
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    ExportCSVTrialBalance();
                } else {
                    // If Permission is not Given, Request for Permission
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Since Permission is Denied Previously And Need to Show Rationale for Permission
                        Toast.makeText(getApplicationContext(),RequestExportPermission,Toast.LENGTH_LONG).show();
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE_ExportExcel);

                    } else {
                        Toast.makeText(getApplicationContext(),RequestExportPermission,Toast.LENGTH_LONG).show();
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE_ExportExcel);
                    }

                }
            }

    }

    /**
     * Scans every transaction's TimeDate in ascending order and records each new calendar month
     * once, then selects the month given by currentIndex, which is the newest on first load. If
     * there are no rows, the lists stay empty and the date filters are not set.
     */
    public void FetchDistinctMonths() //Fetch Distinct time duration List
    {
        String ListFetchQuery;
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

        // Firm id 0 uses the table CreditDebitMoney; any other id uses that name with the id
        // appended. CREATE TABLE IF NOT EXISTS lets the select run on a fresh database.
        if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected()==0) {

            db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            // Ascending order makes the lists oldest-first, which the currentIndex arithmetic
            // depends on.
            ListFetchQuery="Select TimeDate from CreditDebitMoney ORDER BY TimeDate";
        } else {

            db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+"(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");

            ListFetchQuery="Select TimeDate from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" ORDER BY TimeDate";

        }


        // TimeDate is read as text and parsed as a long of epoch milliseconds.
        Cursor allRows  = db.rawQuery(ListFetchQuery, null);

        if(allRows.getCount()>0) {
            while (allRows.moveToNext()) {

                //Fetch Duration

                String StringTimeDate = allRows.getString(0);

                    long milliSeconds = Long.parseLong(StringTimeDate);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(milliSeconds);

                    int year = calendar.get(Calendar.YEAR);
                    int intMonth =calendar.get(Calendar.MONTH);
                SimpleDateFormat sdf = new SimpleDateFormat("MMM"); // the month name abbreviated

                String StringMonth =sdf.format(calendar.getTime());

                    //Add month and year to arraylist once
                    if (!MonthlyListForTrial.contains(StringMonth+"  "+String.valueOf(year))) {
                        // Only the first transaction of each month adds an entry, so the timestamp
                        // list gets that month's earliest TimeDate. Any timestamp inside the month
                        // gives the same filter dates.
                        MonthlyListForTrial.add(StringMonth+"  "+String.valueOf(year));
                        MonthlyTransactionDateStampListForTrial.add(StringTimeDate);
                    }

            }

            // This runs only when rows exist, so the lists hold at least one month and
            // size()-currentIndex is a valid index.
            CurrentMonthEnd=MonthlyListForTrial.get(MonthlyListForTrial.size()-currentIndex);
            CurrentMonthEndTimeStamp=MonthlyTransactionDateStampListForTrial.get(MonthlyTransactionDateStampListForTrial.size()-currentIndex);

            textViewMonthName.setText(CurrentMonthEnd);
            GetFilterDates(CurrentMonthEndTimeStamp); //Set filter dates for the selected month


            }
        allRows.close();
        db.close();

        }

    /**
     * Rebuilds the header and child data for the selected month, one PartySummaryForExpandable per
     * distinct Username, ordered by name. It depends on GlobalStartDate and GlobalEndDate set by
     * GetFilterDates and opens its own database connection. It also calls helper methods that each
     * open and close another connection.
     */
    public void GetHeaderForExpandableList()
    {
        PartySummaryForExpandable partySummaryForExpandable;
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<PartySummaryForExpandable, List<CustomerTransaction>>();

        // The fresh empty list and map created above stay in place, so the adapter built
        // afterwards shows nothing.
        if(MonthlyListForTrial.size()==0)
        {
            Toast.makeText(this,"No Data!!",Toast.LENGTH_SHORT).show();
            return;
        }

        String ListFetchQuery;

        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);


        if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected()==0) {

                db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");

            if(!GlobalEndDate.isEmpty()) {
                // The signed sum counts CrDr 1 as plus and any other value as minus, up to the end
                // date. This gives each party's closing balance as of the month end.
                ListFetchQuery = "Select Distinct Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney WHERE TimeDate <= " + getDateTime(GlobalEndDate) + " Group By Username ORDER BY Username ";
            }
            else{
                ListFetchQuery = "Select Distinct Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney Group By Username ORDER BY Username ";
            }
        } else {

            db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+"(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");

                // For a firm table, the unfiltered query is built first and then replaced by the
                // date-limited one when an end date is set.
                ListFetchQuery = "Select Distinct Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" Group By Username ORDER BY Username ";

            if(!GlobalEndDate.isEmpty()) {
                ListFetchQuery = "Select Distinct Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" WHERE TimeDate <= " + getDateTime(GlobalEndDate) + " Group By Username ORDER BY Username ";
            }

        }

        Cursor allRows  = db.rawQuery(ListFetchQuery, null);

        if(allRows.getCount()>0) {
            while (allRows.moveToNext()) {
                // Reset for each party, so a party with no credits or debits in the month shows 0
                // rather than the previous party's figures.
                int CrAmount =0,DrAmount=0;

                //Get Total Credit of the person
                String CreditTotalFuery = "Select SUM(Amount) from CreditDebitMoney Where CrDr = 1 AND Username = '"+allRows.getString(0).replaceAll("'", "''")+"' AND TimeDate <= "+getDateTime(GlobalEndDate)+" AND TimeDate >= "+ getDateTime(GlobalStartDate) +";";
                // Apostrophes in names are doubled so that a name containing one stays inside the
                // SQL string literal. Credit counts only CrDr 1 and debit only CrDr 2, both
                // limited to the month's start and end dates.
                String DebitTotalFuery = "Select SUM(Amount) from CreditDebitMoney Where CrDr = 2 AND Username = '"+allRows.getString(0).replaceAll("'", "''")+"' AND TimeDate <= "+getDateTime(GlobalEndDate)+" AND TimeDate >= "+ getDateTime(GlobalStartDate) +";";
                if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected()!=0) {
                    CreditTotalFuery = "Select SUM(Amount) from CreditDebitMoney"+ ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " Where CrDr = 1 AND Username = '"+allRows.getString(0).replaceAll("'", "''")+"' AND TimeDate <= "+getDateTime(GlobalEndDate)+" AND TimeDate >= "+ getDateTime(GlobalStartDate) +";";
                    DebitTotalFuery = "Select SUM(Amount) from CreditDebitMoney"+ ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " Where CrDr = 2 AND Username = '"+allRows.getString(0).replaceAll("'", "''")+"' AND TimeDate <= "+getDateTime(GlobalEndDate)+" AND TimeDate >= "+ getDateTime(GlobalStartDate) +";";

                }

                // Each aggregate query returns a single row, so each loop below reads one value.
                Cursor CreditAmountTotalCursor = db.rawQuery(CreditTotalFuery, null);
                Cursor DebitAmountTotalCursor = db.rawQuery(DebitTotalFuery, null);

                if(CreditAmountTotalCursor.getCount()>0) {
                    while (CreditAmountTotalCursor.moveToNext()) {
                        CrAmount = CreditAmountTotalCursor.getInt(0);
                    }
                }

                //Get Total Debit of the Person
                if(DebitAmountTotalCursor.getCount()>0) {
                    while (DebitAmountTotalCursor.moveToNext()) {
                        DrAmount=DebitAmountTotalCursor.getInt(0);
                    }
                }

                // For example, with an opening of 500, credit 300 and debit 100, the closing value
                // from the signed sum is 700 when every row's CrDr is 1 or 2. The opening figure
                // comes back as text inside a CustomerTransaction and is parsed with
                // Integer.valueOf.
                partySummaryForExpandable = new PartySummaryForExpandable(allRows.getString(0),
                        Integer.valueOf(GetOpeningBalanceForCurrentMonth(allRows.getString(0),String.valueOf(getDateTime(GlobalStartDate))).getTransactionAmount()), CrAmount, DrAmount, allRows.getInt(1));
                listDataHeader.add(partySummaryForExpandable);
                // The summary object is the map key, so children are looked up by that same
                // instance. Each call returns a new list, so parties do not share children.
                listDataChild.put(partySummaryForExpandable, GetAllTransactionForCurrentMonth(allRows.getString(0)));
                CreditAmountTotalCursor.close();
                DebitAmountTotalCursor.close();
            }
        }
        allRows.close();
        db.close();
    }


    /**
     * Returns a synthetic "Opening Balance" transaction whose amount is the party's signed balance
     * (CrDr 1 as plus, others as minus) before OpeningDate. OpeningDate is epoch milliseconds in
     * text.
     */
    private CustomerTransaction GetOpeningBalanceForCurrentMonth(String CustomerName, String OpeningDate)
    {
        CustomerTransaction customerTransaction;
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

        // The strict less-than keeps transactions at exactly the start instant in the current
        // month's figures rather than in the opening balance.
        String balq = "select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney where Username ='" + CustomerName.replaceAll("'", "''") + "' AND TimeDate < " + OpeningDate;

        if ((((MyApplication)this.getApplication()).getGlobalFirmIDSelected()) != 0) {
            balq = "select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney"+ ((MyApplication)this.getApplication()).getGlobalFirmIDSelected() +" where Username ='" + CustomerName.replaceAll("'", "''") + "' AND TimeDate < " + OpeningDate;

        }

        Cursor cursor = db.rawQuery(balq, null);

        int intOpeningBalance = 0;
        if(cursor.getCount()>0) {
            while (cursor.moveToNext()) {

                intOpeningBalance = cursor.getInt(0);
            }
        }
        cursor.close();
        db.close();

        // Username and TimeStamp are left empty and CrDr is "0". Only the amount is read by
        // GetHeaderForExpandableList.
        customerTransaction = new CustomerTransaction("",String.valueOf(intOpeningBalance),OpeningDate,String.valueOf(0),"Opening Balance","");
        return customerTransaction;
    }

    /**
     * For example, a timestamp in March 2021 gives the start "01/3/2021" and the end "31/03/2021".
     * Calendar.MONTH is 0-based, hence the +1.
     */
    public void GetFilterDates(String CurrentMonthStampYearExtirctor) //Sets the first and last date of the month containing the given timestamp as filter dates
    {
        int intMonth,year;
        long l = Long.parseLong(CurrentMonthStampYearExtirctor);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(l);
         year = calendar.get(Calendar.YEAR); //Get CurrentMonth Year
         intMonth = calendar.get(Calendar.MONTH)+1; //Get CurrentMonthNumber.

        // The unpadded month still parses with the "dd/MM/yyyy" pattern in getDateTime.
        GlobalStartDate ="01/"+intMonth+"/"+year;
        GlobalEndDate = getDate(intMonth,year);
    }

    /**
     * Month is 1-based here; it is turned back into Calendar's 0-based month, set to day 1, then
     * moved to the month's real last day. February 2024, for example, gives "29/02/2024".
     */
    private static String getDate(int Month,int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year,Month-1,1);
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        Date date = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        return dateFormat.format(date);
    }

    private void prepareListData() {

    }

    // Convert Date String To Timestamp Long
    private long getDateTime(String date) {
        // Parses "dd/MM/yyyy" in the default time zone, so the result is the millisecond value at
        // midnight at the start of that day.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date d = null;
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
        }
        return Long.valueOf(d.getTime());
    }

    private List<CustomerTransaction> GetAllTransactionForCurrentMonth(String CustomerName)
    {


        // The shared field is replaced with a new list on every call, so earlier parties keep
        // their own lists.
        customerTransactionList = new LinkedList<CustomerTransaction>();
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

         // Rows are limited to one party and to TimeDate between the start and end filters
         // inclusive, and come in date order.
         String gettQuery = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where TimeDate >= "+String.valueOf(String.valueOf(getDateTime(GlobalStartDate)))+" AND TimeDate <= "+String.valueOf(String.valueOf(getDateTime(GlobalEndDate)))+" AND Username = '"+CustomerName.replaceAll("'", "''")+"' ORDER BY TimeDate";

         if(((MyApplication) this.getApplication()).getGlobalFirmIDSelected() != 0){
             gettQuery = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected() +" Where TimeDate >= "+String.valueOf(String.valueOf(getDateTime(GlobalStartDate)))+" AND TimeDate <= "+String.valueOf(String.valueOf(getDateTime(GlobalEndDate)))+" AND Username = '"+CustomerName.replaceAll("'", "''")+"' ORDER BY TimeDate";
         }

        Cursor Transactions = db.rawQuery(gettQuery, null);


        if(Transactions.getCount()>0) {
            while (Transactions.moveToNext()) {

                String Username = Transactions.getString(0);
                Integer iAmount = Transactions.getInt(1);
                String AmountStr = iAmount.toString();
                String TimeDate = Transactions.getString(2);
                Integer iCr = Transactions.getInt(3);
                String CrDr = iCr.toString();
                String Comment = Transactions.getString(4);
                String TimeStamp = Transactions.getString(5);
                // Amount and CrDr are read as integers and stored as text in the transaction
                // object.
                CustomerTransaction customerTransaction = new CustomerTransaction(Username,AmountStr,TimeDate,CrDr,Comment,TimeStamp);

                customerTransactionList.add(customerTransaction);

            }
        }
        Transactions.close();
        db.close();

        return customerTransactionList;
    }

    /**
     * Writes a new A4 PDF with a title, a header block, one table row per party and a totals
     * block, then opens a share chooser. Any failure inside the try block is shown as a toast
     * instead of being thrown.
     */
    public void ExportPDFTrialNewFormat () throws FileNotFoundException, DocumentException {
        String ReportName = "Monthly Trial Balance";

        // The firm name, when set, replaces the default title.
        if(!((MyApplication) this.getApplication()).getGlobalFirmName().isEmpty())
        {
            ReportName = ((MyApplication) this.getApplication()).getGlobalFirmName();
        }

        File folder = new File(Environment.getExternalStorageDirectory(),"EasyAccounts");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // The millisecond suffix gives each export its own file name.
        File file = new File(folder,"TrialBalance_"+System.currentTimeMillis()+".pdf");

        try {
            file.createNewFile();

            Document TrialDocument = new Document(PageSize.A4);
            // The writer must be attached before open(), and close() finishes and flushes the file
            // before it is shared.
            PdfWriter.getInstance(TrialDocument, new FileOutputStream(file));
            TrialDocument.open();
            Paragraph TrialBalanceParagraph = new Paragraph(new Paragraph(ReportName+"\n\n",catFont));
            TrialBalanceParagraph.setAlignment(Element.ALIGN_CENTER);
            TrialDocument.add(TrialBalanceParagraph);
            PdfPTable PdfPTableRepotHeader = new PdfPTable(1);
            PdfPTableRepotHeader.setWidthPercentage(90);

            //Add report header to PdfPTable
            PdfPTableRepotHeader.addCell(AddCell("Report Type : "+"Monthly Trial Balance",0,0));
            // The month comes from the label on screen, which matches the data in listDataHeader
            // as long as both were set by the same navigation step.
            PdfPTableRepotHeader.addCell(AddCell("For Month: "+textViewMonthName.getText().toString()+"\n\n",0,0));

            TrialDocument.add(PdfPTableRepotHeader);

            //Add Structure of Trial Balance
            TrialDocument.add(createTableForTrialBalance());


//Add Static Totals
            PdfPTable TrialProps = new PdfPTable(1);
            // This totals block is added after createTableForTrialBalance has run, because that
            // method resets and fills the total fields read here.
            TrialProps.setWidthPercentage(90);

            TrialProps.addCell(AddCell("\n\nOpening Balance : "+String.valueOf(TotalOpeningForPDF),Element.ALIGN_RIGHT,0));
            TrialProps.addCell(AddCell("Total Credit : "+String.valueOf(TotalCreditForPDF),Element.ALIGN_RIGHT,0));
            TrialProps.addCell(AddCell("Total Debit : "+String.valueOf(TOtalDebitForPDF),Element.ALIGN_RIGHT,0));
            TrialProps.addCell(AddCell("Closing Balance : "+String.valueOf(TotalClosingForPDf),Element.ALIGN_RIGHT,0));

            TrialDocument.add(TrialProps);

            TrialDocument.close();
            Toast.makeText(this,"PDF Exported at "+file.getAbsolutePath(),Toast.LENGTH_SHORT).show();

            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                Uri uri = FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider", file);
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            emailIntent.setType("*/*");
            startActivity(Intent.createChooser(emailIntent, "Share PDF Report using"));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Can not export to PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * In iText, alignment 0 is left and 2 is right, and border 0 is none while 2 draws only the
     * bottom edge, which is how the table rows are separated.
     */
    private PdfPCell AddCell(String Text, int IntAllignment,int border)
    {
        PdfPCell cell = new PdfPCell(new Phrase(Text));
        //Set Cell Padding
        cell.setPadding(3);
        cell.setBorder(border);
        cell.setHorizontalAlignment(IntAllignment);
        return  cell;
    }

    /**
     * Builds the six-column table from listDataHeader and adds each party's figures into the PDF
     * total fields. It must run before those totals are read.
     */
    private PdfPTable createTableForTrialBalance() throws DocumentException {
        PdfPTable table = new PdfPTable(6);
        table.setWidthPercentage(90);
        // The widths are relative. Out of 13 parts, the name column gets 4, about 31% of the 90%
        // table width.
        table.setWidths(new float[] { 1, 4, 2, 2, 2,2 });

        //Set Header Row
        table.addCell(AddCell("",0,2));
        table.addCell(AddCell("Party Name",0,2));
        table.addCell(AddCell("Opening Balance",2,2));
        table.addCell(AddCell("Credit",2,2));
        table.addCell(AddCell("Debit",2,2));
        table.addCell(AddCell("Closing Balance",2,2));

        // The first row repeats as the header on each PDF page.
        table.setHeaderRows(1);

        //Totals are recalculated for every export
        TotalOpeningForPDF = 0;
        TotalClosingForPDf = 0;
        TotalCreditForPDF = 0;
        TOtalDebitForPDF = 0;

        //Add all data from listDataHeader
        String CurrentParty = "";
        PartySummaryForExpandable currentSummaryObject;

        int counter = 0;

        // Rows follow listDataHeader order, which is by Username from the header query.
        for (PartySummaryForExpandable currentObject : listDataHeader) {
            currentSummaryObject = currentObject;

            //Add Total for calculating totals
            TotalOpeningForPDF = TotalOpeningForPDF + currentSummaryObject.getPartyOpeningBalance();
            TotalClosingForPDf = TotalClosingForPDf + currentSummaryObject.getPartyClosingBalance();
            TotalCreditForPDF = TotalCreditForPDF + currentSummaryObject.getPartyTotalCredit();
            TOtalDebitForPDF = TOtalDebitForPDF + currentSummaryObject.getPartyTotalDebit();

            CurrentParty = currentObject.getPartyName();
            counter++;
            // The counter numbers the rows from 1 in the form "1.)".
            table.addCell(AddCell(String.valueOf(counter)+".)",0,2));
            table.addCell(AddCell(CurrentParty,0,2));
            table.addCell(AddCell(String.valueOf(currentSummaryObject.getPartyOpeningBalance()),2,2));
            table.addCell(AddCell(String.valueOf(currentSummaryObject.getPartyTotalCredit()),2,2));
            table.addCell(AddCell(String.valueOf(currentSummaryObject.getPartyTotalDebit()),2,2));
            table.addCell(AddCell(String.valueOf(currentSummaryObject.getPartyClosingBalance()),2,2));

        }

        return table;
    }

    /**
     * Writes the current summaries as CSV rows: a title row, today's date, a blank row, the column
     * headers and one row per party. It then opens a share chooser, and any exception is shown as
     * a toast.
     */
    private void ExportCSVTrialBalance()
    {
        // Nothing is written when no party summaries are held.
        if(listDataHeader.size() == 0)
        {
            Toast.makeText(this,"No Data to Export!",Toast.LENGTH_SHORT).show();
            return;
        }
        SimpleDateFormat folderNameSDF = new SimpleDateFormat("dd_MM_yyyy");
        Date date = new Date();
        String CurrentDateShortString = folderNameSDF.format(date);
        SimpleDateFormat SDF = new SimpleDateFormat("dd/MM/yyyy");
        String CurrentDateString = SDF.format(date);
        String titleRow = "Trial Balance";
        String[] TitleRowString = {titleRow};
        String dateRow = CurrentDateString;
        String[] DateRowString = {dateRow};
        String emptyRow = "";
        String[] EmptyRowString = {emptyRow};
        String[] ColumnHeaderRowString = {"", "Name", "Opening", "Credit", "Debit", "Closing"};

        CSVWriter csvWriter;
        File folder = new File(Environment.getExternalStorageDirectory(),"EasyAccounts");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // The file is named after the month label, so exporting the same month again uses the same
        // file. createNewFile does nothing if it exists, and FileWriter then overwrites its
        // contents.
        File file = new File(folder,"TrialBalanceForMonth_"+textViewMonthName.getText().toString()+".csv");
        try {
            file.createNewFile();
            csvWriter = new CSVWriter(new FileWriter(file));

            // Each writeNext call writes one record, and the single-element arrays become
            // one-column rows.
            csvWriter.writeNext(TitleRowString);
            csvWriter.writeNext(DateRowString);
            csvWriter.writeNext(EmptyRowString);
            csvWriter.writeNext(ColumnHeaderRowString);

            int counter = 0;

            //Loop and Add all Data
            for (int i = 0; i < listDataHeader.size(); i++) {

                String CurrentParty = listDataHeader.get(i).getPartyName();
                counter++;

                    // The column order matches ColumnHeaderRowString.
                    csvWriter.writeNext(new String[]{String.valueOf(counter),CurrentParty, String.valueOf(listDataHeader.get(i).getPartyOpeningBalance()), String.valueOf(listDataHeader.get(i).getPartyTotalCredit()), String.valueOf(listDataHeader.get(i).getPartyTotalDebit()), String.valueOf(listDataHeader.get(i).getPartyClosingBalance())});

                }
            // Closing flushes the writer so the file is complete before it is shared.
            csvWriter.close();
            Toast.makeText(getApplicationContext(), "CSV report exported to : " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);
            // The URI choice follows the same Android N rule as in the PDF export.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                Uri uri = FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider", file);
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            emailIntent.setType("*/*");
            startActivity(Intent.createChooser(emailIntent, "Share Excel Report using"));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Can not export to csv : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resumes whichever export asked for storage permission, chosen by the request code given to
     * requestPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // An empty results array means the request was cancelled, which is treated the same as
            // a denial.
            case WRITE_REQUEST_CODE_ExportExcel: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    ExportCSVTrialBalance();
                } else {
                    Toast.makeText(getApplicationContext(), "File can not be exported.", Toast.LENGTH_LONG).show();
                }

                return;
            }

            // The PDF export throws checked exceptions, so it is wrapped again here as it is in
            // onClick.
            case WRITE_REQUEST_CODE_ExportPdf: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        ExportPDFTrialNewFormat();
                    }
                    catch (FileNotFoundException fe)
                    {
                        Toast.makeText(this,"File Not Found Error!",Toast.LENGTH_SHORT).show();

                    }
                    catch(DocumentException de)
                    {
                        Toast.makeText(this,"Doc Error!",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "File can not be exported.", Toast.LENGTH_LONG).show();
                }

                return;
            }
        }
    }

}
