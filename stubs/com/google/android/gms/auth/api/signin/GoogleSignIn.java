// Stand-in for Google Sign-In's GoogleSignIn: makes clients and reads the account from a sign-in result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host (the account picker on a device, the test under Robolectric) answers the sign-in
 * Intent with a result Intent that carries the account as the string extras named below.
 */
public final class GoogleSignIn {
    /** Action of {@link GoogleSignInClient#getSignInIntent()}. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Required: the account's stable id. */
    public static final String EXTRA_ACCOUNT_ID = "accountId";
    /** Optional: the id token; "idToken-" + id when absent. */
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_PHOTO_URL = "photoUrl";

    /** Accounts handed out in this process, by id token. */
    private static final Map<String, GoogleSignInAccount> ACCOUNTS = new ConcurrentHashMap<>();

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // Both arguments are ignored here, while the real getClient returns a client configured by
        // the given options.
        return new GoogleSignInClient();
    }

    /** The account in a sign-in result; fails with an ApiException if there is none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null || id.isEmpty()) {
            Status status = data == null
                    ? new Status(CommonStatusCodes.CANCELED, "Sign-in was cancelled")
                    : new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No account in the sign-in result");
            return Tasks.forException(new ApiException(status));
        }
        String token = data.getStringExtra(EXTRA_ID_TOKEN);
        if (token == null || token.isEmpty()) {
            // A real account has a null id token unless requestIdToken was set in the options;
            // this stub always makes one.
            token = "idToken-" + id;
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, token, data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_PHOTO_URL));
        ACCOUNTS.put(token, account);
        return Tasks.forResult(account);
    }

    /**
     * Not part of the real API: the bridge the Firebase Auth stand-in uses to find the account
     * that was handed out with {@code idToken}; null if none was.
     */
    public static GoogleSignInAccount findAccountByIdToken(String idToken) {
        return idToken == null ? null : ACCOUNTS.get(idToken);
    }
}
