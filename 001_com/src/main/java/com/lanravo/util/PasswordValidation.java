/*
 * Checks that a password has at least six characters and stores the result in a static code that
 * getErrorMessageResourceId reads. isValid must run first, and the code reflects only the latest
 * call.
 */
package com.lanravo.util;

import com.lanravo.R;

public class PasswordValidation {
    private static final int MIN_LENGTH = 6;

    private static final int VALID = 0;
    private static final int LENGTH_TOO_SHORT = 1;

    private static int errorCode = VALID;


    /**
     * Every code other than LENGTH_TOO_SHORT, VALID included, maps to the generic verification
     * message.
     */
    public static int getErrorMessageResourceId() {
        switch (errorCode) {
            case LENGTH_TOO_SHORT:
                return R.string.skz_password_too_short;
            default:
                return R.string.skz_password_verification_error;
        }
    }

    public static boolean isValid(String password) {
        errorCode = VALID;

        if (password.length() < MIN_LENGTH) {
            errorCode = LENGTH_TOO_SHORT;
        }

        return errorCode == VALID;
    }
}
