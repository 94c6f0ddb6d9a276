/*
 * Covers the two ledger screens built from the seeded entries. The lite list has a running balance
 * and a month mode. The classic table has month sections and date filters. row() and classicRow()
 * turn each line into a pipe-joined string, so one assertion checks a whole row. The selection,
 * delete, edit and attachment tests change the CreditDebitMoney and AttachmentDetails tables
 * through the UI and check the result both on screen and with SQL counts. Switches flipped in
 * firmSettings (lite mode, classic view) and a financial period written with sql() decide which
 * ledger and which rows appear.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ledger, editing and deleting its entries, and attachments. */
@RunWith(RobolectricTestRunner.class)
public class LedgerTest {

    /**
     * The account's four entries give a running balance of 1000, 700, 1200 and 1000. The fifth
     * adapter item is the total row: 1500 credit and 500 debit.
     */
    @Test
    public void liteLedgerShowsRunningBalanceTotalsAndMonthView() {
        MainActivity home = home();
        raviAndSunita();
        Main2LiteActivity ledger = ledger(home, "Ravi");

        assertEquals("Name : Ravi", text(ledger, R.id.tvMain2CustomerName));
        assertEquals("Location : Pune", text(ledger, R.id.tvMain2CustomerLocation));
        assertEquals("Closing Balance : 1000", text(ledger, R.id.tvMain2BalanceInfo));
        // Four entries plus the total row give 5 items.
        assertEquals(5, list(ledger).getAdapter().getCount());
        assertEquals("05/01/2024|Opening sale|1000||1000", row(ledger, 0));
        assertEquals("20/01/2024|Cash paid||300|700", row(ledger, 1));
        assertEquals("10/02/2024|Bill No. 7|500||1200", row(ledger, 2));
        assertEquals("15/03/2024|Rent Paid||200|1000", row(ledger, 3));
        assertEquals("|Total|1500|500|", row(ledger, 4));

        // Month-mode option 2 opens on February. Its opening balance is the 700 carried from
        // January, and the total row adds that to the 500 bill for 1200.
        shadowOf(ledger).clickMenuItem(R.id.MonthlyModeMenu);
        choose(2);
        assertEquals("Feb 2024|Opening Balance|700||", row(ledger, 0));
        assertEquals("10/02/2024|Bill No. 7|500||1200", row(ledger, 1));
        assertEquals("|Total|1200|0|", row(ledger, 2));
        assertEquals("Closing Balance : 1200", text(ledger, R.id.tvMain2BalanceInfo));
        assertEquals(View.VISIBLE, ledger.findViewById(R.id.llPrevNextButtonsMain2).getVisibility());

        // Next moves to March, which opens at February's 1200. Going past the last month with
        // entries shows a "No Data!" toast.
        click(ledger, R.id.btnNextMonthMain2);
        assertEquals("Mar 2024|Opening Balance|1200||", row(ledger, 0));
        assertEquals("15/03/2024|Rent Paid||200|1000", row(ledger, 1));
        click(ledger, R.id.btnNextMonthMain2);
        assertEquals("No Data!", toast());

        // Two steps back reach January, which opens at 0 and closes at 700. One more step back
        // finds nothing.
        click(ledger, R.id.btnPrevMonthMain2);
        click(ledger, R.id.btnPrevMonthMain2);
        assertEquals("Jan 2024|Opening Balance|0||", row(ledger, 0));
        assertEquals("Closing Balance : 700", text(ledger, R.id.tvMain2BalanceInfo));
        click(ledger, R.id.btnPrevMonthMain2);
        assertEquals("No Data!", toast());

        // Option 0 returns to the full list, hides the month buttons and restores the overall
        // closing balance.
        shadowOf(ledger).clickMenuItem(R.id.MonthlyModeMenu);
        choose(0);
        assertEquals(View.GONE, ledger.findViewById(R.id.llPrevNextButtonsMain2).getVisibility());
        assertEquals("Closing Balance : 1000", text(ledger, R.id.tvMain2BalanceInfo));
    }

