package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 ledger, J10 edit and delete of entries, J11 attachments. */
@RunWith(RobolectricTestRunner.class)
public class LedgerTest {

    @Test
    public void liteLedgerShowsRunningBalanceTotalsAndMonthView() {
        MainActivity home = home();
        seed();
        Main2LiteActivity ledger = ledger(home, "Ravi");

        assertEquals("Name : Ravi", text(ledger, R.id.tvMain2CustomerName));
        assertEquals("Location : Pune", text(ledger, R.id.tvMain2CustomerLocation));
        assertEquals("Closing Balance : 1000", text(ledger, R.id.tvMain2BalanceInfo));
        assertEquals(5, list(ledger).getAdapter().getCount());
        assertEquals("05/01/2024|Opening sale|1000||1000", row(ledger, 0));
        assertEquals("20/01/2024|Cash paid||300|700", row(ledger, 1));
        assertEquals("10/02/2024|Bill No. 7|500||1200", row(ledger, 2));
        assertEquals("15/03/2024|Rent Paid||200|1000", row(ledger, 3));
        assertEquals("|Total|1500|500|", row(ledger, 4));

        shadowOf(ledger).clickMenuItem(R.id.MonthlyModeMenu);
        pick(2);
        assertEquals("Feb 2024|Opening Balance|700||", row(ledger, 0));
        assertEquals("10/02/2024|Bill No. 7|500||1200", row(ledger, 1));
        assertEquals("|Total|1200|0|", row(ledger, 2));
        assertEquals("Closing Balance : 1200", text(ledger, R.id.tvMain2BalanceInfo));
        assertEquals(View.VISIBLE, ledger.findViewById(R.id.llPrevNextButtonsMain2).getVisibility());

        click(ledger, R.id.btnNextMonthMain2);
        assertEquals("Mar 2024|Opening Balance|1200||", row(ledger, 0));
        assertEquals("15/03/2024|Rent Paid||200|1000", row(ledger, 1));
        click(ledger, R.id.btnNextMonthMain2);
        assertEquals("No Data!", toast());

        click(ledger, R.id.btnPrevMonthMain2);
        click(ledger, R.id.btnPrevMonthMain2);
        assertEquals("Jan 2024|Opening Balance|0||", row(ledger, 0));
        assertEquals("Closing Balance : 700", text(ledger, R.id.tvMain2BalanceInfo));
        click(ledger, R.id.btnPrevMonthMain2);
        assertEquals("No Data!", toast());

        shadowOf(ledger).clickMenuItem(R.id.MonthlyModeMenu);
        pick(0);
        assertEquals(View.GONE, ledger.findViewById(R.id.llPrevNextButtonsMain2).getVisibility());
        assertEquals("Closing Balance : 1000", text(ledger, R.id.tvMain2BalanceInfo));
    }

    @Test
    public void classicLedgerShowsMonthSectionsAndFiltersByDates() {
        MainActivity home = home();
        seed();
        click(home, R.id.ibFirmNameMain);
        OrgName settings = next(home, OrgName.class);
        click(settings, R.id.switchLiteMode);
        Main2Activity ledger = classicLedger(home, "Ravi");

        assertEquals("Total Balance : 1500 -500 = 1000", text(ledger, R.id.TvBalance));
        assertEquals("05/01/2024|Opening sale|1000|", classicRow(ledger, 0));
        assertEquals("20/01/2024|Cash paid||300", classicRow(ledger, 1));
        assertEquals("Feb 2024 Total 1000 300 carried 700|10/02/2024|Bill No. 7|500|", classicRow(ledger, 2));
        assertEquals("Mar 2024 Total 1200 0 carried 1200|15/03/2024|Rent Paid||200", classicRow(ledger, 3));

        shadowOf(ledger).clickMenuItem(R.id.FilterMenu);
        assertEquals(View.VISIBLE, ledger.findViewById(R.id.llFilters).getVisibility());
        click(ledger, R.id.imageButton4);
        pickDate(2024, 1, 1);
        click(ledger, R.id.imageButton5);
        pickDate(2024, 1, 29);
        assertEquals("1/2/2024", text(ledger, R.id.imageButton4));
        click(ledger, R.id.btnFilterGridView);
        assertEquals(4, ((TableLayout) ledger.findViewById(R.id.tableLayout)).getChildCount());
        assertEquals("Op. Balance 700|10/02/2024|Bill No. 7|500|", classicRow(ledger, 0));
        assertEquals("Closing Balance : 1200", text(ledger, R.id.TvBalanceDuplicate));

        click(ledger, R.id.btnRefreshGridView);
        assertEquals(View.GONE, ledger.findViewById(R.id.llFilters).getVisibility());
        assertEquals(10, ((TableLayout) ledger.findViewById(R.id.tableLayout)).getChildCount());
    }

