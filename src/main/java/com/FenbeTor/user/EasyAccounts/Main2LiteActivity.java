/*
 * Shows one customer's ledger. It loads the account's contact, balance and extra details from the
 * local SQLite database, lists its transactions with running balances, and lets the user filter by
 * month or financial period, select and delete rows, and export or share the statement as a
 * screenshot, PDF or CSV. FetchTransactionList is the hub: it rebuilds the shared lists, totals
 * and adapter that month navigation, the refresh after deletion and the exporters all read
 * afterwards. Table names gain the selected firm id as a suffix unless that id is 0. Paid exports
 * check and deduct a coin balance kept on the application object unless the user is premium.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class Main2LiteActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Text the details view shows when the customer has no extra details. ExportPDF and
     * ExportPDF_watsapp compare the view's text with this constant to decide whether details
     * exist, so the view must be set from this exact string.
     */
    private static final String NoDetailsAvailable = "No Other Details Available!!";
    /**
     * Permission request codes. onRequestPermissionsResult maps each code back to the action that
     * asked for storage access: 3 to the screenshot chooser, 6 to the screenshot sent to a fixed
     * package, 4 to CSV, 5 to the PDF chooser and 7 to the PDF sent to a fixed package. Each value
     * must stay distinct.
     */
    protected static final int WRITE_REQUEST_CODE3 = 3;
    protected static final int WRITE_REQUEST_CODE_Excel = 4;
    protected static final int WRITE_REQUEST_CODE_PDF = 5;
    protected static final int WRITE_REQUEST_CODE4 = 6;
    protected static final int WRITE_REQUEST_CODE_PDF_watsapp = 7;
    /**
     * Row text sizes in sp. getView adds 1 for the comment column, so comments are drawn at 12 or
     * 15.
     */
    protected static final int Normal_Font = 11;
    protected static final int Bigger_Font = 14;
    /**
     * Only catFont is used in the shown code, for the centred title paragraph of both PDF exports.
     */
    private static Font catFont = new Font(Font.FontFamily.HELVETICA, 17, Font.BOLD);
    private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.HELVETICA, 16, Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.HELVETICA, 12, Font.NORMAL);
    /**
     * Local copy of the app-wide large-font flag that getView reads. CheckFontSize and the drawer
     * toggle both set it, so it stays in step with the stored setting.
     */
    boolean IsBigger = false;

    /**
     * Set from the "Name" intent extra. Every query filters on it after doubling its single
     * quotes, and it is passed on to each screen opened from here.
     */
    String CustomerName = "";
    /**
     * Location and contact are filled by ManageCustomerInfo. They stay empty when no customer row
     * matches, in which case the dial and SMS actions build a URI with no number.
     */
    String CustomerLocation = "";
    String CustomerContactNo = "";
    /**
     * Both are replaced by each FetchTransactionList. Besides real transactions, the list can hold
     * synthetic rows whose customer name is empty: an opening-balance row first (filtered views
     * only) and a total row last.
     */
    ArrayAdapter<CustomerTransaction> customerTransactionArrayAdapter;
    List<CustomerTransaction> customerTransactionList;
    private TextView tvHeaderNaame;
    private TextView tvHeaderInfo;
    private TextView textviewOrgHeader;
    private TextView tvBalanceInfo;
    private TextView tvCustomerName;
    private TextView tvCustomerLocation;
    private TextView tvCustomerContact;
    private ListView listViewTransactionList;
    private LinearLayout linearLayoutContent;
    private LinearLayout linearLayoutCustomerInfo;
    private LinearLayout linearLayoutFilter;
    private TextView textViewOtherDetailHeader;
    private LinearLayout linearLayoutPrevNext;
    //Filters
    private Button buttonFilterStart;
    private Button buttonFilterEnd;
    private Button buttonCloseFilter;
    private Button buttonSubmitFilter;
    /**
     * Holds the dialog opened by showDialogAttachment, so that the close button's listener can
     * dismiss it.
     */
    Dialog dialog;
    /**
     * Month labels, kept index-aligned with MonthlyTransactionDateStampList. Index 0 is "All
     * Months", then "Current Financial Period" when folding is on, then one "MMM yyyy" label per
     * month that has transactions.
     */
    ArrayList<String> MonthlyList;
    String LastEntryListedForMonth = "";
    /**
     * Credit and debit totals of the rows currently listed, including the opening row. The share
     * button, the balance label and the PDF and CSV totals read them after the last fetch.
     */
    int CreditClosing = 0;
    int DebitClosing = 0;
    /**
     * Running balance after each list row, indexed like customerTransactionList. It gets an empty
     * entry at index 0 when an opening row leads the list.
     */
    ArrayList<String> BalanceList;
    /**
     * Name of the JPEG written by the last screenshot. takeScreenshot sets it to null on failure,
     * and the share methods check for that before going on.
     */
    String tempImage = "";
    /**
     * Filter bounds in dd/MM/yyyy. The defaults span every stored date, and "All Months" restores
     * them. A month filter sets them to that month's first and last day.
     */
    String GlobalStartDate = "01/01/1901";
    String GlobalEndDate = "31/12/9998";
    /**
     * Millisecond stamp of the month being shown. It is empty when no single-month filter is
     * active, and DeleteTransactionMethod relies on that to pick how to refresh.
     */
    String CurrentMonthStampForPrevNext = "";
    /**
     * Millisecond stamps paired with MonthlyList by index. For each month this is the TimeDate of
     * its earliest transaction, and GetFilterDates turns it back into that month's bounds.
     */
    ArrayList<String> MonthlyTransactionDateStampList;
    Button PrevMonth, NextMonth;
    /**
     * True while the financial-period view is shown. It makes a filtered fetch still rebuild the
     * month lists and makes deletion refresh from the period start.
     */
    boolean IsFinancialFilter = false;
    /**
     * Taken from the "Message" extra. When it is non-empty, ManageCustomerBalance copies a message
     * to the clipboard and offers to send it.
     */
    String ClosingMessage = "";
    /**
     * TimeStamp values of the rows the user has tapped. Each fetch clears it, and its values form
     * the IN list of the delete statement.
     */
    ArrayList<String> TransactionIDSelected;
    /**
     * Signed balance of everything before the filter start. An unfiltered fetch resets it to 0,
     * and the PDF prints its difference line only when it is non-zero.
     */
    int GlobalOpeningBalance = 0;
    private Calendar myCalendar;
    private AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2_lite);

        // The extras must be present: "Name" keys every query on this screen, while "Message" may
        // be absent.
        Bundle extras = getIntent().getExtras();

        CustomerName = extras.getString("Name");
        ClosingMessage = extras.getString("Message");


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View headerView = navigationView.getHeaderView(0);
        tvHeaderNaame = (TextView) headerView.findViewById(R.id.tvMain2LiteHeaderName);
        tvHeaderInfo = (TextView) headerView.findViewById(R.id.tvMain2LiteHeaderInfo);


        textviewOrgHeader = (TextView) findViewById(R.id.tvOrgHeaderMain2Lite);
        tvBalanceInfo = (TextView) findViewById(R.id.tvMain2BalanceInfo);
        tvCustomerName = (TextView) findViewById(R.id.tvMain2CustomerName);
        tvCustomerLocation = (TextView) findViewById(R.id.tvMain2CustomerLocation);
        tvCustomerContact = (TextView) findViewById(R.id.tvMain2CustomerContactNo);
        listViewTransactionList = (ListView) findViewById(R.id.lvTransactionList);
        linearLayoutContent = (LinearLayout) findViewById(R.id.llMain2Content);
        linearLayoutCustomerInfo = (LinearLayout) findViewById(R.id.llMain2CustomerInfo);
        linearLayoutFilter = (LinearLayout) findViewById(R.id.llMain2DateFilter);
        linearLayoutPrevNext = (LinearLayout) findViewById(R.id.llPrevNextButtonsMain2);
        buttonFilterStart = (Button) findViewById(R.id.btnMain2FilterStart);
        buttonFilterEnd = (Button) findViewById(R.id.btnMain2FilterEnd);
        buttonCloseFilter = (Button) findViewById(R.id.btnMain2FilterClose);
        buttonSubmitFilter = (Button) findViewById(R.id.btnMain2FilterSubmit);
        PrevMonth = (Button) findViewById(R.id.btnPrevMonthMain2);
        NextMonth = (Button) findViewById(R.id.btnNextMonthMain2);
        textViewOtherDetailHeader = (TextView) findViewById(R.id.tvOtherDetailsMain2Lite);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");

        tvCustomerName.setText("Name : " + CustomerName);

        tvHeaderNaame.setText(CustomerName);

        // The firm-name header is removed from the layout entirely when no firm name is set.
        if (!((MyApplication) this.getApplication()).getGlobalFirmName().isEmpty()) {
            textviewOrgHeader.setText(((MyApplication) this.getApplication()).getGlobalFirmName());
        } else {
            textviewOrgHeader.setVisibility(View.GONE);
        }

        // Order matters here. ManageCustomerInfo fills location and contact before the menu and
        // the share buttons use them. ManageCustomerBalance writes a whole-account total that
        // FetchTransactionList later overwrites with the closing balance of the listed rows.
        ManageCustomerInfo(CustomerName);
        ManageCustomerBalance(CustomerName);
        FetchOtherAcDetails();

        // This must run before FetchTransactionList builds the adapter, so that the first render
        // already uses the stored font size.
        CheckFontSize();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        FloatingActionButton fab2 = (FloatingActionButton) findViewById(R.id.fabSimpleShare);

        fab.setAlpha(0.5f);
        fab2.setAlpha(0.5f);

        // Opens CreditMoney for this customer to record a new transaction.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Main2LiteActivity.this, CreditMoney.class);
                intent.putExtra("Name", CustomerName);
                startActivity(intent);
            }
        });

        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a balance message, copies it to the clipboard and offers it to SMS apps.
                // Any failure along the way is caught and ignored.
                try {
                    String closingMsg = "";
                    // closingBalance and minusBalance take the larger and the smaller of the two
                    // totals, so TotalBalance is the absolute difference. For example, credit 700
                    // and debit 1000 gives 1000 - 700 = 300.
                    int closingBalance = CreditClosing - DebitClosing >= 0 ? CreditClosing : DebitClosing;
                    int minusBalance = CreditClosing - DebitClosing >= 0 ? DebitClosing : CreditClosing;
                    int TotalBalance = closingBalance - minusBalance;

                    String balanceToShow = String.valueOf(TotalBalance);

                    String HeaderName = "From :  " + ((MyApplication) Main2LiteActivity.this.getApplication()).getGlobalFirmName();

                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.setType("text/plain");
                    sendIntent.setData(Uri.parse("smsto:" + CustomerContactNo));

                    // The sign of credit minus debit picks the wording. Positive says a payment
                    // will be made, negative asks the customer to pay, and zero says the balance
                    // is clear.
                    if (CreditClosing - DebitClosing > 0) {
                        closingMsg = HeaderName + "\n\nFor : " + CustomerName + "\nI will Make Payment Of : " + balanceToShow + "/- As Soon As Possible" + "\nThanks For Your Patience!";
                    } else if (CreditClosing - DebitClosing < 0) {
                        closingMsg = HeaderName + "\n\nFor : " + CustomerName + "\nYour Payment Of : " + balanceToShow + "/- is Pending, Please Make Payment As Soon As Possible" + "\nThanks!";
                    } else if (CreditClosing - DebitClosing == 0) {
                        closingMsg = HeaderName + "\n\nFor : " + CustomerName + "\nOur Balance Is Clear. Thank You.";
                    }

                    // The text is also placed on the clipboard, as the toast explains, so the user
                    // can paste it if the chosen app ignores the extras.
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Closing Balance", closingMsg);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(Main2LiteActivity.this, "You can paste the message directly in Messaging App, if message is not auto populated", Toast.LENGTH_SHORT).show();
                    }

                    // The same text goes under sms_body and EXTRA_TEXT, so both SMS apps and
                    // generic text receivers can pick it up.
                    sendIntent.putExtra("sms_body", closingMsg);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Balance Summary");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, closingMsg);
                    startActivity(Intent.createChooser(sendIntent, "Share Closing Balance"));
                } catch (Exception ex) {

                }
            }
        });


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer button to the drawer, and syncState draws the icon
        // to match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // With financial-period folding on, the first view starts at the period start and keeps
        // the default far-future end. IsFinancialFilter is set first so this filtered fetch still
        // builds the month list and adds an opening row.
        if (((MyApplication) this.getApplication()).isGlobalFinancialPeriodFolding()) {
            IsFinancialFilter = true;
            GlobalStartDate = ((MyApplication) this.getApplication()).getGlobalFinancialPeriodStartDate();
            FetchTransactionList(true);
        } else {
            IsFinancialFilter = false;
            FetchTransactionList(false);
        }

        // A tap toggles a row's selection for deletion.
        listViewTransactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                final CustomerTransaction item = (CustomerTransaction) customerTransactionList.get(position);

                // Rows with an empty customer name are the synthetic opening and total rows, so
                // they cannot be selected.
                if (!item.getTransactionCustomerName().isEmpty()) {
                    // Selection is keyed by TimeStamp. A second tap removes it and restores the
                    // background getView would draw: the credit or debit coding colour when colour
                    // coding is on, otherwise white.
                    if (TransactionIDSelected.indexOf(item.getTransactionTimeStamp()) >= 0) {
                        TransactionIDSelected.remove(item.getTransactionTimeStamp());

                        if(((MyApplication) Main2LiteActivity.this.getApplication()).isGlobalColorCodingEnabled()){
                            if(item.getTransactionCrDr().equals("1")) {
                                view.setBackgroundColor(getResources().getColor(R.color.colorGreenColorCoding));
                            }else{
                                view.setBackgroundColor(getResources().getColor(R.color.colorRedColorCoding));
                            }
                        }else {
                            view.setBackgroundColor(Color.WHITE);
                        }
                    } else {
                        // getView also reads TransactionIDSelected, so the highlight survives
                        // scrolling and view recycling.
                        TransactionIDSelected.add(item.getTransactionTimeStamp());

                        view.setBackgroundColor(Color.parseColor("#00ff00"));
                    }
                }
            }
        });

        // A long press on a real row opens EditTransaction with the row's fields. The date is
        // passed as dd/MM/yyyy, not in milliseconds.
        listViewTransactionList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final CustomerTransaction item = (CustomerTransaction) customerTransactionList.get(position);
                if (!item.getTransactionCustomerName().isEmpty()) {
                    Intent intent = new Intent(Main2LiteActivity.this, EditTransaction.class);
                    intent.putExtra("Name", CustomerName);
                    intent.putExtra("TrID", item.getTransactionTimeStamp());
                    intent.putExtra("Amount", item.getTransactionAmount());
                    intent.putExtra("Comment", item.getTransactionComment());
                    intent.putExtra("Date", convertMilliToDate(item.getTransactionTimeDate()));
                    intent.putExtra("CrDr", item.getTransactionCrDr());
                    startActivity(intent);
                }
                return false;
            }
        });

        // Steps back one month, using index positions in the month stamp list.
        PrevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MonthlyList.contains("Current Financial Period")) {
                    // With the financial entry present, indices 0 and 1 hold the two fixed
                    // entries, so the first real month is at index 2. Stepping back is allowed
                    // only above it. For example, from index 3 the month at index 2 is loaded, and
                    // from index 2 the toast appears.
                    if (MonthlyTransactionDateStampList.indexOf(CurrentMonthStampForPrevNext) > 2) {
                        String GetNewTimeStamp = MonthlyTransactionDateStampList.get(MonthlyTransactionDateStampList.indexOf(CurrentMonthStampForPrevNext) - 1);
                        GetFilterDates(GetNewTimeStamp);
                    } else {
                        Toast.makeText(Main2LiteActivity.this, "No Data!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Without the financial entry, only index 0 is fixed, so real months start at
                    // index 1.
                    if (MonthlyTransactionDateStampList.indexOf(CurrentMonthStampForPrevNext) > 1) {
                        String GetNewTimeStamp = MonthlyTransactionDateStampList.get(MonthlyTransactionDateStampList.indexOf(CurrentMonthStampForPrevNext) - 1);
                        GetFilterDates(GetNewTimeStamp);
                    } else {
                        Toast.makeText(Main2LiteActivity.this, "No Data!", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        NextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward while a later month exists in the stamp list. The last index shows
                // the toast.
                if (MonthlyTransactionDateStampList.indexOf(CurrentMonthStampForPrevNext) < MonthlyTransactionDateStampList.size() - 1) {
                    String GetNewTimeStamp = MonthlyTransactionDateStampList.get(MonthlyTransactionDateStampList.indexOf(CurrentMonthStampForPrevNext) + 1);
                    GetFilterDates(GetNewTimeStamp);
                } else {
                    Toast.makeText(Main2LiteActivity.this, "No Data!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mAdView = (AdView) findViewById(R.id.adView);

        try {
            if (!(((MyApplication) Main2LiteActivity.this.getApplication()).isGlobalPremiumUser())) {
                // Non-premium users get a banner ad. The request registers the test device id held
                // in resources.
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device)).build();
                mAdView.loadAd(adRequest);
            } else {
                // INVISIBLE still reserves layout space, so the height is also forced to 1 pixel
                // to collapse the banner for premium users.
                mAdView.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams params = mAdView.getLayoutParams();
                params.height = 1;
                mAdView.setLayoutParams(params);
            }
        } catch (Exception ex) {
            Toast.makeText(this, "Showing Account Details!!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (CheckShowBalanceSetting()) {
                Intent intent = new Intent(this, AccountsListViewActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, DisplayMessageActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Fills the details view with "Type : Value" lines, sorted by detail type (the third selected
     * column). When rows exist, a tap copies the text; when none exist, it shows the placeholder
     * and a tap opens the details editor instead.
     */
    public void FetchOtherAcDetails() {
        SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);

        String selectQuery = "";

        // Firm id 0 uses the plain table; any other id is appended to the name, so firm 2 reads
        // OtherDetails2. Creating the table first keeps the select from failing before any detail
        // has been saved.
        if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
            mydatabase.execSQL("CREATE TABLE IF NOT EXISTS OtherDetails(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, CustomerName TEXT,DetailType TEXT, DetailValue Text);");
            selectQuery = "SELECT Id, CustomerName, DetailType, DetailValue From OtherDetails WHERE CustomerName = '" + CustomerName.replaceAll("'", "''") + "' ORDER BY 3;";
        } else {
            mydatabase.execSQL("CREATE TABLE IF NOT EXISTS OtherDetails" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, CustomerName TEXT,DetailType TEXT, DetailValue Text);");
            selectQuery = "SELECT Id, CustomerName, DetailType, DetailValue From OtherDetails" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " WHERE CustomerName = '" + CustomerName.replaceAll("'", "''") + "' ORDER BY 3;";
        }
        Cursor resultSet = mydatabase.rawQuery(selectQuery, null);

        if (resultSet.getCount() > 0) {
            textViewOtherDetailHeader.setText("");

            while (resultSet.moveToNext()) {
                int DetailID = resultSet.getInt(0);
                String CustomerNAme = resultSet.getString(1);
                String DetailType = resultSet.getString(2);
                String DetailValue = resultSet.getString(3);

                OtherDetailsOfCustomer oDetail = new OtherDetailsOfCustomer(DetailID, CustomerNAme, DetailType, DetailValue);

                // Trimming before each append drops the leading newline left by the first line.
                // With entries A and B, the text goes "" then "\nA : x" then "A : x\nB : y". A
                // single entry keeps its leading newline.
                textViewOtherDetailHeader.setText(textViewOtherDetailHeader.getText().toString().trim() + "\n" + DetailType + " : " + DetailValue);
                // The listener is re-set on every row with the same behaviour. It greys the view
                // as feedback and copies the whole trimmed text.
                textViewOtherDetailHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textViewOtherDetailHeader.setBackgroundColor(Color.parseColor("#999999"));
                        ClipboardManager clipboard = (ClipboardManager)
                                getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Other Detail For " + CustomerName, textViewOtherDetailHeader.getText().toString().trim());
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(Main2LiteActivity.this, "Other Details Copied!!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        } else {
            textViewOtherDetailHeader.setText(NoDetailsAvailable);
            textViewOtherDetailHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent otherDetailsIntent = new Intent(Main2LiteActivity.this, OtherAcDetailsViewActivity.class);
                    otherDetailsIntent.putExtra("Name", CustomerName);
                    startActivity(otherDetailsIntent);
                }
            });
        }
        resultSet.close();
    }

    /**
     * Returns true only when the first stored row holds 1. When the table is empty, it seeds a 0
     * row and returns false, so later calls find a row.
     */
    public boolean CheckShowBalanceSetting() {
        SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        mydatabase.execSQL("CREATE TABLE IF NOT EXISTS ShowBalanceRecycler(isActive INTEGER);");
        Cursor resultSet = mydatabase.rawQuery("Select isActive from ShowBalanceRecycler", null);

        if (resultSet.getCount() > 0) {
            resultSet.moveToFirst();
            if (resultSet.getInt(0) == 1) {
                mydatabase.close();
                return true;
            } else {
                mydatabase.close();
                return false;
            }

        } else {
            mydatabase.execSQL("CREATE TABLE IF NOT EXISTS ShowBalanceRecycler(isActive INTEGER);");
            mydatabase.execSQL("INSERT INTO ShowBalanceRecycler (isActive) VALUES('0');");

            mydatabase.close();
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main2_lite, menu);
        return true;
    }

    /**
     * Routes the toolbar menu. Each handled item returns true to stop further processing, and
     * unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the account editor, pre-filled with the name, location and phone loaded by
        // ManageCustomerInfo.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, UpdateAccountDetails.class);
            intent.putExtra("Name", CustomerName);
            intent.putExtra("Location", CustomerLocation);
            intent.putExtra("PhoneNumber", CustomerContactNo);
            startActivity(intent);

            return true;
        }

        if (id == R.id.Call) {
            // Opens the dialer with the stored contact number. An empty contact opens it with no
            // number filled in.
            String telNumber = "tel:" + CustomerContactNo;
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telNumber));
            startActivity(intent);
            return true;
        }

        // Deletion needs rows selected by tapping first. DeleteTransactionMethod shows a toast
        // when none are selected.
        if (id == R.id.DeleteTransactionMenu) {
            DeleteTransactionMethod();
            return true;
        }

        // Account deletion runs only after the user confirms in the alert.
        if (id == R.id.action_deleteAccountMenu) {
            new AlertDialog.Builder(this)
                    .setTitle("Delete Account!")
                    .setMessage("Do you want to delete this account? All Transactions will also be deleted!!")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            DeleteAccount();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();

            return true;
        }

        // Opens the month picker built from MonthlyList.
        if (id == R.id.MonthlyModeMenu) {
            ShowMonthListView();
            return true;
        }

        // A screenshot share needs storage write permission. Both branches of the rationale check
        // show the same toast and request it. The grant comes back through
        // onRequestPermissionsResult with code 3, which then runs the share.
        if (id == R.id.ShareMenu) {
            if (ContextCompat.checkSelfPermission(Main2LiteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(Main2LiteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(
                            Main2LiteActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE3
                    );
                } else {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(
                            Main2LiteActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE3
                    );
                }
            } else {
                Main2LiteActivity.this.shareImageWatsappMethod();
            }
            return true;
        }

        // The same flow as the share above, except that the result arrives with
        // WRITE_REQUEST_CODE4 and leads to the share aimed at a fixed package.
        if (id == R.id.ShareMenuWatsapp) {
            if (ContextCompat.checkSelfPermission(Main2LiteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(Main2LiteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(
                            Main2LiteActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE4
                    );
                } else {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(
                            Main2LiteActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE4
                    );
                }
            } else {
                Main2LiteActivity.this.shareImageWatsappMethod1();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Each branch closes the drawer and posts its action 500 ms later, so the action runs after
     * the drawer has started closing. Returning true marks the item as handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_addTransaction) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Main2LiteActivity.this, CreditMoney.class);
                    intent.putExtra("Name", CustomerName);
                    startActivity(intent);
                }
            }, 500);
        } else if (id == R.id.nav_calculateInterest) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Main2LiteActivity.this, InterestCalculation.class);
                    intent.putExtra("Name", CustomerName);
                    startActivity(intent);
                }
            }, 500);
        } else if (id == R.id.nav_calculateInterestComp) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Main2LiteActivity.this, CompoundInterestActivity.class);
                    intent.putExtra("Name", CustomerName);
                    startActivity(intent);
                }
            }, 500);
        } else if (id == R.id.nav_attachments) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Main2LiteActivity.this, AttachmentViewActivity.class);
                    intent.putExtra("Name", CustomerName);
                    startActivity(intent);
                }
            }, 500);
        } else if (id == R.id.nav_invoice) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Main2LiteActivity.this, ListInvoicesForAccountActivity.class);
                    intent.putExtra("Name", CustomerName);
                    startActivity(intent);
                }
            }, 500);
        } else if (id == R.id.nav_Reminder) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Main2LiteActivity.this, CreateReminderActivity.class);
                    intent.putExtra("Name", CustomerName);
                    startActivity(intent);
                }
            }, 500);
        } else if (id == R.id.nav_OtherDetails) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Main2LiteActivity.this, OtherAcDetailsViewActivity.class);
                    intent.putExtra("Name", CustomerName);
                    startActivity(intent);
                }
            }, 500);

        } else if (id == R.id.nav_ReceiptVoucher) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            // Receipt vouchers are not opened from the drawer. The item only tells the user to
            // long-press a transaction.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Main2LiteActivity.this, "Please Long Press On Any Transaction for this Option.", Toast.LENGTH_LONG).show();
                }
            }, 500);

        } else if (id == R.id.nav_Excel) {
            // CSV export runs directly if storage permission is already granted. Otherwise the
            // permission result resumes it under WRITE_REQUEST_CODE_Excel.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ContextCompat.checkSelfPermission(Main2LiteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(Main2LiteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(
                                    Main2LiteActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WRITE_REQUEST_CODE_Excel
                            );
                        } else {
                            Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(
                                    Main2LiteActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WRITE_REQUEST_CODE_Excel
                            );
                        }
                    } else {
                        ExportCSV();
                    }
                }
            }, 500);
        } else if (id == R.id.nav_PDF) {
            // PDF export offered through a chooser. Without permission, it resumes under
            // WRITE_REQUEST_CODE_PDF.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ContextCompat.checkSelfPermission(Main2LiteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(Main2LiteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(Main2LiteActivity.this, "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(
                                    Main2LiteActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WRITE_REQUEST_CODE_PDF
                            );
                        } else {
                            Toast.makeText(Main2LiteActivity.this, "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(
                                    Main2LiteActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WRITE_REQUEST_CODE_PDF
                            );
                        }
                    } else {
                        try {
                            ExportPDF();
                        } catch (FileNotFoundException e) {
                            Toast.makeText(Main2LiteActivity.this, "Not Found Exception!", Toast.LENGTH_SHORT).show();
                        } catch (DocumentException de) {
                            Toast.makeText(Main2LiteActivity.this, "Doc Error!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, 500);
        } else if (id == R.id.nav_PDF_watsapp) {
            // PDF export sent to a fixed package. Without permission, it resumes under
            // WRITE_REQUEST_CODE_PDF_watsapp.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ContextCompat.checkSelfPermission(Main2LiteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(Main2LiteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(Main2LiteActivity.this, "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(
                                    Main2LiteActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WRITE_REQUEST_CODE_PDF_watsapp
                            );
                        } else {
                            Toast.makeText(Main2LiteActivity.this, "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(
                                    Main2LiteActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WRITE_REQUEST_CODE_PDF_watsapp
                            );
                        }
                    } else {
                        try {
                            ExportPDF_watsapp();
                        } catch (FileNotFoundException e) {
                            Toast.makeText(Main2LiteActivity.this, "Not Found Exception!", Toast.LENGTH_SHORT).show();
                        } catch (DocumentException de) {
                            Toast.makeText(Main2LiteActivity.this, "Doc Error!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, 500);
        }else if (id == R.id.nav_ColorCoding) {
            // Flips the app-wide colour-coding flag and stores 0 or 1 in ColorCoding. The UPDATE
            // has no WHERE clause, so it sets every row present. getView reads the flag for each
            // row, so notifyDataSetChanged redraws the list in the new style.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (((MyApplication) Main2LiteActivity.this.getApplication()).isGlobalColorCodingEnabled()) {
                        ((MyApplication) Main2LiteActivity.this.getApplication()).setGlobalColorCodingEnabled(false);
                        SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                        mydatabase.execSQL("CREATE TABLE IF NOT EXISTS ColorCoding(isColorCoded INTEGER);");
                        mydatabase.execSQL("UPDATE ColorCoding SET isColorCoded = '0';");
                        mydatabase.close();
                    } else {
                        ((MyApplication) Main2LiteActivity.this.getApplication()).setGlobalColorCodingEnabled(true);
                        SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                        mydatabase.execSQL("CREATE TABLE IF NOT EXISTS ColorCoding(isColorCoded INTEGER);");
                        mydatabase.execSQL("UPDATE ColorCoding SET isColorCoded = '1';");
                        mydatabase.close();
                    }
                    customerTransactionArrayAdapter.notifyDataSetChanged();
                }
            }, 500);
        }else if (id == R.id.nav_SingleLine) {
            // Flips single-line comments the same way, storing 0 or 1 in SingleLineComments.
            // getView then applies setLines(1) or setMaxLines(6) on the redraw.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (((MyApplication) Main2LiteActivity.this.getApplication()).isGlobalSingleLineComments()) {
                        ((MyApplication) Main2LiteActivity.this.getApplication()).setGlobalSingleLineComments(false);
                        SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                        mydatabase.execSQL("CREATE TABLE IF NOT EXISTS SingleLineComments(isSingleLine INTEGER);");
                        mydatabase.execSQL("UPDATE SingleLineComments SET isSingleLine = '0';");
                        mydatabase.close();
                    } else {
                        ((MyApplication) Main2LiteActivity.this.getApplication()).setGlobalSingleLineComments(true);
                        SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                        mydatabase.execSQL("CREATE TABLE IF NOT EXISTS SingleLineComments(isSingleLine INTEGER);");
                        mydatabase.execSQL("UPDATE SingleLineComments SET isSingleLine = '1';");
                        mydatabase.close();
                    }
                    customerTransactionArrayAdapter.notifyDataSetChanged();
                }
            }, 500);
        }else if (id == R.id.nav_BiggerFontSize) {
            // Flips the large-font setting and stores it in FontSize. IsBigger is updated too,
            // because getView reads that field and not the app flag.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (((MyApplication) Main2LiteActivity.this.getApplication()).isGlobalLargeFontSize()) {
                        ((MyApplication) Main2LiteActivity.this.getApplication()).setGlobalLargeFontSize(false);
                        SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                        mydatabase.execSQL("CREATE TABLE IF NOT EXISTS FontSize(isLargeFont INTEGER);");
                        mydatabase.execSQL("UPDATE FontSize SET isLargeFont = '0';");
                        mydatabase.close();
                        IsBigger = false;
                    } else {
                        ((MyApplication) Main2LiteActivity.this.getApplication()).setGlobalLargeFontSize(true);
                        SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                        mydatabase.execSQL("CREATE TABLE IF NOT EXISTS FontSize(isLargeFont INTEGER);");
                        mydatabase.execSQL("UPDATE FontSize SET isLargeFont = '1';");
                        mydatabase.close();
                        IsBigger = true;
                    }
                    customerTransactionArrayAdapter.notifyDataSetChanged();
                }
            }, 500);
        }
        return true;
    }

    /**
     * Each request asks for a single permission, so only the first result is checked before
     * resuming the action tied to the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case WRITE_REQUEST_CODE3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Main2LiteActivity.this.shareImageWatsappMethod();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Grant Permission to proceed!", Toast.LENGTH_LONG).show();
                }
                break;
            case WRITE_REQUEST_CODE4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Main2LiteActivity.this.shareImageWatsappMethod1();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Grant Permission to proceed!", Toast.LENGTH_LONG).show();
                }
                break;
            case WRITE_REQUEST_CODE_Excel:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ExportCSV();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Grant Permission to proceed!", Toast.LENGTH_LONG).show();
                }
                break;
            case WRITE_REQUEST_CODE_PDF:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        ExportPDF();
                    } catch (FileNotFoundException e) {
                        Toast.makeText(Main2LiteActivity.this, "Not Found Exception!", Toast.LENGTH_SHORT).show();
                    } catch (DocumentException de) {
                        Toast.makeText(Main2LiteActivity.this, "Doc Error!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Grant Permission to proceed!", Toast.LENGTH_LONG).show();
                }
                break;
            case WRITE_REQUEST_CODE_PDF_watsapp:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        ExportPDF_watsapp();
                    } catch (FileNotFoundException e) {
                        Toast.makeText(Main2LiteActivity.this, "Not Found Exception!", Toast.LENGTH_SHORT).show();
                    } catch (DocumentException de) {
                        Toast.makeText(Main2LiteActivity.this, "Doc Error!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes the customer row, all of its transactions and its other details from the tables of
     * the selected firm, then opens the accounts list chosen by the show-balance setting.
     */
    public void DeleteAccount(){
        SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);

        if(((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
            mydatabase.execSQL("DELETE FROM Customers WHERE Username = '" + CustomerName.replaceAll("'", "''") + "';");
            mydatabase.execSQL("DELETE FROM CreditDebitMoney WHERE Username = '" + CustomerName.replaceAll("'", "''") + "';");
            mydatabase.execSQL("DELETE FROM OtherDetails WHERE CustomerName = '" + CustomerName.replaceAll("'", "''") + "';");
        }else{
            //If Account Groups Run Activated
            mydatabase.execSQL("DELETE FROM Customers" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " WHERE Username = '" + CustomerName.replaceAll("'", "''") + "';");
            mydatabase.execSQL("DELETE FROM CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " WHERE Username = '" + CustomerName.replaceAll("'", "''") + "';");
            mydatabase.execSQL("DELETE FROM OtherDetails" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " WHERE CustomerName = '" + CustomerName.replaceAll("'", "''") + "';");
        }
        mydatabase.close();
        Toast.makeText(getApplicationContext(), "Account Deleted : " + CustomerName, Toast.LENGTH_LONG).show();

        // Uses the same show-balance choice as onBackPressed to pick the screen that opens next.
        if (CheckShowBalanceSetting()) {
            //If Show Balance Setting is Enabled, Show Accounts List View
            Intent intent = new Intent(this, AccountsListViewActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, DisplayMessageActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Reads the Gov column as the location and PhoneNumber as the contact for the first matching
     * customer. With no match, the fields and labels keep their earlier values.
     */
    public void ManageCustomerInfo(String nameOfCustomer) {
        SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);

        if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
            Cursor resultSet = mydatabase.rawQuery("Select Username,Gov,PhoneNumber from Customers Where Username ='" + nameOfCustomer.replaceAll("'", "''") + "';", null);
            if (resultSet.getCount() > 0) {
                resultSet.moveToFirst();
                CustomerLocation = resultSet.getString(1);
                CustomerContactNo = resultSet.getString(2);

                tvCustomerLocation.setText("Location : " + CustomerLocation);
                tvCustomerContact.setText("Contact Number : " + CustomerContactNo);
                tvHeaderInfo.setText(CustomerLocation);
            }
            resultSet.close();
        } else {
            Cursor resultSet = mydatabase.rawQuery("Select Username,Gov,PhoneNumber from Customers" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " Where Username ='" + nameOfCustomer.replaceAll("'", "''") + "';", null);
            if (resultSet.getCount() > 0) {
                resultSet.moveToFirst();
                CustomerLocation = resultSet.getString(1);
                CustomerContactNo = resultSet.getString(2);

                tvCustomerLocation.setText("Location : " + CustomerLocation);
                tvCustomerContact.setText("Contact Number : " + CustomerContactNo);
                tvHeaderInfo.setText(CustomerLocation);
            }
            resultSet.close();
        }
    }

    /**
     * Sums credits (CrDr 1) and debits (CrDr 2) over the whole account and shows credit minus
     * debit. For example, 1500 and 400 show "Total Balance : 1500 -400 = 1100". When a closing
     * message was passed in, it also builds a transaction alert.
     */
    public void ManageCustomerBalance(final String nameOfCustomer) {
        SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);

        int CurrentBalance = 0;

        if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
            // Creating the transactions table first lets the sums run on a fresh install.
            mydatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            Cursor resultSet = mydatabase.rawQuery("Select SUM(Amount) from CreditDebitMoney Where Username ='" + nameOfCustomer.replaceAll("'", "''") + "' AND CrDr = 1", null);
            resultSet.moveToFirst();
            Integer totalCredit = resultSet.getInt(0);
            resultSet.close();
            resultSet = mydatabase.rawQuery("Select SUM(Amount) from CreditDebitMoney Where Username ='" + nameOfCustomer.replaceAll("'", "''") + "' AND CrDr = 2", null);
            resultSet.moveToFirst();
            Integer totalDebit = resultSet.getInt(0);
            resultSet.close();
            CurrentBalance = totalCredit - totalDebit;
            tvBalanceInfo.setText("Total Balance : " + totalCredit.toString() + " -" + totalDebit.toString() + " = " + CurrentBalance);
        } else {
            //If Account Groups Run Activated
            mydatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            Cursor resultSet = mydatabase.rawQuery("Select SUM(Amount) from CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " Where Username ='" + nameOfCustomer.replaceAll("'", "''") + "' AND CrDr = 1", null);
            resultSet.moveToFirst();
            Integer totalCredit = resultSet.getInt(0);
            resultSet.close();
            resultSet = mydatabase.rawQuery("Select SUM(Amount) from CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " Where Username ='" + nameOfCustomer.replaceAll("'", "''") + "' AND CrDr = 2", null);
            resultSet.moveToFirst();
            Integer totalDebit = resultSet.getInt(0);
            resultSet.close();
            CurrentBalance = totalCredit - totalDebit;
            tvBalanceInfo.setText("Total Balance : " + totalCredit.toString() + " -" + totalDebit.toString() + " = " + CurrentBalance);
        }

        // The alert combines the firm name (or "New Transaction Alert!!" when no firm name is
        // set), the passed message and the whole-account balance. It is copied to the clipboard
        // straight away, and the dialog offers to send it by SMS to the stored contact.
        if (ClosingMessage != null && !ClosingMessage.isEmpty()) {
            String header = ((MyApplication) this.getApplication()).getGlobalFirmName().isEmpty() ?
                    "New Transaction Alert!!" : ((MyApplication) this.getApplication()).getGlobalFirmName();

            final String closingMessageToSend = "Your closing balance is now " + String.valueOf(CurrentBalance) + " \nThanks!!";
            ClipboardManager clipboard = (ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("New Transaction Alert!!", header + "\n\n" + ClosingMessage + "\n" + closingMessageToSend);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, "You can paste the message directly in Messaging App, if message is not auto populated", Toast.LENGTH_SHORT).show();
            }

            final String headerFinal = header;

            new AlertDialog.Builder(this)
                    .setTitle("Send Text Message!")
                    .setMessage("Do you want to send text message for this transaction?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                            sendIntent.setType("text/plain");
                            sendIntent.setData(Uri.parse("smsto:" + CustomerContactNo));
                            sendIntent.putExtra("sms_body", headerFinal + "\n\n" + ClosingMessage + "\n" + closingMessageToSend);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, headerFinal + "\n\n" + ClosingMessage + "\n" + closingMessageToSend);
                            startActivity(Intent.createChooser(sendIntent, "Share Transaction Details!"));
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    }

    /**
     * Rebuilds the list, its adapter and every derived value from the database. With
     * FilteredTransactionList set, only rows between GlobalStartDate and GlobalEndDate are loaded,
     * behind an opening-balance row. Every call appends a total row and sets the closing-balance
     * label.
     */
    public void FetchTransactionList(boolean FilteredTransactionList) {
        // Totals start at zero on every call, so they describe only the rows loaded now (plus the
        // opening balance when filtered).
        CreditClosing = 0;
        DebitClosing = 0;
        LastEntryListedForMonth = "";

        // The month lists are rebuilt only for the full view or the financial view. A single-month
        // fetch keeps them, so the prev/next buttons still find the current stamp in the list the
        // user picked from.
        if (!FilteredTransactionList || IsFinancialFilter) {
            MonthlyList = new ArrayList<String>();
            MonthlyTransactionDateStampList = new ArrayList<String>();
            MonthlyList.add("All Months");
            // This entry pairs with "All Months" so both lists stay aligned by index.
            // ShowMonthListView and the prev/next handlers depend on that alignment.
            MonthlyTransactionDateStampList.add("9999999");

            if (((MyApplication) this.getApplication()).isGlobalFinancialPeriodFolding()) {
                // The financial entry's stamp is the period start in milliseconds, parsed from
                // GlobalStartDate.
                MonthlyList.add("Current Financial Period");
                MonthlyTransactionDateStampList.add(String.valueOf(getDateTime(GlobalStartDate)));
            }
        }

        // Both lists are replaced, so any earlier selection is cleared and delete cannot act on
        // rows that are no longer shown.
        BalanceList = new ArrayList<String>();
        TransactionIDSelected = new ArrayList<String>();

        customerTransactionList = new LinkedList<CustomerTransaction>();

        // The adapter draws from customerTransactionList by position. Rows added to that list
        // later appear after notifyDataSetChanged.
        customerTransactionArrayAdapter =
                new ArrayAdapter<CustomerTransaction>(this, R.layout.table_item_lite_balance, customerTransactionList) {

                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        //Find or inflate the desired layout XML file
                        if (convertView == null) {
                            LayoutInflater inflater = getLayoutInflater();
                            convertView = inflater.inflate(R.layout.table_item_lite_balance, parent, false);
                        }

                        CustomerTransaction item = customerTransactionList.get(position);

                        TextView tvID = (TextView) convertView.findViewById(R.id.IdDate);
                        TextView tvComment = (TextView) convertView.findViewById(R.id.IdComment);
                        TextView tvCredit = (TextView) convertView.findViewById(R.id.IdCredit);
                        TextView tvDebit = (TextView) convertView.findViewById(R.id.IdDebit);
                        TextView tvBalance = (TextView) convertView.findViewById(R.id.IdBalance);

                        // Sizes are set on every bind, so a toggled font size applies to recycled
                        // views as well.
                        if (IsBigger) {
                            tvID.setTextSize(TypedValue.COMPLEX_UNIT_SP, Bigger_Font);
                            tvComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, Bigger_Font + 1);
                            tvCredit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Bigger_Font);
                            tvDebit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Bigger_Font);
                        } else {
                            tvID.setTextSize(TypedValue.COMPLEX_UNIT_SP, Normal_Font);
                            tvComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, Normal_Font + 1);
                            tvCredit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Normal_Font);
                            tvDebit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Normal_Font);
                        }
                        tvComment.setText(item.getTransactionComment());

                        String LastItemTransactionDate = "";

                        // Synthetic rows have white text on a fixed colour and no balance cell.
                        if (item.getTransactionCustomerName().isEmpty()) {
                            tvCredit.setTextColor(Color.WHITE);
                            tvDebit.setTextColor(Color.WHITE);
                            tvComment.setTextColor(Color.WHITE);
                            tvID.setTextColor(Color.WHITE);

                            tvBalance.setText("");
                            convertView.setBackgroundColor(Color.parseColor("#5BAAF4"));

                            // CrDr "3" marks the total row, and any other value marks the opening
                            // row.
                            if (!item.getTransactionCrDr().equals("3")) {
                                // The opening row shows the month and year of the filter start
                                // instead of a day. For example, start "01/3/2021" is shown as
                                // "Mar 2021" in an English locale.
                                LastItemTransactionDate = convertMilliToDateMonthYear(String.valueOf(getDateTime(GlobalStartDate)));
                                tvID.setText(LastItemTransactionDate);
                                tvID.setTextColor(Color.WHITE);

                                if (item.getTransactionCrDr().equals("1")) {
                                    tvCredit.setText(item.getTransactionAmount());
                                    tvDebit.setText("");
                                } else {
                                    tvDebit.setText(item.getTransactionAmount());
                                    tvCredit.setText("");
                                }

                            } else {
                                // The total row stores the credit total in its amount field and
                                // the debit total in its timestamp field, so those two fields fill
                                // the credit and debit cells.
                                tvID.setText("");
                                tvCredit.setText(item.getTransactionAmount());
                                tvDebit.setText(item.getTransactionTimeStamp());
                            }
                        } else {

                            // Every branch sets text, colour and background, so a recycled view
                            // never keeps the look of a synthetic or selected row it showed
                            // before.
                            tvID.setTextColor(Color.BLACK);
                            tvCredit.setTextColor(Color.BLACK);
                            tvDebit.setTextColor(Color.BLACK);
                            tvComment.setTextColor(Color.BLACK);

                            // For real rows the balance index matches the list position. The
                            // trailing total row lies past the end of BalanceList, which is why
                            // that case shows an empty cell.
                            if (position < BalanceList.size()) {
                                tvBalance.setText(BalanceList.get(position));
                            } else {
                                tvBalance.setText("");
                            }

                            tvID.setText(convertMilliToDate(item.getTransactionTimeDate()));

                            // A selected row is drawn with the selection highlight whatever the
                            // colour-coding setting, matching what the tap handler paints.
                            int IsSelected = TransactionIDSelected.indexOf(item.getTransactionTimeStamp());

                            if (item.getTransactionCrDr().equals("1")) {

                                tvCredit.setText(item.getTransactionAmount());
                                tvDebit.setText("");

                                if (((MyApplication) Main2LiteActivity.this.getApplication()).isGlobalColorCodingEnabled()) {
                                    if(IsSelected >= 0){
                                        convertView.setBackgroundColor(Color.parseColor("#00ff00"));
                                    }else {
                                        convertView.setBackgroundColor(getResources().getColor(R.color.colorGreenColorCoding));
                                    }
                                } else {
                                    if (IsSelected >= 0) {
                                        convertView.setBackgroundColor(Color.parseColor("#00ff00"));
                                    } else {
                                        convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                                    }
                                }
                            } else {
                                tvDebit.setText(item.getTransactionAmount());
                                tvCredit.setText("");

                                if (((MyApplication) Main2LiteActivity.this.getApplication()).isGlobalColorCodingEnabled()) {
                                    if(IsSelected >= 0){
                                        convertView.setBackgroundColor(Color.parseColor("#00ff00"));
                                    }else {
                                        convertView.setBackgroundColor(getResources().getColor(R.color.colorRedColorCoding));
                                    }
                                } else {
                                    if (IsSelected >= 0) {
                                        convertView.setBackgroundColor(Color.parseColor("#00ff00"));
                                    } else {
                                        convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                                    }
                                }
                            }
                        }

                        // Read for every row, so the drawer toggle takes effect on the next
                        // redraw.
                        if (((MyApplication) Main2LiteActivity.this.getApplication()).isGlobalSingleLineComments()) {
                            tvComment.setLines(1);
                        } else {
                            tvComment.setMaxLines(6);
                        }
                        return convertView;
                    }
                };

        // The adapter is attached before rows are loaded. Each added row is followed by
        // notifyDataSetChanged.
        listViewTransactionList.setAdapter(customerTransactionArrayAdapter);

        SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);

        String selectQuery = "";

        // Rows are ordered by TimeDate, so running balances build up in date order and the first
        // stamp seen for a month is its earliest.
        if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
            mydatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            selectQuery = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where Username ='" + CustomerName.replaceAll("'", "''") + "' ORDER BY TimeDate";
        } else {//If Account Groups Run Activated
            mydatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            selectQuery = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " Where Username ='" + CustomerName.replaceAll("'", "''") + "' ORDER BY TimeDate";
        }

        // A filtered fetch replaces the query with an inclusive TimeDate range taken from the two
        // dd/MM/yyyy bounds.
        if (FilteredTransactionList) {
            Long SQLStartDate = getDateTime(GlobalStartDate);
            Long SQLEndDate = getDateTime(GlobalEndDate);
            if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
                selectQuery = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where Username ='" + CustomerName.replaceAll("'", "''") + "' AND TimeDate >= " + SQLStartDate + " AND TimeDate <= " + SQLEndDate + " ORDER BY TimeDate";
            } else {//If Account Groups Run Activated
                selectQuery = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " Where Username ='" + CustomerName.replaceAll("'", "''") + "' AND TimeDate >= " + SQLStartDate + " AND TimeDate <= " + SQLEndDate + " ORDER BY TimeDate";
            }
        }

        Cursor resultSet = mydatabase.rawQuery(selectQuery, null);

        // The opening row goes first, with an empty BalanceList entry so positions stay aligned.
        // Its amount seeds the totals, so running balances include what came before. For example,
        // an opening debit of 400 followed by a credit of 600 shows a balance of 200.
        if (FilteredTransactionList) {
            BalanceList.add("");
            CustomerTransaction cInitial = GetOpeningBalanceForCurrentMonth(String.valueOf(getDateTime(GlobalStartDate)));
            customerTransactionList.add(cInitial);

            if (customerTransactionList.get(0).getTransactionCrDr().equals("1")) {
                CreditClosing = CreditClosing + Integer.valueOf(customerTransactionList.get(0).getTransactionAmount());
            } else {
                DebitClosing = DebitClosing + Integer.valueOf(customerTransactionList.get(0).getTransactionAmount());
            }
        } else {
            // The unfiltered view has no opening row, so the opening balance is zeroed and the PDF
            // leaves out its difference line.
            GlobalOpeningBalance = 0;
        }

        if (resultSet.getCount() > 0) {
            while (resultSet.moveToNext()) {
                String username = resultSet.getString(0);
                Integer amount = resultSet.getInt(1);
                String timedate = resultSet.getString(2);
                Integer crdr = resultSet.getInt(3);
                String comment = resultSet.getString(4);
                String Timestamp = resultSet.getString(5);

                CustomerTransaction customTrans = new CustomerTransaction(username, amount.toString(), timedate, crdr.toString(), comment, Timestamp);
                customerTransactionList.add(customTrans);
                customerTransactionArrayAdapter.notifyDataSetChanged();

                // A month is added at its first transaction only, and only while the lists are
                // being rebuilt. The stored stamp is that transaction's TimeDate.
                if (!convertMilliToDateMonthYear(timedate).isEmpty() && !MonthlyList.contains(convertMilliToDateMonthYear(timedate)) && (!FilteredTransactionList || IsFinancialFilter)) {
                    MonthlyList.add(convertMilliToDateMonthYear(timedate));
                    MonthlyTransactionDateStampList.add(timedate);
                }

                // CrDr 1 counts as a credit, and every other value counts as a debit.
                if (crdr == 1) {
                    CreditClosing = CreditClosing + amount;
                } else {
                    DebitClosing = DebitClosing + amount;
                }

                // The running balance is credit minus debit so far. For example, credit 500 then
                // debit 200 gives "500" then "300".
                BalanceList.add(String.valueOf(CreditClosing - DebitClosing));
            }
        }

        // Total row: empty name, credit total as its amount, the end bound as its TimeDate (so
        // date formatting still works), CrDr 3 and the debit total in its TimeStamp field. It gets
        // no BalanceList entry.
        CustomerTransaction CTotal = new CustomerTransaction("", String.valueOf(CreditClosing), String.valueOf(getDateTime(GlobalEndDate)), String.valueOf(3), "Total", String.valueOf(DebitClosing));
        customerTransactionList.add(CTotal);
        resultSet.close();

        // Replaces the whole-account text from ManageCustomerBalance with the balance of the rows
        // listed.
        tvBalanceInfo.setText("Closing Balance : " + String.valueOf(CreditClosing - DebitClosing));
    }

    /**
     * Formats a millisecond string as dd/MM/yyyy in the default time zone. A non-numeric string
     * makes Long.parseLong throw NumberFormatException.
     */
    public String convertMilliToDate(String milli) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Long timeStamp = Long.parseLong(milli);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);

        return sdf.format(cal.getTime());
    }

    /**
     * Formats milliseconds as "MMM yyyy". These labels serve as the month keys in MonthlyList and
     * as the opening row's date text.
     */
    public String convertMilliToDateMonthYear(String milli) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy");
        Long timeStamp = Long.parseLong(milli);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);

        return sdf.format(cal.getTime());
    }

    /**
     * Same conversion with the full month name ("MMMM yyyy").
     */
    public String convertMilliToDateMonthNameYear(String milli) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
        Long timeStamp = Long.parseLong(milli);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);

        return sdf.format(cal.getTime());
    }

    /**
     * Deletes every selected row in one statement after the user confirms, then reloads whichever
     * view was active.
     */
    public void DeleteTransactionMethod() {
        if (TransactionIDSelected.size() == 0) {
            Toast.makeText(this, "Please Select Transaction to Delete", Toast.LENGTH_LONG).show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Delete Transactions!")
                    .setMessage("Do you want to delete selected transactions?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);

                            // Selected TimeStamps are joined into the IN list. For example, stamps
                            // 111 and 222 give "WHERE TimeStamp IN (111, 222)".
                            String[] items = new String[TransactionIDSelected.size()];

                            for (int i = 0; i < TransactionIDSelected.size(); i++) {
                                items[i] = TransactionIDSelected.get(i);
                            }

                            String deleteString = TextUtils.join(", ", items);

                            if (((MyApplication) Main2LiteActivity.this.getApplication()).getGlobalFirmIDSelected() == 0) {
                                mydatabase.execSQL(String.format("DELETE FROM CreditDebitMoney WHERE TimeStamp IN (%s);", deleteString));
                            } else {
                                mydatabase.execSQL(String.format("DELETE FROM CreditDebitMoney" + ((MyApplication) Main2LiteActivity.this.getApplication()).getGlobalFirmIDSelected() + " WHERE TimeStamp IN (%s);", deleteString));
                            }
                            mydatabase.close();

                            // The refresh matches the current view. A financial view reloads from
                            // the period start; no month stamp means the full list; otherwise the
                            // same month is reloaded with the prev/next bar visible.
                            if (IsFinancialFilter) {
                                GlobalStartDate = ((MyApplication) Main2LiteActivity.this.getApplication()).getGlobalFinancialPeriodStartDate();
                                FetchTransactionList(true);
                            } else {
                                if (CurrentMonthStampForPrevNext.isEmpty()) {
                                    FetchTransactionList(false);
                                } else {
                                    linearLayoutPrevNext.setVisibility(View.VISIBLE);
                                    GetFilterDates(CurrentMonthStampForPrevNext);
                                }
                            }
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    }

    /**
     * Shares a screenshot of the ledger through a chooser. Non-premium users need at least 10
     * coins, the amount DeductRewards removes; with fewer, they are sent to RewardsActivity
     * instead.
     */
    public void shareImageWatsappMethod() {
        if (((MyApplication) this.getApplication()).getGlobalRewardBalance() < 10 && !(((MyApplication) this.getApplication()).isGlobalPremiumUser())) {
            Toast.makeText(Main2LiteActivity.this, "Your Coin Balance is Low!", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Main2LiteActivity.this, RewardsActivity.class);
            startActivity(intent);
        } else {
            // takeScreenshot leaves tempImage null on failure, and the method then stops before
            // any coins are deducted.
            takeScreenshot(linearLayoutContent);
            if (tempImage == null) {
                Toast.makeText(this, "Image could not be saved.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!(((MyApplication) this.getApplication()).isGlobalPremiumUser())) {
                DeductRewards();
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Before Android N a plain file URI is attached. From N onward the file goes out as a
            // FileProvider content URI with a read grant, so the receiving app can open it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(loadImageFromStorage(tempImage)));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider", loadImageFromStorage(tempImage)));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            shareIntent.setType("*/*");
            startActivity(Intent.createChooser(shareIntent, "Share using"));
        }
    }

    /**
     * Same as shareImageWatsappMethod, but the intent targets one fixed package without a chooser.
     * ActivityNotFoundException, raised when that package cannot handle it, becomes a toast,
     * although the coins have already been deducted by then.
     */
    public void shareImageWatsappMethod1() {
        if (((MyApplication) this.getApplication()).getGlobalRewardBalance() < 10 && !(((MyApplication) this.getApplication()).isGlobalPremiumUser())) {
            Toast.makeText(Main2LiteActivity.this, "Your Coin Balance is Low!", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Main2LiteActivity.this, RewardsActivity.class);
            startActivity(intent);
        } else {
            takeScreenshot(linearLayoutContent);
            if (tempImage == null) {
                Toast.makeText(this, "Image could not be saved.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!(((MyApplication) this.getApplication()).isGlobalPremiumUser())) {
                DeductRewards();
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(loadImageFromStorage(tempImage)));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider", loadImageFromStorage(tempImage)));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            shareIntent.setType("*/*");
            shareIntent.setPackage("com.whatsapp");
            try {
                startActivity(shareIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(Main2LiteActivity.this, "Can not share through whatsapp.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Captures the given view into a JPEG named after the current millisecond time, and records
     * the name in tempImage for the share that follows. On a failure tempImage is set to null, so
     * the share stops before any coins are taken.
     */
    private void takeScreenshot(View MeinContentRl) {
        String bitmapName = String.valueOf(System.currentTimeMillis());
        try {
            tempImage = bitmapName + ".jpg";
            // JPEG has no alpha channel, so the content is painted white first. Otherwise
            // transparent areas would come out black in the image. This colour is applied to
            // linearLayoutContent, whatever view is passed in.
            linearLayoutContent.setBackgroundColor(Color.parseColor("#FFFFFF"));

            View v1 = MeinContentRl;

            // The drawing cache has to be enabled for getDrawingCache to return the view's pixels.
            // It is switched off again after the bitmap is created.
            v1.setDrawingCacheEnabled(true);

            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());

            v1.setDrawingCacheEnabled(false);

            saveToInternalStorage(bitmap, tempImage);
        } catch (Throwable e) {
            e.printStackTrace();
            tempImage = null;
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 20 into the EasyAccounts folder at the root of
     * external storage, creating the folder when needed. Errors are only printed, so the caller is
     * not told of a failed write.
     */
    private void saveToInternalStorage(Bitmap bitmapImage, String imageName) {
        File mediaStorage = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");

        if (!mediaStorage.exists()) {
            mediaStorage.mkdirs();
        }

        File myPath = new File(mediaStorage, imageName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myPath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 20, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the File for the image name in the EasyAccounts folder. The result is assigned
     * before the stream opens, so the File comes back even when reading it fails.
     */
    private File loadImageFromStorage(String imageName) {
        File retval = null;
        File mediaStorage = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
        if (!mediaStorage.exists()) {
            mediaStorage.mkdirs();
        }

        try {
            File f = new File(mediaStorage.getAbsolutePath(), imageName);
            retval = f;
            Bitmap b = BitmapFactory.decodeStream(new FileInputStream(f));
        } catch (FileNotFoundException e) {
        }
        return retval;
    }

    /**
     * Takes 10 coins from the app-wide balance and stores the new value. For example, 25 becomes
     * 15. The UPDATE has no WHERE clause, so every RewardUser row gets the new balance.
     */
    private void DeductRewards() {
        int CurrentReward = ((MyApplication) this.getApplication()).getGlobalRewardBalance();
        CurrentReward = CurrentReward - 10;
        ((MyApplication) this.getApplication()).setGlobalRewardBalance(CurrentReward);

        String currentRewardQuery = "UPDATE RewardUser SET RewardBalance = '" + CurrentReward + "';";

        SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        mydatabase.execSQL(currentRewardQuery);
        mydatabase.close();
    }

    /**
     * Opens a single-choice list of MonthlyList labels. The label and stamp arrays are snapshots
     * taken when the dialog opens, paired by index.
     */
    private void ShowMonthListView() {
        final CharSequence[] MonthList = MonthlyList.toArray(new CharSequence[MonthlyList.size()]);
        final CharSequence[] MonthStampList = MonthlyTransactionDateStampList.toArray(new CharSequence[MonthlyTransactionDateStampList.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Month To Filter");
        // The first entry ("All Months") is always pre-checked, whatever view is active. Any
        // choice applies immediately and dismisses the dialog.
        builder.setSingleChoiceItems(MonthList, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // "All Months" restores the default bounds and clears the month stamp, then
                // reloads unfiltered with the prev/next bar hidden.
                if (MonthList[item].toString().equals("All Months")) {
                    linearLayoutPrevNext.setVisibility(View.GONE);
                    GlobalStartDate = "01/01/1901";
                    GlobalEndDate = "31/12/9998";
                    IsFinancialFilter = false;
                    CurrentMonthStampForPrevNext = "";
                    FetchTransactionList(false);
                    dialog.dismiss();
                } else if (MonthList[item].toString().equals("Current Financial Period")) {
                    linearLayoutPrevNext.setVisibility(View.GONE);
                    GlobalStartDate = ((MyApplication) Main2LiteActivity.this.getApplication()).getGlobalFinancialPeriodStartDate();
                    GlobalEndDate = "31/12/9998";
                    IsFinancialFilter = true;
                    CurrentMonthStampForPrevNext = "";
                    FetchTransactionList(true);
                    dialog.dismiss();
                } else {
                    // A real month shows the prev/next bar and loads that month's bounds from the
                    // stamp paired with the label.
                    IsFinancialFilter = false;
                    linearLayoutPrevNext.setVisibility(View.VISIBLE);
                    GetFilterDates(MonthStampList[item].toString());
                    dialog.dismiss();
                }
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
     * Parses a dd/MM/yyyy string into milliseconds at local midnight. Single-digit parts are
     * accepted, so "01/3/2021" parses like "01/03/2021".
     */
    private long getDateTime(String TransactionDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = sdf.parse(TransactionDate);
        } catch (ParseException e) {
        }
        long output = date.getTime();
        return output;
    }

    /**
     * Turns a stamp into its month's bounds and reloads filtered. For example, a stamp on 15 Mar
     * 2021 gives start "01/3/2021" and end "31/03/2021". The stamp is stored first so prev/next
     * and deletion know the current month.
     */
    public void GetFilterDates(String PrevorNextMonthStamp) {
        CurrentMonthStampForPrevNext = PrevorNextMonthStamp;
        Long GivenTimeStamp = Long.parseLong(PrevorNextMonthStamp);
        Calendar GLC = Calendar.getInstance();
        GLC.setTimeInMillis(GivenTimeStamp);
        int DateYear = GLC.get(Calendar.YEAR);
        int DateMonth = GLC.get(Calendar.MONTH) + 1;
        GlobalStartDate = "01/" + DateMonth + "/" + DateYear;
        GlobalEndDate = getDate(DateMonth, DateYear);
        FetchTransactionList(true);
    }

    /**
     * Returns the last day of a 1-based month as dd/MM/yyyy. The calendar is set to the 1st before
     * taking the actual maximum day, so February 2024 gives "29/02/2024".
     */
    private static String getDate(int month, int year) {
        String dt = "";
        Calendar calendar = Calendar.getInstance();
        // passing month-1 because 0-->jan, 1-->feb... 11-->dec
        calendar.set(year, month - 1, 1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date newDate = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        dt = sdf.format(newDate);
        return dt;
    }

    /**
     * Builds the synthetic opening row from the signed sum of all of the customer's transactions
     * dated before the given stamp, where credits add and everything else subtracts.
     */
    private CustomerTransaction GetOpeningBalanceForCurrentMonth(String CurrentStartDateTimeStamp) {
        int TotalBalance = 0;
        int IsCrDr = 0;

        SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);

        String selectSumQuery = "select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney where Username ='" + CustomerName.replaceAll("'", "''") + "' AND TimeDate < " + CurrentStartDateTimeStamp;

        if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() != 0) {//If Account Groups Run Activated
            selectSumQuery = "select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " where Username ='" + CustomerName.replaceAll("'", "''") + "' AND TimeDate < " + CurrentStartDateTimeStamp;
        }
        Cursor resultSet = mydatabase.rawQuery(selectSumQuery, null);

        // The aggregate yields a single row, so the loop reads that one value.
        if (resultSet.getCount() > 0) {
            while (resultSet.moveToNext()) {
                TotalBalance = resultSet.getInt(0);
            }
        }
        // Stored signed, before the sign is folded into CrDr, so the PDF can subtract it. For
        // example, earlier credits of 1000 and debits of 1400 give -400 here, and the row shows
        // 400 as a debit.
        GlobalOpeningBalance = TotalBalance;

        // Negative opening balance is shown as a debit amount
        if (TotalBalance < 0) {
            IsCrDr = 2;
            TotalBalance = TotalBalance * -1;
        } else {
            IsCrDr = 1;
        }

        CustomerTransaction cTotal = new CustomerTransaction("", String.valueOf(TotalBalance), CurrentStartDateTimeStamp, String.valueOf(IsCrDr), "Opening Balance", "");

        return cTotal;
    }

    /**
     * Writes an A4 PDF statement (header, customer info, transaction table, totals) and offers it
     * through a chooser. This uses the same coin check and deduction as the screenshot share.
     */
    public void ExportPDF() throws FileNotFoundException, DocumentException {
        if (((MyApplication) this.getApplication()).getGlobalRewardBalance() < 10 && !(((MyApplication) this.getApplication()).isGlobalPremiumUser())) {
            Toast.makeText(this, "Your Coin Balance is Low!", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, RewardsActivity.class);
            startActivity(intent);
        } else {
            String header = ((MyApplication) this.getApplication()).getGlobalFirmName().isEmpty() ?
                    "Account Statement" : ((MyApplication) this.getApplication()).getGlobalFirmName();
            File mediaStorage = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");

            if (!mediaStorage.exists()) {
                mediaStorage.mkdirs();
            }
            // The millisecond suffix gives each export a new file, e.g.
            // "AccountStatementFor_<name>_<millis>.pdf".
            final File temp = new File(mediaStorage, "AccountStatementFor_" + CustomerName + "_" + System.currentTimeMillis() + ".pdf");

            try {
                temp.createNewFile();

                //create a new document
                Document document = new Document(PageSize.A4);

                //Create Instance of PDFWriter class to write dataObjects to the disk
                PdfWriter.getInstance(document, new FileOutputStream(temp));

                //open the document to write pages
                document.open();

                Paragraph mHeader = new Paragraph(header + "\n\n", catFont);
                Paragraph preface = new Paragraph(mHeader);
                preface.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(preface);

                PdfPTable table = new PdfPTable(1);
                table.setWidthPercentage(90);

                table.addCell(AddCell("Report Type : Account Statement", PdfPCell.ALIGN_LEFT, Rectangle.NO_BORDER));
                table.addCell(AddCell("For : " + CustomerName, PdfPCell.ALIGN_LEFT, Rectangle.NO_BORDER));
                table.addCell(AddCell("Location : " + CustomerLocation, PdfPCell.ALIGN_LEFT, Rectangle.NO_BORDER));
                table.addCell(AddCell("Contact : " + CustomerContactNo + "\n\n", PdfPCell.ALIGN_LEFT, Rectangle.NO_BORDER));

                // Extra details are printed only when the view holds real details and not the
                // placeholder. Otherwise a blank spacer cell keeps the layout.
                if (!textViewOtherDetailHeader.getText().toString().equals(NoDetailsAvailable)) {
                    table.addCell(AddCell(textViewOtherDetailHeader.getText().toString() + "\n\n", PdfPCell.ALIGN_LEFT, Rectangle.NO_BORDER));
                } else {
                    table.addCell(AddCell("\n\n", PdfPCell.ALIGN_LEFT, Rectangle.NO_BORDER));
                }

                document.add(table);

                // createTable reads customerTransactionList as currently loaded, so the PDF
                // matches the active filter.
                document.add(createTable());
                PdfPTable tablePrev = new PdfPTable(1);
                tablePrev.setWidthPercentage(90);
                tablePrev.addCell(AddCell("\n\nTotal Credit : " + String.valueOf(CreditClosing), PdfPCell.ALIGN_RIGHT, Rectangle.NO_BORDER));
                tablePrev.addCell(AddCell("Total Debit : " + String.valueOf(DebitClosing), PdfPCell.ALIGN_RIGHT, Rectangle.NO_BORDER));
                tablePrev.addCell(AddCell("Closing Balance : " + String.valueOf(CreditClosing - DebitClosing), PdfPCell.ALIGN_RIGHT, Rectangle.NO_BORDER));
                // Shown only for filtered views with a non-zero opening balance. With opening
                // -400, credit 600 and debit 500, it prints 100 - (-400) = 500, the net movement
                // inside the range.
                if (GlobalOpeningBalance != 0) {
                    tablePrev.addCell(AddCell("Difference Excluding Op. Balance : " + String.valueOf(CreditClosing - DebitClosing - GlobalOpeningBalance), PdfPCell.ALIGN_RIGHT, Rectangle.NO_BORDER));
                }
                document.add(tablePrev);

                // The document is closed before sharing so the file is complete. Coins are
                // deducted only after the write has succeeded.
                document.close();
                Toast.makeText(Main2LiteActivity.this, "PDF Exported at " + temp.getAbsolutePath(), Toast.LENGTH_SHORT).show();

                if (!(((MyApplication) this.getApplication()).isGlobalPremiumUser())) {
                    DeductRewards();
                }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(temp));
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider", temp));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                shareIntent.setType("*/*");

                startActivity(Intent.createChooser(shareIntent, "Share PDF Report using"));
            } catch (Exception dex) {
                Toast.makeText(getApplicationContext(), "Can not export to PDF : " + dex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same as ExportPDF, except that the contact cell has no trailing blank lines and the file
     * goes straight to one fixed package without a chooser. A missing target shows a toast after
     * the coins are deducted.
     */
    public void ExportPDF_watsapp() throws FileNotFoundException, DocumentException {
        if (((MyApplication) this.getApplication()).getGlobalRewardBalance() < 10 && !(((MyApplication) this.getApplication()).isGlobalPremiumUser())) {
            Toast.makeText(this, "Your Coin Balance is Low!", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, RewardsActivity.class);
            startActivity(intent);
        } else {
            String header = ((MyApplication) this.getApplication()).getGlobalFirmName().isEmpty() ?
                    "Account Statement" : ((MyApplication) this.getApplication()).getGlobalFirmName();

            File mediaStorage = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");

            if (!mediaStorage.exists()) {
                mediaStorage.mkdirs();
            }
            final File temp = new File(mediaStorage, "AccountStatementFor_" + CustomerName + "_" + System.currentTimeMillis() + ".pdf");

            try {
                temp.createNewFile();

                //create a new document
                Document document = new Document(PageSize.A4);

                //Create Instance of PDFWriter class to write dataObjects to the disk
                PdfWriter.getInstance(document, new FileOutputStream(temp));

                //open the document to write pages
                document.open();

                Paragraph mHeader = new Paragraph(header + "\n\n", catFont);
                Paragraph preface = new Paragraph(mHeader);
                preface.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(preface);

                PdfPTable table = new PdfPTable(1);
                table.setWidthPercentage(90);

                table.addCell(AddCell("Report Type : Account Statement", PdfPCell.ALIGN_LEFT, Rectangle.NO_BORDER));
                table.addCell(AddCell("For : " + CustomerName, PdfPCell.ALIGN_LEFT, Rectangle.NO_BORDER));
                table.addCell(AddCell("Location : " + CustomerLocation, PdfPCell.ALIGN_LEFT, Rectangle.NO_BORDER));
                table.addCell(AddCell("Contact : " + CustomerContactNo, PdfPCell.ALIGN_LEFT, Rectangle.NO_BORDER));

                if (!textViewOtherDetailHeader.getText().toString().equals(NoDetailsAvailable)) {
                    table.addCell(AddCell(textViewOtherDetailHeader.getText().toString() + "\n\n", PdfPCell.ALIGN_LEFT, Rectangle.NO_BORDER));
                } else {
                    table.addCell(AddCell("\n\n", PdfPCell.ALIGN_LEFT, Rectangle.NO_BORDER));
                }

                document.add(table);

                document.add(createTable());
                PdfPTable tablePrev = new PdfPTable(1);
                tablePrev.setWidthPercentage(90);
                tablePrev.addCell(AddCell("\n\nTotal Credit : " + String.valueOf(CreditClosing), PdfPCell.ALIGN_RIGHT, Rectangle.NO_BORDER));
                tablePrev.addCell(AddCell("Total Debit : " + String.valueOf(DebitClosing), PdfPCell.ALIGN_RIGHT, Rectangle.NO_BORDER));
                tablePrev.addCell(AddCell("Closing Balance : " + String.valueOf(CreditClosing - DebitClosing), PdfPCell.ALIGN_RIGHT, Rectangle.NO_BORDER));
                if (GlobalOpeningBalance != 0) {
                    tablePrev.addCell(AddCell("Difference Excluding Op. Balance : " + String.valueOf(CreditClosing - DebitClosing - GlobalOpeningBalance), PdfPCell.ALIGN_RIGHT, Rectangle.NO_BORDER));
                }
                document.add(tablePrev);

                document.close();
                Toast.makeText(Main2LiteActivity.this, "PDF Exported at " + temp.getAbsolutePath(), Toast.LENGTH_SHORT).show();

                if (!(((MyApplication) this.getApplication()).isGlobalPremiumUser())) {
                    DeductRewards();
                }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(temp));
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider", temp));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                shareIntent.setType("*/*");
                shareIntent.setPackage("com.whatsapp");

                try {
                    startActivity(shareIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(Main2LiteActivity.this, "Can not share through whatsapp.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception dex) {
                Toast.makeText(getApplicationContext(), "Can not export to PDF : " + dex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a padded, single-phrase cell with the given alignment and border. Every PDF cell
     * except coloured transaction cells goes through here.
     */
    private PdfPCell AddCell(String phrase, int alignmentValue, int borderValue) {
        PdfPCell cell = new PdfPCell(new Phrase(phrase));
        cell.setPadding(3);
        cell.setBorder(borderValue);
        cell.setHorizontalAlignment(alignmentValue);
        return cell;
    }

    /**
     * Like AddCell, but with colour coding on it fills the cell with a green tone for credit rows
     * and a red tone for every other CrDr value.
     */
    private PdfPCell AddCellWithColor(String phrase, int alignmentValue, int borderValue, String IsCrDr) {
        PdfPCell cell = new PdfPCell(new Phrase(phrase));
        cell.setPadding(3);
        cell.setBorder(borderValue);
        cell.setHorizontalAlignment(alignmentValue);

        if (((MyApplication) this.getApplication()).isGlobalColorCodingEnabled()) {
            if (IsCrDr.equals("1")) {
                cell.setBackgroundColor(new BaseColor(102, 187, 106));
            } else {
                cell.setBackgroundColor(new BaseColor(255, 127, 127));
            }
        }
        return cell;
    }

    /**
     * Builds the five-column transaction table. The widths 1:2:4:2:2 give the details column 4 of
     * 11 parts.
     */
    private PdfPTable createTable()
            throws DocumentException {
        PdfPTable table = new PdfPTable(5);
        table.setWidthPercentage(90);
        table.setWidths(new float[]{1, 2, 4, 2, 2});

        table.addCell(AddCell("", PdfPCell.ALIGN_LEFT, Rectangle.BOTTOM));
        table.addCell(AddCell("Date", PdfPCell.ALIGN_LEFT, Rectangle.BOTTOM));
        table.addCell(AddCell("Details", PdfPCell.ALIGN_LEFT, Rectangle.BOTTOM));
        table.addCell(AddCell("Credit", PdfPCell.ALIGN_RIGHT, Rectangle.BOTTOM));
        table.addCell(AddCell("Debit", PdfPCell.ALIGN_RIGHT, Rectangle.BOTTOM));

        // Marks the first row as the header, so it repeats at the top of each page.
        table.setHeaderRows(1);

        CustomerTransaction item;

        for (int i = 0; i < customerTransactionList.size(); i++) {
            item = customerTransactionList.get(i);
            String transactionDate = convertMilliToDate(item.getTransactionTimeDate());
            String transactionComment = item.getTransactionComment();

            String transactionCreditAmount = "";
            String transactionDebitAmount = "";

            // Every row, synthetic ones included, goes through this split. The total row's cells
            // are then overridden in its own branch below.
            if (Integer.valueOf(item.getTransactionCrDr()) == 1) {
                transactionCreditAmount = item.getTransactionAmount();
                transactionDebitAmount = "";
            } else {
                transactionDebitAmount = item.getTransactionAmount();
                transactionCreditAmount = "";
            }

            String LastItemTransactionDate = "";

            // Synthetic rows are never colour-coded. The opening row shows month and year instead
            // of a date, and the total row leaves the number and date columns blank.
            if (item.getTransactionCustomerName().isEmpty()) {
                if (!item.getTransactionCrDr().equals("3")) {
                    LastItemTransactionDate = convertMilliToDateMonthYear(String.valueOf(getDateTime(GlobalStartDate)));

                    // Numbering uses list position, so an opening row takes number 1.
                    table.addCell(AddCell(String.valueOf(i + 1) + ".)", PdfPCell.ALIGN_LEFT, Rectangle.BOTTOM));
                    table.addCell(AddCell(LastItemTransactionDate, PdfPCell.ALIGN_LEFT, Rectangle.BOTTOM));
                    table.addCell(AddCell(transactionComment, PdfPCell.ALIGN_LEFT, Rectangle.BOTTOM));
                    table.addCell(AddCell(transactionCreditAmount, PdfPCell.ALIGN_RIGHT, Rectangle.BOTTOM));
                    table.addCell(AddCell(transactionDebitAmount, PdfPCell.ALIGN_RIGHT, Rectangle.BOTTOM));
                } else {
                    table.addCell(AddCell("", PdfPCell.ALIGN_LEFT, Rectangle.BOTTOM));
                    table.addCell(AddCell("", PdfPCell.ALIGN_LEFT, Rectangle.BOTTOM));
                    table.addCell(AddCell(transactionComment, PdfPCell.ALIGN_LEFT, Rectangle.BOTTOM));
                    table.addCell(AddCell(item.getTransactionAmount(), PdfPCell.ALIGN_RIGHT, Rectangle.BOTTOM));
                    table.addCell(AddCell(item.getTransactionTimeStamp(), PdfPCell.ALIGN_RIGHT, Rectangle.BOTTOM));
                }
            } else {
                // Real rows use AddCellWithColor, so with colour coding on the whole row gets its
                // credit or debit tint.
                table.addCell(AddCellWithColor(String.valueOf(i + 1) + ".)", PdfPCell.ALIGN_LEFT, Rectangle.BOTTOM, item.getTransactionCrDr()));
                table.addCell(AddCellWithColor(transactionDate, PdfPCell.ALIGN_LEFT, Rectangle.BOTTOM, item.getTransactionCrDr()));
                table.addCell(AddCellWithColor(transactionComment, PdfPCell.ALIGN_LEFT, Rectangle.BOTTOM, item.getTransactionCrDr()));
                table.addCell(AddCellWithColor(transactionCreditAmount, PdfPCell.ALIGN_RIGHT, Rectangle.BOTTOM, item.getTransactionCrDr()));
                table.addCell(AddCellWithColor(transactionDebitAmount, PdfPCell.ALIGN_RIGHT, Rectangle.BOTTOM, item.getTransactionCrDr()));
            }
        }

        return table;
    }

    /**
     * Writes the loaded rows to a CSV in the EasyAccounts folder: a title line, a blank line, a
     * header and one line per row, then a totals line. The file is then offered through a chooser.
     * This export does not check or deduct coins.
     */
    private void ExportCSV() {
        if (customerTransactionList.size() == 0) {
            Toast.makeText(this, "No Data!", Toast.LENGTH_SHORT).show();
        } else {
            // The file name carries only today's date, so a second export on the same day writes
            // to the same name and FileWriter replaces its contents.
            SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy");
            Date currentDate = new java.util.Date();
            String todaysDate = sdf.format(currentDate);

            String[] topHeaderRecord = {"Account Statement for " + CustomerName};
            String[] lineRecord = {""};

            String[] headerRecord = {"", "Date", "Detail", "Credit", "Debit"};

            File mediaStorage = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");

            if (!mediaStorage.exists()) {
                mediaStorage.mkdirs();
            }
            File file = new File(mediaStorage, "AccountStatementFor_" + CustomerName + "_" + todaysDate + ".csv");

            try {
                file.createNewFile();
                CSVWriter csvWrite = new CSVWriter(new FileWriter(file));

                //Add records to CSV
                csvWrite.writeNext(topHeaderRecord);
                csvWrite.writeNext(lineRecord);
                csvWrite.writeNext(headerRecord);

                //Loop through ListItem to get all records from list, skipping the trailing total row
                CustomerTransaction item;

                for (int i = 0; i < customerTransactionList.size() - 1; i++) {
                    item = customerTransactionList.get(i);

                    String CSVTransDate = convertMilliToDate(item.getTransactionTimeDate());
                    String CSVTransDetail = item.getTransactionComment();

                    String CSVTransCredit = "";
                    String CSVTransDebit = "";

                    if (item.getTransactionCrDr().equals("1")) {
                        CSVTransCredit = item.getTransactionAmount();
                        CSVTransDebit = "";
                    } else {
                        CSVTransDebit = item.getTransactionAmount();
                        CSVTransCredit = "";
                    }

                    // Numbering follows list position, as in the PDF, so an opening row is number
                    // 1.
                    String[] dataRecord = {String.valueOf(i + 1), CSVTransDate, CSVTransDetail, CSVTransCredit, CSVTransDebit};

                    // The opening row's date column gets the month and year of the filter start,
                    // as on screen.
                    if (item.getTransactionCustomerName().isEmpty()) {
                        if (!item.getTransactionCrDr().equals("3")) {
                            dataRecord[1] = convertMilliToDateMonthYear(String.valueOf(getDateTime(GlobalStartDate)));
                            dataRecord[2] = CSVTransDetail;
                            dataRecord[3] = CSVTransCredit;
                            dataRecord[4] = CSVTransDebit;
                            csvWrite.writeNext(dataRecord);
                        } else {
                            String[] dataRecord1 = {"", "", CSVTransDetail, item.getTransactionAmount(), item.getTransactionTimeStamp()};
                            csvWrite.writeNext(dataRecord1);
                        }
                    } else {
                        dataRecord[0] = String.valueOf(i + 1);
                        dataRecord[1] = CSVTransDate;
                        dataRecord[2] = CSVTransDetail;
                        dataRecord[3] = CSVTransCredit;
                        dataRecord[4] = CSVTransDebit;
                        csvWrite.writeNext(dataRecord);
                    }
                }

                // The totals line uses the closing fields, which already include any opening
                // balance.
                String[] sumRecord = {"", "", "Total", String.valueOf(CreditClosing), String.valueOf(DebitClosing)};

                csvWrite.writeNext(sumRecord);
                csvWrite.close();
                Toast.makeText(getApplicationContext(), "CSV report exported to : " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider", file));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                shareIntent.setType("*/*");
                startActivity(Intent.createChooser(shareIntent, "Share Excel Report using"));

            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Can not export to csv : " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the custom transaction dialog, with its close button dismissing it through the shared
     * field.
     */
    private void showDialogAttachment() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog_transaction);

        ImageButton CloseButton = (ImageButton) dialog.findViewById(R.id.btnClose);

        CloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Loads the stored font size into the app flag and IsBigger. With no stored row, it seeds 0
     * and sets the app flag to false; IsBigger is not changed in that case.
     */
    public void CheckFontSize() {
        SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        mydatabase.execSQL("CREATE TABLE IF NOT EXISTS FontSize(isLargeFont INTEGER);");
        Cursor resultSet = mydatabase.rawQuery("Select isLargeFont from FontSize", null);

        if (resultSet.getCount() > 0) {
            resultSet.moveToFirst();
            if (resultSet.getInt(0) == 1) {
                ((MyApplication) Main2LiteActivity.this.getApplication()).setGlobalLargeFontSize(true);
                IsBigger = true;
            } else {
                ((MyApplication) Main2LiteActivity.this.getApplication()).setGlobalLargeFontSize(false);
                IsBigger = false;
            }
        } else {
            ((MyApplication) Main2LiteActivity.this.getApplication()).setGlobalLargeFontSize(false);
            mydatabase.execSQL("CREATE TABLE IF NOT EXISTS FontSize(isLargeFont INTEGER);");
            mydatabase.execSQL("INSERT INTO FontSize (isLargeFont) VALUES('0');");
            mydatabase.close();
        }
        mydatabase.close();
    }
}
