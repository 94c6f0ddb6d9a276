/*
 * Drives the home screen and the screens around it through Robolectric. Each test builds a home
 * activity with a Screens helper, presses views by id, and follows the activity each press opens
 * with next(). The database and the coin balance persist between steps, so later assertions read
 * what earlier screens wrote. The backup tests delete the CustomerDB database so that home opens
 * registration, where the import lives. Toasts, started activities and SQL row counts are what
 * each step checks.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, the device backup and its import, sign-in, coins and login. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Renaming the firm brings up a new home activity, so the header is read from the activity
     * next() returns and not from the old one.
     */
    @Test
    public void homeShowsFirmNameCoinsOpensEachSectionAndSharesTheApp() {
        MainActivity home = home();
        // A plain home starts with 400 coins, and the label puts the count on a second line after
        // a trailing space.
        assertEquals("Available Coins \n400", text(home, R.id.btnCoins));

        OrgName firm = firmSettings(home);
        type(firm, R.id.etSetOrgName, "Sharma Traders");
        click(firm, R.id.btnSubmitOrgName);
        home = next(firm, MainActivity.class);
        assertEquals("Sharma Traders", text(home, R.id.tvOrgHeaderMain));

        // The two arrays are parallel: the button at index i must open the screen at index i.
        // Adding a button means adding its screen at the same position.
        int[] buttons = {R.id.buttonAccounts, R.id.buttonByLocation, R.id.buttonAllTransaction, R.id.btnByGroups,
                R.id.btnSummery, R.id.btnRemindersHomePage, R.id.btnCalculators, R.id.btnCoins, R.id.fabNewAccount};
        Class<?>[] screens = {DisplayMessageActivity.class, DisplayVillages.class, Main3Activity.class, ByGroupsActivity.class,
                NewSummaryNavigationActivity.class, RemindersActivity.class, CalculatorsNavigationActivity.class,
                RewardsActivity.class, createKhataBahi.class};
        // The same home activity is pressed on each pass, and each press is checked against its
        // own screen before the next button is pressed.
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            next(home, screens[i].asSubclass(Activity.class));
        }

        click(home, R.id.ibShareApp);
        // The share button starts a chooser, and the real ACTION_SEND intent sits inside it under
        // EXTRA_INTENT. The type and text are therefore read from that inner intent.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the store-listing link prefix is checked, so any package id may follow it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));

        // A second share control sends a different message, and only its recommendation wording is
        // checked.
        click(home, R.id.btnShareApp);
        share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Let me recommend you this application"));
    }

    /**
     * Two accounts are written before the backup. After the database is dropped and the backup
     * imported, their names in the account list show that the data came back.
     */
    @Test
    public void backupFromHomeImportsAtRegistrationAndTheAccountsShow() throws Exception {
        MainActivity home = home();
        addAccount(home, "Ramesh", "Delhi");
        addAccount(home, "Suresh", "Agra");

        // Storage is granted first. Without it, the press asks for permission instead, as the next
        // test shows.
        grantStorage();
        click(home, R.id.btnBackupDatabase);
        // The backup is named by today's date in dd_MM_yyyy form with the .EasyAccounts extension,
        // in the app's folder, so the expected path is rebuilt with the same pattern.
        File backup = new File(folder(), today("dd_MM_yyyy") + ".EasyAccounts");
        assertEquals("Backup created @" + backup.getAbsolutePath(), toast());
        assertTrue(backup.length() > 0);

        // Dropping the live database makes the next launch of home go to registration, where the
        // import button is.
        RuntimeEnvironment.getApplication().deleteDatabase("CustomerDB");
        RegisterUser register = next(open(MainActivity.class), RegisterUser.class);
        pick(register, backup);
        assertEquals("Database imported. \nYou are ready to go.", toast());

        home = next(register, MainActivity.class);
        click(home, R.id.buttonAccounts);
        DisplayMessageActivity accounts = next(home, DisplayMessageActivity.class);
        // The expected fragment has the two names on consecutive lines, in the order they were
        // added.
        assertTrue(texts(accounts).contains("Ramesh\nSuresh\n"));
    }

    @Test
    public void backupNeedsStorageAndImportTakesOnlyBackupFilesAndResetsCoinsAndPrime() throws Exception {
        // Prime status and a raised balance both exist before the backup, so the import's effect
        // on each of them can be seen.
        MainActivity home = homeAsPrime();
        click(home, R.id.btnBackupDatabase);
        // Without storage, the press shows a rationale toast and starts the system
        // permission-request activity.
        assertTrue(toast().endsWith("needs to access your external storage to create backup file."));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        // The denial is delivered by hand, using the activity's own request code.
        home.onRequestPermissionsResult(MainActivity.WRITE_REQUEST_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Back up file can not be created.", toast());

        // The balance is raised to 900 so that the 100 seen after the import shows a reset and not
        // the restored value.
        sql("UPDATE RewardUser SET RewardBalance = 900;");
        grantStorage();
        click(home, R.id.btnBackupDatabase);
        // The backup path is taken from the success toast by cutting off its fixed prefix, so this
        // part does not depend on the date pattern.
        File backup = new File(toast().substring("Backup created @".length()));
        // An empty non-backup file is placed beside the real backup, in the same folder.
        File notABackup = new File(backup.getParentFile(), "ledger.csv");
        new FileOutputStream(notABackup).close();

        RuntimeEnvironment.getApplication().deleteDatabase("CustomerDB");
        RegisterUser register = next(open(MainActivity.class), RegisterUser.class);
        pick(register, notABackup);
        assertEquals("Invalid File.", toast());
        // A rejected file must leave the registration table empty and must start no activity.
        assertEquals(0, count("SELECT * FROM RegisterUser"));
        assertNull(shadowOf(register).getNextStartedActivity());

        pick(register, backup);
        // After the import, the coin balance is 100 and not the 900 that was backed up, and the
        // premium table is empty, so Prime status is gone.
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = 100"));
        assertEquals(0, count("SELECT * FROM PremiumUser"));
        home = next(register, MainActivity.class);
        assertEquals("Available Coins \n100", text(home, R.id.btnCoins));
    }

    /**
     * CSV backup stays locked until the phone number is verified. A cancelled sign-in only shows a
     * message, and a completed one unlocks both CSV and cloud backup.
     */
    @Test
    public void myDetailsSignsInThroughThePhoneScreenAndBackingOutShowsItsMessage() {
        MainActivity home = home();
        click(home, R.id.btnCsvBackupMain);
        assertEquals("Please Verify ur Mobile Number using MyDetails Button.", toast());
        assertNull(shadowOf(home).getNextStartedActivity());

        click(home, R.id.btnMyDetails);
        // The sign-in screen is started for a result, so a cancel is simulated by handing
        // RESULT_CANCELED back to home.
        ShadowActivity.IntentForResult signIn = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // The toast is read only after idle(), once the returned result has been handled.
        idle();
        assertEquals("You can try again later. Thanks!", toast());

        signIn(home, "+919812345678");
        assertEquals("Thanks for verification! Your Registered Mobile number is \n+919812345678", toast());
        // Once the number is verified, the same button only reports the stored number.
        click(home, R.id.btnMyDetails);
        assertEquals("Your Registered Mobile number is \n+919812345678", toast());
        click(home, R.id.btnCsvBackupMain);
        next(home, CsvBackupAndRestore.class);
        click(home, R.id.btnBackupCloud);
        next(home, CloudBackup.class);
    }

    @Test
    public void coinsScreenShowsTheBalanceOrPrime() {
        // The rewards screen repeats the home balance. For a Prime user, both screens show "Prime"
        // in place of a number.
        MainActivity home = homeWithCoins(250);
        click(home, R.id.btnCoins);
        assertEquals("Available Coins \n250", text(next(home, RewardsActivity.class), R.id.tvRewardBalance));

        home = homeAsPrime();
        assertEquals("Prime", text(home, R.id.btnCoins));
        click(home, R.id.btnCoins);
        assertEquals("Prime", text(next(home, RewardsActivity.class), R.id.tvRewardBalance));
    }

    /**
     * Registration stores the password, and Login compares against it. On a mismatch Login shows
     * "Login Failed" and stays put. On a match it opens home, sets the application's logged-in
     * flag and finishes itself.
     */
    @Test
    public void loginRefusesAWrongPasswordAndOpensHomeWithTheRegisteredOne() {
        RegisterUser register = next(open(MainActivity.class), RegisterUser.class);
        type(register, R.id.EtMobileNumber, "9876501234");
        type(register, R.id.EtRegisterPassword, "ledger42");
        click(register, R.id.btnRegister);
        next(register, MainActivity.class);

        Login login = open(Login.class);
        // The wrong password differs from the registered one only in the order of its digits.
        type(login, R.id.EtLoginPassword, "ledger24");
        click(login, R.id.btnIsValid);
        assertEquals("Login Failed", text(login, R.id.FlagIncorrectPassword));
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.EtLoginPassword, "ledger42");
        click(login, R.id.btnIsValid);
        next(login, MainActivity.class);
        assertTrue(((MyApplication) login.getApplication()).getLogIn());
        assertTrue(login.isFinishing());
    }

    /** Presses Import on the registration screen and picks {@code file} in the file picker. */
    private static void pick(RegisterUser register, File file) {
        click(register, R.id.btnImportDB);
        // The first activity started by the Import press is discarded, so the intent checked below
        // comes from pickFile and wraps ACTION_GET_CONTENT.
        shadowOf(register).getNextStartedActivity();
        Intent getContent = pickFile(register, file).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
    }
}
