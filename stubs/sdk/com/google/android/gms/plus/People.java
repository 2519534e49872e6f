/*
 * Stand-in for Google Play services' Plus People API: the signed-in person, and a people list the
 * app only waits for.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.plus.model.people.Person;

public class People {
    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
        });
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        return client.isConnected() ? Plus.person : null;
    }

    public interface LoadPeopleResult {
    }
}
