/*
 * Plain id and name pair read from JSON; toString yields the name, or null when none was set.
 */
package ch.zalridex.android.model.article;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a category entry.
 */
public class Category {

    @Expose
    @SerializedName("id")
    public long id;
    @Expose
    @SerializedName("name")
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
