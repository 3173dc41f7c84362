/*
 * Holds one tnt string under the JSON key tnt; the no-argument constructor leaves it null and the
 * other constructor sets it.
 */
package ch.zalridex.android.model.trade;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TntHolder {

    @Expose
    @SerializedName("tnt")
    private String tnt;

    public TntHolder(String tnt) {
        this.tnt = tnt;
    }

    public TntHolder() {
    }
}
