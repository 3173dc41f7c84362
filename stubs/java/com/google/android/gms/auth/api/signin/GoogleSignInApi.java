// Stand-in for Google Play services (not served to this build): Google sign-in. The sign-in screen
// (SignInHubActivity) answers cancelled unless a test has handed it an ID token; its result intent
// is read back into a GoogleSignInResult.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN);
        if (idToken == null) {
            return new GoogleSignInResult(null, new Status(Status.CANCELED, "Sign-in cancelled"));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(idToken), new Status(Status.SUCCESS, null));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>();
    }
}
