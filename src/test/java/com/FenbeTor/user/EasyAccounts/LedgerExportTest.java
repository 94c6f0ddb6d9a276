/*
 * Checks each export from the two ledger screens: which file lands in the app's folder, what it
 * contains, how many coins it costs, and whether it is offered through a share intent.
 * raviAndSunita() seeds the entries, homeWithCoins or homeAsPrime sets the balance, and coins()
 * reads it back after each step, so the costs add up within a test. only() requires exactly one
 * matching non-empty file.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ledger's PDF, CSV and screenshot shares. */
@RunWith(RobolectricTestRunner.class)
public class LedgerExportTest {

    /**
     * The lite PDF costs 10 coins (30 to 20). It holds the account's entries and closing balance,
     * and the test checks that the other account's "Goods" entry is absent.
     */
    @Test
    public void litePdfIsWrittenChargedAndShared() throws Exception {
        MainActivity home = homeWithCoins(30);
        raviAndSunita();
        Main2LiteActivity ledger = ledger(home, "Ravi");
        grantStorage();

        drawer(ledger, R.id.nav_PDF);

        File pdf = only("AccountStatementFor_Ravi_", ".pdf");
        String text = pdfText(pdf);
        assertTrue(text, text.contains("For : Ravi"));
        assertTrue(text, text.contains("Location : Pune"));
        assertTrue(text, text.contains("10/02/2024 Bill No. 7 500"));
        assertTrue(text, text.contains("Total Credit : 1500"));
        assertTrue(text, text.contains("Closing Balance : 1000"));
        assertTrue(text, !text.contains("Goods"));
        assertEquals(20, coins());
        assertShared(ledger, pdf);
    }

    /**
     * Month-mode option 2 shows February, so the CSV holds February's 700 opening balance and the
     * single 10/02 bill, for a total of 1200. The CSV is free.
     */
    @Test
    public void liteCsvFollowsTheMonthShownAndCostsNothing() throws Exception {
        MainActivity home = homeWithCoins(30);
        raviAndSunita();
        Main2LiteActivity ledger = ledger(home, "Ravi");
        grantStorage();
        shadowOf(ledger).clickMenuItem(R.id.MonthlyModeMenu);
        choose(2);

        drawer(ledger, R.id.nav_Excel);

        File csv = only("AccountStatementFor_Ravi_" + today("dd_MM_yyyy"), ".csv");
        // The file is compared line by line: a title, a quoted blank line, the header, the
        // numbered rows and an unnumbered total.
        assertEquals(Arrays.asList(
                "\"Account Statement for Ravi\"",
                "\"\"",
                "\"\",\"Date\",\"Detail\",\"Credit\",\"Debit\"",
                "\"1\",\"Feb 2024\",\"Opening Balance\",\"700\",\"\"",
                "\"2\",\"10/02/2024\",\"Bill No. 7\",\"500\",\"\"",
                "\"\",\"\",\"Total\",\"1200\",\"0\""), lines(csv));
        assertEquals(30, coins());
        assertShared(ledger, csv);
    }

    /**
     * The screenshot, the chat-app text share and the chat-app PDF share cost 10 each, taking 30
     * down to 0.
     */
    @Test
    public void liteScreenshotAndChatSharesChargeTenEach() {
        MainActivity home = homeWithCoins(30);
        raviAndSunita();
        Main2LiteActivity ledger = ledger(home, "Ravi");
        grantStorage();

        shadowOf(ledger).clickMenuItem(R.id.ShareMenu);
        File image = only("", ".jpg");
        assertShared(ledger, image);
        assertEquals(20, coins());

        shadowOf(ledger).clickMenuItem(R.id.ShareMenuWatsapp);
        Intent chat = shadowOf(ledger).getNextStartedActivity();
        // The chat share is addressed straight to the chat app's package and does not go through a
        // chooser.
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals(10, coins());

        drawer(ledger, R.id.nav_PDF_watsapp);
        chat = shadowOf(ledger).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        // The chat-app PDF intent carries the file in the same way a chooser share does.
        assertSend(chat, only("AccountStatementFor_Ravi_", ".pdf"));
        assertEquals(0, coins());
    }

    /**
     * With 9 coins, one short of a paid share, both the PDF and the screenshot open the rewards
     * screen instead and write nothing.
     */
    @Test
    public void coinGatedSharesAreRefusedWhenShortAndFreeForPrime() {
        MainActivity home = homeWithCoins(9);
        raviAndSunita();
        Main2LiteActivity ledger = ledger(home, "Ravi");
        grantStorage();

        drawer(ledger, R.id.nav_PDF);
        assertEquals("Your Coin Balance is Low!", toast());
        assertEquals(RewardsActivity.class.getName(), shadowOf(ledger).getNextStartedActivity().getComponent().getClassName());
        shadowOf(ledger).clickMenuItem(R.id.ShareMenu);
        assertEquals(RewardsActivity.class.getName(), shadowOf(ledger).getNextStartedActivity().getComponent().getClassName());
        // list() returns null when the folder does not exist, so both null and an empty listing
        // mean nothing was written.
        assertTrue(folder().list() == null || folder().list().length == 0);
        assertEquals(9, coins());

        // A Prime user gets the PDF without the balance changing.
        home = homeAsPrime();
        ledger = ledger(home, "Sunita");
        drawer(ledger, R.id.nav_PDF);
        assertShared(ledger, only("AccountStatementFor_Sunita_", ".pdf"));
        assertEquals(9, coins());
    }

