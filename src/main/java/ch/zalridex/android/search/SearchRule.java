/*
 * Holds a search rule's id and text, the integer ids in appliesTo, and three boolean flags, of
 * which searchExclusive stays false when the JSON omits it.
 */
package ch.zalridex.android.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchRule {

    public SearchRule(){}

    @SerializedName(value = "id")@Expose
    public int id;

    @SerializedName(value = "text")@Expose
    public String text;

    @SerializedName(value = "appliesTo")@Expose
    public ArrayList<Integer> appliesTo;

    @SerializedName(value = "onListings")@Expose
    public boolean onListings;

    @SerializedName(value = "onIndex")@Expose
    public boolean onIndex;

    @SerializedName(value = "searchExclusive")@Expose
    public boolean searchExclusive=false;



}
