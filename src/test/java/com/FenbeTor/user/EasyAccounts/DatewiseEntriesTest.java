package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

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
import java.util.List;
import java.util.Map;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J39 the datewise statement, started directly as no screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class DatewiseEntriesTest {

    @Before
    public void ledger() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        home();
        account("Asha", "Pune");
        account("Mohan", "Nashik");
        entry("Asha", 500, "05/01/2024", 1, "Rent");
        entry("Asha", 200, "20/01/2024", 2, "Cash paid");
        entry("Asha", 400, "03/02/2024", 1, "Sale");
        entry("Mohan", 400, "12/02/2024", 1, "Advance");
        entry("Mohan", 150, "19/02/2024", 2, "Returned");
    }

    @Test
    public void lastEntriesThenADateFilterAndBackWithCsvAndPdf() throws Exception {
        DatewiseEntries statement = open(DatewiseEntries.class);
        assertEquals(Arrays.asList("Id | Date | Details | Credit | Debit", "5 | 19/02/2024 | Mohan\nReturned |  | 150",
                "4 | 12/02/2024 | Mohan\nAdvance | 400 |", "3 | 03/02/2024 | Asha\nSale | 400 |",
                "2 | 20/01/2024 | Asha\nCash paid |  | 200", "1 | 05/01/2024 | Asha\nRent | 500 |"), rows(statement));
        assertEquals("Recent Transactions", text(statement, R.id.tvTotalTransactions));
        assertEquals("Total Balance : 1300 -350 = 950", text(statement, R.id.AllEntries));
        assertEquals("05/01/2024", text(statement, R.id.btnFromDateAll));
        assertEquals("19/02/2024", text(statement, R.id.btnTODateAll));

        pickDate(statement, R.id.btnFromDateAll, 2024, 1, 15);
        pickDate(statement, R.id.btnTODateAll, 2024, 2, 12);
        assertEquals("15/1/2024", text(statement, R.id.btnFromDateAll));
        click(statement, R.id.btnFilter);
        assertEquals(4, rows(statement).size());
        assertEquals("No. Of Transactions : 3", text(statement, R.id.tvTotalTransactions));
        assertEquals("Total Balance : 800 - 200 = 600", text(statement, R.id.AllEntries));
        assertEquals("20/01/2024", text(statement, R.id.btnFromDateAll));

        storageGranted();
        shadowOf(statement).clickMenuItem(R.id.idExportStatementAll);
        assertEquals(Arrays.asList("A/c Statement from 20 January 2024To12 February 2024", "", ",Date,Name,Detail,Credit,Debit",
                "1,20 January 2024,Asha,Cash paid,,200", "2,03 February 2024,Asha,Sale,400,", "3,12 February 2024,Mohan,Advance,400,"),
                csv(shared(statement, "AccountStatement_20 January 2024To_12 February 2024.csv")));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = ?", "390"));

        click(statement, R.id.btnUnFilter);
        assertEquals(6, rows(statement).size());
        assertEquals("Recent Transactions", text(statement, R.id.tvTotalTransactions));
        assertEquals("Total Balance : 1300 -350 = 950", text(statement, R.id.AllEntries));

        shadowOf(statement).clickMenuItem(R.id.idExportStatementAllPDF);
        assertEquals(View.GONE, statement.findViewById(R.id.llbtns).getVisibility());
        assertEquals(View.GONE, statement.findViewById(R.id.llbtnSearch).getVisibility());
    }

    @Test
    public void aRangeWithNoEntriesAndAnEmptyLedgerHaveNothingToExport() {
        DatewiseEntries statement = open(DatewiseEntries.class);
        pickDate(statement, R.id.btnFromDateAll, 2024, 3, 1);
        click(statement, R.id.btnFilter);
        assertEquals("No Transactions Found.", toast());
        assertEquals("No. Of Transactions : 0", text(statement, R.id.tvTotalTransactions));
        assertEquals(0, rows(statement).size());
        storageGranted();
        shadowOf(statement).clickMenuItem(R.id.idExportStatementAllTxt);
        assertEquals("No record to export.", toast());

        SQLiteDatabase db = db();
        db.execSQL("DELETE FROM CreditDebitMoney;");
        db.close();
        statement = open(DatewiseEntries.class);
        assertEquals("Total Balance : 0 -0 = 0", text(statement, R.id.AllEntries));
        shadowOf(statement).clickMenuItem(R.id.idExportStatementAllPDFTxt);
        assertEquals("No record to export.", toast());
        assertNull(shadowOf(statement).getNextStartedActivity());
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = ?", "400"));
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

    private static void storageGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The statement's table rows as the user reads them: id, date, details, credit, debit. */
    private static List<String> rows(DatewiseEntries statement) {
        TableLayout table = statement.findViewById(R.id.tableLayout);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            if (table.getChildAt(i) instanceof TableRow) {
                TableRow row = (TableRow) table.getChildAt(i);
                rows.add(String.join(" | ", cell(row, R.id.IdTransaction), cell(row, R.id.IdDate), cell(row, R.id.IdComment),
                        cell(row, R.id.IdCredit), cell(row, R.id.IdDebit)).trim());
            }
        }
        return rows;
    }

    private static String cell(TableRow row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void pickDate(DatewiseEntries statement, int button, int year, int month, int day) {
        click(statement, button);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The file the screen shared last, checked to be the one it wrote under EasyAccounts. */
    private static File shared(DatewiseEntries screen, String name) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(new File(Environment.getExternalStorageDirectory(), "EasyAccounts"), stream.getLastPathSegment());
        assertEquals(name, file.getName());
        assertTrue(file.isFile());
        return file;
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
}
