package com.FenbeTor.user.EasyAccounts;

/**
 * The user's coin balance as the cloud database keeps it under "Rewards/rewardBalance".
 */
public class Rewards {

    int rewardBalance;

    public Rewards() {
    }

    public int getRewardBalance() {
        return rewardBalance;
    }

    public void setRewardBalance(int rewardBalance) {
        this.rewardBalance = rewardBalance;
    }
}
