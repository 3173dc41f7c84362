package ch.zalridex.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.callback.PriceListener;
import ch.zalridex.android.databinding.OfferForArticleCardBinding;
import ch.zalridex.android.events.MainThreadBus;
import ch.zalridex.android.events.tracking.items.ValidationResult;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.util.DeviceInfo;
import ch.zalridex.android.util.FormatUtils;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Binds offer data to an {@link OfferForArticleCardBinding} and handles display logic
 * Manages visibility, text updates, distance display, button interactions, and price reduction slider
 * Implements click listeners on buttons and slider progress changes to manage reduction logic
 * Shows a progress animation and triggers a listener action upon order placement or reduction proposal
 * Tracks if price reduction is fixed and adjusts UI accordingly
 */
public class OfferActionHandler implements View.OnClickListener, DiscreteSeekBar.OnProgressChangeListener {

    /** Reference to the root binding containing offer-related views */
    private final OfferForArticleCardBinding binding;

    /** Listener for user actions like order or price reduction */
    private final PriceListener actionListener;

    /** Flag to track whether the price reduction is locked (no further reduction allowed) */
    private boolean isPriceFixed = false;

    /**
     * Registers this handler on all three buttons, so onClick tells them apart by comparing the
     * view it receives. The binding's listener is the DeviceInfo singleton, not this handler.
     */
    public OfferActionHandler(OfferForArticleCardBinding binding, PriceListener actionListener) {
        this.binding = binding;
        this.actionListener = actionListener;

        // Attach click listeners to main action buttons
        binding.primaryButton.setOnClickListener(this);
        binding.secondaryButton.setOnClickListener(this);
        binding.tertiaryButton.setOnClickListener(this);

        binding.setListener(DeviceInfo.getInstance());
    }

    /**
     * Binds the provided offer to the UI and updates all elements accordingly
     */
    public void bindOffer(Offer offer) {
        // A null offer leaves whatever was bound before on screen.
        if (offer == null) return;

        // Bind offer data to the binding
        binding.setOffer(offer);
        // Applies the data binding now, so the manual text and visibility changes below come after
        // it and are not overwritten by a later binding pass.
        binding.executePendingBindings();

        // Set button labels
        binding.primaryButton.setText(R.string.action_order);

        // Set price reduction range if proposal exists
        if (offer.priceProposal != null) {
            // Example: price 100, minPrice 80, maxPrice 95 gives a range of 5 to 20, so the slider
            // runs from a 5 % to a 20 % reduction.
            int[] range = computeReductionRange(offer.priceProposal.lower, offer.priceProposal.upper, offer.price);
            binding.slider.setMin(range[0]);
            binding.slider.setMax(range[1]);
            isPriceFixed = false;
        } else {
            // An offer without a proposal hides the tertiary button until an offer with a
            // proposal is bound.
            isPriceFixed = true;
        }

        // Show missing points cost label, if applicable
        if (offer.orderAllowed && offer.missingPointsCost > 0d) {
            binding.priceLabel.setVisibility(View.VISIBLE);
            // The label reads as the for_append string, a space, then the missing points cost
            // formatted with the currency symbol.
            String formatted = binding.getRoot().getResources().getString(R.string.for_append).concat(" ").concat(FormatUtils.formatPriceWithCurrency(
                    offer.missingPointsCost,
                    binding.getRoot().getResources().getString(R.string.currency_symbol)));
            binding.priceLabel.setText(formatted);
        } else {
            binding.priceLabel.setVisibility(View.GONE);
        }

        // Handle button visibility and the reduction slider state
        if (offer.isValid()) {
            // A valid offer hides the order and reduction buttons and leaves the slider as it is.
            binding.primaryButton.setVisibility(View.GONE);
            binding.tertiaryButton.setVisibility(View.GONE);
        } else if (offer.rank != -1) {
            setReductionVisible(true);
        } else {
            setReductionVisible(false);
        }
    }

