/*
 * Plain JUnit checks of PasswordStrength.getStrength: null, empty and blank input score -1, and
 * the score rises from 0 to 3 with character variety and length.
 */
package com.att.digitallife.fragments.systemsettings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The strength rule behind the bars and the Save button of the change-password screen. */
public class PasswordStrengthTest {

    @Test
    public void blankPasswordsHaveNoStrength() {
        assertEquals(-1, PasswordStrength.getStrength(null));
        assertEquals(-1, PasswordStrength.getStrength(""));
        assertEquals(-1, PasswordStrength.getStrength("   "));
    }

    @Test
    public void scoresRiseWithVarietyAndLength() {
        assertEquals(0, PasswordStrength.getStrength("12345678"));
        assertEquals(2, PasswordStrength.getStrength("Abcd1234xy"));
        assertEquals(3, PasswordStrength.getStrength("Xk9#mP2$wQ7!zR"));
    }

    @Test
    public void aCharacterOutsideTheAllowedSetMakesItTooWeak() {
        // This is the score-2 text plus a "%", and it drops to 0.
        assertEquals(0, PasswordStrength.getStrength("Abcd1234xy%"));
    }

    @Test
    public void aSpecialCharacterAddsStrength() {
        assertEquals(3, PasswordStrength.getStrength("Tiger!Moon72"));
    }
}
