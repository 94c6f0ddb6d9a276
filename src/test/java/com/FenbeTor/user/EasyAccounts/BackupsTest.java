/*
 * Robolectric tests that drive CSV export, import, preview and restore, and the Firebase cloud
 * backup, through the app's own screens using the Screens helpers. They check toasts, started
 * activities, coin balances, files and database rows. Three fixtures work together: sampleData
 * seeds two accounts and three entries, changeData damages them, and assertSampleDataBack proves a
 * restore brought them back. cloud reads a Firebase node synchronously by attaching a single-value
 * listener and idling the looper. The tests also pin the coin costs: a restore costs 100, a cloud
 * backup costs 500, and a refused action leaves the balance unchanged.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Intent;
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

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CSV backup and restore, and the cloud backup. */
@RunWith(RobolectricTestRunner.class)
public class BackupsTest {

    /**
     * Phone number used to sign in. UID is the node prefix the tests expect cloud backups for this
     * number to be written under.
     */
    private static final String PHONE = "+919876500001";
    private static final String UID = "uid919876500001";

    /**
     * The export is expected to produce one file of four lines: three for the entries and one for
     * the account that has no entries. The later restore brings that account back with zero
     * entries.
     */
    @Test
    public void signedInUserExportsCsvPreviewsItsImportAndRestoresTheSameData() throws Exception {
        MainActivity home = home();
        signIn(home, PHONE);
        grantStorage();
        sampleData();
        account("Meena Medical", "Pune", "9800000003");

        click(home, R.id.btnCsvBackupMain);
        CsvBackupAndRestore csv = next(home, CsvBackupAndRestore.class);
        click(csv, R.id.btnExportCsvCBAR);
        // Export leaves 390 coins. The restore below leaves 290, so a restore costs 100.
        assertEquals(390, coins());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(csv).getNextStartedActivity().getAction());
        File[] files = folder().listFiles();
        assertEquals(1, files.length);
        assertEquals(4, Files.readAllLines(files[0].toPath()).size());

        // The data is altered before importing so the restore has real changes to undo.
        changeData();
        click(csv, R.id.btnImportCsvCBAR);
        pickFile(csv, files[0]);
        PreviewCsvBackupActivity preview = next(csv, PreviewCsvBackupActivity.class);
        // The preview lists the three entries. Each row's text is the account name, a newline,
        // then the comment.
        assertEquals(3, ((ListView) preview.findViewById(R.id.lvPreviewCsvBackup)).getAdapter().getCount());
        assertTrue(texts(preview).contains("Ravi Stores\nOil tins"));

