/*
 * Turns a password into a score from several rules and maps that score onto the documented
 * strength levels. The score starts from the password's length band, gains points for character
 * classes, for having no four-letter or four-digit runs and for distinct characters, and loses
 * points for having no letters, no digits or characters outside the allowed set. For "abc123": 5 +
 * 5 lower + 5 digit + 10 + 10 + 12 for six distinct characters gives 47, which is medium (2).
 */
package com.att.digitallife.fragments.systemsettings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PasswordStrength {

    private Pattern pattern;
    private Matcher matcher;


    /**
     * Validate password with regular expression
     *
     * @param password password for validation
     * @return -1 - empty password,
     * 0 - too weak,
     * 1 - weak,
     * 2 - medium,
     * 3 - strong
     */

    public static int getStrength(String password) {
        // Null or whitespace-only input falls through to -1.
        if (password != null && !password.trim().equals("")) {
            int score = 5;
            // Length bands set the starting score: under 11 gives 5, 11 to 14 gives 15, exactly 15
            // gives 0, and over 15 gives 25.
            if (password.length() < 11) {
                score = 5;
            } else if (password.length() > 14) {
                if (password.length() > 15)
                    score = 25;
                else
                    score = 0;
            } else {
                score = 15;
            }

            if (password.matches(".*[a-z].*"))
                score += 5;
            if (password.matches(".*[A-Z].*"))
                score += 5;
            if (password.matches(".*[0-9].*"))
                score += 5;

            // Any non-word character satisfies this class, as does '_' or anything in the range
            // '!' to '+'.
            if (password.matches(".*[\\W!-+=_#?*$].*"))
                score += 5;

            // Each missing run adds 10: one for four consecutive lowercase letters and one for
            // four consecutive digits.
            if (!password.matches(".*[a-z]{4}.*"))
                score += 10;
            if (!password.matches(".*[0-9]{4}.*"))
                score += 10;

            // Each distinct character code below 256 adds 2 points.
            boolean[] bUnique = new boolean[256];
            for (int i = 0; i < password.length(); ++i) {
                char c = password.charAt(i);
                // Characters outside this range are penalized below
                if (c < bUnique.length) {
                    bUnique[c] = true;
                }
            }

            for (int i = 0, len = bUnique.length; i < len; ++i) {
                if (bUnique[i]) {
                    score += 2;
                }
            }


            // A password with no letters loses 39, and one with no digits loses another 39.
            if (password.matches("^[^a-zA-Z]+$"))
                score -= 39;

            if (password.matches("^[^0-9]+$"))
                score -= 39;


            // Any character outside letters, digits and !-+=_#?*$ costs 70.
            if (password.matches(".*[^\\da-zA-Z!\\-+=_#?*$].*"))
                score -= 70;


            // A score of 30 or less is level 0, 31 to 44 is level 1, 45 to 66 is level 2, and 67
            // or more is level 3.
            if (score <= 30) {
                return 0;

            } else if (score < 45) {
                return 1;
            } else if (score < 67) {
                return 2;
            } else if (score >= 67) {
                //Strong
                return 3;
            }
        }
        return -1;
    }

}
