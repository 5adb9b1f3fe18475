package com.lanravo.sso;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanravo.activity.LanravoAuthenticatorActivity;

/**
 * The account authenticator of Lanravo accounts (type com.lanravo.games). Adding an account, or
 * asking for a token the account does not hold, sends the user to the sign-in screen,
 * {@link LanravoAuthenticatorActivity}.
 */
public class LanravoAuthenticator extends AbstractAccountAuthenticator {

    private final Context mContext;

    public LanravoAuthenticator(Context aContext) {
        super(aContext);
        mContext = aContext;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Intent intent = signInIntent(response, authTokenType);
        intent.putExtra(LanravoAuthenticatorActivity.IS_ADDING_NEW_ACCOUNT, true);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    /**
     * Hands back the token stored for the account, or the sign-in screen when there is none.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        Bundle result = new Bundle();
        String authToken = AccountManager.get(mContext).peekAuthToken(account, authTokenType);
        if (!TextUtils.isEmpty(authToken)) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
        }
        result.putParcelable(AccountManager.KEY_INTENT, signInIntent(response, authTokenType));
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        if (AccountConstants.AUTHTOKEN_TYPE_FULL_ACCESS.equals(authTokenType)) {
            return AccountConstants.AUTHTOKEN_TYPE_FULL_ACCESS_LABEL;
        } else if (AccountConstants.AUTHTOKEN_TYPE_READ_ONLY.equals(authTokenType)) {
            return AccountConstants.AUTHTOKEN_TYPE_READ_ONLY_LABEL;
        }
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, signInIntent(response, authTokenType));
        return bundle;
    }

    /**
     * Lanravo accounts have no optional features.
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    private Intent signInIntent(AccountAuthenticatorResponse response, String authTokenType) {
        Intent intent = new Intent(mContext, LanravoAuthenticatorActivity.class);
        intent.putExtra(LanravoAuthenticatorActivity.ACCOUNT_TYPE, LanravoAuthenticatorActivity.ACCOUNT_TYPE);
        intent.putExtra(LanravoAuthenticatorActivity.AUTH_TYPE, authTokenType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        return intent;
    }
}