    /**
     * With lite mode off, the classic table opens. Each month after the first starts with a
     * closing section for the month before: January's 1000 credit and 300 debit leave 700 carried
     * into February.
     */
    @Test
    public void classicLedgerShowsMonthSectionsAndFiltersByDates() {
        MainActivity home = home();
        raviAndSunita();
        OrgName settings = firmSettings(home);
        click(settings, R.id.switchLiteMode);
        Main2Activity ledger = classicLedger(home, "Ravi");

        // The balance line reads total credit, then debit as a negative, then the difference.
        assertEquals("Total Balance : 1500 -500 = 1000", text(ledger, R.id.TvBalance));
        assertEquals("05/01/2024|Opening sale|1000|", classicRow(ledger, 0));
        assertEquals("20/01/2024|Cash paid||300", classicRow(ledger, 1));
        assertEquals("Feb 2024 Total 1000 300 carried 700|10/02/2024|Bill No. 7|500|", classicRow(ledger, 2));
        // March's section counts the carried 700 together with February's 500 bill, giving 1200
        // credit.
        assertEquals("Mar 2024 Total 1200 0 carried 1200|15/03/2024|Rent Paid||200", classicRow(ledger, 3));

        shadowOf(ledger).clickMenuItem(R.id.FilterMenu);
        assertEquals(View.VISIBLE, ledger.findViewById(R.id.llFilters).getVisibility());
        // The filter limits the table to February. Its single entry follows a 700 opening balance,
        // and the closing balance is 1200.
        pickDate(ledger, R.id.imageButton4, 2024, 2, 1);
        pickDate(ledger, R.id.imageButton5, 2024, 2, 29);
        assertEquals("1/2/2024", text(ledger, R.id.imageButton4));
        click(ledger, R.id.btnFilterGridView);
        // The table has two leading children and two per entry, so one entry gives 4 children and
        // four entries give 10.
        assertEquals(4, ((TableLayout) ledger.findViewById(R.id.tableLayout)).getChildCount());
        assertEquals("Op. Balance 700|10/02/2024|Bill No. 7|500|", classicRow(ledger, 0));
        assertEquals("Closing Balance : 1200", text(ledger, R.id.TvBalanceDuplicate));

        // Refresh clears the filter, hides the filter bar and brings back all four entries.
        click(ledger, R.id.btnRefreshGridView);
        assertEquals(View.GONE, ledger.findViewById(R.id.llFilters).getVisibility());
        assertEquals(10, ((TableLayout) ledger.findViewById(R.id.tableLayout)).getChildCount());
    }

    /**
     * With classic view also switched on, rows carry no month section, and the total line is read
     * from the duplicate balance view.
     */
    @Test
    public void classicViewSettingHidesTheMonthSections() {
        MainActivity home = home();
        raviAndSunita();
        OrgName settings = firmSettings(home);
        click(settings, R.id.switchLiteMode);
        click(settings, R.id.switchClassicView);
        Main2Activity ledger = classicLedger(home, "Ravi");

        assertEquals("10/02/2024|Bill No. 7|500|", classicRow(ledger, 2));
        assertEquals("15/03/2024|Rent Paid||200", classicRow(ledger, 3));
        assertEquals("Total Balance : 1500 -500 = 1000", text(ledger, R.id.TvBalanceDuplicate));
    }

