/*
 * Drives the app's screens under Robolectric against a small shared ledger to check the
 * by-location screens and the all-transactions report. Each test starts from the home screen built
 * in the @Before method. It clicks through the screens with the Screens helpers, then compares
 * list rows, toasts and exported PDF or CSV text with values worked out from the six seeded
 * entries. In every expected total, entry type 1 counts as credit and type 2 as debit. So Asha
 * nets 400 credit, Ravi 150 debit and Mohan 0.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts and balances by location, and the all-transactions report. */
@RunWith(RobolectricTestRunner.class)
public class LocationAndAllTransactionsTest {

    private MainActivity home;

    /**
     * Runs before each test, so every test starts from the same three accounts in two locations
     * and six entries. Tests that need other data delete or add rows on top of these.
     */
    @Before
    public void ledger() {
        home = home();
        account("Asha", "Pune", "9812345678");
        account("Ravi", "Pune", "9812345678");
        account("Mohan", "Nashik", "9812345678");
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
        // Locations come back in alphabetical order, so index 1 below is Pune and index 0 is
        // Nashik.
        assertEquals(Arrays.asList("Nashik", "Pune"), rows(locations));

        tap(locations, 1);
        DisplayMessageActivity pune = next(villages, DisplayMessageActivity.class);
        assertEquals(Arrays.asList("Asha", "Ravi"), rows(pune.findViewById(R.id.testt)));
        // Sets isFilter on every FIlterNills row before the second tap, so the Nashik list is
        // checked with that flag set. Mohan, whose entries cancel to zero, is still expected in
        // it.
        sql("UPDATE FIlterNills SET isFilter = 1");
        tap(locations, 0);
        DisplayMessageActivity nashik = next(villages, DisplayMessageActivity.class);
        assertEquals(Arrays.asList("Mohan"), rows(nashik.findViewById(R.id.testt)));

        click(villages, R.id.btnSummaryByLocationDisplayVillages);
        SummaryByLocationActivity summary = next(villages, SummaryByLocationActivity.class);
        TabLayout tabs = summary.findViewById(R.id.tabs);
        assertEquals("Nashik", tabs.getTabAt(0).getText().toString());
        // Mohan's 400 credit and 400 debit cancel, so his row and both totals read 0.
        assertEquals(Arrays.asList("Mohan | 0", "Total | 0 | 0"), rows(page(summary, 0)));
        tabs.getTabAt(1).select();
        // Selecting the tab and idling lets the pager settle before its page is read.
        idle();
        // Asha nets 500 - 200 + 100 = 400 credit, and Ravi has one debit of 150.
        assertEquals(Arrays.asList("Asha | 400", "Ravi | 150", "Total | 400 | 150"), rows(page(summary, 1)));

        grantStorage();
        shadowOf(summary).clickMenuItem(R.id.action_exportPDF);
        String pdf = pdfText(shared(summary, "SummaryByLocation_"));
        assertTrue(pdf, pdf.contains("For Location : Pune") && pdf.contains("Asha 400") && pdf.contains("Ravi 150")
                && pdf.contains("Total 400 150"));

        shadowOf(summary).clickMenuItem(R.id.action_exportExcel);
        // Each name's balance goes in the Credit column or the Debit column, with the other left
        // blank. The file name carries today's date in dd_MM_yyyy form.
        assertEquals(Arrays.asList("Summary By Location", "Pune", today("dd/MM/yyyy"), "", ",Name,Credit,Debit",
                "1,Asha,400,", "2,Ravi,,150", ",Total,400,150"),
                csv(shared(summary, "SummaryByLocationAsOf_" + today("dd_MM_yyyy"))));
    }

    @Test
    public void balanceSettingOpensBalanceListAndBlankLocationsGetNoTab() throws Exception {
        // An account with an empty location adds a blank first row to the locations list but gets
        // no summary tab.
        account("Sita", "", "9812345678");
        entry("Sita", 50, "06/01/2024", 1, "Tea");
        // With a ShowBalanceRecycler row whose isActive is 1, tapping a location starts
        // AccountsListViewActivity instead of DisplayMessageActivity. The location is passed in
        // the Name extra.
        sql("CREATE TABLE IF NOT EXISTS ShowBalanceRecycler(isActive INTEGER);");
        sql("INSERT INTO ShowBalanceRecycler (isActive) VALUES(?);", 1);

        click(home, R.id.buttonByLocation);
        DisplayVillages villages = next(home, DisplayVillages.class);
        ListView locations = villages.findViewById(R.id.LvAllVilages);
        assertEquals(Arrays.asList("", "Nashik", "Pune"), rows(locations));
        // Index 2 is Pune, after the blank row and Nashik.
        tap(locations, 2);
        Intent balances = shadowOf(villages).getNextStartedActivity();
        assertEquals(AccountsListViewActivity.class.getName(), balances.getComponent().getClassName());
        assertEquals("Pune", balances.getStringExtra("Name"));
        AccountsListViewActivity list = open(AccountsListViewActivity.class, balances);
        assertEquals("Total Accounts :- 2", text(list, R.id.tvTotalAccounts));

        click(villages, R.id.btnSummaryByLocationDisplayVillages);
        TabLayout tabs = next(villages, SummaryByLocationActivity.class).findViewById(R.id.tabs);
        // Only Nashik and Pune get tabs; the blank location is left out.
        assertEquals(2, tabs.getTabCount());
    }

