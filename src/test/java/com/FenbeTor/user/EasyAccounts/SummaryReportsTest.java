/*
 * Opens each summary screen from the summary menu over one fixed ledger of three accounts and
 * seven entries, then checks the rows shown, the opening and closing balances, how the previous
 * and next buttons move between periods, and the CSV and PDF files each export shares. The @Before
 * method builds the ledger and keeps the home screen in a field, and report() walks from that home
 * screen through NewSummaryNavigationActivity to the screen under test. Exports need
 * grantStorage() first; one test checks the path where the permission is asked for and answered.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trial balance, the daily, weekly and monthly reports, and the monthly analysis. */
@RunWith(RobolectricTestRunner.class)
public class SummaryReportsTest {

    private MainActivity home;

    @Before
    public void ledger() {
        // Type 1 adds and type 2 subtracts: the three accounts end at 700, -150 and 0, credits
        // total 300 + 500 + 100 + 400 = 1300 and debits 150 + 200 + 400 = 750, so the closing
        // balance everywhere is 550.
        home = home();
        account("Asha", "Pune", "9812345678");
        account("Ravi", "Pune", "9812345678");
        account("Mohan", "Nashik", "9812345678");
        entry("Asha", 300, "28/12/2023", 1, "Old dues");
        entry("Asha", 500, "05/01/2024", 1, "Rent 1");
        entry("Ravi", 150, "05/01/2024", 2, "Loan");
        entry("Asha", 200, "20/01/2024", 2, "Cash paid");
        entry("Asha", 100, "03/02/2024", 1, "Sale");
        entry("Mohan", 400, "12/02/2024", 1, "Advance");
        entry("Mohan", 400, "19/02/2024", 2, "Returned");
    }

    @Test
    public void trialBalanceWithCsvAndSharedPdf() throws Exception {
        Summery trial = report(R.id.btnTrialBalanceNewSummaryNav, Summery.class);
        // Positive balances fill the credit total and negative ones the debit total as absolute
        // values: 700 and 150, so closing is 700 - 150 = 550.
        assertEquals(Arrays.asList("Asha | 700 | 700", "Mohan | 0 | 0", "Ravi | -150 | 150", "Total | 0 | 700 | 150"),
                rows(trial.findViewById(R.id.lvSummeryView)));
        assertEquals("700", text(trial, R.id.tvTotalCrSummary));
        assertEquals("150", text(trial, R.id.tvTotalDrSummary));
        assertEquals("Closing Balance : 550", text(trial, R.id.tvClosingBalanceTrialSummary));

        grantStorage();
        click(trial, R.id.btnTrialExcel);
        // The CSV leaves the debit cell empty for a positive or zero balance and the credit cell
        // empty for a negative one, and the file name carries today's date, so today() must match
        // the app's format.
        assertEquals(Arrays.asList("Trial Balance", today("dd/MM/yyyy"), "", ",Name,Credit,Debit", "1,Asha,700,",
                "2,Mohan,0,", "3,Ravi,,150", ",Total,700,150"),
                csv(shared(trial, "TrialBalanceAsOf_" + today("dd_MM_yyyy") + ".csv")));
        click(trial, R.id.btnTrialPDF);
        String pdf = pdfText(shared(trial, "TrialBalance_"));
        assertTrue(pdf, pdf.contains("Report Type : Trial Balance") && pdf.contains("1.) Asha 700")
                && pdf.contains("3.) Ravi 150") && pdf.contains("Total 700 150") && pdf.contains("Closing Balance : 550"));
    }

    @Test
    public void trialBalanceAsOfAChosenMonthAndTheSimilarCommentsList() throws Exception {
        Summery trial = report(R.id.btnTrialBalanceNewSummaryNav, Summery.class);
        click(trial, R.id.ibFilterTrialMonth);
        // Months with entries are offered newest first.
        assertEquals(Arrays.asList("Feb  2024", "Jan  2024", "Dec  2023"), offered());
        choose("Jan  2024");
        // As of the earlier month only entries up to its end count: 300 + 500 - 200 = 600 and
        // -150, closing at 450; the account whose first entry comes later is left out.
        assertEquals(Arrays.asList("Asha | 600 | 600", "Ravi | -150 | 150", "Total | 0 | 600 | 150"),
                rows(trial.findViewById(R.id.lvSummeryView)));
        assertEquals("Closing As Of Jan  2024", text(trial, R.id.tvTotalTrial));
        assertEquals("Closing Balance As of Jan  2024 : 450", text(trial, R.id.tvClosingBalanceTrialSummary));
        grantStorage();
        click(trial, R.id.btnTrialPDF);
        String pdf = pdfText(shared(trial, "TrialBalance_"));
        assertTrue(pdf, pdf.contains("As Of: Jan") && pdf.contains("Closing Balance : 450"));

        click(trial, R.id.ibFilterByComments);
        // Comments are offered in entry order, and the one ending in a number is offered without
        // it.
        assertEquals(Arrays.asList("Old dues", "Rent", "Loan", "Cash paid", "Sale", "Advance", "Returned"), offered());
    }

