package ch.zalridex.android.ui;

import android.net.Uri;

/**
 * State of one photo slot.
 */
public class PhotoItem {

    /**
     * Uri a file has been uploaded to.
     */
    public Uri uploadedUri;

    /**
     * Uri of the source file. This is how we identify files at runtime.
     */
    public Uri sourceUri;
    /**
     * Id parsed from the uploaded file name, -1 if none.
     */
    public int photoId = -1;
    private int originalId = -1;

    public boolean uploading = false;

    public PhotoItem() {
    }

    public PhotoItem(int id) {
        originalId = id;
    }

    /**
     * A slot is empty only when it holds neither a local nor an uploaded uri; photoId does not
     * count.
     */
    public boolean isEmpty() {
        return (uploadedUri == null) && (sourceUri == null);
    }

}
