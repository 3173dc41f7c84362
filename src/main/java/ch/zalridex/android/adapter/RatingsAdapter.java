/*
 * Lists reviews with one extra summary card at position 0, so adapter position p maps to ratings
 * index p - 1. Every card is inflated from card_rating. Loading and error flags, set when the
 * holder is created for its view type, decide what bindRating shows. The options are the member
 * summary fetched through ConfigManager, a load-more progress bar, or the review itself with its
 * rating badges. The add, remove and clear methods only change the list, so the caller has to
 * notify the adapter afterwards.
 */
package ch.zalridex.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbsoft.typefacehelper.TypefaceHelper;

import ch.zalridex.android.R;
import ch.zalridex.android.databinding.CardRatingBinding;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.model3.Review;
import ch.zalridex.android.ui.RatingBadges;
import ch.zalridex.android.util.DeviceInfo;

import java.util.ArrayList;

/**
 * Adapter to be used in {@link android.support.v7.widget.RecyclerView} for
 * displaying a list of user ratings.
 */
public class RatingsAdapter extends RecyclerView.Adapter<RatingsAdapter.RatingViewHolder> {

    private final ArrayList<Review> ratings;

    public RatingsAdapter(ArrayList<Review> ratings) {
        this.ratings = ratings;

        setHasStableIds(true);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // Position 0 is always type 7, the summary card. Other rows are type 2 for placeholder
            // reviews and -1 for real ones.
            return 7;
        } else {
            Review rating = ratings.get(position - 1);
            return rating.placeholder ? 2 : -1;
        }
    }

    @Override
    public RatingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Create holder for certain view type.
     */
    public RatingViewHolder createHolder(ViewGroup parent, int index) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RatingViewHolder holder = new RatingViewHolder(
                inflater.inflate(R.layout.card_rating, parent, false));

        // Type 7 holders get the loading flag, and bindRating uses it to show the summary. Type 2
        // holders get the error flag, which shows the progress bar. Any other type returns null.
        switch (index) {
            case -1:
                break;
            case 7:
                holder.setLoading(true);
                break;
            case 2:
                holder.setError(true);
                break;
            default:
                holder = null;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RatingViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(RatingViewHolder holder, int position) {
        // Summary holders bind a new empty Review because their content comes from the config
        // fetch. Every other holder reads ratings at position - 1.
        if (holder.showLoading) {
            holder.bindRating(new Review());
        } else {
            Review rating = ratings.get(position - 1);
            holder.bindRating(rating);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so the summary card gets -1 and the review at list index i gets i.
        // These ids shift when reviews are inserted or removed before that review.
        return position - 1;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the summary card, so an empty list still shows one item.
        return ratings.size() + 1;
    }

    /**
     * Add an item to the list.
     */
    public void addRating(Review rating) {
        ratings.add(rating);
    }

    /**
     * Add a list of items to the list of ratings.
     */
    public void addRatings(ArrayList<Review> list) {
        ratings.addAll(list);
    }

    /**
     * Remove an item from the list.
     */
    public void removeRating(Review rating) {
        ratings.remove(rating);
    }

    /**
     * Remove all items in the list.
     */
    public void clearRatings() {
        ratings.clear();
    }

    /**
     * Corresponding view holder to be used in {@link RatingsAdapter}
     */
    public class RatingViewHolder extends RecyclerView.ViewHolder {

        /**
         * Both flags are set once in createHolder right after construction and never change for
         * that holder.
         */
        private boolean showError = false;

        private boolean showLoading = false;

        private final CardRatingBinding binding;

        public RatingViewHolder(View itemView) {
            super(itemView);
            binding = CardRatingBinding.bind(itemView);

            TypefaceHelper.typeface(itemView);
        }

        /**
         * Bind rating review object.
         */
        public void bindRating(Review rating) {
            // The summary shows the my-rating container and fills member data asynchronously from
            // the config.
            if (showLoading) {
                binding.myRatingContainer.setVisibility(View.VISIBLE);
                binding.memberContainer.setVisibility(View.GONE);
                binding.loadMoreProgress.setVisibility(View.GONE);

                loadSummary();
            } else if (showError) {
                binding.memberContainer.setVisibility(View.GONE);
                binding.myRatingContainer.setVisibility(View.GONE);
                binding.loadMoreProgress.setVisibility(View.VISIBLE);
            } else {
                binding.memberContainer.setVisibility(View.VISIBLE);
                binding.myRatingContainer.setVisibility(View.GONE);
                binding.loadMoreProgress.setVisibility(View.GONE);

                // The DeviceInfo singleton serves as the binding's listener.
                binding.setListener(DeviceInfo.getInstance());
                binding.setRating(rating);
                binding.executePendingBindings();

                // This must follow executePendingBindings, because loadStatistics reads the
                // reviewer back through binding.getRating().
                loadStatistics();
            }
        }

        /**
         * Load rating summary (first element in the list).
         */
        private void loadSummary() {
            // A null config leaves whatever member data the binding already held.
            ConfigManager.fetchConfig(config -> {
                if (config != null) {
                    binding.setMember(config);
                    binding.executePendingBindings();
                }
            });
        }

        public void loadStatistics() {
            // Builds rating badges over the star view for the review's reviewer; the RatingBadges
            // instance itself is not kept.
            new RatingBadges(binding.ratingStars, binding.getRating().reviewer, false);
        }

        public void setError(boolean showError) {
            this.showError = showError;
        }

        public void setLoading(boolean showLoading) {
            this.showLoading = showLoading;
        }
    }

}
