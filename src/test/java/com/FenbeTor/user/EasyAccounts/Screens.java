package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.navigation.NavigationView;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.opencsv.CSVReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: opens screens as the app joins them, sets up state (registration, coins, Prime,
 * sign-in, accounts and entries) as a test's own step, and reads what the app shows and writes.
 */
final class Screens {

    private Screens() {
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Opens the screen that {@code from} started last, checking that it is {@code screen}. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the main thread has posted for the next {@code millis}, delayed tasks included. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static SQLiteDatabase db() {
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
    }

    /** Runs one SQL statement on the app's database. */
    static void sql(String statement, Object... args) {
        SQLiteDatabase db = db();
        db.execSQL(statement, args);
        db.close();
    }

    static int count(String sql, String... args) {
        SQLiteDatabase db = db();
        Cursor cursor = db.rawQuery(sql, args);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /** The first value that a query finds. */
    static String value(String sql) {
        SQLiteDatabase db = db();
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        db.close();
        return value;
    }

    /** The coin balance kept in RewardUser. */
    static int coins() {
        return Integer.parseInt(value("SELECT RewardBalance FROM RewardUser"));
    }

    /** The registration that the first run writes, so that Home stays open. */
    static void registered() {
        // Every test that opens Home comes here first: FileProvider keeps the storage roots it
        // read in a static cache for the whole run, while Robolectric gives each test a new
        // storage folder, so an export's share would point into an earlier test's folder.
        forgetFileProviderRoots();
        sql("CREATE TABLE IF NOT EXISTS RegisterUser(MobileNum VARCHAR, ValidFrom INTEGER, ValidTill INTEGER, Password VARCHAR);");
        sql("INSERT INTO RegisterUser (MobileNum,ValidFrom,ValidTill,Password) VALUES(?,?,?,?);",
                "9876543210", System.currentTimeMillis(), System.currentTimeMillis() + 86400000L * 365, "secret");
    }

    private static void forgetFileProviderRoots() {
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A registered user's Home screen, which also grants the starting coins. */
    static MainActivity home() {
        registered();
        return open(MainActivity.class);
    }

    /** Sets the coin balance as Home would find it kept, then opens Home so that it loads it. */
    static MainActivity homeWithCoins(int coins) {
        home();
        sql("UPDATE RewardUser SET RewardBalance = ?;", coins);
        return open(MainActivity.class);
    }

    /** Makes the user Prime as Home would find it kept, then opens Home so that it loads it. */
    static MainActivity homeAsPrime() {
        home();
        sql("UPDATE PremiumUser SET PremiumBalance = 1;");
        return open(MainActivity.class);
    }

    /** Signs in through Home's "My Details" button and the sign-in stand-in. */
    static void signIn(MainActivity home, String phoneNumber) {
        home.findViewById(R.id.btnMyDetails).performClick();
        Intent signInIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity signIn = Robolectric.buildActivity(activityClass(signInIntent), signInIntent).setup().get();
        ((EditText) signIn.findViewById(android.R.id.edit)).setText(phoneNumber);
        signIn.findViewById(android.R.id.button1).performClick();
        shadowOf(home).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** An account in a firm's Customers table ("" is the default firm), created as createKhataBahi creates it. */
    static void account(String firm, String name, String location, String phone) {
        sql("CREATE TABLE IF NOT EXISTS Customers" + firm + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
        sql("INSERT INTO Customers" + firm + " (Username,Gov,PhoneNumber) VALUES(?,?,?);", name, location, phone);
    }

    /** An account of the default firm. */
    static void account(String name, String location, String phone) {
        account("", name, location, phone);
    }

    /** An entry in a firm's CreditDebitMoney table, created as CreditMoney's write creates it; CrDr 1 is a credit, 2 a debit. */
    static void entry(String firm, String name, int amount, long timeDate, int crDr, String comment, long stamp) {
        sql("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + firm + "(Id INTEGER PRIMARY KEY, Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        sql("INSERT INTO CreditDebitMoney" + firm + " (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES(?,?,?,?,?,?);",
                name, amount, timeDate, crDr, comment, stamp);
    }

    /** An entry of the default firm on a dd/MM/yyyy day, stamped ten hours into that day. */
    static void entry(String name, int amount, String date, int crDr, String comment) {
        entry("", name, amount, day(date), crDr, comment, day(date) + 36000000L);
    }

    /** The start of a dd/MM/yyyy day, as the app keeps dates. */
    static long day(String ddMMyyyy) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy").parse(ddMMyyyy).getTime();
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    /** Today's date in a SimpleDateFormat pattern. */
    static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Asha Traders, Bilal Stores and Dinesh Dairy; Asha and Bilal with entries in January and February 2024. */
    static void traders() {
        account("Asha Traders", "Pune", "9123456780");
        account("Bilal Stores", "Nashik", "9123456781");
        account("Dinesh Dairy", "Pune", "");
        entry("Asha Traders", 1000, "01/01/2024", 1, "Opening Balance");
        entry("Asha Traders", 400, "16/01/2024", 2, "Goods taken");
        entry("Asha Traders", 600, "01/02/2024", 1, "Cash Transaction");
        entry("Bilal Stores", 2000, "05/01/2024", 1, "Opening Balance");
        entry("Bilal Stores", 300, "20/01/2024", 2, "Electricity Bill");
    }

    /** Ravi of Pune with four entries from January to March 2024, and Sunita of Nashik with one. */
    static void raviAndSunita() {
        account("Ravi", "Pune", "9800000001");
        account("Sunita", "Nashik", "9800000002");
        entry("", "Ravi", 1000, day("05/01/2024"), 1, "Opening sale", 1704400000000L);
        entry("", "Ravi", 300, day("20/01/2024"), 2, "Cash paid", 1705700000000L);
        entry("", "Sunita", 700, day("12/02/2024"), 2, "Goods", 1707700000000L);
        entry("", "Ravi", 500, day("10/02/2024"), 1, "Bill No. 7", 1707500000000L);
        entry("", "Ravi", 200, day("15/03/2024"), 2, "Rent Paid", 1710500000000L);
    }

    /** A firm as the new-firm screen adds it. */
    static void firm(String name, String displayName) {
        sql("CREATE TABLE IF NOT EXISTS Firms(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, FirmName TEXT,FirmDisplayName TEXT);");
        sql("INSERT INTO Firms (FirmName,FirmDisplayName) VALUES(?,?);", name, displayName);
    }

    /** The stored setting that offers a text message for each new entry. */
    static void textMessagesOn() {
        sql("CREATE TABLE IF NOT EXISTS SMSMode(isSMSMode INTEGER);");
        sql("INSERT INTO SMSMode (isSMSMode) VALUES(1);");
    }

    /** Creates an account as a user does: Home's + button, name and location, Add (the list it opens is passed over). */
    static void addAccount(MainActivity home, String name, String location) {
        click(home, R.id.fabNewAccount);
        createKhataBahi create = next(home, createKhataBahi.class);
        type(create, R.id.editText, name);
        type(create, R.id.editText2, location);
        click(create, R.id.btnAddCustomer);
        assertEquals("Added.", text(create, R.id.textView4));
        shadowOf(create).getNextStartedActivity();
    }

    /** Home's Accounts button, then a tap on the account: the lite ledger by default. */
    static Main2LiteActivity ledger(MainActivity home, String name) {
        return next(tapAccount(home, name), Main2LiteActivity.class);
    }

    /** Home's Accounts button, then a tap on the account, with lite mode off. */
    static Main2Activity classicLedger(MainActivity home, String name) {
        return next(tapAccount(home, name), Main2Activity.class);
    }

    private static DisplayMessageActivity tapAccount(MainActivity home, String name) {
        click(home, R.id.buttonAccounts);
        DisplayMessageActivity accounts = next(home, DisplayMessageActivity.class);
        ListView names = accounts.findViewById(R.id.testt);
        for (int i = 0; i < names.getCount(); i++) {
            if (name.equals(names.getItemAtPosition(i))) {
                tap(names, i);
                return accounts;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** The lite ledger's row as it draws it: date|comment|credit|debit|balance. */
    static String row(Main2LiteActivity ledger, int position) {
        ListView list = ledger.findViewById(R.id.lvTransactionList);
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.IdDate, R.id.IdComment, R.id.IdCredit, R.id.IdDebit, R.id.IdBalance}) {
            out.append(id == R.id.IdDate ? "" : "|").append(((TextView) row.findViewById(id)).getText());
        }
        return out.toString();
    }

    /** An item of the ledger's drawer; the ledger acts on it once the drawer has closed. */
    static void drawer(Main2LiteActivity ledger, int item) {
        ((NavigationView) ledger.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idleFor(600);
    }

    /** An item of the ledger's drawer that opens {@code screen}. */
    static <T extends Activity> T drawer(Main2LiteActivity ledger, int item, Class<T> screen) {
        drawer(ledger, item);
        return next(ledger, screen);
    }

    /** Home's Calculators button, then one of its tools. */
    static <T extends Activity> T calculator(MainActivity home, int button, Class<T> screen) {
        click(home, R.id.btnCalculators);
        CalculatorsNavigationActivity tools = next(home, CalculatorsNavigationActivity.class);
        click(tools, button);
        return next(tools, screen);
    }

    /** Home's firm name button, which opens the firm's settings. */
    static OrgName firmSettings(MainActivity home) {
        click(home, R.id.ibFirmNameMain);
        return next(home, OrgName.class);
    }

    /** The firm's settings, then Switch Firm: the list of firms. */
    static ListFirmsActivity firmList(MainActivity home) {
        OrgName settings = firmSettings(home);
        click(settings, R.id.btnSwitchFirm);
        return next(settings, ListFirmsActivity.class);
    }

    /** The list of firms, a long press on the firm and Manage. */
    static ManageFirms manageFirm(MainActivity home, int position) {
        ListFirmsActivity firms = firmList(home);
        longPress(firms.findViewById(R.id.lvListFirms), position);
        click(firms, R.id.btnManageFirms);
        return next(firms, ManageFirms.class);
    }

    /** Taps a list's row as a user does. */
    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Long-presses a list's row, the one on screen where there is one. */
    static void longPress(ListView list, int position) {
        View row = list.getChildAt(position) != null ? list.getChildAt(position) : list.getAdapter().getView(position, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        idle();
    }

    /** The list's rows, each as its texts joined with " | ". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(line(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The non-empty texts in a row, joined with " | ". */
    static String line(View row) {
        if (row instanceof TextView) {
            return ((TextView) row).getText().toString();
        }
        List<String> parts = new ArrayList<>();
        for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
            String part = line(((ViewGroup) row).getChildAt(i));
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return String.join(" | ", parts);
    }

    /** The last of the rows, where a report puts its totals. */
    static String last(List<String> rows) {
        return rows.get(rows.size() - 1);
    }

    /** The items of the list dialog on top. */
    static List<String> offered() {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            offered.add(items.getAdapter().getItem(i).toString());
        }
        return offered;
    }

    /** Taps the item at {@code position} in the list dialog on top. */
    static void choose(int position) {
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), position);
    }

    /** Taps {@code item} in the list dialog on top. */
    static void choose(String item) {
        int position = offered().indexOf(item);
        assertTrue(item + " is not offered", position >= 0);
        choose(position);
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE ...) of the alert dialog on top. */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Presses the button that opens a date picker, and picks a day in it (month 1 to 12). */
    static void pickDate(Activity screen, int button, int year, int month, int day) {
        click(screen, button);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Answers the file picker that the screen started last with {@code file}; returns the picker's intent. */
    static Intent pickFile(Activity screen, File file) {
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        return picker.intent;
    }

    /** Grants the storage permissions, as the user does when the app asks. */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The folder the app writes its files to. */
    static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
    }

    /** The first non-empty file in the app's folder with this start and end, or null. */
    static File exported(String start, String end) {
        File[] files = folder().listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().startsWith(start) && file.getName().endsWith(end) && file.length() > 0) {
                return file;
            }
        }
        return null;
    }

    /** The file the screen shared last, checked to be one it wrote in the app's folder. */
    static File shared(Activity screen, String start) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(folder(), stream.getLastPathSegment());
        assertTrue(file.getName(), file.getName().startsWith(start) && file.isFile());
        return file;
    }

    /** The text of every page of a PDF. */
    static String pdfText(File pdf) throws Exception {
        assertNotNull("no PDF written", pdf);
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    /** A PDF that the device's renderer wrote from a view: one page as wide as the view. */
    static void assertPdfOfView(File pdf, View view) throws Exception {
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        assertEquals(1, reader.getNumberOfPages());
        assertEquals(view.getWidth(), (int) reader.getPageSize(1).getWidth());
        reader.close();
    }

    /** The rows of a CSV file, each with its cells joined with commas. */
    static List<String> csv(File file) throws Exception {
        List<String> rows = new ArrayList<>();
        try (CSVReader reader = new CSVReader(new FileReader(file))) {
            for (String[] row; (row = reader.readNext()) != null; ) {
                rows.add(String.join(",", row));
            }
        }
        return rows;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Every visible text on the screen, one per line. */
    static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
