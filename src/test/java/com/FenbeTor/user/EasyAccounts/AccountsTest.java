/*
 * Drives the account screens under Robolectric and checks both what each screen shows and, through
 * count, the rows written to the database. The tests cover creating accounts by typing, from
 * contacts and by voice, the ten-coin charge and its Prime exemption, the plain and
 * balance-showing account lists, editing and deleting accounts, and an account's extra details.
 * Shared steps such as home, click, next, type and count come from the statically imported
 * Screens. Two local helpers are defined here: filtered, which waits out the list filter's thread,
 * and menu, which fires options-menu items. The nested Contacts provider is registered in the
 * first test so that ContactList reads its three rows.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating, browsing, updating and deleting accounts, and their extra details. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Two creations take the balance from 390 to 380, so each one costs ten coins. The first is
     * typed in and saved with btnAddCustomer, which goes on to the account list. The second is
     * picked from contacts and saved with btnCreatenOpen, which opens its ledger.
     */
    @Test
    public void createsAccountsTypedAndPickedFromContactsForTenCoinsEach() {
        // Registers the provider under the contacts authority before any screen queries it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity home = home();
        click(home, R.id.fabNewAccount);
        createKhataBahi create = next(home, createKhataBahi.class);
        type(create, R.id.editText, "Ramesh Kumar");
        type(create, R.id.editText2, "Delhi");
        type(create, R.id.editText3, "9811100011");
        click(create, R.id.btnAddCustomer);
        assertEquals("Added.", text(create, R.id.textView4));
        DisplayMessageActivity list = next(create, DisplayMessageActivity.class);
        assertTrue(texts(list).contains("Ramesh Kumar"));
        assertEquals(1, count("SELECT * FROM Customers WHERE Username = ? AND Gov = ? AND PhoneNumber = ?", "Ramesh Kumar", "Delhi", "9811100011"));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 390"));

        click(list, R.id.button2);
        create = next(list, createKhataBahi.class);
        // Grants the permission before the menu item, so ContactList opens directly and no
        // permission request is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        menu(create, R.id.nav_contacts);
        ContactList contacts = next(create, ContactList.class);
        ListView people = contacts.findViewById(R.id.lvAllContacts);
        // The provider returns three rows but the list shows two. The two Anita Verma rows, which
        // differ only by a space in the number, appear as one entry.
        assertEquals(2, people.getCount());
        assertEquals("Anita Verma\n9822200022", people.getItemAtPosition(0));
        tap(people, 0);
        create = next(contacts, createKhataBahi.class);
        assertEquals("Anita Verma", text(create, R.id.editText));
        assertEquals("9822200022", text(create, R.id.editText3));
        type(create, R.id.editText2, "Agra");
        click(create, R.id.btnCreatenOpen);
        Main2LiteActivity ledger = next(create, Main2LiteActivity.class);
        assertEquals("Name : Anita Verma", text(ledger, R.id.tvMain2CustomerName));
        assertEquals("Location : Agra", text(ledger, R.id.tvMain2CustomerLocation));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 380"));
    }

    /**
     * The same seven spoken answers are given twice. The first run creates the account and charges
     * ten coins. The second run hits the duplicate-name check, so no completion phrase is spoken
     * and Customers still has one row.
     */
    @Test
    public void voiceEntryFillsTheFieldsFromEachSpokenStepAndTheLastYesCreatesForTenCoins() {
        MainActivity home = home();
        click(home, R.id.fabNewAccount);
        createKhataBahi create = next(home, createKhataBahi.class);
        sayRameshKumar(create);
        assertEquals("Added.", text(create, R.id.textView4));
        assertEquals("Ramesh KumarKaa Account Bana diya gaya hai.", shadowOf(create.tts).getLastSpokenText());
        next(create, DisplayMessageActivity.class);
        assertEquals(1, count("SELECT * FROM Customers WHERE Username = ? AND Gov = ? AND PhoneNumber = ?", "Ramesh Kumar", "Delhi", "9811100011"));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 390"));

        create = open(createKhataBahi.class);
        sayRameshKumar(create);
        assertEquals("Another Account exist with same name!", toast());
        assertFalse(shadowOf(create.tts).getLastSpokenText().endsWith("Bana diya gaya hai."));
        assertEquals(1, count("SELECT * FROM Customers"));
    }

    /**
     * Starts voice entry from the menu and reports the speech engine as ready, which is what lets
     * the first recognition request begin.
     */
    private static void sayRameshKumar(createKhataBahi create) {
        menu(create, R.id.VoiceStart);
        shadowOf(create.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        // The answers are the name, its confirmation, the location, its confirmation, the phone
        // number, its confirmation and the final yes. Each one answers the recognition request the
        // screen has just started.
        for (String said : new String[]{"Ramesh Kumar", "yes", "Delhi", "yes", "9811100011", "yes", "yes"}) {
            // Checks that every step really asked for speech before feeding it the next answer.
            Intent listen = shadowOf(create).getNextStartedActivityForResult().intent;
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
            shadowOf(create).receiveResult(listen, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(said))));
            idle();
        }
    }

    /**
     * Five coins is less than the ten a creation costs, so the account is refused, no row is
     * written and the coins screen shows the balance of 5. A Prime user then creates the same
     * account and the balance is still 5.
     */
    @Test
    public void shortOfCoinsIsSentToTheCoinsScreenAndPrimeCreatesWithoutCoins() {
        MainActivity home = homeWithCoins(5);
        click(home, R.id.fabNewAccount);
        createKhataBahi create = next(home, createKhataBahi.class);
        type(create, R.id.editText, "Ramesh Kumar");
        type(create, R.id.editText2, "Delhi");
        click(create, R.id.btnAddCustomer);
        assertEquals("Your Coin Balance is Low!", toast());
        assertEquals("Available Coins \n5", text(next(create, RewardsActivity.class), R.id.tvRewardBalance));
        assertEquals(0, count("SELECT * FROM Customers"));

        home = homeAsPrime();
        click(home, R.id.fabNewAccount);
        create = next(home, createKhataBahi.class);
        type(create, R.id.editText, "Ramesh Kumar");
        type(create, R.id.editText2, "Delhi");
        click(create, R.id.btnAddCustomer);
        assertEquals("Added.", text(create, R.id.textView4));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 5"));
    }

    /**
     * The first addAccount leaves 390, as in the first test. Since the balance is still 390 at the
     * end, neither refusal charged anything.
     */
    @Test
    public void createRefusesAnEmptyLocationAndARepeatedNameWithoutChargingAndGoesOnByHandWithoutContacts() {
        addAccount(home(), "Ramesh Kumar", "Delhi");
        createKhataBahi create = open(createKhataBahi.class);
        menu(create, R.id.nav_contacts);
        // Without the contacts permission, the menu item asks for it instead of opening
        // ContactList.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(create).getNextStartedActivity().getAction());
        // Feeds a denial back by hand, which makes the screen fall back to typed input.
        create.onRequestPermissionsResult(createKhataBahi.Contact_REQUEST_CODE,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please go ahead with manual input..", toast());

        // The name is filled but the location is not, so the empty-location check is what refuses
        // this attempt.
        type(create, R.id.editText, "Ramesh Kumar");
        click(create, R.id.btnAddCustomer);
        assertEquals("Name and Location can not be empty!", toast());
        type(create, R.id.editText2, "Agra");
        click(create, R.id.btnAddCustomer);
        assertEquals("Another Account exist with same name!", toast());
        // No activity was started, so the refused attempts stayed on the create screen.
        assertNull(shadowOf(create).getNextStartedActivity());
        assertEquals(1, count("SELECT * FROM Customers"));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 390"));
    }

    /**
     * Adds three accounts and three entries. Ramesh Kumar's entries of 500 with CrDr 1 and 200
     * with CrDr 2 show as 300/-. Rajesh Singh has no entries and shows 0/-.
     */
    @Test
    public void browsesAndSearchesAccountsInThePlainListAndInTheListWithBalances() throws InterruptedException {
        MainActivity home = home();
        addAccount(home, "Ramesh Kumar", "Delhi");
        addAccount(home, "Suresh Gupta", "Agra");
        addAccount(home, "Rajesh Singh", "Delhi");
        entry("Ramesh Kumar", 500, "05/01/2024", 1, "goods");
        entry("Ramesh Kumar", 200, "05/01/2024", 2, "goods");
        entry("Suresh Gupta", 300, "05/01/2024", 2, "goods");

        home = open(MainActivity.class);
        click(home, R.id.buttonAccounts);
        DisplayMessageActivity plain = next(home, DisplayMessageActivity.class);
        assertEquals("Total Accounts : 3", text(plain, R.id.tvNoOfAccounts));
        ListView names = plain.findViewById(R.id.testt);
        // "ra" matches Rajesh Singh and Ramesh Kumar but not Suresh Gupta, and Rajesh is listed
        // first. Tapping position 1 therefore opens Ramesh Kumar's ledger.
        type(plain, R.id.etSearchAccountName, "ra");
        filtered(names, 2);
        assertEquals("Rajesh Singh", names.getItemAtPosition(0));
        tap(names, 1);
        assertEquals("Name : Ramesh Kumar", text(next(plain, Main2LiteActivity.class), R.id.tvMain2CustomerName));

        home = open(MainActivity.class);
        OrgName firm = firmSettings(home);
        click(firm, R.id.btnOtherSettings);
        AppSettingsActivity settings = next(firm, AppSettingsActivity.class);
        // Once the balance view is switched on, the Accounts button opens AccountsListViewActivity
        // instead of DisplayMessageActivity.
        click(settings, R.id.switchAccountsWithBalanceView);
        assertEquals("Enabled!", toast());

        home = open(MainActivity.class);
        click(home, R.id.buttonAccounts);
        AccountsListViewActivity balances = next(home, AccountsListViewActivity.class);
        assertEquals("Total Accounts :- 3", text(balances, R.id.tvTotalAccounts));
        assertTrue(texts(balances).contains("Rajesh Singh\n0/-\nRamesh Kumar\n300/-\n"));
        // Lower-case "gupta" still finds Suresh Gupta, so this search ignores case.
        type(balances, R.id.etSearchNewAcView, "gupta");
        RecyclerView rows = balances.findViewById(R.id.rvAccountsListNewAcView);
        idle();
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.getChildAt(0).performClick();
        assertEquals("Name : Suresh Gupta", text(next(balances, Main2LiteActivity.class), R.id.tvMain2CustomerName));
    }

    /**
     * Ramesh Kumar has 500, Suresh Gupta has 300 with CrDr 1 and 300 with CrDr 2, which nets to
     * zero, and Rajesh Singh has no entries. Only one account is therefore non-zero. The button
     * toggles the filter on and back off, and the settings switch applies it to both lists when
     * they open.
     */
    @Test
    public void nilFilterHidesSettledAccountsAndAnEmptyBookAsksForAccounts() {
        MainActivity home = home();
        click(home, R.id.buttonAccounts);
        DisplayMessageActivity empty = next(home, DisplayMessageActivity.class);
        assertEquals("No Customers yet. \n Please Add.", text(empty, R.id.textView3));

        addAccount(home, "Ramesh Kumar", "Delhi");
        addAccount(home, "Suresh Gupta", "Agra");
        addAccount(home, "Rajesh Singh", "Delhi");
        entry("Ramesh Kumar", 500, "05/01/2024", 1, "goods");
        entry("Suresh Gupta", 300, "05/01/2024", 1, "goods");
        entry("Suresh Gupta", 300, "05/01/2024", 2, "goods");

        DisplayMessageActivity plain = open(DisplayMessageActivity.class);
        click(plain, R.id.btnFilterAccounts);
        assertEquals("Showing Accounts with Non Zero Balance!", toast());
        assertEquals(1, ((ListView) plain.findViewById(R.id.testt)).getCount());
        click(plain, R.id.btnFilterAccounts);
        assertEquals(3, ((ListView) plain.findViewById(R.id.testt)).getCount());

        AppSettingsActivity settings = open(AppSettingsActivity.class);
        click(settings, R.id.switchFilterNillBalanceAppSettings);
        click(settings, R.id.switchAccountsWithBalanceView);
        AccountsListViewActivity balances = open(AccountsListViewActivity.class);
        assertEquals("Total Accounts :- 1", text(balances, R.id.tvTotalAccounts));
        assertEquals(1, ((ListView) open(DisplayMessageActivity.class).findViewById(R.id.testt)).getCount());
    }

    /**
     * A location and phone change shows on the ledger. A rename carries the account's
     * CreditDebitMoney row over to the new name. Deleting removes the account together with its
     * entries and leaves Suresh Gupta's account in Customers.
     */
    @Test
    public void updatesNameLocationAndPhoneFromTheLedgerAndDeletesTheAccount() {
        MainActivity home = home();
        addAccount(home, "Ramesh Kumar", "Delhi");
        addAccount(home, "Suresh Gupta", "Agra");
        entry("Ramesh Kumar", 500, "05/01/2024", 1, "goods");

        Main2LiteActivity ledger = ledger(home, "Ramesh Kumar");
        menu(ledger, R.id.action_settings);
        UpdateAccountDetails update = next(ledger, UpdateAccountDetails.class);
        assertEquals("Delhi", text(update, R.id.EditLocation));
        type(update, R.id.EditLocation, "Noida");
        type(update, R.id.editPhone, "9833300033");
        click(update, R.id.btnUpdateContact);
        ledger = next(update, Main2LiteActivity.class);
        assertEquals("Location : Noida", text(ledger, R.id.tvMain2CustomerLocation));
        assertEquals("Contact Number : 9833300033", text(ledger, R.id.tvMain2CustomerContactNo));

        menu(ledger, R.id.action_settings);
        update = next(ledger, UpdateAccountDetails.class);
        type(update, R.id.etNameEdit, "Ramesh K");
        click(update, R.id.btnSubmitNameEdit);
        ledger = next(update, Main2LiteActivity.class);
        assertEquals("Name : Ramesh K", text(ledger, R.id.tvMain2CustomerName));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = ?", "Ramesh K"));

        menu(ledger, R.id.action_deleteAccountMenu);
        // Answers the confirm dialog with its positive button. Only after that does the deletion
        // happen.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Account Deleted : Ramesh K", toast());
        DisplayMessageActivity list = next(ledger, DisplayMessageActivity.class);
        assertFalse(texts(list).contains("Ramesh"));
        assertEquals(0, count("SELECT * FROM CreditDebitMoney WHERE Username = ?", "Ramesh K"));
        assertEquals(1, count("SELECT * FROM Customers"));
    }

    /**
     * Seeds one row keyed by the account name in each of five tables. After the rename, each table
     * must hold exactly one row under the new name, and the ledger must still show the extra
     * detail.
     */
    @Test
    public void renamedAccountKeepsItsDetailsReminderGroupInvoicesAndRecurringEntries() {
        MainActivity home = home();
        addAccount(home, "Uday Pharma", "Pune");
        sql("CREATE TABLE IF NOT EXISTS OtherDetails(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, CustomerName TEXT,DetailType TEXT, DetailValue Text);");
        sql("INSERT INTO OtherDetails (CustomerName,DetailType,DetailValue) VALUES('Uday Pharma','GSTIN','27AAAPU1234C1Z5');");
        sql("CREATE TABLE IF NOT EXISTS AccountWiseReminderDays(AccountName TEXT, NoOfDays INTEGER);");
        sql("INSERT INTO AccountWiseReminderDays (AccountName,NoOfDays) VALUES('Uday Pharma',259200000);");
        sql("CREATE TABLE IF NOT EXISTS AccountGroupMapping(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, AccountName TEXT,GroupId INTEGER);");
        sql("INSERT INTO AccountGroupMapping (AccountName,GroupId) VALUES('Uday Pharma',1);");
        sql("CREATE TABLE IF NOT EXISTS LCInvoiceAccountMapping(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, AccountName Text, InvoiceId INTEGER, InvoiceTaxable INTEGER, InvoiceTaxType INTEGER, InvoiceTaxRate TEXT, InvoiceNumber TEXT, InvoiceDate INTEGER, InvoiceTotal TEXT);");
        sql("INSERT INTO LCInvoiceAccountMapping (AccountName,InvoiceId) VALUES('Uday Pharma',7);");
        sql("CREATE TABLE IF NOT EXISTS RecurringTransactionDetails(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username TEXT,Amount INTEGER, CrDr INTEGER, Comment TEXT, Frequency INTEGER, LastUpdate INTEGER);");
        sql("INSERT INTO RecurringTransactionDetails (Username,Amount,CrDr,Comment,Frequency,LastUpdate) VALUES('Uday Pharma',900,1,'Rent',2,0);");

        Main2LiteActivity ledger = ledger(home, "Uday Pharma");
        menu(ledger, R.id.action_settings);
        UpdateAccountDetails update = next(ledger, UpdateAccountDetails.class);
        type(update, R.id.etNameEdit, "Uday Pharma LLP");
        click(update, R.id.btnSubmitNameEdit);
        ledger = next(update, Main2LiteActivity.class);
        assertEquals("GSTIN : 27AAAPU1234C1Z5", text(ledger, R.id.tvOtherDetailsMain2Lite).trim());
        for (String keyed : new String[]{"OtherDetails WHERE CustomerName", "AccountWiseReminderDays WHERE AccountName",
                "AccountGroupMapping WHERE AccountName", "LCInvoiceAccountMapping WHERE AccountName", "RecurringTransactionDetails WHERE Username"}) {
            // The table and column text is passed as the assertion message, so a failure names the
            // table that lost its row.
            assertEquals(keyed, 1, count("SELECT * FROM " + keyed + " = ?", "Uday Pharma LLP"));
        }
    }

    /**
     * A blank name, a name already taken and an empty location are each refused. Nothing is opened
     * and the original Customers row is unchanged.
     */
    @Test
    public void updateRefusesAnEmptyOrTakenNameAndAnEmptyLocation() {
        MainActivity home = home();
        addAccount(home, "Ramesh Kumar", "Delhi");
        addAccount(home, "Suresh Gupta", "Agra");
        Main2LiteActivity ledger = ledger(home, "Ramesh Kumar");
        menu(ledger, R.id.action_settings);
        UpdateAccountDetails update = next(ledger, UpdateAccountDetails.class);

        // A name made only of spaces counts as empty.
        type(update, R.id.etNameEdit, "  ");
        click(update, R.id.btnSubmitNameEdit);
        assertEquals("Name Can not be empty!!", toast());
        type(update, R.id.etNameEdit, "Suresh Gupta");
        click(update, R.id.btnSubmitNameEdit);
        assertEquals("Another Account exist with same name!", toast());
        // The apostrophe checks that the duplicate-name lookup still works for a name containing a
        // quote.
        account("Ram's Store", "Delhi", "");
        type(update, R.id.etNameEdit, "Ram's Store");
        click(update, R.id.btnSubmitNameEdit);
        assertEquals("Another Account exist with same name!", toast());
        type(update, R.id.EditLocation, "");
        click(update, R.id.btnUpdateContact);
        assertEquals("Location can not be empty!", toast());
        assertNull(shadowOf(update).getNextStartedActivity());
        assertEquals(1, count("SELECT * FROM Customers WHERE Username = ? AND Gov = ?", "Ramesh Kumar", "Delhi"));
    }

    /**
     * Details belong to a single account, so Suresh Gupta's list is empty at the end. The list
     * shows Address before e-Mail Address even though Address was added second. Position 0 is
     * therefore the address and position 1 is the e-mail.
     */
    @Test
    public void addsListsEditsAndDeletesAnAccountsExtraDetails() {
        MainActivity home = home();
        addAccount(home, "Ramesh Kumar", "Delhi");
        addAccount(home, "Suresh Gupta", "Agra");
        Main2LiteActivity ledger = ledger(home, "Ramesh Kumar");
        assertEquals("No Other Details Available!!", text(ledger, R.id.tvOtherDetailsMain2Lite));
        click(ledger, R.id.tvOtherDetailsMain2Lite);
        OtherAcDetailsViewActivity details = next(ledger, OtherAcDetailsViewActivity.class);

        click(details, R.id.btnAddNewDetailViewDetails);
        OtherAcDetailsActivity add = next(details, OtherAcDetailsActivity.class);
        type(add, R.id.etDetailTypeOtherDetails, "e-Mail Address");
        click(add, R.id.btnSubmitOtherDetails);
        assertEquals("All fields are mandatory!", toast());
        type(add, R.id.etDetailValueOtherDetails, "ramesh@example.com");
        click(add, R.id.btnSubmitOtherDetails);
        details = next(add, OtherAcDetailsViewActivity.class);
        click(details, R.id.btnAddNewDetailViewDetails);
        add = next(details, OtherAcDetailsActivity.class);
        type(add, R.id.etDetailTypeOtherDetails, "Address");
        type(add, R.id.etDetailValueOtherDetails, "12 Mall Road");
        click(add, R.id.btnSubmitOtherDetails);
        details = next(add, OtherAcDetailsViewActivity.class);
        assertTrue(texts(details).contains("Address\n12 Mall Road\ne-Mail Address\nramesh@example.com\n"));

        tap(details.findViewById(R.id.lvAllDetailItemsViewDetails), 0);
        EditOtherAcDetailsActivity edit = next(details, EditOtherAcDetailsActivity.class);
        assertEquals("12 Mall Road", text(edit, R.id.etValueEditOtherDetails));
        type(edit, R.id.etValueEditOtherDetails, "");
        click(edit, R.id.btnSubmitEditOtherDetails);
        assertEquals("All Details Are mandatory!", toast());
        type(edit, R.id.etValueEditOtherDetails, "14 Mall Road");
        click(edit, R.id.btnSubmitEditOtherDetails);
        details = next(edit, OtherAcDetailsViewActivity.class);
        assertTrue(texts(details).contains("Address\n14 Mall Road\n"));

        tap(details.findViewById(R.id.lvAllDetailItemsViewDetails), 1);
        edit = next(details, EditOtherAcDetailsActivity.class);
        click(edit, R.id.btnDeleteEditOtherDetails);
        details = next(edit, OtherAcDetailsViewActivity.class);
        assertFalse(texts(details).contains("ramesh@example.com"));

        // Back from the details list returns to the ledger, which now shows only the remaining
        // detail.
        details.onBackPressed();
        ledger = next(details, Main2LiteActivity.class);
        assertEquals("Address : 14 Mall Road", text(ledger, R.id.tvOtherDetailsMain2Lite).trim());
        details = open(OtherAcDetailsViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtherAcDetailsViewActivity.class).putExtra("Name", "Suresh Gupta"));
        assertEquals(0, ((ListView) details.findViewById(R.id.lvAllDetailItemsViewDetails)).getCount());
    }

    /** Waits for the list's filter, which works on a thread of its own, to show its result. */
    private static void filtered(ListView list, int count) throws InterruptedException {
        // Checks the count up to 100 times at 20 ms intervals, waiting about two seconds at most.
        // The final assert then reports the count that was actually reached.
        for (int i = 0; i < 100 && list.getCount() != count; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(count, list.getCount());
    }

    /** Picks an item of the screen's options menu. */
    private static void menu(Activity activity, int id) {
        // A PopupMenu supplies an empty Menu, which the activity fills with its own options menu.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        // Fails here with a clear message if the screen's menu has no item with that id.
        assertNotNull(item);
        activity.onOptionsItemSelected(item);
        idle();
    }

    /** The phone's contacts, as the contacts provider answers ContactList's query. */
    public static class Contacts extends ContentProvider {

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The first two rows are one person whose number differs only by a space. The list
            // test expects them to show as one entry.
            cursor.addRow(new Object[]{"Anita Verma", "98222 00022"});
            cursor.addRow(new Object[]{"Anita Verma", "9822200022"});
            cursor.addRow(new Object[]{"Vikas Jain", "9844400044"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The write methods change nothing and return null or zero.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
