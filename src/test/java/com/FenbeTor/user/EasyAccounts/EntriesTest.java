/*
 * Exercises money entry under Robolectric on two screens: the ledger's credit/debit screen and the
 * general entry screen reached from the accounts list. The credit/debit tests cover the calculator
 * round trip, contra mirroring and the text-message prompt. Each test builds its own accounts and
 * coin balance and moves between screens through the next-activity helper. It then checks both
 * what is shown and the CreditDebitMoney rows written, where CrDr is 1 for credit and 2 for debit.
 * The refusal tests show that field validation runs before the coin check, and that a user with no
 * coins is sent to the rewards screen with nothing saved.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Credit and debit from the ledger, with the calculator, and the general entry. */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {

    @Test
    public void creditAndDebitAreRecordedFromTheLedgerOnceThroughTheCalculator() {
        // Starts with 20 coins. Three saved entries leave 17, so each entry costs one coin.
        MainActivity home = homeWithCoins(20);
        account("Ravi", "Pune", "9800000001");
        account("Sunita", "Nashik", "9800000002");
        Main2LiteActivity ledger = ledger(home, "Ravi");

        click(ledger, R.id.fab);
        CreditMoney entry = next(ledger, CreditMoney.class);
        assertEquals("Ravi", text(entry, R.id.textView2));
        type(entry, R.id.editTextAmount, "250");
        type(entry, R.id.TvComment, "Cash Received");
        // The entry screen shows the picked date unpadded (10/2/2024), while the ledger row below
        // shows it padded.
        pickDate(entry, R.id.btnSetDate, 2024, 2, 10);
        assertEquals("10/2/2024", text(entry, R.id.EtDate));
        click(entry, R.id.btnCreditMoney);
        ledger = next(entry, Main2LiteActivity.class);
        // A ledger row reads date, comment, credit, debit and running balance; the debit column
        // stays empty for a credit.
        assertEquals("10/02/2024|Cash Received|250||250", row(ledger, 0));

        click(ledger, R.id.fab);
        entry = next(ledger, CreditMoney.class);
        type(entry, R.id.editTextAmount, "100");
        type(entry, R.id.TvComment, "Cash Paid");
        click(entry, R.id.btnDebitMoney);
        ledger = next(entry, Main2LiteActivity.class);
        // The 250 credit less the 100 debit gives 150.
        assertEquals("Closing Balance : 150", text(ledger, R.id.tvMain2BalanceInfo));

        click(ledger, R.id.fab);
        entry = next(ledger, CreditMoney.class);
        type(entry, R.id.TvComment, "Bill No. 9");
        // The comment typed before the calculator opens must survive the round trip, as the later
        // assertion on TvComment checks.
        click(entry, R.id.ibOpenCalcCreditMoney);
        CalculatorActivity calculator = next(entry, CalculatorActivity.class);
        // The keys 1, 2, +, 3, = give 12+3 = 15.
        for (int key : new int[]{R.id.buttonOne, R.id.buttonTwo, R.id.buttonAdd, R.id.buttonThree, R.id.buttonEqual}) {
            click(calculator, key);
        }
        assertEquals("12+3 = 15", text(calculator, R.id.infoTextView));
        // Attaching the calculation appends it to the comment. The saved comment therefore starts
        // with "Bill No. 9" and ends with "12+3 = 15", which the LIKE pattern matches.
        click(calculator, R.id.cbAttachCalculation);
        click(calculator, R.id.buttonAddToTransaction);
        entry = next(calculator, CreditMoney.class);
        assertEquals("15", text(entry, R.id.editTextAmount));
        assertEquals("Bill No. 9", text(entry, R.id.TvComment));
        click(entry, R.id.btnCreditMoney);
        ledger = next(entry, Main2LiteActivity.class);

        // 150 + 15 = 165.
        assertEquals("Closing Balance : 165", text(ledger, R.id.tvMain2BalanceInfo));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = 'Ravi' AND Amount = 15 AND CrDr = 1 AND Comment LIKE 'Bill No. 9%12+3 = 15'"));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = 'Ravi' AND Amount = 100 AND CrDr = 2"));
        assertEquals(17, coins());
    }

    @Test
    public void creditMoneyRefusesAnEmptyFieldAndAUserShortOfCoins() {
        MainActivity home = homeWithCoins(0);
        account("Ravi", "Pune", "9800000001");
        Main2LiteActivity ledger = ledger(home, "Ravi");
        click(ledger, R.id.fab);
        CreditMoney entry = next(ledger, CreditMoney.class);

        // An amount alone fails validation. The message shows in a text view rather than a toast,
        // and no screen is started.
        type(entry, R.id.editTextAmount, "250");
        click(entry, R.id.btnCreditMoney);
        assertEquals("All Fields are required.", text(entry, R.id.FlagValidation));
        assertNull(shadowOf(entry).getNextStartedActivity());

        type(entry, R.id.TvComment, "Cash Received");
        // With both fields filled, the zero coin balance is what stops the debit: a toast, the
        // rewards screen, no row saved and coins still 0.
        click(entry, R.id.btnDebitMoney);
        assertEquals("Your Coin Balance is Low!", toast());
        Intent rewards = shadowOf(entry).getNextStartedActivity();
        assertEquals(RewardsActivity.class.getName(), rewards.getComponent().getClassName());
        assertEquals(0, count("SELECT * FROM CreditDebitMoney"));
        assertEquals(0, coins());
    }

    @Test
    public void creditMoneyMirrorsTheEntryOnAContraAccount() {
        MainActivity home = home();
        account("Ravi", "Pune", "9800000001");
        account("Sunita", "Nashik", "9800000002");
        account("Suresh", "Nashik", "9800000003");
        Main2LiteActivity ledger = ledger(home, "Ravi");
        click(ledger, R.id.fab);
        CreditMoney entry = next(ledger, CreditMoney.class);

        type(entry, R.id.editTextAmount, "300");
        type(entry, R.id.TvComment, "Loan");
        // The contra name is found by prefix. "Sun" picks Sunita and not Suresh, and "Sunx"
        // matches nothing and clears the field.
        type(entry, R.id.etTypeContraAccountName, "Sun");
        assertEquals("Sunita", text(entry, R.id.etContraAccountNameCreditMoney));
        type(entry, R.id.etTypeContraAccountName, "Sunx");
        assertEquals("", text(entry, R.id.etContraAccountNameCreditMoney));
        type(entry, R.id.etTypeContraAccountName, "Sun");
        // The contra amount is filled from the main amount (300) and can be changed; the mirror
        // row uses the changed 280.
        assertEquals("300", text(entry, R.id.etContraAmountCreditMoney));
        type(entry, R.id.etContraAmountCreditMoney, "280");
        click(entry, R.id.btnDebitMoney);

        // The debit on Ravi is mirrored as a credit on Sunita, and each comment gets the other
        // account's name after a slash.
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = 'Ravi' AND Amount = 300 AND CrDr = 2 AND Comment = 'Loan/Sunita'"));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = 'Sunita' AND Amount = 280 AND CrDr = 1 AND Comment = 'Loan/Ravi'"));
    }

    @Test
    public void withTextMessagesOnTheLedgerOffersTheEntryAndNewBalanceAsAText() {
        MainActivity home = home();
        account("Ravi", "Pune", "9800000001");
        // Turning on the SMS switch in firm settings makes a save ask before texting.
        click(firmSettings(home), R.id.switchSMS);
        Main2LiteActivity ledger = ledger(home, "Ravi");
        click(ledger, R.id.fab);
        CreditMoney entry = next(ledger, CreditMoney.class);
        type(entry, R.id.editTextAmount, "250");
        type(entry, R.id.TvComment, "Cash Received");
        click(entry, R.id.btnCreditMoney);
        ledger = next(entry, Main2LiteActivity.class);

        TextView ask = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Do you want to send text message for this transaction?", ask.getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The started intent wraps the SENDTO intent in EXTRA_INTENT, addressed to the phone
        // number given when the account was created.
        Intent text = shadowOf(ledger).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("smsto:9800000001", text.getDataString());
        String body = text.getStringExtra("sms_body");
        assertTrue(body, body.contains("New Transaction Added of Amount 250/- Cr for Date "));
        // The body ends with the new closing balance, 250 after this first entry.
        assertTrue(body, body.endsWith("Your closing balance is now 250 \nThanks!!"));
    }

    @Test
    public void generalEntryIsRecordedWithAndWithoutAContraAccount() {
        MainActivity home = homeWithCoins(20);
        account("Ravi", "Pune", "9800000001");
        account("Sunita", "Nashik", "9800000002");
        click(home, R.id.buttonAccounts);
        DisplayMessageActivity accounts = next(home, DisplayMessageActivity.class);
        click(accounts, R.id.btnAddNewTransaction);
        // This screen is reached from the accounts list rather than from a ledger, so the account
        // is chosen by typing its name.
        GeneralTransactionActivity general = next(accounts, GeneralTransactionActivity.class);

        type(general, R.id.etTypeAccountNameGenTransaction, "Rav");
        assertEquals("Ravi", text(general, R.id.etDisAccountGenTransaction));
        // Choosing the account shows its balance: 0 before any entry and 400 after the credit.
        assertEquals("Balance Of Ravi : 0", text(general, R.id.tvBalanceAcGenTransaction));
        type(general, R.id.etAmountGenTransaction, "400");
        type(general, R.id.etCommentsGenTransaction, "Cash Received");
        click(general, R.id.btnCrGenTransaction);
        assertEquals("Transaction Added!", toast());
        assertEquals("Balance Of Ravi : 400", text(general, R.id.tvBalanceAcGenTransaction));

        // This screen's date field shows the picked date padded, as 05/03/2024.
        pickDate(general, R.id.etDateGenTransaction, 2024, 3, 5);
        assertEquals("05/03/2024", text(general, R.id.etDateGenTransaction));
        click(general, R.id.switchContraGenTransaction);
        type(general, R.id.etTypeContraAccountNameGenTransaction, "Sun");
        // As on the credit screen, an unmatched contra prefix clears the chosen contra account;
        // typing "Sun" again restores Sunita.
        type(general, R.id.etTypeContraAccountNameGenTransaction, "Sunx");
        assertEquals("", text(general, R.id.etDisContraAcGenTransaction));
        type(general, R.id.etTypeContraAccountNameGenTransaction, "Sun");
        type(general, R.id.etAmountGenTransaction, "150");
        type(general, R.id.etCommentsGenTransaction, "Transfer");
        click(general, R.id.btnDrGenTransaction);
        // Ravi's 400 less the 150 debit is 250, and Sunita gets the mirrored 150 credit.
        assertEquals("Balance Of Ravi : 250", text(general, R.id.tvBalanceAcGenTransaction));
        assertEquals("Balance Of Sunita : 150", text(general, R.id.tvBalanceContraAcGenTransaction));

        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = 'Ravi' AND Amount = 400 AND CrDr = 1 AND Comment = 'Cash Received'"));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = 'Ravi' AND Amount = 150 AND CrDr = 2 AND Comment = 'Transfer/Sunita'"));
        assertEquals(1, count("SELECT * FROM CreditDebitMoney WHERE Username = 'Sunita' AND Amount = 150 AND CrDr = 1 AND Comment = 'Transfer/Ravi'"));
        // Two saves from 20 coins leave 18, so a contra pair costs one coin, the same as a single
        // entry.
        assertEquals(18, coins());
    }

    @Test
    public void generalEntryRefusesMissingFieldsTheSameContraAndAUserShortOfCoins() {
        MainActivity home = homeWithCoins(0);
        account("Ravi", "Pune", "9800000001");
        click(home, R.id.buttonAccounts);
        DisplayMessageActivity accounts = next(home, DisplayMessageActivity.class);
        click(accounts, R.id.btnAddNewTransaction);
        GeneralTransactionActivity general = next(accounts, GeneralTransactionActivity.class);

        // The checks run in order: account name, then comments (with an amount already given),
        // then contra, then coins. Each step below fills just enough to reach the next check.
        click(general, R.id.btnCrGenTransaction);
        assertEquals("Account Name can not be Empty!", toast());
        type(general, R.id.etTypeAccountNameGenTransaction, "Ravi");
        // An exact match followed by an unmatched name leaves no account chosen.
        type(general, R.id.etTypeAccountNameGenTransaction, "Ravix");
        click(general, R.id.btnDrGenTransaction);
        assertEquals("Account Name can not be Empty!", toast());
        type(general, R.id.etTypeAccountNameGenTransaction, "Ravi");
        type(general, R.id.etAmountGenTransaction, "90");
        click(general, R.id.btnDrGenTransaction);
        assertEquals("Comments can not be empty!", toast());

        type(general, R.id.etCommentsGenTransaction, "Tea");
        click(general, R.id.switchContraGenTransaction);
        // "Ra" resolves to Ravi, the main account itself, so the contra is refused.
        type(general, R.id.etTypeContraAccountNameGenTransaction, "Ra");
        click(general, R.id.btnDrGenTransaction);
        assertEquals("Contra Ac can not be same!", toast());

        // Switching contra off removes that check, leaving only the empty coin balance to refuse
        // the entry.
        click(general, R.id.switchContraGenTransaction);
        click(general, R.id.btnDrGenTransaction);
        assertEquals("Your Coin Balance is Low!", toast());
        assertEquals(RewardsActivity.class.getName(), shadowOf(general).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, count("SELECT * FROM CreditDebitMoney"));
    }
}
