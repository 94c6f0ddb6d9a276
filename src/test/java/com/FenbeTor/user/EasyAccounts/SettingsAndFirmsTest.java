/*
 * Drives the firm and app settings screens and the firm screens through their buttons and
 * switches, then checks each change three ways: the toast shown, the rows left in the settings and
 * firm tables, and what later screens display. Each test seeds accounts and entries with the
 * Screens helpers, opens screens in the order a user would, and passes each activity to next() to
 * get the screen it started. As the assertions show, added firm 1 keeps its accounts and entries
 * in Customers1 and CreditDebitMoney1, apart from the default firm's Customers and
 * CreditDebitMoney, so several tests compare the two to show which firm a change reached.
 */
package com.FenbeTor.user.EasyAccounts;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Firm and app settings, and several firms. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndFirmsTest {

    @Test
    public void firmNameAndSwitchesSetFromHomeChangeWhatTheUserSees() {
        MainActivity home = home();
        account("Asha Traders", "Pune", "9800000001");
        account("Ravi Stores", "Pune", "9800000001");
        entry("Asha Traders", 500, "10/05/2024", 1, "Advance");
        entry("Asha Traders", 200, "12/05/2024", 2, "Rice sacks");

        OrgName settings = firmSettings(home);
        // Reached from home(), the settings screen keeps the firm-switch button hidden; the tests
        // that use homeAsPrime() reach other firms through the firm list instead.
        assertEquals(View.GONE, settings.findViewById(R.id.btnSwitchFirm).getVisibility());
        type(settings, R.id.etSetOrgName, "Sharma Kirana");
        click(settings, R.id.btnSubmitOrgName);
        assertEquals("Name Set : Sharma Kirana", toast());
        // The name is stored in the OrgName table, and the home screen opened afterwards reads it
        // into its header.
        assertEquals(1, count("SELECT * FROM OrgName WHERE OrgNameCol = ?", "Sharma Kirana"));
        home = next(settings, MainActivity.class);
        assertEquals("Sharma Kirana", text(home, R.id.tvOrgHeaderMain));

        settings = firmSettings(home);
        // One click leaves isColorCoded at 1, and the ledger opened after it colours its rows.
        click(settings, R.id.switchColorCode);
        assertEquals(1, count("SELECT * FROM ColorCoding WHERE isColorCoded = 1"));
        Main2LiteActivity ledger = ledger(home, "Asha Traders");
        // Row 1 holds the type-2 entry of 200, which is drawn in the red colour-coding colour.
        assertEquals(ContextCompat.getColor(ledger, R.color.colorRedColorCoding), background(rowView(ledger, 1)));

        // settings is still the OrgName screen opened above; its button leads to the app-wide
        // settings.
        click(settings, R.id.btnOtherSettings);
        AppSettingsActivity appSettings = next(settings, AppSettingsActivity.class);
        click(appSettings, R.id.switchAccountsWithBalanceView);
        assertEquals(1, count("SELECT * FROM ShowBalanceRecycler WHERE isActive = 1"));
        // With the balance view on, the Accounts button opens AccountsListViewActivity; the
        // nil-filter test below, without this switch set, gets DisplayMessageActivity from the
        // same button.
        click(home, R.id.buttonAccounts);
        next(home, AccountsListViewActivity.class);
    }

    @Test
    public void switchesAreShownAsHomeLoadedThemAndEachChangeIsStored() {
        home();
        // The settings rows are rewritten directly and a new MainActivity is opened afterwards, so
        // the switches must reflect what that home screen loads, not the first one.
        sql("UPDATE ColorCoding SET isColorCoded = 1;");
        sql("UPDATE ClassicView SET isClassicView = 1;");
        sql("UPDATE SingleLineComments SET isSingleLine = 1;");
        sql("UPDATE LiteMode SET isLiteMode = 0;");
        sql("UPDATE FinancialFolding SET isFinancialFolding = 1, FinancialPeriodStart = '01/04/2023';");
        // textMessagesOn() covers the SMS switch, which has no UPDATE here.
        textMessagesOn();
        MainActivity home = open(MainActivity.class);
        OrgName settings = firmSettings(home);
        // Each of these five is expected on after the updates above; Lite mode, set to 0, is
        // checked separately as off.
        int[] switches = {R.id.switchColorCode, R.id.switchClassicView, R.id.switchSingleLineComments, R.id.switchSMS, R.id.switchFinancialPeriod};
        for (int id : switches) {
            assertTrue(((Switch) settings.findViewById(id)).isChecked());
        }
        assertFalse(((Switch) settings.findViewById(R.id.switchLiteMode)).isChecked());
        assertEquals("01/04/2023", text(settings, R.id.btnSetCurrentFinancialPeriod));

        // One click on each flips all five off, and the click after the loop flips Lite mode on.
        for (int id : switches) {
            click(settings, id);
        }
        click(settings, R.id.switchLiteMode);
        // The cross join of the six settings tables yields one row only when each table holds a
        // single row and all six flags match at once, so a count of 1 proves every flag changed; a
        // second row in any table would give 2, and any flag left unchanged gives 0.
        assertEquals(1, count("SELECT * FROM ColorCoding, ClassicView, SingleLineComments, SMSMode, LiteMode, FinancialFolding"
                + " WHERE isColorCoded = 0 AND isClassicView = 0 AND isSingleLine = 0 AND isSMSMode = 0 AND isLiteMode = 1 AND isFinancialFolding = 0"));

        // Picking a new start while folding is off only updates the button text; the switch click
        // that follows stores folding on together with that start, and the flag in MyApplication
        // follows.
        pickDate(settings, R.id.btnSetCurrentFinancialPeriod, 2024, 4, 1);
        assertEquals("01/04/2024", text(settings, R.id.btnSetCurrentFinancialPeriod));
        click(settings, R.id.switchFinancialPeriod);
        assertEquals(1, count("SELECT * FROM FinancialFolding WHERE isFinancialFolding = 1 AND FinancialPeriodStart = '01/04/2024'"));
        assertTrue(((MyApplication) settings.getApplication()).isGlobalFinancialPeriodFolding());
    }

    @Test
    public void liteLedgerFollowsColourCodingSingleLineCommentsAndFolding() {
        home();
        account("Asha Traders", "Pune", "9800000001");
        // This entry falls before the financial period start set below, so with folding on it
        // shows as row 0 with its 1000 in the credit column, ahead of the entries inside the
        // period.
        entry("Asha Traders", 1000, "15/12/2023", 1, "Old stock");
        entry("Asha Traders", 300, "10/05/2024", 2, "Rice sacks, sugar, oil tins and two cartons of soap delivered");
        entry("Asha Traders", 200, "01/06/2024", 1, "Part payment");
        sql("UPDATE ColorCoding SET isColorCoded = 1;");
        sql("UPDATE SingleLineComments SET isSingleLine = 1;");
        sql("UPDATE FinancialFolding SET isFinancialFolding = 1, FinancialPeriodStart = '01/04/2024';");

        // The settings are written before MainActivity is opened, so the ledger reached from it
        // uses them.
        Main2LiteActivity ledger = ledger(open(MainActivity.class), "Asha Traders");
        ListView rows = ledger.findViewById(R.id.lvTransactionList);
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("1000", ((TextView) rowView(ledger, 0).findViewById(R.id.IdCredit)).getText().toString());
        // The folded entry still counts: 1000 credit - 300 debit + 200 credit = 900.
        assertEquals("Closing Balance : 900", text(ledger, R.id.tvMain2BalanceInfo));
        // Row 1 is the 300 debit, drawn red; row 2 is the 200 credit, drawn green.
        assertEquals(ContextCompat.getColor(ledger, R.color.colorRedColorCoding), background(rowView(ledger, 1)));
        assertEquals(ContextCompat.getColor(ledger, R.color.colorGreenColorCoding), background(rowView(ledger, 2)));
        // The long comment of the debit row is held to one line by the single-line setting.
        assertEquals(1, ((TextView) rowView(ledger, 1).findViewById(R.id.IdComment)).getMaxLines());
    }

    @Test
    public void withLiteModeOffAnAccountOpensTheClassicLedgerWhichClassicViewKeepsPlain() {
        home();
        account("Asha Traders", "Pune", "9800000001");
        entry("Asha Traders", 500, "10/04/2024", 1, "Advance");
        entry("Asha Traders", 200, "12/05/2024", 2, "Rice sacks");
        sql("UPDATE LiteMode SET isLiteMode = 0;");
        sql("UPDATE ClassicView SET isClassicView = 1;");

        // With isLiteMode at 0, choosing an account opens Main2Activity rather than
        // Main2LiteActivity.
        Main2Activity classic = classicLedger(open(MainActivity.class), "Asha Traders");
        String shown = texts(classic);
        assertTrue(shown.contains("Rice sacks"));
        // The entry's comment is shown, but no heading for its month is, because ClassicView is
        // set.
        assertFalse(shown.contains("May 2024"));
    }

    @Test
    public void storedMessageSettingOffersATextForANewEntryAndAppSettingsHideNilAccounts() {
        home();
        account("Asha Traders", "Pune", "9800000001");
        account("Ravi Stores", "Pune", "9800000001");
        entry("Ravi Stores", 400, "10/05/2024", 1, "Advance");
        entry("Ravi Stores", 400, "11/05/2024", 2, "Oil tins");
        entry("Asha Traders", 100, "11/05/2024", 1, "Advance");
        // Text messages are turned on before home opens, so saving a credit entry must end with
        // the dialog checked below.
        textMessagesOn();

        MainActivity home = open(MainActivity.class);
        Main2LiteActivity ledger = ledger(home, "Asha Traders");
        click(ledger, R.id.fab);
        CreditMoney credit = next(ledger, CreditMoney.class);
        type(credit, R.id.editTextAmount, "250");
        type(credit, R.id.TvComment, "Part payment");
        click(credit, R.id.btnCreditMoney);
        next(credit, Main2LiteActivity.class);
        // The dialog comes up after the app returns to the lite ledger, so it is read from the
        // latest dialog rather than from a view.
        assertEquals("Send Text Message!", dialogTitle());

        OrgName settings = firmSettings(home);
        click(settings, R.id.btnOtherSettings);
        AppSettingsActivity appSettings = next(settings, AppSettingsActivity.class);
        // With nil balances filtered, the account whose 400 credit and 400 debit cancel to 0 drops
        // out, leaving only the account holding 100 plus the 250 just saved.
        click(appSettings, R.id.switchFilterNillBalanceAppSettings);
        assertEquals(1, count("SELECT * FROM FIlterNills WHERE isFilter = 1"));
        click(home, R.id.buttonAccounts);
        DisplayMessageActivity accounts = next(home, DisplayMessageActivity.class);
        assertEquals(1, ((ListView) accounts.findViewById(R.id.testt)).getAdapter().getCount());
        assertEquals("Asha Traders", ((ListView) accounts.findViewById(R.id.testt)).getAdapter().getItem(0));
    }

    @Test
    public void primeUserAddsAFirmSwitchesToItsOwnTablesAndRenamesIt() {
        MainActivity home = homeAsPrime();
        account("Asha Traders", "Pune", "9800000001");
        entry("Asha Traders", 500, "10/05/2024", 1, "Advance");

        ListFirmsActivity firms = firmList(home);
        // The empty-name check fires before any Firms row is written; the second submit creates
        // the firm with id 1.
        click(firms, R.id.btnCreateNewFirmListFirms);
        CreateNewFirmActivity create = next(firms, CreateNewFirmActivity.class);
        click(create, R.id.btnSubmitNewFirmName);
        assertEquals("Firm Name can not be empty!", toast());
        type(create, R.id.etNewFirmName, "Branch Two");
        type(create, R.id.etNewFirmDisplayName, "Sharma Branch");
        click(create, R.id.btnSubmitNewFirmName);
        assertEquals(1, count("SELECT * FROM Firms WHERE Id = 1 AND FirmName = 'Branch Two' AND FirmDisplayName = 'Sharma Branch'"));

        firms = next(create, ListFirmsActivity.class);
        assertTrue(texts(firms).contains("Branch Two"));
        // Long-pressing list row 1 selects the new firm; row 0 is the default firm, as the
        // switching-back test shows.
        longPress(firms.findViewById(R.id.lvListFirms), 1);
        click(firms, R.id.btnHomeListFirms);
        home = next(firms, MainActivity.class);
        assertEquals("Sharma Branch", text(home, R.id.tvOrgHeaderMain));

        // The overload taking a firm id first adds the account to firm 1, and the entry saved from
        // its ledger lands in CreditDebitMoney1 while CreditDebitMoney keeps its single earlier
        // entry.
        account("1", "Kiran Dairy", "Pune", "9800000001");
        Main2LiteActivity ledger = ledger(home, "Kiran Dairy");
        assertEquals("Name : Kiran Dairy", text(ledger, R.id.tvMain2CustomerName));
        click(ledger, R.id.fab);
        CreditMoney credit = next(ledger, CreditMoney.class);
        type(credit, R.id.editTextAmount, "250");
        type(credit, R.id.TvComment, "Milk");
        click(credit, R.id.btnCreditMoney);
        assertEquals(1, count("SELECT * FROM CreditDebitMoney1 WHERE Username = 'Kiran Dairy' AND Amount = 250"));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney"));

        firms = firmList(home);
        click(firms, R.id.btnManageFirms);
        ManageFirms manage = next(firms, ManageFirms.class);
        // The manage screen opens on the selected firm with its name filled in; saving writes both
        // names to the same Firms row and returns home showing the new display name.
        assertEquals("Branch Two", text(manage, R.id.etFirmNameManageFirms));
        type(manage, R.id.etFirmNameManageFirms, "Branch 2");
        type(manage, R.id.etFirmDisplayNameManageFirms, "Sharma Dairy");
        click(manage, R.id.btnSubmitChangesManageFirms);
        assertEquals(1, count("SELECT * FROM Firms WHERE Id = 1 AND FirmName = 'Branch 2' AND FirmDisplayName = 'Sharma Dairy'"));
        assertEquals("Sharma Dairy", text(next(manage, MainActivity.class), R.id.tvOrgHeaderMain));
    }

    @Test
    public void firmResetNeedsTheSwitchAndEmptiesOnlyThatFirmsTables() {
        MainActivity home = homeAsPrime();
        firm("Branch Two", "Sharma Branch");
        account("Asha Traders", "Pune", "9800000001");
        entry("Asha Traders", 500, "10/05/2024", 1, "Advance");
        account("1", "Kiran Dairy", "Pune", "9800000001");
        entry("1", "Kiran Dairy", 250, day("11/05/2024"), 1, "Milk", 11);

        ManageFirms manage = manageFirm(home, 1);
        assertEquals("Additional Firm : 1", text(manage, R.id.tvFirmIDManageFirms));
        // Without the reset switch the button only warns, and the entry count stays at 1.
        click(manage, R.id.btnLocalResetManageFirms);
        assertEquals("Please Enable Reset Switch to make changes!", toast());
        assertEquals(1, count("SELECT * FROM CreditDebitMoney1"));

        // Once the switch is on, local reset empties firm 1's account and entry tables and leaves
        // the default firm's one account and one entry.
        click(manage, R.id.switchOnOffResets);
        click(manage, R.id.btnLocalResetManageFirms);
        assertEquals("Local Reset Done!", toast());
        assertEquals(0, count("SELECT * FROM Customers1"));
        assertEquals(0, count("SELECT * FROM CreditDebitMoney1"));
        assertEquals(1, count("SELECT * FROM Customers"));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney"));
    }

    @Test
    public void firmCsvExportIsImportedIntoThePreviewAndRestoredIntoThatFirm() throws Exception {
        MainActivity home = homeAsPrime();
        // Storage permission is granted before the export writes into folder().
        grantStorage();
        firm("Branch Two", "Sharma Branch");
        account("1", "Kiran Dairy", "Pune", "9800000001");
        account("1", "Mohan Farms", "Pune", "9800000001");
        entry("1", "Kiran Dairy", 250, day("11/05/2024"), 1, "Milk", 11);
        entry("1", "Mohan Farms", 900, day("12/05/2024"), 2, "Fodder", 12);
        entry("1", "Kiran Dairy", 100, day("13/05/2024"), 2, "Curd", 13);
        account("1", "Nita Stores", "Nashik", "9800000003");

        ManageFirms manage = manageFirm(home, 1);
        click(manage, R.id.btnExportCsvBackup);
        // The export must be the only file in folder().
        File[] files = folder().listFiles();
        assertEquals(1, files.length);
        assertEquals(4, Files.readAllLines(files[0].toPath()).size());
        // Each line quotes its fields in the order name, city, phone, amount, date, type, comment.
        assertTrue(Files.readAllLines(files[0].toPath()).get(1).startsWith("\"Kiran Dairy\",\"Pune\",\"9800000001\",\"250\",\"11/05/2024\",\"1\",\"Milk\""));

        // One entry is removed and another's amount changed before importing, so the restore below
        // can be seen bringing both back.
        sql("DELETE FROM CreditDebitMoney1 WHERE Username = 'Mohan Farms'");
        sql("UPDATE CreditDebitMoney1 SET Amount = 1 WHERE Comment = 'Milk'");

        click(manage, R.id.btnImportCsvBackup);
        pickFile(manage, files[0]);
        // The import fills CustomersPreview with the firm's three accounts before the preview
        // screen opens.
        assertEquals(3, count("SELECT * FROM CustomersPreview"));
        PreviewCsvBackupActivity preview = next(manage, PreviewCsvBackupActivity.class);
        assertEquals(3, ((ListView) preview.findViewById(R.id.lvPreviewCsvBackup)).getAdapter().getCount());
        assertEquals("Sharma Branch", text(preview, R.id.tvOrgNamePreviewData));

        // Restoring writes the preview into firm 1: the deleted 900 entry returns with its type
        // and timestamp, the altered amount returns to 250, the account with no entries keeps its
        // city and phone, and totals of 3 show nothing was added twice.
        click(preview, R.id.btnRestorePreviewData);
        assertEquals("Data Restored SuccessFully!", toast());
        assertEquals(1, count("SELECT * FROM Customers1 WHERE Username = 'Nita Stores' AND Gov = 'Nashik' AND PhoneNumber = '9800000003'"));
        assertEquals(3, count("SELECT * FROM Customers1"));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney1 WHERE Username = 'Mohan Farms' AND Amount = 900 AND CrDr = 2 AND TimeDate = ?", String.valueOf(day("12/05/2024"))));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney1 WHERE Comment = 'Milk' AND Amount = 250"));
        assertEquals(3, count("SELECT * FROM CreditDebitMoney1"));

        File typed = new File(folder(), "typed.csv");
        // The first row carries a date not in day/month/year form; only one entry reaches
        // CreditDebitMoneyPreview, so that row adds no entry, and the three entries of the earlier
        // import are no longer there.
        Files.write(typed.toPath(), ("\"Gita Stores\",\"Pune\",\"96\",\"300\",\"May 12\",\"2\",\"No date\"\n"
                + "\"Ravi Stores\",\"Nashik\",\"97\",\"700\",\"13/05/2024\",\"2\",\"Oil tins\"\n").getBytes());
        click(manage, R.id.btnImportCsvBackup);
        pickFile(manage, typed);
        next(manage, PreviewCsvBackupActivity.class);
        assertEquals(1, count("SELECT * FROM CustomersPreview WHERE Username = 'Ravi Stores'"));
        assertEquals(1, count("SELECT * FROM CreditDebitMoneyPreview"));
    }

    @Test
    public void switchingBackToTheDefaultFirmShowsItsOwnEmptyName() {
        MainActivity home = homeAsPrime();
        firm("Branch Two", "Sharma Branch");
        ListFirmsActivity firms = firmList(home);
        // Row 1 is the added firm and row 0 the default firm.
        longPress(firms.findViewById(R.id.lvListFirms), 1);
        click(firms, R.id.btnHomeListFirms);
        home = next(firms, MainActivity.class);
        assertEquals("Sharma Branch", text(home, R.id.tvOrgHeaderMain));

        firms = firmList(home);
        longPress(firms.findViewById(R.id.lvListFirms), 0);
        click(firms, R.id.btnHomeListFirms);
        home = next(firms, MainActivity.class);
        // The default firm has no name set in this test, so its header is hidden rather than left
        // showing the other firm's display name.
        assertEquals(View.GONE, home.findViewById(R.id.tvOrgHeaderMain).getVisibility());
    }

    @Test
    public void firmListStopsAtSevenTheDefaultFirmKeepsItsNameAndOrgNameRenamesTheSelectedFirm() {
        MainActivity home = homeAsPrime();
        // Six added firms plus the default firm make seven, so the create button below only shows
        // the limit toast.
        for (int i = 1; i <= 6; i++) {
            firm("Branch " + i, "Shop " + i);
        }
        // Firm 0 is the default firm: its name field is disabled and the save button hidden.
        ManageFirms manage = manageFirm(home, 0);
        assertEquals("Default Firm", text(manage, R.id.tvFirmIDManageFirms));
        assertFalse(manage.findViewById(R.id.etFirmNameManageFirms).isEnabled());
        assertEquals(View.INVISIBLE, manage.findViewById(R.id.btnSubmitChangesManageFirms).getVisibility());

        ListFirmsActivity firms = firmList(home);
        click(firms, R.id.btnCreateNewFirmListFirms);
        assertEquals("Maximum 7 Firms are allowed!", toast());

        // After row 3 is selected, the firm settings screen shows and edits that firm's display
        // name in Firms, and the OrgName table is left untouched.
        longPress(firms.findViewById(R.id.lvListFirms), 3);
        OrgName settings = firmSettings(home);
        assertEquals("Shop 3", text(settings, R.id.etSetOrgName));
        type(settings, R.id.etSetOrgName, "Shop Three");
        click(settings, R.id.btnSubmitOrgName);
        assertEquals(1, count("SELECT * FROM Firms WHERE Id = 3 AND FirmDisplayName = 'Shop Three'"));
        assertEquals(0, count("SELECT * FROM OrgName WHERE OrgNameCol = 'Shop Three'"));
    }

    private static String dialogTitle() {
        // Reads the title through the AppCompat alertTitle id, so it only fits AppCompat alert
        // dialogs; with no dialog shown, getLatestDialog() gives null and the call fails.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static View rowView(Main2LiteActivity ledger, int position) {
        ListView list = ledger.findViewById(R.id.lvTransactionList);
        // Asks the adapter for a fresh row view with no view to reuse, so colours and texts can be
        // read without the list having laid out its rows.
        return list.getAdapter().getView(position, null, list);
    }

    private static int background(View view) {
        // Works only for rows whose background is a ColorDrawable; any other drawable, or none,
        // makes this line fail.
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
