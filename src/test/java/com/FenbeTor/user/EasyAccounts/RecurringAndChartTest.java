/*
 * Checks recurring transactions and the monthly chart, both reached from the calculators
 * navigation, under Robolectric with a fixed 360 by 760 dp screen. Each test opens home and seeds
 * accounts with traders(). It then defines or lists recurring entries and answers their
 * confirmation dialogs through pressInRow. Rows in CreditDebitMoney and
 * RecurringTransactionDetails are counted to see what was posted or deleted. The chart tests also
 * read the exported PDF's text and the RewardUser coin balance.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recurring transactions and the monthly chart, from Calculators. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class RecurringAndChartTest {

    @Test
    public void dailyAndMonthlyRecurringEntriesAreDefinedListedPostedAndDeleted() throws Exception {
        MainActivity home = home();
        traders();
        DefineRecurringTransactionActivity define = calculator(home, R.id.btnRecurringTransactionCalcNav, DefineRecurringTransactionActivity.class);
        // The account name is filled by tapping the field and choosing from a list, not by typing.
        click(define, R.id.etAcNameRecurringTransaction);
        choose("Asha Traders");
        type(define, R.id.etCommentsRecurringTransaction, "Rent Received");
        // Saving checks the amount in order: an empty amount is rejected first, then a non-whole
        // one such as 12.5, and only 250 saves.
        click(define, R.id.btnSaveRecurringTransaction);
        assertEquals("Amount can not be empty!!", toast());
        type(define, R.id.etAmountRecurringTransaction, "12.5");
        click(define, R.id.btnSaveRecurringTransaction);
        assertEquals("Amount must be a whole number!!", toast());
        type(define, R.id.etAmountRecurringTransaction, "250");
        click(define, R.id.btnSaveRecurringTransaction);
        // No type or frequency was picked, so the entry saves as a credit and shows in the daily
        // list that opens next.
        assertEquals("Recurring Transaction Saved!!", toast());
        ListRecurringTransactionActivity list = next(define, ListRecurringTransactionActivity.class);
        assertTrue(texts(list).contains("Asha Traders\nRent Received\n250/-\nCredit\nAdd\nDelete\n"));

        click(list, R.id.btnCreateRecurringTransaction);
        define = next(list, DefineRecurringTransactionActivity.class);
        click(define, R.id.etAcNameRecurringTransaction);
        choose("Bilal Stores");
        type(define, R.id.etAmountRecurringTransaction, "1200");
        type(define, R.id.etCommentsRecurringTransaction, "Rent Paid");
        click(define, R.id.rbDebitRecurringTransaction);
        click(define, R.id.rbMonthlyRecurringTransaction);
        click(define, R.id.btnSaveRecurringTransaction);
        list = next(define, ListRecurringTransactionActivity.class);
        // The list opens on daily entries, so the monthly one shows only after switching to the
        // monthly view.
        assertFalse(texts(list).contains("Bilal Stores"));
        click(list, R.id.btnMonthlyRecurringTransactions);
        assertEquals("Monthly Recurring Transactions", text(list, R.id.tvRecurringListType));
        assertTrue(texts(list).contains("Bilal Stores\nRent Paid\n1200/-\nDebit\nAdd\nDelete\n"));

        // Confirming Add posts the amount once as a debit (CrDr 2), with TimeDate set to the value
        // day() gives for today. It also raises LastUpdate to at least that value, and afterwards
        // the row has no Add button.
        pressInRow(list, 0, R.id.fabAddRecurringTransactionList, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Transaction Added!!", toast());
        String today = String.valueOf(day(today("dd/MM/yyyy")));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = ? AND Amount = 1200 AND CrDr = 2 AND Comment = ? AND TimeDate = ?", "Bilal Stores", "Rent Paid", today));
        assertEquals(1, count("SELECT * FROM RecurringTransactionDetails WHERE Username = ? AND LastUpdate >= ?", "Bilal Stores", today));
        assertFalse(texts(list).contains("Add\n"));

        // Deleting the daily row removes only Asha Traders' definition. Bilal Stores' monthly one
        // is the single row left.
        click(list, R.id.btnDailyRecurringTransactions);
        pressInRow(list, 0, R.id.btnDeleteRecurringTransaction, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("SELECT * FROM RecurringTransactionDetails WHERE Username = ?", "Asha Traders"));
        assertFalse(texts(list).contains("Asha Traders"));
        assertEquals(1, count("SELECT * FROM RecurringTransactionDetails"));
    }

    @Test
    public void recurringEntryNeedsANameAndIsPostedOncePerDayOnlyWhenConfirmed() throws Exception {
        MainActivity home = home();
        traders();
        DefineRecurringTransactionActivity define = calculator(home, R.id.btnRecurringTransactionCalcNav, DefineRecurringTransactionActivity.class);
        // The amount and comment are valid but no account is chosen, so saving stops with the name
        // toast and no list opens.
        type(define, R.id.etAmountRecurringTransaction, "90");
        type(define, R.id.etCommentsRecurringTransaction, "Telephone Bill");
        click(define, R.id.btnSaveRecurringTransaction);
        assertEquals("Ac Name can not be empty!!", toast());
        assertNull(shadowOf(define).getNextStartedActivity());
        click(define, R.id.etAcNameRecurringTransaction);
        choose("Bilal Stores");
        click(define, R.id.rbDebitRecurringTransaction);
        click(define, R.id.btnSaveRecurringTransaction);
        ListRecurringTransactionActivity list = next(define, ListRecurringTransactionActivity.class);

        // Both dialogs are answered No, so nothing is posted. LastUpdate stays 0 and the row keeps
        // both its Add and Delete buttons.
        pressInRow(list, 0, R.id.fabAddRecurringTransactionList, DialogInterface.BUTTON_NEGATIVE);
        pressInRow(list, 0, R.id.btnDeleteRecurringTransaction, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, count("SELECT * FROM RecurringTransactionDetails WHERE LastUpdate = 0"));
        assertTrue(texts(list).contains("Bilal Stores\nTelephone Bill\n90/-\nDebit\nAdd\nDelete\n"));

        pressInRow(list, 0, R.id.fabAddRecurringTransactionList, DialogInterface.BUTTON_POSITIVE);
        // After posting, the list opened afresh shows the entry without Add, and exactly one debit
        // of 90 exists.
        ListRecurringTransactionActivity saved = calculator(home, R.id.btnSavedRecurringTransactionCalcNav, ListRecurringTransactionActivity.class);
        assertTrue(texts(saved).contains("Bilal Stores\nTelephone Bill\n90/-\nDebit\nDelete\n"));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = ? AND Amount = 90 AND CrDr = 2", "Bilal Stores"));
    }

    @Test
    public void weeklyRecurringEntryIsPostedOnceAWeekAndKeepsItsOwnEntry() throws Exception {
        MainActivity home = home();
        traders();
        DefineRecurringTransactionActivity define = calculator(home, R.id.btnRecurringTransactionCalcNav, DefineRecurringTransactionActivity.class);
        click(define, R.id.etAcNameRecurringTransaction);
        choose("Asha Traders");
        type(define, R.id.etAmountRecurringTransaction, "75");
        type(define, R.id.etCommentsRecurringTransaction, "Milk");
        click(define, R.id.rbWeeklyRecurringTransaction);
        click(define, R.id.btnSaveRecurringTransaction);
        ListRecurringTransactionActivity list = next(define, ListRecurringTransactionActivity.class);
        click(list, R.id.btnWeeklyRecurringTransactions);
        assertEquals("Weekly Recurring Transactions", text(list, R.id.tvRecurringListType));
        assertTrue(texts(list).contains("Asha Traders\nMilk\n75/-\nCredit\nAdd\nDelete\n"));

        // Weekly posting behaves like daily: one credit row is written, then Add is hidden.
        pressInRow(list, 0, R.id.fabAddRecurringTransactionList, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = ? AND Amount = 75 AND Comment = ?", "Asha Traders", "Milk"));
        assertFalse(texts(list).contains("Add\n"));

        // A daily entry posted the same day has a TimeStamp of its own, so deleting it from its
        // ledger leaves the weekly one.
        sql("INSERT INTO RecurringTransactionDetails (Username,Amount,CrDr,Comment,Frequency,LastUpdate) VALUES(?,?,?,?,?,?)", "Dinesh Dairy", 85, 1, "Milk", 1, 0);
        // Reopens the list on its default daily view, where the directly inserted Dinesh Dairy row
        // is first.
        list = calculator(home, R.id.btnSavedRecurringTransactionCalcNav, ListRecurringTransactionActivity.class);
        pressInRow(list, 0, R.id.fabAddRecurringTransactionList, DialogInterface.BUTTON_POSITIVE);
        Main2LiteActivity ledger = ledger(home, "Dinesh Dairy");
        ListView entries = ledger.findViewById(R.id.lvTransactionList);
        // Selects Dinesh Dairy's only ledger entry and deletes it through the menu and its
        // confirmation dialog.
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        shadowOf(ledger).clickMenuItem(R.id.DeleteTransactionMenu);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("SELECT * FROM CreditDebitMoney WHERE Username = ?", "Dinesh Dairy"));
        // Asha Traders' weekly credit, posted the same day with the same comment, survives the
        // delete.
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = ? AND Amount = 75", "Asha Traders"));
    }

    @Test
    public void monthlyChartOfNetCreditMinusDebitIsSharedAsPdf() throws Exception {
        // Starts with 50 coins. A chart PDF export costs 10, which leaves the 40 checked below.
        MainActivity home = homeWithCoins(50);
        traders();
        ChartsActivity chart = calculator(home, R.id.btnChartCalcNav, ChartsActivity.class);
        // The chart has a laid-out height here, which rests on the screen size the class pins.
        assertTrue(chart.findViewById(R.id.chart1).getHeight() > 0);

        grantStorage();
        click(chart, R.id.btnExportChartPDF);
        idleFor(500);
        String pdf = pdfText(exported("ReportWithChart_", ".pdf"));
        assertTrue(pdf.contains("Report Type : Monthly FLow"));
        // Each monthly line reads credit, debit and net: Jan-24 gives 3000 - 700 = 2300, and
        // Feb-24 gives 600 - 0 = 600.
        assertTrue(pdf.contains("1.) Jan-24 3000 700 2300"));
        assertTrue(pdf.contains("2.) Feb-24 600 0 600"));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 40"));
    }

    @Test
    public void chartPdfNeedsDataAndTenCoins() throws Exception {
        // Nine coins is one short of the ten an export costs.
        MainActivity home = homeWithCoins(9);
        grantStorage();
        ChartsActivity empty = calculator(home, R.id.btnChartCalcNav, ChartsActivity.class);
        click(empty, R.id.btnExportChartPDF);
        idleFor(500);
        // With no data, the data check answers first, even though coins are also short.
        assertEquals("No Data To Export!!!", toast());

        traders();
        ChartsActivity chart = calculator(home, R.id.btnChartCalcNav, ChartsActivity.class);
        click(chart, R.id.btnExportChartPDF);
        idleFor(500);
        // With data but too few coins, RewardsActivity opens, no PDF is written and the balance
        // stays at 9.
        assertEquals("Your Coin Balance is Low!", toast());
        next(chart, RewardsActivity.class);
        assertNull(exported("ReportWithChart_", ".pdf"));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 9"));
    }

    /** Presses a button in a list row, then answers the dialog it opens. */
    private static void pressInRow(ListRecurringTransactionActivity list, int row, int button, int reply) {
        // getChildAt counts only laid-out rows, so row is an index among the visible rows, with 0
        // the first.
        View rowView = ((ListView) list.findViewById(R.id.lvRecurringTransactions)).getChildAt(row);
        rowView.findViewById(button).performClick();
        // Idling lets the dialog show before it is answered.
        idle();
        answer(reply);
    }
}
