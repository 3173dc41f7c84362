/*
 * JSON reply to a login: Gson fills the public token and errorMessage fields from the matching
 * keys.
 */
package ch.zalridex.android.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @Expose
    @SerializedName("token")
    public String token;

    @Expose
    @SerializedName("errorMessage")
    public String errorMessage;
}