        click(preview, R.id.btnRestorePreviewData);
        assertEquals("Data Restored SuccessFully!", toast());
        assertEquals(290, coins());
        assertEquals(1, count("SELECT * FROM Customers WHERE Username = 'Meena Medical' AND Gov = 'Pune' AND PhoneNumber = '9800000003'"));
        assertEquals(0, count("SELECT * FROM CreditDebitMoney WHERE Username = 'Meena Medical'"));
        // The extra account is removed because assertSampleDataBack expects exactly two accounts.
        sql("DELETE FROM Customers WHERE Username = 'Meena Medical'");
        assertSampleDataBack();
    }

    @Test
    public void csvBackupIsRefusedWhenSignedOutOrShortOfCoins() throws Exception {
        // With nine coins and no sign-in, the CSV screen is refused before any activity starts.
        MainActivity home = homeWithCoins(9);
        click(home, R.id.btnCsvBackupMain);
        assertEquals("Please Verify ur Mobile Number using MyDetails Button.", toast());
        assertNull(shadowOf(home).getNextStartedActivity());

        signIn(home, PHONE);
        grantStorage();
        sampleData();
        click(home, R.id.btnCsvBackupMain);
        CsvBackupAndRestore csv = next(home, CsvBackupAndRestore.class);
        // Import needs a balance of at least 100. The check after it shows no file chooser was
        // started for a result.
        click(csv, R.id.btnImportCsvCBAR);
        assertEquals("Minimum Coins Balance must be 100 to use this Option!", toast());
        ShadowActivity.IntentForResult started = shadowOf(csv).getNextStartedActivityForResult();
        assertFalse(started != null && Intent.ACTION_CHOOSER.equals(started.intent.getAction()));

        // The preview tables are filled directly, so the preview button has a row to restore
        // without going through an import.
        stagePreview();
        click(csv, R.id.btnPreviewCsvCBAR);
        PreviewCsvBackupActivity preview = next(csv, PreviewCsvBackupActivity.class);
        // The refused restore sends the user to rewards and leaves the three live entries
        // untouched instead of the single staged row.
        click(preview, R.id.btnRestorePreviewData);
        assertEquals("Your Coin Balance is Low!", toast());
        next(preview, RewardsActivity.class);
        assertEquals(3, count("SELECT * FROM CreditDebitMoney"));

        // The refused export creates no backup folder and spends no coins.
        click(csv, R.id.btnExportCsvCBAR);
        assertEquals("Your Coin Balance is Low!", toast());
        next(csv, RewardsActivity.class);
        assertFalse(folder().exists());
        assertEquals(9, coins());
    }

    @Test
    public void csvImportSkipsRowsWithABadAmountDateOrTypeAndThePreviewButtonReopensThePreview() throws Exception {
        MainActivity home = home();
        signIn(home, PHONE);
        grantStorage();
        click(home, R.id.btnCsvBackupMain);
        CsvBackupAndRestore csv = next(home, CsvBackupAndRestore.class);
        // With nothing imported, the preview opens with an empty list.
        click(csv, R.id.btnPreviewCsvCBAR);
        PreviewCsvBackupActivity empty = next(csv, PreviewCsvBackupActivity.class);
        assertEquals(0, ((ListView) empty.findViewById(R.id.lvPreviewCsvBackup)).getAdapter().getCount());

        folder().mkdirs();
        File file = new File(folder(), "typed.csv");
        try (FileWriter out = new FileWriter(file)) {
            // Each row has seven quoted fields: name, city, phone, amount, date, type (1 or 2),
            // comment. The second row has a fractional amount, the third an unparsable date and
            // the fourth type 3. Only the first and last rows are expected to survive.
            out.write("\"Asha Traders\",\"Pune\",\"98\",\"500\",\"10/05/2024\",\"1\",\"Advance\"\n"
                    + "\"Asha Traders\",\"Pune\",\"98\",\"12.5\",\"11/05/2024\",\"2\",\"Half\"\n"
                    + "\"Ravi Stores\",\"Nashik\",\"97\",\"300\",\"May 12\",\"2\",\"No date\"\n"
                    + "\"Ravi Stores\",\"Nashik\",\"97\",\"300\",\"12/05/2024\",\"3\",\"Wrong type\"\n"
                    + "\"Ravi Stores\",\"Nashik\",\"97\",\"700\",\"13/05/2024\",\"2\",\"Oil tins\"\n");
        }
        click(csv, R.id.btnImportCsvCBAR);
        pickFile(csv, file);
        next(csv, PreviewCsvBackupActivity.class);
        // The two surviving rows yield one account each and one entry each in the preview tables.
        assertEquals(2, count("SELECT * FROM CustomersPreview"));
        assertEquals(2, count("SELECT * FROM CreditDebitMoneyPreview"));

        click(csv, R.id.btnPreviewCsvCBAR);
        PreviewCsvBackupActivity preview = next(csv, PreviewCsvBackupActivity.class);
        assertTrue(texts(preview).contains("Asha Traders\nAdvance"));
        assertTrue(texts(preview).contains("Ravi Stores\nOil tins"));

        // A file picked from the public Downloads folder, outside the app's backup folder, is
        // imported too.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File elsewhere = new File(downloads, "typed.csv");
        try (FileWriter out = new FileWriter(elsewhere)) {
            out.write("\"Gita Stores\",\"Pune\",\"96\",\"250\",\"14/05/2024\",\"1\",\"Milk\"\n");
        }
        click(csv, R.id.btnImportCsvCBAR);
        pickFile(csv, elsewhere);
        next(csv, PreviewCsvBackupActivity.class);
        // Only one account remains in the preview afterwards, so each import replaces the preview
        // tables rather than adding to them.
        assertEquals(1, count("SELECT * FROM CustomersPreview"));
        assertEquals(1, count("SELECT * FROM CreditDebitMoneyPreview WHERE Username = ? AND Amount = 250", "Gita Stores"));
    }

    @Test
    public void cloudBackupIsListedRestoredOverChangedDataAndDeleted() {
        // The balance is set to 600 and a fresh home screen is opened. Since only 100 remains
        // after one backup, a cloud backup costs 500.
        homeWithCoins(600);
        MainActivity home = open(MainActivity.class);
        signIn(home, PHONE);
        sampleData();

        click(home, R.id.btnBackupCloud);
        CloudBackup cloud = next(home, CloudBackup.class);
        // Idling lets the backup list load from Firebase before the create button is pressed.
        idle();
        click(cloud, R.id.btnCreateCloudBackup);
        assertEquals("Backup Created successfully!", toast());
        assertEquals(100, coins());
        ListView backups = cloud.findViewById(R.id.lvCloudBackupList);
        assertEquals(1, backups.getAdapter().getCount());
        // A backup's name is its record's date string; the same string is the child key under the
        // Backup node and the text shown in the list.
        String name = ((BackupRecord) backups.getAdapter().getItem(0)).getBackupDate();
        assertTrue(texts(cloud).contains(name));

        changeData();
        click(cloud, R.id.btnRestoreCloudBackup);
        // Restore needs a selected backup; the long press on row 0 selects it.
        assertEquals("Please Select Backup File To Restore!", toast());
        longPress(cloud.findViewById(R.id.lvCloudBackupList), 0);
        click(cloud, R.id.btnRestoreCloudBackup);
        assertEquals("Backup Restored successfully!", toast());
        assertSampleDataBack();
        // Restoring from the cloud spends no coins.
        assertEquals(100, coins());

        click(cloud, R.id.btnDeleteBackup);
        assertEquals("Backup Deleted Successfully!", toast());
        // Deleting the only backup removes both its node and the list node, then reopens the
        // screen, which lists nothing.
        assertFalse(cloud(UID + "/Backup/" + name).exists());
        assertFalse(cloud(UID + "/AllBackupList").exists());
        CloudBackup reopened = next(cloud, CloudBackup.class);
        idle();
        assertEquals(0, ((ListView) reopened.findViewById(R.id.lvCloudBackupList)).getAdapter().getCount());
    }

    /**
     * The empty-data check comes before the coin check. With 499 coins, one below the 500 cost,
     * nothing is written and the balance stays the same.
     */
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
        // Marks the user as premium in Firebase before the firm screens are used.
        FirebaseDatabase.getInstance().getReference(UID + "/PremiumUser/premiumUser").setValue(true);
        firm("Branch Two", "Sharma Branch");
        ManageFirms manage = manageFirm(home, 1);
        // The resets switch is toggled on before the cloud reset button is pressed. With no backup
        // yet, the reset reports that none was found.
        click(manage, R.id.switchOnOffResets);
        click(manage, R.id.btnCloudResetManageFirms);
        assertEquals("No Cloud Backup found!", toast());

        signIn(home, PHONE);
        account("1", "Kiran Dairy", "Pune", "9800000001");
        entry("1", "Kiran Dairy", 250, day("11/05/2024"), 1, "Milk", 11);
        click(home, R.id.btnBackupCloud);
        CloudBackup cloud = next(home, CloudBackup.class);
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.tvFirmIDCloudBackup).getVisibility());
        click(cloud, R.id.btnCreateCloudBackup);
        assertEquals("Backup Created successfully!", toast());
        // A backup made for firm 1 goes to nodes suffixed with the firm id, and the unsuffixed
        // nodes stay absent.
        assertTrue(cloud(UID + "/Backup1").exists());
        assertTrue(cloud(UID + "/AllBackupList1").exists());
        assertFalse(cloud(UID + "/Backup").exists());

        manage = manageFirm(home, 1);
        click(manage, R.id.switchOnOffResets);
        click(manage, R.id.btnCloudResetManageFirms);
        assertEquals("Cloud Reset Done!", toast());
        // Idling lets the reset's Firebase removals finish before the nodes are read.
        idle();
        assertFalse(cloud(UID + "/Backup1").exists());
        assertFalse(cloud(UID + "/AllBackupList1").exists());
    }

    /**
     * Two accounts and three entries, with type 1 on one entry and type 2 on the other two. The
     * empty first argument contrasts with "1" in the firm test.
     */
    private static void sampleData() {
        account("Asha Traders", "Pune", "9800000001");
        account("Ravi Stores", "Nashik", "9800000001");
        entry("", "Asha Traders", 500, day("10/05/2024"), 1, "Advance", 101);
        entry("", "Asha Traders", 200, day("12/05/2024"), 2, "Rice sacks", 102);
        entry("", "Ravi Stores", 700, day("13/05/2024"), 2, "Oil tins", 103);
    }

    /**
     * Drops one account with its entries and cuts the 500 amount to 5, so several checks in
     * assertSampleDataBack fail until a restore.
     */
    private static void changeData() {
        sql("DELETE FROM Customers WHERE Username = 'Ravi Stores'");
        sql("DELETE FROM CreditDebitMoney WHERE Username = 'Ravi Stores'");
        sql("UPDATE CreditDebitMoney SET Amount = 5 WHERE Comment = 'Advance'");
    }

    /**
     * Checks the exact counts of two accounts and three entries. TimeDate is compared against
     * day()'s value passed as a string argument.
     */
    private static void assertSampleDataBack() {
        assertEquals(2, count("SELECT * FROM Customers"));
        assertEquals(1, count("SELECT * FROM Customers WHERE Username = 'Ravi Stores' AND Gov = 'Nashik'"));
        assertEquals(3, count("SELECT * FROM CreditDebitMoney"));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = 'Asha Traders' AND Amount = 500 AND CrDr = 1 AND TimeDate = ?", String.valueOf(day("10/05/2024"))));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = 'Ravi Stores' AND Amount = 700 AND CrDr = 2 AND Comment = 'Oil tins'"));
    }

    /**
     * Creates the preview tables if absent and stages one account with one entry of 900. This lets
     * the preview open without an import.
     */
    private static void stagePreview() {
        sql("CREATE TABLE IF NOT EXISTS CustomersPreview(Id INTEGER IDENTITY(1,1) PRIMARY KEY, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
        sql("CREATE TABLE IF NOT EXISTS CreditDebitMoneyPreview(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        sql("INSERT INTO CustomersPreview (Username,Gov,PhoneNumber) VALUES('Mohan Farms','Pune','96');");
        sql("INSERT INTO CreditDebitMoneyPreview VALUES('Mohan Farms',900,?,2,'Fodder',201);", day("12/05/2024"));
    }

    /**
     * The one-element array lets the anonymous listener hand its snapshot back. If onCancelled
     * fires instead, nothing is stored and null is returned.
     */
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
        // Runs the pending Firebase callbacks so the listener has fired before the result is read.
        idle();
        return found[0];
    }
}
