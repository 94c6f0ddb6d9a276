package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.opencsv.CSVReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 accounts and balances by location, J18 the all-transactions report. */
@RunWith(RobolectricTestRunner.class)
public class LocationAndAllTransactionsTest {

    private MainActivity home;

    @Before
    public void ledger() throws Exception {
        storageRootsOfThisTest();
        home = home();
        account("Asha", "Pune");
        account("Ravi", "Pune");
        account("Mohan", "Nashik");
        entry("Asha", 500, "05/01/2024", 1, "Opening stock");
        entry("Ravi", 150, "10/01/2024", 2, "Loan");
        entry("Asha", 200, "20/01/2024", 2, "Cash paid");
        entry("Asha", 100, "03/02/2024", 1, "Sale");
        entry("Mohan", 400, "12/02/2024", 1, "Advance");
        entry("Mohan", 400, "15/02/2024", 2, "Returned");
    }

    @Test
    public void locationsListTheirAccountsAndTabsShowBalancesWithPdfAndCsv() throws Exception {
        click(home, R.id.buttonByLocation);
        DisplayVillages villages = next(home, DisplayVillages.class);
        ListView locations = villages.findViewById(R.id.LvAllVilages);
        assertEquals(Arrays.asList("Nashik", "Pune"), rows(locations));

        tap(locations, 1);
        DisplayMessageActivity pune = next(villages, DisplayMessageActivity.class);
        assertEquals(Arrays.asList("Asha", "Ravi"), rows(pune.findViewById(R.id.testt)));

        click(villages, R.id.btnSummaryByLocationDisplayVillages);
        SummaryByLocationActivity summary = next(villages, SummaryByLocationActivity.class);
        TabLayout tabs = summary.findViewById(R.id.tabs);
        assertEquals("Nashik", tabs.getTabAt(0).getText().toString());
        assertEquals(Arrays.asList("Mohan | 0", "Total | 0 | 0"), rows(page(summary, 0)));
        tabs.getTabAt(1).select();
        idle();
        assertEquals(Arrays.asList("Asha | 400", "Ravi | 150", "Total | 400 | 150"), rows(page(summary, 1)));

        storageGranted();
        shadowOf(summary).clickMenuItem(R.id.action_exportPDF);
        String pdf = pdfText(shared(summary, "SummaryByLocation_"));
        assertTrue(pdf, pdf.contains("For Location : Pune") && pdf.contains("Asha 400") && pdf.contains("Ravi 150")
                && pdf.contains("Total 400 150"));

        shadowOf(summary).clickMenuItem(R.id.action_exportExcel);
        assertEquals(Arrays.asList("Summary By Location", "Pune", today("dd/MM/yyyy"), "", ",Name,Credit,Debit",
                "1,Asha,400,", "2,Ravi,,150", ",Total,400,150"),
                csv(shared(summary, "SummaryByLocationAsOf_" + today("dd_MM_yyyy"))));
    }

    @Test
    public void balanceSettingOpensBalanceListAndBlankLocationsGetNoTab() throws Exception {
        account("Sita", "");
        entry("Sita", 50, "06/01/2024", 1, "Tea");
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS ShowBalanceRecycler(isActive INTEGER);");
        db.execSQL("INSERT INTO ShowBalanceRecycler (isActive) VALUES(?);", new Object[]{1});
        db.close();

        click(home, R.id.buttonByLocation);
        DisplayVillages villages = next(home, DisplayVillages.class);
        ListView locations = villages.findViewById(R.id.LvAllVilages);
        assertEquals(Arrays.asList("", "Nashik", "Pune"), rows(locations));
        tap(locations, 2);
        Intent balances = shadowOf(villages).getNextStartedActivity();
        assertEquals(AccountsListViewActivity.class.getName(), balances.getComponent().getClassName());
        assertEquals("Pune", balances.getStringExtra("Name"));
        AccountsListViewActivity list = open(AccountsListViewActivity.class, balances);
        assertEquals("Total Accounts :- 2", text(list, R.id.tvTotalAccounts));

        click(villages, R.id.btnSummaryByLocationDisplayVillages);
        TabLayout tabs = next(villages, SummaryByLocationActivity.class).findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
    }

    @Test
    public void emptyLedgerHidesSummaryAndExportsHaveNothingToWrite() {
        SQLiteDatabase db = db();
        db.execSQL("DELETE FROM Customers;");
        db.execSQL("DELETE FROM CreditDebitMoney;");
        db.close();

        click(home, R.id.buttonByLocation);
        DisplayVillages villages = next(home, DisplayVillages.class);
        assertEquals(View.INVISIBLE, villages.findViewById(R.id.btnSummaryByLocationDisplayVillages).getVisibility());

        SummaryByLocationActivity summary = open(SummaryByLocationActivity.class);
        storageGranted();
        shadowOf(summary).clickMenuItem(R.id.action_exportExcel);
        assertEquals("No Data to Export!", toast());
        shadowOf(summary).clickMenuItem(R.id.action_exportPDF);
        assertTrue(toast().startsWith("Can not export to PDF"));
        assertNull(shadowOf(summary).getNextStartedActivity());

        click(home, R.id.buttonAllTransaction);
        next(home, Main3Activity.class);
        assertEquals("No Transactions Found.", toast());
    }

