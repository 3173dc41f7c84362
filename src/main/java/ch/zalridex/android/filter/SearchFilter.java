/*
 * Holds search criteria as mutable public lists plus a creation timestamp; because it is
 * Serializable, its KeyValue elements must be Serializable too.
 */
package ch.zalridex.android.filter;

import ch.zalridex.android.model.article.KeyValue;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchFilter implements Serializable{

    public ArrayList<KeyValue> categories = new ArrayList<>();
    public ArrayList<Integer> ids = new ArrayList<>();
    public ArrayList<String> tags = new ArrayList<>();
    private long timestamp;
    public SearchFilter(long timestamp) {
        this.timestamp = timestamp;
    }
}
