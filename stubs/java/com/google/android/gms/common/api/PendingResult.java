// Stand-in for Google Play services (not served to this build): the result of a call, already
// complete.
package com.google.android.gms.common.api;

public class PendingResult<R> {
}
