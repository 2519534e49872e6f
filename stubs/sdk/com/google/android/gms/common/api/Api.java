/*
 * Stand-in for Google Play services' Api: an API that a GoogleApiClient connects. connect() says
 * whether it connects; an API that signs in overrides it.
 */
package com.google.android.gms.common.api;

public class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    protected boolean connect() {
        return true;
    }

    @Override
    public String toString() {
        return name;
    }
}
