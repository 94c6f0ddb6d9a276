/*
 * Drives the datewise statement screen under Robolectric against a ledger of five entries for two
 * accounts, which the setup method rebuilds before each test. The first test checks the default
 * recent view, a date filter with its CSV export and coin charge, the return to the unfiltered
 * view and a PDF export. The second checks a range with no entries and an empty ledger, where
 * exports are refused and no coins are taken. A helper reads rows back by flattening each table
 * row into pipe-joined cell text.
 */
package com.FenbeTor.user.EasyAccounts;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The datewise statement, started directly as no screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class DatewiseEntriesTest {

    /**
     * Runs before each test, so both tests start from the same two accounts and five entries.
     */
    @Before
    public void ledger() {
        // The fourth argument of each entry is 1 for credit and 2 for debit, as the Credit and
        // Debit columns below show. Totals are 500+400+400 = 1300 credit and 200+150 = 350 debit,
        // for a balance of 950.
        home();
        account("Asha", "Pune", "9812345678");
        account("Mohan", "Nashik", "9812345678");
        entry("Asha", 500, "05/01/2024", 1, "Rent");
        entry("Asha", 200, "20/01/2024", 2, "Cash paid");
        entry("Asha", 400, "03/02/2024", 1, "Sale");
        entry("Mohan", 400, "12/02/2024", 1, "Advance");
        entry("Mohan", 150, "19/02/2024", 2, "Returned");
    }

    @Test
    public void lastEntriesThenADateFilterAndBackWithCsvAndPdf() throws Exception {
        // Unfiltered, rows run newest id first, and the two date buttons show the earliest and
        // latest entry dates.
        DatewiseEntries statement = open(DatewiseEntries.class);
        assertEquals(Arrays.asList("Id | Date | Details | Credit | Debit", "5 | 19/02/2024 | Mohan\nReturned |  | 150",
                "4 | 12/02/2024 | Mohan\nAdvance | 400 |", "3 | 03/02/2024 | Asha\nSale | 400 |",
                "2 | 20/01/2024 | Asha\nCash paid |  | 200", "1 | 05/01/2024 | Asha\nRent | 500 |"), tableRows(statement));
        assertEquals("Recent Transactions", text(statement, R.id.tvTotalTransactions));
        assertEquals("Total Balance : 1300 -350 = 950", text(statement, R.id.AllEntries));
        assertEquals("05/01/2024", text(statement, R.id.btnFromDateAll));
        assertEquals("19/02/2024", text(statement, R.id.btnTODateAll));

        // Months are passed 1-based: month 1 with day 15 shows unpadded as 15/1/2024.
        pickDate(statement, R.id.btnFromDateAll, 2024, 1, 15);
        pickDate(statement, R.id.btnTODateAll, 2024, 2, 12);
        assertEquals("15/1/2024", text(statement, R.id.btnFromDateAll));
        // The range 15 Jan to 12 Feb keeps entries 2, 3 and 4: credits 400+400 = 800 and debit 200
        // give 600, and with the header row that makes four rows. The from button is then reset to
        // the first entry found, 20/01/2024.
        click(statement, R.id.btnFilter);
        assertEquals(4, tableRows(statement).size());
        assertEquals("No. Of Transactions : 3", text(statement, R.id.tvTotalTransactions));
        assertEquals("Total Balance : 800 - 200 = 600", text(statement, R.id.AllEntries));
        assertEquals("20/01/2024", text(statement, R.id.btnFromDateAll));

        grantStorage();
        shadowOf(statement).clickMenuItem(R.id.idExportStatementAll);
        // The CSV lists the filtered entries oldest first, renumbered from 1, with long month
        // names in both the title and the file name. The export leaves 390 coins, ten fewer than
        // the 400 the other test finds after its refused exports.
        File export = shared(statement, "AccountStatement_");
        assertEquals("AccountStatement_20 January 2024To_12 February 2024.csv", export.getName());
        assertEquals(Arrays.asList("A/c Statement from 20 January 2024To12 February 2024", "", ",Date,Name,Detail,Credit,Debit",
                "1,20 January 2024,Asha,Cash paid,,200", "2,03 February 2024,Asha,Sale,400,", "3,12 February 2024,Mohan,Advance,400,"),
                csv(export));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = ?", "390"));

        click(statement, R.id.btnUnFilter);
        assertEquals(6, tableRows(statement).size());
        assertEquals("Recent Transactions", text(statement, R.id.tvTotalTransactions));
        assertEquals("Total Balance : 1300 -350 = 950", text(statement, R.id.AllEntries));

        // The button bars are hidden while the PDF is drawn, which keeps them out of the image.
        // After the half-second idle, the saved file is compared with the table's content view and
        // the bars are visible again.
        shadowOf(statement).clickMenuItem(R.id.idExportStatementAllPDF);
        assertEquals(View.GONE, statement.findViewById(R.id.llbtns).getVisibility());
        assertEquals(View.GONE, statement.findViewById(R.id.llbtnSearch).getVisibility());
        idleFor(500);
        assertPdfOfView(shared(statement, today("dd_MM_yyyy") + "__AllTransactions"), ((ScrollView) statement.findViewById(R.id.ScrollViewTable)).getChildAt(0));
        assertEquals(View.VISIBLE, statement.findViewById(R.id.llbtns).getVisibility());
    }

    @Test
    public void aRangeWithNoEntriesAndAnEmptyLedgerHaveNothingToExport() {
        DatewiseEntries statement = open(DatewiseEntries.class);
        // A from date of 1 March is after every entry, so the filter finds none and the table
        // loses its header row as well.
        pickDate(statement, R.id.btnFromDateAll, 2024, 3, 1);
        click(statement, R.id.btnFilter);
        assertEquals("No Transactions Found.", toast());
        assertEquals("No. Of Transactions : 0", text(statement, R.id.tvTotalTransactions));
        assertEquals(0, tableRows(statement).size());
        grantStorage();
        shadowOf(statement).clickMenuItem(R.id.idExportStatementAllTxt);
        assertEquals("No record to export.", toast());

        // After every entry is deleted and the screen reopened, the totals are zero. The PDF
        // export is then refused too, starts no share activity, and leaves the coin balance at
        // 400.
        sql("DELETE FROM CreditDebitMoney;");
        statement = open(DatewiseEntries.class);
        assertEquals("Total Balance : 0 -0 = 0", text(statement, R.id.AllEntries));
        shadowOf(statement).clickMenuItem(R.id.idExportStatementAllPDFTxt);
        assertEquals("No record to export.", toast());
        assertNull(shadowOf(statement).getNextStartedActivity());
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = ?", "400"));
    }

    /** The statement's table rows as the user reads them: id, date, details, credit, debit. */
    private static List<String> tableRows(DatewiseEntries statement) {
        TableLayout table = statement.findViewById(R.id.tableLayout);
        List<String> rows = new ArrayList<>();
        // Only TableRow children are read. The header row is included because it carries the same
        // cell ids. The trim drops the trailing space an empty debit cell leaves, so "400 | "
        // becomes "400 |".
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
        // A row missing the id gives a null view and the call fails, so every row must hold all
        // five cells.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
