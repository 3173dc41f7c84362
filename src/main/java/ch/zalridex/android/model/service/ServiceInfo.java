/*
 * Read-only description of a service with a title, description, duration and price. All four are
 * kept as strings exactly as they arrive in JSON. Gson sets the private fields and the getters
 * only return them, so no formatting or parsing happens here.
 */
package ch.zalridex.android.model.service;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceInfo {
    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("duration")
    @Expose
    private String duration;

    @SerializedName("price")
    @Expose
    private String price;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDuration() {
        return duration;
    }

    public String getPrice() {
        return price;
    }
}
