/*
 * Holds the shared strings and request code for the sso package; user_id and CRYPT_KEY are the
 * per-account user-data keys under which AccountAuthController stores the user id and encryption
 * key.
 */
package com.lanravo.sso;

/**
 * Shared account constants
 */
public class AccountConstants {
    public static final String AUTHTOKEN_TYPE_READ_ONLY = "READ_ONLY";
    public static final String AUTHTOKEN_TYPE_READ_ONLY_LABEL = "LANRAVO_ACCOUNT_READ_ONLY_ACCESS";
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS = "FULL_ACCESS";
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS_LABEL = "LANRAVO_ACCOUNT_FULL_ACCESS";
    public static final String LANRAVO_USER_ID = "user_id";
    public static final int REQUEST_ACCOUNT_PICKER = 10001;
    public static final String CRYPT_KEY = "CRYPTOGRAPHIC_KEY";
}
