/*
 * Shows an accounts summary screen with three views chosen from the bottom navigation. The first
 * is per-party net balances, a trial balance. The other two are month-by-month and day-by-day
 * transaction lists. All three are read from a per-firm SQLite table of credit and debit entries
 * and can be exported as CSV or PDF and shared. The trial view comes from FetchAllDetail, which
 * can be narrowed by a month or comment picked in a dialog. The period views go through
 * FetchMonthlySummary, which finds the period, and GetAllTransactionForCurrentMonth, which loads
 * it between an opening-balance row and a total row. Exports read the lists, totals and bounds
 * left in fields by whichever view loaded last. Each export asks for storage permission with its
 * own request code and resumes in onRequestPermissionsResult.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.content.Context;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.google.android.material.bottomnavigation.BottomNavigationView;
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

/**
 * The activity is its own click listener for the export, filter and Prev/Next buttons. onClick
 * tells them apart by comparing the clicked view with each button field.
 */
public class Summery extends AppCompatActivity implements View.OnClickListener{

    private TextView mTextMessage;
    private AdView mAdView;
    private ListView mSummeryList;
    private TextView textViewTotalCr,textViewTotalDr;
    private TextView textviewClosing;
    private TextView textViewClosingBalanceTrial;
    /**
     * Rows of the trial view: one per party holding its net balance, then a last entry flagged as
     * the total. That entry's own balance is 0, and its cells are filled from TotalCrBalance and
     * TotalDrBalance instead.
     */
    List<PartySummery> mPartySummeryList;

    /**
     * Rebuilt with a fresh list on every FetchAllDetail call, so each rebuild starts from an empty
     * list.
     */
    ArrayAdapter<PartySummery> arrayAdapter;
    /**
     * Backs the monthly or daily list. It is replaced with a new adapter each time
     * FetchMonthlySummary finds a period.
     */
    ArrayAdapter<CustomerTransaction> customerTransactionArrayAdapter;
    /**
     * Period rows in display order: opening balance first, then the period's entries by TimeDate,
     * then a total row whose CrDr is 3 and whose TimeStamp field carries the debit sum. It stays
     * null until a period view finds data, and both period exports test for that.
     */
    List<CustomerTransaction> customerTransactionList;


    /**
     * Sum of the positive party balances in the trial view, rebuilt from zero by each
     * FetchAllDetail.
     */
    int TotalCrBalance = 0;
    /**
     * Sum of the zero-or-negative party balances, kept negative and sign-flipped only for display.
     * For example, balances 500, -200 and 0 give 500 and -200, shown as credit 500, debit 200 and
     * closing balance 300.
     */
    int TotalDrBalance = 0;

    /**
     * Bounds of the period on screen in epoch milliseconds, set by
     * GetAllTransactionForCurrentMonth. Prev looks for entries before the start and Next for
     * entries after the end. FetchAllDetail empties both.
     */
    String GlobalMonthStart = "";
    String GlobalMonthEnd = "";

    /**
     * Direction of the last Prev or Next tap. FetchMonthlySummary reads it only when it is given a
     * non-empty bound.
     */
    boolean isNext = false,isPrev = false;
    /**
     * True while the daily view is chosen. It picks the period range, the button label format, the
     * PDF title and the file name, so it must be set before FetchMonthlySummary runs.
     */
    boolean isDailyReporting = false;

    /**
     * Containers for the trial view and the period view; each fetch method shows its own container
     * and hides the other.
     */
    private LinearLayout Summary;
    private LinearLayout MonthlySummary;

    Button buttonPrevMonth,buttonNextMonth,buttonCurrentMonth,buttonTrialExcel,buttonTrialPDF;
    ImageButton imageButtonExportMonthlySummary,imageButtonExportMonthlySummaryPDF,imageButtonFilterTrialMonth,imageButtonFilterByComments;
    TextView textViewTotalTrial,textViewOrgNameSummary,textViewOrgNameSummary1;
    LinearLayout linearLayoutExcelPDFBtn;
    LinearLayout linearLayoutParentList;
    LinearLayout linearLayoutPrevNextButtons;
    LinearLayout linearLayoutTrialExportButtons;
    /**
     * MonthlyListForTrial and MonthlyTransactionDateStampListForTrial are index-aligned: the first
     * holds the label shown in the month dialog, the second the TimeDate used as that month's
     * cut-off. CommentsList holds the digit-stripped comments offered by the comment filter.
     */
    ArrayList<String> MonthlyListForTrial,CommentsList,MonthlyTransactionDateStampListForTrial;
    /**
     * Trial filters. The month cut-off applies only when EndMonthForTrial is true and
     * MonthEndDateForTrial is non-empty, and MonthEndLabelForTrial names it in labels and PDFs.
     * CommentForTrial applies whenever it is non-empty, and both filters can be active together.
     */
    boolean EndMonthForTrial=false;
    String MonthEndDateForTrial="",MonthEndLabelForTrial="",CommentForTrial="";

    /**
     * Credit and debit totals of the loaded period, opening balance included, kept for the period
     * PDF footer. They are reset to zero at the start of each period load.
     */
    int MonthlyClosingCreditForNewPDFFormat = 0;
    int MonthlyClosingDebitForNewPDFFormat = 0;

    /**
     * One request code per export, so onRequestPermissionsResult can resume exactly the export
     * that asked for permission.
     */
    protected static final int WRITE_REQUEST_CODE_ExportExcel = 1;
    protected static final int WRITE_REQUEST_CODE_ExportPdf = 2;
    protected static final int WRITE_REQUEST_CODE_ExportPdfTrial = 3;
    protected static final int WRITE_REQUEST_CODE_ExportExcelTrial = 4;
    /**
     * Toast text shown before every storage permission request.
     */
    protected static final String RequestExportPermission = "This App needs to access your external storage to Export File.";


    private ListView listViewMonthlySummary;

