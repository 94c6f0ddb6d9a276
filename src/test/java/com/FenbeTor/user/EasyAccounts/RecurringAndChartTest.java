package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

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

/** J30 recurring transactions and J31 the monthly chart, from Calculators. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class RecurringAndChartTest {

    /** FileProvider keeps the first storage root it finds, and each test has its own storage. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void dailyAndMonthlyRecurringEntriesAreDefinedListedPostedAndDeleted() throws Exception {
        MainActivity home = home();
        accounts();
        DefineRecurringTransactionActivity define = calculator(home, R.id.btnRecurringTransactionCalcNav, DefineRecurringTransactionActivity.class);
        click(define, R.id.etAcNameRecurringTransaction);
        chooseInDialog("Asha Traders");
        type(define, R.id.etCommentsRecurringTransaction, "Rent Received");
        click(define, R.id.btnSaveRecurringTransaction);
        assertEquals("Amount can not be empty!!", toast());
        type(define, R.id.etAmountRecurringTransaction, "250");
        click(define, R.id.btnSaveRecurringTransaction);
        assertEquals("Recurring Transaction Saved!!", toast());
        ListRecurringTransactionActivity list = next(define, ListRecurringTransactionActivity.class);
        assertTrue(texts(list).contains("Asha Traders\nRent Received\n250/-\nCredit\nAdd\nDelete\n"));

        click(list, R.id.btnCreateRecurringTransaction);
        define = next(list, DefineRecurringTransactionActivity.class);
        click(define, R.id.etAcNameRecurringTransaction);
        chooseInDialog("Bilal Stores");
        type(define, R.id.etAmountRecurringTransaction, "1200");
        type(define, R.id.etCommentsRecurringTransaction, "Rent Paid");
        click(define, R.id.rbDebitRecurringTransaction);
        click(define, R.id.rbMonthlyRecurringTransaction);
        click(define, R.id.btnSaveRecurringTransaction);
        list = next(define, ListRecurringTransactionActivity.class);
        assertFalse(texts(list).contains("Bilal Stores"));
        click(list, R.id.btnMonthlyRecurringTransactions);
        assertEquals("Monthly Recurring Transactions", text(list, R.id.tvRecurringListType));
        assertTrue(texts(list).contains("Bilal Stores\nRent Paid\n1200/-\nDebit\nAdd\nDelete\n"));

        pressInRow(list, 0, R.id.fabAddRecurringTransactionList, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Transaction Added!!", toast());
        String today = String.valueOf(new SimpleDateFormat("dd/MM/yyyy").parse(new SimpleDateFormat("dd/MM/yyyy").format(new Date())).getTime());
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = ? AND Amount = 1200 AND CrDr = 2 AND Comment = ? AND TimeDate = ?", "Bilal Stores", "Rent Paid", today));
        assertEquals(1, count("SELECT * FROM RecurringTransactionDetails WHERE Username = ? AND LastUpdate = ?", "Bilal Stores", today));
        assertFalse(texts(list).contains("Add\n"));

        click(list, R.id.btnDailyRecurringTransactions);
        pressInRow(list, 0, R.id.btnDeleteRecurringTransaction, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("SELECT * FROM RecurringTransactionDetails WHERE Username = ?", "Asha Traders"));
        assertFalse(texts(list).contains("Asha Traders"));
        assertEquals(1, count("SELECT * FROM RecurringTransactionDetails"));
    }

    @Test
    public void recurringEntryNeedsANameAndIsPostedOncePerDayOnlyWhenConfirmed() throws Exception {
        MainActivity home = home();
        accounts();
        DefineRecurringTransactionActivity define = calculator(home, R.id.btnRecurringTransactionCalcNav, DefineRecurringTransactionActivity.class);
        type(define, R.id.etAmountRecurringTransaction, "90");
        type(define, R.id.etCommentsRecurringTransaction, "Telephone Bill");
        click(define, R.id.btnSaveRecurringTransaction);
        assertEquals("Ac Name can not be empty!!", toast());
        assertNull(shadowOf(define).getNextStartedActivity());
        click(define, R.id.etAcNameRecurringTransaction);
        chooseInDialog("Bilal Stores");
        click(define, R.id.rbDebitRecurringTransaction);
        click(define, R.id.btnSaveRecurringTransaction);
        ListRecurringTransactionActivity list = next(define, ListRecurringTransactionActivity.class);

        pressInRow(list, 0, R.id.fabAddRecurringTransactionList, DialogInterface.BUTTON_NEGATIVE);
        pressInRow(list, 0, R.id.btnDeleteRecurringTransaction, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, count("SELECT * FROM RecurringTransactionDetails WHERE LastUpdate = 0"));
        assertTrue(texts(list).contains("Bilal Stores\nTelephone Bill\n90/-\nDebit\nAdd\nDelete\n"));

        pressInRow(list, 0, R.id.fabAddRecurringTransactionList, DialogInterface.BUTTON_POSITIVE);
        ListRecurringTransactionActivity saved = calculator(home, R.id.btnSavedRecurringTransactionCalcNav, ListRecurringTransactionActivity.class);
        assertTrue(texts(saved).contains("Bilal Stores\nTelephone Bill\n90/-\nDebit\nDelete\n"));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = ? AND Amount = 90 AND CrDr = 2", "Bilal Stores"));
    }

    @Test
    public void monthlyChartOfNetCreditMinusDebitIsSharedAsPdf() throws Exception {
        MainActivity home = homeWithCoins(50);
        accounts();
        entries();
        ChartsActivity chart = calculator(home, R.id.btnChartCalcNav, ChartsActivity.class);
        assertTrue(chart.findViewById(R.id.chart1).getHeight() > 0);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(chart, R.id.btnExportChartPDF);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String pdf = pdfText(exportStartingWith("ReportWithChart_", ".pdf"));
        assertTrue(pdf.contains("Report Type : Monthly FLow"));
        assertTrue(pdf.contains("1.) Jan-24 3000 700 2300"));
        assertTrue(pdf.contains("2.) Feb-24 600 0 600"));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 40"));
    }

    @Test
    public void chartPdfNeedsDataAndTenCoins() throws Exception {
        MainActivity home = homeWithCoins(9);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChartsActivity empty = calculator(home, R.id.btnChartCalcNav, ChartsActivity.class);
        click(empty, R.id.btnExportChartPDF);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("No Data To Export!!!", toast());

        accounts();
        entries();
        ChartsActivity chart = calculator(home, R.id.btnChartCalcNav, ChartsActivity.class);
        click(chart, R.id.btnExportChartPDF);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Your Coin Balance is Low!", toast());
        next(chart, RewardsActivity.class);
        assertNull(exportStartingWith("ReportWithChart_", ".pdf"));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 9"));
    }

    /** Two accounts, as the account screen leaves them: no entries yet. */
    private static void accounts() {
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
        db.execSQL("INSERT INTO Customers (Username,Gov,PhoneNumber) VALUES(?,?,?);", new Object[]{"Asha Traders", "Pune", "9123456780"});
        db.execSQL("INSERT INTO Customers (Username,Gov,PhoneNumber) VALUES(?,?,?);", new Object[]{"Bilal Stores", "Nashik", "9123456781"});
        db.close();
    }

    /** Credits and debits of both accounts in January and February 2024. */
    private static void entries() throws Exception {
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Id INTEGER PRIMARY KEY, Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        entry(db, "Asha Traders", 1000, "01/01/2024", 1, "Opening Balance");
        entry(db, "Asha Traders", 400, "16/01/2024", 2, "Goods taken");
        entry(db, "Asha Traders", 600, "01/02/2024", 1, "Cash Transaction");
        entry(db, "Bilal Stores", 2000, "05/01/2024", 1, "Opening Balance");
        entry(db, "Bilal Stores", 300, "20/01/2024", 2, "Electricity Bill");
        db.close();
    }

    private static void entry(SQLiteDatabase db, String name, int amount, String date, int crDr, String comment) throws Exception {
        long day = new SimpleDateFormat("dd/MM/yyyy").parse(date).getTime();
        db.execSQL("INSERT INTO CreditDebitMoney (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES(?,?,?,?,?,?);",
                new Object[]{name, amount, day, crDr, comment, day + 36000000L});
    }

    private static <T extends Activity> T calculator(MainActivity home, int button, Class<T> screen) {
        click(home, R.id.btnCalculators);
        CalculatorsNavigationActivity tools = next(home, CalculatorsNavigationActivity.class);
        click(tools, button);
        return next(tools, screen);
    }

    /** Presses a button in a list row, then answers the dialog it opens. */
    private static void pressInRow(ListRecurringTransactionActivity list, int row, int button, int answer) {
        View rowView = ((ListView) list.findViewById(R.id.lvRecurringTransactions)).getChildAt(row);
        rowView.findViewById(button).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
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
