package com.FenbeTor.user.EasyAccounts;

/**
 * The user's Prime flag as the cloud database keeps it under "PremiumUser/premiumUser".
 */
public class PremiumUser {

    boolean premiumUser;

    public PremiumUser() {
    }

    public boolean isPremiumUser() {
        return premiumUser;
    }

    public void setPremiumUser(boolean premiumUser) {
        this.premiumUser = premiumUser;
    }
}