    /**
     * Switches views from the bottom navigation. Monthly and daily both pass an empty bound, so
     * each starts again from the newest entry.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // Clears the daily flag so that a later period export is titled as monthly
                    // unless daily is chosen again.
                    isDailyReporting = false;
                    FetchAllDetail();
                    return true;
                case R.id.navigation_monthly:
                    isDailyReporting = false;
                    FetchMonthlySummary("");
                    return true;
                case R.id.navigation_daily:
                    // Set before the fetch because FetchMonthlySummary reads it to pick a one-day
                    // range and a dd-MM-yyyy label.
                    isDailyReporting = true;
                    FetchMonthlySummary("");
                    return true;
            }
            // An unknown item returns false, which tells the navigation view not to show it as
            // selected.
            return false;
        }
    };

    /**
     * Binds the views and fills the month and comment lists once for the filter dialogs. It then
     * either shows a report to share or opens on the trial view, and wires the list and button
     * listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summery);

        mTextMessage = (TextView) findViewById(R.id.message);
        listViewMonthlySummary = (ListView) findViewById(R.id.lvMonthlySummary);
        mSummeryList = (ListView) findViewById(R.id.lvSummeryView);
        textViewTotalCr = (TextView) findViewById(R.id.tvTotalCrSummary);
        textViewTotalDr = (TextView) findViewById(R.id.tvTotalDrSummary);
        textviewClosing = (TextView) findViewById(R.id.tvMonthlyClosing);
        Summary = (LinearLayout) findViewById(R.id.llParent);
        MonthlySummary = (LinearLayout) findViewById(R.id.llParentMonthly);

        buttonCurrentMonth = (Button) findViewById(R.id.btnCurrentMonthSummaryMonthly);
        buttonPrevMonth = (Button) findViewById(R.id.btnPrevMonthSummaryMonthly);
        buttonNextMonth = (Button) findViewById(R.id.btnNextMonthSummaryMonthly);
        imageButtonExportMonthlySummary = (ImageButton) findViewById(R.id.ibMonthlySummaryExport);
        imageButtonExportMonthlySummaryPDF = (ImageButton) findViewById(R.id.ibMonthlySummaryExportPDF);
        linearLayoutParentList = (LinearLayout) findViewById(R.id.llSummaryMonthlyList);
        linearLayoutPrevNextButtons = (LinearLayout) findViewById(R.id.llPrevNextButtons);
        linearLayoutExcelPDFBtn = (LinearLayout) findViewById(R.id.llExcelPDFBtn);
        linearLayoutTrialExportButtons = (LinearLayout) findViewById(R.id.llExportButtonsPDFExcel);
        buttonTrialExcel = (Button) findViewById(R.id.btnTrialExcel);
        buttonTrialPDF = (Button) findViewById(R.id.btnTrialPDF);
        imageButtonFilterTrialMonth = (ImageButton) findViewById(R.id.ibFilterTrialMonth);
        textViewTotalTrial = (TextView) findViewById(R.id.tvTotalTrial);
        textViewClosingBalanceTrial = (TextView) findViewById(R.id.tvClosingBalanceTrialSummary);
        imageButtonFilterByComments = (ImageButton) findViewById(R.id.ibFilterByComments);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        textViewOrgNameSummary = (TextView) findViewById(R.id.tvOrgHeaderSummary);
        textViewOrgNameSummary1 = (TextView) findViewById(R.id.tvOrgHeaderSummary1);
        // When the application holds a firm name, it heads both the trial and the period
        // containers; otherwise both header views are hidden.
        if(!((MyApplication) this.getApplication()).getGlobalFirmName().isEmpty()) {
            textViewOrgNameSummary.setText(((MyApplication) this.getApplication()).getGlobalFirmName());
            textViewOrgNameSummary1.setText(((MyApplication) this.getApplication()).getGlobalFirmName());
        }
        else
        {
            textViewOrgNameSummary.setVisibility(View.GONE);
            textViewOrgNameSummary1.setVisibility(View.GONE);
        }
        // The month lists must exist before FetchDistinctMonths and CommentsList before
        // FetchDistinctComments, since both only append. Neither is refilled later in this screen,
        // so entries added elsewhere appear after a restart.
        MonthlyListForTrial = new ArrayList<>();
        MonthlyTransactionDateStampListForTrial = new ArrayList<>();
        FetchDistinctMonths();
        CommentsList = new ArrayList<>();
        FetchDistinctComments();


        // A SharePdf extra, as set by RefreshForPDf, means the screen was restarted to share that
        // file. The period view is loaded and a send chooser opens for the file in the
        // EasyAccounts folder; without the extra the trial view is shown.
        String filename = getIntent().getStringExtra("SharePdf");
        if(filename != null && !filename.isEmpty()) {

            FetchMonthlySummary("");

            File dir = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");

            File file = new File(dir, getIntent().getStringExtra("SharePdf"));
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // Below Android N a file Uri is attached directly. From N on, file Uris may not be
            // passed to other apps, so a FileProvider content Uri with a read grant is used. Every
            // share in this class follows the same pattern.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(Summery.this, "com.FenbeTor.user.EasyAccounts.fileprovider", file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // The wildcard type lets any app that accepts a stream appear in the chooser.
            intent.setType("*/*");
            startActivity(Intent.createChooser(intent, "Share PDF Report using"));
        }
        else {
            FetchAllDetail();
        }
        // Users without premium get an ad request. Premium users get the ad view made invisible
        // and shrunk, and any exception in this block only shows a toast.
        mAdView = (AdView) findViewById(R.id.adView);
        try {
            if (!((MyApplication) this.getApplication()).isGlobalPremiumUser()) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(getResources().getString(R.string.test_device))
                        .build();
                mAdView.loadAd(adRequest);
            } else {
                mAdView.setVisibility(View.INVISIBLE);
                // Gets the layout params that will allow you to resize the layout
                ViewGroup.LayoutParams params = mAdView.getLayoutParams();
                // Shrinks the height to a single pixel
                params.height = 1;
                mAdView.setLayoutParams(params);
            }
        }
        catch(Exception ex){
            Toast.makeText(this,"Summary!!",Toast.LENGTH_SHORT).show();
        }

        // Tapping a party opens its detail screen with the party name in the Name extra. The
        // application's lite-mode flag decides whether the lite or the full screen opens.
        // CLEAR_TOP followed by finish replaces this screen rather than stacking another copy.
        mSummeryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is always the Total row added by FetchAllDetail, so it has no
                // party to open and only shows a toast.
                if(position==mPartySummeryList.size()-1){
                    Toast.makeText(Summery.this,"Total",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if(((MyApplication) Summery.this.getApplication()).isGlobalLiteMode()) {
                        Intent myIntent = new Intent(Summery.this, Main2LiteActivity.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        myIntent.putExtra("Name", mPartySummeryList.get(position).getPartyName());
                        startActivity(myIntent);
                        finish();
                    }
                    else {
                        Intent myIntent = new Intent(Summery.this, Main2Activity.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        myIntent.putExtra("Name", mPartySummeryList.get(position).getPartyName());
                        startActivity(myIntent);
                        finish();
                    }
                }
            }
        });


        // The current-month button gets no listener; it only displays the period label, which the
        // CSV and PDF exports also read back.
        buttonPrevMonth.setOnClickListener(this);
        buttonNextMonth.setOnClickListener(this);
        imageButtonExportMonthlySummary.setOnClickListener(this);
        imageButtonExportMonthlySummaryPDF.setOnClickListener(this);
        buttonTrialExcel.setOnClickListener(this);
        buttonTrialPDF.setOnClickListener(this);
        imageButtonFilterTrialMonth.setOnClickListener(this);
        imageButtonFilterByComments.setOnClickListener(this);
    }

    /**
     * Builds the trial view: one row per party with the net of its entries, then a Total row. The
     * optional month cut-off and comment filter narrow the entries. Totals and period bounds are
     * reset first, because both accumulate and are read by the exports and the Prev/Next buttons.
     */
    private void FetchAllDetail()
    {
        Summary.setVisibility(View.VISIBLE);
        MonthlySummary.setVisibility(View.GONE);
        linearLayoutTrialExportButtons.setVisibility(View.VISIBLE);
        TotalCrBalance = 0;
        TotalDrBalance = 0;
        GlobalMonthStart = "";
        GlobalMonthEnd = "";
        // A new list each call, so re-running after a filter change never keeps rows from the last
        // query.
        mPartySummeryList = new LinkedList<PartySummery>();

        // Each row splits the balance into credit or debit by sign, so -300 shows as 300 under
        // debit. The Total row instead shows the accumulated totals, with the debit total negated
        // to read positive, on a highlighted background.
        arrayAdapter = new ArrayAdapter<PartySummery>(
                this,
                R.layout.summery_list,
                mPartySummeryList){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Views are recycled, so the background and both columns are set on every call,
                // including blanking the unused column.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(
                            R.layout.summery_list,parent,false);
                }
                PartySummery mPartySummery = mPartySummeryList
                        .get(position);

                ((TextView) convertView.findViewById(R.id.SummeryPartyDetail))
                        .setText(mPartySummery.getPartyName());


                ((TextView) convertView.findViewById(R.id.SummeryBalance))
                        .setText(String.valueOf(mPartySummery.getPartyBalance()));
                // The Total row is recognised by its flag, not by its position or name.
                if(mPartySummery.isTotal()) {
                    convertView.setBackgroundColor(Color.parseColor("#43C5A5"));
                    ((TextView) convertView.findViewById(R.id.SummeryBalanceCr))
                            .setText(String.valueOf(TotalCrBalance));
                    ((TextView) convertView.findViewById(R.id.SummeryBalanceDr))
                            .setText(String.valueOf(TotalDrBalance * -1));
                }
                else
                {
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                    if(mPartySummery.getPartyBalance() >= 0)
                    {
                        ((TextView) convertView.findViewById(R.id.SummeryBalanceCr))
                                .setText(String.valueOf(mPartySummery.getPartyBalance()));
                        ((TextView) convertView.findViewById(R.id.SummeryBalanceDr))
                                .setText("");
                    }
                    else
                    {
                        ((TextView) convertView.findViewById(R.id.SummeryBalanceCr))
                                .setText("");
                        ((TextView) convertView.findViewById(R.id.SummeryBalanceDr))
                                .setText(String.valueOf(mPartySummery.getPartyBalance()*-1));
                    }
                }
                return convertView;
            }

        };
        mSummeryList.setAdapter(arrayAdapter);

        // Firm ID 0 reads the CreditDebitMoney table, and any other ID reads a table with the ID
        // appended to that name. The table is created when missing, so a new firm gives an empty
        // result rather than a query error.
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        String fetchCustomerSQLQuery = "";
        if(((MyApplication) this.getApplication()).getGlobalFirmIDSelected()==0) {
            db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            // Credits (CrDr 1) add and every other CrDr subtracts. For example, a party with
            // credits of 1000 and debits of 400 nets 600. Grouping by Username gives one row per
            // party in name order.
            fetchCustomerSQLQuery = "Select Distinct Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney Group By Username ORDER BY Username ";
            // The month cut-off keeps entries up to and including the chosen month's stored
            // TimeDate. FetchDistinctMonths collects that value as the newest entry of the month.
            if(EndMonthForTrial && !MonthEndDateForTrial.isEmpty())
            {
                fetchCustomerSQLQuery = "Select Distinct Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney WHERE TimeDate <= "+MonthEndDateForTrial+" Group By Username ORDER BY Username ";
            }
        }
        else
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+"(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            fetchCustomerSQLQuery = "Select Distinct Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" Group By Username ORDER BY Username ";
            if(EndMonthForTrial && !MonthEndDateForTrial.isEmpty())
            {
                fetchCustomerSQLQuery = "Select Distinct Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" WHERE TimeDate <= "+MonthEndDateForTrial+" Group By Username ORDER BY Username ";
            }
        }

        // With a comment picked in ShowCommentsListView, only entries whose comment holds it are
        // summed.
        String[] commentArgs = null;
        if(!CommentForTrial.isEmpty())
        {
            // Splices the comment condition in front of Group By, as AND when a month WHERE is
            // already present and as WHERE otherwise. For example, with a cut-off the query reads
            // WHERE TimeDate <= x AND Comment LIKE ? Group By. The bound %rent% then matches rent
            // anywhere in a comment.
            fetchCustomerSQLQuery = fetchCustomerSQLQuery.replace(" Group By", (fetchCustomerSQLQuery.contains(" WHERE ") ? " AND" : " WHERE")+" Comment LIKE ? Group By");
            commentArgs = new String[]{"%"+CommentForTrial+"%"};
        }
        Cursor resultSet = db.rawQuery(fetchCustomerSQLQuery, commentArgs);

        // With no rows nothing is added, not even a Total row. The list stays empty,
        // ExportCSVTrialBalance treats it as no data, and the total labels keep their earlier
        // text.
        if (resultSet.getCount() != 0) {

            while (resultSet.moveToNext()) {

                PartySummery mPartySummery = new PartySummery(
                        resultSet.getString(0),
                        resultSet.getInt(1),
                        false);
                mPartySummeryList.add(mPartySummery);
                // A zero balance falls to the debit branch and adds nothing there.
                if(resultSet.getInt(1)>0)
                {
                    TotalCrBalance+=resultSet.getInt(1);
                }
                else
                {
                    TotalDrBalance+=resultSet.getInt(1);
                }
                // The adapter is refreshed per row, so the list fills as the cursor is read.
                arrayAdapter.notifyDataSetChanged();
            }

            // The Total row is always added last. The item click listener, the CSV loop bound and
            // the PDF table all rely on that.
            PartySummery mPartySummery = new PartySummery(
                    "Total",
                    0,
                    true);
                mPartySummeryList.add(mPartySummery);
                arrayAdapter.notifyDataSetChanged();


            textViewTotalCr.setText(String.valueOf(TotalCrBalance));
            textViewTotalDr.setText(String.valueOf(TotalDrBalance*-1));
            // The labels name the month when the cut-off is active. The closing balance is credits
            // plus the negative debit total; for example, 500 plus -200 gives 300.
            if(!MonthEndDateForTrial.isEmpty() && EndMonthForTrial)
            {
                textViewTotalTrial.setText("Closing As Of "+MonthEndLabelForTrial);
                textViewClosingBalanceTrial.setText("Closing Balance As of "+MonthEndLabelForTrial+" : "+String.valueOf(TotalCrBalance+TotalDrBalance));

            }
            else {
                textViewTotalTrial.setText("Total");
                textViewClosingBalanceTrial.setText("Closing Balance : "+String.valueOf(TotalCrBalance + TotalDrBalance));
            }
        }
        resultSet.close();
    }



    /**
     * Each export first checks write permission. When permission is missing, it shows the
     * explanation toast and requests permission with that export's code, and the export runs later
     * from onRequestPermissionsResult. When permission is granted, the export runs at once.
     */
    @Override
    public void onClick(View v) {
        if(v==buttonTrialExcel)
        {
            // Checks for write permission to external storage, where every export places its file.
            if (ContextCompat.checkSelfPermission(Summery.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(Summery.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();

                    ActivityCompat.requestPermissions(Summery.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportExcelTrial);

                } else {
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();

                    ActivityCompat.requestPermissions(Summery.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportExcelTrial);
                }
            } else {
                ExportCSVTrialBalance();
            }
        }
        else if(v==buttonTrialPDF)
        {
            if (ContextCompat.checkSelfPermission(Summery.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(Summery.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();

                    ActivityCompat.requestPermissions(Summery.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportPdfTrial);

                } else {
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();

                    ActivityCompat.requestPermissions(Summery.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportPdfTrial);
                }
            } else {
                // PDF exports declare file and document exceptions. These are turned into short
                // toasts here, and the same mapping is repeated in onRequestPermissionsResult.
                try {
                    ExportPDFTrialNewFormat();
                }
                catch(FileNotFoundException fe)
                {
                    Toast.makeText(this,"File Not Found Error!",Toast.LENGTH_SHORT).show();
                }
                catch(DocumentException de)
                {
                    Toast.makeText(this,"Doc Error",Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if(v==buttonPrevMonth) {
            // Prev passes the current period start, so the next fetch looks for the newest entry
            // before it.
            isPrev = true;
            isNext = false;
            FetchMonthlySummary(GlobalMonthStart);
        }
        else if(v==buttonNextMonth) {
            // Next passes the current period end, so the next fetch looks for the oldest entry
            // after it.
            isPrev = false;
            isNext = true;
            FetchMonthlySummary(GlobalMonthEnd);
        }
        else if(v == imageButtonExportMonthlySummary)
        {
            if (ContextCompat.checkSelfPermission(Summery.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(Summery.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();

                    ActivityCompat.requestPermissions(Summery.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportExcel);

                } else {
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();

                    ActivityCompat.requestPermissions(Summery.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportExcel);
                }
            } else {
                ExportCSV();

            }
        }
        else if(v == imageButtonExportMonthlySummaryPDF)
        {
            if (ContextCompat.checkSelfPermission(Summery.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(Summery.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();

                    ActivityCompat.requestPermissions(Summery.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportPdf);

                } else {
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();

                    ActivityCompat.requestPermissions(Summery.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE_ExportPdf);
                }
            } else {
                try {

                    ExportPDFMonthlySummaryNewFormat();
                }
                catch(FileNotFoundException fe)
                {
                    Toast.makeText(this,"File Not Found Error!",Toast.LENGTH_SHORT).show();
                }
                catch(DocumentException de)
                {
                    Toast.makeText(this,"Doc Error!",Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if(v == imageButtonFilterTrialMonth)
        {
            // Both filter dialogs rebuild the trial view themselves when an item is chosen.
            ShowMonthListView();
        }
        else if(v == imageButtonFilterByComments)
        {
            ShowCommentsListView();
        }
    }

    /**
     * Resumes the export that matches the request code when the first result is granted. A denied
     * request shows only a toast, and a cancelled one gives an empty result array.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only the first result is checked, because each request names a single permission.
            case WRITE_REQUEST_CODE_ExportExcel: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ExportCSV();
                } else {
                    Toast.makeText(getApplicationContext(), "File can not be exported.", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case WRITE_REQUEST_CODE_ExportPdf: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try{
                        ExportPDFMonthlySummaryNewFormat();
                    }
                    catch(FileNotFoundException fe)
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
            case WRITE_REQUEST_CODE_ExportPdfTrial: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try{
                        ExportPDFTrialNewFormat();
                    }
                    catch(FileNotFoundException fe)
                    {
                        Toast.makeText(this,"File Not Found Error!",Toast.LENGTH_SHORT).show();
                    }
                    catch(DocumentException de)
                    {
                        Toast.makeText(this,"Doc Error!",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Grant Permission to proceed!", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case WRITE_REQUEST_CODE_ExportExcelTrial: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ExportCSVTrialBalance();

                } else {
                    Toast.makeText(getApplicationContext(), "Please Grant Permission to proceed!", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }


    /**
     * Shows the period view by finding one anchor entry. With an empty bound this is the newest
     * entry overall; otherwise it is the newest entry before the bound or the oldest after it,
     * depending on isPrev and isNext. The anchor's day or month becomes the period, and
     * GetAllTransactionForCurrentMonth loads its entries.
     */
    private void FetchMonthlySummary(String MonthStartTime)
    {
        // Opening the monthly or daily view clears any trial month or comment filter, so the next
        // FetchAllDetail shows full balances again.
        EndMonthForTrial = false;
        MonthEndDateForTrial = "";
        CommentForTrial = "";
        // Switches containers and hides the trial export buttons, which act only on the trial
        // view.
        Summary.setVisibility(View.GONE);
        MonthlySummary.setVisibility(View.VISIBLE);
        linearLayoutTrialExportButtons.setVisibility(View.GONE);

        // Creates the firm's table when missing, as FetchAllDetail does, so the lookup below
        // cannot fail on a new firm.
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        String customerDetailSQLQuery = "";
        if(((MyApplication) this.getApplication()).getGlobalFirmIDSelected()==0) {
            db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        }
        else
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+"(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        }

        // With an empty bound the direction flags are ignored and the newest entry is used.
        if(MonthStartTime.isEmpty()) {
            if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
                customerDetailSQLQuery = "Select TimeDate from CreditDebitMoney ORDER BY TimeDate DESC LIMIT 1";
            } else {
                customerDetailSQLQuery = "Select TimeDate from CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " ORDER BY TimeDate DESC LIMIT 1";
            }
        }
        else {
            if (isPrev) {
                if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
                    customerDetailSQLQuery = "Select TimeDate from CreditDebitMoney WHERE TimeDate < " + MonthStartTime + " ORDER BY TimeDate DESC LIMIT 1";
                } else {
                    customerDetailSQLQuery = "Select TimeDate from CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " WHERE TimeDate < " + MonthStartTime + " ORDER BY TimeDate DESC LIMIT 1";
                }
            }
            else if(isNext)
            {
                // The ascending order with LIMIT 1 picks the earliest entry after the bound, which
                // skips any empty months in between.
                if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
                    customerDetailSQLQuery = "Select TimeDate from CreditDebitMoney WHERE TimeDate > " + MonthStartTime + " ORDER BY TimeDate LIMIT 1";
                } else {
                    customerDetailSQLQuery = "Select TimeDate from CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " WHERE TimeDate > " + MonthStartTime + " ORDER BY TimeDate LIMIT 1";
                }
            }
        }

        // With LIMIT 1 the cursor has at most one row, so the loop below runs once. No row means
        // no entry in that direction, and the screen keeps its previous period.
        Cursor resultSet = db.rawQuery(customerDetailSQLQuery, null);

        if (resultSet.getCount() != 0) {

            // A fresh list and adapter for each period found, so the old period's rows are dropped
            // before the new ones are added.
            customerTransactionList = new LinkedList<CustomerTransaction>();

            customerTransactionArrayAdapter = new ArrayAdapter<CustomerTransaction>(
                    this,
                    R.layout.transaction_list_item,
                    customerTransactionList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(
                                R.layout.transaction_list_item, parent, false);
                    }

                    CustomerTransaction customerTransaction = customerTransactionList.get(position);

                    // A non-empty comment goes on a second line under the party name.
                    if (!customerTransaction.getTransactionComment().isEmpty()) {
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemComment)).setText(customerTransaction.getTransactionCustomerName() + "\n" + customerTransaction.getTransactionComment());
                    } else {
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemComment)).setText(customerTransaction.getTransactionCustomerName());
                    }
                    // CrDr 1 fills the credit column and 2 the debit column. 3 marks the Total
                    // row: it shows the credit sum, and under debit the debit sum carried in the
                    // TimeStamp field.
                    if (customerTransaction.getTransactionCrDr().equals("1")) {
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemCredit)).setText(customerTransaction.getTransactionAmount());
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemDebit)).setText("");
                    } else if (customerTransaction.getTransactionCrDr().equals("2")) {
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemCredit)).setText("");
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemDebit)).setText(customerTransaction.getTransactionAmount());
                    } else if(customerTransaction.getTransactionCrDr().equals("3")) {
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemCredit)).setText(customerTransaction.getTransactionAmount());
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemDebit)).setText(customerTransaction.getTransactionTimeStamp());
                    }
                    // The first and last rows are the opening balance and the total. They are
                    // highlighted, written in white and show no date. Other rows reset colours and
                    // show their date because views are recycled.
                    if (position == 0 || position == customerTransactionList.size() - 1) {
                        convertView.setBackgroundColor(Color.parseColor("#43C5A5"));
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemDate)).setText("");
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemComment)).setTextColor(Color.WHITE);
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemCredit)).setTextColor(Color.WHITE);
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemDebit)).setTextColor(Color.WHITE);
                    } else {
                        convertView.setBackgroundColor(Color.TRANSPARENT);
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemComment)).setTextColor(Color.BLACK);
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemCredit)).setTextColor(Color.BLACK);
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemDebit)).setTextColor(Color.BLACK);
                        ((TextView) convertView.findViewById(R.id.tvTransactionListItemDate)).setText(convertMilliToDate(customerTransaction.getTransactionTimeDate()));
                    }

                    return convertView;
                }

            };
            listViewMonthlySummary.setAdapter(customerTransactionArrayAdapter);

            // TimeDate is read as a string of epoch milliseconds.
            while (resultSet.moveToNext()) {
                String date = resultSet.getString(0);

                //Uses the date field in milliseconds

                Long timestamp = Long.parseLong(date);
                // The Calendar uses the device's default time zone, so the month and day follow
                // local time.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timestamp);

                // Calendar months start at 0, so the month is incremented to the 1-based number
                // used in the dd/MM/yyyy strings and by getDate.
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH); //since jan ==0
                month++;
                // Full month name in the default locale, used only for the button label.
                String Month = new SimpleDateFormat("MMMM").format(calendar.getTime());


                // Daily: the button shows dd-MM-yyyy, and the same dd/MM/yyyy string is passed as
                // both bounds. getDateTime turns that string into the local midnight of the day.
                if(isDailyReporting) {
                    buttonCurrentMonth.setText(convertMilliToDateSlash(date));
                    String currentMonthLabelMonthlyPDF = convertMilliToDate(date);
                    GetAllTransactionForCurrentMonth(currentMonthLabelMonthlyPDF,currentMonthLabelMonthlyPDF);
                }
                else {
                    buttonCurrentMonth.setText(Month + " " + String.valueOf(year));
                    String currentMonthLabelMonthlyPDF = "01"+"/"+month+"/"+year;
                    GetAllTransactionForCurrentMonth(currentMonthLabelMonthlyPDF, getDate(month, year));
                }

            }
        }
        else
        {
            // Shown when no entry exists in the requested direction, or when the table is empty.
            Toast.makeText(this,"No Data!",Toast.LENGTH_SHORT).show();
        }
        resultSet.close();
    }

    /**
     * Formats an epoch-millisecond string as dd/MM/yyyy in the device time zone. The input must
     * parse as a long.
     */
    public String convertMilliToDate(String milliSeconds)
    {
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Long timestamp = Long.parseLong(milliSeconds);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return formatter.format(calendar.getTime());
    }

    /**
     * Same conversion with dashes, used only for the daily button label.
     */
    public String convertMilliToDateSlash(String milliSeconds)
    {
        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Long timestamp = Long.parseLong(milliSeconds);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return formatter.format(calendar.getTime());
    }

    /**
     * Loads one period into customerTransactionList, which FetchMonthlySummary has just created.
     * It wraps the entries in an opening-balance row and a Total row. It also records the bounds
     * and totals that Prev/Next and the PDF footer read. Both bounds are inclusive.
     */
    private void GetAllTransactionForCurrentMonth(String CurrentMonth,String NextMonth)
    {
        // Reset first, so a period with no entries leaves zero totals for the PDF footer.
        MonthlyClosingCreditForNewPDFFormat = 0;
        MonthlyClosingDebitForNewPDFFormat = 0;
        // Kept in milliseconds so Prev and Next can compare them directly with TimeDate.
        GlobalMonthStart = String.valueOf(getDateTime(CurrentMonth));
        GlobalMonthEnd = String.valueOf((getDateTime(NextMonth)));
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        String customerDetailSQLQuery = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where TimeDate >= "+String.valueOf(getDateTime(CurrentMonth))+" AND TimeDate <= "+String.valueOf(getDateTime(NextMonth))+" ORDER BY TimeDate";
        if(((MyApplication) this.getApplication()).getGlobalFirmIDSelected()==0) {
            customerDetailSQLQuery = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where TimeDate >= " + String.valueOf(getDateTime(CurrentMonth)) + " AND TimeDate <= " + String.valueOf(getDateTime(NextMonth)) + " ORDER BY TimeDate";
        }
        else
        {
            customerDetailSQLQuery = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" Where TimeDate >= " + String.valueOf(getDateTime(CurrentMonth)) + " AND TimeDate <= " + String.valueOf(getDateTime(NextMonth)) + " ORDER BY TimeDate";
        }

        Cursor resultSet = db.rawQuery(customerDetailSQLQuery, null);

        // With no entries in range, no opening or total row is added and the list stays empty.
        if (resultSet.getCount() != 0) {
            // The opening balance always takes position 0, which the row highlighting and both
            // period exports expect.
            customerTransactionList.add(GetOpeningBalanceForCurrentMonth(String.valueOf(getDateTime(CurrentMonth))));
            int CreditBalance = 0;
            int DebitBalance = 0;
            while (resultSet.moveToNext()) {
                String Username = resultSet.getString(0);
                Integer Amount = resultSet.getInt(1);
                String TimeDate = resultSet.getString(2);
                Integer CrDr = resultSet.getInt(3);
                String Comment = resultSet.getString(4);
                String TimeStamp = resultSet.getString(5);
                // Any CrDr other than 1 counts toward debit.
                if(CrDr==1)
                {
                    CreditBalance+=Amount;
                }
                else
                {
                    DebitBalance+=Amount;
                }

                CustomerTransaction mCustomerTransaction = new CustomerTransaction(
                        Username,
                        Amount.toString(),
                        TimeDate,
                        CrDr.toString(),
                        Comment,
                        TimeStamp);
                customerTransactionList.add(mCustomerTransaction);

                customerTransactionArrayAdapter.notifyDataSetChanged();
            }
            // The opening row is added on the side it was stored under, so the closing figure
            // covers everything up to the period end. For example, an opening credit of 1000,
            // period credits of 500 and debits of 300 give 1500 - 300 = 1200.
            if(customerTransactionList.get(0).getTransactionCrDr().equals("1"))
            {
                CreditBalance += Integer.valueOf(customerTransactionList.get(0).getTransactionAmount());
            }
            else
            {
                DebitBalance += Integer.valueOf(customerTransactionList.get(0).getTransactionAmount());
            }
            // These include the opening balance, so the PDF footer matches the on-screen closing
            // line.
            MonthlyClosingCreditForNewPDFFormat = CreditBalance;
            MonthlyClosingDebitForNewPDFFormat = DebitBalance;
            textviewClosing.setText("Closing Balance : "+String.valueOf(CreditBalance)+" - "+String.valueOf(DebitBalance)+" = "+String.valueOf(CreditBalance-DebitBalance));
            // The Total row reuses the transaction fields. Amount holds the credit sum, TimeDate
            // holds the end bound, CrDr 3 marks the row, and TimeStamp holds the debit sum.
            CustomerTransaction mCustomerTransaction = new CustomerTransaction(
                    "Total",
                    String.valueOf(CreditBalance),
                    String.valueOf(getDateTime(NextMonth)),
                    String.valueOf(3),
                    "",
                    String.valueOf(DebitBalance));
            customerTransactionList.add(mCustomerTransaction);
            customerTransactionArrayAdapter.notifyDataSetChanged();
        }
        resultSet.close();
    }

    /**
     * Nets every entry before the given millisecond start, adding credits and subtracting the
     * rest, and returns it as an Opening Balance entry dated at that start. A negative net becomes
     * a positive amount with CrDr 2, so -250 becomes a debit of 250. A zero or positive net is a
     * credit.
     */
    private CustomerTransaction GetOpeningBalanceForCurrentMonth(String CurrentMonth)
    {
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        String customerDetailSQLQuery = "select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney where TimeDate < "+CurrentMonth;
        if(((MyApplication) this.getApplication()).getGlobalFirmIDSelected()==0) {
            customerDetailSQLQuery = "select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney where TimeDate < "+CurrentMonth;
        }
        else
        {
            customerDetailSQLQuery = "select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" where TimeDate < "+CurrentMonth;
        }

        Cursor resultSet = db.rawQuery(customerDetailSQLQuery, null);

        // Defaults to credit; it is changed only when the net turns out negative.
        int CrDrInteger = 0;

        if (resultSet.getCount() != 0) {
            int Amount = 0;
            // An aggregate query gives a single row, so the loop keeps that one value.
            while (resultSet.moveToNext()) {
                Amount = resultSet.getInt(0);
            }
            // Zero is treated as credit, so an empty history gives a credit opening of 0.
            if(Amount >= 0)
            {
                CrDrInteger = 1;
            }
            else
            {
                CrDrInteger = 2;
                Amount = Amount*-1;
            }
            return new CustomerTransaction(
                    "Opening Balance",
                    String.valueOf(Amount),
                    CurrentMonth,
                    String.valueOf(CrDrInteger),
                    "","");
        }
        // Reached only when the cursor is empty, and it gives the same zero-credit opening row.
        resultSet.close();
        return new CustomerTransaction(
                "Opening Balance",
                String.valueOf(0),
                CurrentMonth,
                String.valueOf(1),
                "","");
    }



    /**
     * Returns the last day of a 1-based month as dd/MM/yyyy. It sets the Calendar to day 1 of
     * month-1, because Calendar months start at 0. It then moves to that month's actual maximum
     * day, so month 2 gives 28 or 29 depending on the year.
     */
    private static String getDate(int month, int year)
    {
        Calendar calendar = Calendar.getInstance();
        // Day 1 is set first, so moving the month cannot overflow from a longer current day; for
        // example, the 31st in a 30-day month would roll into the next month.
        calendar.set(year, month-1, 1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date month_end = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        return format.format(month_end);
    }

    /**
     * Parses a dd/MM/yyyy string to epoch milliseconds at local midnight. Every caller builds the
     * string in that form.
     */
    private long getDateTime(String _pickUpTime)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date result=null;
        try {
            result = dateFormat.parse(_pickUpTime);

        } catch (ParseException e) {

        }
        return result.getTime();
    }

    /**
     * Writes the loaded period to a CSV named after the period label, then offers it through a
     * share chooser. It exports whatever period was loaded last, monthly or daily.
     */
    private void ExportCSV()
    {
        // Null means no period view has loaded data since the screen started.
        if(customerTransactionList==null)
        {
            Toast.makeText(this, "No Data to export!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Three header rows: the title with the period label, a blank row, and the column names.
        String arrArray[] = { "Summary For "+buttonCurrentMonth.getText().toString().trim() };
        String arrArray1[] = { "" };
        String arrArray2[] = { "", "Date","Name","Detail","Credit", "Debit"};

        // Files go to an EasyAccounts folder at the root of external storage, which is created
        // when missing.
        File csvDir = new File(Environment.getExternalStorageDirectory(),"EasyAccounts");

        if (!csvDir.exists())
            csvDir.mkdirs();

        //CSV Export File
        File file = new File(csvDir,"Summary_"+buttonCurrentMonth.getText().toString().trim()+".csv");

        try
        {
            file.createNewFile();
            // FileWriter truncates an existing file, so exporting the same period again replaces
            // the earlier CSV.
            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            csvWrite.writeNext(arrArray);
            csvWrite.writeNext(arrArray1);
            csvWrite.writeNext(arrArray2);
            //Iterate Through the list
            for (int i=0; i<customerTransactionList.size()-1;i++) {
                //Get the record
                CustomerTransaction rec=customerTransactionList.get(i);
                String CustomerName = rec.getTransactionCustomerName();
                String Amount  = rec.getTransactionAmount();
                // Dates in the CSV spell out the month, unlike the on-screen dd/MM/yyyy.
                String TimeDate  = convertMilliToDateCSV(rec.getTransactionTimeDate());
                Integer CrDr   = Integer.valueOf(rec.getTransactionCrDr());
                String Comment   = rec.getTransactionComment();
                String Credit = "";
                String Debit = "";
                // CrDr 1 goes to the credit column and anything else to debit.
                if(CrDr==1)
                {
                    Credit = String.valueOf(Amount);
                }
                else
                {
                    Debit = String.valueOf(Amount);
                }
                //Write record
                if(i==0) {
                    // Row 0 is the opening balance, written with no serial number and no date.
                    String arrArrayA[] = {"", "", CustomerName, Comment, Credit, Debit};
                    csvWrite.writeNext(arrArrayA);
                }
                else {
                    // Transaction rows use their list index as serial number, so the first real
                    // entry is 1 because the opening row holds index 0.
                    String arrArrayA[] = {String.valueOf(i), TimeDate, CustomerName, Comment, Credit, Debit};
                    csvWrite.writeNext(arrArrayA);
                }

            }
            // The loop stops before the last entry, the Total row. Its credit sum comes from
            // Amount and its debit sum from TimeStamp.
            String arrArrayB[] = {"", "", "", "Total", customerTransactionList.get(customerTransactionList.size()-1).getTransactionAmount(), customerTransactionList.get(customerTransactionList.size()-1).getTransactionTimeStamp()};
            csvWrite.writeNext(arrArrayB);
            csvWrite.close();
            Toast.makeText(getApplicationContext(), "CSV report exported to : " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

            // Shared the same way as the PDFs, with a content Uri from Android N on.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(Summery.this, "com.FenbeTor.user.EasyAccounts.fileprovider", file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setType("*/*");
            startActivity(Intent.createChooser(intent, "Share Excel Report using"));
        }

        catch(Exception sqlEx)
        {
            Toast.makeText(getApplicationContext(), "Can not export to csv : "+sqlEx.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same millisecond conversion, with a dd MMMM yyyy pattern for the CSV date column.
     */
    public String convertMilliToDateCSV(String milliSeconds)
    {
        DateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
        Long timestamp = Long.parseLong(milliSeconds);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return formatter.format(calendar.getTime());
    }

    /**
     * Restarts this screen with the SharePdf extra set. onCreate then loads the period view and
     * opens a share chooser for that file name in the EasyAccounts folder. The restarted screen
     * keeps the current intent's other extras.
     */
    public void RefreshForPDf(String filename){
        Intent intent = getIntent();
        intent.putExtra("SharePdf", filename);
        // Finishing before starting the same intent replaces this instance rather than stacking a
        // second one.
        finish();
        startActivity(intent);
    }

    /**
     * Writes the trial view to a CSV named with today's date, then shares it. Party rows are
     * numbered from 1 and split into credit or debit by sign. The totals row uses TotalCrBalance
     * and the negated TotalDrBalance.
     */
    private void ExportCSVTrialBalance(){

        // Empty means FetchAllDetail found no rows; otherwise the last entry is the Total row.
        if(mPartySummeryList.size()==0)
        {
            Toast.makeText(this,"No Data to Export!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The file name carries today's date, so a second export on the same day overwrites the
        // first.
        SimpleDateFormat formatterForFileName = new SimpleDateFormat("dd_MM_yyyy");
        String dateForFileName = formatterForFileName.format(new Date());

        SimpleDateFormat formatterForDate = new SimpleDateFormat("dd/MM/yyyy");
        String dateForDate = formatterForDate.format(new Date());

        // Header rows: title, today's date as dd/MM/yyyy, a blank row and the column names.
        String arrArray[] = { "Trial Balance" };
        String arrArray1[] = { dateForDate };
        String arrArray2[] = { "" };
        String arrArray3[] = { "", "Name","Credit","Debit" };

        // Files go to the same EasyAccounts folder as the other exports.
        File csvDir = new File(Environment.getExternalStorageDirectory(),"EasyAccounts");

        if (!csvDir.exists())
            csvDir.mkdirs();

        //CSV Export File
        File file = new File(csvDir,"TrialBalanceAsOf_"+dateForFileName+".csv");

        try
        {
            file.createNewFile();
            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            csvWrite.writeNext(arrArray);
            csvWrite.writeNext(arrArray1);
            csvWrite.writeNext(arrArray2);
            csvWrite.writeNext(arrArray3);
            //Iterate Through the list
            for (int i=0; i<mPartySummeryList.size()-1;i++) {
                //Get the record
                PartySummery rec=mPartySummeryList.get(i);
                String CustomerName = rec.getPartyName();
                int CreditBalanceBeforeParse  = rec.getPartyBalance();
                String CreditBalance = "";
                String DebitBalance = "";
                if(CreditBalanceBeforeParse >= 0)
                {
                    CreditBalance = String.valueOf(CreditBalanceBeforeParse);
                }
                else
                {
                    DebitBalance = String.valueOf(CreditBalanceBeforeParse*-1);
                }

                // For example, the third party gets serial 3, and a balance of -120 fills only the
                // debit column with 120.
                String arrArray4[] = {String.valueOf(i+1),CustomerName,CreditBalance,DebitBalance};
                csvWrite.writeNext(arrArray4);

            }

            // Written after the loop because the Total list entry's own balance is 0.
            String arrArray4[] = {"","Total",String.valueOf(TotalCrBalance),String.valueOf(TotalDrBalance*-1)};
            csvWrite.writeNext(arrArray4);

            csvWrite.close();
            Toast.makeText(getApplicationContext(), "CSV report exported to : " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(Summery.this, "com.FenbeTor.user.EasyAccounts.fileprovider", file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setType("*/*");
            startActivity(Intent.createChooser(intent, "Share Excel Report using"));
        }

        catch(Exception sqlEx)
        {
            Toast.makeText(getApplicationContext(), "Can not export to csv : "+sqlEx.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Collects one label per calendar month that has entries, newest first, written as the short
     * month name, two spaces and the year. With it, it stores the TimeDate of the first entry seen
     * for that month. Rows come newest first, so that TimeDate is the month's latest entry, which
     * FetchAllDetail uses as an inclusive cut-off.
     */
    public void FetchDistinctMonths()
    {
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        // This default covers firm 0; for other firms it is replaced below with the suffixed
        // table.
        String customerDetailSQLQuery = "Select TimeDate from CreditDebitMoney ORDER BY TimeDate DESC";
            if(((MyApplication) this.getApplication()).getGlobalFirmIDSelected()==0) {
                db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
                customerDetailSQLQuery = "Select TimeDate from CreditDebitMoney ORDER BY TimeDate DESC";
            }
            else
            {
                db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+"(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
                customerDetailSQLQuery = "Select TimeDate from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" ORDER BY TimeDate DESC";
            }

        Cursor resultSet = db.rawQuery(customerDetailSQLQuery, null);

        if (resultSet.getCount() != 0) {

            // Rows arrive in descending TimeDate, which decides which entry's TimeDate each month
            // keeps.
            while (resultSet.moveToNext()) {
                String date = resultSet.getString(0);

                //Uses the date field in milliseconds

                Long timestamp = Long.parseLong(date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timestamp);

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH); //since jan ==0
                // Short month name in the default locale; the month index read just above is not
                // used in the label.
                String Month = new SimpleDateFormat("MMM").format(calendar.getTime());

                // Checking the label removes duplicate months. Both lists grow together, so one
                // index picks the same month in each.
                if(!MonthlyListForTrial.contains(Month+"  "+String.valueOf(year)))
                {
                    MonthlyListForTrial.add(Month+"  "+String.valueOf(year));
                    MonthlyTransactionDateStampListForTrial.add(date);
                }

            }
        }
        resultSet.close();
    }

    /**
     * Builds the comment filter choices. Each distinct comment has its digits removed and
     * surrounding spaces trimmed, and repeats are dropped. For example, Bill 12 and Bill 7 both
     * become one Bill entry, which the LIKE filter then matches in both.
     */
    public void FetchDistinctComments()
    {
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        String customerDetailSQLQuery = "Select Distinct Comment from CreditDebitMoney";
        if(((MyApplication) this.getApplication()).getGlobalFirmIDSelected()==0) {
            db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        }
        else
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+"(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            customerDetailSQLQuery = "Select Distinct Comment from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected();
        }

        Cursor resultSet = db.rawQuery(customerDetailSQLQuery, null);

        if (resultSet.getCount() != 0) {

            while (resultSet.moveToNext()) {
                String Comment = resultSet.getString(0);
                // Removes every digit, wherever it appears in the comment.
                Comment = Comment.replaceAll("[0-9]", "");
                // The trimmed text is compared, so comments differing only in digits or outer
                // spaces collapse into one choice.
                if(!CommentsList.contains(Comment.trim()))
                {
                    CommentsList.add(Comment.trim());
                }

            }
        }
        resultSet.close();
    }

    /**
     * Offers the collected months in a single-choice dialog, and choosing one turns on the month
     * cut-off and rebuilds the trial view. The cut-off stays until a period view is opened.
     */
    private void ShowMonthListView(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Monthly Closing Balance For");
        // Item 0, the newest month, starts checked, but nothing applies until an item is tapped.
        builder.setSingleChoiceItems(MonthlyListForTrial.toArray(new CharSequence[MonthlyListForTrial.size()]), 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The flag and the date are set together, because FetchAllDetail applies the
                // cut-off only when both are set.
                EndMonthForTrial = true;
                MonthEndLabelForTrial = MonthlyListForTrial.get(i);
                MonthEndDateForTrial = MonthlyTransactionDateStampListForTrial.get(i);
                FetchAllDetail();
                dialogInterface.dismiss(); // dismiss the alertbox after chose option

            }
        });
        final AlertDialog alert = builder.create();

        alert.show();
        // Dismissing without a choice leaves the filters as they were.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * Works like the month dialog but for comments. The choice is kept in CommentForTrial and
     * combined with any active month cut-off when the trial view is rebuilt. It is cleared only
     * when a period view is opened.
     */
    private void ShowCommentsListView(){

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Filter Similar Transaction");
        builder.setSingleChoiceItems(CommentsList.toArray(new CharSequence[CommentsList.size()]), 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The same index in CommentsList gives the comment text that FetchAllDetail wraps
                // in % signs.
                CommentForTrial = CommentsList.get(i);
                FetchAllDetail();
                dialogInterface.dismiss(); // dismiss the alertbox after chose option
            }
        });
        final AlertDialog alert = builder.create();

        alert.show();
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }


    /**
     * Shared iText fonts; catFont, 17-point bold Helvetica, sets the centred title in both PDF
     * exports.
     */
    private static Font catFont = new Font(Font.FontFamily.HELVETICA, 17,Font.BOLD);
    private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.HELVETICA, 16,
            Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.HELVETICA, 12,
            Font.NORMAL);

    /**
     * Writes the trial view as an A4 PDF: a centred title, a report-type line, the as-of month
     * when the cut-off is active, the party table, and right-aligned totals. Any failure inside is
     * caught and shown as a toast. The share chooser opens only after the document closes
     * successfully.
     */
    public void ExportPDFTrialNewFormat() throws FileNotFoundException, DocumentException {
        // The firm name, when set, replaces the default title.
        String LabelName = "Trial Balance";
        if(!((MyApplication) this.getApplication()).getGlobalFirmName().isEmpty())
        {
            LabelName = ((MyApplication) this.getApplication()).getGlobalFirmName();
        }
        File docsFolder = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
        if (!docsFolder.exists()) {
            docsFolder.mkdirs();
        }
        // A millisecond timestamp in the name makes each export a new file rather than replacing
        // an earlier one.
        File pdfFile = new File(docsFolder,"TrialBalance_"+System.currentTimeMillis()+".pdf");
        try {
            pdfFile.createNewFile();
            Document document = new Document(PageSize.A4);
            // The writer is bound to the file before open; content added after open streams into
            // it, and close finishes the file.
            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();
            Paragraph preface = new Paragraph(new Paragraph(
                    LabelName+"\n\n",
                    catFont));

            preface.setAlignment(Element.ALIGN_CENTER);

            document.add(preface);
            PdfPTable table1 = new PdfPTable(1);
            table1.setWidthPercentage(90);

            PdfPCell cellDate = AddCell("Report Type : Trial Balance",Paragraph.ALIGN_LEFT,0);
            table1.addCell(cellDate);
            // The as-of line uses the same two-part check as FetchAllDetail, so the PDF names the
            // cut-off only when the figures were filtered by it.
            if(!MonthEndDateForTrial.isEmpty() && EndMonthForTrial){
                cellDate = AddCell("As Of: "+MonthEndLabelForTrial+"\n\n",Paragraph.ALIGN_LEFT,0);
                table1.addCell(cellDate);
            }
            else {
                table1.addCell(AddCell("\n\n", Paragraph.ALIGN_LEFT, 0));
            }


            document.add(table1);

            document.add(createTableForTrialBalance());

            PdfPTable table2 = new PdfPTable(1);
            table2.setWidthPercentage(90);
            // The leading blank lines separate the footer from the table.
            PdfPCell cellTotalCredit = AddCell("\n\nTotal Credit : "+String.valueOf(TotalCrBalance),Paragraph.ALIGN_RIGHT,0);
            table2.addCell(cellTotalCredit);
            PdfPCell cellTotalDebit = AddCell("Total Debit : "+String.valueOf(TotalDrBalance*-1),Paragraph.ALIGN_RIGHT,0);
            table2.addCell(cellTotalDebit);
            // Closing is credits plus the negative debit total, matching the on-screen figure.
            PdfPCell cellTotal = AddCell("Closing Balance : "+String.valueOf(TotalCrBalance+TotalDrBalance),Paragraph.ALIGN_RIGHT,0);
            table2.addCell(cellTotal);
            document.add(table2);

            // Closing the document writes the file out before it is offered for sharing.
            document.close();
            Toast.makeText(this,"PDF Exported at "+pdfFile.getAbsolutePath(),Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdfFile));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(Summery.this, "com.FenbeTor.user.EasyAccounts.fileprovider", pdfFile));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setType("*/*");
            startActivity(Intent.createChooser(intent, "Share PDF Report using"));
        }
        catch(Exception ex)
        {
            Toast.makeText(getApplicationContext(), "Can not export to PDF : "+ex.getMessage(),Toast.LENGTH_LONG).show();
        }


    }
    /**
     * Builds a padded cell with the given horizontal alignment. The border value is an iText
     * Rectangle edge mask: 0 draws no border and 2 draws the bottom edge, which the data tables
     * use to rule each row.
     */
    private PdfPCell AddCell(String Text, int alignment, int border)
    {
        PdfPCell cell = new PdfPCell(new Phrase(Text));
        cell.setPadding(3);
        cell.setBorder(border);
        cell.setHorizontalAlignment(alignment);
        return cell;
    }
    /**
     * Builds a four-column table of serial, party, credit and debit. Every list entry becomes a
     * row, and the Total entry shows the accumulated totals instead of its zero balance and has no
     * serial.
     */
    private PdfPTable createTableForTrialBalance() throws DocumentException {

        PdfPTable table = new PdfPTable(4);
        table.setWidthPercentage(90);
        // Relative widths, so the party column gets four ninths of the table's 90 percent page
        // width.
        table.setWidths(new float[] { 1F, 4F, 2F, 2F });


        PdfPCell cellBlank = AddCell("",Paragraph.ALIGN_LEFT,2);
        table.addCell(cellBlank);
        PdfPCell cellItemName = AddCell("Party Name",Paragraph.ALIGN_LEFT,2);
        table.addCell(cellItemName);
        PdfPCell cellQuantity = AddCell("Credit",Paragraph.ALIGN_RIGHT,2);
        table.addCell(cellQuantity);
        PdfPCell cellPrice = AddCell("Debit",Paragraph.ALIGN_RIGHT,2);
        table.addCell(cellPrice);
        // The first row is marked as the header, which iText repeats when the table runs onto
        // another page.
        table.setHeaderRows(1);

        for(int i=0;i<mPartySummeryList.size();i++)
        {
            PartySummery mPartySummery = mPartySummeryList
                    .get(i);
            String CustomerName = mPartySummery.getPartyName();
            int CreditBalanceBeforeParse  = mPartySummery.getPartyBalance();
            String CreditBalance = "";
            String DebitBalance = "";
            if(CreditBalanceBeforeParse >= 0)
            {
                CreditBalance = String.valueOf(CreditBalanceBeforeParse);
            }
            else
            {
                DebitBalance = String.valueOf(CreditBalanceBeforeParse*-1);
            }
            // The Total entry is found by its flag; being last in the list, it closes the table.
            if(mPartySummery.isTotal()) {
                PdfPCell cellTotalBlank = AddCell("",Paragraph.ALIGN_LEFT,2);
                table.addCell(cellTotalBlank);
                PdfPCell cellTotalName = AddCell(CustomerName,Paragraph.ALIGN_LEFT,2);
                table.addCell(cellTotalName);
                PdfPCell cellTotalCredit = AddCell(String.valueOf(TotalCrBalance),Paragraph.ALIGN_RIGHT,2);
                table.addCell(cellTotalCredit);
                PdfPCell cellTotalDebit = AddCell(String.valueOf(TotalDrBalance*-1),Paragraph.ALIGN_RIGHT,2);
                table.addCell(cellTotalDebit);
            }
            else {
                // Serial is the list index plus one, so the third party reads 3.).
                PdfPCell select = AddCell(String.valueOf(i+1)+".)",Paragraph.ALIGN_LEFT,2);
                table.addCell(select);
                PdfPCell transactionDate = AddCell(CustomerName,Paragraph.ALIGN_LEFT,2);
                table.addCell(transactionDate);
                PdfPCell cellCredit = AddCell(CreditBalance,Paragraph.ALIGN_RIGHT,2);
                table.addCell(cellCredit);
                PdfPCell cellDebit = AddCell(DebitBalance,Paragraph.ALIGN_RIGHT,2);
                table.addCell(cellDebit);
            }

        }

        return table;
    }

    /**
     * Writes the loaded period as an A4 PDF. It contains the title, report type, period label from
     * the month button, and the transaction table. A footer of credit, debit and closing totals
     * follows, and these include the opening balance. A null list means no period has loaded yet
     * and only shows a toast.
     */
    public void ExportPDFMonthlySummaryNewFormat() throws FileNotFoundException, DocumentException {
        if(customerTransactionList==null)
        {
            Toast.makeText(this, "No Data to export!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The firm name, when set, overrides the Daily or Monthly Report title.
        String LabelName = "Monthly Report";
        if(isDailyReporting) {
            LabelName = "Daily Report";
        }
        if(!((MyApplication) this.getApplication()).getGlobalFirmName().isEmpty())
        {
            LabelName = ((MyApplication) this.getApplication()).getGlobalFirmName();
        }

        // The file name prefix follows the daily flag alone, with a millisecond timestamp so every
        // export is a new file.
        String FileNameLabel = "MonthlyReport";
        if(isDailyReporting) {
            FileNameLabel = "DailyReport";
        }

        File docsFolder = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
        if (!docsFolder.exists()) {
            docsFolder.mkdirs();
        }
        // Saved in the same EasyAccounts folder as the other exports.
        File pdfFile = new File(docsFolder,FileNameLabel+"_"+System.currentTimeMillis()+".pdf");
        try {
            pdfFile.createNewFile();
            Document document = new Document(PageSize.A4);
            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();
            Paragraph preface = new Paragraph(new Paragraph(
                    LabelName+"\n\n",
                    catFont));

            preface.setAlignment(Element.ALIGN_CENTER);

            document.add(preface);
            PdfPTable table1 = new PdfPTable(1);
            table1.setWidthPercentage(90);
            if(isDailyReporting) {
                PdfPCell cellDate = AddCell("Report Type : Daily Report", Paragraph.ALIGN_LEFT, 0);
                table1.addCell(cellDate);
            }
            else
            {
                PdfPCell cellDate = AddCell("Report Type : Monthly Report", Paragraph.ALIGN_LEFT, 0);
                table1.addCell(cellDate);
            }

            // The period label is read back from the month button, so it is dd-MM-yyyy in daily
            // mode and a month and year otherwise.
            if(isDailyReporting){
            PdfPCell name = AddCell("For Date : "+buttonCurrentMonth.getText().toString().trim()+"\n\n",Paragraph.ALIGN_LEFT,0);
            table1.addCell(name);
            }
            else {
                PdfPCell name = AddCell("For Month : " + buttonCurrentMonth.getText().toString().trim() + "\n\n", Paragraph.ALIGN_LEFT, 0);
                table1.addCell(name);
            }
            document.add(table1);

            document.add(createTableForMonthlySummary());

            PdfPTable table2 = new PdfPTable(1);
            table2.setWidthPercentage(90);
            // The footer uses the fields set by GetAllTransactionForCurrentMonth, which include
            // the opening balance on its own side.
            PdfPCell cellTotalCredit = AddCell("\n\nTotal Credit : "+String.valueOf(MonthlyClosingCreditForNewPDFFormat),Paragraph.ALIGN_RIGHT,0);
            table2.addCell(cellTotalCredit);
            PdfPCell cellTotalDebit = AddCell("Total Debit : "+String.valueOf(MonthlyClosingDebitForNewPDFFormat),Paragraph.ALIGN_RIGHT,0);
            table2.addCell(cellTotalDebit);
            // For example, credits of 1500 and debits of 300 print a closing balance of 1200, the
            // same as the on-screen line.
            PdfPCell cellTotal = AddCell("Closing Balance : "+String.valueOf(MonthlyClosingCreditForNewPDFFormat-MonthlyClosingDebitForNewPDFFormat),Paragraph.ALIGN_RIGHT,0);
            table2.addCell(cellTotal);
            document.add(table2);

            document.close();
            Toast.makeText(this,"PDF Exported at "+pdfFile.getAbsolutePath(),Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdfFile));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(Summery.this, "com.FenbeTor.user.EasyAccounts.fileprovider", pdfFile));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setType("*/*");
            startActivity(Intent.createChooser(intent, "Share PDF Report using"));
        }
        catch(Exception ex)
        {
            Toast.makeText(getApplicationContext(), "Can not export to PDF : "+ex.getMessage(),Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Builds a five-column table of serial, date, detail, credit and debit with a repeating header
     * row. Unlike the CSV, the opening row is numbered here as 1.).
     */
    private PdfPTable createTableForMonthlySummary() throws DocumentException {

        PdfPTable table = new PdfPTable(5);
        table.setWidthPercentage(90);
        // The detail column is widest because it holds the name and comment on two lines.
        table.setWidths(new float[] { 1F, 2F, 5F, 2F ,2F });


        PdfPCell cellBlank = AddCell("",Paragraph.ALIGN_LEFT,2);
        table.addCell(cellBlank);
        PdfPCell cellDate = AddCell("Date",Paragraph.ALIGN_LEFT,2);
        table.addCell(cellDate);
        PdfPCell cellItemName = AddCell("Detail",Paragraph.ALIGN_LEFT,2);
        table.addCell(cellItemName);
        PdfPCell cellQuantity = AddCell("Credit",Paragraph.ALIGN_RIGHT,2);
        table.addCell(cellQuantity);
        PdfPCell cellPrice = AddCell("Debit",Paragraph.ALIGN_RIGHT,2);
        table.addCell(cellPrice);
        table.setHeaderRows(1);

        // The loop stops one short of the end, leaving out the Total entry, which is written
        // separately after the loop.
        for (int i=0; i<customerTransactionList.size()-1;i++) {
            //Get the record
            CustomerTransaction rec=customerTransactionList.get(i);
            String CustomerName = rec.getTransactionCustomerName();
            String Amount  = rec.getTransactionAmount();
            String TimeDate  = convertMilliToDate(rec.getTransactionTimeDate());
            Integer CrDr   = Integer.valueOf(rec.getTransactionCrDr());
            String Comment   = rec.getTransactionComment();
            String Credit = "";
            String Debit = "";
            if(CrDr==1)
            {
                Credit = String.valueOf(Amount);
            }
            else
            {
                Debit = String.valueOf(Amount);
            }
            //Write record
            if(i==0) {

                // The opening row has no transaction date of its own, so its date cell shows the
                // period label from the month button.
                PdfPCell select = AddCell(String.valueOf(i+1)+".)",Paragraph.ALIGN_LEFT,2);
                table.addCell(select);
                PdfPCell transactionDate = AddCell(buttonCurrentMonth.getText().toString().trim(),Paragraph.ALIGN_LEFT,2);
                table.addCell(transactionDate);
                PdfPCell transactionDetail = AddCell(CustomerName+"\n"+Comment,Paragraph.ALIGN_LEFT,2);
                table.addCell(transactionDetail);
                PdfPCell cellCredit = AddCell(Credit,Paragraph.ALIGN_RIGHT,2);
                table.addCell(cellCredit);
                PdfPCell cellDebit = AddCell(Debit,Paragraph.ALIGN_RIGHT,2);
                table.addCell(cellDebit);
            }
            else {
                // Later rows are numbered from 2 and show their own dd/MM/yyyy date.
                PdfPCell select = AddCell(String.valueOf(i+1)+".)",Paragraph.ALIGN_LEFT,2);
                table.addCell(select);
                PdfPCell transactionDate = AddCell(TimeDate,Paragraph.ALIGN_LEFT,2);
                table.addCell(transactionDate);
                // The name and comment are joined by a newline, so an empty comment leaves a blank
                // second line in the cell.
                PdfPCell transactionDetail = AddCell(CustomerName+"\n"+Comment,Paragraph.ALIGN_LEFT,2);
                table.addCell(transactionDetail);
                PdfPCell cellCredit = AddCell(Credit,Paragraph.ALIGN_RIGHT,2);
                table.addCell(cellCredit);
                PdfPCell cellDebit = AddCell(Debit,Paragraph.ALIGN_RIGHT,2);
                table.addCell(cellDebit);
            }
        }
        {
            // Total row built from the last entry: the credit sum comes from its Amount and the
            // debit sum from its TimeStamp field.
            PdfPCell cellTotalBlank = AddCell("",Paragraph.ALIGN_LEFT,2);
            table.addCell(cellTotalBlank);
            PdfPCell cellTotalBlank1 = AddCell("",Paragraph.ALIGN_LEFT,2);
            table.addCell(cellTotalBlank1);
            PdfPCell cellTotalName = AddCell("Total",Paragraph.ALIGN_LEFT,2);
            table.addCell(cellTotalName);
            PdfPCell cellTotalCredit = AddCell(customerTransactionList.get(customerTransactionList.size()-1).getTransactionAmount(),Paragraph.ALIGN_RIGHT,2);
            table.addCell(cellTotalCredit);
            PdfPCell cellTotalDebit = AddCell(customerTransactionList.get(customerTransactionList.size()-1).getTransactionTimeStamp(),Paragraph.ALIGN_RIGHT,2);
            table.addCell(cellTotalDebit);
        }
        return table;
    }

}
