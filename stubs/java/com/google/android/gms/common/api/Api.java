// Stand-in for Google Play services (not served to this build): names an API a GoogleApiClient can
// use, with its options type.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
