/*
 * Generic server reply carrying a success flag, a message, an error code, an error message and an
 * id, all exposed through read-only getters.
 */
package ch.zalridex.android.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiResponse {

    @SerializedName("success")
    @Expose
    private boolean success;

    @SerializedName("message")
    @Expose
    private String message = "";

    @SerializedName("errorCode")
    @Expose
    private long errorCode;

    @SerializedName("errorMessage")
    @Expose
    private String errorMessage = "";

    @SerializedName("id")
    @Expose
    private long id;

    public boolean isSuccess() {
        return success;
    }

    /**
     * Prefers a non-null, non-empty errorMessage and falls back to message otherwise; for example,
     * errorMessage "Not found" is returned as is, while a null or empty errorMessage returns
     * message.
     */
    public String getMessage() {
        return errorMessage != null ? (errorMessage.isEmpty() ? message : errorMessage) : message;
    }

    public long getErrorCode() {
        return errorCode;
    }

    public long getId() {
        return id;
    }
}