    @Test
    public void allTransactionsForOneAccountFromADateWithCreditFilterAndPdf() throws Exception {
        click(home, R.id.buttonAllTransaction);
        Main3Activity report = next(home, Main3Activity.class);
        ListView list = report.findViewById(R.id.lvMain3);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("Total | 1000 | 750", last(rows(list)));

        click(report, R.id.btnChooseAccountMain3);
        choose("Asha");
        pickDate(report, R.id.btnStartDateMain3, 2024, 1, 15);
        click(report, R.id.btnSearchMain3);
        assertEquals("Asha", text(report, R.id.tvAccountNameMain3));
        assertEquals(Arrays.asList("Opening Balance | 500", "20/01/2024 | Asha\nCash paid | 200 | 300",
                "03/02/2024 | Asha\nSale | 100 | 400", "Total | 600 | 200"), rows(list));

        storageGranted();
        click(report, R.id.btnPDFMain3);
        String pdf = pdfText(shared(report, "CustomReport_"));
        assertTrue(pdf, pdf.contains("For : Asha") && pdf.contains("From Date : 15/01/2024")
                && pdf.contains("Closing Balance : 400") && pdf.contains("Difference Excluding Op.Balance : -100"));

        click(report, R.id.rbCrMain3);
        click(report, R.id.btnSearchMain3);
        assertEquals(Arrays.asList("03/02/2024 | Asha\nSale | 100 | 100", "Total | 100 | 0"), rows(list));
    }

    @Test
    public void debitFilterOverEveryAccountAndARangeWithNoEntries() throws Exception {
        click(home, R.id.buttonAllTransaction);
        Main3Activity report = next(home, Main3Activity.class);
        ListView list = report.findViewById(R.id.lvMain3);

        pickDate(report, R.id.btnStartDateMain3, 2024, 2, 1);
        click(report, R.id.rbDrMain3);
        click(report, R.id.btnSearchMain3);
        assertEquals(Arrays.asList("15/02/2024 | Mohan\nReturned | 400 | -400", "Total | 0 | 400"), rows(list));

        pickDate(report, R.id.btnEndDateMain3, 2024, 1, 31);
        click(report, R.id.btnSearchMain3);
        assertEquals("No Transactions Found.", toast());
        assertEquals(2, list.getAdapter().getCount());
    }

    // --- setup and reading helpers ---

    private static void account(String name, String location) {
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
        db.execSQL("INSERT INTO Customers (Username,Gov,PhoneNumber) VALUES(?,?,?);", new Object[]{name, location, "9812345678"});
        db.close();
    }

    private static void entry(String name, int amount, String date, int crDr, String comment) throws Exception {
        long day = new SimpleDateFormat("dd/MM/yyyy").parse(date).getTime();
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Id INTEGER PRIMARY KEY, Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        db.execSQL("INSERT INTO CreditDebitMoney (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES(?,?,?,?,?,?);",
                new Object[]{name, amount, day, crDr, comment, day + 36000000L});
        db.close();
    }

    /** FileProvider keeps the roots it read in a static map, which outlives the storage folder of an earlier test. */
    private static void storageRootsOfThisTest() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static void storageGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static ListView page(SummaryByLocationActivity summary, int position) {
        Fragment fragment = summary.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
        return fragment.getView().findViewById(R.id.lvSummaryByLocation);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(line(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static String line(View row) {
        if (row instanceof TextView) {
            return ((TextView) row).getText().toString();
        }
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            String part = line(((ViewGroup) row).getChildAt(i));
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return String.join(" | ", parts);
    }

    private static String last(List<String> rows) {
        return rows.get(rows.size() - 1);
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void choose(String item) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(item)) {
                tap(items, i);
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    private static void pickDate(Activity screen, int button, int year, int month, int day) {
        click(screen, button);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The file the screen shared last, checked to be the one it wrote under EasyAccounts. */
    private static File shared(Activity screen, String prefix) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(new File(Environment.getExternalStorageDirectory(), "EasyAccounts"), stream.getLastPathSegment());
        assertTrue(file.getName(), file.getName().startsWith(prefix) && file.isFile());
        return file;
    }

    private static String pdfText(File file) throws Exception {
        PdfReader reader = new PdfReader(file.getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    private static List<String> csv(File file) throws Exception {
        List<String> rows = new ArrayList<>();
        try (CSVReader reader = new CSVReader(new FileReader(file))) {
            for (String[] row; (row = reader.readNext()) != null; ) {
                rows.add(String.join(",", row));
            }
        }
        return rows;
    }

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
