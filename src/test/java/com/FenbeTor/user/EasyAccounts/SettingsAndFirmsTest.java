package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32: firm and app settings; J33: several firms. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndFirmsTest {

    @Test
    public void firmNameAndSwitchesSetFromHomeChangeWhatTheUserSees() {
        MainActivity home = home();
        account("", "Asha Traders");
        account("", "Ravi Stores");
        entry("", "Asha Traders", 500, date("10/05/2024"), 1, "Advance");
        entry("", "Asha Traders", 200, date("12/05/2024"), 2, "Rice sacks");

        click(home, R.id.ibFirmNameMain);
        OrgName settings = next(home, OrgName.class);
        assertEquals(View.GONE, settings.findViewById(R.id.btnSwitchFirm).getVisibility());
        type(settings, R.id.etSetOrgName, "Sharma Kirana");
        click(settings, R.id.btnSubmitOrgName);
        assertEquals("Name Set : Sharma Kirana", toast());
        assertEquals(1, count("SELECT * FROM OrgName WHERE OrgNameCol = ?", "Sharma Kirana"));
        home = next(settings, MainActivity.class);
        assertEquals("Sharma Kirana", text(home, R.id.tvOrgHeaderMain));

        click(home, R.id.ibFirmNameMain);
        settings = next(home, OrgName.class);
        click(settings, R.id.switchColorCode);
        assertEquals(1, count("SELECT * FROM ColorCoding WHERE isColorCoded = 1"));
        Main2LiteActivity ledger = ledger(home, 0);
        assertEquals(ContextCompat.getColor(ledger, R.color.colorRedColorCoding), background(row(ledger, 1)));

        click(settings, R.id.btnOtherSettings);
        AppSettingsActivity appSettings = next(settings, AppSettingsActivity.class);
        click(appSettings, R.id.switchAccountsWithBalanceView);
        assertEquals(1, count("SELECT * FROM ShowBalanceRecycler WHERE isActive = 1"));
        click(home, R.id.buttonAccounts);
        next(home, AccountsListViewActivity.class);
    }

    @Test
    public void switchesAreShownAsHomeLoadedThemAndEachChangeIsStored() {
        home();
        SQLiteDatabase db = db();
        db.execSQL("UPDATE ColorCoding SET isColorCoded = 1;");
        db.execSQL("UPDATE ClassicView SET isClassicView = 1;");
        db.execSQL("UPDATE SingleLineComments SET isSingleLine = 1;");
        db.execSQL("UPDATE LiteMode SET isLiteMode = 0;");
        db.execSQL("UPDATE FinancialFolding SET isFinancialFolding = 1, FinancialPeriodStart = '01/04/2023';");
        db.execSQL("CREATE TABLE IF NOT EXISTS SMSMode(isSMSMode INTEGER);");
        db.execSQL("INSERT INTO SMSMode (isSMSMode) VALUES(1);");
        db.close();
        MainActivity home = open(MainActivity.class);
        click(home, R.id.ibFirmNameMain);
        OrgName settings = next(home, OrgName.class);
        int[] switches = {R.id.switchColorCode, R.id.switchClassicView, R.id.switchSingleLineComments, R.id.switchSMS, R.id.switchFinancialPeriod};
        for (int id : switches) {
            assertTrue(((Switch) settings.findViewById(id)).isChecked());
        }
        assertFalse(((Switch) settings.findViewById(R.id.switchLiteMode)).isChecked());
        assertEquals("01/04/2023", text(settings, R.id.btnSetCurrentFinancialPeriod));

        for (int id : switches) {
            click(settings, id);
        }
        click(settings, R.id.switchLiteMode);
        assertEquals(1, count("SELECT * FROM ColorCoding, ClassicView, SingleLineComments, SMSMode, LiteMode, FinancialFolding"
                + " WHERE isColorCoded = 0 AND isClassicView = 0 AND isSingleLine = 0 AND isSMSMode = 0 AND isLiteMode = 1 AND isFinancialFolding = 0"));

        click(settings, R.id.btnSetCurrentFinancialPeriod);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 3, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("01/04/2024", text(settings, R.id.btnSetCurrentFinancialPeriod));
        click(settings, R.id.switchFinancialPeriod);
        assertEquals(1, count("SELECT * FROM FinancialFolding WHERE isFinancialFolding = 1 AND FinancialPeriodStart = '01/04/2024'"));
        assertTrue(((MyApplication) settings.getApplication()).isGlobalFinancialPeriodFolding());
    }

    @Test
    public void liteLedgerFollowsColourCodingSingleLineCommentsAndFolding() {
        home();
        account("", "Asha Traders");
        entry("", "Asha Traders", 1000, date("15/12/2023"), 1, "Old stock");
        entry("", "Asha Traders", 300, date("10/05/2024"), 2, "Rice sacks, sugar, oil tins and two cartons of soap delivered");
        entry("", "Asha Traders", 200, date("01/06/2024"), 1, "Part payment");
        SQLiteDatabase db = db();
        db.execSQL("UPDATE ColorCoding SET isColorCoded = 1;");
        db.execSQL("UPDATE SingleLineComments SET isSingleLine = 1;");
        db.execSQL("UPDATE FinancialFolding SET isFinancialFolding = 1, FinancialPeriodStart = '01/04/2024';");
        db.close();

        Main2LiteActivity ledger = ledger(open(MainActivity.class), 0);
        ListView rows = ledger.findViewById(R.id.lvTransactionList);
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("1000", ((TextView) row(ledger, 0).findViewById(R.id.IdCredit)).getText().toString());
        assertEquals("Closing Balance : 900", text(ledger, R.id.tvMain2BalanceInfo));
        assertEquals(ContextCompat.getColor(ledger, R.color.colorRedColorCoding), background(row(ledger, 1)));
        assertEquals(ContextCompat.getColor(ledger, R.color.colorGreenColorCoding), background(row(ledger, 2)));
        assertEquals(1, ((TextView) row(ledger, 1).findViewById(R.id.IdComment)).getMaxLines());
    }

    @Test
    public void withLiteModeOffAnAccountOpensTheClassicLedgerWhichClassicViewKeepsPlain() {
        home();
        account("", "Asha Traders");
        entry("", "Asha Traders", 500, date("10/04/2024"), 1, "Advance");
        entry("", "Asha Traders", 200, date("12/05/2024"), 2, "Rice sacks");
        SQLiteDatabase db = db();
        db.execSQL("UPDATE LiteMode SET isLiteMode = 0;");
        db.execSQL("UPDATE ClassicView SET isClassicView = 1;");
        db.close();

        MainActivity home = open(MainActivity.class);
        click(home, R.id.buttonAccounts);
        DisplayMessageActivity accounts = next(home, DisplayMessageActivity.class);
        tapRow(accounts, R.id.testt, 0);
        Main2Activity classic = next(accounts, Main2Activity.class);
        String shown = texts(classic);
        assertTrue(shown.contains("Rice sacks"));
        assertFalse(shown.contains("May 2024"));
    }

    @Test
    public void storedMessageSettingOffersATextForANewEntryAndAppSettingsHideNilAccounts() {
        home();
        account("", "Asha Traders");
        account("", "Ravi Stores");
        entry("", "Ravi Stores", 400, date("10/05/2024"), 1, "Advance");
        entry("", "Ravi Stores", 400, date("11/05/2024"), 2, "Oil tins");
        entry("", "Asha Traders", 100, date("11/05/2024"), 1, "Advance");
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS SMSMode(isSMSMode INTEGER);");
        db.execSQL("INSERT INTO SMSMode (isSMSMode) VALUES(1);");
        db.close();

        MainActivity home = open(MainActivity.class);
        Main2LiteActivity ledger = ledger(home, 0);
        click(ledger, R.id.fab);
        CreditMoney credit = next(ledger, CreditMoney.class);
        type(credit, R.id.editTextAmount, "250");
        type(credit, R.id.TvComment, "Part payment");
        click(credit, R.id.btnCreditMoney);
        next(credit, Main2LiteActivity.class);
        assertEquals("Send Text Message!", dialogTitle());

        click(home, R.id.ibFirmNameMain);
        OrgName settings = next(home, OrgName.class);
        click(settings, R.id.btnOtherSettings);
        AppSettingsActivity appSettings = next(settings, AppSettingsActivity.class);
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
        account("", "Asha Traders");
        entry("", "Asha Traders", 500, date("10/05/2024"), 1, "Advance");

        click(home, R.id.ibFirmNameMain);
        OrgName settings = next(home, OrgName.class);
        click(settings, R.id.btnSwitchFirm);
        ListFirmsActivity firms = next(settings, ListFirmsActivity.class);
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
        longPressRow(firms, R.id.lvListFirms, 1);
        click(firms, R.id.btnHomeListFirms);
        home = next(firms, MainActivity.class);
        assertEquals("Sharma Branch", text(home, R.id.tvOrgHeaderMain));

        account("1", "Kiran Dairy");
        Main2LiteActivity ledger = ledger(home, 0);
        assertEquals("Name : Kiran Dairy", text(ledger, R.id.tvMain2CustomerName));
        click(ledger, R.id.fab);
        CreditMoney credit = next(ledger, CreditMoney.class);
        type(credit, R.id.editTextAmount, "250");
        type(credit, R.id.TvComment, "Milk");
        click(credit, R.id.btnCreditMoney);
        assertEquals(1, count("SELECT * FROM CreditDebitMoney1 WHERE Username = 'Kiran Dairy' AND Amount = 250"));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney"));

        click(home, R.id.ibFirmNameMain);
        settings = next(home, OrgName.class);
        click(settings, R.id.btnSwitchFirm);
        firms = next(settings, ListFirmsActivity.class);
        click(firms, R.id.btnManageFirms);
        ManageFirms manage = next(firms, ManageFirms.class);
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
        account("", "Asha Traders");
        entry("", "Asha Traders", 500, date("10/05/2024"), 1, "Advance");
        account("1", "Kiran Dairy");
        entry("1", "Kiran Dairy", 250, date("11/05/2024"), 1, "Milk");

        ManageFirms manage = manageFirm(home, 1);
        assertEquals("Additional Firm : 1", text(manage, R.id.tvFirmIDManageFirms));
        click(manage, R.id.btnLocalResetManageFirms);
        assertEquals("Please Enable Reset Switch to make changes!", toast());
        assertEquals(1, count("SELECT * FROM CreditDebitMoney1"));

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
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        firm("Branch Two", "Sharma Branch");
        account("1", "Kiran Dairy");
        account("1", "Mohan Farms");
        entry("1", "Kiran Dairy", 250, date("11/05/2024"), 1, "Milk");
        entry("1", "Mohan Farms", 900, date("12/05/2024"), 2, "Fodder");
        entry("1", "Kiran Dairy", 100, date("13/05/2024"), 2, "Curd");

        ManageFirms manage = manageFirm(home, 1);
        click(manage, R.id.btnExportCsvBackup);
        File[] files = new File(Environment.getExternalStorageDirectory(), "EasyAccounts").listFiles();
        assertEquals(1, files.length);
        assertEquals(3, Files.readAllLines(files[0].toPath()).size());
        assertTrue(Files.readAllLines(files[0].toPath()).get(0).startsWith("\"Kiran Dairy\",\"Pune\",\"9800000001\",\"250\",\"11/05/2024\",\"1\",\"Milk\""));

        SQLiteDatabase db = db();
        db.execSQL("DELETE FROM CreditDebitMoney1 WHERE Username = 'Mohan Farms'");
        db.execSQL("UPDATE CreditDebitMoney1 SET Amount = 1 WHERE Comment = 'Milk'");
        db.close();

        click(manage, R.id.btnImportCsvBackup);
        ShadowActivity.IntentForResult pick = shadowOf(manage).getNextStartedActivityForResult();
        shadowOf(manage).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(files[0])));
        assertEquals(2, count("SELECT * FROM CustomersPreview"));
        PreviewCsvBackupActivity preview = next(manage, PreviewCsvBackupActivity.class);
        assertEquals(3, ((ListView) preview.findViewById(R.id.lvPreviewCsvBackup)).getAdapter().getCount());
        assertEquals("Sharma Branch", text(preview, R.id.tvOrgNamePreviewData));

        click(preview, R.id.btnRestorePreviewData);
        assertEquals("Data Restored SuccessFully!", toast());
        assertEquals(2, count("SELECT * FROM Customers1"));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney1 WHERE Username = 'Mohan Farms' AND Amount = 900 AND CrDr = 2 AND TimeDate = ?", String.valueOf(date("12/05/2024"))));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney1 WHERE Comment = 'Milk' AND Amount = 250"));
        assertEquals(3, count("SELECT * FROM CreditDebitMoney1"));
    }

    @Test
    public void firmListStopsAtSevenTheDefaultFirmKeepsItsNameAndOrgNameRenamesTheSelectedFirm() {
        MainActivity home = homeAsPrime();
        for (int i = 1; i <= 6; i++) {
            firm("Branch " + i, "Shop " + i);
        }
        ManageFirms manage = manageFirm(home, 0);
        assertEquals("Default Firm", text(manage, R.id.tvFirmIDManageFirms));
        assertFalse(manage.findViewById(R.id.etFirmNameManageFirms).isEnabled());
        assertEquals(View.INVISIBLE, manage.findViewById(R.id.btnSubmitChangesManageFirms).getVisibility());

        click(home, R.id.ibFirmNameMain);
        OrgName settings = next(home, OrgName.class);
        click(settings, R.id.btnSwitchFirm);
        ListFirmsActivity firms = next(settings, ListFirmsActivity.class);
        click(firms, R.id.btnCreateNewFirmListFirms);
        assertEquals("Maximum 7 Firms are allowed!", toast());

        longPressRow(firms, R.id.lvListFirms, 3);
        click(home, R.id.ibFirmNameMain);
        settings = next(home, OrgName.class);
        assertEquals("Shop 3", text(settings, R.id.etSetOrgName));
        type(settings, R.id.etSetOrgName, "Shop Three");
        click(settings, R.id.btnSubmitOrgName);
        assertEquals(1, count("SELECT * FROM Firms WHERE Id = 3 AND FirmDisplayName = 'Shop Three'"));
        assertEquals(0, count("SELECT * FROM OrgName WHERE OrgNameCol = 'Shop Three'"));
    }

    private static ManageFirms manageFirm(MainActivity home, int position) {
        click(home, R.id.ibFirmNameMain);
        OrgName settings = next(home, OrgName.class);
        click(settings, R.id.btnSwitchFirm);
        ListFirmsActivity firms = next(settings, ListFirmsActivity.class);
        longPressRow(firms, R.id.lvListFirms, position);
        click(firms, R.id.btnManageFirms);
        return next(firms, ManageFirms.class);
    }

    private static void firm(String name, String displayName) {
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS Firms(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, FirmName TEXT,FirmDisplayName TEXT);");
        db.execSQL("INSERT INTO Firms (FirmName,FirmDisplayName) VALUES(?,?);", new Object[]{name, displayName});
        db.close();
    }

    private static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static Main2LiteActivity ledger(MainActivity home, int position) {
        click(home, R.id.buttonAccounts);
        DisplayMessageActivity accounts = next(home, DisplayMessageActivity.class);
        tapRow(accounts, R.id.testt, position);
        return next(accounts, Main2LiteActivity.class);
    }

    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.lvTransactionList);
        return list.getAdapter().getView(position, null, list);
    }

    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static void tapRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void longPressRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        View row = list.getChildAt(position) != null ? list.getChildAt(position) : list.getAdapter().getView(position, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        idle();
    }

    private static long date(String ddMMyyyy) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(ddMMyyyy).getTime();
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    private static void account(String firm, String name) {
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS Customers" + firm + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
        db.execSQL("INSERT INTO Customers" + firm + " (Username,Gov,PhoneNumber) VALUES(?,?,?);", new Object[]{name, "Pune", "9800000001"});
        db.close();
    }

    private static void entry(String firm, String name, int amount, long timeDate, int crDr, String comment) {
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + firm + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        db.execSQL("INSERT INTO CreditDebitMoney" + firm + " (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES(?,?,?,?,?,?);",
                new Object[]{name, amount, timeDate, crDr, comment, timeDate + amount});
        db.close();
    }
}
