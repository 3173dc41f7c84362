/*
 * Signup request body, serialized by Gson into an object with email and nickname keys taken from
 * the constructor arguments.
 */
package ch.zalridex.android.model3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignupRequest {
    @Expose
    @SerializedName(value = "email")
    private String email;

    @Expose
    @SerializedName(value = "nickname")
    private String nickname;

    public SignupRequest(String email, String nickname) {
        this.email = email;
        this.nickname = nickname;
    }
}
