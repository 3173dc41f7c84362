/*
 * Request body with one "checksum" key; PricedChecksum extends it, and Gson writes inherited
 * fields as well.
 */
package ch.zalridex.android.offer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChecksumRequest {

    @Expose
    @SerializedName("checksum")
    private String checksum;

    public ChecksumRequest(String checksum) {
        this.checksum = checksum;
    }
}
