/*
 * Holds an id and token pair. Both are set once in the constructor and, with no getters declared,
 * surface only as the JSON keys id and token.
 */
package ch.zalridex.android.model.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SessionToken {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("token")
    @Expose
    private String token;

    public SessionToken(String id, String token) {
        this.id = id;
        this.token = token;
    }
}