    /**
     * A financial period starting 01/02/2024 hides January from both ledgers. The lite list opens
     * with a 700 opening balance, the month menu offers 4 choices including "Current Financial
     * Period", and stepping back stops at February.
     */
    @Test
    public void financialPeriodStartsBothLedgersWithAnOpeningBalance() {
        home();
        raviAndSunita();
        // The period is switched on directly in the table, and home is then reopened so the ledger
        // picks it up.
        sql("UPDATE FinancialFolding SET FinancialPeriodStart = ?, isFinancialFolding = 1;", "01/02/2024");
        MainActivity home = open(MainActivity.class);
        Main2LiteActivity ledger = ledger(home, "Ravi");

        assertEquals("Feb 2024|Opening Balance|700||", row(ledger, 0));
        assertEquals("15/03/2024|Rent Paid||200|1000", row(ledger, 2));
        assertEquals("Closing Balance : 1000", text(ledger, R.id.tvMain2BalanceInfo));
        shadowOf(ledger).clickMenuItem(R.id.MonthlyModeMenu);
        assertEquals("Current Financial Period", offered().get(1));
        assertEquals(4, offered().size());
        // Choosing index 3 opens March as a single month.
        choose(3);
        assertEquals("Mar 2024|Opening Balance|1200||", row(ledger, 0));
        click(ledger, R.id.btnPrevMonthMain2);
        assertEquals("Feb 2024|Opening Balance|700||", row(ledger, 0));
        click(ledger, R.id.btnPrevMonthMain2);
        assertEquals("No Data!", toast());

        // The classic ledger starts its date filter at the period start but keeps the filter bar
        // hidden.
        click(firmSettings(home), R.id.switchLiteMode);
        Main2Activity classic = classicLedger(home, "Ravi");
        assertEquals(View.GONE, classic.findViewById(R.id.llFilters).getVisibility());
        assertEquals("01/02/2024", text(classic, R.id.imageButton4));
        assertEquals("Op. Balance 700|10/02/2024|Bill No. 7|500|", classicRow(classic, 0));
        assertEquals("Mar 2024 Total 1200 0 carried 1200|15/03/2024|Rent Paid||200", classicRow(classic, 1));
        assertEquals("Closing Balance : 1000", text(classic, R.id.TvBalanceDuplicate));
    }

