package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.navigation.NavigationView;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 multi-account entry, J27 cash voucher, J28 invoice builder and J29 tax report, from Calculators. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class CalculatorsTest {

    /** FileProvider keeps the first storage root it finds, and each test has its own storage. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void multiAccountEntryCreditsOneAccountAndDebitsTheContra() throws Exception {
        MainActivity home = homeWithCoins(50);
        seed();
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS SMSMode(isSMSMode INTEGER);");
        db.execSQL("INSERT INTO SMSMode (isSMSMode) VALUES(1);");
        db.close();
        MultiAcTransactionActivity multi = calculator(home, R.id.btnMultiAcTransactionCalcNav, MultiAcTransactionActivity.class);

        click(multi, R.id.etDisAccountMultiTransaction);
        chooseInDialog("Asha Traders");
        assertEquals("Balance Of Asha Traders : 1200", text(multi, R.id.tvBalanceAcMultiTransaction));
        click(multi, R.id.etDisSecondAcMultiTransaction);
        chooseInDialog("Asha Traders");
        click(multi, R.id.etDateMultiTransaction);
        pickDate(2024, 0, 10);
        type(multi, R.id.etAmountMultiTransaction, "500");
        type(multi, R.id.etCommentsMultiTransaction, "Cash Transaction");
        click(multi, R.id.btnCrMultiTransaction);
        assertEquals("Second Ac can not be same!", toast());
        assertEquals(0, count("SELECT * FROM CreditDebitMoney WHERE Amount = 500"));

        click(multi, R.id.etDisSecondAcMultiTransaction);
        chooseInDialog("Bilal Stores");
        click(multi, R.id.btnCrMultiTransaction);
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = ? AND Amount = 500 AND CrDr = 1 AND Comment = ? AND TimeDate = ?",
                "Asha Traders", "Cash Transaction/Bilal Stores", String.valueOf(day("10/01/2024"))));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = ? AND Amount = 500 AND CrDr = 2 AND Comment = ? AND TimeDate = ?",
                "Bilal Stores", "Cash Transaction/Asha Traders", String.valueOf(day("10/01/2024"))));
        assertEquals("Balance Of Asha Traders : 1700", text(multi, R.id.tvBalanceAcMultiTransaction));
        assertEquals("Balance Of Bilal Stores : 1200", text(multi, R.id.tvBalanceSecondAcMultiTransaction));
        assertTrue(texts(multi).contains("Bilal Stores\nCash Transaction/Asha Traders\n\n500\n"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent sms = shadowOf(multi).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("smsto:9123456781", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("Amount 500/- Dr for Date 10/01/2024\nDetails : Cash Transaction\nClosing Balance Of Bilal Stores : 1200"));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 49"));
    }

    @Test
    public void multiAccountEntryChecksItsFieldsWritesOneRowAloneAndCostsACoin() throws Exception {
        MainActivity home = homeWithCoins(1);
        seed();
        MultiAcTransactionActivity multi = calculator(home, R.id.btnMultiAcTransactionCalcNav, MultiAcTransactionActivity.class);

        click(multi, R.id.btnDrMultiTransaction);
        assertEquals("First Account Name can not be Empty!", toast());
        click(multi, R.id.etDisAccountMultiTransaction);
        chooseInDialog("Bilal Stores");
        click(multi, R.id.etDateMultiTransaction);
        pickDate(2024, 0, 12);
        type(multi, R.id.etAmountMultiTransaction, "250");
        click(multi, R.id.btnDrMultiTransaction);
        assertEquals("Comments can not be empty!", toast());

        type(multi, R.id.etCommentsMultiTransaction, "Telephone Bill");
        click(multi, R.id.btnDrMultiTransaction);
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Amount = 250"));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = ? AND Amount = 250 AND CrDr = 2 AND Comment = ?", "Bilal Stores", "Telephone Bill"));
        assertEquals("Balance Of Bilal Stores : 1450", text(multi, R.id.tvBalanceAcMultiTransaction));
        assertEquals("", text(multi, R.id.etAmountMultiTransaction));

        click(multi, R.id.etDateMultiTransaction);
        pickDate(2024, 0, 13);
        type(multi, R.id.etAmountMultiTransaction, "80");
        type(multi, R.id.etCommentsMultiTransaction, "Telephone Bill");
        click(multi, R.id.btnDrMultiTransaction);
        assertEquals("Your Coin Balance is Low!", toast());
        next(multi, RewardsActivity.class);
        assertEquals(0, count("SELECT * FROM CreditDebitMoney WHERE Amount = 80"));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 0"));
    }

    @Test
    public void cashVoucherAsksToShareItsPdfAndBecomesACredit() throws Exception {
        MainActivity home = homeWithCoins(50);
        seed();
        CashVoucherActivity voucher = calculator(home, R.id.btnReceiptCalcNav, CashVoucherActivity.class);
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertEquals(today, text(voucher, R.id.etDateCashVoucher));

        type(voucher, R.id.etReceiptNoCashVoucher, "12");
        type(voucher, R.id.etFromCashVoucher, "Asha Traders");
        type(voucher, R.id.etForCashVoucher, "Rent");
        click(voucher, R.id.btnAddAsTransactionCashVoucher);
        assertEquals("Amount Field can not be empty!", toast());
        assertNull(shadowOf(voucher).getNextStartedActivity());

        type(voucher, R.id.etAmountCashVoucher, "750");
        click(voucher, R.id.btnShareCashVoucher);
        assertEquals("Easy Accounts needs to access your external storage to Export File.", toast());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(voucher).getLastRequestedPermission().requestedPermissions[0]);

        click(voucher, R.id.btnAddAsTransactionCashVoucher);
        GeneralTransactionActivity entry = next(voucher, GeneralTransactionActivity.class);
        assertEquals("Asha Traders", text(entry, R.id.etDisAccountGenTransaction));
        assertEquals("750", text(entry, R.id.etAmountGenTransaction));
        assertEquals("Receipt No. 12 - Rent", text(entry, R.id.etCommentsGenTransaction));
        assertEquals(today, text(entry, R.id.etDateGenTransaction));
        click(entry, R.id.btnCrGenTransaction);
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = ? AND Amount = 750 AND CrDr = 1 AND Comment = ? AND TimeDate = ?",
                "Asha Traders", "Receipt No. 12 - Rent", String.valueOf(day(today))));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 49"));
    }

    @Test
    public void invoiceIsBuiltSavedListedReopenedAndSharedAsPdf() throws Exception {
        MainActivity home = homeWithCoins(50);
        seed();
        LCActivity invoice = calculator(home, R.id.btnInvoiceCalcNav, LCActivity.class);

        type(invoice, R.id.etCustomerNameLC, "Asha Traders");
        type(invoice, R.id.etInvoiceNoLC, "INV-7");
        click(invoice, R.id.etDateLC);
        pickDate(2024, 0, 10);
        addItem(invoice, "Rice", "50", "4");
        addItem(invoice, "Oil", "", "2.5");
        assertEquals("Item Rate Can not be empty!", toast());
        addItem(invoice, "Oil", "120", "2.5");
        assertEquals("Net Payable: 500.0", text(invoice, R.id.tvTotalLC));
        click(invoice, R.id.cbSwitchTaxLC);
        type(invoice, R.id.etTaxPercentLC, "5");
        assertEquals("Total Amount : 500.0", text(invoice, R.id.tvAmountExcludingTaxLC));
        assertEquals("Total Tax  (@5% Exclusive) : 25.0", text(invoice, R.id.tvAmountBreakupLC));
        assertEquals("Net Payable: 525.0", text(invoice, R.id.tvTotalLC));
        click(invoice, R.id.btnSaveInvoiceToAccount);
        assertEquals("Invoice Saved!!", toast());
        assertEquals(1, count("SELECT * FROM LCInvoiceAccountMapping WHERE AccountName = ? AND InvoiceNumber = ? AND InvoiceTotal = ? AND InvoiceTaxable = 1 AND InvoiceTaxType = 2",
                "Asha Traders", "INV-7", "525.0"));
        assertEquals(2, count("SELECT * FROM LCItemListAttachedToAccount"));

        ListInvoicesForAccountActivity list = drawer(ledger(home, "Asha Traders"), R.id.nav_invoice, ListInvoicesForAccountActivity.class);
        assertTrue(texts(list).contains("INV-7\n10/01/2024\n525.0\n"));
        ((ListView) list.findViewById(R.id.lvAllInvoiceList)).performItemClick(null, 0, 0);
        LCActivity reopened = next(list, LCActivity.class);
        assertEquals("Asha Traders", text(reopened, R.id.etCustomerNameLC));
        assertTrue(texts(reopened).contains("1\nRice\n50.0\n4.0\n200.0\n2\nOil\n120.0\n2.5\n300.0\n"));
        assertEquals("Net Payable: 525.0", text(reopened, R.id.tvTotalLC));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(reopened, R.id.btnPDFListLC);
        String pdf = pdfText(exportStartingWith("TransactionDescription_", ".pdf"));
        assertTrue(pdf.contains("Invoice No. : INV-7"));
        assertTrue(pdf.contains("For : Asha Traders"));
        assertTrue(pdf.contains("Rice"));
        assertTrue(pdf.contains("Net Payable: 525.0"));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 49"));
    }

    @Test
    public void invoiceTaxInclusiveSaveChecksAndUpdate() throws Exception {
        MainActivity home = homeWithCoins(0);
        seed();
        LCActivity invoice = calculator(home, R.id.btnInvoiceCalcNav, LCActivity.class);
        addItem(invoice, "Soap", "59", "2");
        addItem(invoice, "Comb", "10", "1");
        ListView items = invoice.findViewById(R.id.lvLCItemsLC);
        items.performItemClick(items.getChildAt(1), 1, 1);
        click(invoice, R.id.btnDeleteItemFromListLC);
        assertEquals("Entry Deleted!", toast());
        click(invoice, R.id.cbSwitchTaxLC);
        type(invoice, R.id.etTaxPercentLC, "18");
        click(invoice, R.id.rbInclusiveTaxLC);
        assertEquals("Total Amount : 100.0", text(invoice, R.id.tvAmountExcludingTaxLC));
        assertEquals("Total Tax  (@18% Inclusive) : 18.0", text(invoice, R.id.tvAmountBreakupLC));
        assertEquals("Net Payable: 118.0", text(invoice, R.id.tvTotalLC));

        type(invoice, R.id.etCustomerNameLC, "Chandra Mills");
        type(invoice, R.id.etInvoiceNoLC, "INV-8");
        click(invoice, R.id.etDateLC);
        pickDate(2024, 1, 2);
        click(invoice, R.id.btnSaveInvoiceToAccount);
        assertEquals("Please Create Account First!", toast());
        type(invoice, R.id.etCustomerNameLC, "Bilal Stores");
        click(invoice, R.id.btnSaveInvoiceToAccount);
        assertEquals(1, count("SELECT * FROM LCInvoiceAccountMapping WHERE AccountName = ? AND InvoiceTotal = ? AND InvoiceTaxType = 1", "Bilal Stores", "118.0"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(invoice, R.id.btnPDFListLC);
        assertEquals("Your Coin Balance is Low!", toast());
        next(invoice, RewardsActivity.class);

        LCActivity reopened = open(LCActivity.class, new Intent(RuntimeEnvironment.getApplication(), LCActivity.class).putExtra("InvoiceID", invoiceId()));
        assertEquals("Net Payable: 118.0", text(reopened, R.id.tvTotalLC));
        assertTrue(reopened.<RadioButton>findViewById(R.id.rbInclusiveTaxLC).isChecked());
        addItem(reopened, "Brush", "20", "1");
        click(reopened, R.id.btnUpdateInvoiceToAccount);
        assertEquals(1, count("SELECT * FROM LCInvoiceAccountMapping"));
        assertEquals(1, count("SELECT * FROM LCInvoiceAccountMapping WHERE AccountName = ? AND InvoiceTotal = ?", "Bilal Stores", "138.0"));
        assertEquals(2, count("SELECT * FROM LCItemListAttachedToAccount"));
    }

    @Test
    public void taxReportForOneAccountCreditsInJanuaryWithPdf() throws Exception {
        MainActivity home = homeWithCoins(50);
        seed();
        TacCalcActivity tax = calculator(home, R.id.btnTaxCalcNav, TacCalcActivity.class);
        assertTrue(texts(tax).contains("Total\n3600\n700\n"));

        click(tax, R.id.btnStartDateTax);
        pickDate(2024, 0, 1);
        click(tax, R.id.btnEndDateTax);
        pickDate(2024, 0, 31);
        click(tax, R.id.btnChooseAccountTax);
        chooseInDialog("Asha Traders");
        click(tax, R.id.rbCrTax);
        click(tax, R.id.btnSearchTax);
        String shown = texts(tax);
        assertTrue(shown.contains("01/01/2024\nAsha Traders/Opening Balance\n1000\n\n5.0\n50.0\n"));
        assertTrue(shown.contains("\nTotal\n1000\n0\n\n50.0\n- 0.0\n"));
        assertFalse(shown.contains("Bilal Stores"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(tax, R.id.btnPDFTax);
        String pdf = pdfText(exportStartingWith("CustomTaxReport_", ".pdf"));
        assertTrue(pdf.contains("For : Asha Traders"));
        assertTrue(pdf.contains("From Date : 01/01/2024"));
        assertTrue(pdf.contains("To Date : 31/01/2024"));
        assertTrue(pdf.contains("Total Credit : 1000"));
        assertTrue(pdf.contains("Tax Plus : 50.0"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(tax).getNextStartedActivity().getAction());
    }

    @Test
    public void taxReportFiltersDebitsAndTakesInclusiveTaxOut() throws Exception {
        MainActivity home = home();
        TacCalcActivity empty = calculator(home, R.id.btnTaxCalcNav, TacCalcActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(empty, R.id.btnPDFTax);
        assertEquals("No Data to export!", toast());

        seed();
        TacCalcActivity tax = calculator(home, R.id.btnTaxCalcNav, TacCalcActivity.class);
        click(tax, R.id.btnEndDateTax);
        pickDate(2024, 0, 31);
        click(tax, R.id.rbDrTax);
        click(tax, R.id.btnSearchTax);
        assertTrue(texts(tax).contains("\nTotal\n0\n700\n\n0.0\n- 35.0\n"));
        click(tax, R.id.cbTaxTypeTax);
        String shown = texts(tax);
        assertTrue(shown.contains("16/01/2024\nAsha Traders/Goods taken\n\n400\n5.0\n19.05\n"));
        assertTrue(shown.contains("\nTotal\n0\n700\n\n0.0\n- 33.3\n"));
        assertFalse(shown.contains("Opening Balance"));
    }

    /** Three accounts; two of them with credits and debits in January and February 2024. */
    private static void seed() throws Exception {
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Id INTEGER PRIMARY KEY, Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        db.execSQL("INSERT INTO Customers (Username,Gov,PhoneNumber) VALUES(?,?,?);", new Object[]{"Asha Traders", "Pune", "9123456780"});
        db.execSQL("INSERT INTO Customers (Username,Gov,PhoneNumber) VALUES(?,?,?);", new Object[]{"Bilal Stores", "Nashik", "9123456781"});
        db.execSQL("INSERT INTO Customers (Username,Gov,PhoneNumber) VALUES(?,?,?);", new Object[]{"Dinesh Dairy", "Pune", ""});
        entry(db, "Asha Traders", 1000, "01/01/2024", 1, "Opening Balance");
        entry(db, "Asha Traders", 400, "16/01/2024", 2, "Goods taken");
        entry(db, "Asha Traders", 600, "01/02/2024", 1, "Cash Transaction");
        entry(db, "Bilal Stores", 2000, "05/01/2024", 1, "Opening Balance");
        entry(db, "Bilal Stores", 300, "20/01/2024", 2, "Electricity Bill");
        db.close();
    }

    private static void entry(SQLiteDatabase db, String name, int amount, String date, int crDr, String comment) throws Exception {
        db.execSQL("INSERT INTO CreditDebitMoney (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES(?,?,?,?,?,?);",
                new Object[]{name, amount, day(date), crDr, comment, day(date) + 36000000L});
    }

    private static long day(String date) throws Exception {
        return new SimpleDateFormat("dd/MM/yyyy").parse(date).getTime();
    }

    private static String invoiceId() {
        SQLiteDatabase db = db();
        Cursor cursor = db.rawQuery("SELECT InvoiceId FROM LCInvoiceAccountMapping", null);
        cursor.moveToFirst();
        String id = cursor.getString(0);
        cursor.close();
        db.close();
        return id;
    }

    private static <T extends Activity> T calculator(MainActivity home, int button, Class<T> screen) {
        click(home, R.id.btnCalculators);
        CalculatorsNavigationActivity tools = next(home, CalculatorsNavigationActivity.class);
        click(tools, button);
        return next(tools, screen);
    }

    /** Home, Accounts, then a tap on the account opens its ledger. */
    private static Main2LiteActivity ledger(MainActivity home, String name) {
        click(home, R.id.buttonAccounts);
        DisplayMessageActivity accounts = next(home, DisplayMessageActivity.class);
        ListView list = accounts.findViewById(R.id.testt);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        return next(accounts, Main2LiteActivity.class);
    }

    private static <T extends Activity> T drawer(Main2LiteActivity ledger, int item, Class<T> screen) {
        ((NavigationView) ledger.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return next(ledger, screen);
    }

    private static void addItem(LCActivity invoice, String name, String rate, String quantity) {
        type(invoice, R.id.etItemNameLC, name);
        type(invoice, R.id.etItemRateLC, rate);
        type(invoice, R.id.etItemCountLC, quantity);
        click(invoice, R.id.btnAddItemToListLC);
    }

    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void chooseInDialog(String item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    private static File exportStartingWith(String prefix, String suffix) {
        File[] files = new File(Environment.getExternalStorageDirectory(), "EasyAccounts").listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(prefix) && file.getName().endsWith(suffix) && file.length() > 0) {
                    return file;
                }
            }
        }
        return null;
    }

    private static String pdfText(File pdf) throws Exception {
        assertNotNull("no PDF written", pdf);
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        return text.toString();
    }
}
