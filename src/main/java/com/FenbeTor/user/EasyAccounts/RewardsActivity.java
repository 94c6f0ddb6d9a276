package com.FenbeTor.user.EasyAccounts;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the user's coin balance, or that the user is Prime. Every coin gate sends a user who is
 * short of coins here. Nothing here grants coins or Prime.
 */
public class RewardsActivity extends AppCompatActivity {

    TextView textViewRewardBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards);

        textViewRewardBalance = (TextView) findViewById(R.id.tvRewardBalance);

        if (((MyApplication) this.getApplication()).isGlobalPremiumUser()) {
            textViewRewardBalance.setText("Prime");
        } else {
            textViewRewardBalance.setText("Available Coins \n" + ((MyApplication) this.getApplication()).getGlobalRewardBalance());
        }
    }
}
