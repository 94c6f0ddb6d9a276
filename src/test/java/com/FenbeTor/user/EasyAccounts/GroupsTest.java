/*
 * Checks the group screens under Robolectric on a seeded ledger of four accounts. It covers the
 * creditor, debtor and nil-balance lists with their PDF report and ten-coin charge. It also covers
 * custom groups through creation, adding and removing members, renaming, and the group transaction
 * report with its PDF and CSV exports. The seeded balances are Asha 700 credit, Ravi 150 and Gita
 * 50 debit, and Mohan 0, and most expected numbers follow from them. Helpers at the end seed the
 * ledger, open a list, press the PDF button and create a group, each returning the next screen so
 * tests can chain them.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creditors, debtors and nil-balance lists, and custom groups. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Test
    public void creditorsDebtorsAndNilListsWithTotalsAndPdfForTenCoins() throws Exception {
        // Only the PDF below changes the coins, leaving 390.
        MainActivity home = home();
        seed();
        click(home, R.id.btnByGroups);
        ByGroupsActivity groups = next(home, ByGroupsActivity.class);

        AcListByGroupsActivity creditors = list(groups, R.id.btnCreditors);
        assertEquals("List Of All Creditors", text(creditors, R.id.tvLabelForGroupAcByGroupList));
        // Rows read name, signed balance and absolute balance. The total row's last two figures
        // are the summed creditor and debtor balances, 700 and 0 here.
        assertEquals(Arrays.asList("Asha | 700 | 700", "Total | 0 | 700 | 0"), rows(creditors.findViewById(R.id.LvAllAcForGroup)));
        assertEquals("Total No. Of Accounts : 1", text(creditors, R.id.tvLabelForTotalAccountsByGroupList));
        AcListByGroupsActivity nil = list(groups, R.id.btnNills);
        // Mohan's 400 credit and 400 debit net to zero, so he is the only nil-balance account.
        assertEquals(Arrays.asList("Mohan | 0 | 0", "Total | 0 | 0 | 0"), rows(nil.findViewById(R.id.LvAllAcForGroup)));

        AcListByGroupsActivity debtors = list(groups, R.id.btnDebtors);
        ListView list = debtors.findViewById(R.id.LvAllAcForGroup);
        // Debtors are listed by name, so index 1 is Ravi, and tapping him opens his ledger with
        // his name as the Name extra. The debtor total is 50+150 = 200.
        assertEquals(Arrays.asList("Gita | -50 | 50", "Ravi | -150 | 150", "Total | 0 | 0 | 200"), rows(list));
        tap(list, 1);
        Intent ledger = shadowOf(debtors).getNextStartedActivity();
        assertEquals(Main2LiteActivity.class.getName(), ledger.getComponent().getClassName());
        assertEquals("Ravi", ledger.getStringExtra("Name"));

        grantStorage();
        // The PDF numbers debtors from 1 and shows their absolute balances.
        pdfButton(debtors);
        String pdf = pdfText(shared(debtors, "CreditorsDebtorsReport_"));
        assertTrue(pdf, pdf.contains("Report Type : List Of All Debtors") && pdf.contains("1.) Gita 50") && pdf.contains("2.) Ravi 150"));
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = ?", "390"));
    }

    @Test
    public void listPdfIsRefusedWithFewerThanTenCoins() throws Exception {
        MainActivity home = homeWithCoins(5);
        seed();
        click(home, R.id.btnByGroups);
        // Five coins is below the ten the list PDF costs.
        AcListByGroupsActivity debtors = list(next(home, ByGroupsActivity.class), R.id.btnDebtors);
        grantStorage();
        pdfButton(debtors);
        assertEquals("Your Coin Balance is Low!", toast());
        assertEquals(RewardsActivity.class.getName(), shadowOf(debtors).getNextStartedActivity().getComponent().getClassName());
        // The refusal comes before any file is written, so the report folder is never created and
        // the balance stays at 5.
        assertFalse(folder().exists());
        assertEquals(1, count("SELECT * FROM RewardUser WHERE RewardBalance = ?", "5"));
    }

    @Test
    public void customGroupCreatedFilledTrimmedRenamedAndReported() throws Exception {
        MainActivity home = home();
        seed();
        click(home, R.id.btnByGroups);
        ByGroupsActivity groups = next(home, ByGroupsActivity.class);
        click(groups, R.id.btnCreateNewGroup);
        CreateGroupActivity create = next(groups, CreateGroupActivity.class);
        click(create, R.id.btnSubmitNewGroup);
        assertEquals("Group Name Can not be empty!", toast());
        // The padded name is stored trimmed, as the group list shows.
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
        // Accounts are offered by name, so taps 0, 1 and 3 select Asha, Gita and Ravi and leave
        // Mohan out.
        assertEquals(Arrays.asList("Asha", "Gita", "Mohan", "Ravi"), rows(accounts));
        tap(accounts, 0);
        tap(accounts, 1);
        tap(accounts, 3);
        click(add, R.id.btnAddToGroupSubmit);
        assertEquals("Accounts Added to Group!", toast());
        detail = next(add, GroupDetailActivity.class);
        ListView members = detail.findViewById(R.id.LvAllAcForCustomGroup);
        // Group totals sum only the members' balances: 700 credit and 50+150 = 200 debit.
        assertEquals(Arrays.asList("Asha | 700 | 700", "Gita | -50 | 50", "Ravi | -150 | 150", "Total | 0 | 700 | 200"), rows(members));
        assertEquals("Total No. Of Accounts : 3", text(detail, R.id.tvLabelForTotalAccountsByCustomGroupDetail));

        click(detail, R.id.btnRemoveFromCustomGroup);
        assertEquals("No Account Selected!!", toast());
        // Index 1 is Gita. Removing her drops the debit total to 150 and deletes her mapping row.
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
        // Only member entries appear, in date order, each with one amount and a running balance.
        // It starts at 500, goes to 350 after Ravi's 150 loan, 150 after the 200 paid, and 550
        // after the 400 sale; Gita's removed Tea entry is absent.
        assertEquals(Arrays.asList("Opening Balance | 0", "05/01/2024 | Asha\nRent | 500 | 500", "10/01/2024 | Ravi\nLoan | 150 | 350",
                "20/01/2024 | Asha\nCash paid | 200 | 150", "03/02/2024 | Asha\nSale | 400 | 550", "Total | 900 | 350"),
                rows(report.findViewById(R.id.lvGroupTransactions)));
        grantStorage();
        click(report, R.id.btnPDFGroupTransactions);
        String pdf = pdfText(shared(report, "CustomReport_"));
        // With an opening balance of 0, the closing balance and the difference excluding it are
        // both 550.
        assertTrue(pdf, pdf.contains("For : Pune Traders") && pdf.contains("Closing Balance : 550")
                && pdf.contains("Difference Excluding Op.Balance : 550"));
    }

    @Test
    public void groupNamesMustDifferAndAnEmptyGroupHasNoTransactions() throws Exception {
        MainActivity home = home();
        seed();
        click(home, R.id.btnByGroups);
        ByGroupsActivity groups = next(home, ByGroupsActivity.class);
        CustomGroupListActivity all = newGroup(groups, "Pune Traders");
        click(all, R.id.btnCreateNewGroupCustomGroup);
        CreateGroupActivity create = next(all, CreateGroupActivity.class);
        // A second group with an existing name is refused, and the create screen stays open for
        // another try.
        type(create, R.id.etNewGroupName, "Pune Traders");
        click(create, R.id.btnSubmitNewGroup);
        assertEquals("Group with this Name Already exists!", toast());
        type(create, R.id.etNewGroupName, "Nashik");
        click(create, R.id.btnSubmitNewGroup);
        all = next(create, CustomGroupListActivity.class);
        // Groups are listed in creation order, not by name.
        assertEquals(Arrays.asList("Pune Traders", "Nashik"), rows(all.findViewById(R.id.LvAllGroups)));

        tap(all.findViewById(R.id.LvAllGroups), 1);
        GroupDetailActivity nashik = next(all, GroupDetailActivity.class);
        // A new group has no members, so its list adapter is empty.
        assertEquals(0, ((ListView) nashik.findViewById(R.id.LvAllAcForCustomGroup)).getAdapter().getCount());
        click(nashik, R.id.btnManageGroupDetail);
        ManageGroupActivity manage = next(nashik, ManageGroupActivity.class);
        type(manage, R.id.etGroupNameManageGroup, "Pune Traders");
        click(manage, R.id.btnUpdateGroupNameManageGroup);
        assertEquals("Group with this Name Already exists!", toast());
        // A single space counts as an empty name. Neither failed rename changes the stored name,
        // so Nashik is still in Groups.
        type(manage, R.id.etGroupNameManageGroup, " ");
        click(manage, R.id.btnUpdateGroupNameManageGroup);
        assertEquals("Group Name Can not be Empty!", toast());
        assertEquals(1, count("SELECT * FROM Groups WHERE GroupName = ?", "Nashik"));

        click(manage, R.id.btnGroupTransactionManageGroup);
        GroupTransactionsActivity report = next(manage, GroupTransactionsActivity.class);
        // The empty group's report opens with a toast, and its PDF export is refused without
        // starting a share.
        assertEquals("No Transactions Found.", toast());
        grantStorage();
        click(report, R.id.btnPDFGroupTransactions);
        assertEquals("No Data to export!", toast());
        assertNull(shadowOf(report).getNextStartedActivity());

        click(report, R.id.btnChooseAccountGroupTransactions);
        // "All Groups" covers every seeded entry: the opening row, seven entries and the total row
        // make nine.
        choose("All Groups");
        click(report, R.id.btnSearchGroupTransactions);
        assertEquals("All Groups", text(report, R.id.tvAccountNameGroupTransactions));
        assertEquals(9, ((ListView) report.findViewById(R.id.lvGroupTransactions)).getAdapter().getCount());

        // From 1 Feb, the opening balance is the net of earlier entries, 500-150-50-200 = 100. The
        // credit total of 900 counts that opening 100 plus the 400 sale and the 400 advance. The
        // debit total is the 400 return, so the closing balance is 500.
        pickDate(report, R.id.btnStartDateGroupTransactions, 2024, 2, 1);
        click(report, R.id.btnSearchGroupTransactions);
        List<String> shown = rows(report.findViewById(R.id.lvGroupTransactions));
        assertEquals("Opening Balance | 100", shown.get(0));
        assertEquals("Total | 900 | 400", last(shown));
        click(report, R.id.btnPDFGroupTransactions);
        String pdf = pdfText(shared(report, "CustomReport_"));
        assertTrue(pdf, pdf.contains("\nTotal 900 400\n") && pdf.contains("Closing Balance : 500"));
    }

    @Test
    public void groupTransactionsExcelWritesTheShownRows() throws Exception {
        MainActivity home = home();
        seed();
        click(home, R.id.btnByGroups);
        CustomGroupListActivity all = newGroup(next(home, ByGroupsActivity.class), "Pune Traders");
        tap(all.findViewById(R.id.LvAllGroups), 0);
        GroupDetailActivity detail = next(all, GroupDetailActivity.class);
        click(detail, R.id.btnAddToCustomGroup);
        AddAcToGroupActivity add = next(detail, AddAcToGroupActivity.class);
        tap(add.findViewById(R.id.lvAccountListAddToGroup), 0);
        click(add, R.id.btnAddToGroupSubmit);
        detail = next(add, GroupDetailActivity.class);
        click(detail, R.id.btnGroupTransactionGroupDetail);
        GroupTransactionsActivity report = next(detail, GroupTransactionsActivity.class);
        grantStorage();
        click(report, R.id.btnExcelGroupTransactions);
        // With the default dates the CSV spans 01/01/2000 to 31/12/2099. Its numbering includes
        // the opening row, the total row leaves the balance blank, and with Asha alone the balance
        // runs 500, 300, 700.
        assertEquals(Arrays.asList("Custom Report For Pune Traders From 01/01/2000 To 31/12/2099", "", ",Date,Name,Detail,Credit,Debit,Balance",
                "1,01/01/2000,Opening Balance,,0,,", "2,05/01/2024,Asha,Rent,500,,500", "3,20/01/2024,Asha,Cash paid,,200,300",
                "4,03/02/2024,Asha,Sale,400,,700", ",,,Total,900,200,"), csv(shared(report, "CustomReport_")));
    }

    // --- setup and reading helpers ---

    private static void seed() {
        // Balances: Asha 500-200+400 = 700, Ravi -150, Gita -50, Mohan 400-400 = 0. The fourth
        // argument is 1 for credit and 2 for debit.
        account("Asha", "Pune", "9812345678");
        account("Ravi", "Pune", "9812345678");
        account("Gita", "Pune", "9812345678");
        account("Mohan", "Nashik", "9812345678");
        entry("Asha", 500, "05/01/2024", 1, "Rent");
        entry("Ravi", 150, "10/01/2024", 2, "Loan");
        entry("Gita", 50, "15/01/2024", 2, "Tea");
        entry("Asha", 200, "20/01/2024", 2, "Cash paid");
        entry("Asha", 400, "03/02/2024", 1, "Sale");
        entry("Mohan", 400, "12/02/2024", 1, "Advance");
        entry("Mohan", 400, "15/02/2024", 2, "Returned");
    }

    /**
     * Each click opens a fresh list screen, which is read back through the next-activity helper.
     */
    private static AcListByGroupsActivity list(ByGroupsActivity groups, int button) {
        click(groups, button);
        return next(groups, AcListByGroupsActivity.class);
    }

    private static void pdfButton(AcListByGroupsActivity list) {
        click(list, R.id.btnPDFALlDebtors);
        // The pause gives the PDF step time to finish before its file or toast is checked.
        idleFor(500);
    }

    /**
     * Expects the group list to follow creation, so the name must be new and non-blank.
     */
    private static CustomGroupListActivity newGroup(ByGroupsActivity groups, String name) {
        click(groups, R.id.btnCreateNewGroup);
        CreateGroupActivity create = next(groups, CreateGroupActivity.class);
        type(create, R.id.etNewGroupName, name);
        click(create, R.id.btnSubmitNewGroup);
        return next(create, CustomGroupListActivity.class);
    }
}
