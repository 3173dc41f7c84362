// Stand-in for the Facebook SDK (not served to this build): what a share reports.
package com.facebook.share;

public interface Sharer {

    final class Result {
        public Result() {
        }
    }
}
