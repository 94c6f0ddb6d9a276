/*
 * Drives first-run registration through Robolectric. Home hands over to the register screen, which
 * rejects a submit without a password. A complete submit stores the number and password, then
 * returns to Home showing 400 coins.
 */
package com.FenbeTor.user.EasyAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.FenbeTor.user.EasyAccounts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering on the first run. */
@RunWith(RobolectricTestRunner.class)
public class RegisterUserTest {

    @Test
    public void firstRunRegistersAndReturnsHomeWithStartingCoins() {
        MainActivity start = open(MainActivity.class);
        RegisterUser register = next(start, RegisterUser.class);

        type(register, R.id.EtMobileNumber, "9876543210");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("All Fields are required.", text(register, R.id.TVRegisterValidation));
        // The failed submit starts no screen, so the next started intent can only come from the
        // successful submit.
        assertNull(shadowOf(register).getNextStartedActivity());

        type(register, R.id.EtRegisterPassword, "secret");
        register.findViewById(R.id.btnRegister).performClick();
        // Both fields are bound as parameters, and exactly one matching row means a single
        // registration was written.
        assertEquals(1, count("SELECT * FROM RegisterUser WHERE MobileNum = ? AND Password = ?", "9876543210", "secret"));

        MainActivity home = next(register, MainActivity.class);
        assertTrue(text(home, R.id.btnCoins).contains("400"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
