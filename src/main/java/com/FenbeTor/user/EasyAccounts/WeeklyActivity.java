/*
 * Shows the credit and debit ledger from the local SQLite database one week at a time, and exports
 * the shown week as a PDF or CSV file. FetchWeeklySummary picks a transaction date (the newest at
 * start, or the nearest one before or after the current week on Prev/Next) and maps it to a
 * Monday-to-Sunday week. GetAllTransactionForCurrentWeek then fills the shared list with an
 * opening-balance row, that week's entries and a total row. That list, the week bounds in
 * GlobalWeekStart/GlobalWeekEnd and the closing totals are shared by the list adapter, the
 * navigation buttons and both exporters, so an export reflects whichever week was loaded last.
 * Exports first need write permission on external storage; when it is missing,
 * onRequestPermissionsResult runs the export once the user grants it.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.annotation.SuppressLint;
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
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own click listener; onClick tells the four buttons apart by comparing view
 * references.
 */
public class WeeklyActivity extends AppCompatActivity implements View.OnClickListener {
    //          FOR PDF REPORT GENERATION
    private static Font catFont = new Font(Font.FontFamily.HELVETICA, 17,
            Font.BOLD);
    /**
     * catFont, declared just above, is the font used for the PDF title.
     */
    private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.HELVETICA, 16,
            Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.HELVETICA, 12,
            Font.NORMAL);

    ListView listViewWeeklyTransactions;
    Button buttonNext;
    Button buttonPrev;
    TextView textViewClosingBalance;
    TextView textViewCurrentDate;
    ImageButton imageButtonPDFExport,imageButtonExcelExport;

    /**
     * Holds the loaded week as the opening-balance row, then that week's entries in TimeDate
     * order, then the total row. It stays null until a week is first found, which is what both
     * exporters test for. It is replaced, not cleared, on each successful fetch.
     */
    List<CustomerTransaction> customerTransactionList;
    ArrayAdapter<CustomerTransaction> customerTransactionArrayAdapter;

    /**
     * These flags choose the query direction in FetchWeeklySummary when it gets a non-empty bound:
     * isPrev searches back from the week start, isNext searches forward from the week end.
     */
    boolean isPrev = false;
    boolean isNext = false;

    /**
     * These hold epoch-millisecond strings of the loaded week's Monday and the next Monday, both
     * at local midnight, set by GetAllTransactionForCurrentWeek. Prev and Next search from them,
     * and the PDF opening row takes its date from the start.
     */
    String GlobalWeekStart = "";
    String GlobalWeekEnd = "";

    //           PDF
    int WeeklyClosingCreditForNewPDFFormat = 0;
    /**
     * Together with the credit field above, this holds the week's totals including the opening
     * balance. The PDF totals table and its closing balance read both fields.
     */
    int WeeklyClosingDebitForNewPDFFormat = 0;

    /**
     * The request codes let onRequestPermissionsResult tell which export to resume after the user
     * answers the permission dialog.
     */
    protected static final int WRITE_REQUEST_CODE_ExportExcel = 1;
    protected static final String RequestExportPermission = "This App needs to access your external storage to Export File.";

    protected static final int WRITE_REQUEST_CODE_ExportPdf = 2;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weekly);

        listViewWeeklyTransactions = (ListView)findViewById(R.id.lvSummaryWT);
        buttonNext = (Button)findViewById(R.id.btnNextSummaryWT);
        buttonPrev = (Button)findViewById(R.id.btnPrevSummaryWT);
        textViewClosingBalance = (TextView)findViewById(R.id.tvClosingWT);
        textViewCurrentDate = (TextView)findViewById(R.id.tvCurrentDateWT);
        imageButtonPDFExport = (ImageButton)findViewById(R.id.ibExportPDFWT);
        imageButtonExcelExport = (ImageButton)findViewById(R.id.ibExportExcelWT);

        // Admob
        mAdView = (AdView) findViewById(R.id.adView);

        // Ads load only for users who are not premium.
        boolean isPremium = ((MyApplication)getApplication()).isGlobalPremiumUser();

        if(!isPremium) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.test_device))
                    .build();
            mAdView.loadAd(adRequest);
        }
        else {
            // INVISIBLE still reserves the view's space, so the height is also cut to one pixel to
            // collapse the ad slot.
            mAdView.setVisibility(View.INVISIBLE);

            ViewGroup.LayoutParams params = mAdView.getLayoutParams();
            params.height = 1;
            mAdView.setLayoutParams(params);
        }

        // An empty bound makes FetchWeeklySummary load the week of the newest transaction. It runs
        // after the views are bound because it writes to the list and both text views.
        FetchWeeklySummary("");

        buttonNext.setOnClickListener(this);
        buttonPrev.setOnClickListener(this);
        imageButtonPDFExport.setOnClickListener(this);
        imageButtonExcelExport.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == buttonNext) {
            isPrev = false;
            isNext = true;

            // GlobalWeekEnd is the next Monday in millis. The query looks for the first
            // transaction on or after it, so weeks with no transactions are skipped rather than
            // shown empty.
            FetchWeeklySummary(GlobalWeekEnd);
        }
        else if(v == buttonPrev) {
            isPrev = true;
            isNext = false;

            // GlobalWeekStart is this week's Monday. The query takes the latest transaction
            // strictly before it, so Prev jumps to the nearest earlier week that has data.
            FetchWeeklySummary(GlobalWeekStart);
        }
        else if(v == imageButtonExcelExport) {
            // Both branches below show the same toast and make the same request. With request code
            // 1, the CSV export runs from onRequestPermissionsResult once permission is granted.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    Toast.makeText(getApplicationContext(),RequestExportPermission, Toast.LENGTH_LONG).show();

                    //Request permission
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportExcel);

                } else {
                    Toast.makeText(getApplicationContext(),RequestExportPermission, Toast.LENGTH_LONG).show();

                    //Request permission
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportExcel);
                }
            } else {
                //Permission already granted
                ExportCSV();
            }
        }
        else if(v == imageButtonPDFExport) {
            // This is the same flow as the CSV export, but request code 2 makes the callback
            // resume the PDF export instead.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    Toast.makeText(getApplicationContext(),RequestExportPermission, Toast.LENGTH_LONG).show();

                    //Request permission
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportPdf);

                } else {
                    Toast.makeText(getApplicationContext(),RequestExportPermission, Toast.LENGTH_LONG).show();

                    //Request permission
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportPdf);
                }
            } else {
                //Permission already granted
                try {
                    ExportPDFWeeklySummaryNewFormat();
                } catch (FileNotFoundException e) {
                    Toast.makeText(this, "File Not Found Error!", Toast.LENGTH_SHORT).show();
                } catch (DocumentException e) {
                    Toast.makeText(this, "Doc Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Finds one transaction date to anchor a week, then loads that week. strWTD is a millisecond
     * bound: if it is empty, the newest transaction is used; otherwise isPrev or isNext picks the
     * nearest date before it, or at or after it. When no date is found, only a toast is shown, and
     * the list, heading and bounds of the previous week stay as they were, so Prev at the earliest
     * week leaves the display unchanged.
     */
    private void FetchWeeklySummary(String strWTD) {
        SQLiteDatabase aDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);

        // Create The Table
        if(((MyApplication)getApplication()).getGlobalFirmIDSelected() == 0) {
            String Command = "CREATE TABLE IF NOT EXISTS CreditDebitMoney" + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);";
            aDatabase.execSQL(Command);
        }
        else {
            String Command = "CREATE TABLE IF NOT EXISTS CreditDebitMoney" + ((MyApplication)getApplication()).getGlobalFirmIDSelected() + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);";
            aDatabase.execSQL(Command);
        }

        // Every query variant ends in LIMIT 1, so the cursor loop below runs at most once.
        String execute = "";
        if(!(strWTD.isEmpty())) {
            if(isPrev) {
                execute = ((MyApplication)getApplication()).getGlobalFirmIDSelected() == 0 ? String.format("Select TimeDate from CreditDebitMoney WHERE TimeDate < " + strWTD + " ORDER BY TimeDate DESC LIMIT 1"):String.format("Select TimeDate from CreditDebitMoney" + ((MyApplication)getApplication()).getGlobalFirmIDSelected() + " WHERE TimeDate < " + strWTD + " ORDER BY TimeDate DESC LIMIT 1");
            }
            else if(isNext) {
                execute = ((MyApplication)getApplication()).getGlobalFirmIDSelected() == 0 ? String.format("Select TimeDate from CreditDebitMoney WHERE TimeDate >= " + strWTD + " ORDER BY TimeDate LIMIT 1"):String.format("Select TimeDate from CreditDebitMoney" + ((MyApplication)getApplication()).getGlobalFirmIDSelected() + " WHERE TimeDate >= " + strWTD + " ORDER BY TimeDate LIMIT 1");
            }
        }
        else {
            execute = ((MyApplication)getApplication()).getGlobalFirmIDSelected() == 0 ? String.format("Select TimeDate from CreditDebitMoney ORDER BY TimeDate DESC LIMIT 1"):String.format("Select TimeDate from CreditDebitMoney" + ((MyApplication)getApplication()).getGlobalFirmIDSelected() + " ORDER BY TimeDate DESC LIMIT 1");
        }

        Cursor aCursor = aDatabase.rawQuery(execute, null);

        if (aCursor.getCount() > 0) {
            // A fresh list and adapter replace the previous week's, so rows never carry over
            // between weeks. The adapter is attached while the list is still empty, and
            // GetAllTransactionForCurrentWeek fills the list afterwards with notifyDataSetChanged.
            customerTransactionList = new LinkedList<>();
            customerTransactionArrayAdapter = new ArrayAdapter<CustomerTransaction>(this, R.layout.transaction_list_item, customerTransactionList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A recycled view keeps the texts and colours of the row it showed before,
                    // which is why the branches below set the name, amounts, colours and date text
                    // again.
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(R.layout.transaction_list_item, parent, false);
                    }

                    // CrDr is a string here. 1 fills the credit column, 2 the debit column, and 3
                    // marks the total row, whose debit total is read from the timestamp slot.
                    CustomerTransaction customerTransaction = customerTransactionList.get(position);

                    // Set Transaction Name
                    if( customerTransaction.getTransactionComment().isEmpty()) {
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemComment)).setText(customerTransaction.getTransactionCustomerName());
                    }
                    else {
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemComment)).setText(customerTransaction.getTransactionCustomerName() + "\n" + customerTransaction.getTransactionComment());
                    }

                    // Set Transaction Amount
                    if(customerTransaction.getTransactionCrDr().equals("1")) {
                        // Credit
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemCredit)).setText(customerTransaction.getTransactionAmount());
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemDebit)).setText("");
                    }
                    else if(customerTransaction.getTransactionCrDr().equals("2")) {
                        // Debit
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemCredit)).setText("");
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemDebit)).setText(customerTransaction.getTransactionAmount());
                    }
                    else if(customerTransaction.getTransactionCrDr().equals("3")) {
                        // Total Summary
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemCredit)).setText(customerTransaction.getTransactionAmount());
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemDebit)).setText(customerTransaction.getTransactionTimeStamp());
                    }

                    // Regular rows get a date; the opening and total rows are highlighted
                    if (position != 0 && position != (customerTransactionList.size() - 1)) {
                        // These are dated entry rows with a transparent background and black text.
                        convertView.setBackgroundColor(Color.TRANSPARENT);

                        // Set Comment and Customer Name Color
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemComment)).setTextColor(Color.BLACK);

                        // Set Credit Color
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemCredit)).setTextColor(Color.BLACK);

                        // Set Debit Color
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemDebit)).setTextColor(Color.BLACK);

                        // Set Date
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemDate)).setText(convertMilliToDate(customerTransaction.getTransactionTimeDate()));
                    }
                    else {
                        // The opening and total rows get a blank date and white text on this teal
                        // background.
                        convertView.setBackgroundColor(Color.parseColor("#43C5A5"));

                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemDate)).setText("");

                        // Set Comment and Customer Name Color
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemComment)).setTextColor(Color.WHITE);

                        // Set Credit Color
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemCredit)).setTextColor(Color.WHITE);

                        // Set Debit Color
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemDebit)).setTextColor(Color.WHITE);
                    }

                    return convertView;
                }
            };
            listViewWeeklyTransactions.setAdapter(customerTransactionArrayAdapter);

            while (aCursor.moveToNext()) {
                // Date return in millis
                String timeDate = aCursor.getString(0);

                // TimeDate holds epoch milliseconds, read as a string and parsed back to a long.
                long timeMillis = Long.parseLong(timeDate);

                // The France locale starts weeks on Monday and counts as week 1 the first week
                // with at least four days in the new year, so WEEK_OF_YEAR follows
                // Monday-to-Sunday weeks.
                Calendar calendar = GregorianCalendar.getInstance(Locale.FRANCE);
                calendar.setTimeInMillis(timeMillis);
                // A week belongs to the year of its Thursday, e.g. 31/12/2024 to week 1 of 2025.
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);

                // YEAR and WEEK_OF_YEAR are read after the move to Thursday, so dates in the last
                // days of December or the first days of January get a matching year and week.
                int year =  (int) calendar.get(Calendar.YEAR);
                calendar.get(Calendar.MONTH);
                int week =  (int) calendar.get(Calendar.WEEK_OF_YEAR);

                // Example: for an entry on Wed 15/05/2024, Thursday is 16/05/2024 in week 20 of
                // 2024. The start is Mon 13/05/2024, week 21 gives 20/05/2024, and the shown end
                // becomes 19/05/2024.
                String weekStart = getStartEndOFWeek(week, year);
                // Week + 1 past the year's last week still works because Calendar is lenient by
                // default and rolls the date into the next year.
                String weekEnd = getStartEndOFWeek(week + 1, year);

                // The displayed end is the last day of the week, i.e. the day before the next week starts
                weekEnd = getYesterdayDateString(getDateTime(weekEnd));
                // Dashes replace slashes because this heading is reused in the CSV file name,
                // where a slash would be read as a directory separator.
                weekStart = weekStart.replaceAll("/","-");
                weekEnd = weekEnd.replaceAll("/","-");

                textViewCurrentDate.setText(weekStart + " to " +  weekEnd);

                // The undashed dd/MM/yyyy strings are passed here because getDateTime parses only
                // that pattern.
                GetAllTransactionForCurrentWeek(getStartEndOFWeek(week, year), getStartEndOFWeek(week + 1, year));
            }
        }
        else {
            Toast.makeText(this, "No Data!", Toast.LENGTH_SHORT).show();
        }

        aCursor.close();
        aDatabase.close();
    }

    /**
     * Formats epoch milliseconds as dd/MM/yyyy in the device's default time zone, for list rows
     * and PDF dates.
     */
    public String convertMilliToDate(String millis) {
        String timeFormat = "dd/MM/yyyy";
        DateFormat simple = new SimpleDateFormat(timeFormat);

        long timeMillis = Long.parseLong(millis);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);

        String result = simple.format(calendar.getTime());

        return result;
    }

    /**
     * Returns the Monday of the given week as dd/MM/yyyy. After clear(), only WEEK_OF_YEAR and
     * YEAR are set, so the calendar resolves the unset day of week to the locale's first day,
     * Monday, with the time at midnight.
     */
    public String getStartEndOFWeek(int weekOfYear, int year) {
        Calendar calendar = GregorianCalendar.getInstance(Locale.FRANCE);
        calendar.clear();
        calendar.set(Calendar.WEEK_OF_YEAR, weekOfYear);
        calendar.set(Calendar.YEAR, year);

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        //The getTime() method of the Calendar class returns the Date object based on the specified calendar
        return formatter.format(calendar.getTime());
    }

    //  Get All transactions for current week
    private void GetAllTransactionForCurrentWeek(String Start, String End) {
        // The totals are reset first, so a week without rows leaves zeros rather than the previous
        // week's figures for the PDF.
        WeeklyClosingCreditForNewPDFFormat = 0;
        WeeklyClosingDebitForNewPDFFormat = 0;

        // The bounds are kept as strings of epoch milliseconds because FetchWeeklySummary pastes
        // them straight into SQL and convertMilliToDate parses them.
        GlobalWeekStart = String.valueOf(getDateTime(Start));
        GlobalWeekEnd = String.valueOf(getDateTime(End));

        SQLiteDatabase aDatabase = openOrCreateDatabase("CustomerDB",
                MODE_PRIVATE, null);

        // The range is half-open, from this Monday's midnight up to but not including next
        // Monday's, so each entry falls in exactly one week.
        String execute = String.format("Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where TimeDate >= " + String.valueOf(getDateTime(Start)) + " AND TimeDate < " + String.valueOf(getDateTime(End)) + " ORDER BY TimeDate");

        if(((MyApplication)getApplication()).getGlobalFirmIDSelected() != 0) {
            execute = String.format("Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney" + ((MyApplication)getApplication()).getGlobalFirmIDSelected() + " Where TimeDate >= " + String.valueOf(getDateTime(Start)) + " AND TimeDate < " + String.valueOf(getDateTime(End)) + " ORDER BY TimeDate");
        }

        Cursor aCursor = aDatabase.rawQuery(execute, null);

        // When the week has no entries, nothing is added: the list stays empty and the
        // closing-balance text keeps its old value.
        if (aCursor.getCount() > 0) {
            int totalCredit = 0;
            int totalDebit = 0;

            // First Add Opening Balance for the week
            customerTransactionList.add(
                    GetOpeningBalanceForCurrentMonth(String.valueOf(getDateTime(Start))));

            while (aCursor.moveToNext()) {
                // access values from cursor
                String customerName = aCursor.getString(0);
                Integer transactionAmount = aCursor.getInt(1);
                String transactionDate = aCursor.getString(2);
                Integer transactionType = aCursor.getInt(3);
                String transactionComment = aCursor.getString(4);
                String transactionPreviousBalance = aCursor.getString(5);

                // Any type other than 1 counts as a debit, matching the ELSE branch of the
                // opening-balance SQL.
                if(transactionType == 1) {
                    // Credit
                    totalCredit = totalCredit + transactionAmount;
                }
                else {
                    // Debit
                    totalDebit = totalDebit + transactionAmount;
                }

                // Add Transaction
                CustomerTransaction customerTransaction = new CustomerTransaction(customerName, transactionAmount.toString(), transactionDate, transactionType.toString(), transactionComment, transactionPreviousBalance);

                customerTransactionList.add(customerTransaction);

                // The adapter reads this same list object, so notifying it is enough to show the
                // added row.
                customerTransactionArrayAdapter.notifyDataSetChanged();
            }

            // Add Total Credit and Debit Transaction

            // First Update for Closing
            if(customerTransactionList.get(0).getTransactionCrDr().equals("1")) {
                // The opening row's amount is already positive, with its side held in CrDr, so it
                // joins the matching total. Example: opening credit 500, week credits 300 and
                // debits 200 give totals 800 and 200, closing 600. An opening debit of 100 instead
                // gives 300 and 300, closing 0.
                totalCredit = totalCredit + Integer.valueOf(customerTransactionList.get(0).getTransactionAmount());
            }
            else {
                totalDebit = totalDebit + Integer.valueOf(customerTransactionList.get(0).getTransactionAmount());
            }

            WeeklyClosingCreditForNewPDFFormat = totalCredit;
            WeeklyClosingDebitForNewPDFFormat = totalDebit;

            textViewClosingBalance.setText("Closing Balance : " + String.valueOf(totalCredit) + " - " + String.valueOf(totalDebit) + " = " + String.valueOf(totalCredit - totalDebit));

            // The total row reuses CustomerTransaction: the amount holds total credit, the
            // timestamp slot holds total debit, and CrDr 3 tells the adapter to show both. Its
            // date is next Monday's milliseconds.
            CustomerTransaction customerTransaction = new CustomerTransaction("Total", String.valueOf(totalCredit), String.valueOf(getDateTime(End)), String.valueOf(3), "", String.valueOf(totalDebit));
            customerTransactionList.add(customerTransaction);
            customerTransactionArrayAdapter.notifyDataSetChanged();
        }

        aCursor.close();
        aDatabase.close();
    }

    /**
     * Returns the balance of all entries before date (an epoch-millisecond string) as a positive
     * amount with a side. The SUM adds credits (CrDr 1) and subtracts everything else. Zero or
     * more becomes a credit row; below zero becomes a debit row with the sign dropped, e.g. -250
     * becomes amount 250 with CrDr 2. The row's date is the week start.
     */
    private CustomerTransaction GetOpeningBalanceForCurrentMonth(String date) {
        int previousBalance = 0;

        SQLiteDatabase aDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);

        String execute = String.format("select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney where TimeDate < " + date);

        if(((MyApplication)getApplication()).getGlobalFirmIDSelected() != 0) {
            execute = String.format("select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney" + ((MyApplication)getApplication()).getGlobalFirmIDSelected() + " where TimeDate < " + date);
        }

        Cursor aCursor = aDatabase.rawQuery(execute, null);

        if (aCursor.getCount() > 0) {
            while (aCursor.moveToNext()) {
                previousBalance = aCursor.getInt(0);
            }
        }

        aCursor.close();
        aDatabase.close();

        int CrDr = 0;

        if(previousBalance >= 0) {
            // Credit
            CrDr = 1;
        }
        else  {
            // Debit
            CrDr = 2;
            previousBalance = previousBalance * -1;
        }


        // Create Custom Transaction object
        CustomerTransaction customerTransaction = new CustomerTransaction("Opening Balance", String.valueOf(previousBalance), date, String.valueOf(CrDr), "", "");

        return customerTransaction;
    }

    /**
     * Parses dd/MM/yyyy in the default time zone to epoch milliseconds at that day's midnight. It
     * is the inverse of the formatter in getStartEndOFWeek, so week bounds round-trip through
     * both.
     */
    private long getDateTime(String str_date) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        Date date = null;

        try {
            date = formatter.parse(str_date);
        } catch (ParseException e) {
        }

        return date.getTime();
    }

    /**
     * Gives the day before the given milliseconds as dd/MM/yyyy, which is used as the last day of
     * the displayed week.
     */
    private String getYesterdayDateString(long date) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        return dateFormat.format(yesterday(date));
    }

    private Date yesterday(long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        // Calendar.add carries across months and years, e.g. 01/01/2025 becomes 31/12/2024.
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    //  EXPORT PDF
    public void ExportPDFWeeklySummaryNewFormat() throws FileNotFoundException, DocumentException {
        // The list is null only until a first week has been found, e.g. when the database has no
        // entries yet.
        if(customerTransactionList == null) {
            Toast.makeText(this, "No Data to export!", Toast.LENGTH_SHORT).show();
            return;
        }

        String reportHeader = "Weekly Report";

        // A non-empty firm name replaces the default report title.
        if(!((MyApplication)getApplication()).getGlobalFirmName().isEmpty()) {
            reportHeader = ((MyApplication)getApplication()).getGlobalFirmName();
        }

        //Create time stamp
        String mFileName = "WeeklyReport" + "_" + System.currentTimeMillis();
        // The file goes into an EasyAccounts folder at the external storage root, which is why
        // write permission is checked first. The milliseconds suffix gives every PDF export a new
        // file name.
        File dir = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
        if(!dir.exists())
            dir.mkdirs();
        File file = new File(dir, mFileName+ ".pdf");

        try {
            file.createNewFile();

            Document document = new Document(PageSize.A4);

            PdfWriter.getInstance(document, new FileOutputStream(file));

            document.open();

            // The title is centred in the bold 17-point font, followed by a blank line.
            Paragraph preface = new Paragraph(new Paragraph(reportHeader + "\n\n",catFont));
            preface.setAlignment(Element.ALIGN_CENTER);
            document.add(preface);

            // Main Table context, Declare number of columns = 1
            PdfPTable mainTable = new PdfPTable(1);

            // Set width Percentage
            mainTable.setWidthPercentage(90);

            // Report Type
            mainTable.addCell(AddCell("Report Type : Weekly Report", Element.ALIGN_LEFT, Rectangle.NO_BORDER));

            // Week Range
            mainTable.addCell(AddCell("For Week : " + textViewCurrentDate.getText().toString().trim() + "\n\n", Element.ALIGN_LEFT, Rectangle.NO_BORDER));

            // Inflate main Table to document file
            document.add(mainTable);

            // Create Table And Add to document
            PdfPTable table = createTableForMonthlySummary();
            document.add(table);

            // Create Table for Total
            PdfPTable totalTable = new PdfPTable(1);

            // Set width Percentage
            totalTable.setWidthPercentage(90);

            // These totals include the opening balance, so the closing balance here matches the
            // one on screen.
            totalTable.addCell(AddCell("\n\nTotal Credit : " + String.valueOf(WeeklyClosingCreditForNewPDFFormat), Element.ALIGN_RIGHT, Rectangle.NO_BORDER));
            totalTable.addCell(AddCell("Total Debit : " + String.valueOf(WeeklyClosingDebitForNewPDFFormat), Element.ALIGN_RIGHT, Rectangle.NO_BORDER));
            totalTable.addCell(AddCell("Closing Balance : " + String.valueOf(WeeklyClosingCreditForNewPDFFormat - WeeklyClosingDebitForNewPDFFormat), Element.ALIGN_RIGHT, Rectangle.NO_BORDER));

            // Inflate total Table to document file
            document.add(totalTable);

            // Closing the document finishes writing the file; this has to happen before the file
            // is shared.
            document.close();

            Toast.makeText(this, "PDF Exported at " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();

            // Share Intent
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);

            if (Build.VERSION.SDK_INT < 24) {
                share.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(file));
            } else {
                share.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(this,
                                "com.FenbeTor.user.EasyAccounts.fileprovider",
                                file));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // The wildcard type lets any app that handles ACTION_SEND appear in the chooser.
            share.setType("*/*");

            startActivity(Intent.createChooser(share, "Share PDF Report using"));
        }
        catch (Exception e) {
            // This catch covers every step above, from creating the file to starting the chooser,
            // and reports the message in a toast.
            Toast.makeText(getApplicationContext(), "Can not export to PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // Create Cell
    private PdfPCell AddCell(String name, int align, int requiredValue) {
        // Builds a padded cell; requiredValue is a Rectangle border constant such as NO_BORDER or
        // BOTTOM.
        PdfPCell cell = new PdfPCell(new Phrase(name));
        cell.setPadding(3);
        cell.setBorder(requiredValue);
        cell.setHorizontalAlignment(align);
        return cell;
    }

    /**
     * Builds the five-column entry table from customerTransactionList, which must end with the
     * total row. The loop stops before the last element, and the closing row reads the totals from
     * it. Numbering starts at 1 with the opening balance, so the first real entry is 2.).
     */
    private PdfPTable createTableForMonthlySummary() throws DocumentException {
        // a table with five columns
        PdfPTable table = new PdfPTable(5);

        table.setWidthPercentage(90);

        // Set Column Width
        float[] columnWidth = new float[] {1f, 2f, 5f, 2f, 2f};
        // Relative widths of 1:2:5:2:2 give the detail column five twelfths of the table.
        table.setWidths(columnWidth);

        table.addCell(AddCell("", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        table.addCell(AddCell("Date", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        table.addCell(AddCell("Detail", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        table.addCell(AddCell("Credit", Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        table.addCell(AddCell("Debit", Element.ALIGN_RIGHT, Rectangle.BOTTOM));

        // The first row is marked as a header, which repeats on each page if the table breaks.
        table.setHeaderRows(1);

        for(int i = 0  ; i < (customerTransactionList.size() - 1) ; i++) {
            CustomerTransaction customerTransaction = customerTransactionList.get(i);

            // Set Transaction Name
            String customerName = customerTransaction.getTransactionCustomerName();

            // Set Transaction Amount
            String amount = customerTransaction.getTransactionAmount();

            // Set Transaction Date
            String date = convertMilliToDate(customerTransaction.getTransactionTimeDate());

            // Credit/Debit Division
            Integer CreditDebit = Integer.valueOf(customerTransaction.getTransactionCrDr());

            // Here Comment is also set inside the name
            String comment = customerTransaction.getTransactionComment();

            String Credit = "";
            String Debit = "";

            // Only type 1 goes to credit; a debit opening row and every other value land in the
            // debit column.
            if(CreditDebit == 1) {
                // Credit
                Credit = String.valueOf(amount);
                Debit = "";
            }
            else {
                Debit = String.valueOf(amount);
                Credit = "";
            }

            // The opening row takes its date from GlobalWeekStart, the Monday of the week.
            if(i == 0) {
                // Set Sequence No
                table.addCell(AddCell(String.valueOf(i+1) + ".)", Element.ALIGN_LEFT, Rectangle.BOTTOM));

                // Set Date
                table.addCell(AddCell(convertMilliToDate(GlobalWeekStart), Element.ALIGN_LEFT, Rectangle.BOTTOM));

                table.addCell(AddCell(customerName + "\n"  + comment, Element.ALIGN_LEFT, Rectangle.BOTTOM));
                table.addCell(AddCell(Credit, Element.ALIGN_RIGHT, Rectangle.BOTTOM));
                table.addCell(AddCell(Debit, Element.ALIGN_RIGHT, Rectangle.BOTTOM));
            }
            else {
                // Set Sequence No
                table.addCell(AddCell(String.valueOf(i+1) + ".)", Element.ALIGN_LEFT, Rectangle.BOTTOM));

                // Set Date
                table.addCell(AddCell(date, Element.ALIGN_LEFT, Rectangle.BOTTOM));

                table.addCell(AddCell(customerName + "\n"  + comment, Element.ALIGN_LEFT, Rectangle.BOTTOM));
                table.addCell(AddCell(Credit, Element.ALIGN_RIGHT, Rectangle.BOTTOM));
                table.addCell(AddCell(Debit, Element.ALIGN_RIGHT, Rectangle.BOTTOM));
            }
        }

        table.addCell(AddCell("", Element.ALIGN_LEFT, Rectangle.BOTTOM));

        // Set Date
        table.addCell(AddCell("", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        // Add Total
        table.addCell(AddCell("Total", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        // Set Total CREDIT
        table.addCell(AddCell(customerTransactionList.get(customerTransactionList.size() - 1).getTransactionAmount(), Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        // Set Total DEBIT
        table.addCell(AddCell(customerTransactionList.get(customerTransactionList.size() - 1).getTransactionTimeStamp(), Element.ALIGN_RIGHT, Rectangle.BOTTOM));

        return table;
    }

    // EXPORT EXCEL
    private void ExportCSV() {
        if(customerTransactionList == null) {
            Toast.makeText(this, "No Data to export!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Headers
        String[] HeaderFields = {"Summary For " + textViewCurrentDate.getText().toString().trim()};
        // Empty
        String[] newLine = {""};
        // There are six columns, one more than the PDF, because the name and detail are kept in
        // separate cells here.
        String[] newRow = {"", "Date", "Name", "Detail", "Credit", "Debit"};

        // The file name comes from the displayed range, e.g. Summary_13-05-2024 to 19-05-2024.csv.
        // Exporting the same week again reuses that file: createNewFile leaves an existing file in
        // place, and FileWriter truncates it.
        String mFileName = "Summary" + "_" + textViewCurrentDate.getText().toString().trim();

        File dir = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
        if(!dir.exists())
            dir.mkdirs();
        File file = new File(dir, mFileName+ ".csv");

        try {
            file.createNewFile();

            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));

            // Write Headers
            csvWrite.writeNext(HeaderFields);

            // New Line
            csvWrite.writeNext(newLine);

            // New Row
            csvWrite.writeNext(newRow);

            // This is the same traversal as the PDF table: every row except the last (total) row.
            for(int i = 0  ; i < (customerTransactionList.size() - 1) ; i++) {
                CustomerTransaction customerTransaction = customerTransactionList.get(i);

                // Set Transaction Name
                String customerName = customerTransaction.getTransactionCustomerName();

                // Set Transaction Amount
                String amount = customerTransaction.getTransactionAmount();

                // Set Transaction Date
                String date = convertMilliToDateCSV(customerTransaction.getTransactionTimeDate());

                // Credit/Debit Division
                Integer CreditDebit = Integer.valueOf(customerTransaction.getTransactionCrDr());

                String comment = customerTransaction.getTransactionComment();

                String Credit = "";
                String Debit = "";

                if(CreditDebit == 1) {
                    // Credit
                    Credit = String.valueOf(amount);
                    Debit = "";
                }
                else {
                    Debit = String.valueOf(amount);
                    Credit = "";
                }

                // Numbering uses i, so with the unnumbered opening row at index 0 the entries run
                // from 1, unlike the PDF's i + 1.
                if(i == 0) {
                    // Opening balance row without sequence no and date
                    String[] data = { "", "", customerName, comment, Credit, Debit};

                    csvWrite.writeNext(data);
                }
                else {
                    // Set Sequence No
                    String[] data = { String.valueOf(i), date, customerName, comment, Credit, Debit};

                    csvWrite.writeNext(data);
                }
            }

            // Add Total
            String[] totalRow = { "",  "", "", "Total", customerTransactionList.get(customerTransactionList.size() - 1).getTransactionAmount(), customerTransactionList.get(customerTransactionList.size() - 1).getTransactionTimeStamp()};
            // The total row puts the credit and debit totals from the last list element under the
            // Credit and Debit columns.
            csvWrite.writeNext(totalRow);

            // Closing writes out the buffered rows before the file is shared.
            csvWrite.close();

            Toast.makeText(getApplicationContext(), "CSV report exported to : " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

            // Share Intent
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);

            if (Build.VERSION.SDK_INT < 24) {
                share.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(file));
            } else {
                share.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(this,
                                "com.FenbeTor.user.EasyAccounts.fileprovider",
                                file));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            share.setType("*/*");

            startActivity(Intent.createChooser(share, "Share Excel Report using"));
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Can not export to csv : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the permission request is interrupted, hence the length
        // check before reading the first result.
        switch (requestCode) {
            case WRITE_REQUEST_CODE_ExportExcel: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Permission granted
                    ExportCSV();
                } else {
                    //permission denied, disable functionality dependent on this permission.
                    Toast.makeText(getApplicationContext(), "File can not be exported." , Toast.LENGTH_LONG).show();
                }
                break;
            }

            case WRITE_REQUEST_CODE_ExportPdf: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Permission granted
                    try {
                        ExportPDFWeeklySummaryNewFormat();
                    } catch (FileNotFoundException e) {
                        Toast.makeText(this, "File Not Found Error!", Toast.LENGTH_SHORT).show();
                    } catch (DocumentException e) {
                        Toast.makeText(this, "Doc Error!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //permission denied, disable functionality dependent on this permission.
                    Toast.makeText(getApplicationContext(), "File can not be exported." , Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Long date form for the CSV, with the full month name in the default locale, e.g. 15 May 2024
     * in English.
     */
    public String convertMilliToDateCSV(String millis) {
        String timeFormat = "dd MMMM yyyy";
        DateFormat simple = new SimpleDateFormat(timeFormat);

        long timeMillis = Long.parseLong(millis);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);

        String result = simple.format(calendar.getTime());

        return result;
    }
}
