package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24 creditors, debtors and nil-balance lists, J25 custom groups. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Before
    public void storageRootsOfThisTest() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void creditorsDebtorsAndNilListsWithTotalsAndPdfForTenCoins() throws Exception {
        MainActivity home = home();
        ledger();
        click(home, R.id.btnByGroups);
        ByGroupsActivity groups = next(home, ByGroupsActivity.class);

        AcListByGroupsActivity creditors = list(groups, R.id.btnCreditors);
        assertEquals("List Of All Creditors", text(creditors, R.id.tvLabelForGroupAcByGroupList));
        assertEquals(Arrays.asList("Asha | 700 | 700", "Total | 0 | 700 | 0"), rows(creditors.findViewById(R.id.LvAllAcForGroup)));
        assertEquals("Total No. Of Accounts : 1", text(creditors, R.id.tvLabelForTotalAccountsByGroupList));
        AcListByGroupsActivity nil = list(groups, R.id.btnNills);
        assertEquals(Arrays.asList("Mohan | 0 | 0", "Total | 0 | 0 | 0"), rows(nil.findViewById(R.id.LvAllAcForGroup)));

        AcListByGroupsActivity debtors = list(groups, R.id.btnDebtors);
        ListView list = debtors.findViewById(R.id.LvAllAcForGroup);
        assertEquals(Arrays.asList("Gita | -50 | 50", "Ravi | -150 | 150", "Total | 0 | 0 | 200"), rows(list));
        tap(list, 1);
        Intent ledger = shadowOf(debtors).getNextStartedActivity();
        assertEquals(Main2LiteActivity.class.getName(), ledger.getComponent().getClassName());
        assertEquals("Ravi", ledger.getStringExtra("Name"));

        storageGranted();
        pdfButton(debtors);
        String pdf = pdfText(shared(debtors, "CreditorsDebtorsReport_"));
        assertTrue(pdf, pdf.contains("Report Type : List Of All Debtors") && pdf.contains("1.) Gita 50") && pdf.contains("2.) Ravi 150"));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = ?", "390"));
    }

    @Test
    public void listPdfIsRefusedWithFewerThanTenCoins() throws Exception {
        MainActivity home = homeWithCoins(5);
        ledger();
        click(home, R.id.btnByGroups);
        AcListByGroupsActivity debtors = list(next(home, ByGroupsActivity.class), R.id.btnDebtors);
        storageGranted();
        pdfButton(debtors);
        assertEquals("Your Coin Balance is Low!", toast());
        assertEquals(RewardsActivity.class.getName(), shadowOf(debtors).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "EasyAccounts").exists());
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = ?", "5"));
    }

    @Test
    public void customGroupCreatedFilledTrimmedRenamedAndReported() throws Exception {
        MainActivity home = home();
        ledger();
        click(home, R.id.btnByGroups);
        ByGroupsActivity groups = next(home, ByGroupsActivity.class);
        click(groups, R.id.btnCreateNewGroup);
        CreateGroupActivity create = next(groups, CreateGroupActivity.class);
        click(create, R.id.btnSubmitNewGroup);
        assertEquals("Group Name Can not be empty!", toast());
        type(create, R.id.etNewGroupName, " Pune Traders ");
        click(create, R.id.btnSubmitNewGroup);
        assertEquals("New Group Created!!", toast());
        CustomGroupListActivity all = next(create, CustomGroupListActivity.class);
        assertEquals(Arrays.asList("Pune Traders"), rows(all.findViewById(R.id.LvAllGroups)));

        tap(all.findViewById(R.id.LvAllGroups), 0);
        GroupDetailActivity detail = next(all, GroupDetailActivity.class);
        assertEquals("Pune Traders", text(detail, R.id.tvLabelForGroupByCustomGroupDetail));
        click(detail, R.id.btnAddToCustomGroup);
        AddAcToGroupActivity add = next(detail, AddAcToGroupActivity.class);
        click(add, R.id.btnAddToGroupSubmit);
        assertEquals("No Account selected to Add to Group!", toast());
        ListView accounts = add.findViewById(R.id.lvAccountListAddToGroup);
        assertEquals(Arrays.asList("Asha", "Gita", "Mohan", "Ravi"), rows(accounts));
        tap(accounts, 0);
        tap(accounts, 1);
        tap(accounts, 3);
        click(add, R.id.btnAddToGroupSubmit);
        assertEquals("Accounts Added to Group!", toast());
        detail = next(add, GroupDetailActivity.class);
        ListView members = detail.findViewById(R.id.LvAllAcForCustomGroup);
        assertEquals(Arrays.asList("Asha | 700 | 700", "Gita | -50 | 50", "Ravi | -150 | 150", "Total | 0 | 700 | 200"), rows(members));
        assertEquals("Total No. Of Accounts : 3", text(detail, R.id.tvLabelForTotalAccountsByCustomGroupDetail));

        click(detail, R.id.btnRemoveFromCustomGroup);
        assertEquals("No Account Selected!!", toast());
        tap(members, 1);
        click(detail, R.id.btnRemoveFromCustomGroup);
        assertEquals("Selected Accounts Remmoved From Group!", toast());
        assertEquals(Arrays.asList("Asha | 700 | 700", "Ravi | -150 | 150", "Total | 0 | 700 | 150"),
                rows(detail.findViewById(R.id.LvAllAcForCustomGroup)));
        assertEquals(0, count("SELECT * FROM AccountGroupMapping WHERE AccountName = ?", "Gita"));

        click(detail, R.id.btnManageGroupDetail);
        ManageGroupActivity manage = next(detail, ManageGroupActivity.class);
        assertEquals("Pune Traders", text(manage, R.id.etGroupNameManageGroup));
        type(manage, R.id.etGroupNameManageGroup, "Pune Buyers");
        click(manage, R.id.btnUpdateGroupNameManageGroup);
        assertEquals("Group Name Updated!", toast());
        assertEquals(Arrays.asList("Pune Buyers"), rows(next(manage, CustomGroupListActivity.class).findViewById(R.id.LvAllGroups)));

        click(detail, R.id.btnGroupTransactionGroupDetail);
        GroupTransactionsActivity report = next(detail, GroupTransactionsActivity.class);
        assertEquals(Arrays.asList("Opening Balance | 0", "05/01/2024 | Asha\nRent | 500 | 500", "10/01/2024 | Ravi\nLoan | 150 | 350",
                "20/01/2024 | Asha\nCash paid | 200 | 150", "03/02/2024 | Asha\nSale | 400 | 550", "Total | 900 | 350"),
                rows(report.findViewById(R.id.lvGroupTransactions)));
        storageGranted();
        click(report, R.id.btnPDFGroupTransactions);
        String pdf = pdfText(shared(report, "CustomReport_"));
        assertTrue(pdf, pdf.contains("For : Pune Traders") && pdf.contains("Closing Balance : 550")
                && pdf.contains("Difference Excluding Op.Balance : 550"));
    }

    @Test
    public void groupNamesMustDifferAndAnEmptyGroupHasNoTransactions() throws Exception {
        MainActivity home = home();
        ledger();
        click(home, R.id.btnByGroups);
        ByGroupsActivity groups = next(home, ByGroupsActivity.class);
        CustomGroupListActivity all = newGroup(groups, "Pune Traders");
        click(all, R.id.btnCreateNewGroupCustomGroup);
        CreateGroupActivity create = next(all, CreateGroupActivity.class);
        type(create, R.id.etNewGroupName, "Pune Traders");
        click(create, R.id.btnSubmitNewGroup);
        assertEquals("Group with this Name Already exists!", toast());
        type(create, R.id.etNewGroupName, "Nashik");
        click(create, R.id.btnSubmitNewGroup);
        all = next(create, CustomGroupListActivity.class);
        assertEquals(Arrays.asList("Pune Traders", "Nashik"), rows(all.findViewById(R.id.LvAllGroups)));

        tap(all.findViewById(R.id.LvAllGroups), 1);
        GroupDetailActivity nashik = next(all, GroupDetailActivity.class);
        assertEquals(0, ((ListView) nashik.findViewById(R.id.LvAllAcForCustomGroup)).getAdapter().getCount());
        click(nashik, R.id.btnManageGroupDetail);
        ManageGroupActivity manage = next(nashik, ManageGroupActivity.class);
        type(manage, R.id.etGroupNameManageGroup, "Pune Traders");
        click(manage, R.id.btnUpdateGroupNameManageGroup);
        assertEquals("Group with this Name Already exists!", toast());
        type(manage, R.id.etGroupNameManageGroup, " ");
        click(manage, R.id.btnUpdateGroupNameManageGroup);
        assertEquals("Group Name Can not be Empty!", toast());
        assertEquals(1, count("SELECT * FROM Groups WHERE GroupName = ?", "Nashik"));

        click(manage, R.id.btnGroupTransactionManageGroup);
        GroupTransactionsActivity report = next(manage, GroupTransactionsActivity.class);
        assertEquals("No Transactions Found.", toast());
        storageGranted();
        click(report, R.id.btnPDFGroupTransactions);
        assertEquals("No Data to export!", toast());
        assertNull(shadowOf(report).getNextStartedActivity());

        click(report, R.id.btnChooseAccountGroupTransactions);
        choose("All Groups");
        click(report, R.id.btnSearchGroupTransactions);
        assertEquals("All Groups", text(report, R.id.tvAccountNameGroupTransactions));
        assertEquals(9, ((ListView) report.findViewById(R.id.lvGroupTransactions)).getAdapter().getCount());
    }

    // --- setup and reading helpers ---

    private static void ledger() throws Exception {
        account("Asha", "Pune");
        account("Ravi", "Pune");
        account("Gita", "Pune");
        account("Mohan", "Nashik");
        entry("Asha", 500, "05/01/2024", 1, "Rent");
        entry("Ravi", 150, "10/01/2024", 2, "Loan");
        entry("Gita", 50, "15/01/2024", 2, "Tea");
        entry("Asha", 200, "20/01/2024", 2, "Cash paid");
        entry("Asha", 400, "03/02/2024", 1, "Sale");
        entry("Mohan", 400, "12/02/2024", 1, "Advance");
        entry("Mohan", 400, "15/02/2024", 2, "Returned");
    }

    private static AcListByGroupsActivity list(ByGroupsActivity groups, int button) {
        click(groups, button);
        return next(groups, AcListByGroupsActivity.class);
    }

    private static void pdfButton(AcListByGroupsActivity list) {
        click(list, R.id.btnPDFALlDebtors);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static CustomGroupListActivity newGroup(ByGroupsActivity groups, String name) {
        click(groups, R.id.btnCreateNewGroup);
        CreateGroupActivity create = next(groups, CreateGroupActivity.class);
        type(create, R.id.etNewGroupName, name);
        click(create, R.id.btnSubmitNewGroup);
        return next(create, CustomGroupListActivity.class);
    }

    private static void account(String name, String location) {
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
        db.execSQL("INSERT INTO Customers (Username,Gov,PhoneNumber) VALUES(?,?,?);", new Object[]{name, location, "9812345678"});
        db.close();
    }

    private static void entry(String name, int amount, String date, int crDr, String comment) throws Exception {
        long day = new SimpleDateFormat("dd/MM/yyyy").parse(date).getTime();
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Id INTEGER PRIMARY KEY, Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
        db.execSQL("INSERT INTO CreditDebitMoney (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES(?,?,?,?,?,?);",
                new Object[]{name, amount, day, crDr, comment, day + 36000000L});
        db.close();
    }

    private static void storageGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(line(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static String line(View row) {
        if (row instanceof TextView) {
            return ((TextView) row).getText().toString();
        }
        List<String> parts = new ArrayList<>();
        for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
            String part = line(((ViewGroup) row).getChildAt(i));
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return String.join(" | ", parts);
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void choose(String item) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(item)) {
                tap(items, i);
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    /** The file the screen shared last, checked to be the one it wrote under EasyAccounts. */
    private static File shared(Activity screen, String prefix) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(new File(Environment.getExternalStorageDirectory(), "EasyAccounts"), stream.getLastPathSegment());
        assertTrue(file.getName(), file.getName().startsWith(prefix) && file.isFile());
        return file;
    }

    private static String pdfText(File file) throws Exception {
        PdfReader reader = new PdfReader(file.getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        return text.toString();
    }
}