    @Test
    public void pickingASimilarCommentLimitsTheTrialBalanceToItsEntries() {
        Summery trial = report(R.id.btnTrialBalanceNewSummaryNav, Summery.class);
        click(trial, R.id.ibFilterByComments);
        choose("Rent");
        // Picking that shortened comment keeps only the 500 entry carrying it, so the totals
        // become 500 and 0.
        assertEquals(Arrays.asList("Asha | 500 | 500", "Total | 0 | 500 | 0"), rows(trial.findViewById(R.id.lvSummeryView)));
        assertEquals("Closing Balance : 500", text(trial, R.id.tvClosingBalanceTrialSummary));
    }

    @Test
    public void summaryBottomNavigationStepsMonthsAndDaysWithExports() throws Exception {
        Summery summary = report(R.id.btnTrialBalanceNewSummaryNav, Summery.class);
        ListView periods = summary.findViewById(R.id.lvMonthlySummary);
        // The monthly tab hides the trial balance layout and opens on the latest month with
        // entries.
        press(summary.findViewById(R.id.navigation), R.id.navigation_monthly);
        assertEquals(View.GONE, summary.findViewById(R.id.llParent).getVisibility());
        assertEquals("February 2024", text(summary, R.id.btnCurrentMonthSummaryMonthly));
        // Opening is everything before the month: 300 + 500 - 150 - 200 = 450. The credit total
        // includes it, 450 + 100 + 400 = 950, against 400 of debits, so closing is 550.
        assertEquals(Arrays.asList("Opening Balance | 450", "03/02/2024 | Asha\nSale | 100", "12/02/2024 | Mohan\nAdvance | 400",
                "19/02/2024 | Mohan\nReturned | 400", "Total | 950 | 400"), rows(periods));
        assertEquals("Closing Balance : 950 - 400 = 550", text(summary, R.id.tvMonthlyClosing));

        click(summary, R.id.btnPrevMonthSummaryMonthly);
        assertEquals("January 2024", text(summary, R.id.btnCurrentMonthSummaryMonthly));
        grantStorage();
        click(summary, R.id.ibMonthlySummaryExport);
        // For the earlier month the opening 300 sits in the credit column and the total row adds
        // it to the 500 credit: 800, against 150 + 200 = 350.
        assertEquals(Arrays.asList("Summary For January 2024", "", ",Date,Name,Detail,Credit,Debit", ",,Opening Balance,,300,",
                "1,05 January 2024,Asha,Rent 1,500,", "2,05 January 2024,Ravi,Loan,,150", "3,20 January 2024,Asha,Cash paid,,200",
                ",,,Total,800,350"), csv(shared(summary, "Summary_January 2024.csv")));

        press(summary.findViewById(R.id.navigation), R.id.navigation_daily);
        // The daily tab starts on the last day with entries, written with dashes.
        assertEquals("19-02-2024", text(summary, R.id.btnCurrentMonthSummaryMonthly));
        click(summary, R.id.btnPrevMonthSummaryMonthly);
        // One day back skips the empty days and lands on the previous day with entries: opening
        // 450 + 100 = 550, plus the 400 credit gives 950.
        assertEquals(Arrays.asList("Opening Balance | 550", "12/02/2024 | Mohan\nAdvance | 400", "Total | 950 | 0"), rows(periods));
        click(summary, R.id.ibMonthlySummaryExportPDF);
        String pdf = pdfText(shared(summary, "DailyReport_"));
        assertTrue(pdf, pdf.contains("Report Type : Daily Report") && pdf.contains("For Date : 12-02-2024")
                && pdf.contains("Closing Balance : 950"));

        press(summary.findViewById(R.id.navigation), R.id.navigation_home);
        assertEquals(View.VISIBLE, summary.findViewById(R.id.llParent).getVisibility());
        // Back on the home tab, the trial balance list still has its four rows: three accounts and
        // the total.
        assertEquals(4, ((ListView) summary.findViewById(R.id.lvSummeryView)).getAdapter().getCount());
    }

