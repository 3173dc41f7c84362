/*
 * Holds a single integer read from the JSON key "version".
 */
package ch.zalridex.android.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionInfo {

    @SerializedName("version")
    @Expose
    public int version;
}
