/*
 * Shows one calendar month of credit and debit entries from the local SQLite ledger, lets the user
 * step to the previous or next month that has entries, and exports the shown month as a PDF or CSV
 * file that is then offered through a share chooser. FetchMonthlySummary finds a TimeDate in the
 * wanted direction, builds a fresh list and adapter, and hands the month's first and last day to
 * GetAllTransactionForCurrentMonth. That method fills the list as opening balance, the month's
 * entries, then a Total row. Both exporters read that list, plus the totals and month label left
 * by the last load, so they reflect whatever month is on screen. The table name comes from the
 * selected firm id, with 0 meaning the unsuffixed table, and exports run only once write-storage
 * permission is held, possibly later from onRequestPermissionsResult.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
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
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.itextpdf.text.Rectangle;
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
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own click listener for all four buttons, telling them apart by reference in onClick.
 */
public class MonthlyActivity extends AppCompatActivity implements View.OnClickListener {
    ImageButton imageButtonPDFExport,imageButtonExcelExport;
    ListView listViewMonthlyTransactions;
    ArrayAdapter<CustomerTransaction> customerTransactionArrayAdapter;
    /**
     * Rebuilt in FetchMonthlySummary whenever a month is found and null until then, which both
     * exporters check before writing. After a load, index 0 is the opening balance, the last index
     * is the Total row, and the real entries lie between.
     */
    List<CustomerTransaction> customerTransactionList;
    Button buttonNext,buttonPrev;
    TextView textViewClosingBalance,textViewCurrentDate;
    /**
     * Direction flags read by FetchMonthlySummary to choose between the earlier-month and
     * later-month query; onClick sets exactly one of them before each navigation call.
     */
    boolean isPrev = false;
    boolean isNext = false;
    /**
     * Epoch-millisecond strings for midnight of the first and last day of the shown month, set by
     * GetAllTransactionForCurrentMonth. While still empty, a Prev or Next tap passes an empty
     * string, and FetchMonthlySummary then falls back to loading the latest month.
     */
    String GlobalMonthStart = "";
    String GlobalMonthEnd = "";
    //For Export PDF