    /**
     * Updates the distance and address display on the card
     */
    public void bindDistance() {
        // Needs bindOffer to have run first. The offer and its owner must be non-null.
        Offer offer = binding.getOffer();
        String displayText;

        // The container is shown up front. Only the branch with neither a distance nor an address
        // hides it again.
        binding.distanceContainer.setVisibility(View.VISIBLE);

        if (offer.distance != null && !offer.distance.isEmpty()) {
            if (offer.owner.address != null && !offer.owner.address.isEmpty()) {
                // When both a distance and an address exist, they are combined through the
                // distance_display format.
                displayText = binding.distanceContainer.getResources().getString(
                        R.string.distance_display, offer.distance, offer.owner.address);
            } else {
                displayText = offer.distance;
            }
            binding.distanceContainer.setVisibility(View.VISIBLE);
        } else if (offer.owner.address != null && !offer.owner.address.isEmpty()) {
            displayText = offer.owner.address;
            binding.distanceContainer.setVisibility(View.VISIBLE);
        } else {
            displayText = "";
            binding.distanceContainer.setVisibility(View.GONE);
        }

        binding.distanceText.setText(displayText);
    }

    /**
     * Switches the UI to an edit state (no reduction allowed)
     */
    public void showEditState() {
        binding.distanceContainer.setVisibility(View.GONE);
        isPriceFixed = true;
        setReductionVisible(false);
        binding.primaryButton.setText(R.string.action_edit_offer);
        binding.priceLabel.setVisibility(View.GONE);
    }

    /**
     * Displays a rating badge view if compatible with the current layout
     */
    public void showRatingStars() {
        // Badges are added only when the root is a LinearLayout. Other layouts skip them without
        // notice.
        if (binding.getRoot() instanceof LinearLayout) {
            ViewGroup badgeContainer = binding.getRoot().findViewById(R.id.profile_card_rating_stars);
            // The RatingBadges constructor fills the container. The instance is not kept.
            new RatingBadges(badgeContainer, binding.getOffer().owner, false);
        }
    }

    /**
     * Handles primary, secondary, and tertiary button click events
     */
    @Override
    public void onClick(final View v) {
        // Handle order placement
        if (v == binding.primaryButton || v == binding.secondaryButton) {
            // The listener gets the current score on every order click, before the score is reset
            // below. A score above 0 exists only after the slider set a non-zero reduction.
            actionListener.onPriceChanged(binding.getOffer(), binding.getOffer().score);

            if (binding.getOffer().score > 0d) {
                // Subscriber that unregisters itself after the first price proposal result
                Object subscriber = new Object() {
                    @com.squareup.otto.Subscribe
                    public void onPriceProposed(ValidationResult result) {
                        // The subscriber unregisters before it handles the result, so only one
                        // result is processed. If it was not registered, the bus throws
                        // IllegalArgumentException, which is ignored here.
                        try {
                            MainThreadBus.getInstance().unregister(this);
                        } catch (IllegalArgumentException e) {
                            // Already unregistered or invalid registration
                        }

                        if (binding == null) return;
                        if (binding.primaryButton == null) return;

                        // Handle validation result
                        if (result.valid) {
                            // Log to analytics and show success state
                            ZalridexApp.getInstance().getAnalytics().logEvent("and_PRICE_PROPOSAL_SUCCESS", null);
                            // On success, full progress stays visible for 1.5 s before the button
                            // resets and the tertiary button returns.
                            binding.primaryButton.setProgress(100);
                            binding.primaryButton.postDelayed(() -> {
                                binding.primaryButton.setProgress(0);
                                binding.tertiaryButton.setVisibility(View.VISIBLE);
                            }, 1500);
                        } else {
                            // Reset UI and offer state on failure
                            binding.getOffer().score = 0;
                            binding.primaryButton.setProgress(0);
                            binding.tertiaryButton.setVisibility(View.VISIBLE);
                        }
                    }
                };

                // Reset reduction UI and show indeterminate progress
                setReductionVisible(false);
                // This must run after the listener call above. Progress 0 sets rank to -1, sets
                // score to 0 and rebinds the original price.
                onProgressChanged(binding.slider, 0, false);
                // Indeterminate mode with progress 1 shows a spinner until the bus delivers a
                // result.
                binding.primaryButton.setIndeterminateProgressMode(true);
                binding.primaryButton.setProgress(1);
                binding.tertiaryButton.setVisibility(View.GONE);

                // Listen for a single validation result
                MainThreadBus.getInstance().register(subscriber);
            }
        }

        // Handle close or reduction request
        if (v == binding.tertiaryButton) {
            // The tertiary label holds the state. It reads action_close only while the slider is
            // open, as set in setReductionVisible.
            if (binding.tertiaryButton.getText().equals(binding.getRoot().getResources().getString(R.string.action_close))) {
                // Reset reduction slider and disable it
                setReductionVisible(false);
                // Progress 0 restores the original price display and clears the chosen reduction.
                onProgressChanged(binding.slider, 0, false);
            } else {
                // Show slider for price reduction
                setReductionVisible(true);
            }
        }
    }

