/*
 * Runs a four-function calculator whose result can be carried into a credit transaction. onCreate
 * reads the customer name, date and comment passed in by the caller and routes every button to
 * onClick. Digit and dot presses only append text. Operator and equals presses call
 * computeCalculation, which folds the typed number into the running total valueOne using the
 * operator chosen before it and adds a line to the history view. The add-to-transaction button and
 * the back key both return to CreditMoney with the three incoming extras; the button also sends
 * the total as a whole number and, when the box is ticked, the history text.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;

public class CalculatorActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Operator codes stored in CURRENT_ACTION and compared there to choose which arithmetic step
     * computeCalculation applies.
     */
    private static final char ADDITION = '+';
    private static final char SUBTRACTION = '-';
    private static final char MULTIPLICATION = '*';
    private static final char DIVISION = '/';

    Button buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive,
            buttonSix, buttonSeven, buttonEight, buttonNine, buttonZero,
            buttonAdd, buttonMinus, buttonMultiply, buttonDivide, buttonClear,
    buttonDot, buttonEqual, buttonAddToTransaction;
    TextView textViewHistory, textViewInfo;
    EditText editTextCalculation;
    CheckBox checkBoxAttachCalculation;

    /**
     * Taken unchanged from the starting intent so they can be handed back to CreditMoney on either
     * exit path.
     */
    String CustomerName;
    String transactionDate;
    String transactionComment;

    /**
     * Running total and left operand. NaN means no first number has been entered yet, which makes
     * the next operator press parse the typed text into it instead of applying an operator.
     */
    private double valueOne = Double.NaN;
    /**
     * Right operand last parsed by computeCalculation, shown in the info and history lines after
     * the operator symbol.
     */
    private double valueTwo;


    /**
     * Shows at most two decimals without trailing zeros, so 10/3 displays as 3.33 while valueOne
     * keeps full precision.
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.##");
    /**
     * Operator waiting for its right operand; '0' means none is pending, and equals sets it back
     * to '0' after a successful step.
     */
    private char CURRENT_ACTION  ='0';
    /**
     * Set by computeCalculation when the typed text cannot be parsed, so that equals leaves the
     * info line and the pending operator untouched.
     */
    private boolean IsError = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);

        // passed data from previous activity
        Intent intent = getIntent();
        CustomerName = intent.getStringExtra("Name");
        transactionDate = intent.getStringExtra("transactionDate");
        transactionComment = intent.getStringExtra("transactionComment");

        //buttons
        buttonOne = (Button) findViewById(R.id.buttonOne);
        buttonTwo = (Button) findViewById(R.id.buttonTwo);
        buttonThree = (Button) findViewById(R.id.buttonThree);
        buttonFour = (Button) findViewById(R.id.buttonFour);
        buttonFive = (Button) findViewById(R.id.buttonFive);
        buttonSix = (Button) findViewById(R.id.buttonSix);
        buttonSeven = (Button) findViewById(R.id.buttonSeven);
        buttonEight = (Button) findViewById(R.id.buttonEight);
        buttonNine = (Button) findViewById(R.id.buttonNine);
        buttonZero = (Button) findViewById(R.id.buttonZero);
        buttonAdd = (Button) findViewById(R.id.buttonAdd);
        buttonMinus = (Button) findViewById(R.id.buttonSubtract);
        buttonMultiply = (Button) findViewById(R.id.buttonMultiply);
        buttonDivide = (Button) findViewById(R.id.buttonDivide);
        buttonDot = (Button) findViewById(R.id.buttonDot);
        buttonEqual = (Button) findViewById(R.id.buttonEqual);
        buttonClear = (Button) findViewById(R.id.buttonClear);
        textViewHistory = (TextView) findViewById(R.id.textviewCalculationHistory);
        buttonAddToTransaction = (Button) findViewById(R.id.buttonAddToTransaction);
        editTextCalculation = (EditText) findViewById(R.id.editTextCalculation);
        textViewInfo = (TextView) findViewById(R.id.infoTextView);
        checkBoxAttachCalculation = (CheckBox) findViewById(R.id.cbAttachCalculation);

        // user can scroll the calculation history text view

        textViewHistory.setMovementMethod(new ScrollingMovementMethod());



        // click listener
        buttonOne.setOnClickListener(this);
        buttonTwo.setOnClickListener(this);
        buttonThree.setOnClickListener(this);
        buttonFour.setOnClickListener(this);
        buttonFive.setOnClickListener(this);
        buttonSix.setOnClickListener(this);
        buttonSeven.setOnClickListener(this);
        buttonEight.setOnClickListener(this);
        buttonNine.setOnClickListener(this);
        buttonZero.setOnClickListener(this);
        buttonAdd.setOnClickListener(this);
        buttonMinus.setOnClickListener(this);
        buttonMultiply.setOnClickListener(this);
        buttonDivide.setOnClickListener(this);
        buttonEqual.setOnClickListener(this);
        buttonDot.setOnClickListener(this);
        buttonClear.setOnClickListener(this);
        buttonAddToTransaction.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
            if(v == buttonAddToTransaction){
                // A result that does not fit in an int (including an infinite one) is not sent.
                if(Math.abs(valueOne) > Integer.MAX_VALUE){
                    return;
                }
                Intent intent = new Intent(CalculatorActivity.this, CreditMoney.class);
                intent.putExtra("Name", CustomerName);
                intent.putExtra("transactionDate", transactionDate);
                intent.putExtra("transactionComment", transactionComment);
                // The cast truncates toward zero before the sign is dropped, so -12.75 is sent as
                // "12". A NaN total passes the check above and casts to 0, so it is sent as "0".
                intent.putExtra("transactionAmount", String.valueOf(Math.abs((int)valueOne)));
                if(checkBoxAttachCalculation.isChecked()){
                    // The whole history since the last full clear is attached, not only the latest
                    // calculation.
                    intent.putExtra("calculationDetail", textViewHistory.getText().toString());
                }

                startActivity(intent);
                // finish removes the calculator, so it is not left behind CreditMoney on the back
                // stack.
                finish();
            }
            else if(v== buttonZero){
                // Digits append to the field, which is cleared after each operator, so it holds
                // just the number being entered.
                editTextCalculation.setText(editTextCalculation.getText()+"0");
            }
            else if(v ==buttonOne){
                editTextCalculation.setText(editTextCalculation.getText()+"1");
            }
            else if(v ==buttonTwo){
                editTextCalculation.setText(editTextCalculation.getText()+"2");
            }
            else if(v ==buttonThree){
                editTextCalculation.setText(editTextCalculation.getText()+"3");
            }
            else if(v ==buttonFour){
                editTextCalculation.setText(editTextCalculation.getText()+"4");
            }
            else if(v ==buttonFive){
                editTextCalculation.setText(editTextCalculation.getText()+"5");
            }
            else if(v ==buttonSix){
            editTextCalculation.setText(editTextCalculation.getText()+"6");
            }
            else if(v ==buttonSeven){
            editTextCalculation.setText(editTextCalculation.getText()+"7");
            }
            else if(v ==buttonEight){
            editTextCalculation.setText(editTextCalculation.getText()+"8");
            }
            else if(v ==buttonNine){
            editTextCalculation.setText(editTextCalculation.getText()+"9");
            }
            else if(v ==buttonDot){
                // One decimal point per number; checking the whole field is enough because it only
                // holds the current entry.
                if(editTextCalculation.getText().toString().contains(".")){
                    return;
                }
                else{
                    editTextCalculation.setText(editTextCalculation.getText()+".");
                }

            }
            else if(v == buttonAdd){
               // The pending operator is applied before the new one replaces it. For example,
               // typing 12 and pressing + with valueOne NaN stores 12, shows "12+" and clears the
               // field; typing 3 and pressing * then yields 15 before * becomes pending.
               computeCalculation();
               CURRENT_ACTION = ADDITION;
               if(!Double.isNaN(valueOne)) {
                   // The label appears only once there is a first number to show.
                   textViewInfo.setText(decimalFormat.format(valueOne) + "+");
               }

               editTextCalculation.setText(null);
            }
            else if( v == buttonMinus){
                computeCalculation();
                CURRENT_ACTION = SUBTRACTION;
                if (!Double.isNaN(valueOne)){
                    textViewInfo.setText(decimalFormat.format(valueOne)+"-");
                }
                editTextCalculation.setText(null);
            }
            else if(v == buttonMultiply){
                computeCalculation();
                CURRENT_ACTION = MULTIPLICATION;
                if (!Double.isNaN(valueOne)){
                    textViewInfo.setText(decimalFormat.format(valueOne)+"*");
                }
                editTextCalculation.setText(null);
            }
            else if(v == buttonDivide){
                computeCalculation();
                CURRENT_ACTION = DIVISION;
                if (!Double.isNaN(valueOne)){
                    textViewInfo.setText(decimalFormat.format(valueOne)+"/");
                }
                editTextCalculation.setText(null);
            }
            else if (v == buttonEqual){
                // With no first number or no pending operator, equals does nothing.
                if(Double.isNaN(valueOne) || CURRENT_ACTION == '0'){
                }
                else {
                    // Continuing the example, 12 + 3 = sets valueTwo to 3 and valueOne to 15, and
                    // the info line becomes "12+3 = 15". Clearing the operator lets a following
                    // operator press reuse 15 as its left operand when nothing new is typed.
                    computeCalculation();
                    if(!IsError) {
                        textViewInfo.setText(textViewInfo.getText().toString() + decimalFormat.format(valueTwo) + " = " + decimalFormat.format(valueOne));
                        CURRENT_ACTION = '0';
                    }
                }
            }
            else if (v ==buttonClear){
                // Acts as backspace while the field has text; a press on an empty field resets
                // both operands, the history and the info line.
                if(editTextCalculation.getText().length()>0){
                    CharSequence name = editTextCalculation.getText();
                    editTextCalculation.setText(name.subSequence(0, name.length()-1));
                }
                else{
                    valueOne = Double.NaN;
                    valueTwo = Double.NaN;
                    textViewHistory.setText("");
                    editTextCalculation.setText("");
                    textViewInfo.setText("");
                }
            }
    }

    /**
     * When a first number exists and text is typed, the typed number becomes valueTwo and is
     * combined with valueOne by the pending operator; a lone "." counts as 0. Each applied step
     * appends info text, valueTwo and the result as a new history line. The old text is trimmed
     * first, which drops the leading newline the first entry leaves on an empty history.
     */
    private void computeCalculation(){
        IsError = false;
        if(!Double.isNaN(valueOne) && !editTextCalculation.getText().toString().isEmpty()){
            if(editTextCalculation.getText().toString().equals(".")){
                editTextCalculation.setText("0");
            }
                valueTwo = Double.parseDouble(editTextCalculation.getText().toString());
                editTextCalculation.setText(null);

                if(CURRENT_ACTION == ADDITION){
                    valueOne = valueOne + valueTwo;
                    textViewHistory.setText(textViewHistory.getText().toString().trim() +
                            "\n" + textViewInfo.getText().toString() + decimalFormat.format(valueTwo) + " = " +decimalFormat.format(valueOne));
                }
                else if(CURRENT_ACTION == SUBTRACTION){
                    valueOne = valueOne - valueTwo;

                    textViewHistory.setText(textViewHistory.getText().toString().trim() +
                            "\n" + textViewInfo.getText().toString() + decimalFormat.format(valueTwo) + " = " +decimalFormat.format(valueOne));
                }
                else if(CURRENT_ACTION == MULTIPLICATION){
                    valueOne = valueOne * valueTwo;
                    textViewHistory.setText(textViewHistory.getText().toString().trim() +
                            "\n" + textViewInfo.getText().toString() + decimalFormat.format(valueTwo) + " = " +decimalFormat.format(valueOne));
                }
                else if(CURRENT_ACTION == DIVISION){
                    // Division by zero gives Infinity, or NaN for 0/0, rather than throwing.
                    valueOne = valueOne / valueTwo;
                    textViewHistory.setText(textViewHistory.getText().toString().trim() +
                            "\n" + textViewInfo.getText().toString() + decimalFormat.format(valueTwo) + " = " +decimalFormat.format(valueOne));
                }

        }
        else{
            try{
                // Reached when there is no first number or the field is empty. An empty field
                // fails to parse, which leaves valueOne unchanged and raises IsError.
                valueOne = Double.parseDouble(editTextCalculation.getText().toString());
            }catch(Exception e){
                IsError = true;
                valueTwo = 0;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Returns to CreditMoney without an amount, passing back only the three values received.
        Intent intent = new Intent(CalculatorActivity.this, CreditMoney.class);
        intent.putExtra("Name", CustomerName);
        intent.putExtra("transactionDate", transactionDate);
        intent.putExtra("transactionComment", transactionComment);
        startActivity(intent);
        finish();
    }
}