    @Test
    public void classicViewSettingHidesTheMonthSections() {
        MainActivity home = home();
        seed();
        click(home, R.id.ibFirmNameMain);
        OrgName settings = next(home, OrgName.class);
        click(settings, R.id.switchLiteMode);
        click(settings, R.id.switchClassicView);
        Main2Activity ledger = classicLedger(home, "Ravi");

        assertEquals("10/02/2024|Bill No. 7|500|", classicRow(ledger, 2));
        assertEquals("15/03/2024|Rent Paid||200", classicRow(ledger, 3));
        assertEquals("Total Balance : 1500 -500 = 1000", text(ledger, R.id.TvBalanceDuplicate));
    }

    @Test
    public void financialPeriodStartsBothLedgersWithAnOpeningBalance() {
        home();
        seed();
        SQLiteDatabase db = db();
        db.execSQL("UPDATE FinancialFolding SET FinancialPeriodStart = ?, isFinancialFolding = 1;", new Object[]{"01/02/2024"});
        db.close();
        MainActivity home = open(MainActivity.class);
        Main2LiteActivity ledger = ledger(home, "Ravi");

        assertEquals("Feb 2024|Opening Balance|700||", row(ledger, 0));
        assertEquals("15/03/2024|Rent Paid||200|1000", row(ledger, 2));
        assertEquals("Closing Balance : 1000", text(ledger, R.id.tvMain2BalanceInfo));
        shadowOf(ledger).clickMenuItem(R.id.MonthlyModeMenu);
        AlertDialog months = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Current Financial Period", months.getListView().getAdapter().getItem(1));
        assertEquals(4, months.getListView().getAdapter().getCount());
        pick(3);
        assertEquals("Mar 2024|Opening Balance|1200||", row(ledger, 0));
        click(ledger, R.id.btnPrevMonthMain2);
        assertEquals("Feb 2024|Opening Balance|700||", row(ledger, 0));
        click(ledger, R.id.btnPrevMonthMain2);
        assertEquals("No Data!", toast());

        click(home, R.id.ibFirmNameMain);
        click(next(home, OrgName.class), R.id.switchLiteMode);
        Main2Activity classic = classicLedger(home, "Ravi");
        assertEquals(View.GONE, classic.findViewById(R.id.llFilters).getVisibility());
        assertEquals("01/02/2024", text(classic, R.id.imageButton4));
        assertEquals("Op. Balance 700|10/02/2024|Bill No. 7|500|", classicRow(classic, 0));
        assertEquals("Mar 2024 Total 1200 0 carried 1200|15/03/2024|Rent Paid||200", classicRow(classic, 1));
        assertEquals("Closing Balance : 1000", text(classic, R.id.TvBalanceDuplicate));
    }

