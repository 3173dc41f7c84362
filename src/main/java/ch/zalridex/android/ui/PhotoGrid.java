package ch.zalridex.android.ui;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ch.zalridex.android.R;
import ch.zalridex.android.adapter.UploadImageAdapter;
import ch.zalridex.android.callback.OfferActionListener;
import ch.zalridex.android.callback.ToggleCallback;
import ch.zalridex.android.model.article.KeyValue;
import ch.zalridex.android.model.filter.PhotoChanges;
import ch.zalridex.android.network.NotificationHelper;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.ShareFiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Manages the photo slots of an offer form.
 */
public class PhotoGrid implements ToggleCallback {

    private final UploadImageAdapter adapter;
    private final PhotoPickerHelper selector;
    private final View recyclerView;
    private final OfferActionListener host;

    /**
     * The delete button's tag must hold the slot index as an Integer; any other tag makes this
     * cast fail.
     */
    private final View.OnClickListener deleteClickListener = view -> confirmDelete((Integer) view.getTag());

    public PhotoGrid(OfferActionListener host, RecyclerView recyclerView, int count) {
        this.host = host;
        this.recyclerView = recyclerView;
        selector = new PhotoPickerHelper(host.buildDialog(), this.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(host.buildDialog());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        // count is the number of photo slots the adapter starts with.
        adapter = new UploadImageAdapter(this, count);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets the number of items of the adapter and refreshes it.
     */
    public void clearItem(int itemCount) {
        // Only the slot count is passed on; the whole list is then redrawn.
        adapter.setItemCount(itemCount);
        adapter.notifyDataSetChanged();
    }

    public void setImages(List<String> images) {
        List<PhotoItem> collection = adapter.getItems();
        // Server image x goes into slot x, and each slot gets the photo id parsed from its uri.
        // images must not outnumber the slots, or get(x) throws.
        for (int x = 0; x < images.size(); x++) {
            PhotoItem item = collection.get(x);
            item.uploadedUri = Uri.parse(images.get(x));
            item.photoId = parseIndex(item.uploadedUri);
            ShareFiles.resetSession();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Called after an image upload is complete.
     * Stores the server {@link android.net.Uri} on the item holding the local file.
     *
     * @param fileUri      local file
     * @param newServerUri new server file
     */
    public void updateUri(Uri fileUri, Uri newServerUri) {
        List<PhotoItem> collection = adapter.getItems();
        // Uploads are matched by the local source uri, not the server uri; an unknown file leaves
        // the grid unchanged.
        PhotoItem item = findItemByUri(collection, fileUri);
        if (item != null) {
            item.uploadedUri = newServerUri;
            adapter.notifyItemChanged(collection.indexOf(item));
            // Notification 644 is cancelled only once every slot holding an image also has a
            // server uri.
            if (allFilled(collection)) {
                NotificationHelper.cancelNotification(recyclerView.getContext(), 644);
            }
        }
    }

    public void markUploading(Uri fileUri) {
        List<PhotoItem> collection = adapter.getItems();
        // Same lookup by source uri as updateUri; no match leaves the grid unchanged.
        PhotoItem item = findItemByUri(collection, fileUri);
        if (item != null) {
            item.uploading = true;
            adapter.notifyItemChanged(collection.indexOf(item));
        }
    }

    /**
     * Places a selected image in the grid and passes it on to the host.
     *
     * @param sourceUri selected image source
     */
    public void setImage(Uri sourceUri, int id) {
        List<PhotoItem> collection = adapter.getItems();
        PhotoItem item = getItemAt(collection, id);

        // Missing or empty slot: use the first empty slot instead
        if (item == null || item.isEmpty()) {
            // An empty slot at id can still give way to an earlier empty slot, so images fill from
            // the front. Precondition: a free slot exists whenever id does not name a filled slot,
            // since item is used below without a null check.
            item = findEmptySlot(collection);
        }
        item.sourceUri = sourceUri;
        item.uploadedUri = null;
        item.uploading = false;
        adapter.notifyItemChanged(collection.indexOf(item));
        // The host receives the requested id, even when a different slot took the image.
        host.onImageSelected(sourceUri, String.valueOf(id));
    }

    /**
     * Gets the item which should hold an image for the given id (index).
     *
     * @param collection adapter collection
     * @param id         index/id
     * @return item which can hold an image, or null if invalid index
     */
    private PhotoItem getItemAt(List<PhotoItem> collection, int id) {
        // Only -1 and ids at or past the end map to null; other negative ids reach get and throw.
        return (id != -1) && (id < collection.size()) ? collection.get(id) : null;
    }

    /**
     * Finds an empty item in the given collection.
     *
     * @param collection adapter collection
     * @return null if all items hold an image, otherwise the item found
     */
    private PhotoItem findEmptySlot(List<PhotoItem> collection) {
        PhotoItem result = null;
        for (PhotoItem item : collection) {
            if (item.isEmpty()) {
                result = item;
                break;
            }
        }
        return result;
    }

    /**
     * Finds an item in the given collection that is holding the given image.
     *
     * @param collection adapter collection
     * @param uri        source uri to look for
     * @return null if there is no match, otherwise the item found
     */
    private PhotoItem findItemByUri(List<PhotoItem> collection, Uri uri) {
        PhotoItem result = null;
        for (PhotoItem item : collection) {
            if ((item.sourceUri != null) && item.sourceUri.equals(uri)) {
                result = item;
                break;
            }
        }
        return result;
    }

    private boolean allFilled(List<PhotoItem> collection) {
        // Starts true, so a grid with no images counts as fully uploaded; empty slots never block
        // the result.
        boolean result = true;
        for (PhotoItem item : collection) {
            if (!item.isEmpty() && (item.uploadedUri == null)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Shows the image options dialog for the given item.
     *
     * @param id    adapter item id/index to be changed
     */
    @Override
    public void onToggle(int id, boolean isNew) {
        DialogUtils.showImageSourceDialog(host.buildDialog(), id, selector, deleteClickListener, isNew);
    }

    /**
     * Asks user to confirm resetting the selected offer photo item.
     *
     * @param id index of item to delete
     */
    private void confirmDelete(int id) {
        final List<PhotoItem> collection = adapter.getItems();
        final PhotoItem item = getItemAt(collection, id);
        // Empty or out-of-range slots show no dialog.
        if ((item != null) && !item.isEmpty()) {
            DialogUtils.showTwoButtonDialog(recyclerView.getContext(), R.string.delete_image_alert,
                    R.string.swipe_delete, R.color.orange, R.string.no, R.color.gray,
                    (dialog, which) -> {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ShareFiles.resetSession();
                                // photoId is kept, so buildSubmission later reports this slot in
                                // ids as a removed existing photo.
                                item.sourceUri = null;
                                item.uploadedUri = null;
                                adapter.notifyItemChanged(collection.indexOf(item));
                                break;
                            default:
                                break;
                        }
                    });
        }
    }

    public PhotoPickerHelper getSelector() {
        return selector;
    }

    private int parseIndex(Uri uri) {
        // Returns -1 unless the path has both a slash and a dot and the text taken between them
        // parses as an integer.
        int result = -1;
        String path = uri.getPath();
        if ((path != null) && !path.isEmpty()) {
            int start = path.lastIndexOf("/");
            int end = path.lastIndexOf(".");
            if ((start != -1) && (end > start)) {
                start += 1;
                String part = path.substring(start, end);
                try {
                    result = Integer.parseInt(part);
                } catch (NumberFormatException e) {
                    // Ignore, we had an invalid path
                }
            }
        }
        return result;
    }

    /**
     * Collects the changes to the offer photos to be sent to the backend.
     */
    public PhotoChanges buildSubmission(long customerId) {
        // Per slot: an existing photo with a new source goes to categories keyed by photoId, a new
        // photo goes to tags, an emptied existing photo goes to ids. A slot holding only an
        // uploaded uri adds nothing, whatever its photoId.
        PhotoChanges map = new PhotoChanges(customerId);
        for (PhotoItem item : adapter.getItems()) {
            if ((item.sourceUri != null) || (item.uploadedUri != null)) { // Slot holds an image
                if ((item.sourceUri != null) && (item.photoId != -1)) { // Replaced existing photo
                    // The server url is preferred; the local path is sent while the upload is
                    // unfinished.
                    if (item.uploadedUri == null) {
                        map.categories.add(new KeyValue(item.photoId, item.sourceUri.getPath()));
                    } else {
                        ShareFiles.resetSession();
                        map.categories.add(new KeyValue(item.photoId, item.uploadedUri.toString()));
                    }
                } else if ((item.sourceUri != null) && (item.photoId == -1)) { // New photo
                    if (item.uploadedUri == null) {
                        map.tags.add(item.sourceUri.getPath());
                    } else {
                        map.tags.add(item.uploadedUri.toString());
                    }
                }
            } else if (item.photoId != -1) { // Emptied slot of an existing photo
                map.ids.add(item.photoId);
            }
        }
        return map;
    }

    public List<String> getPaths() {
        List<String> list = new ArrayList<>();
        for (PhotoItem item : adapter.getItems()) {
            // A non-empty slot without uploadedUri always has a sourceUri, so getPath below cannot
            // hit a null source.
            if (!item.isEmpty()) {
                if (item.uploadedUri == null) {
                    list.add(item.sourceUri.getPath());
                } else {
                    list.add(item.uploadedUri.toString());
                }
            }
        }
        return list;
    }

    public void applyUrls(HashMap<String, String> urls) {
        // Keys of urls are local source paths, the same strings getPaths yields for slots not yet
        // uploaded. A null map changes nothing.
        if (urls != null) {
            final ArrayList<PhotoItem> collection = adapter.getItems();
            for (PhotoItem item : collection) {
                String itemPath = item.sourceUri != null ? item.sourceUri.getPath() : "";
                String uploadedUrl = urls.get(itemPath);
                if (uploadedUrl != null) {
                    item.uploadedUri = Uri.parse(uploadedUrl);
                    adapter.notifyItemChanged(collection.indexOf(item));
                }
            }
        }
    }

    Uri getLastUri() {
        return selector.getPhotoUri();
    }

}