    @Test
    public void dailyReportStepsDaysFiltersAnAccountAndExports() throws Exception {
        DailyTransactionsActivity daily = report(R.id.btnDailyNewSummaryNav, DailyTransactionsActivity.class);
        ListView list = daily.findViewById(R.id.lvSummaryDT);
        assertEquals("19-02-2024", text(daily, R.id.tvCurrentDateDT));
        // The daily screen opens on the latest day: its opening of 950 covers every earlier entry,
        // and the 400 debit leaves 550.
        assertEquals(Arrays.asList("Opening Balance | 950", "19/02/2024 | Mohan\nReturned | 400", "Total | 950 | 400"), rows(list));
        assertEquals("Closing Balance : 950 - 400 = 550", text(daily, R.id.tvClosingDT));
        click(daily, R.id.btnPrevSummaryDT);
        assertEquals(Arrays.asList("Opening Balance | 550", "12/02/2024 | Mohan\nAdvance | 400", "Total | 950 | 0"), rows(list));
        click(daily, R.id.btnNextSummaryDT);
        assertEquals("19-02-2024", text(daily, R.id.tvCurrentDateDT));

        click(daily, R.id.fabFilterAccount);
        // Filtering to one account jumps to that account's last day; its opening 300 + 500 - 200 =
        // 600 plus the 100 credit gives 700.
        choose("Asha");
        assertEquals("03-02-2024", text(daily, R.id.tvCurrentDateDT));
        assertEquals(Arrays.asList("Opening Balance | 600", "03/02/2024 | Asha\nSale | 100", "Total | 700 | 0"), rows(list));
        click(daily, R.id.btnPrevSummaryDT);
        assertEquals("20-01-2024", text(daily, R.id.tvCurrentDateDT));
        // Stepping back goes to that account's previous day with entries, where the 800 opening
        // less the 200 debit leaves 600.
        assertEquals("Closing Balance : 800 - 200 = 600", text(daily, R.id.tvClosingDT));

        grantStorage();
        click(daily, R.id.ibExportPDFDT);
        String pdf = pdfText(shared(daily, "DailyReport_"));
        assertTrue(pdf, pdf.contains("For Date : 20-01-2024") && pdf.contains("Cash paid") && pdf.contains("Closing Balance : 600"));
        click(daily, R.id.ibExportExcelDT);
        // The CSV holds only the filtered day, with each row's date written out in long form.
        assertEquals(Arrays.asList("Summary For 20-01-2024", "", ",Date,Name,Detail,Credit,Debit", ",,Opening Balance,,800,",
                "1,20 January 2024,Asha,Cash paid,,200", ",,,Total,800,200"), csv(shared(daily, "Summary_20-01-2024.csv")));
    }

    @Test
    public void dailyReportGoesToThePickedDay() {
        DailyTransactionsActivity daily = report(R.id.btnDailyNewSummaryNav, DailyTransactionsActivity.class);
        pickDate(daily, R.id.fabDirectDate, 2024, 1, 5);
        assertEquals("05-01-2024", text(daily, R.id.tvCurrentDateDT));
        // Both entries on the picked day appear in entry order; opening 300 plus the 500 credit
        // gives 800, against the 150 debit.
        assertEquals(Arrays.asList("Opening Balance | 300", "05/01/2024 | Asha\nRent 1 | 500", "05/01/2024 | Ravi\nLoan | 150",
                "Total | 800 | 150"), rows(daily.findViewById(R.id.lvSummaryDT)));
    }

    @Test
    public void dailyReportStopsAtAnAccountsFirstDayAndAllAccountsClearsTheFilter() {
        DailyTransactionsActivity daily = report(R.id.btnDailyNewSummaryNav, DailyTransactionsActivity.class);
        click(daily, R.id.fabFilterAccount);
        choose("Ravi");
        assertEquals("05-01-2024", text(daily, R.id.tvCurrentDateDT));
        // The filtered account has nothing earlier, so stepping back shows a toast and leaves the
        // date as it was.
        click(daily, R.id.btnPrevSummaryDT);
        assertEquals("No Data!", toast());
        assertEquals("05-01-2024", text(daily, R.id.tvCurrentDateDT));

        click(daily, R.id.fabFilterAccount);
        // Choosing All Accounts drops the filter and returns to the latest day of the whole
        // ledger.
        choose("All Accounts");
        assertEquals("19-02-2024", text(daily, R.id.tvCurrentDateDT));
    }

