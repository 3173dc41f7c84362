/*
 * Shows a grid of photo slots for uploading, each slot a PhotoItem created with its index.
 * bindUploadViewHolder chooses which image to load and which of the progress, error and
 * placeholder overlays to display from the item's sourceUri, uploadedUri and uploading fields, and
 * stores the position in the row's tag. The adapter itself is the click listener for every row: it
 * reads the tag back and reports the position and whether that slot holds content to the
 * ToggleCallback. setItemCount grows or trims the slot list without notifying the RecyclerView.
 */
package ch.zalridex.android.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ch.zalridex.android.R;
import ch.zalridex.android.callback.ToggleCallback;
import ch.zalridex.android.ui.PhotoItem;
import ch.zalridex.android.util.ShareFiles;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;

public class UploadImageAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private final ArrayList<PhotoItem> items;
    private final ToggleCallback listener;

    public UploadImageAdapter(ToggleCallback callback, int itemCount) {
        listener = callback;
        this.items = new ArrayList<>();
        // A count of 0 means the default of six slots; a negative count creates none.
        if (itemCount == 0) itemCount = 6;
        for (int i = 0; i < itemCount; i++) items.add(new PhotoItem(i));
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUploadViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUploadViewHolder((UploadImageViewHolder) holder, position);
    }

    public UploadImageViewHolder createUploadViewHolder(ViewGroup parent, int viewType) {
        return new UploadImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.post_image_item_layout, parent, false));
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).hashCode();
    }

    public void bindUploadViewHolder(UploadImageViewHolder holder, int position) {
        PhotoItem item = items.get(position);
        holder.setPosition(position);
        // A local source URI takes precedence over the uploaded one; when both are null, loadImage
        // gets null while setPlaceholder shows the placeholder.
        if (item.sourceUri != null)
            holder.loadImage(item.sourceUri);
        else
            holder.loadImage(item.uploadedUri);

        // Resets the scale on every bind so a recycled row starts at normal size whatever scale it
        // had before.
        holder.rootView.setScaleX(1f);
        holder.rootView.setScaleY(1f);

        // Progress shows while a local image exists but no uploaded URI has arrived yet.
        holder.setProgressVisible(item.uploadedUri == null && item.sourceUri != null);
        // Order matters: when uploading is true, setErrorVisible hides the progress bar that the
        // previous line may have just shown.
        holder.setErrorVisible(item.uploading);

        // Only slot 0 shows the placeholder text; other empty slots show the bare placeholder.
        holder.setPlaceholder(item.uploadedUri == null && item.sourceUri == null, position == 0);
        holder.setClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // The tag was set by setPosition during binding, so it holds the position from the
            // last bind.
            int position = (int) view.getTag();
            // The second argument is the negation of isEmpty for the tapped slot.
            listener.onToggle(position, !items.get(position).isEmpty());
        }
    }

    public ArrayList<PhotoItem> getItems() {
        return items;
    }

    /**
     * Makes no notify call, so the caller must notify the RecyclerView. Example: with 6 slots,
     * itemCount 4 removes indices 5 then 4, and itemCount 8 appends slots 6 and 7.
     */
    public void setItemCount(int itemCount) {
        if (itemCount > items.size()) {
            for (int i = items.size(); i < itemCount; i++) items.add(new PhotoItem(i));
        }
        if (itemCount < items.size()) {
            // Removes from the end so the indices still to be removed stay valid.
            for (int i = items.size() - 1; i > itemCount - 1; i--) {
                items.remove(i);
            }
        }
    }

    public class UploadImageViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final ProgressBar progressBar;
        private final View placeholder;
        private final View placeholderText;
        private final View rootView;
        private final View errorView;

        public UploadImageViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            imageView = itemView.findViewById(R.id.list_item_upload_image_image);
            progressBar = itemView.findViewById(R.id.list_item_upload_image_placeholder_progress);
            placeholder = itemView.findViewById(R.id.list_item_upload_image_placeholder);
            placeholderText = itemView.findViewById(R.id.list_item_upload_image_placeholder_text);
            TypefaceHelper.typeface(placeholderText);
            errorView = itemView.findViewById(R.id.list_item_upload_image_error);
        }


        public void setClickListener(View.OnClickListener listener) {
            rootView.setOnClickListener(listener);
        }

        public void setPlaceholder(boolean visible, boolean showText) {
            if (visible) {
                if (showText)
                    placeholderText.setVisibility(View.VISIBLE);
                else
                    placeholderText.setVisibility(View.INVISIBLE);
                placeholder.setVisibility(View.VISIBLE);
            } else placeholder.setVisibility(View.GONE);
        }

        public void setProgressVisible(boolean visible) {
            if (visible) progressBar.setVisibility(View.VISIBLE);
            else progressBar.setVisibility(View.GONE);
        }


        public void loadImage(Uri uri) {
            // Using the session id as the Glide signature makes cached images from another session
            // count as different entries, so they reload when the id changes.
            Glide.with(imageView.getContext())
                    .load(uri)
                    .signature(new StringSignature(ShareFiles.getSessionId()))
                    .centerCrop()
                    .into(imageView);
        }

        public void setErrorVisible(boolean visible) {
            if (visible) {
                errorView.setVisibility(View.VISIBLE);
                setProgressVisible(false);
            } else {
                errorView.setVisibility(View.GONE);
            }
        }

        public void setPosition(int position) {
            // Stored as the tag so the shared onClick can tell which slot was tapped.
            rootView.setTag(position);
        }
    }


}
