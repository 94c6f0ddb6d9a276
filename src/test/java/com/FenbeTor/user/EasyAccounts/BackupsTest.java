package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J34: CSV backup and restore; J35: cloud backup. */
@RunWith(RobolectricTestRunner.class)
public class BackupsTest {

    private static final String PHONE = "+919876500001";
    private static final String UID = "uid919876500001";

    @Test
    public void signedInUserExportsCsvPreviewsItsImportAndRestoresTheSameData() throws Exception {
        MainActivity home = home();
        signIn(home, PHONE);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sampleData();

        click(home, R.id.btnCsvBackupMain);
        CsvBackupAndRestore csv = next(home, CsvBackupAndRestore.class);
        click(csv, R.id.btnExportCsvCBAR);
        assertEquals(390, coins());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(csv).getNextStartedActivity().getAction());
        File[] files = new File(Environment.getExternalStorageDirectory(), "EasyAccounts").listFiles();
        assertEquals(1, files.length);
        assertEquals(3, Files.readAllLines(files[0].toPath()).size());

        changeData();
        click(csv, R.id.btnImportCsvCBAR);
        pickFile(csv, files[0]);
        PreviewCsvBackupActivity preview = next(csv, PreviewCsvBackupActivity.class);
        assertEquals(3, ((ListView) preview.findViewById(R.id.lvPreviewCsvBackup)).getAdapter().getCount());
        assertTrue(texts(preview).contains("Ravi Stores\nOil tins"));

