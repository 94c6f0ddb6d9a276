/*
 * Shows each customer's net balance grouped by location, one swipeable tab per distinct location,
 * and exports the selected tab as a PDF or CSV file that is then offered to a share chooser. In
 * onCreate, GetAllLocationInList reads the distinct non-empty locations, and setupViewPager runs
 * one grouped query per location. It stores each location's party rows, plus a trailing total row,
 * both in the pager adapter and in two activity-level lists kept in tab order. Each
 * PlaceholderFragment receives its rows through its argument bundle and renders them in credit or
 * debit columns. The export menu actions check storage write permission first, and
 * onRequestPermissionsResult resumes the same export once it is granted; both exporters look up
 * their data by the selected tab position. A selected firm id of 0 uses the plain table names, and
 * any other id uses tables carrying that id as suffix.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * setupViewPager fills two lists in parallel, one location title and one row list per tab. Index n
 * in each list therefore matches tab n, so the exporters can look both up from the selected tab
 * position.
 */
public class SummaryByLocationActivity extends AppCompatActivity {

    /**
     * Bold 17-point Helvetica, used for the firm name heading at the top of the PDF export.
     */
    private static Font catFont = new Font(Font.FontFamily.HELVETICA, 17, Font.BOLD);
    private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.HELVETICA, 16, Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.HELVETICA, 12, Font.NORMAL);
    /**
     * Location titles in tab order; both exporters read them for the report heading.
     */
    List<String> mLocationTitleListGlobal = new ArrayList<String>();
    /**
     * Party rows per location, in the same order as the titles. Each non-empty list ends with the
     * total row built in setupViewPager.
     */
    List<ArrayList<PartySummaryParcable>> mPartySummeryListOfListGlobal  = new ArrayList<>();
    protected static final int WRITE_REQUEST_CODE3 = 2;
    /**
     * Request codes passed to requestPermissions so that onRequestPermissionsResult can tell which
     * export to resume: 3 for PDF, 4 for CSV.
     */
    protected static final int WRITE_REQUEST_CODE_ExportPdfTrial = 3;
    protected static final int WRITE_REQUEST_CODE_ExportExcelTrial = 4;
    /**
     * Toast text shown before each storage permission request.
     */
    protected static final String RequestExportPermission = "This App needs to access your external storage to Export File.";
    TabLayout tabLayout;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    //ad controls
    AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_by_location);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar so the export menu from onCreateOptionsMenu appears
        // on it; its title is blanked right after.
        setSupportActionBar(toolbar);
        //no title
        getSupportActionBar().setTitle("");

        // Create the adapter that will return a fragment for each location.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        // setupViewPager adds pages to mSectionsPagerAdapter, so the adapter must exist before
        // this call. setupViewPager also sets the adapter on the pager, which has to happen before
        // setupWithViewPager below so the tabs take their labels from getPageTitle.
        setupViewPager(mViewPager);

        tabLayout = findViewById(R.id.tabs);
        // Creates one tab per adapter page, so tab positions equal the indices of
        // mLocationTitleListGlobal and mPartySummeryListOfListGlobal.
        tabLayout.setupWithViewPager(mViewPager);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        //ad management
        //check for premium user
        mAdView = (AdView) findViewById(R.id.adView);
        // Non-premium users get an ad request; premium users get the ad view hidden instead.
        if(!((MyApplication) getApplication()).isGlobalPremiumUser())
        {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.test_device))
                    .build();
            mAdView.loadAd(adRequest);
        }else
        {
            //its premium user
            mAdView.setVisibility(View.INVISIBLE);
            // INVISIBLE alone would still reserve the banner's space, so the layout height is also
            // shrunk to 1 pixel.
            ViewGroup.LayoutParams params = mAdView.getLayoutParams();
            params.height = 1;
            mAdView.setLayoutParams(params);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_summary_by_location, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumed with no further action.
            return true;
        }
        else if (id == R.id.action_exportPDF) {
            // Both exporters write under the external storage root, so write permission is
            // required. Without it, a request is made with code 3 and the export continues in
            // onRequestPermissionsResult; with it, the PDF is built at once.
            if(ContextCompat.checkSelfPermission(SummaryByLocationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
            {
                // Both branches show the same toast and make the same request, so the rationale
                // result does not change what happens.
                if(ActivityCompat.shouldShowRequestPermissionRationale(SummaryByLocationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    Toast.makeText(getApplicationContext(),RequestExportPermission,Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(SummaryByLocationActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},WRITE_REQUEST_CODE_ExportPdfTrial);
                }
                else
                {
                    Toast.makeText(getApplicationContext(),RequestExportPermission,Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(SummaryByLocationActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},WRITE_REQUEST_CODE_ExportPdfTrial);
                }

            }else
            {
                try {
                    ExportPDFTrialNewFormat();
                } catch (FileNotFoundException e) {
                    Toast.makeText(SummaryByLocationActivity.this,"File Not Found Error!",Toast.LENGTH_SHORT).show();
                } catch (DocumentException e) {
                    Toast.makeText(SummaryByLocationActivity.this,"Doc Error",Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
        else if (id == R.id.action_exportExcel) {
            // Same permission flow as the PDF action, but with request code 4 so the CSV exporter
            // is the one resumed after the grant.
            if(ContextCompat.checkSelfPermission(SummaryByLocationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
            {
                if(ActivityCompat.shouldShowRequestPermissionRationale(SummaryByLocationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    Toast.makeText(getApplicationContext(),RequestExportPermission,Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(SummaryByLocationActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},WRITE_REQUEST_CODE_ExportExcelTrial);
                }
                else
                {
                    Toast.makeText(getApplicationContext(),RequestExportPermission,Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(SummaryByLocationActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},WRITE_REQUEST_CODE_ExportExcelTrial);
                }
            }else
            {
                ExportCSVTrialBalance();
            }
            return true;
        }

        // Unhandled items, including Home/Up, go to the default handling.
        return super.onOptionsItemSelected(item);
    }
    //fragment manager
    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Builds one page per location. For each location it opens CustomerDB, makes sure the
     * transactions table exists and sums each party's entries into a row. It then registers the
     * rows with the adapter and appends them to both global lists. Example: a party with credits
     * of 1000 and 250 and a debit of 400 gets a net balance of 850.
     */
    private void setupViewPager(ViewPager viewPager) {
        //add fragment logic
        List<PlaceholderFragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        List<String> mLocationTitleList = GetAllLocationInList();
        for (int i = 0; i <mLocationTitleList.size(); i++)
        {
            ArrayList<PartySummaryParcable> mPartySummeryList = new ArrayList<>();
            //net balance of each party at this location
            SQLiteDatabase dbSummaryByLocation = openOrCreateDatabase("CustomerDB", android.content.Context.MODE_PRIVATE, null);
            String query_Sales = null;
            // Firm id 0 uses the unsuffixed tables; any other id, for example 3, uses
            // CreditDebitMoney3 joined to Customers3.
            if(((MyApplication) getApplication()).getGlobalFirmIDSelected() == 0)
            {
                // Creating the table when it is absent lets the join run on a fresh database and
                // simply return no rows.
                dbSummaryByLocation.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
                // Rows with CrDr equal to 1 add their Amount, and every other CrDr value subtracts
                // it. Grouping by username gives each party one net balance, and the join keeps
                // only parties whose Gov equals this location. Doubling single quotes keeps a name
                // such as O'Hara inside the SQL literal as 'O''Hara'.
                query_Sales = "Select Distinct " +
                        "CreditDebitMoney.Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) " +
                        "From CreditDebitMoney INNER JOIN Customers " +
                        "ON Customers.Username = CreditDebitMoney.Username " +
                        "WHERE Customers.Gov = '"+mLocationTitleList.get(i).replaceAll("'", "''")+"' " +
                        "Group By CreditDebitMoney.Username ORDER BY CreditDebitMoney.Username " ;
            }else
            {
                //tables of the selected firm carry its id as suffix
                dbSummaryByLocation.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + ((MyApplication) getApplication()).getGlobalFirmIDSelected()
                        + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
                query_Sales = "Select Distinct " +
                        "cdm.Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) " +
                        "From CreditDebitMoney"+((MyApplication) getApplication()).getGlobalFirmIDSelected() +" cdm " +
                        "INNER JOIN Customers"+((MyApplication) getApplication()).getGlobalFirmIDSelected() +" cst " +
                        "ON cst.Username = cdm.Username WHERE cst.Gov = '"+mLocationTitleList.get(i).replaceAll("'", "''")+"' " +
                        "Group By cdm.Username ORDER BY cdm.Username " ;
            }

            Cursor resultQuery_Sales = dbSummaryByLocation.rawQuery(query_Sales, null);

            // With no rows the list stays empty and no total row is added, which the CSV export
            // later reports as no data.
            if (resultQuery_Sales.getCount() > 0) {
                // nTot sums the non-negative balances and nNegTot the negative ones, so the two
                // sides are never netted against each other. Example: balances 500, -200, 300 and
                // -100 give nTot 800 and nNegTot -300, stored as a total row with name "800" and
                // balance -300.
                int nTot = 0,nNegTot = 0;
                while (resultQuery_Sales.moveToNext()) {
                    String partyName = resultQuery_Sales.getString(0);
                    PartySummaryParcable pSum = new PartySummaryParcable(partyName, resultQuery_Sales.getInt(1),false);
                    // A zero balance counts on the credit side, matching how the list and both
                    // exports put zero in the credit column.
                    if (resultQuery_Sales.getInt(1) >= 0) {
                        nTot += resultQuery_Sales.getInt(1);
                    } else {
                        nNegTot += resultQuery_Sales.getInt(1);
                    }
                    mPartySummeryList.add(pSum);
                }
                //total row: credit total is kept in the name, debit total in the balance
                mPartySummeryList.add(new PartySummaryParcable(String.valueOf(nTot),nNegTot,true));
            }
            // Each location's cursor is closed before the next location is queried.
            resultQuery_Sales.close();

            // Pages are appended in location order: i equals the current list size, so inserting
            // at i lands at the end. The fragment object passed here only feeds the page count,
            // because getItem builds its own instances.
            mSectionsPagerAdapter.addFragment(new PlaceholderFragment(),mLocationTitleList.get(i),i,mPartySummeryList);
            mLocationTitleListGlobal.add(mLocationTitleList.get(i));
            //GLOBAL LIST
            mPartySummeryListOfListGlobal.add(mPartySummeryList);
        }
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(mSectionsPagerAdapter);
    }

    /**
     * Returns the distinct non-empty Gov values of the selected firm's customer table, sorted by
     * the first selected column. The table is created first, so a fresh database yields an empty
     * list instead of a query error.
     */
    public ArrayList<String> GetAllLocationInList()
    {
        ArrayList<String> mDistinctLocations = new ArrayList<String>();
        SQLiteDatabase dbSummaryByParty = openOrCreateDatabase("CustomerDB", android.content.Context.MODE_PRIVATE, null);
        if (((MyApplication) getApplication()).getGlobalFirmIDSelected() == 0) {
            dbSummaryByParty.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
            Cursor resultQuery_Customer = dbSummaryByParty.rawQuery("Select Distinct Gov from Customers ORDER BY 1", null);
            if (resultQuery_Customer.getCount() > 0) {
                while (resultQuery_Customer.moveToNext()) {
                    String gov = resultQuery_Customer.getString(0);
                    // Empty location strings are dropped, so customers without a location get no
                    // tab.
                    if(gov.isEmpty() == false)
                        mDistinctLocations.add(gov);
                }

            }
            resultQuery_Customer.close();
        }
        else
        {
            dbSummaryByParty.execSQL("CREATE TABLE IF NOT EXISTS Customers" + ((MyApplication) getApplication()).getGlobalFirmIDSelected()
                    + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
            // Same query against the firm's suffixed table, for example Customers3 for firm 3.
            Cursor resultQuery_Purchase = dbSummaryByParty.rawQuery("Select Distinct Gov from Customers" + ((MyApplication) getApplication()).getGlobalFirmIDSelected()+ " ORDER BY 1", null);
            if (resultQuery_Purchase.getCount() > 0) {
                while (resultQuery_Purchase.moveToNext()) {
                    String gov = resultQuery_Purchase.getString(0);
                    if(gov.isEmpty() == false)
                        mDistinctLocations.add(gov);
                }

            }
            resultQuery_Purchase.close();
        }
        return mDistinctLocations;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Bundle keys for the tab's location title and its row list. Fragment arguments are
         * restored when the framework re-creates the fragment, so the rows need no other source.
         */
        private static final String ARG_SECTION_NAME = "section_name";
        private static final String ARG_SECTION_LIST = "section_list";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber,String sectionName,ArrayList<PartySummaryParcable> mPartySummaryList) {
            // The section number is the zero-based page position coming from getItem. The rows are
            // stored as a Parcelable list, which requires PartySummaryParcable to be Parcelable.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putString(ARG_SECTION_NAME,sectionName);
            args.putParcelableArrayList(ARG_SECTION_LIST,mPartySummaryList);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The empty public constructor lets the framework re-create the fragment, after which its
         * arguments bundle is restored.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflated with attachToRoot false because the pager adds the view itself.
            View rootView = inflater.inflate(R.layout.fragment_summary_by_location, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            //creating list parcable
            final ListView lvSummaryByLocation = rootView.findViewById(R.id.lvSummaryByLocation);
            // Rows come only from the arguments set in newInstance, so this fragment must be
            // created through that factory.
            final List<PartySummaryParcable> mPartySummeryList = getArguments().getParcelableArrayList(ARG_SECTION_LIST);
            ArrayAdapter<PartySummaryParcable> adapter = new ArrayAdapter<PartySummaryParcable>(
                    getActivity(), R.layout.summery_list ,mPartySummeryList)  {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent)
                {
                    // Reuses a recycled row view when one is given. Every text and color below is
                    // set on each call, because a recycled view may still carry the total-row
                    // styling or a number in the other column.
                    View r=convertView;
                    if(r == null) {
                        LayoutInflater layoutInflater = getLayoutInflater();
                        r = layoutInflater.inflate(R.layout.summery_list, parent, false);
                    }

                    PartySummaryParcable pSum = mPartySummeryList.get(position);
                    TextView SummeryPartyDetail = r.findViewById(R.id.SummeryPartyDetail);
                    TextView SummeryBalanceCr = r.findViewById(R.id.SummeryBalanceCr);
                    TextView SummeryBalanceDr = r.findViewById(R.id.SummeryBalanceDr);
                    //set style according
                    if(pSum.isTotal() == true)
                    {
                        // The total row gets its own background and white text. Its credit cell
                        // shows the credit sum kept in the name field, and its debit cell shows
                        // the negative sum negated: name "800" with balance -300 shows 800 and
                        // 300.
                        r.setBackgroundColor(Color.parseColor("#199999"));
                        SummeryPartyDetail.setTextColor(Color.parseColor("#ffffff"));
                        SummeryBalanceCr.setTextColor(Color.parseColor("#ffffff"));
                        SummeryBalanceDr.setTextColor(Color.parseColor("#ffffff"));
                        SummeryPartyDetail.setText("Total");
                        SummeryBalanceCr.setText(String.valueOf(pSum.getPartyName()));
                        SummeryBalanceDr.setText(String.valueOf(pSum.getPartyBalance()*-1));
                    }else {
                        r.setBackgroundColor(Color.parseColor("#ffffff"));
                        SummeryPartyDetail.setTextColor(Color.parseColor("#000000"));
                        SummeryBalanceCr.setTextColor(Color.parseColor("#000000"));
                        SummeryBalanceDr.setTextColor(Color.parseColor("#000000"));
                        SummeryPartyDetail.setText(pSum.getPartyName());
                        // Zero or positive balances go in the credit column; negative ones go in
                        // the debit column as a positive number, so -150 shows 150 under debit
                        // with credit blank.
                        if (pSum.getPartyBalance() >= 0) {
                            SummeryBalanceCr.setText(String.valueOf(pSum.getPartyBalance()));
                            SummeryBalanceDr.setText("");
                        } else {
                            SummeryBalanceCr.setText("");
                            SummeryBalanceDr.setText(String.valueOf(pSum.getPartyBalance() * -1));
                        }
                    }

                    return r;
                }
            };
            lvSummaryByLocation.setAdapter(adapter);
            // The label shows the formatted zero-based section number, with the location name on a
            // second line.
            textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER))+"\n"+getArguments().getString(ARG_SECTION_NAME));
            return rootView;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Three lists that addFragment keeps index-aligned: page objects, titles and row lists.
         * getCount uses only the first.
         */
        private final List<PlaceholderFragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final List<ArrayList<PartySummaryParcable>> mPartySummaryListOfList = new ArrayList<>();


        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a fresh fragment for the page from the stored title and rows, rather than
         * returning the instance kept in mFragmentList.
         */
        @Override
        public PlaceholderFragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return PlaceholderFragment.newInstance(position,mFragmentTitleList.get(position),mPartySummaryListOfList.get(position));
        }

        @Override
        public int getCount() {
            // The page count equals the number of locations. With none, the pager is empty and no
            // tab is selected, which ExportCSVTrialBalance detects as a negative position.
            return mFragmentList.size();
        }


        /**
         * The position is an insert index, so it must lie between 0 and the current size, or
         * List.add throws IndexOutOfBoundsException.
         */
        public void addFragment(PlaceholderFragment fragment, String title,int position,ArrayList<PartySummaryParcable> mPartySummaryList) {
            mFragmentList.add(position,fragment);
            mFragmentTitleList.add(position,title);
            mPartySummaryListOfList.add(position,mPartySummaryList);
        }
        public void removeFragment(PlaceholderFragment fragment,int position){
            mFragmentList.remove(position);
            mFragmentTitleList.remove(position);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // The location title shown on the tab.
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Writes a timestamped PDF for the selected tab, then offers it through a share chooser. The
     * document is built in order: a heading with the firm name, a one-column borderless info table
     * naming the location, then the four-column balance table from createTableForTrialBalance. Any
     * exception inside the try ends in a toast showing its message.
     */
    public void ExportPDFTrialNewFormat() throws FileNotFoundException, DocumentException {
        //Export to PDF Logic
        String mDatabaseFirmName = new String();
        // Falls back to "Summary" as the heading when no firm name is set.
        if(((MyApplication) getApplication()).getGlobalFirmName().isEmpty() == false)
        {
            mDatabaseFirmName = ((MyApplication) getApplication()).getGlobalFirmName();
        }else
            mDatabaseFirmName = "Summary";
        // Reports go to an EasyAccounts folder at the external storage root; mkdirs also creates
        // any missing parent folders.
        File path = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
        if (!path.exists()) {
            path.mkdirs();
        }
        // The millisecond timestamp gives each PDF export its own file name.
        File file = new File(path, "SummaryByLocation_"+System.currentTimeMillis()+".pdf");
        try
        {
            file.createNewFile();
            Document PDF_File = new Document(PageSize.A4);
            // The writer must be attached before open so that the added elements reach the file.
            PdfWriter.getInstance(PDF_File,new FileOutputStream(file));
            PDF_File.open();
            Paragraph firmName = new Paragraph(new Paragraph(mDatabaseFirmName+"\n\n", catFont));
            firmName.setAlignment(Element.ALIGN_CENTER);
            PDF_File.add(firmName);

            PdfPTable table = new PdfPTable(1);
            // The table spans 90 percent of the usable page width.
            table.setWidthPercentage(90);
            table.addCell(AddCell("Report Type : Summary By Location", PdfPCell.ALIGN_LEFT, Rectangle.NO_BORDER));
            // Takes the title for the selected tab from the global list, relying on tab order and
            // list order matching.
            table.addCell(AddCell("For Location : "+mLocationTitleListGlobal.get(tabLayout.getSelectedTabPosition())+"\n\n", PdfPCell.ALIGN_LEFT, Rectangle.NO_BORDER));
            PDF_File.add(table);

            PDF_File.add(createTableForTrialBalance());
            // Closing the document finishes writing the PDF; the share intent is built only after
            // this, so the shared file is complete.
            PDF_File.close();
            Toast.makeText(SummaryByLocationActivity.this,"PDF Exported at "+file.getAbsolutePath(),Toast.LENGTH_SHORT).show();
            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);
            // Below Android N a plain file Uri is attached. From N on, apps targeting it may not
            // hand file Uris to other apps, so a FileProvider content Uri is used instead,
            // together with a read grant.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                emailIntent.putExtra(Intent.EXTRA_STREAM,  Uri.fromFile(file));
            }
            else
            {
                Uri photoURI = FileProvider.getUriForFile(SummaryByLocationActivity.this,
                        "com.FenbeTor.user.EasyAccounts.fileprovider",
                        file);
                emailIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                // temp permission for receiving app to read this file
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // The wildcard type lets any receiving app appear in the chooser.
            emailIntent.setType("*/*");
            startActivity(Intent.createChooser(emailIntent, "Share PDF Report using"));
        }catch(Exception e)
        {
            Toast.makeText(getApplicationContext(),"Can not export to PDF : " + e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Wraps text in a cell with 3 points of padding and the given alignment and border flags.
     * NO_BORDER gives a plain text line, and BOTTOM draws only the line under the cell.
     */
    private PdfPCell AddCell(String content, int HorizontalAlignment, int border)
    {
        PdfPCell cell = new PdfPCell(new Phrase(content));
        cell.setPadding(3);
        cell.setBorder(border);
        cell.setHorizontalAlignment(HorizontalAlignment);
        return cell;
    }
    /**
     * Builds the four-column balance table for the selected tab. Relative widths of 1:4:2:2 give
     * the name column 4/9 of the table, about 44 percent. The header row repeats at the top of
     * each new page.
     */
    private PdfPTable createTableForTrialBalance()  throws DocumentException {
        PdfPTable table = new PdfPTable(4);
        table.setWidthPercentage(90);
        float[] fll = new float[]{1,4,2,2};
        table.setWidths(fll);
        table.addCell(AddCell("", PdfPCell.ALIGN_LEFT,PdfPCell.BOTTOM));
        table.addCell(AddCell("Party Name",PdfPCell.ALIGN_LEFT,PdfPCell.BOTTOM));
        table.addCell(AddCell("Credit",PdfPCell.ALIGN_RIGHT,PdfPCell.BOTTOM));
        table.addCell(AddCell("Debit",PdfPCell.ALIGN_RIGHT,PdfPCell.BOTTOM));
        table.setHeaderRows(1);
        //fill data
        List<PartySummaryParcable> mPartySummeryList = mPartySummeryListOfListGlobal.get(tabLayout.getSelectedTabPosition());
        // Every row goes through the credit/debit split below, but the total row then uses its own
        // stored values instead.
        for(int i = 0; i < mPartySummeryList.size();i++)
        {
            PartySummaryParcable pSum = mPartySummeryList.get(i);
            String name = pSum.getPartyName();
            int nNetBalance = pSum.getPartyBalance();
            String mNetBalance_Cr = "", mNetBalance_Dr = "";
            if(nNetBalance >= 0)
            {
                mNetBalance_Cr = String.valueOf(nNetBalance);
                mNetBalance_Dr = "";
            }else
            {
                mNetBalance_Dr = String.valueOf(nNetBalance*-1);
                mNetBalance_Cr = "";
            }
            // Total row: the credit cell comes from the credit sum stored in the name, and the
            // debit cell is the stored negative sum negated.
            if(pSum.isTotal() == true)
            {
                table.addCell(AddCell("",PdfPCell.ALIGN_LEFT,PdfPCell.BOTTOM));
                table.addCell(AddCell("Total",PdfPCell.ALIGN_LEFT,PdfPCell.BOTTOM));
                table.addCell(AddCell(String.valueOf(pSum.getPartyName()),PdfPCell.ALIGN_RIGHT,PdfPCell.BOTTOM));
                table.addCell(AddCell(String.valueOf(pSum.getPartyBalance()*-1),PdfPCell.ALIGN_RIGHT,PdfPCell.BOTTOM));
            }
            else
            {
                // Serial numbers start at 1, so the third party reads "3.)".
                table.addCell(AddCell(String.valueOf(i+1)+".)",PdfPCell.ALIGN_LEFT,PdfPCell.BOTTOM));
                table.addCell(AddCell(name,PdfPCell.ALIGN_LEFT,PdfPCell.BOTTOM));
                table.addCell(AddCell(mNetBalance_Cr,PdfPCell.ALIGN_RIGHT,PdfPCell.BOTTOM));
                table.addCell(AddCell(mNetBalance_Dr,PdfPCell.ALIGN_RIGHT,PdfPCell.BOTTOM));
            }
        }
        return table;
    }
    /**
     * Writes the selected tab to a CSV file named by today's date, then offers it for sharing. The
     * file holds five header lines, one row per party with a serial number, and a final total row.
     */
    private void ExportCSVTrialBalance()
    {
        //no tab selected when there are no locations
        if(tabLayout.getSelectedTabPosition() < 0)
        {
            Toast.makeText(SummaryByLocationActivity.this,"No Data to Export!",Toast.LENGTH_SHORT).show();
            return;
        }
        List<PartySummaryParcable> mPartySummeryList = mPartySummeryListOfListGlobal.get(tabLayout.getSelectedTabPosition());
        // An empty list means the location had no transactions, and so no total row either.
        // Stopping here keeps the total-row lookup below from reading index -1.
        if(mPartySummeryList.size()== 0)
        {
            Toast.makeText(SummaryByLocationActivity.this,"No Data to Export!",Toast.LENGTH_SHORT).show();
            return;
        }
        // The file name uses underscores because a slash would be read as a directory separator;
        // the sheet itself shows the date as dd/MM/yyyy.
        String datenotime = new SimpleDateFormat("dd_MM_yyyy").format(new Date());
        String datetime = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        String mFirmName = "Summary By Location";
        // The header block holds the report title, the selected location, today's date and a blank
        // line, each written as a one-cell row.
        String mFirmGST = mLocationTitleListGlobal.get(tabLayout.getSelectedTabPosition());
        String mFirmFSSAINo = datetime;
        String mFirmPanNo = "";
        String[] line2=  {mFirmName};
        String[] line3=  {mFirmGST};
        String[] line4=  {mFirmFSSAINo};
        String[] line5=  {mFirmPanNo};
        String[] line7=  {"","Name","Credit","Debit"};
        File path = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
        if (!path.exists()) {
            path.mkdirs();
        }
        // Exports on the same day share this name, so a later export replaces the earlier file:
        // createNewFile leaves an existing file alone, and FileWriter truncates it.
        File file = new File(path, "SummaryByLocationAsOf_"+datenotime+".csv");
        try
        {
            file.createNewFile();
            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            csvWrite.writeNext(line2);
            csvWrite.writeNext(line3);
            csvWrite.writeNext(line4);
            csvWrite.writeNext(line5);
            csvWrite.writeNext(line7);
            int iTemp = 0;
            // Stops before the last entry, which for a non-empty list is always the total row, so
            // after the loop iTemp points at that total row. Example: 3 parties plus the total
            // give size 4; the loop writes indices 0 to 2, and iTemp ends at 3.
            for(iTemp = 0; iTemp < mPartySummeryList.size()-1; iTemp++)
            {
                PartySummaryParcable pSum = mPartySummeryList.get(iTemp);
                String name = pSum.getPartyName();
                int nNetBalance = pSum.getPartyBalance();
                String mNetBalance_Cr = "", mNetBalance_Dr = "";
                if(nNetBalance >= 0)
                {
                    mNetBalance_Cr = String.valueOf(nNetBalance);
                    mNetBalance_Dr = "";
                }else
                {
                    mNetBalance_Dr = String.valueOf(nNetBalance*-1);
                    mNetBalance_Cr = "";
                }
                String arrStr[] ={String.valueOf(iTemp+1), name, mNetBalance_Cr,mNetBalance_Dr};
                csvWrite.writeNext(arrStr);
            }
            //write total row
            {
                // The total row matches the on-screen one: credit from the stored credit sum,
                // debit as the stored negative sum negated.
                String arrStr[] ={"", "Total",String.valueOf(mPartySummeryList.get(iTemp).getPartyName()),String.valueOf(mPartySummeryList.get(iTemp).getPartyBalance()*-1)};
                csvWrite.writeNext(arrStr);
            }
            // Closing flushes the writer so the file is complete before it is shared.
            csvWrite.close();
            Toast.makeText(getApplicationContext(),"CSV report exported to : " + file.getAbsolutePath(),Toast.LENGTH_LONG).show();
            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                emailIntent.putExtra(Intent.EXTRA_STREAM,  Uri.fromFile(file));
            }
            else
            {
                Uri photoURI = FileProvider.getUriForFile(SummaryByLocationActivity.this,
                        "com.FenbeTor.user.EasyAccounts.fileprovider",
                        file);
                emailIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                // temp permission for receiving app to read this file
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            emailIntent.setType("*/*");
            startActivity(Intent.createChooser(emailIntent, "Share Excel Report using"));
        }catch(Exception e)
        {
            Toast.makeText(getApplicationContext(), "Can not export to csv : " + e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Once the user grants write access, resumes the export whose request code matches. Codes
     * other than 3 and 4 match no case and are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // An empty result array means the request was cancelled, and it is handled like a
            // denial.
            case WRITE_REQUEST_CODE_ExportPdfTrial: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission is granted. Continue the action or workflow in your app.
                    try {
                        ExportPDFTrialNewFormat();
                    } catch (FileNotFoundException ex) {
                        Toast.makeText(SummaryByLocationActivity.this,"File Not Found Error!",Toast.LENGTH_SHORT).show();
                    } catch (DocumentException ex1) {
                        Toast.makeText(SummaryByLocationActivity.this,"Doc Error!",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),"Please Grant Permission to proceed!",Toast.LENGTH_LONG).show();
                    //permission denied
                    return;
                }
                break;
            }

            // The CSV case runs ExportCSVTrialBalance on grant; as the last case, it needs no
            // break.
            case WRITE_REQUEST_CODE_ExportExcelTrial: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission is granted. Continue the action or workflow in your app.
                    ExportCSVTrialBalance();
                } else {
                    Toast.makeText(getApplicationContext(),"Please Grant Permission to proceed!",Toast.LENGTH_LONG).show();
                    //permission denied
                    return;
                }
            }
        }
    }

}