    @Test
    public void liteSelectionSkipsOpeningAndTotalRowsTogglesAndIsConfirmed() {
        MainActivity home = home();
        seed();
        Main2LiteActivity ledger = ledger(home, "Ravi");
        shadowOf(ledger).clickMenuItem(R.id.MonthlyModeMenu);
        pick(2);

        tap(ledger, 0);
        tap(ledger, 2);
        longPress(ledger, 0);
        longPress(ledger, 2);
        assertNull(shadowOf(ledger).getNextStartedActivity());
        tap(ledger, 1);
        tap(ledger, 1);
        shadowOf(ledger).clickMenuItem(R.id.DeleteTransactionMenu);
        assertEquals("Please Select Transaction to Delete", toast());

        longPress(ledger, 1);
        EditTransaction edit = next(ledger, EditTransaction.class);
        type(edit, R.id.etEditTransactionAmount, "");
        click(edit, R.id.btnEditTransactionBaaki);
        assertEquals("Amount can not be empty", toast());
        assertNull(shadowOf(edit).getNextStartedActivity());

        tap(ledger, 1);
        shadowOf(ledger).clickMenuItem(R.id.DeleteTransactionMenu);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(4, count("SELECT * FROM CreditDebitMoney WHERE Username = 'Ravi'"));
        shadowOf(ledger).clickMenuItem(R.id.DeleteTransactionMenu);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, count("SELECT * FROM CreditDebitMoney WHERE TimeStamp = 1707500000000"));
        assertEquals("Feb 2024|Opening Balance|700||", row(ledger, 0));
        assertEquals("|Total|700|0|", row(ledger, 1));
        assertEquals(View.VISIBLE, ledger.findViewById(R.id.llPrevNextButtonsMain2).getVisibility());
    }

    @Test
    public void classicLedgerDeletesTickedRowsAndEditsFromALongPress() {
        MainActivity home = home();
        seed();
        click(home, R.id.ibFirmNameMain);
        click(next(home, OrgName.class), R.id.switchLiteMode);
        Main2Activity ledger = classicLedger(home, "Ravi");

        click(ledger, R.id.btnDeleteUser);
        assertEquals("Please Select Transaction to Delete", toast());
        classicRowView(ledger, 1).performClick();
        classicRowView(ledger, 3).performClick();
        classicRowView(ledger, 3).performClick();
        click(ledger, R.id.btnDeleteUser);
        assertEquals(0, count("SELECT * FROM CreditDebitMoney WHERE TimeStamp = 1705700000000"));
        assertEquals(3, count("SELECT * FROM CreditDebitMoney WHERE Username = 'Ravi'"));
        assertEquals("Total Balance : 1500 -200 = 1300", text(ledger, R.id.TvBalance));

        classicRowView(ledger, 0).performLongClick();
        EditTransaction edit = next(ledger, EditTransaction.class);
        assertEquals("Type : Credit", text(edit, R.id.tvEditTransactionType));
        click(edit, R.id.btnEditTransactionBaaki);
        ledger = next(edit, Main2Activity.class);
        assertEquals("05/01/2024|Opening sale||1000", classicRow(ledger, 0));
        assertEquals("Total Balance : 500 -1200 = -700", text(ledger, R.id.TvBalance));
    }

    @Test
    public void entryIsEditedFromALongPressAndSelectedEntriesAreDeleted() {
        MainActivity home = home();
        seed();
        Main2LiteActivity ledger = ledger(home, "Ravi");

        longPress(ledger, 1);
        EditTransaction edit = next(ledger, EditTransaction.class);
        assertEquals("Type : Debit", text(edit, R.id.tvEditTransactionType));
        assertEquals("20/01/2024", text(edit, R.id.etEditTransactionDate));
        type(edit, R.id.etEditTransactionAmount, "350");
        type(edit, R.id.tvEditTransactionComment, "Cash received");
        click(edit, R.id.btnEditTransactionCr);
        assertEquals(0, count("SELECT * FROM CreditDebitMoney WHERE TimeStamp = 1705700000000"));

        ledger = next(edit, Main2LiteActivity.class);
        assertEquals("20/01/2024|Cash received|350||1350", row(ledger, 1));
        assertEquals("Closing Balance : 1650", text(ledger, R.id.tvMain2BalanceInfo));

        tap(ledger, 2);
        tap(ledger, 3);
        shadowOf(ledger).clickMenuItem(R.id.DeleteTransactionMenu);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, list(ledger).getAdapter().getCount());
        assertEquals("|Total|1350|0|", row(ledger, 2));
        assertEquals(2, count("SELECT * FROM CreditDebitMoney WHERE Username = 'Ravi'"));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = 'Sunita'"));
    }

    @Test
    public void imageIsAttachedToAnEntryAndEntriesAreSteppedThrough() throws Exception {
        MainActivity home = home();
        seed();
        Main2LiteActivity ledger = ledger(home, "Ravi");
        longPress(ledger, 2);
        EditTransaction edit = next(ledger, EditTransaction.class);
        click(edit, R.id.ibPinAttachmentEditTransaction);
        AttachmentViewActivity attach = next(edit, AttachmentViewActivity.class);
        assertEquals("10/02/2024", text(attach, R.id.tvDateAttachmentView));
        assertEquals("Ravi\nBill No. 7", text(attach, R.id.tvCommentsAttachmentView));
        assertEquals("500", text(attach, R.id.tvCreditAttachmentView));
        assertEquals("No Attachment!", toast());

        shadowOf(attach.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        galleryInstalled();
        click(attach, R.id.fabEditAttachmentView);
        ShadowActivity.IntentForResult pick = shadowOf(attach).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(attach).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(receipt())));
        waitForImage(attach);
        assertEquals(View.VISIBLE, attach.findViewById(R.id.fabSaveAttachmentView).getVisibility());
        click(attach, R.id.fabSaveAttachmentView);
        assertEquals("Attachment Saved!", toast());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "EasyAccounts/1707500000000.jpg").exists());
        assertEquals(1, count("SELECT * FROM AttachmentDetails WHERE TransactionID = '1707500000000' AND Attachment = '1707500000000.jpg'"));

        click(attach, R.id.btnNextAttachment);
        assertEquals("15/03/2024", text(attach, R.id.tvDateAttachmentView));
        assertEquals("200", text(attach, R.id.tvDebitAttachmentView));
        assertEquals("No Attachment!", toast());
        click(attach, R.id.btnNextAttachment);
        assertEquals("NO More Transaction!", toast());
        click(attach, R.id.btnPrevAttachment);
        assertEquals("10/02/2024", text(attach, R.id.tvDateAttachmentView));
        assertTrue(showsReceipt(attach));
    }

    @Test
    public void attachmentsOpenFromTheDrawerAtTheFirstEntryAndASaveAfterTheStorageGrantIsKept() throws Exception {
        MainActivity home = home();
        seed();
        account("Meena", "Pune", "9800000003");
        Main2LiteActivity ledger = ledger(home, "Ravi");
        drawer(ledger, R.id.nav_attachments);
        AttachmentViewActivity attach = next(ledger, AttachmentViewActivity.class);
        assertEquals("05/01/2024", text(attach, R.id.tvDateAttachmentView));
        assertEquals("1000", text(attach, R.id.tvCreditAttachmentView));

        shadowOf(attach.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        galleryInstalled();
        click(attach, R.id.fabEditAttachmentView);
        ShadowActivity.IntentForResult pick = shadowOf(attach).getNextStartedActivityForResult();
        shadowOf(attach).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(receipt())));
        waitForImage(attach);
        click(attach, R.id.fabSaveAttachmentView);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(attach).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(attach.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        attach.onRequestPermissionsResult(shadowOf(attach).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, count("SELECT * FROM AttachmentDetails WHERE TransactionID = '1704400000000'"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "EasyAccounts/1704400000000.jpg").exists());

        click(attach, R.id.btnPrevAttachment);
        assertEquals("NO More Transaction!", toast());

        home = open(MainActivity.class);
        ledger = ledger(home, "Meena");
        drawer(ledger, R.id.nav_attachments);
        attach = next(ledger, AttachmentViewActivity.class);
        assertEquals("No Transactions Found!", toast());
        assertEquals("", text(attach, R.id.tvDateAttachmentView));
    }

    static void seed() {
        account("Ravi", "Pune", "9800000001");
        account("Sunita", "Nashik", "9800000002");
        entry("Ravi", 1000, "05/01/2024", 1, "Opening sale", 1704400000000L);
        entry("Ravi", 300, "20/01/2024", 2, "Cash paid", 1705700000000L);
        entry("Sunita", 700, "12/02/2024", 2, "Goods", 1707700000000L);
        entry("Ravi", 500, "10/02/2024", 1, "Bill No. 7", 1707500000000L);
        entry("Ravi", 200, "15/03/2024", 2, "Rent Paid", 1710500000000L);
    }

    static void account(String name, String place, String phone) {
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
        db.execSQL("INSERT INTO Customers (Username,Gov,PhoneNumber) VALUES(?,?,?);", new Object[]{name, place, phone});
        db.close();
    }

    private static void entry(String name, int amount, String date, int crDr, String comment, long stamp) {
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        try {
            db.execSQL("INSERT INTO CreditDebitMoney (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES(?,?,?,?,?,?);",
                    new Object[]{name, amount, new SimpleDateFormat("dd/MM/yyyy").parse(date).getTime(), crDr, comment, stamp});
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
        db.close();
    }

    /** Home's Accounts button, then a tap on the account in the list: the lite ledger by default. */
    static Main2LiteActivity ledger(MainActivity home, String name) {
        return next(tapAccount(home, name), Main2LiteActivity.class);
    }

    static Main2Activity classicLedger(MainActivity home, String name) {
        return next(tapAccount(home, name), Main2Activity.class);
    }

    private static DisplayMessageActivity tapAccount(MainActivity home, String name) {
        click(home, R.id.buttonAccounts);
        DisplayMessageActivity accounts = next(home, DisplayMessageActivity.class);
        ListView names = accounts.findViewById(R.id.testt);
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            if (names.getAdapter().getItem(i).equals(name)) {
                shadowOf(names).performItemClick(i);
            }
        }
        return accounts;
    }

    private static ListView list(Main2LiteActivity ledger) {
        return ledger.findViewById(R.id.lvTransactionList);
    }

    /** The row as the ledger draws it: date|comment|credit|debit|balance. */
    static String row(Main2LiteActivity ledger, int position) {
        ListView list = list(ledger);
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.IdDate, R.id.IdComment, R.id.IdCredit, R.id.IdDebit, R.id.IdBalance}) {
            out.append(out.length() == 0 && id == R.id.IdDate ? "" : "|").append(((TextView) row.findViewById(id)).getText());
        }
        return out.toString();
    }

    /** Taps an entry of the list dialog on top. */
    static void pick(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(position);
        idle();
    }

    /** A classic table row: its month section (when shown), then date|comment|credit|debit. */
    static String classicRow(Main2Activity ledger, int index) {
        View row = classicRowView(ledger, index);
        String section = "";
        if (row.findViewById(R.id.llSectionHeaderClosing).getVisibility() == View.VISIBLE) {
            section = textOf(row, R.id.tvTableItemSectionHeader) + " " + textOf(row, R.id.tvLocalBalanceClosing) + " "
                    + textOf(row, R.id.tvLocalBalanceCrClosing) + " " + textOf(row, R.id.tvLocalBalanceDrClosing)
                    + " carried " + textOf(row, R.id.tvLocalBalanceCr) + textOf(row, R.id.tvLocalBalanceDr) + "|";
        } else if (row.findViewById(R.id.llSectionHeader).getVisibility() == View.VISIBLE) {
            section = textOf(row, R.id.tvLocalBalance) + " " + textOf(row, R.id.tvLocalBalanceCr) + textOf(row, R.id.tvLocalBalanceDr) + "|";
        }
        return section + textOf(row, R.id.IdDate) + "|" + textOf(row, R.id.IdComment) + "|" + textOf(row, R.id.IdCredit) + "|" + textOf(row, R.id.IdDebit);
    }

    private static View classicRowView(Main2Activity ledger, int index) {
        return ((TableLayout) ledger.findViewById(R.id.tableLayout)).getChildAt(2 + 2 * index);
    }

    private static String textOf(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Scrolls the row into view and taps it. */
    private static void tap(Main2LiteActivity ledger, int position) {
        ListView list = list(ledger);
        list.setSelection(position);
        idle();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** A drawer item; the ledger acts on it once the drawer has closed. */
    static void drawer(Main2LiteActivity ledger, int item) {
        ((NavigationView) ledger.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void longPress(Main2LiteActivity ledger, int position) {
        ListView list = list(ledger);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
    }

    private static void galleryInstalled() {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
    }

    private static File receipt() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/receipt.png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Glide decodes the picked image off the main thread and posts it back. */
    private static void waitForImage(AttachmentViewActivity attach) throws InterruptedException {
        for (int i = 0; i < 100 && !showsReceipt(attach); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(showsReceipt(attach));
    }

    /** The receipt is wider than tall; the placeholder is square. */
    private static boolean showsReceipt(AttachmentViewActivity attach) {
        Drawable image = ((ImageView) attach.findViewById(R.id.ivSingleEntryAttachment)).getDrawable();
        return image instanceof BitmapDrawable && image.getIntrinsicWidth() > image.getIntrinsicHeight();
    }
}