    @Test
    public void weeklyReportStepsWeeksWithOpeningAndClosingAndExports() throws Exception {
        WeeklyActivity weekly = report(R.id.btnWeeklyNewSummaryNav, WeeklyActivity.class);
        ListView list = weekly.findViewById(R.id.lvSummaryWT);
        // Weeks run Monday to Sunday, and the screen opens on the week holding the latest entry.
        assertEquals("19-02-2024 to 25-02-2024", text(weekly, R.id.tvCurrentDateWT));
        assertEquals(Arrays.asList("Opening Balance | 950", "19/02/2024 | Mohan\nReturned | 400", "Total | 950 | 400"), rows(list));
        assertEquals("Closing Balance : 950 - 400 = 550", text(weekly, R.id.tvClosingWT));
        click(weekly, R.id.btnPrevSummaryWT);
        assertEquals("12-02-2024 to 18-02-2024", text(weekly, R.id.tvCurrentDateWT));
        click(weekly, R.id.btnNextSummaryWT);
        assertEquals("19-02-2024 to 25-02-2024", text(weekly, R.id.tvCurrentDateWT));

        click(weekly, R.id.btnPrevSummaryWT);
        // The second step back passes a week with no entries and lands on the week holding the 100
        // credit, which spans two months: opening 450 + 100 = 550.
        click(weekly, R.id.btnPrevSummaryWT);
        assertEquals("29-01-2024 to 04-02-2024", text(weekly, R.id.tvCurrentDateWT));
        assertEquals(Arrays.asList("Opening Balance | 450", "03/02/2024 | Asha\nSale | 100", "Total | 550 | 0"), rows(list));
        grantStorage();
        click(weekly, R.id.ibExportPDFWT);
        String pdf = pdfText(shared(weekly, "WeeklyReport_"));
        assertTrue(pdf, pdf.contains("For Week : 29-01-2024 to 04-02-2024") && pdf.contains("Closing Balance : 550"));
        click(weekly, R.id.ibExportExcelWT);
        assertEquals(Arrays.asList("Summary For 29-01-2024 to 04-02-2024", "", ",Date,Name,Detail,Credit,Debit",
                ",,Opening Balance,,450,", "1,03 February 2024,Asha,Sale,100,", ",,,Total,550,0"),
                csv(shared(weekly, "Summary_29-01-2024 to 04-02-2024.csv")));
    }

    @Test
    public void weekAcrossTheYearEndStartsOnItsMonday() throws Exception {
        // This entry, a year later and on a Tuesday, becomes the latest; its week starts on the
        // Monday before and ends in the next year.
        entry("Ravi", 150, "31/12/2024", 1, "Repaid");
        WeeklyActivity weekly = report(R.id.btnWeeklyNewSummaryNav, WeeklyActivity.class);
        assertEquals("30-12-2024 to 05-01-2025", text(weekly, R.id.tvCurrentDateWT));
        // The opening of 550 is the balance of the whole earlier ledger; the 150 credit takes it
        // to 700.
        assertEquals(Arrays.asList("Opening Balance | 550", "31/12/2024 | Ravi\nRepaid | 150", "Total | 700 | 0"),
                rows(weekly.findViewById(R.id.lvSummaryWT)));
        // Six steps back, one per week holding entries, end on the week of the first entry, which
        // ends exactly where its year does.
        for (int i = 0; i < 6; i++) {
            click(weekly, R.id.btnPrevSummaryWT);
        }
        assertEquals("25-12-2023 to 31-12-2023", text(weekly, R.id.tvCurrentDateWT));
    }

