/*
 * Stand-in for Google Play services' Plus API (Google+ sign-in), which no registry serves and which
 * signs in through a remote service. It signs nobody in by itself: connecting a client with Plus.API
 * fails, as with no service, unless a test's own call to setNextAccount has given the account that
 * the next connection signs in.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    private static String nextAccountName;
    private static Person nextPerson;
    static String accountName;
    static Person person;

    public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API") {
        @Override
        protected boolean connect() {
            if (nextPerson == null) {
                return false;
            }
            accountName = nextAccountName;
            person = nextPerson;
            nextAccountName = null;
            nextPerson = null;
            return true;
        }
    };
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    /** Test hook: the next connection signs in this account (its e-mail and its profile). Used once. */
    public static void setNextAccount(String accountName, Person person) {
        nextAccountName = accountName;
        nextPerson = person;
    }

    public static final class PlusOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
