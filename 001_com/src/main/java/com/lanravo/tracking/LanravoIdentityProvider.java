package com.lanravo.tracking;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;
import com.lanravo.api.ApiClient;
import com.lanravo.model.CognitoIdentity;
import com.lanravo.util.LanravoUserPreferences;

/**
 * Identity Provider for Cognito authentication
 */
public class LanravoIdentityProvider extends AWSAbstractCognitoDeveloperIdentityProvider {
    private final static String developerProvider = "lanravo";

    private CognitoIdentity cognitoIdentity;
    private Context context;
    private AsyncTask task;
    private String identityPoolId;

     /**
     * Constructor
     */
    public LanravoIdentityProvider (Context context, String accountId, String identityPoolId,
                                              Regions region) {
        // The account id passed in from CognitoTrackManager is null.
        super(accountId, identityPoolId, region);
        this.context = context;
        this.identityPoolId = identityPoolId;
    }

    /**
     * @return The developer provided identifier for the identity.
     */
    @Override
    public String getProviderName() {
        return developerProvider;
    }


    /**
     * Refreshes the user credentials with the user credentials from the server
     * @return A valid token for the user
     */
    @Override
    public String refresh() {
        // Clears the cached token first, so the fetch below always runs. If that fetch returns
        // null, refresh returns null.
        setToken(null);
        fetchUserCredentials();
        update(identityId, token);
        return token;
    }


    /**
     * Fetches the Cognito identity from the Lanravo server for the current user
     */
    private void fetchUserCredentials() {
        // Does nothing if no user is signed in, because getUser() would return null. Only the first
        // identity in the returned array is used; an empty array throws.
        if (LanravoUserPreferences.instance(context).getUser() == null) {
            return;
        }
        CognitoIdentity[] returned = ApiClient.getInstance(context).user().getUserIdentity(LanravoUserPreferences.instance(context).getUser().getId());
        if (returned != null) {
            cognitoIdentity = returned[0];
            identityId = cognitoIdentity.getId();
            token = cognitoIdentity.getToken();
        }
    }


    /**
     * @return The Cognito identity id of the currently signed in user
     */
    public String getIdentityId() {
        // Lazy fetch. If the server returns nothing, identityId stays null and the next call asks
        // again.
        if (identityId == null) {
            fetchUserCredentials();
        }
        return identityId;
    }

    /**
     * @return The latest OpenID token for the current user
     */
    public String getToken() {
        if (token == null) {
            fetchUserCredentials();
        }
        return token;
    }


    /**
     * @return The Cognito identity pool id of the given account
     */
    public String getIdentityPoolId() {
        return identityPoolId;
    }
}
