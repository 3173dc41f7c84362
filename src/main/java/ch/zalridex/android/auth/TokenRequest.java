/*
 * Wraps a single token string so Gson serializes it as a JSON object with one "token" key.
 */
package ch.zalridex.android.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenRequest {

    @Expose
    @SerializedName("token")
    private String token;

    public TokenRequest(String token) {
        this.token = token;
    }
}