    private static Font catFont = new Font(Font.FontFamily.HELVETICA, 17,
            Font.BOLD);
    private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.HELVETICA, 16,
            Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.HELVETICA, 12,
            Font.NORMAL);
    /**
     * Shown as a long toast right before each write-permission request, whether or not the system
     * asks for a rationale.
     */
    protected static final String RequestExportPermission = "This App needs to access your external storage to Export File.";
    /**
     * Request codes sent with the permission request; onRequestPermissionsResult switches on them
     * to run the matching export once the user answers.
     */
    protected static final int WRITE_REQUEST_CODE_ExportExcel = 1;
    protected static final int WRITE_REQUEST_CODE_ExportPdf = 2;
    //For Removing Ads
    private AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly);

        listViewMonthlyTransactions = findViewById(R.id.lvSummaryMT);
        buttonNext = findViewById(R.id.btnNextSummaryMT);
        buttonPrev = findViewById(R.id.btnPrevSummaryMT);
        textViewClosingBalance = findViewById(R.id.tvClosingMT);
        textViewCurrentDate = findViewById(R.id.tvCurrentDateMT);
        imageButtonPDFExport=findViewById(R.id.ibExportPDFMT);
        imageButtonExcelExport = findViewById(R.id.ibExportExcelMT);

        //For Removing ads
        mAdView = findViewById(R.id.adView);
        // Premium users get no ad request; everyone else loads a request built with the test
        // device id from resources.
        if(!((MyApplication) getApplication()).isGlobalPremiumUser()) {
            AdRequest testRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device)).build();
            mAdView.loadAd(testRequest);
        }else
        {
            // INVISIBLE still reserves layout space, so the height is also shrunk to one pixel,
            // letting the rest of the screen use that area.
            mAdView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params=mAdView.getLayoutParams();
            params.height=1;
            mAdView.setLayoutParams(params);
        }
        //End Removing Ads
       FetchMonthlySummary("");
        // By this point the latest month has already been loaded by the call with an empty
        // argument, so the buttons act on a filled screen when there is data.
        buttonNext.setOnClickListener(this);
        buttonPrev.setOnClickListener(this);
        imageButtonPDFExport.setOnClickListener(this);
        imageButtonExcelExport.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Next searches after the shown month's last-day bound and Prev searches before its
        // first-day bound. The flags must be set before the call because FetchMonthlySummary reads
        // them to pick its query.
        if(view==buttonNext)
        {
            isPrev=false;
            isNext=true;
            FetchMonthlySummary(GlobalMonthEnd);
        }else if(view == buttonPrev){
            isPrev=true;
            isNext=false;
            FetchMonthlySummary(GlobalMonthStart);
        }else if(view == imageButtonPDFExport)
        {
            // Without the permission, a request is made and the export does not run here; it runs
            // from onRequestPermissionsResult if the user grants it. Both branches below behave
            // the same.
            if (ContextCompat.checkSelfPermission(MonthlyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(MonthlyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Show an explanation to the user, then request the permission

                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(MonthlyActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE_ExportPdf);

                } else {
                    // Request the permission
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(MonthlyActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportPdf);
                }
            }else {

                // File and PDF errors inside the export are caught by its own handler, so these
                // catches mainly satisfy its declared checked exceptions.
                try {
                    ExportPDFMonthlySummaryNewFormat();
                }catch (FileNotFoundException fileexception){
                    Toast.makeText(this,"File Not Found Error!",Toast.LENGTH_SHORT).show();
                } catch (DocumentException docException) {
                    Toast.makeText(this,"Doc Error!",Toast.LENGTH_SHORT).show();

                }

            }

        }else if(view == imageButtonExcelExport)
        {
            // Same permission flow as the PDF branch, using the CSV request code.
            if (ContextCompat.checkSelfPermission(MonthlyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(MonthlyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Show an explanation to the user, then request the permission

                    Toast.makeText(getApplicationContext(),RequestExportPermission, Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(MonthlyActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE_ExportExcel);

                } else {
                    // Request the permission
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(MonthlyActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportExcel);
                }
            }else{
                // The CSV export declares no checked exceptions and reports its own failures by
                // toast.
                ExportCSV();

            }

        }
    }

    /**
     * Picks one TimeDate from the firm's table, then loads the whole month that contains it. An
     * empty argument selects the newest entry; otherwise isPrev selects the newest entry before
     * the argument and isNext the oldest one after it, so stepping skips months with no entries.
     * When nothing is found, the list, adapter and labels stay as they were and only a toast is
     * shown.
     */
    private void FetchMonthlySummary(String dateMonth){
        SQLiteDatabase database = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        // Firm id 0 uses the base table; any other id is appended to the name, so id 3 gives
        // CreditDebitMoney3. The table is created here so the queries below never hit a missing
        // table.
        if(((MyApplication)getApplication()).getGlobalFirmIDSelected() == 0){
            database.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");

        }else{
            database.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney"+((MyApplication) getApplication()).getGlobalFirmIDSelected()+ "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");

        }
        String SQLQuery="";
        // Every query here uses LIMIT 1, so the cursor holds at most one row.
        if(dateMonth.isEmpty()) {
            if(((MyApplication)getApplication()).getGlobalFirmIDSelected() == 0){
                SQLQuery = "Select TimeDate from CreditDebitMoney ORDER BY TimeDate DESC LIMIT 1";

            }else{

                SQLQuery = "Select TimeDate from CreditDebitMoney" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " ORDER BY TimeDate DESC LIMIT 1";

            }

        }else if(isPrev)
        {
            // Newest-first order returns the entry just before the shown month's first day.
            if(((MyApplication)getApplication()).getGlobalFirmIDSelected() == 0){
                SQLQuery = "Select TimeDate from CreditDebitMoney WHERE TimeDate < "+dateMonth+" ORDER BY TimeDate DESC LIMIT 1";

            }else{
                SQLQuery = "Select TimeDate from CreditDebitMoney" + ((MyApplication) getApplication()).getGlobalFirmIDSelected()  +" WHERE TimeDate < "+dateMonth+" ORDER BY TimeDate DESC LIMIT 1";

            }
        }
        else if(isNext)
        {
            // Ascending order returns the earliest entry after the shown month's last-day bound.
            if(((MyApplication)getApplication()).getGlobalFirmIDSelected() == 0){
                SQLQuery = "Select TimeDate from CreditDebitMoney WHERE TimeDate > "+dateMonth+" ORDER BY TimeDate LIMIT 1";

            }else{
                SQLQuery = "Select TimeDate from CreditDebitMoney" + ((MyApplication) getApplication()).getGlobalFirmIDSelected()  +" WHERE TimeDate > "+dateMonth+" ORDER BY TimeDate LIMIT 1";

            }
        }
        Cursor cursor = database.rawQuery(SQLQuery,null);

        if(cursor.getCount() > 0){
            // A fresh list and adapter replace the previous month's, so the ListView never mixes
            // rows from two months.
            customerTransactionList = new LinkedList<>();

            // Custom row binding reads straight from customerTransactionList. It treats the first
            // and last positions as the opening-balance and Total rows and places an entry's
            // amount under Credit or Debit by its CrDr code.
            customerTransactionArrayAdapter = new ArrayAdapter<CustomerTransaction>(MonthlyActivity.this, R.layout.transaction_list_item, customerTransactionList){
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {

                    // Check if an existing view is being reused, otherwise inflate the view
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(R.layout.transaction_list_item, parent, false);
                    }

                    // Get the data item for this position
                    CustomerTransaction customerTransaction = customerTransactionList.get(position);

                    // The name alone is shown when there is no comment; otherwise the comment goes
                    // on a second line.
                    if(!customerTransaction.getTransactionComment().isEmpty())
                    {
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemComment)).setText(customerTransaction.getTransactionCustomerName()+"\n"+customerTransaction.getTransactionComment());

                    }else{
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemComment)).setText(customerTransaction.getTransactionCustomerName());

                    }
                    // CrDr 1 is a credit and 2 a debit. 3 marks the Total row, whose debit total
                    // is kept in the timestamp field: a Total with amount 700 and timestamp 300
                    // shows 700 under Credit and 300 under Debit.
                    if(customerTransaction.getTransactionCrDr().equals("1"))
                    {
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemCredit)).setText(customerTransaction.getTransactionAmount());
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemDebit)).setText("");

                    }else if(customerTransaction.getTransactionCrDr().equals("2")){
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemCredit)).setText("");
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemDebit)).setText(customerTransaction.getTransactionAmount());

                    }else if(customerTransaction.getTransactionCrDr().equals("3"))
                    {
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemCredit)).setText(customerTransaction.getTransactionAmount());
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemDebit)).setText(customerTransaction.getTransactionTimeStamp());

                    }
                    // Middle rows get plain styling and a formatted date. Views are recycled, so
                    // each branch resets background, colours and date text; otherwise a reused
                    // highlighted view would keep its look.
                    if (position != 0 && position != customerTransactionList.size()-1) {
                        convertView.setBackgroundColor(Color.TRANSPARENT);
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemComment)).setTextColor(Color.BLACK);
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemCredit)).setTextColor(Color.BLACK);
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemDebit)).setTextColor(Color.BLACK);
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemDate)).setText(convertMilliToDate(customerTransaction.getTransactionTimeDate()));

                    } else {
                        // The first and last rows, opening balance and Total, get a green
                        // background and white text and show no date.
                        convertView.setBackgroundColor(Color.parseColor("#43C5A5"));
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemDate)).setText("");
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemComment)).setTextColor(Color.WHITE);
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemCredit)).setTextColor(Color.WHITE);
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemDebit)).setTextColor(Color.WHITE);
                    }

                    // Return the completed view to render on screen
                    return convertView;
                }
            };

            // The adapter is attached while the list is still empty;
            // GetAllTransactionForCurrentMonth fills it and calls notifyDataSetChanged.
            listViewMonthlyTransactions.setAdapter(customerTransactionArrayAdapter);
            while(cursor.moveToNext()){
                String monthTimeDate = cursor.getString(0);
                // TimeDate is stored as epoch milliseconds; the Calendar turns it into the local
                // month and year.
                long millisecond = Long.parseLong(monthTimeDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(millisecond);

                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so one is added to get 1 to 12.
                int month = calendar.get(Calendar.MONTH) + 1;
                String monthName = new SimpleDateFormat("MMMM").format(calendar.getTime());
                textViewCurrentDate.setText(monthName+" "+String.valueOf(year));
                // An entry in March 2021 gives start "01/3/2021" and end getDate(3,2021) =
                // "31/03/2021". The single-digit month still parses with the dd/MM/yyyy pattern
                // because the fields are separated by slashes.
                GetAllTransactionForCurrentMonth("01/"+month+"/"+year,MonthlyActivity.getDate(month,year));

            }
        }else{
            Toast.makeText(this,"No Data!",Toast.LENGTH_SHORT).show();
        }
        cursor.close();
        database.close();
    }
    /**
     * Credit and debit totals of the shown month, opening balance included. They are reset on each
     * month load and read later by the PDF export.
     */
    int MonthlyClosingCreditForNewPDFFormat=0;
    int MonthlyClosingDebitForNewPDFFormat=0;
    /**
     * Fills customerTransactionList with the opening balance, each entry whose TimeDate lies
     * between the two bounds (inclusive, in time order) and a Total row, then updates the
     * closing-balance label. Both dates are dd/MM/yyyy strings parsed to midnight local time. If
     * the month has no entries, nothing is added, the label is untouched and the totals stay zero.
     */
    private void GetAllTransactionForCurrentMonth(String startDate,String endDate){
        MonthlyClosingCreditForNewPDFFormat=0;
        MonthlyClosingDebitForNewPDFFormat=0;
        // The bounds are stored before querying, so Prev and Next step from this month even when
        // it turns out empty.
        GlobalMonthStart = String.valueOf(getDateTime(startDate));
        GlobalMonthEnd = String.valueOf(getDateTime(endDate));
        SQLiteDatabase database = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        String SQLQuery = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where TimeDate >= "+String.valueOf(getDateTime(startDate)) + " AND TimeDate <= "+String.valueOf(getDateTime(endDate))+" ORDER BY TimeDate";
        if(((MyApplication)getApplication()).getGlobalFirmIDSelected() != 0){
            SQLQuery = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney" + ((MyApplication) getApplication()).getGlobalFirmIDSelected()  + " Where TimeDate >= "+String.valueOf(getDateTime(startDate)) + " AND TimeDate <= "+String.valueOf(getDateTime(endDate))+" ORDER BY TimeDate";

        }
        Cursor cursor = database.rawQuery(SQLQuery,null);
        if(cursor.getCount() > 0){
            int creditTotal = 0;
            int debitTotal = 0;
            // The opening balance is added first so it sits at index 0, which the adapter and both
            // exporters treat specially.
            customerTransactionList.add(GetOpeningBalanceForCurrentMonth(String.valueOf(getDateTime(startDate))));
            while(cursor.moveToNext()){
                String customerName = cursor.getString(0);
                Integer amount = cursor.getInt(1);
                String timeDate = cursor.getString(2);
                Integer crDr = cursor.getInt(3);
                String comment = cursor.getString(4);
                String timeStamp = cursor.getString(5);
                // Any CrDr other than 1 counts as a debit.
                if(crDr == 1){
                    creditTotal = creditTotal + amount;
                }else{
                    debitTotal = debitTotal + amount;
                }


                CustomerTransaction customerTransaction = new CustomerTransaction(customerName, amount.toString(), timeDate, crDr.toString(),comment,timeStamp);
                customerTransactionList.add(customerTransaction);
                customerTransactionArrayAdapter.notifyDataSetChanged();

            }
            // The opening balance is folded into the totals afterwards, on its own side. With an
            // opening credit of 500, a credit entry of 200 and a debit of 300, the totals are
            // credit 700 and debit 300, and the label reads "700 - 300 = 400".
            if(customerTransactionList.get(0).getTransactionCrDr().equals("1")){
                creditTotal+=Integer.valueOf(customerTransactionList.get(0).getTransactionAmount());
            }else{
                debitTotal+=Integer.valueOf(customerTransactionList.get(0).getTransactionAmount());
            }
            MonthlyClosingCreditForNewPDFFormat=creditTotal;
            MonthlyClosingDebitForNewPDFFormat=debitTotal;

            textViewClosingBalance.setText("Closing Balance : "+String.valueOf(creditTotal)+" - "+String.valueOf(debitTotal)+ " = "  +String.valueOf(creditTotal-debitTotal));

            // In the Total row, CrDr is 3, amount holds the credit total and the timestamp field
            // holds the debit total. TimeDate holds the end bound, so date formatting of this row
            // still works.
            CustomerTransaction total = new CustomerTransaction("Total", String.valueOf(creditTotal), String.valueOf(getDateTime(endDate)), String.valueOf(3), "", String.valueOf(debitTotal));
            customerTransactionList.add(total);
            customerTransactionArrayAdapter.notifyDataSetChanged();
        }
        cursor.close();
        database.close();
    }

    /**
     * Returns the balance of all entries before timeDate as a pseudo entry named Opening Balance.
     * The SQL adds credits (CrDr 1) and subtracts everything else, and the sign sets the side: a
     * non-negative sum becomes a credit, and a negative one becomes a debit of its absolute value,
     * so -150 turns into amount 150 with CrDr 2.
     */
    private CustomerTransaction GetOpeningBalanceForCurrentMonth(String timeDate){
        int openingBalance = 0;
        SQLiteDatabase database = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        String SQLQuery = "select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney where TimeDate < " + timeDate;
        if(((MyApplication)getApplication()).getGlobalFirmIDSelected() != 0){
            SQLQuery = "select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " where TimeDate < " + timeDate;

        }
        Cursor cursor = database.rawQuery(SQLQuery,null);
        // An aggregate query returns one row, so the loop reads a single value.
        if(cursor.getCount() > 0){
            while(cursor.moveToNext()){
                openingBalance = cursor.getInt(0);
            }
        }
        cursor.close();
        database.close();
        // A zero balance counts as a credit.
        int CrDrOpeningBalance = 1;
        if(openingBalance >= 0){
            CrDrOpeningBalance = 1;
        }else{
            openingBalance = openingBalance * -1;
            CrDrOpeningBalance = 2;
        }




        // TimeDate is the month's start bound, so this row formats like a dated entry; comment and
        // timestamp are empty.
        CustomerTransaction customerTransaction = new CustomerTransaction("Opening Balance", String.valueOf(openingBalance), timeDate, String.valueOf(CrDrOpeningBalance),"","");
        return customerTransaction;
    }

    /**
     * Formats the epoch milliseconds in a TimeDate string as dd/MM/yyyy in the device time zone.
     * The string must be a plain long, or parseLong throws.
     */
    public String convertMilliToDate(String time){
        DateFormat simple = new SimpleDateFormat("dd/MM/yyyy");
        long millisecond = Long.parseLong(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millisecond);

        return simple.format(calendar.getTime());
    }

    /**
     * Returns the last day of the given month as dd/MM/yyyy, with month counted 1 to 12. Day 1 is
     * set first so getActualMaximum measures the target month: getDate(2,2024) gives 29/02/2024
     * and getDate(4,2021) gives 30/04/2021.
     */
    private static String getDate(int month,int year){
        Calendar cal = Calendar.getInstance();

        cal.set(year, month-1, 1);

        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));

        Date formatted = cal.getTime();
        DateFormat simple = new SimpleDateFormat("dd/MM/yyyy");
        return simple.format(formatted);
    }

    /**
     * Parses a dd/MM/yyyy string to epoch milliseconds at midnight in the device time zone; the
     * month bounds and the SQL limits all come from it.
     */
    private long getDateTime(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date mDate = null;
        try
        {
            mDate = sdf.parse(date);
        }
        catch (ParseException e)
        {
            // an unparsable date leaves mDate null
        }

        return mDate.getTime();
    }


    /**
     * Writes the shown month to a new A4 PDF: title, report type and month, the entry table, then
     * total credit, total debit and closing balance from the fields set by the last load. A null
     * list means no month was ever loaded, so nothing is written.
     */
    public void ExportPDFMonthlySummaryNewFormat() throws FileNotFoundException, DocumentException {

        if (customerTransactionList == null) {
            Toast.makeText(this, "No Data to export!", Toast.LENGTH_SHORT).show();
            return;
        }

        String firmName = ((MyApplication) getApplication()).getGlobalFirmName();

        String customerSummaryText = firmName;
        // An empty firm name falls back to a generic title.
        if (firmName.isEmpty()) {
            customerSummaryText = "Monthly Report";
        }


        String PdfFileName = "MonthlyReport_";
        File exportDir = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        // The timestamp in the name makes each export a new file instead of replacing an earlier
        // one.
        File pdfReport = new File(exportDir, PdfFileName + System.currentTimeMillis() + ".pdf");

        Document document = new Document(PageSize.A4);
        try {
            pdfReport.createNewFile();

            // The writer must be attached before open so that everything added afterwards goes to
            // the file.
            PdfWriter.getInstance(document, new FileOutputStream(pdfReport));

            document.open();

            Paragraph titleParagraph = new Paragraph(new Paragraph(customerSummaryText + "\n\n", catFont));
            titleParagraph.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(titleParagraph);

            PdfPTable customerTable = new PdfPTable(1);
            customerTable.setWidthPercentage(90);


            customerTable.addCell(AddCell( "Report Type : Monthly Report" , Element.ALIGN_LEFT, Rectangle.NO_BORDER));
            customerTable.addCell(AddCell( "For Month : " + textViewCurrentDate.getText().toString().trim()+"\n\n" , Element.ALIGN_LEFT, Rectangle.NO_BORDER));

            document.add(customerTable);
            document.add(createTableForMonthlySummary());

            PdfPTable customerTable_Monthlty = new PdfPTable(1);
            customerTable_Monthlty.setWidthPercentage(90);

             customerTable_Monthlty.addCell(AddCell( "\n\nTotal Credit : " +String.valueOf(MonthlyClosingCreditForNewPDFFormat), Element.ALIGN_RIGHT, Rectangle.NO_BORDER));
            customerTable_Monthlty.addCell(AddCell( "Total Debit : " + String.valueOf(MonthlyClosingDebitForNewPDFFormat), Element.ALIGN_RIGHT, Rectangle.NO_BORDER));
            customerTable_Monthlty.addCell(AddCell( "Closing Balance : " + String.valueOf(MonthlyClosingCreditForNewPDFFormat- MonthlyClosingDebitForNewPDFFormat), Element.ALIGN_RIGHT, Rectangle.NO_BORDER));
            document.add(customerTable_Monthlty);
            // Closing the document finishes the file before it is offered for sharing.
            document.close();

            Toast.makeText(this, "PDF Exported at " + pdfReport.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // Before Android N, a file URI is passed directly. From N on, the file is shared
            // through the FileProvider authority with a read grant, because plain file URIs cannot
            // be handed to other apps there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                share.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(pdfReport));
            } else {
                share.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(this,"com.FenbeTor.user.EasyAccounts.fileprovider",pdfReport));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            share.setType("*/*");
            startActivity(Intent.createChooser(share, "Share PDF Report using"));
        } catch (Exception e) {
            // Closing here releases the output when the failure came after open.
            if (document.isOpen()) {
                document.close();
            }
            Toast.makeText(getApplicationContext(), "Can not export to PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds a single-phrase cell in the default font with padding 3, the given border style and
     * the given horizontal alignment. Every table cell in the PDF goes through it.
     */
    private PdfPCell AddCell(String text, int align,int border) {
        // create a Phrase with the text
        Phrase phrase = new Phrase(text);
        // create a cell containing the Phrase
        PdfPCell cell = new PdfPCell(phrase);
        // set padding to 3
        cell.setPadding(3);
        // set the border and the horizontal alignment of the cell

        cell.setBorder(border);
        cell.setHorizontalAlignment(align);
        // return the cell
        return cell;
    }

    /**
     * Builds the five-column entry table; widths 1:2:5:2:2 split the 90% width into twelfths, so
     * Detail gets 5/12. The header row repeats on each page. Each list item except the last
     * becomes a numbered row, and the last one, the Total row, is written after the loop.
     */
    private PdfPTable createTableForMonthlySummary() throws DocumentException {
        PdfPTable pdfPTable = new PdfPTable(5);
        pdfPTable.setWidthPercentage(90);
        float[] pfWidth = {1f, 2f,5f,2f,2f};
        pdfPTable.setWidths(pfWidth);
        pdfPTable.addCell(AddCell("", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        pdfPTable.addCell(AddCell("Date", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        pdfPTable.addCell(AddCell("Detail", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        pdfPTable.addCell(AddCell("Credit", Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        pdfPTable.addCell(AddCell("Debit", Element.ALIGN_RIGHT, Rectangle.BOTTOM));

        pdfPTable.setHeaderRows(1);

        for (int i = 0; i < customerTransactionList.size()-1; i++) {
            CustomerTransaction SingleCustomerTransaction = customerTransactionList.get(i);
            String name = SingleCustomerTransaction.getTransactionCustomerName();
            String amount = SingleCustomerTransaction.getTransactionAmount();
            String date = convertMilliToDate(SingleCustomerTransaction.getTransactionTimeDate());
            Integer CrDR = Integer.valueOf(SingleCustomerTransaction.getTransactionCrDr());
            String comment = SingleCustomerTransaction.getTransactionComment();
            String credit = "";
            String debit = "";

            // CrDr 1 goes under Credit; any other code goes under Debit.
            if (CrDR == 1) {
                credit = String.valueOf(amount);
            } else {
                debit = String.valueOf(amount);

            }

            // Row 0 is the opening balance, whose date column shows the month label instead of a
            // day.
            if (i == 0) {
                pdfPTable.addCell(AddCell(String.valueOf(i + 1) + ".)", Element.ALIGN_LEFT, Rectangle.BOTTOM));
                pdfPTable.addCell(AddCell( textViewCurrentDate.getText().toString().trim(), Element.ALIGN_LEFT, Rectangle.BOTTOM));
                pdfPTable.addCell(AddCell(name + "\n" + comment, Element.ALIGN_LEFT, Rectangle.BOTTOM));
                pdfPTable.addCell(AddCell(credit, Element.ALIGN_RIGHT, Rectangle.BOTTOM));
                pdfPTable.addCell(AddCell(debit, Element.ALIGN_RIGHT, Rectangle.BOTTOM));

            } else {
                pdfPTable.addCell(AddCell(String.valueOf(i + 1) + ".)", Element.ALIGN_LEFT, Rectangle.BOTTOM));
                pdfPTable.addCell(AddCell( date, Element.ALIGN_LEFT, Rectangle.BOTTOM));
                pdfPTable.addCell(AddCell(name + "\n" + comment, Element.ALIGN_LEFT, Rectangle.BOTTOM));
                pdfPTable.addCell(AddCell(credit, Element.ALIGN_RIGHT, Rectangle.BOTTOM));
                pdfPTable.addCell(AddCell(debit, Element.ALIGN_RIGHT, Rectangle.BOTTOM));

            }

        }

        pdfPTable.addCell(AddCell("", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        pdfPTable.addCell(AddCell("", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        pdfPTable.addCell(AddCell("Total", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        // The Total row's credit total is its amount, and its debit total comes from the timestamp
        // field.
        pdfPTable.addCell(AddCell(String.valueOf(customerTransactionList.get(customerTransactionList.size()-1).getTransactionAmount()), Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        pdfPTable.addCell(AddCell(String.valueOf(customerTransactionList.get(customerTransactionList.size()-1).getTransactionTimeStamp()), Element.ALIGN_RIGHT, Rectangle.BOTTOM));

        return pdfPTable;
    }

    /**
     * Writes the shown month to Summary_<month label>.csv in the same folder: a title row, a blank
     * row, a six-column header, one row per entry, then the Total row. The name depends only on
     * the month, so exporting the same month again rewrites that file.
     */
    private void ExportCSV() {
        if (customerTransactionList == null) {
            Toast.makeText(this, "No Data to export!", Toast.LENGTH_SHORT).show();
            return;
        }
        String customerName = "Summary For "+textViewCurrentDate.getText().toString().trim();

        String[] firstRow = {customerName};
        String[] emptyRow = {""};
        String[] clientDetails = {"", "Date", "Name", "Detail", "Credit", "Debit"};
        String CSVFileName = "Summary_" + textViewCurrentDate.getText().toString().trim();

        File exportDir = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        File file = new File(exportDir, CSVFileName + ".csv");
        CSVWriter csvWriter = null;
        try {

            file.createNewFile();
            // FileWriter opens without append, so any earlier contents are replaced.
            csvWriter = new CSVWriter(new FileWriter(file));
            csvWriter.writeNext(firstRow);
            csvWriter.writeNext(emptyRow);
            csvWriter.writeNext(clientDetails);

            for (int i = 0; i < customerTransactionList.size() - 1; i++) {
                CustomerTransaction SingleCustomerTransaction = customerTransactionList.get(i);
                String name = SingleCustomerTransaction.getTransactionCustomerName();
                String amount = SingleCustomerTransaction.getTransactionAmount();
                String date = convertMilliToDateCSV(SingleCustomerTransaction.getTransactionTimeDate());
                Integer CrDR = Integer.valueOf(SingleCustomerTransaction.getTransactionCrDr());
                String comment = SingleCustomerTransaction.getTransactionComment();
                String credit = "";
                String debit = "";

                if (CrDR == 1) {
                    credit = String.valueOf(amount);
                } else {
                    debit = String.valueOf(amount);


                }
                // The opening-balance row has no number or date. Later entries are numbered by
                // their list index, so the first real entry, at index 1, is numbered 1.
                if (i == 0) {
                    String[] rowInfoAddInvoice = {"", "", name,comment, credit, debit};
                    csvWriter.writeNext(rowInfoAddInvoice);
                } else {
                    String[] rowInfoAddInvoice1 = {String.valueOf(i), date,name,comment, credit, debit};
                    csvWriter.writeNext(rowInfoAddInvoice1);
                }

            }
            // In the Total row, the credit total goes under Credit and the debit total, kept in
            // the timestamp field, goes under Debit.
            String[] rowInfoAddInvoice2 = {"", "", "", "Total",  String.valueOf(customerTransactionList.get(customerTransactionList.size()-1).getTransactionAmount()),customerTransactionList.get(customerTransactionList.size()-1).getTransactionTimeStamp()};
            csvWriter.writeNext(rowInfoAddInvoice2);
            // Closing flushes the rows to disk before the file is shared.
            csvWriter.close();
            Toast.makeText(getApplicationContext(), "CSV report exported to : " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                share.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
            } else {
                share.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(this,"com.FenbeTor.user.EasyAccounts.fileprovider",file));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            share.setType("*/*");
            startActivity(Intent.createChooser(share, "Share Excel Report using"));
        } catch (Exception e) {
            // The writer is closed on failure too, and a failure to close is ignored so the error
            // toast still shows.
            if (csvWriter != null) {
                try {
                    csvWriter.close();
                } catch (Exception closeException) {
                    // the writer could not be closed
                }
            }
            Toast.makeText(getApplicationContext(), "Can not export to csv : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Same conversion as convertMilliToDate but with the month spelled out, such as 05 March 2021,
     * for the CSV date column.
     */
    public String convertMilliToDateCSV(String time){
        DateFormat simple = new SimpleDateFormat("dd MMMM yyyy");
        long millisecond = Long.parseLong(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millisecond);

        return simple.format(calendar.getTime());
    }

    /**
     * Runs the export that triggered the request once the user grants the permission. An empty
     * result array, which comes back when the request is interrupted, is treated like a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case WRITE_REQUEST_CODE_ExportExcel: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ExportCSV();

                } else {

                    Toast.makeText(getApplicationContext(), "File can not be exported.", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case WRITE_REQUEST_CODE_ExportPdf: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        ExportPDFMonthlySummaryNewFormat();
                    }catch (FileNotFoundException fileexception){
                        Toast.makeText(this,"File Not Found Error!",Toast.LENGTH_SHORT).show();
                    } catch (DocumentException docException) {
                        Toast.makeText(this,"Doc Error!",Toast.LENGTH_SHORT).show();

                    }

                } else {

                    Toast.makeText(getApplicationContext(),"File can not be exported.", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
}
