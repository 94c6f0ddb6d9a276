package com.FenbeTor.user.EasyAccounts;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26: payment reminders. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private static final long DAY = 86400000L;
    private final long now = System.currentTimeMillis();

    @Test
    public void reminderDaysSetFromLedgerListDueEntriesThatAreClearedAndUncleared() {
        MainActivity home = home();
        account("", "Asha Traders");
        account("", "Ravi Stores");
        entry("", "Asha Traders", 500, now - 10 * DAY, 2, "Rice sacks", 1001);
        entry("", "Asha Traders", 300, now - DAY, 2, "Sugar", 1002);
        entry("", "Ravi Stores", 700, now - 20 * DAY, 2, "Oil tins", 1003);

        click(home, R.id.buttonAccounts);
        DisplayMessageActivity accounts = next(home, DisplayMessageActivity.class);
        tapRow(accounts, R.id.testt, 0);
        Main2LiteActivity ledger = next(accounts, Main2LiteActivity.class);
        ((NavigationView) ledger.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_Reminder, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        CreateReminderActivity reminder = next(ledger, CreateReminderActivity.class);
        assertEquals("Name Of Customer : Asha Traders", text(reminder, R.id.tvTrNameCreateReminder));

        click(reminder, R.id.btnSubmitCreateReminder);
        assertEquals("No. of Days can not be empty!", toast());
        assertEquals(0, count("SELECT * FROM AccountWiseReminderDays"));

        type(reminder, R.id.etDateCreateReminder, "3");
        click(reminder, R.id.btnSubmitCreateReminder);
        assertEquals("Reminder Set!", toast());
        assertEquals(1, count("SELECT * FROM AccountWiseReminderDays WHERE AccountName = ? AND NoOfDays = ?", "Asha Traders", String.valueOf(3 * DAY)));
        next(reminder, Main2LiteActivity.class);

        click(home, R.id.btnRemindersHomePage);
        RemindersActivity due = next(home, RemindersActivity.class);
        String listed = texts(due);
        assertTrue(listed.contains("Asha Traders/Rice sacks"));
        assertFalse(listed.contains("Sugar"));
        assertFalse(listed.contains("Ravi Stores"));

        tapRow(due, R.id.lvTransactionsReminders, 0);
        click(due, R.id.btnClearReminders);
        assertEquals(1, count("SELECT * FROM ClearedReminders WHERE TrID = 1001 AND Status = 1"));
        ClearedReminders cleared = next(due, ClearedReminders.class);
        assertTrue(texts(cleared).contains("Asha Traders/Rice sacks"));

        tapRow(cleared, R.id.lvTransactionsClearedReminders, 0);
        click(cleared, R.id.btnUnClearedAllClear);
        assertEquals(0, count("SELECT * FROM ClearedReminders"));
        assertTrue(texts(next(cleared, RemindersActivity.class)).contains("Asha Traders/Rice sacks"));
    }

    @Test
    public void savedDaysAreShownAgainAndUpdatedInTheSelectedFirmsTable() {
        MyApplication app = (MyApplication) home().getApplication();
        app.setGlobalFirmIDSelected(2);
        CreateReminderActivity first = open(CreateReminderActivity.class, reminderFor("Asha Traders"));
        type(first, R.id.etDateCreateReminder, "4");
        click(first, R.id.btnSubmitCreateReminder);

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
        reminderDays("3", "Asha Traders", 5);
        entry("3", "Asha Traders", 100, now - 6 * DAY, 1, "Due", 2001);
        entry("3", "Asha Traders", 200, now - 4 * DAY, 1, "Early", 2002);
        entry("3", "Asha Traders", 300, now - 30 * DAY, 1, "Settled", 2003);
        entry("", "Asha Traders", 400, now - 30 * DAY, 1, "Other firm", 2004);
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS ClearedReminders3(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, TrID INTEGER, Status INTEGER);");
        db.execSQL("INSERT INTO ClearedReminders3 (TrID, Status) VALUES(2003, 1), (2001, 0);");
        db.close();

        RemindersActivity due = open(RemindersActivity.class);
        assertEquals(1, ((ListView) due.findViewById(R.id.lvTransactionsReminders)).getAdapter().getCount());
        assertTrue(texts(due).contains("Asha Traders/Due"));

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

    private static void tapRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void account(String firm, String name) {
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS Customers" + firm + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
        db.execSQL("INSERT INTO Customers" + firm + " (Username,Gov,PhoneNumber) VALUES(?,?,?);", new Object[]{name, "Pune", "9800000001"});
        db.close();
    }

    private static void entry(String firm, String name, int amount, long timeDate, int crDr, String comment, long stamp) {
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + firm + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        db.execSQL("INSERT INTO CreditDebitMoney" + firm + " (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES(?,?,?,?,?,?);",
                new Object[]{name, amount, timeDate, crDr, comment, stamp});
        db.close();
    }

    private static void reminderDays(String firm, String name, int days) {
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS AccountWiseReminderDays" + firm + "(AccountName TEXT, NoOfDays INTEGER);");
        db.execSQL("INSERT INTO AccountWiseReminderDays" + firm + " (AccountName,NoOfDays) VALUES(?,?);", new Object[]{name, days * DAY});
        db.close();
    }
}
