/*
 * Robolectric tests that reach the Calculators screens from the home navigation: the two-account
 * transaction, cash voucher, invoice builder and tax report. They seed accounts through Screens
 * helpers such as traders, then type, pick and click like a user. Checks cover toasts,
 * CreditDebitMoney and invoice rows, shown list text, PDF and CSV exports, and the coin balance in
 * RewardUser. The fixed 360x760 dp qualifier makes list rows exist as children, so taps and
 * performItemClick reach them.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The multi-account entry, cash voucher, invoice builder and tax report, from Calculators. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class CalculatorsTest {

    /**
     * The traders fixture leaves starting balances of 1200 and 1700, as the balance checks below
     * show.
     */
    @Test
    public void multiAccountEntryCreditsOneAccountAndDebitsTheContra() throws Exception {
        MainActivity home = homeWithCoins(50);
        traders();
        textMessagesOn();
        MultiAcTransactionActivity multi = calculator(home, R.id.btnMultiAcTransactionCalcNav, MultiAcTransactionActivity.class);

        click(multi, R.id.etDisAccountMultiTransaction);
        choose("Asha Traders");
        assertEquals("Balance Of Asha Traders : 1200", text(multi, R.id.tvBalanceAcMultiTransaction));
        click(multi, R.id.etDisSecondAcMultiTransaction);
        choose("Asha Traders");
        pickDate(multi, R.id.etDateMultiTransaction, 2024, 1, 10);
        type(multi, R.id.etAmountMultiTransaction, "500");
        type(multi, R.id.etCommentsMultiTransaction, "Cash Transaction");
        // The same account on both sides is refused, and no 500 row is written.
        click(multi, R.id.btnCrMultiTransaction);
        assertEquals("Second Ac can not be same!", toast());
        assertEquals(0, count("SELECT * FROM CreditDebitMoney WHERE Amount = 500"));

        click(multi, R.id.etDisSecondAcMultiTransaction);
        choose("Bilal Stores");
        // One credit click writes two rows: a credit on the first account and a debit on the
        // second. Each comment gets "/" and the other account's name appended. The balances move
        // as 1200+500=1700 and 1700-500=1200.
        click(multi, R.id.btnCrMultiTransaction);
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = ? AND Amount = 500 AND CrDr = 1 AND Comment = ? AND TimeDate = ?",
                "Asha Traders", "Cash Transaction/Bilal Stores", String.valueOf(day("10/01/2024"))));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = ? AND Amount = 500 AND CrDr = 2 AND Comment = ? AND TimeDate = ?",
                "Bilal Stores", "Cash Transaction/Asha Traders", String.valueOf(day("10/01/2024"))));
        assertEquals("Balance Of Asha Traders : 1700", text(multi, R.id.tvBalanceAcMultiTransaction));
        assertEquals("Balance Of Bilal Stores : 1200", text(multi, R.id.tvBalanceSecondAcMultiTransaction));
        assertTrue(texts(multi).contains("Bilal Stores\nCash Transaction/Asha Traders\n\n500\n"));
        // Accepting the text-message prompt starts a chooser that wraps the SMS intent in
        // EXTRA_INTENT. The message body carries the amount, side, comment and the second
        // account's closing balance.
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent sms = shadowOf(multi).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("smsto:9123456781", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("Amount 500/- Dr for Date 10/01/2024\nDetails : Cash Transaction\nClosing Balance Of Bilal Stores : 1200"));
        // The double entry costs one coin, taking the balance from 50 to 49.
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 49"));
    }

    /**
     * Starting with one coin, the checks run in order: first account empty, then comments empty. A
     * debit with no second account writes a single row, 1700-250=1450, and clears the amount
     * field.
     */
    @Test
    public void multiAccountEntryChecksItsFieldsWritesOneRowAloneAndCostsACoin() throws Exception {
        MainActivity home = homeWithCoins(1);
        traders();
        MultiAcTransactionActivity multi = calculator(home, R.id.btnMultiAcTransactionCalcNav, MultiAcTransactionActivity.class);

        click(multi, R.id.btnDrMultiTransaction);
        assertEquals("First Account Name can not be Empty!", toast());
        click(multi, R.id.etDisAccountMultiTransaction);
        choose("Bilal Stores");
        pickDate(multi, R.id.etDateMultiTransaction, 2024, 1, 12);
        type(multi, R.id.etAmountMultiTransaction, "250");
        click(multi, R.id.btnDrMultiTransaction);
        assertEquals("Comments can not be empty!", toast());

        type(multi, R.id.etCommentsMultiTransaction, "Telephone Bill");
        click(multi, R.id.btnDrMultiTransaction);
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Amount = 250"));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = ? AND Amount = 250 AND CrDr = 2 AND Comment = ?", "Bilal Stores", "Telephone Bill"));
        assertEquals("Balance Of Bilal Stores : 1450", text(multi, R.id.tvBalanceAcMultiTransaction));
        assertEquals("", text(multi, R.id.etAmountMultiTransaction));

        pickDate(multi, R.id.etDateMultiTransaction, 2024, 1, 13);
        type(multi, R.id.etAmountMultiTransaction, "80");
        type(multi, R.id.etCommentsMultiTransaction, "Telephone Bill");
        click(multi, R.id.btnDrMultiTransaction);
        // With the last coin spent, the next entry is refused and nothing is written.
        assertEquals("Your Coin Balance is Low!", toast());
        next(multi, RewardsActivity.class);
        assertEquals(0, count("SELECT * FROM CreditDebitMoney WHERE Amount = 80"));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 0"));
    }

    @Test
    public void cashVoucherIsSharedAsPdfAndBecomesACredit() throws Exception {
        MainActivity home = homeWithCoins(50);
        traders();
        CashVoucherActivity voucher = calculator(home, R.id.btnReceiptCalcNav, CashVoucherActivity.class);
        String today = today("dd/MM/yyyy");
        // The voucher date field defaults to today in day/month/year form.
        assertEquals(today, text(voucher, R.id.etDateCashVoucher));

        type(voucher, R.id.etReceiptNoCashVoucher, "12");
        type(voucher, R.id.etFromCashVoucher, "Asha Traders");
        type(voucher, R.id.etForCashVoucher, "Rent");
        click(voucher, R.id.btnAddAsTransactionCashVoucher);
        assertEquals("Amount Field can not be empty!", toast());
        assertNull(shadowOf(voucher).getNextStartedActivity());

        type(voucher, R.id.etAmountCashVoucher, "750");
        click(voucher, R.id.btnShareCashVoucher);
        // The first share asks for write storage permission and shows a toast. After the grant,
        // the shared PDF must match the llCashVoucher view.
        assertTrue(toast().endsWith("needs to access your external storage to Export File."));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(voucher).getLastRequestedPermission().requestedPermissions[0]);
        grantStorage();
        click(voucher, R.id.btnShareCashVoucher);
        assertPdfOfView(shared(voucher, "ReceiptVoucher_"), voucher.findViewById(R.id.llCashVoucher));

        click(voucher, R.id.btnAddAsTransactionCashVoucher);
        GeneralTransactionActivity entry = next(voucher, GeneralTransactionActivity.class);
        assertEquals("Asha Traders", text(entry, R.id.etDisAccountGenTransaction));
        assertEquals("750", text(entry, R.id.etAmountGenTransaction));
        // The comment is built as "Receipt No. " plus the receipt number, " - ", and the purpose
        // field.
        assertEquals("Receipt No. 12 - Rent", text(entry, R.id.etCommentsGenTransaction));
        assertEquals(today, text(entry, R.id.etDateGenTransaction));
        click(entry, R.id.btnCrGenTransaction);
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = ? AND Amount = 750 AND CrDr = 1 AND Comment = ? AND TimeDate = ?",
                "Asha Traders", "Receipt No. 12 - Rent", String.valueOf(day(today))));
        // The share and the credit together take the balance from 50 to 49.
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 49"));

        raviAndSunita();
        Main2LiteActivity ledger = ledger(home, "Ravi");
        // Opening a voucher from an existing entry's edit screen fills the voucher date from that
        // entry, not today.
        longPress(ledger.findViewById(R.id.lvTransactionList), 2);
        EditTransaction edit = next(ledger, EditTransaction.class);
        click(edit, R.id.btnToReceiptEditTransaction);
        assertEquals("10/02/2024", text(next(edit, CashVoucherActivity.class), R.id.etDateCashVoucher));
    }

    @Test
    public void invoiceIsBuiltSavedListedReopenedAndSharedAsPdf() throws Exception {
        MainActivity home = homeWithCoins(50);
        traders();
        LCActivity invoice = calculator(home, R.id.btnInvoiceCalcNav, LCActivity.class);

        type(invoice, R.id.etCustomerNameLC, "Asha Traders");
        type(invoice, R.id.etInvoiceNoLC, "INV-7");
        pickDate(invoice, R.id.etDateLC, 2024, 1, 10);
        addItem(invoice, "Rice", "50", "4");
        // The empty-rate row is refused. The totals then come from 50×4=200 plus 120×2.5=300,
        // giving 500.
        addItem(invoice, "Oil", "", "2.5");
        assertEquals("Item Rate Can not be empty!", toast());
        addItem(invoice, "Oil", "120", "2.5");
        assertEquals("Net Payable: 500.0", text(invoice, R.id.tvTotalLC));
        click(invoice, R.id.cbSwitchTaxLC);
        type(invoice, R.id.etTaxPercentLC, "5");
        assertEquals("Total Amount : 500.0", text(invoice, R.id.tvAmountExcludingTaxLC));
        // Exclusive tax adds on top: 5% of 500 is 25, so 525 is payable.
        assertEquals("Total Tax  (@5% Exclusive) : 25.0", text(invoice, R.id.tvAmountBreakupLC));
        assertEquals("Net Payable: 525.0", text(invoice, R.id.tvTotalLC));
        click(invoice, R.id.btnSaveInvoiceToAccount);
        assertEquals("Invoice Saved!!", toast());
        // Tax type 2 is stored for exclusive tax here; the inclusive test stores 1. Each item is
        // saved as its own row.
        assertEquals(1, count("SELECT * FROM LCInvoiceAccountMapping WHERE AccountName = ? AND InvoiceNumber = ? AND InvoiceTotal = ? AND InvoiceTaxable = 1 AND InvoiceTaxType = 2",
                "Asha Traders", "INV-7", "525.0"));
        assertEquals(2, count("SELECT * FROM LCItemListAttachedToAccount"));

        ListInvoicesForAccountActivity list = drawer(ledger(home, "Asha Traders"), R.id.nav_invoice, ListInvoicesForAccountActivity.class);
        assertTrue(texts(list).contains("INV-7\n10/01/2024\n525.0\n"));
        tap(list.findViewById(R.id.lvAllInvoiceList), 0);
        LCActivity reopened = next(list, LCActivity.class);
        assertEquals("Asha Traders", text(reopened, R.id.etCustomerNameLC));
        // The reopened list numbers items and shows rate, quantity and line total as doubles.
        assertTrue(texts(reopened).contains("1\nRice\n50.0\n4.0\n200.0\n2\nOil\n120.0\n2.5\n300.0\n"));
        assertEquals("Net Payable: 525.0", text(reopened, R.id.tvTotalLC));

        grantStorage();
        click(reopened, R.id.btnPDFListLC);
        String pdf = pdfText(exported("TransactionDescription_", ".pdf"));
        assertTrue(pdf.contains("Invoice No. : INV-7"));
        assertTrue(pdf.contains("For : Asha Traders"));
        assertTrue(pdf.contains("Rice"));
        assertTrue(pdf.contains("Net Payable: 525.0"));
        // Exporting the PDF takes the balance from 50 to 49.
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 49"));
    }

    @Test
    public void invoiceTaxInclusiveSaveChecksAndUpdate() throws Exception {
        MainActivity home = homeWithCoins(0);
        traders();
        LCActivity invoice = calculator(home, R.id.btnInvoiceCalcNav, LCActivity.class);
        addItem(invoice, "Soap", "59", "2");
        addItem(invoice, "Comb", "10", "1");
        ListView items = invoice.findViewById(R.id.lvLCItemsLC);
        // Selecting list position 1 picks the second item for deletion, which leaves 59×2=118.
        items.performItemClick(items.getChildAt(1), 1, 1);
        click(invoice, R.id.btnDeleteItemFromListLC);
        assertEquals("Entry Deleted!", toast());
        click(invoice, R.id.cbSwitchTaxLC);
        type(invoice, R.id.etTaxPercentLC, "18");
        click(invoice, R.id.rbInclusiveTaxLC);
        // Inclusive tax is taken out of the total: 118/1.18=100 base and 18 tax, while 118 stays
        // payable.
        assertEquals("Total Amount : 100.0", text(invoice, R.id.tvAmountExcludingTaxLC));
        assertEquals("Total Tax  (@18% Inclusive) : 18.0", text(invoice, R.id.tvAmountBreakupLC));
        assertEquals("Net Payable: 118.0", text(invoice, R.id.tvTotalLC));

        type(invoice, R.id.etCustomerNameLC, "Chandra Mills");
        type(invoice, R.id.etInvoiceNoLC, "INV-8");
        pickDate(invoice, R.id.etDateLC, 2024, 2, 2);
        click(invoice, R.id.btnSaveInvoiceToAccount);
        // Saving to a name that has no account is refused. Saving works with zero coins, but the
        // PDF export is refused.
        assertEquals("Please Create Account First!", toast());
        type(invoice, R.id.etCustomerNameLC, "Bilal Stores");
        click(invoice, R.id.btnSaveInvoiceToAccount);
        assertEquals(1, count("SELECT * FROM LCInvoiceAccountMapping WHERE AccountName = ? AND InvoiceTotal = ? AND InvoiceTaxType = 1", "Bilal Stores", "118.0"));

        grantStorage();
        click(invoice, R.id.btnPDFListLC);
        assertEquals("Your Coin Balance is Low!", toast());
        next(invoice, RewardsActivity.class);

        // Passing the stored InvoiceId as the InvoiceID extra reopens the invoice with its items
        // and tax type restored.
        LCActivity reopened = open(LCActivity.class, new Intent(RuntimeEnvironment.getApplication(), LCActivity.class).putExtra("InvoiceID", value("SELECT InvoiceId FROM LCInvoiceAccountMapping")));
        assertEquals("Net Payable: 118.0", text(reopened, R.id.tvTotalLC));
        assertTrue(reopened.<RadioButton>findViewById(R.id.rbInclusiveTaxLC).isChecked());
        addItem(reopened, "Brush", "20", "1");
        click(reopened, R.id.btnUpdateInvoiceToAccount);
        assertEquals(1, count("SELECT * FROM LCInvoiceAccountMapping"));
        // The update keeps the single mapping row and rewrites its total to 118+20=138, with two
        // item rows.
        assertEquals(1, count("SELECT * FROM LCInvoiceAccountMapping WHERE AccountName = ? AND InvoiceTotal = ?", "Bilal Stores", "138.0"));
        assertEquals(2, count("SELECT * FROM LCItemListAttachedToAccount"));

        LCActivity emptied = open(LCActivity.class, new Intent(RuntimeEnvironment.getApplication(), LCActivity.class).putExtra("InvoiceID", value("SELECT InvoiceId FROM LCInvoiceAccountMapping")));
        ListView kept = emptied.findViewById(R.id.lvLCItemsLC);
        // Deleting position 0 twice empties the list. The update is then refused, and the stored
        // total and items stay the same.
        for (int i = 0; i < 2; i++) {
            kept.performItemClick(kept.getChildAt(0), 0, 0);
            click(emptied, R.id.btnDeleteItemFromListLC);
        }
        click(emptied, R.id.btnUpdateInvoiceToAccount);
        assertEquals("No Items Added to Invoice!!", toast());
        assertEquals(1, count("SELECT * FROM LCInvoiceAccountMapping WHERE InvoiceTotal = ?", "138.0"));
        assertEquals(2, count("SELECT * FROM LCItemListAttachedToAccount"));
    }

    @Test
    public void invoiceIsSavedForAnAccountOfTheSelectedFirm() throws Exception {
        MainActivity home = homeAsPrime();
        firm("Branch Two", "Sharma Branch");
        account("1", "Kiran Dairy", "Pune", "9800000001");
        ListFirmsActivity firms = firmList(home);
        // Long-pressing firm row 1 and going home switches the app to that firm. The invoice can
        // then find the account created for firm "1".
        longPress(firms.findViewById(R.id.lvListFirms), 1);
        click(firms, R.id.btnHomeListFirms);
        home = next(firms, MainActivity.class);

        LCActivity invoice = calculator(home, R.id.btnInvoiceCalcNav, LCActivity.class);
        type(invoice, R.id.etCustomerNameLC, "Kiran Dairy");
        type(invoice, R.id.etInvoiceNoLC, "INV-9");
        pickDate(invoice, R.id.etDateLC, 2024, 5, 10);
        addItem(invoice, "Milk", "50", "2");
        click(invoice, R.id.btnSaveInvoiceToAccount);
        assertEquals("Invoice Saved!!", toast());
        assertEquals(1, count("SELECT * FROM LCInvoiceAccountMapping WHERE AccountName = ? AND InvoiceTotal = ?", "Kiran Dairy", "100.0"));
    }

    @Test
    public void taxReportForOneAccountCreditsInJanuaryWithPdf() throws Exception {
        MainActivity home = homeWithCoins(50);
        traders();
        TacCalcActivity tax = calculator(home, R.id.btnTaxCalcNav, TacCalcActivity.class);
        // Before any search, the list ends with a total row of all credits (3600) and debits
        // (700).
        assertTrue(texts(tax).contains("Total\n3600\n700\n"));

        pickDate(tax, R.id.btnStartDateTax, 2024, 1, 1);
        pickDate(tax, R.id.btnEndDateTax, 2024, 1, 31);
        click(tax, R.id.btnChooseAccountTax);
        choose("Asha Traders");
        click(tax, R.id.rbCrTax);
        click(tax, R.id.btnSearchTax);
        String shown = texts(tax);
        // Only the single credit in range remains, at the default 5.0 rate: 5% of 1000 is 50. The
        // total row shows credit, debit, tax added and tax taken off with a leading "- ".
        assertTrue(shown.contains("01/01/2024\nAsha Traders/Opening Balance\n1000\n\n5.0\n50.0\n"));
        assertTrue(shown.contains("\nTotal\n1000\n0\n\n50.0\n- 0.0\n"));
        assertFalse(shown.contains("Bilal Stores"));

        grantStorage();
        click(tax, R.id.btnPDFTax);
        String pdf = pdfText(exported("CustomTaxReport_", ".pdf"));
        assertTrue(pdf.contains("For : Asha Traders"));
        assertTrue(pdf.contains("From Date : 01/01/2024"));
        assertTrue(pdf.contains("To Date : 31/01/2024"));
        assertTrue(pdf.contains("Total Credit : 1000"));
        assertTrue(pdf.contains("Tax Plus : 50.0"));
        // The PDF export also starts a share chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(tax).getNextStartedActivity().getAction());
    }

    @Test
    public void taxReportFiltersDebitsAndTakesInclusiveTaxOut() throws Exception {
        MainActivity home = home();
        TacCalcActivity empty = calculator(home, R.id.btnTaxCalcNav, TacCalcActivity.class);
        grantStorage();
        click(empty, R.id.btnPDFTax);
        // Exporting with no rows is refused before any file is written.
        assertEquals("No Data to export!", toast());

        traders();
        TacCalcActivity tax = calculator(home, R.id.btnTaxCalcNav, TacCalcActivity.class);
        pickDate(tax, R.id.btnEndDateTax, 2024, 1, 31);
        click(tax, R.id.rbDrTax);
        click(tax, R.id.btnSearchTax);
        // Debits only: 5% of 700 is 35 taken off.
        assertTrue(texts(tax).contains("\nTotal\n0\n700\n\n0.0\n- 35.0\n"));
        click(tax, R.id.cbTaxTypeTax);
        String shown = texts(tax);
        // The inclusive checkbox takes tax out of each amount, shown as 19.05 on 400 and as 33.3
        // on the 700 total.
        assertTrue(shown.contains("16/01/2024\nAsha Traders/Goods taken\n\n400\n5.0\n19.05\n"));
        assertTrue(shown.contains("\nTotal\n0\n700\n\n0.0\n- 33.3\n"));
        assertFalse(shown.contains("Opening Balance"));
    }

    @Test
    public void taxReportRowTapPicksTheRowWhoseRateAndTaxAreSet() throws Exception {
        MainActivity home = home();
        traders();
        TacCalcActivity tax = calculator(home, R.id.btnTaxCalcNav, TacCalcActivity.class);
        ListView list = tax.findViewById(R.id.lvTax);
        // Row 1 is the 2000 opening balance. At 12% its tax is 240, and the plus total becomes 240
        // + 50 + 30 = 320.
        tap(list, 1);
        type(tax, R.id.etLocalTaxRate, "12");
        click(tax, R.id.btnSubmitLocalRate);
        assertEquals("Calculated with new changes!", toast());
        String shown = texts(tax);
        assertTrue(shown.contains("05/01/2024\nBilal Stores/Opening Balance\n2000\n\n12\n240.0\n"));
        assertTrue(shown.contains("\nTotal\n3600\n700\n\n320.0\n- 35.0\n"));

        // Setting 18 after tapping row 5 leaves the totals unchanged, and the PDF still reports
        // 320.
        tap(list, 5);
        type(tax, R.id.etLocalTaxRate, "18");
        click(tax, R.id.btnSubmitLocalRate);
        assertTrue(texts(tax).contains("\nTotal\n3600\n700\n\n320.0\n- 35.0\n"));
        grantStorage();
        click(tax, R.id.btnPDFTax);
        assertTrue(pdfText(exported("CustomTaxReport_", ".pdf")).contains("Tax Plus : 320.0"));

        // After narrowing the range, submitting again gives totals for the single remaining 1000
        // row at the 5% default.
        tap(list, 4);
        pickDate(tax, R.id.btnEndDateTax, 2024, 1, 1);
        click(tax, R.id.btnSearchTax);
        click(tax, R.id.btnSubmitLocalRate);
        assertTrue(texts(tax).contains("\nTotal\n1000\n0\n\n50.0\n- 0.0\n"));
    }

    @Test
    public void taxReportExcelWritesTheShownRows() throws Exception {
        MainActivity home = home();
        traders();
        TacCalcActivity tax = calculator(home, R.id.btnTaxCalcNav, TacCalcActivity.class);
        pickDate(tax, R.id.btnEndDateTax, 2024, 1, 16);
        click(tax, R.id.btnSearchTax);
        grantStorage();
        click(tax, R.id.btnExcelTax);
        // The CSV has a title naming the range and the accounts, a blank line, a header, then
        // numbered rows. A debit's tax is written negative. The last cell of the total line holds
        // both tax figures joined by a newline.
        assertEquals(Arrays.asList("Custom Tax Report For All Accounts From 01/01/2000 To 16/01/2024", "",
                ",Date,Name,Detail,Credit,Debit,Rate,Tax", "1,01/01/2024,Asha Traders,Opening Balance,1000,,5.0,50.0",
                "2,05/01/2024,Bilal Stores,Opening Balance,2000,,5.0,100.0", "3,16/01/2024,Asha Traders,Goods taken,,400,5.0,-20.0",
                ",,,Total,3000,400,,150.0\n- 20.0"), csv(shared(tax, "CustomTaxReport_")));
    }

    /**
     * Fills the name, rate and quantity fields, then presses add. Any validation toast comes from
     * that button.
     */
    private static void addItem(LCActivity invoice, String name, String rate, String quantity) {
        type(invoice, R.id.etItemNameLC, name);
        type(invoice, R.id.etItemRateLC, rate);
        type(invoice, R.id.etItemCountLC, quantity);
        click(invoice, R.id.btnAddItemToListLC);
    }
}
