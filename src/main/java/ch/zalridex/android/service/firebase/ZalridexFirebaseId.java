/*
 * Forwards each refreshed Firebase token to the Intercom push client and registers it with the
 * backend together with the device identifier. registerToken is static and takes any Context, so
 * other code can register a token outside a refresh.
 */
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

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ZalridexFirebaseId extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Read once at refresh time and passed unchanged to both receivers.
        String token = FirebaseInstanceId.getInstance().getToken();
        IntercomHelper.getPushClient().sendTokenToIntercom(getApplication(), token);
        registerToken(this, token);
        super.onTokenRefresh();
    }

    public static void registerToken(Context context, String firebaseToken) {
        // Nothing is sent unless a non-empty backend override is set.
        if (Credentials.backendOverride != null && !Credentials.backendOverride.isEmpty()) {
            // The call runs asynchronously and both callbacks are empty, so the outcome is ignored
            // here.
            ApiClient.getInstance().getService()
                    .register(new SessionToken(DeviceIdentifier.getDeviceId(context), firebaseToken), Credentials.backendOverride)
                    .enqueue(new RetryCallback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        }

                        @Override
                        public void onFailure(Throwable t) {

                        }
                    });
        }
    }
}
