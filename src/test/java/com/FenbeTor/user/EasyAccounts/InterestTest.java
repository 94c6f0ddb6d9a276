/*
 * Exercises both interest calculators, reached from an account's ledger drawer, on a fixed
 * 360x760dp screen. Each test sets the coin balance, adds the traders() entries, opens a
 * calculator, sets a rate and till date, and reads the totals. The detail screens opened from a
 * calculator are then exported to CSV, PDF or image. Each export is checked against the file in
 * the app's folder and against the RewardUser balance, which carries across steps, so every paid
 * export lowers the figure the next assertion expects.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Simple and compound interest, from an account's ledger. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class InterestTest {

    /**
     * The rate is per 30 days. The opening 1000 credit runs 60 days from 01/01 to 01/03/2024: 1000
     * × 2% × 60/30 = 40.0. The 400 debit of 16/01 runs 45 days: −400 × 2% × 45/30 = −12.0.
     * Together they give the 28.0 total.
     */
    @Test
    public void simpleInterestOnSelectedEntriesWithDetailCsvPdfAndScreenshot() throws Exception {
        MainActivity home = homeWithCoins(100);
        traders();
        InterestCalculation calc = drawer(ledger(home, "Asha Traders"), R.id.nav_calculateInterest, InterestCalculation.class);

        click(calc, R.id.btnCalculateManual);
        type(calc, R.id.etInterestRate, "2");
        pickDate(calc, R.id.btnTIllDate, 2024, 3, 1);
        // Tapping the 01/02/2024 row changes its selection before the total is computed. The 28.0
        // total comes only from the other two entries.
        interestRow(calc, "01/02/2024").performClick();
        click(calc, R.id.btnCalculate);
        assertEquals("Total Interest : 28.0", text(calc, R.id.IDInterestAmount));

        click(calc, R.id.btnDetailsInterestCalculation);
        InterestDetail detail = next(calc, InterestDetail.class);
        assertEquals("Interest Calculation for Asha Traders @2.0%", text(detail, R.id.tvNameInterestDetail));
        assertEquals("Calculated Till : 1/3/2024", text(detail, R.id.tvTillDateInterestDetail));
        assertEquals("Total Interest : 28.0", text(detail, R.id.tvTotalInterestDetail));
        // A detail row reads date, credit, debit, days and interest, then the comment. The debit
        // cell is empty for a credit entry.
        assertTrue(texts(detail).contains("01/01/2024\n1000\n\n60\n40.0\nOpening Balance\n"));

        grantStorage();
        click(detail, R.id.ibShareInterestDetailsExcel);
        // The CSV file name embeds the account name and today's date. export() fails the test if
        // the file was not written.
        String csv = new String(Files.readAllBytes(export("InterestCalculationFor_Asha Traders_" + today("dd_MM_yyyy") + ".csv").toPath()), StandardCharsets.UTF_8);
        // Every CSV cell is quoted, and the first column numbers the rows from 1.
        assertTrue(csv.contains("\"1\",\"01/01/2024\",\"Opening Balance\",\"1000\",\"\",\"60\",\"40.0\""));
        assertTrue(csv.contains("\"2\",\"16/01/2024\",\"Goods taken\",\"\",\"400\",\"45\",\"-12.0\""));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());

        click(detail, R.id.ibShareInterestDetailsPDF);
        String pdf = pdfText(exported("InterestCalculationFor_Asha Traders_", ".pdf"));
        assertTrue(pdf.contains("Rate (Per 30 Days) : 2.0%"));
        assertTrue(pdf.contains("Total Interest : 28.0"));
        // The PDF costs 10 coins (100 to 90), while the CSV export above left the balance
        // untouched.
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 90"));

        click(detail, R.id.ibShareInterestDetails);
        assertNotNull(exported("", ".jpg"));
        // The screenshot costs another 10, bringing the balance down to 80.
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 80"));

        // A period with no entries empties the calculation: a toast appears and the total drops to
        // zero.
        pickDate(calc, R.id.btnStartDate, 2023, 1, 1);
        pickDate(calc, R.id.btnEndDate, 2023, 1, 31);
        assertEquals("No Transactions for selected Period.", toast());
        assertEquals("Total Interest : 0.0", text(calc, R.id.IDInterestAmount));
    }

    /**
     * With only 5 coins, the PDF is refused and the rewards screen opens in its place. No file is
     * written and the balance stays at 5.
     */
    @Test
    public void simpleInterestNeedsASelectionAndTenCoinsForThePdf() throws Exception {
        MainActivity home = homeWithCoins(5);
        traders();
        grantStorage();
        InterestCalculation calc = drawer(ledger(home, "Asha Traders"), R.id.nav_calculateInterest, InterestCalculation.class);
        click(calc, R.id.btnCalculateManual);
        type(calc, R.id.etInterestRate, ".");
        click(calc, R.id.btnCalculateManual);

        // Select-all toggles. The first press leaves nothing selected, so the total is 0.0 and the
        // detail has nothing to export. The second press selects every entry again.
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
        assertNull(exported("InterestCalculationFor_", ".pdf"));
        // A refused export does not take any coins.
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 5"));
    }

    /**
     * With compounding on 01/02/2024, 1000 × 2% × 31/30 ≈ 20.7 is added at 31/01/2024. Then 1020.7
     * × 2% × 29/30 ≈ 19.7 accrues to 01/03/2024, leaving 1040.4. The debit side brings the net to
     * 28.3.
     */
    @Test
    public void compoundInterestOverSelectedEntriesAndMonthsWithDetailAndPdf() throws Exception {
        MainActivity home = homeWithCoins(100);
        traders();
        CompoundInterestActivity ci = drawer(ledger(home, "Asha Traders"), R.id.nav_calculateInterestComp, CompoundInterestActivity.class);
        // The start date defaults to the earliest entry's date.
        assertEquals("01/01/2024", text(ci, R.id.btnInterestTransDateStartCI));

        pickDate(ci, R.id.btnInterestTillCI, 2024, 3, 1);
        click(ci, R.id.btnCompoundDatesCI);
        // 01/02/2024 is chosen in the compounding-dates dialog and confirmed with its positive
        // button.
        choose("01/02/2024");
        answer(DialogInterface.BUTTON_POSITIVE);
        // The row is found by its date text, and the tick box inside that row is toggled.
        compoundRow(ci, "01/02/2024").findViewById(R.id.chkbxTransSelect).performClick();
        click(ci, R.id.btnInterestCalculateManualCI);
        type(ci, R.id.etInterestManualRateCI, "2");
        // The calculator shows a whole number (28), while the detail screen shows one decimal
        // (28.3).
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
        // Child rows appear only after group 0 has been expanded and the looper has run. Each row
        // reads date, principal, empty debit, days and interest.
        assertTrue(texts(detail).contains("31/01/2024\n1000.0\n\n31\n20.7\n"));
        assertTrue(texts(detail).contains("01/03/2024\n1020.7\n\n29\n19.7\n"));

        grantStorage();
        click(detail, R.id.ibShareInterestDetailsPDFCI);
        String pdf = pdfText(exported("InterestCalculationFor_Asha Traders_", ".pdf"));
        assertTrue(pdf.contains("Total Interest : 28.3"));
        // 1040.4 is the principal after the second compounding: 1020.7 + 19.7.
        assertTrue(pdf.contains("1040.4"));
        // The compound PDF also costs 10 coins.
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 90"));
    }

    @Test
    public void compoundInterestWithoutMonthsIsSimpleAndChecksRangeAndCoins() throws Exception {
        MainActivity home = homeWithCoins(5);
        traders();
        grantStorage();
        CompoundInterestActivity ci = drawer(ledger(home, "Asha Traders"), R.id.nav_calculateInterestComp, CompoundInterestActivity.class);

        // A till date before the 01/01/2024 start is rejected with a toast, and the list keeps all
        // 3 entries.
        pickDate(ci, R.id.btnInterestTransTillCI, 2023, 12, 1);
        assertEquals("TO Date is less than From Date!!", toast());
        assertEquals(3, rows(ci.findViewById(R.id.lvInterestTransactionListCI)).size());

        pickDate(ci, R.id.btnInterestTillCI, 2024, 3, 1);
        click(ci, R.id.btnInterestCalculateManualCI);
        type(ci, R.id.etInterestManualRateCI, "2");
        // With no compounding dates, the calculator again shows a whole number: 40 here, against
        // 39.6 on the detail screen.
        assertEquals("Total Interest : 40", text(ci, R.id.tvInterestAmountCI));

        click(ci, R.id.btnDetailsInterestCalculationCI);
        CompoundInterestDetailActivity detail = next(ci, CompoundInterestDetailActivity.class);
        assertEquals("Total Interest : 39.6", text(detail, R.id.tvTotalInterestDetailCI));
        // With 5 coins, the compound PDF is refused in the same way as the simple one.
        click(detail, R.id.ibShareInterestDetailsPDFCI);
        assertEquals("Your Coin Balance is Low!", toast());
        next(detail, RewardsActivity.class);
        assertNull(exported("InterestCalculationFor_", ".pdf"));
    }

    /**
     * Sharing the calculator's result as an image is free. The file is written as a non-empty .jpg
     * and the balance stays at 5.
     */
    @Test
    public void compoundInterestResultIsSharedAsAScreenshotForNoCoins() throws Exception {
        MainActivity home = homeWithCoins(5);
        traders();
        grantStorage();
        CompoundInterestActivity ci = drawer(ledger(home, "Asha Traders"), R.id.nav_calculateInterestComp, CompoundInterestActivity.class);
        click(ci, R.id.btnShareInterestCalculationCI);
        // shared() is given an empty name prefix, so any file name passes there, and the .jpg
        // ending is checked here instead.
        File jpg = shared(ci, "");
        assertTrue(jpg.getName(), jpg.getName().endsWith(".jpg") && jpg.length() > 0);
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 5"));
    }

    /**
     * Returns the table row whose date cell matches. Children without an IdDate view are skipped
     * by the null check.
     */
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

    /**
     * Runs the same search over the compound list, but here every child is expected to carry a
     * date cell.
     */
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

    /**
     * Resolves a file in the app's folder. The test fails, naming the file, if it is missing or is
     * not a regular file.
     */
    private static File export(String name) {
        File file = new File(folder(), name);
        assertTrue("not written: " + name, file.isFile());
        return file;
    }
}