    @Test
    public void monthlyReportStepsMonthsWithOpeningAndClosingAndExports() throws Exception {
        MonthlyActivity monthly = report(R.id.btnMonthlyNewSummaryNav, MonthlyActivity.class);
        ListView list = monthly.findViewById(R.id.lvSummaryMT);
        assertEquals("February 2024", text(monthly, R.id.tvCurrentDateMT));
        assertEquals("Closing Balance : 950 - 400 = 550", text(monthly, R.id.tvClosingMT));
        click(monthly, R.id.btnPrevSummaryMT);
        // The earlier month's opening of 300 is added into the credit total: 300 + 500 = 800,
        // against 150 + 200 = 350.
        assertEquals(Arrays.asList("Opening Balance | 300", "05/01/2024 | Asha\nRent 1 | 500", "05/01/2024 | Ravi\nLoan | 150",
                "20/01/2024 | Asha\nCash paid | 200", "Total | 800 | 350"), rows(list));
        click(monthly, R.id.btnPrevSummaryMT);
        // The first month with entries opens at 0.
        assertEquals(Arrays.asList("Opening Balance | 0", "28/12/2023 | Asha\nOld dues | 300", "Total | 300 | 0"), rows(list));
        click(monthly, R.id.btnPrevSummaryMT);
        // Nothing comes before the first month, so stepping back only shows a toast and the month
        // shown stays.
        assertEquals("No Data!", toast());
        assertEquals("December 2023", text(monthly, R.id.tvCurrentDateMT));
        click(monthly, R.id.btnNextSummaryMT);
        assertEquals("January 2024", text(monthly, R.id.tvCurrentDateMT));

        grantStorage();
        click(monthly, R.id.ibExportPDFMT);
        String pdf = pdfText(shared(monthly, "MonthlyReport_"));
        // The PDF's closing is 800 - 350 = 450.
        assertTrue(pdf, pdf.contains("For Month : January 2024") && pdf.contains("Rent 1") && pdf.contains("Closing Balance : 450"));
        click(monthly, R.id.ibExportExcelMT);
        assertEquals(",,,Total,800,350", last(csv(shared(monthly, "Summary_January 2024.csv"))));
    }

    @Test
    public void exportWaitsForTheStoragePermissionAnswer() throws Exception {
        MonthlyActivity monthly = report(R.id.btnMonthlyNewSummaryNav, MonthlyActivity.class);
        // Without the permission, the export asks for it and writes nothing yet.
        click(monthly, R.id.ibExportExcelMT);
        assertEquals("This App needs to access your external storage to Export File.", toast());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(monthly).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(monthly).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        // A denied answer shows a toast and starts nothing.
        monthly.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("File can not be exported.", toast());
        assertNull(shadowOf(monthly).getNextStartedActivity());

        grantStorage();
        // Once grantStorage() has run, the granted answer carries out the export asked for
        // earlier, for the month on screen.
        monthly.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Summary For February 2024", csv(shared(monthly, "Summary_February 2024.csv")).get(0));
    }

    @Test
    public void monthlyAnalysisPerAccountForAChosenMonthWithExports() throws Exception {
        MonthlyAnalysisActivity analysis = report(R.id.btnMonthlyAnalysisNewSummaryNav, MonthlyAnalysisActivity.class);
        ExpandableListView accounts = analysis.findViewById(R.id.expLvMonthlyAnalysis);
        assertEquals("Feb  2024", text(analysis, R.id.tvMonthNameMonthlyAnalysis));
        // Each line shows the balance before the month, the month's credit and debit, and the
        // result: 600 + 100 - 0 = 700 for the first account; an account with no entries in the
        // month still carries its -150 forward.
        assertEquals(Arrays.asList(
                "Asha | Opening Balance : 600 | Total Credit : 100 | Total Debit : 0 | Closing Balance : 700",
                "Mohan | Opening Balance : 0 | Total Credit : 400 | Total Debit : 400 | Closing Balance : 0",
                "Ravi | Opening Balance : -150 | Total Credit : 0 | Total Debit : 0 | Closing Balance : -150"), groups(accounts));
        click(analysis, R.id.btnNextMonthlyAnalysis);
        // The month shown is the last with entries, so stepping forward only shows a toast.
        assertEquals("No More Data!!", toast());

        click(analysis, R.id.btnPrevMonthlyAnalysis);
        assertEquals("Jan  2024", text(analysis, R.id.tvMonthNameMonthlyAnalysis));
        // In the earlier month the account whose first entry comes later is left out, and the
        // others close at 300 + 500 - 200 = 600 and 0 - 150 = -150.
        assertEquals(Arrays.asList(
                "Asha | Opening Balance : 300 | Total Credit : 500 | Total Debit : 200 | Closing Balance : 600",
                "Ravi | Opening Balance : 0 | Total Credit : 0 | Total Debit : 150 | Closing Balance : -150"), groups(accounts));
        ExpandableListAdapter adapter = accounts.getExpandableListAdapter();
        // Child rows are the account's entries in the month, in date order; the adapter builds
        // them directly, so the group need not be expanded.
        assertEquals("05/01/2024 | Rent 1 | 500", line(adapter.getChildView(0, 0, false, null, accounts)));
        assertEquals("20/01/2024 | Cash paid | 200", line(adapter.getChildView(0, 1, true, null, accounts)));

        grantStorage();
        click(analysis, R.id.ibExportExcelMonthlyAnalysis);
        // The monthly CSV adds opening and closing columns and carries the month label, with its
        // double space, into the file name.
        assertEquals(Arrays.asList("Trial Balance", today("dd/MM/yyyy"), "", ",Name,Opening,Credit,Debit,Closing",
                "1,Asha,300,500,200,600", "2,Ravi,0,0,150,-150"), csv(shared(analysis, "TrialBalanceForMonth_Jan  2024.csv")));
        click(analysis, R.id.ibExportPDFMonthlyAnalysis);
        String pdf = pdfText(shared(analysis, "TrialBalance_"));
        // The PDF totals add up the accounts shown: openings 300 + 0 = 300, debits 200 + 150 =
        // 350, closing 600 - 150 = 450.
        assertTrue(pdf, pdf.contains("Report Type : Monthly Trial Balance") && pdf.contains("Opening Balance : 300")
                && pdf.contains("Total Debit : 350") && pdf.contains("Closing Balance : 450"));
    }

