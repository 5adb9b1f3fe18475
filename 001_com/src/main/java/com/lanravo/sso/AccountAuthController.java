package com.lanravo.sso;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.lanravo.activity.LanravoAuthenticatorActivity;
import com.lanravo.model.User;
import com.lanravo.util.CryptoUtil;
import com.lanravo.util.Timber;

import javax.crypto.KeyGenerator;

/**
 * Used to manage all Lanravo SSO accounts
 */
public class AccountAuthController {
    /**
     * Single shared instance. It is created on the first getInstance call and reused afterwards,
     * so Context arguments passed on later calls are ignored.
     */
    private static AccountAuthController mInstance = null;
    private Context mContext = null;
    private AccountManager mAccountManager = null;
    private CryptoUtil crypt;

    /**
     * mContext is always null at this point, so the passed context is always kept and the
     * AccountManager is bound to it. If CryptoUtil cannot be built, crypt stays null and every
     * later encrypt or decrypt call ends in its method's catch block.
     */
    private AccountAuthController(Context context) {
        if (mContext == null)
            mContext = context;

        mAccountManager = AccountManager.get(mContext);
        try {
            crypt = new CryptoUtil();
        } catch (Exception e) {
            Timber.d("Cannot initialize crypto library");
        }
    }

    /**
     * Lazy creation with no synchronization. Whichever caller creates the instance first supplies
     * the Context that is kept.
     */
    public static AccountAuthController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AccountAuthController(context);
        }

        return mInstance;
    }

    /**
     * Create a {@link android.accounts.Account} object
     * @param userName the username to identify
     * @return an Account object
     */
    public static Account createLanravoAccount(String userName) {
        // This account type must match the one in getLanravoAccounts. An account is identified only
        // by name plus type, so equal usernames always resolve to the same account.
        return new Account(userName, LanravoAuthenticatorActivity.ACCOUNT_TYPE);
    }

    /**
     * Add a new Lanravo account to the account manager
     * @param user the user object
     * @param password the user password in plain text
     */
    public void addAccount(User user, String password) {
        Account newAcc = createLanravoAccount(user.getUsername());

        // generate a cryptographic key for the user's password
        // and store it with the account
        KeyGenerator keyGen;
        // Each new account gets its own 256-bit AES key, stored Base64-encoded in user data under
        // CRYPT_KEY. The user id is passed to encrypt as well, so decrypting later needs both the
        // same key and the same id.
        try {
            keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(256);
            String key = new String(Base64.encode(keyGen.generateKey().getEncoded(), Base64.DEFAULT));

            String encryptedPwd = crypt.encrypt(password, String.valueOf(user.getId()), key);

            // The account must exist before setUserData can attach the key and id. A failure
            // partway through is only logged, so the account may be left with a password but no
            // key or id.
            if (!mAccountManager.addAccountExplicitly(newAcc, encryptedPwd, new Bundle())) {
                mAccountManager.setPassword(newAcc, encryptedPwd);
            }
            mAccountManager.setUserData(newAcc, AccountConstants.CRYPT_KEY, key);
            setUserId(newAcc.name, user.getId());

        } catch (Exception e) {
            Timber.e("Failed to encrypt user password");
        }
    }

    /**
     * Get the stored user credentials from AccountManager
     * @param userName the username to identify
     * @return an string representing the password
     */
    public String getUserCredential(String userName) {
        Account acc = createLanravoAccount(userName);

        try {
            String pwd = mAccountManager.getPassword(acc);
            String key = mAccountManager.getUserData(acc, AccountConstants.CRYPT_KEY);

            // The id read back here is the value setUserId stored when the account was added.
            return crypt.decrypt(pwd, mAccountManager.getUserData(acc, AccountConstants.LANRAVO_USER_ID), key);
        } catch (Exception e) {
            Timber.e("Failed to decrypt user credential");
        }

        // Any failure, including an unknown account or a missing key, yields an empty string
        // rather than null.
        return "";
    }

    /**
     * Update password information in Android account
     * @param userName the current user name
     * @param newPassword the new password in plain text
     */
    public void updateAccountPassword(String userName, String newPassword) {
        Account currentAcc = createLanravoAccount(userName);
        try {
            String key = mAccountManager.getUserData(currentAcc, AccountConstants.CRYPT_KEY);
            // The key and user id stored at creation are reused, so a password change never
            // rotates the key.
            String newEncryptedPassword = crypt.encrypt(newPassword,
                    mAccountManager.getUserData(currentAcc, AccountConstants.LANRAVO_USER_ID), key);
            mAccountManager.setPassword(currentAcc, newEncryptedPassword);

        } catch (Exception e) {
            Timber.e("Failed to encrypt user new password");
        }
    }

    /**
     * Remove a Lanravo account from the account manager
     * @param userName the username to identify
     */
    public void deleteAccount(String userName) {
        final Account account = createLanravoAccount(userName);
        // removeAccountExplicitly exists only from API 22. On older versions the account is left
        // in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mAccountManager.removeAccountExplicitly(account);
        }

    }

    /**
     * Assign an user id to an Android account
     * @param userName the username to associate an user id
     * @param userId user id to be assigned
     */
    public void setUserId(String userName, String userId) {
        Account acc = createLanravoAccount(userName);
        mAccountManager.setUserData(acc, AccountConstants.LANRAVO_USER_ID, userId);
    }

    /**
     * Change the username with a new one
     * @param oldUserName current username
     * @param newUserName updated username
     */
    public void updateUserName(String oldUserName, String newUserName) {

        Account acc = createLanravoAccount(oldUserName);

        // renameAccount exists only from API 21, and it is asynchronous with no callback. On older
        // versions the name stays unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAccountManager.renameAccount(acc,  newUserName, null, null);
        }

    }

    public Account[] getLanravoAccounts() {
        return mAccountManager.getAccountsByType(LanravoAuthenticatorActivity.ACCOUNT_TYPE);
    }

    public boolean isAccountExists(String userName) {
        Account[] accArray = getLanravoAccounts();
        for(Account a : accArray) {
            // Exact, case-sensitive name comparison.
            if(a.name.equals(userName)){
                return true;
            }
        }
        return false;
    }
}
