/*
 * Exercises payment reminders across the ledger drawer, the reminder-days screen, the due list and
 * the cleared list, checking both the screens and the tables they write. Each test opens a
 * registered Home, seeds accounts and CreditDebitMoney entries dated relative to now, and reads
 * results back by counting rows. Reminder days are stored in milliseconds. Tables carry the
 * selected firm's ID as a suffix, and the default firm has none.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Payment reminders. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;
    private final long now = System.currentTimeMillis();

    @Test
    public void reminderDaysSetFromLedgerListDueEntriesThatAreClearedAndUncleared() {
        MainActivity home = home();
        account("Asha Traders", "Pune", "9800000001");
        account("Ravi Stores", "Pune", "9800000001");
        // With 3 reminder days, only Rice sacks (10 days old) should be due. Sugar, at one day
        // old, is too recent, and Ravi Stores has no reminder days.
        entry("", "Asha Traders", 500, now - 10 * DAY, 2, "Rice sacks", 1001);
        entry("", "Asha Traders", 300, now - DAY, 2, "Sugar", 1002);
        entry("", "Ravi Stores", 700, now - 20 * DAY, 2, "Oil tins", 1003);

        CreateReminderActivity reminder = drawer(ledger(home, "Asha Traders"), R.id.nav_Reminder, CreateReminderActivity.class);
        assertEquals("Name Of Customer : Asha Traders", text(reminder, R.id.tvTrNameCreateReminder));

        click(reminder, R.id.btnSubmitCreateReminder);
        assertEquals("No. of Days can not be empty!", toast());
        assertEquals(0, count("SELECT * FROM AccountWiseReminderDays"));

        type(reminder, R.id.etDateCreateReminder, "3");
        click(reminder, R.id.btnSubmitCreateReminder);
        assertEquals("Reminder Set!", toast());
        // 3 days are kept as 3 × 86400000 = 259200000, compared as text because count binds String
        // arguments.
        assertEquals(1, count("SELECT * FROM AccountWiseReminderDays WHERE AccountName = ? AND NoOfDays = ?", "Asha Traders", String.valueOf(3 * DAY)));
        next(reminder, Main2LiteActivity.class);

        click(home, R.id.btnRemindersHomePage);
        RemindersActivity due = next(home, RemindersActivity.class);
        String listed = texts(due);
        assertTrue(listed.contains("Asha Traders/Rice sacks"));
        assertFalse(listed.contains("Sugar"));
        assertFalse(listed.contains("Ravi Stores"));

        // Selecting the first row before Clear is what marks entry 1001 with Status 1.
        tap(due.findViewById(R.id.lvTransactionsReminders), 0);
        click(due, R.id.btnClearReminders);
        assertEquals(1, count("SELECT * FROM ClearedReminders WHERE TrID = 1001 AND Status = 1"));
        ClearedReminders cleared = next(due, ClearedReminders.class);
        assertTrue(texts(cleared).contains("Asha Traders/Rice sacks"));

        tap(cleared.findViewById(R.id.lvTransactionsClearedReminders), 0);
        click(cleared, R.id.btnUnClearedAllClear);
        // Un-clearing deletes the row rather than resetting Status, so the entry shows as due
        // again.
        assertEquals(0, count("SELECT * FROM ClearedReminders"));
        assertTrue(texts(next(cleared, RemindersActivity.class)).contains("Asha Traders/Rice sacks"));
    }

    @Test
    public void savedDaysAreShownAgainAndUpdatedInTheSelectedFirmsTable() {
        MyApplication app = (MyApplication) home().getApplication();
        // Firm 2 makes the screen use tables suffixed with 2, and the unsuffixed table must not
        // appear.
        app.setGlobalFirmIDSelected(2);
        CreateReminderActivity first = open(CreateReminderActivity.class, reminderFor("Asha Traders"));
        type(first, R.id.etDateCreateReminder, "4");
        click(first, R.id.btnSubmitCreateReminder);

        // Reopening shows the saved days converted back from milliseconds, and the second submit
        // updates that row instead of adding one.
        CreateReminderActivity again = open(CreateReminderActivity.class, reminderFor("Asha Traders"));
        assertEquals("4", text(again, R.id.etDateCreateReminder));
        type(again, R.id.etDateCreateReminder, "7");
        click(again, R.id.btnSubmitCreateReminder);

        assertEquals(1, count("SELECT * FROM AccountWiseReminderDays2"));
        assertEquals(1, count("SELECT * FROM AccountWiseReminderDays2 WHERE NoOfDays = ?", String.valueOf(7 * DAY)));
        assertEquals(0, count("SELECT * FROM sqlite_master WHERE name = 'AccountWiseReminderDays'"));
    }

    @Test
    public void onlyDueUnclearedEntriesOfTheSelectedFirmAreListed() {
        MyApplication app = (MyApplication) home().getApplication();
        app.setGlobalFirmIDSelected(3);
        // Firm 3 has 5 reminder days. Due (6 days old) qualifies, and Early (4 days) is too
        // recent. Settled is cleared with Status 1, and Other firm sits in the default firm's
        // table. A Status 0 row still leaves 2001 listed.
        reminderDays("3", "Asha Traders", 5);
        entry("3", "Asha Traders", 100, now - 6 * DAY, 1, "Due", 2001);
        entry("3", "Asha Traders", 200, now - 4 * DAY, 1, "Early", 2002);
        entry("3", "Asha Traders", 300, now - 30 * DAY, 1, "Settled", 2003);
        entry("", "Asha Traders", 400, now - 30 * DAY, 1, "Other firm", 2004);
        sql("CREATE TABLE IF NOT EXISTS ClearedReminders3(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, TrID INTEGER, Status INTEGER);");
        sql("INSERT INTO ClearedReminders3 (TrID, Status) VALUES(2003, 1), (2001, 0);");

        RemindersActivity due = open(RemindersActivity.class);
        assertEquals(1, ((ListView) due.findViewById(R.id.lvTransactionsReminders)).getAdapter().getCount());
        assertTrue(texts(due).contains("Asha Traders/Due"));

        // With nothing selected, Clear and Un-clear both refuse with a toast, and both
        // ClearedReminders3 rows stay.
        click(due, R.id.btnClearReminders);
        assertEquals("No Reminder selected!", toast());
        ClearedReminders cleared = open(ClearedReminders.class);
        assertTrue(texts(cleared).contains("Asha Traders/Settled"));
        click(cleared, R.id.btnUnClearedAllClear);
        assertEquals("No Reminder selected!", toast());
        assertEquals(2, count("SELECT * FROM ClearedReminders3"));
    }

    private static Intent reminderFor(String name) {
        return new Intent(RuntimeEnvironment.getApplication(), CreateReminderActivity.class).putExtra("Name", name);
    }

    /**
     * Seeds reminder days directly, converting them to milliseconds as the screen stores them.
     */
    private static void reminderDays(String firm, String name, int days) {
        sql("CREATE TABLE IF NOT EXISTS AccountWiseReminderDays" + firm + "(AccountName TEXT, NoOfDays INTEGER);");
        sql("INSERT INTO AccountWiseReminderDays" + firm + " (AccountName,NoOfDays) VALUES(?,?);", name, days * DAY);
    }
}
