/*
 * Stand-in for Google Play services' Plus Account API: the signed-in account's e-mail.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Account {
    public String getAccountName(GoogleApiClient client) {
        return client.isConnected() ? Plus.accountName : null;
    }
}