    @Test
    public void emptyLedgerHidesSummaryAndExportsHaveNothingToWrite() {
        // Clears both tables filled by the @Before method, so every screen sees no accounts and no
        // entries.
        sql("DELETE FROM Customers;");
        sql("DELETE FROM CreditDebitMoney;");

        click(home, R.id.buttonByLocation);
        DisplayVillages villages = next(home, DisplayVillages.class);
        assertEquals(View.INVISIBLE, villages.findViewById(R.id.btnSummaryByLocationDisplayVillages).getVisibility());

        // Opened directly, because its button is hidden when there is no data.
        SummaryByLocationActivity summary = open(SummaryByLocationActivity.class);
        grantStorage();
        shadowOf(summary).clickMenuItem(R.id.action_exportExcel);
        assertEquals("No Data to Export!", toast());
        shadowOf(summary).clickMenuItem(R.id.action_exportPDF);
        assertTrue(toast().startsWith("Can not export to PDF"));
        // Neither export starts another activity when there is nothing to write.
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
        // Eight rows are the six entries plus two more, with the grand total last. Credit is 500 +
        // 100 + 400 = 1000 and debit is 150 + 200 + 400 = 750.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("Total | 1000 | 750", last(rows(list)));

        click(report, R.id.btnChooseAccountMain3);
        choose("Asha");
        // A start date of 15/01/2024 puts Asha's 05/01 credit of 500 before the range, so it
        // becomes the opening balance. The running balance then goes 500 - 200 = 300 and 300 + 100
        // = 400. The credit total of 600 includes that opening 500.
        pickDate(report, R.id.btnStartDateMain3, 2024, 1, 15);
        click(report, R.id.btnSearchMain3);
        assertEquals("Asha", text(report, R.id.tvAccountNameMain3));
        assertEquals(Arrays.asList("Opening Balance | 500", "20/01/2024 | Asha\nCash paid | 200 | 300",
                "03/02/2024 | Asha\nSale | 100 | 400", "Total | 600 | 200"), rows(list));

        grantStorage();
        click(report, R.id.btnPDFMain3);
        String pdf = pdfText(shared(report, "CustomReport_"));
        // The closing balance is the last running balance, 400. The difference leaves out the
        // opening 500: 100 - 200 = -100.
        assertTrue(pdf, pdf.contains("For : Asha") && pdf.contains("From Date : 15/01/2024")
                && pdf.contains("Closing Balance : 400") && pdf.contains("Difference Excluding Op.Balance : -100"));

        // With the credit filter, the opening balance row is gone and the running balance starts
        // at zero, so the Sale alone gives 100.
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
        // From 01/02/2024 with the debit filter, only Mohan's 15/02 return is left. The balance
        // runs from zero to -400.
        click(report, R.id.rbDrMain3);
        click(report, R.id.btnSearchMain3);
        assertEquals(Arrays.asList("15/02/2024 | Mohan\nReturned | 400 | -400", "Total | 0 | 400"), rows(list));

        // An end date before the start date matches no entries, so the toast is shown and the list
        // is emptied.
        pickDate(report, R.id.btnEndDateMain3, 2024, 1, 31);
        click(report, R.id.btnSearchMain3);
        assertEquals("No Transactions Found.", toast());
        assertEquals(0, list.getCount());
    }

    @Test
    public void allTransactionsExcelWritesTheShownRows() throws Exception {
        click(home, R.id.buttonAllTransaction);
        Main3Activity report = next(home, Main3Activity.class);
        // No account or filter is chosen, so the report covers all accounts. The title shows
        // 31/12/2099 as the end date because none was picked.
        pickDate(report, R.id.btnStartDateMain3, 2024, 2, 1);
        click(report, R.id.btnSearchMain3);
        grantStorage();
        click(report, R.id.btnExcelMain3);
        // The opening balance of 150 is everything before 01/02: 500 - 150 - 200. The running
        // balance goes 150 + 100 = 250, + 400 = 650, - 400 = 250. Credit totals 150 + 100 + 400 =
        // 650 and debit totals 400.
        assertEquals(Arrays.asList("Custom Report For All Accounts From 01/02/2024 To 31/12/2099", "", ",Date,Name,Detail,Credit,Debit,Balance",
                "1,01/02/2024,Opening Balance,,150,,", "2,03/02/2024,Asha,Sale,100,,250", "3,12/02/2024,Mohan,Advance,400,,650",
                "4,15/02/2024,Mohan,Returned,,400,250", ",,,Total,650,400,"), csv(shared(report, "CustomReport_")));
    }

    /**
     * Finds a summary page by the tag FragmentPagerAdapter gives its fragments,
     * android:switcher:<container id>:<position>. The page must already exist, since
     * findFragmentByTag returns null for one that was never created.
     */
    private static ListView page(SummaryByLocationActivity summary, int position) {
        Fragment fragment = summary.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
        return fragment.getView().findViewById(R.id.lvSummaryByLocation);
    }
}