        click(preview, R.id.btnRestorePreviewData);
        assertEquals("Data Restored SuccessFully!", toast());
        assertEquals(290, coins());
        assertSampleDataBack();
    }

    @Test
    public void csvBackupIsRefusedWhenSignedOutOrShortOfCoins() throws Exception {
        MainActivity home = homeWithCoins(9);
        click(home, R.id.btnCsvBackupMain);
        assertEquals("Please Verify ur Mobile Number using MyDetails Button.", toast());
        assertNull(shadowOf(home).getNextStartedActivity());

        signIn(home, PHONE);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sampleData();
        click(home, R.id.btnCsvBackupMain);
        CsvBackupAndRestore csv = next(home, CsvBackupAndRestore.class);
        click(csv, R.id.btnImportCsvCBAR);
        assertEquals("Minimum Coins Balance must be 100 to use this Option!", toast());
        ShadowActivity.IntentForResult started = shadowOf(csv).getNextStartedActivityForResult();
        assertFalse(started != null && Intent.ACTION_CHOOSER.equals(started.intent.getAction()));

        stagePreview();
        click(csv, R.id.btnPreviewCsvCBAR);
        PreviewCsvBackupActivity preview = next(csv, PreviewCsvBackupActivity.class);
        click(preview, R.id.btnRestorePreviewData);
        assertEquals("Your Coin Balance is Low!", toast());
        next(preview, RewardsActivity.class);
        assertEquals(3, count("SELECT * FROM CreditDebitMoney"));

        click(csv, R.id.btnExportCsvCBAR);
        assertEquals("Your Coin Balance is Low!", toast());
        next(csv, RewardsActivity.class);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "EasyAccounts").exists());
        assertEquals(9, coins());
    }

    @Test
    public void csvImportSkipsRowsWithABadAmountDateOrTypeAndThePreviewButtonReopensThePreview() throws Exception {
        MainActivity home = home();
        signIn(home, PHONE);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(home, R.id.btnCsvBackupMain);
        CsvBackupAndRestore csv = next(home, CsvBackupAndRestore.class);
        click(csv, R.id.btnPreviewCsvCBAR);
        PreviewCsvBackupActivity empty = next(csv, PreviewCsvBackupActivity.class);
        assertEquals(0, ((ListView) empty.findViewById(R.id.lvPreviewCsvBackup)).getAdapter().getCount());

        File dir = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
        dir.mkdirs();
        File file = new File(dir, "typed.csv");
        try (FileWriter out = new FileWriter(file)) {
            out.write("\"Asha Traders\",\"Pune\",\"98\",\"500\",\"10/05/2024\",\"1\",\"Advance\"\n"
                    + "\"Asha Traders\",\"Pune\",\"98\",\"12.5\",\"11/05/2024\",\"2\",\"Half\"\n"
                    + "\"Ravi Stores\",\"Nashik\",\"97\",\"300\",\"May 12\",\"2\",\"No date\"\n"
                    + "\"Ravi Stores\",\"Nashik\",\"97\",\"300\",\"12/05/2024\",\"3\",\"Wrong type\"\n"
                    + "\"Ravi Stores\",\"Nashik\",\"97\",\"700\",\"13/05/2024\",\"2\",\"Oil tins\"\n");
        }
        click(csv, R.id.btnImportCsvCBAR);
        pickFile(csv, file);
        next(csv, PreviewCsvBackupActivity.class);
        assertEquals(2, count("SELECT * FROM CustomersPreview"));
        assertEquals(2, count("SELECT * FROM CreditDebitMoneyPreview"));

        click(csv, R.id.btnPreviewCsvCBAR);
        PreviewCsvBackupActivity preview = next(csv, PreviewCsvBackupActivity.class);
        assertTrue(texts(preview).contains("Asha Traders\nAdvance"));
        assertTrue(texts(preview).contains("Ravi Stores\nOil tins"));
    }

    @Test
    public void cloudBackupIsListedRestoredOverChangedDataAndDeleted() {
        homeWithCoins(600);
        MainActivity home = open(MainActivity.class);
        signIn(home, PHONE);
        sampleData();

        click(home, R.id.btnBackupCloud);
        CloudBackup cloud = next(home, CloudBackup.class);
        idle();
        click(cloud, R.id.btnCreateCloudBackup);
        assertEquals("Backup Created successfully!", toast());
        assertEquals(100, coins());
        ListView backups = cloud.findViewById(R.id.lvCloudBackupList);
        assertEquals(1, backups.getAdapter().getCount());
        String name = ((BackupRecord) backups.getAdapter().getItem(0)).getBackupDate();
        assertTrue(texts(cloud).contains(name));

        changeData();
        click(cloud, R.id.btnRestoreCloudBackup);
        assertEquals("Please Select Backup File To Restore!", toast());
        longPressRow(cloud, R.id.lvCloudBackupList, 0);
        click(cloud, R.id.btnRestoreCloudBackup);
        assertEquals("Backup Restored successfully!", toast());
        assertSampleDataBack();
        assertEquals(100, coins());

        click(cloud, R.id.btnDeleteBackup);
        assertEquals("Backup Deleted Successfully!", toast());
        assertFalse(cloud(UID + "/Backup/" + name).exists());
        assertFalse(cloud(UID + "/AllBackupList").exists());
        CloudBackup reopened = next(cloud, CloudBackup.class);
        idle();
        assertEquals(0, ((ListView) reopened.findViewById(R.id.lvCloudBackupList)).getAdapter().getCount());
    }

    @Test
    public void cloudBackupIsRefusedBelow500CoinsAndWithoutAccounts() {
        MainActivity home = homeWithCoins(499);
        signIn(home, PHONE);
        click(home, R.id.btnBackupCloud);
        CloudBackup cloud = next(home, CloudBackup.class);
        click(cloud, R.id.btnCreateCloudBackup);
        assertEquals("No Data!", toast());

        sampleData();
        click(cloud, R.id.btnCreateCloudBackup);
        assertEquals("Your Coin Balance is Low!", toast());
        next(cloud, RewardsActivity.class);
        assertFalse(cloud(UID + "/Backup").exists());
        assertFalse(cloud(UID + "/AllBackupList").exists());
        assertEquals(499, coins());
    }

    @Test
    public void primeFirmBackupGoesToTheFirmsOwnCloudNodesWhichTheCloudResetRemoves() {
        MainActivity home = homeAsPrime();
        FirebaseDatabase.getInstance().getReference(UID + "/PremiumUser/premiumUser").setValue(true);
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS Firms(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, FirmName TEXT,FirmDisplayName TEXT);");
        db.execSQL("INSERT INTO Firms (FirmName,FirmDisplayName) VALUES('Branch Two','Sharma Branch');");
        db.close();
        ManageFirms manage = manageFirm(home, 1);
        click(manage, R.id.switchOnOffResets);
        click(manage, R.id.btnCloudResetManageFirms);
        assertEquals("No Cloud Backup found!", toast());

        signIn(home, PHONE);
        account("1", "Kiran Dairy");
        entry("1", "Kiran Dairy", 250, date("11/05/2024"), 1, "Milk", 11);
        click(home, R.id.btnBackupCloud);
        CloudBackup cloud = next(home, CloudBackup.class);
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.tvFirmIDCloudBackup).getVisibility());
        click(cloud, R.id.btnCreateCloudBackup);
        assertEquals("Backup Created successfully!", toast());
        assertTrue(cloud(UID + "/Backup1").exists());
        assertTrue(cloud(UID + "/AllBackupList1").exists());
        assertFalse(cloud(UID + "/Backup").exists());

        manage = manageFirm(home, 1);
        click(manage, R.id.switchOnOffResets);
        click(manage, R.id.btnCloudResetManageFirms);
        assertEquals("Cloud Reset Done!", toast());
        idle();
        assertFalse(cloud(UID + "/Backup1").exists());
        assertFalse(cloud(UID + "/AllBackupList1").exists());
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

    private static void sampleData() {
        account("", "Asha Traders");
        account("", "Ravi Stores");
        entry("", "Asha Traders", 500, date("10/05/2024"), 1, "Advance", 101);
        entry("", "Asha Traders", 200, date("12/05/2024"), 2, "Rice sacks", 102);
        entry("", "Ravi Stores", 700, date("13/05/2024"), 2, "Oil tins", 103);
    }

    private static void changeData() {
        SQLiteDatabase db = db();
        db.execSQL("DELETE FROM Customers WHERE Username = 'Ravi Stores'");
        db.execSQL("DELETE FROM CreditDebitMoney WHERE Username = 'Ravi Stores'");
        db.execSQL("UPDATE CreditDebitMoney SET Amount = 5 WHERE Comment = 'Advance'");
        db.close();
    }

    private static void assertSampleDataBack() {
        assertEquals(2, count("SELECT * FROM Customers"));
        assertEquals(1, count("SELECT * FROM Customers WHERE Username = 'Ravi Stores' AND Gov = 'Nashik'"));
        assertEquals(3, count("SELECT * FROM CreditDebitMoney"));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = 'Asha Traders' AND Amount = 500 AND CrDr = 1 AND TimeDate = ?", String.valueOf(date("10/05/2024"))));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = 'Ravi Stores' AND Amount = 700 AND CrDr = 2 AND Comment = 'Oil tins'"));
    }

    private static void stagePreview() {
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS CustomersPreview(Id INTEGER IDENTITY(1,1) PRIMARY KEY, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoneyPreview(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        db.execSQL("INSERT INTO CustomersPreview (Username,Gov,PhoneNumber) VALUES('Mohan Farms','Pune','96');");
        db.execSQL("INSERT INTO CreditDebitMoneyPreview VALUES('Mohan Farms',900,?,2,'Fodder',201);", new Object[]{date("12/05/2024")});
        db.close();
    }

    private static void pickFile(Activity activity, File file) {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static int coins() {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery("SELECT RewardBalance FROM RewardUser", null);
        c.moveToFirst();
        int stored = c.getInt(0);
        c.close();
        db.close();
        return stored;
    }

    private static DataSnapshot cloud(String path) {
        final DataSnapshot[] found = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                found[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return found[0];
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
        db.execSQL("INSERT INTO Customers" + firm + " (Username,Gov,PhoneNumber) VALUES(?,?,?);", new Object[]{name, name.startsWith("Ravi") ? "Nashik" : "Pune", "9800000001"});
        db.close();
    }

    private static void entry(String firm, String name, int amount, long timeDate, int crDr, String comment, long stamp) {
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + firm + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        db.execSQL("INSERT INTO CreditDebitMoney" + firm + " (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES(?,?,?,?,?,?);",
                new Object[]{name, amount, timeDate, crDr, comment, stamp});
        db.close();
    }
}