    /**
     * In month mode, the opening line (row 0) and the total line (row 2) ignore taps and long
     * presses. A second tap on an entry undoes the first, so nothing is left to delete.
     */
    @Test
    public void liteSelectionSkipsOpeningAndTotalRowsTogglesAndIsConfirmed() {
        MainActivity home = home();
        raviAndSunita();
        Main2LiteActivity ledger = ledger(home, "Ravi");
        shadowOf(ledger).clickMenuItem(R.id.MonthlyModeMenu);
        choose(2);

        select(ledger, 0);
        select(ledger, 2);
        longPress(list(ledger), 0);
        longPress(list(ledger), 2);
        assertNull(shadowOf(ledger).getNextStartedActivity());
        select(ledger, 1);
        select(ledger, 1);
        shadowOf(ledger).clickMenuItem(R.id.DeleteTransactionMenu);
        assertEquals("Please Select Transaction to Delete", toast());

        longPress(list(ledger), 1);
        EditTransaction edit = next(ledger, EditTransaction.class);
        // An empty amount is refused, and the editor stays open.
        type(edit, R.id.etEditTransactionAmount, "");
        click(edit, R.id.btnEditTransactionBaaki);
        assertEquals("Amount can not be empty", toast());
        assertNull(shadowOf(edit).getNextStartedActivity());

        // Delete asks for confirmation. The negative answer keeps all 4 entries, and the positive
        // answer removes the selected 10/02/2024 entry, which the query finds by its TimeStamp.
        select(ledger, 1);
        shadowOf(ledger).clickMenuItem(R.id.DeleteTransactionMenu);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, count("SELECT * FROM CreditDebitMoney WHERE Username = 'Ravi'"));
        shadowOf(ledger).clickMenuItem(R.id.DeleteTransactionMenu);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("SELECT * FROM CreditDebitMoney WHERE TimeStamp = 1707500000000"));
        // After the delete, February shows only its 700 opening balance and the total, and the
        // month buttons stay visible.
        assertEquals("Feb 2024|Opening Balance|700||", row(ledger, 0));
        assertEquals("|Total|700|0|", row(ledger, 1));
        assertEquals(View.VISIBLE, ledger.findViewById(R.id.llPrevNextButtonsMain2).getVisibility());
    }

    /**
     * A click toggles a classic row's selection, and refresh drops any selection made before it.
     * So only the 20/01 debit of 300 is deleted, and the balance becomes 1500 − 200 = 1300.
     */
    @Test
    public void classicLedgerDeletesTickedRowsAndEditsFromALongPress() {
        MainActivity home = home();
        raviAndSunita();
        click(firmSettings(home), R.id.switchLiteMode);
        Main2Activity ledger = classicLedger(home, "Ravi");

        click(ledger, R.id.btnDeleteUser);
        assertEquals("Please Select Transaction to Delete", toast());
        classicRowView(ledger, 2).performClick();
        click(ledger, R.id.btnRefreshGridView);
        classicRowView(ledger, 1).performClick();
        classicRowView(ledger, 3).performClick();
        // Clicking row 3 twice leaves it unselected.
        classicRowView(ledger, 3).performClick();
        click(ledger, R.id.btnDeleteUser);
        assertEquals(0, count("SELECT * FROM CreditDebitMoney WHERE TimeStamp = 1705700000000"));
        assertEquals(3, count("SELECT * FROM CreditDebitMoney WHERE Username = 'Ravi'"));
        assertEquals("Total Balance : 1500 -200 = 1300", text(ledger, R.id.TvBalance));

        // A long press on the 1000 credit opens the editor. Its other save button records the
        // entry as a debit, so the totals become 500 − 1200 = −700.
        classicRowView(ledger, 0).performLongClick();
        EditTransaction edit = next(ledger, EditTransaction.class);
        assertEquals("Type : Credit", text(edit, R.id.tvEditTransactionType));
        click(edit, R.id.btnEditTransactionBaaki);
        ledger = next(edit, Main2Activity.class);
        assertEquals("05/01/2024|Opening sale||1000", classicRow(ledger, 0));
        assertEquals("Total Balance : 500 -1200 = -700", text(ledger, R.id.TvBalance));
    }

    /**
     * Editing the 20/01/2024 debit into a 350 credit replaces the row, so its old TimeStamp is
     * gone from the table. The running balance there becomes 1000 + 350 = 1350, and the closing
     * balance 1350 + 500 − 200 = 1650.
     */
    @Test
    public void entryIsEditedFromALongPressAndSelectedEntriesAreDeleted() {
        MainActivity home = home();
        raviAndSunita();
        Main2LiteActivity ledger = ledger(home, "Ravi");

        longPress(list(ledger), 1);
        EditTransaction edit = next(ledger, EditTransaction.class);
        // The editor opens pre-filled with the entry's type and date.
        assertEquals("Type : Debit", text(edit, R.id.tvEditTransactionType));
        assertEquals("20/01/2024", text(edit, R.id.etEditTransactionDate));
        type(edit, R.id.etEditTransactionAmount, "350");
        type(edit, R.id.tvEditTransactionComment, "Cash received");
        click(edit, R.id.btnEditTransactionCr);
        assertEquals(0, count("SELECT * FROM CreditDebitMoney WHERE TimeStamp = 1705700000000"));

        ledger = next(edit, Main2LiteActivity.class);
        assertEquals("20/01/2024|Cash received|350||1350", row(ledger, 1));
        assertEquals("Closing Balance : 1650", text(ledger, R.id.tvMain2BalanceInfo));

        // Deleting the last two entries leaves two entries and the total row. The other account's
        // single entry is untouched.
        select(ledger, 2);
        select(ledger, 3);
        shadowOf(ledger).clickMenuItem(R.id.DeleteTransactionMenu);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, list(ledger).getAdapter().getCount());
        assertEquals("|Total|1350|0|", row(ledger, 2));
        assertEquals(2, count("SELECT * FROM CreditDebitMoney WHERE Username = 'Ravi'"));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = 'Sunita'"));
    }

    /**
     * The attachment screen opens on the long-pressed 10/02/2024 entry. A picked image is saved in
     * the app's folder as a .jpg named after the entry's TimeStamp and recorded in
     * AttachmentDetails. Next and previous step through the account's entries in date order.
     */
    @Test
    public void imageIsAttachedToAnEntryAndEntriesAreSteppedThrough() throws Exception {
        MainActivity home = home();
        raviAndSunita();
        Main2LiteActivity ledger = ledger(home, "Ravi");
        longPress(list(ledger), 2);
        EditTransaction edit = next(ledger, EditTransaction.class);
        click(edit, R.id.ibPinAttachmentEditTransaction);
        AttachmentViewActivity attach = next(edit, AttachmentViewActivity.class);
        assertEquals("10/02/2024", text(attach, R.id.tvDateAttachmentView));
        assertEquals("Ravi\nBill No. 7", text(attach, R.id.tvCommentsAttachmentView));
        assertEquals("500", text(attach, R.id.tvCreditAttachmentView));
        assertEquals("No Attachment!", toast());

        grantStorage();
        galleryInstalled();
        click(attach, R.id.fabEditAttachmentView);
        // The fake gallery lets the app find a picker, and pickFile answers it with the receipt
        // image.
        assertEquals(Intent.ACTION_GET_CONTENT, pickFile(attach, receipt()).getAction());
        waitForImage(attach);
        assertEquals(View.VISIBLE, attach.findViewById(R.id.fabSaveAttachmentView).getVisibility());
        // Replacing the folder with a plain file makes the save fail: a toast appears and no
        // AttachmentDetails row is written.
        folder().delete();
        assertTrue(folder().createNewFile());
        click(attach, R.id.fabSaveAttachmentView);
        assertEquals("Attachment could not be saved!", toast());
        assertEquals(0, count("SELECT * FROM AttachmentDetails"));
        // Removing that file lets the next save succeed and write both the image and its row.
        assertTrue(folder().delete());
        click(attach, R.id.fabSaveAttachmentView);
        assertEquals("Attachment Saved!", toast());
        assertTrue(new File(folder(), "1707500000000.jpg").exists());
        assertEquals(1, count("SELECT * FROM AttachmentDetails WHERE TransactionID = '1707500000000' AND Attachment = '1707500000000.jpg'"));

        click(attach, R.id.btnNextAttachment);
        assertEquals("15/03/2024", text(attach, R.id.tvDateAttachmentView));
        assertEquals("200", text(attach, R.id.tvDebitAttachmentView));
        // Each step shows the entry's own attachment or a "No Attachment!" toast. Stepping past
        // the last entry shows "NO More Transaction!".
        assertEquals("No Attachment!", toast());
        click(attach, R.id.btnNextAttachment);
        assertEquals("NO More Transaction!", toast());
        click(attach, R.id.btnPrevAttachment);
        assertEquals("10/02/2024", text(attach, R.id.tvDateAttachmentView));
        // Stepping back to the 10/02/2024 entry shows the saved receipt again.
        assertTrue(showsReceipt(attach));
    }

    /**
     * An attachment stored under an entry's TimeStamp still shows after that entry's amount is
     * edited to 550.
     */
    @Test
    public void editedEntryKeepsItsAttachment() throws Exception {
        MainActivity home = home();
        raviAndSunita();
        folder().mkdirs();
        Files.copy(receipt().toPath(), new File(folder(), "1707500000000.jpg").toPath());
        // The attachment table may not exist yet, so it is created before the row is inserted by
        // hand.
        sql("CREATE TABLE IF NOT EXISTS AttachmentDetails(TransactionID Text, Attachment Text);");
        sql("INSERT INTO AttachmentDetails (TransactionID, Attachment) VALUES('1707500000000','1707500000000.jpg');");
        Main2LiteActivity ledger = ledger(home, "Ravi");
        longPress(list(ledger), 2);
        EditTransaction edit = next(ledger, EditTransaction.class);
        type(edit, R.id.etEditTransactionAmount, "550");
        click(edit, R.id.btnEditTransactionCr);

        ledger = next(edit, Main2LiteActivity.class);
        longPress(list(ledger), 2);
        edit = next(ledger, EditTransaction.class);
        click(edit, R.id.ibPinAttachmentEditTransaction);
        AttachmentViewActivity attach = next(edit, AttachmentViewActivity.class);
        assertEquals("550", text(attach, R.id.tvCreditAttachmentView));
        assertTrue(showsReceipt(attach));
    }

    /**
     * Opening attachments from the drawer starts at the first entry. With read permission only,
     * save asks for write permission and completes once the grant is delivered. An account with no
     * entries shows a toast and an empty date.
     */
    @Test
    public void attachmentsOpenFromTheDrawerAtTheFirstEntryAndASaveAfterTheStorageGrantIsKept() throws Exception {
        MainActivity home = home();
        raviAndSunita();
        account("Meena", "Pune", "9800000003");
        Main2LiteActivity ledger = ledger(home, "Ravi");
        AttachmentViewActivity attach = drawer(ledger, R.id.nav_attachments, AttachmentViewActivity.class);
        assertEquals("05/01/2024", text(attach, R.id.tvDateAttachmentView));
        assertEquals("1000", text(attach, R.id.tvCreditAttachmentView));

        shadowOf(attach.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        galleryInstalled();
        click(attach, R.id.fabEditAttachmentView);
        pickFile(attach, receipt());
        waitForImage(attach);
        click(attach, R.id.fabSaveAttachmentView);
        // Save waits for the write grant. The permission requested is WRITE_EXTERNAL_STORAGE, and
        // the result is returned with that request's code.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(attach).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(attach.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        attach.onRequestPermissionsResult(shadowOf(attach).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, count("SELECT * FROM AttachmentDetails WHERE TransactionID = '1704400000000'"));
        assertTrue(new File(folder(), "1704400000000.jpg").exists());

        // Back from the first entry has nowhere to go.
        click(attach, R.id.btnPrevAttachment);
        assertEquals("NO More Transaction!", toast());

        home = open(MainActivity.class);
        ledger = ledger(home, "Meena");
        attach = drawer(ledger, R.id.nav_attachments, AttachmentViewActivity.class);
        assertEquals("No Transactions Found!", toast());
        assertEquals("", text(attach, R.id.tvDateAttachmentView));
    }

    private static ListView list(Main2LiteActivity ledger) {
        return ledger.findViewById(R.id.lvTransactionList);
    }

    /** A classic table row: its month section (when shown), then date|comment|credit|debit. */
    private static String classicRow(Main2Activity ledger, int index) {
        View row = classicRowView(ledger, index);
        String section = "";
        // A closing section, which shows a month with its carried balance, is checked before the
        // plain header that carries the opening balance.
        if (row.findViewById(R.id.llSectionHeaderClosing).getVisibility() == View.VISIBLE) {
            // Gives, for example, "Feb 2024 Total 1000 300 carried 700". The carried amount is
            // whichever of the credit or debit fields is filled.
            section = textOf(row, R.id.tvTableItemSectionHeader) + " " + textOf(row, R.id.tvLocalBalanceClosing) + " "
                    + textOf(row, R.id.tvLocalBalanceCrClosing) + " " + textOf(row, R.id.tvLocalBalanceDrClosing)
                    + " carried " + textOf(row, R.id.tvLocalBalanceCr) + textOf(row, R.id.tvLocalBalanceDr) + "|";
        } else if (row.findViewById(R.id.llSectionHeader).getVisibility() == View.VISIBLE) {
            // Gives, for example, "Op. Balance 700".
            section = textOf(row, R.id.tvLocalBalance) + " " + textOf(row, R.id.tvLocalBalanceCr) + textOf(row, R.id.tvLocalBalanceDr) + "|";
        }
        return section + textOf(row, R.id.IdDate) + "|" + textOf(row, R.id.IdComment) + "|" + textOf(row, R.id.IdCredit) + "|" + textOf(row, R.id.IdDebit);
    }

    private static View classicRowView(Main2Activity ledger, int index) {
        // Each entry takes two children after the first two, so entry n is child 2 + 2n: entry 0
        // is child 2 and entry 3 is child 8.
        return ((TableLayout) ledger.findViewById(R.id.tableLayout)).getChildAt(2 + 2 * index);
    }

    private static String textOf(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Scrolls the row into view and taps it. */
    private static void select(Main2LiteActivity ledger, int position) {
        ListView list = list(ledger);
        // A ListView holds child views only for rows on screen. The row is scrolled into view
        // first, idle lets layout run, and the child index is the position minus the first visible
        // position.
        list.setSelection(position);
        idle();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    private static void galleryInstalled() {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
    }

    /**
     * Writes a 40 by 30 PNG under external storage's Pictures folder for the picker to return. Its
     * shape is what showsReceipt checks.
     */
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
        // Polls up to 100 times, 50 ms apart (about 5 seconds), and runs the main looper on each
        // pass so the posted result can land.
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
