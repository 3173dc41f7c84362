/*
 * Groups filter options into categories and status lists; both start empty, so a key missing from
 * the JSON leaves an empty list rather than null.
 */
package ch.zalridex.android.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FilterGroups {

    @SerializedName(value = "categories")@Expose
    public List<FilterOption> categories=new ArrayList<>();

    @SerializedName(value = "status")@Expose
    public List<FilterOption> status=new ArrayList<>();

}