    /**
     * Without storage permission, the CSV export only asks for it. Once the grant arrives through
     * onRequestPermissionsResult with the same request code, the export runs and the file appears.
     */
    @Test
    public void storageIsAskedForFirstAndTheExportResumesOnTheGrant() throws Exception {
        MainActivity home = home();
        raviAndSunita();
        Main2LiteActivity ledger = ledger(home, "Sunita");

        drawer(ledger, R.id.nav_Excel);
        assertTrue(toast().endsWith("needs to access your external storage."));
        // At this point not even the folder exists.
        assertNull(folder().list());
        int request = shadowOf(ledger).getLastRequestedPermission().requestCode;

        grantStorage();
        ledger.onRequestPermissionsResult(request, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(lines(only("AccountStatementFor_Sunita_", ".csv")).contains("\"1\",\"12/02/2024\",\"Goods\",\"\",\"700\""));
    }

    /**
     * The classic ledger charges 10 each for CSV and screenshot (25 to 15 to 5), but its PDF is
     * free. With 5 coins left, the next CSV is refused.
     */
    @Test
    public void classicLedgerSharesPdfFreeAndChargesForCsvAndScreenshot() throws Exception {
        MainActivity home = homeWithCoins(25);
        raviAndSunita();
        // Switching lite mode off in firm settings makes accounts open in the classic ledger.
        click(firmSettings(home), R.id.switchLiteMode);
        Main2Activity ledger = classicLedger(home, "Ravi");
        grantStorage();

        shadowOf(ledger).clickMenuItem(R.id.ExportCsvMenu);
        File csv = only("StatementFor_Ravi", ".csv");
        List<String> lines = lines(csv);
        assertEquals("\"A/c Statement for\",\"Ravi\"", lines.get(0));
        assertEquals("\"Balance\",\"1000\"", lines.get(2));
        assertEquals("\"3\",\"10 February 2024\",\"Bill No. 7\",\"500\",\"\"", lines.get(7));
        assertEquals("\"\",\"\",\"Total\",\"1500\",\"500\"", lines.get(lines.size() - 1));
        assertShared(ledger, csv);
        assertEquals(15, coins());

        shadowOf(ledger).clickMenuItem(R.id.ShareMenu);
        assertShared(ledger, only("", ".jpg"));
        assertEquals(5, coins());

        shadowOf(ledger).clickMenuItem(R.id.ExportPdfMenu);
        File pdf = only("", "_Ravi_Transactions.pdf");
        // The PDF is compared with a render of the scroll view's content.
        assertPdfOfView(pdf, ((ScrollView) ledger.findViewById(R.id.ScrollViewTable)).getChildAt(0));
        assertShared(ledger, pdf);
        assertEquals(5, coins());

        shadowOf(ledger).clickMenuItem(R.id.ExportCsvMenu);
        assertEquals("Your Coin Balance is Low!", toast());
        assertEquals(RewardsActivity.class.getName(), shadowOf(ledger).getNextStartedActivity().getComponent().getClassName());
    }

    /** The one file in the app's folder whose name has this start and end. */
    private static File only(String start, String end) {
        File found = null;
        File[] files = folder().listFiles();
        // listFiles returns null for a missing folder, which is treated as holding no files.
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().startsWith(start) && file.getName().endsWith(end)) {
                // A second match fails at once, so a leftover file from an earlier export in the
                // same test is caught.
                assertNull("two files " + start, found);
                found = file;
            }
        }
        // An empty file counts as not written.
        assertTrue("no file " + start + "*" + end, found != null && found.length() > 0);
        return found;
    }

    /** The chooser the app opened sends the file through the app's FileProvider. */
    private static void assertShared(Activity from, File file) {
        // The next started activity must be the chooser, and the ACTION_SEND it wraps is checked
        // by assertSend.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSend(chooser.getParcelableExtra(Intent.EXTRA_INTENT), file);
    }

    private static void assertSend(Intent send, File file) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.FenbeTor.user.EasyAccounts.fileprovider", stream.getAuthority());
        // The content path must end with the EasyAccounts folder and the file name, so the
        // provider maps the same file the app wrote.
        assertTrue(stream.getPath(), stream.getPath().endsWith("/EasyAccounts/" + file.getName()));
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Reads the file as UTF-8 lines with their line terminators stripped.
     */
    private static List<String> lines(File file) throws Exception {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }
}