    @Test
    public void reportsOnAnEmptyLedgerSayThereIsNoData() {
        // With every entry removed from the default firm's table, each export and each step
        // reports no data; the message differs in case between screens, and each assertion matches
        // its own screen's text exactly.
        sql("DELETE FROM CreditDebitMoney;");
        grantStorage();

        Summery trial = report(R.id.btnTrialBalanceNewSummaryNav, Summery.class);
        click(trial, R.id.btnTrialExcel);
        assertEquals("No Data to Export!", toast());
        press(trial.findViewById(R.id.navigation), R.id.navigation_monthly);
        assertEquals("No Data!", toast());
        click(trial, R.id.ibMonthlySummaryExportPDF);
        assertEquals("No Data to export!", toast());

        DailyTransactionsActivity daily = report(R.id.btnDailyNewSummaryNav, DailyTransactionsActivity.class);
        click(daily, R.id.ibExportExcelDT);
        assertEquals("No Data to export!", toast());
        WeeklyActivity weekly = report(R.id.btnWeeklyNewSummaryNav, WeeklyActivity.class);
        click(weekly, R.id.ibExportPDFWT);
        assertEquals("No Data to export!", toast());
        MonthlyActivity monthly = report(R.id.btnMonthlyNewSummaryNav, MonthlyActivity.class);
        click(monthly, R.id.ibExportExcelMT);
        assertEquals("No Data to export!", toast());

        MonthlyAnalysisActivity analysis = report(R.id.btnMonthlyAnalysisNewSummaryNav, MonthlyAnalysisActivity.class);
        click(analysis, R.id.btnPrevMonthlyAnalysis);
        assertEquals("No Data!!", toast());
        click(analysis, R.id.ibExportExcelMonthlyAnalysis);
        assertEquals("No Data to Export!", toast());
        // With no data, the monthly analysis export starts no activity.
        assertNull(shadowOf(analysis).getNextStartedActivity());
    }

    // --- setup and reading helpers ---

    private <T extends Activity> T report(int button, Class<T> screen) {
        // Goes home, then to the summary menu, then to the chosen report, using the field set in
        // @Before; each call opens a new menu screen from the same home.
        click(home, R.id.btnSummery);
        NewSummaryNavigationActivity summaries = next(home, NewSummaryNavigationActivity.class);
        click(summaries, button);
        return next(summaries, screen);
    }

    private static void press(View parent, int id) {
        // The navigation item is found inside the navigation view and clicked directly, and idle()
        // is called before the test reads the screen.
        parent.findViewById(id).performClick();
        idle();
    }

    private static List<String> groups(ExpandableListView list) {
        List<String> rows = new ArrayList<>();
        // Builds each group's view from the adapter and flattens it with line(), giving one string
        // per account whether or not its group is expanded.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            rows.add(line(list.getExpandableListAdapter().getGroupView(i, false, null, list)));
        }
        return rows;
    }
}