    /**
     * Controls visibility of the price reduction slider and related UI
     */
    private void setReductionVisible(boolean visible) {
        if (visible) {
            binding.primaryButton.setIdleText(binding.getRoot().getResources().getString(R.string.action_price_reduction));
            binding.tertiaryButton.setIdleText(binding.getRoot().getResources().getString(R.string.action_close));

            binding.slider.setVisibility(View.VISIBLE);
            binding.priceLabel.setVisibility(View.GONE);

            // Attach slider listener
            binding.slider.setOnProgressChangeListener(this);
            // Moves the slider to the stored rank, then refreshes the price text for that position
            // directly.
            binding.slider.setProgress(binding.getOffer().rank);
            onProgressChanged(binding.slider, binding.slider.getProgress(), false);
        } else {
            binding.slider.setVisibility(View.GONE);
            binding.tertiaryButton.setIdleText(binding.getRoot().getResources().getString(R.string.action_price_reduction));

            // With a fixed price, the reduction button is hidden so the slider cannot be reopened,
            // and the primary idle text is left unchanged.
            if (isPriceFixed) {
                binding.tertiaryButton.setVisibility(View.GONE);
            } else {
                // The price label comes back only if bindOffer gave it text.
                if (binding.priceLabel.getText() == null || binding.priceLabel.getText().toString().isEmpty()) {
                    binding.priceLabel.setVisibility(View.GONE);
                } else {
                    binding.priceLabel.setVisibility(View.VISIBLE);
                }

                binding.primaryButton.setIdleText(binding.getRoot().getResources().getString(R.string.action_order));
                binding.tertiaryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Computes [min, max] discount values in percent based on offer price and proposal
     */
    private int[] computeReductionRange(double minPrice, double maxPrice, double basePrice) {
        // Example: price 40, minPrice 30 gives round(100 × 10 / 40) = 25 %. A basePrice of 0
        // divides by zero.
        int min = (int) Math.round(100.0 * (basePrice - minPrice) / basePrice);
        int max = (int) Math.round(100.0 * (basePrice - maxPrice) / basePrice);
        // The values are swapped, because the higher maxPrice gives the smaller reduction and
        // becomes the slider minimum.
        return new int[]{ max, min };
    }

    /**
     * Updates price display during slider interaction
     */
    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 means no reduction. Any other value is a percentage off the price.
        if (progress != 0) {
            // Example: price 40.00 at 15 % gives 34.00. Flooring turns 33.337 into 33.33, never
            // rounding up.
            double discounted = FormatUtils.floorToDecimals(binding.getOffer().price * (1 - progress / 100.0), 2);
            String priceText = FormatUtils.formatDecimal(discounted) + " " + binding.distanceContainer.getResources().getString(R.string.points);
            binding.titleText.setText(priceText);

            binding.badgeImage.setVisibility(View.GONE);
            binding.shippingText.setVisibility(View.VISIBLE);
            binding.shippingText.setText(binding.getRoot().getResources().getString(R.string.price_proposal_hint, String.valueOf(progress)));

            // Update offer score and rank
            binding.getOffer().rank = progress;
            // The score holds the proposed price, and onClick starts a proposal only when it is
            // above 0.
            binding.getOffer().score = discounted;
        } else {
            // Revert to original price
            binding.getOffer().rank = -1;
            binding.getOffer().score = 0;

            // Setting the same offer again reruns its bindings, which restores the title and the
            // other bound views changed above.
            binding.setOffer(binding.getOffer());
            binding.executePendingBindings();
        }
    }

    /**
     * Only progress changes matter. The touch start and stop callbacks are left empty.
     */
    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
    }
}
