// Stand-in for Play services' sign-in: an OAuth token for an account of the platform's
// AccountManager ("standin-token:" + its name, which the Drive stand-in server takes as that
// account's Drive); an unknown account is refused.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class GoogleAuthUtil {
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private static final String TOKEN_PREFIX = "standin-token:";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                return TOKEN_PREFIX + accountName;
            }
        }
        throw new GoogleAuthException("Unknown account " + accountName);
    }

    /**
     * Does nothing in this stub, unlike Play services, which removes the token from its cache.
     */
    public static void clearToken(Context context, String token) {
    }
}
