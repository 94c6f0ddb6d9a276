package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.navigation.NavigationView;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15 simple interest and J16 compound interest, from an account's ledger. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class InterestTest {

    /** FileProvider keeps the first storage root it finds, and each test has its own storage. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void simpleInterestOnSelectedEntriesWithDetailCsvPdfAndScreenshot() throws Exception {
        MainActivity home = homeWithCoins(100);
        seed();
        InterestCalculation calc = drawer(ledger(home, "Asha Traders"), R.id.nav_calculateInterest, InterestCalculation.class);

        click(calc, R.id.btnCalculateManual);
        type(calc, R.id.etInterestRate, "2");
        click(calc, R.id.btnTIllDate);
        pickDate(2024, 2, 1);
        interestRow(calc, "01/02/2024").performClick();
        click(calc, R.id.btnCalculate);
        assertEquals("Total Interest : 28.0", text(calc, R.id.IDInterestAmount));

        click(calc, R.id.btnDetailsInterestCalculation);
        InterestDetail detail = next(calc, InterestDetail.class);
        assertEquals("Interest Calculation for Asha Traders @2.0%", text(detail, R.id.tvNameInterestDetail));
        assertEquals("Calculated Till : 1/3/2024", text(detail, R.id.tvTillDateInterestDetail));
        assertEquals("Total Interest : 28.0", text(detail, R.id.tvTotalInterestDetail));
        assertTrue(texts(detail).contains("01/01/2024\n1000\n\n60\n40.0\nOpening Balance\n"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(detail, R.id.ibShareInterestDetailsExcel);
        String csv = new String(Files.readAllBytes(export("InterestCalculationFor_Asha Traders_" + new SimpleDateFormat("dd_MM_yyyy").format(new Date()) + ".csv").toPath()), StandardCharsets.UTF_8);
        assertTrue(csv.contains("\"1\",\"01/01/2024\",\"Opening Balance\",\"1000\",\"\",\"60\",\"40.0\""));
        assertTrue(csv.contains("\"2\",\"16/01/2024\",\"Goods taken\",\"\",\"400\",\"45\",\"-12.0\""));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());

        click(detail, R.id.ibShareInterestDetailsPDF);
        String pdf = pdfText(exportStartingWith("InterestCalculationFor_Asha Traders_", ".pdf"));
        assertTrue(pdf.contains("Rate (Per 30 Days) : 2.0%"));
        assertTrue(pdf.contains("Total Interest : 28.0"));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 90"));

        click(detail, R.id.ibShareInterestDetails);
        assertNotNull(exportStartingWith("", ".jpg"));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 80"));
    }

    @Test
    public void simpleInterestNeedsASelectionAndTenCoinsForThePdf() throws Exception {
        MainActivity home = homeWithCoins(5);
        seed();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InterestCalculation calc = drawer(ledger(home, "Asha Traders"), R.id.nav_calculateInterest, InterestCalculation.class);

        click(calc, R.id.cbSelectAll);
        assertEquals("Total Interest : 0.0", text(calc, R.id.IDInterestAmount));
        click(calc, R.id.btnDetailsInterestCalculation);
        InterestDetail empty = next(calc, InterestDetail.class);
        click(empty, R.id.ibShareInterestDetailsExcel);
        assertEquals("No Data!", toast());

        click(calc, R.id.cbSelectAll);
        click(calc, R.id.btnDetailsInterestCalculation);
        InterestDetail detail = next(calc, InterestDetail.class);
        click(detail, R.id.ibShareInterestDetailsPDF);
        assertEquals("Your Coin Balance is Low!", toast());
        next(detail, RewardsActivity.class);
        assertNull(exportStartingWith("InterestCalculationFor_", ".pdf"));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 5"));
    }

    @Test
    public void compoundInterestOverSelectedEntriesAndMonthsWithDetailAndPdf() throws Exception {
        MainActivity home = homeWithCoins(100);
        seed();
        CompoundInterestActivity ci = drawer(ledger(home, "Asha Traders"), R.id.nav_calculateInterestComp, CompoundInterestActivity.class);
        assertEquals("01/01/2024", text(ci, R.id.btnInterestTransDateStartCI));

        click(ci, R.id.btnInterestTillCI);
        pickDate(2024, 2, 1);
        click(ci, R.id.btnCompoundDatesCI);
        chooseInDialog("01/02/2024");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        compoundRow(ci, "01/02/2024").findViewById(R.id.chkbxTransSelect).performClick();
        click(ci, R.id.btnInterestCalculateManualCI);
        type(ci, R.id.etInterestManualRateCI, "2");
        assertEquals("Total Interest : 28", text(ci, R.id.tvInterestAmountCI));
        assertEquals("Total Credit : 1000.0", text(ci, R.id.tvInterestTotalCrAmountCI));
        assertEquals("Total Debit : 400.0", text(ci, R.id.tvInterestTotalDrAmountCI));

        click(ci, R.id.btnDetailsInterestCalculationCI);
        CompoundInterestDetailActivity detail = next(ci, CompoundInterestDetailActivity.class);
        assertEquals("Interest Calculation for Asha Traders @2.0%", text(detail, R.id.tvNameInterestDetailCI));
        assertEquals("Calculated Till : 01/03/2024", text(detail, R.id.tvTillDateInterestDetailCI));
        assertEquals("Total Interest : 28.3", text(detail, R.id.tvTotalInterestDetailCI));
        ((ExpandableListView) detail.findViewById(R.id.expLvCompoundInterestDetail)).expandGroup(0);
        idle();
        assertTrue(texts(detail).contains("31/01/2024\n1000.0\n\n31\n20.7\n"));
        assertTrue(texts(detail).contains("01/03/2024\n1020.7\n\n29\n19.7\n"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(detail, R.id.ibShareInterestDetailsPDFCI);
        String pdf = pdfText(exportStartingWith("InterestCalculationFor_Asha Traders_", ".pdf"));
        assertTrue(pdf.contains("Total Interest : 28.3"));
        assertTrue(pdf.contains("1040.4"));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 90"));
    }

    @Test
    public void compoundInterestWithoutMonthsIsSimpleAndChecksRangeAndCoins() throws Exception {
        MainActivity home = homeWithCoins(5);
        seed();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CompoundInterestActivity ci = drawer(ledger(home, "Asha Traders"), R.id.nav_calculateInterestComp, CompoundInterestActivity.class);

        click(ci, R.id.btnInterestTransTillCI);
        pickDate(2023, 11, 1);
        assertEquals("TO Date is less than From Date!!", toast());

        click(ci, R.id.btnInterestTillCI);
        pickDate(2024, 2, 1);
        click(ci, R.id.btnInterestCalculateManualCI);
        type(ci, R.id.etInterestManualRateCI, "2");
        assertEquals("Total Interest : 40", text(ci, R.id.tvInterestAmountCI));

        click(ci, R.id.btnDetailsInterestCalculationCI);
        CompoundInterestDetailActivity detail = next(ci, CompoundInterestDetailActivity.class);
        assertEquals("Total Interest : 39.6", text(detail, R.id.tvTotalInterestDetailCI));
        click(detail, R.id.ibShareInterestDetailsPDFCI);
        assertEquals("Your Coin Balance is Low!", toast());
        next(detail, RewardsActivity.class);
        assertNull(exportStartingWith("InterestCalculationFor_", ".pdf"));
    }

    /** Two accounts; Asha Traders has a credit, a debit and a later credit. */
    private static void seed() throws Exception {
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Id INTEGER PRIMARY KEY, Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        db.execSQL("INSERT INTO Customers (Username,Gov,PhoneNumber) VALUES(?,?,?);", new Object[]{"Asha Traders", "Pune", "9123456780"});
        db.execSQL("INSERT INTO Customers (Username,Gov,PhoneNumber) VALUES(?,?,?);", new Object[]{"Bilal Stores", "Nashik", "9123456781"});
        entry(db, "Asha Traders", 1000, "01/01/2024", 1, "Opening Balance");
        entry(db, "Asha Traders", 400, "16/01/2024", 2, "Goods taken");
        entry(db, "Asha Traders", 600, "01/02/2024", 1, "Cash Transaction");
        entry(db, "Bilal Stores", 2000, "05/01/2024", 1, "Opening Balance");
        db.close();
    }

    private static void entry(SQLiteDatabase db, String name, int amount, String date, int crDr, String comment) throws Exception {
        long day = new SimpleDateFormat("dd/MM/yyyy").parse(date).getTime();
        db.execSQL("INSERT INTO CreditDebitMoney (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES(?,?,?,?,?,?);",
                new Object[]{name, amount, day, crDr, comment, day + 36000000L});
    }

    /** Home, Accounts, then a tap on the account opens its ledger. */
    private static Main2LiteActivity ledger(MainActivity home, String name) {
        click(home, R.id.buttonAccounts);
        DisplayMessageActivity accounts = next(home, DisplayMessageActivity.class);
        ListView list = accounts.findViewById(R.id.testt);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        return next(accounts, Main2LiteActivity.class);
    }

    private static <T extends Activity> T drawer(Main2LiteActivity ledger, int item, Class<T> screen) {
        ((NavigationView) ledger.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return next(ledger, screen);
    }

    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void chooseInDialog(String item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    private static View interestRow(InterestCalculation calc, String date) {
        TableLayout table = calc.findViewById(R.id.tableLayout);
        for (int i = 0; i < table.getChildCount(); i++) {
            TextView cell = table.getChildAt(i).findViewById(R.id.IdDate);
            if (cell != null && date.equals(cell.getText().toString())) {
                return table.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + date);
    }

    private static View compoundRow(CompoundInterestActivity ci, String date) {
        ViewGroup list = ci.findViewById(R.id.lvInterestTransactionListCI);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView cell = list.getChildAt(i).findViewById(R.id.tvTransactionDateCustomll);
            if (date.equals(cell.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + date);
    }

    private static File export(String name) {
        File file = new File(new File(Environment.getExternalStorageDirectory(), "EasyAccounts"), name);
        assertTrue("not written: " + name, file.isFile());
        return file;
    }

    private static File exportStartingWith(String prefix, String suffix) {
        File[] files = new File(Environment.getExternalStorageDirectory(), "EasyAccounts").listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(prefix) && file.getName().endsWith(suffix) && file.length() > 0) {
                    return file;
                }
            }
        }
        return null;
    }

    private static String pdfText(File pdf) throws Exception {
        assertNotNull("no PDF written", pdf);
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        return text.toString();
    }
}
