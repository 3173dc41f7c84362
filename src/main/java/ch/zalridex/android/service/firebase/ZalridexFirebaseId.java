package ch.zalridex.android.service.firebase;

import android.content.Context;

import ch.zalridex.android.device.DeviceIdentifier;
import ch.zalridex.android.model.payment.SessionToken;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.util.IntercomHelper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import d.ad;

import f.l;

public class ZalridexFirebaseId extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.a().d();
        IntercomHelper.getPushClient().sendTokenToIntercom(getApplication(), token);
        // The token is handed to Intercom first, then registered with the backend.
        registerToken(this, token);
        super.onTokenRefresh();
    }

    public static void registerToken(Context context, String firebaseToken) {
        // Registration only happens when a backend override is set and non-empty. Otherwise the
        // token is only given to Intercom.
        if (Credentials.backendOverride != null && !Credentials.backendOverride.isEmpty()) {
            ApiClient.getInstance().getService()
                    .registerSession(new SessionToken(DeviceIdentifier.getDeviceId(context), firebaseToken), Credentials.backendOverride)
                    .a(new RetryCallback<ad>() {
                        // Both outcomes are ignored, so a failed registration is not retried from
                        // here.
                        @Override
                        public void a(f.b_2<ad> call, l<ad> response) {

                        }

                        @Override
                        public void onFailure(Throwable t) {

                        }
                    });
        }
    }
}
