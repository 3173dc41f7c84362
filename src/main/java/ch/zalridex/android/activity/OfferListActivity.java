/*
 * Shows the offers passed in the intent and keeps that list in step with background jobs and
 * MainThreadBus events. onCreate wraps the offers in an OfferAdapter and gives it, with the
 * RecyclerView, to a ListController, and every later list change goes through that controller.
 * Holder and view attach callbacks queue jobs on the app's job manager. Their outcomes come back
 * as bus events, which the activity receives while registered, from onCreate to onDestroy. An
 * offer taken out for deletion waits in pendingOffers under its old index, so a later event can
 * either put it back in place or drop it for good.
 */
package ch.zalridex.android.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.ItemCache;
import ch.zalridex.android.R;
import ch.zalridex.android.adapter.OfferAdapter;
import ch.zalridex.android.events.MainThreadBus;
import ch.zalridex.android.events.tracking.items.ArticleRef;
import ch.zalridex.android.events.tracking.items.ItemViewHolder;
import ch.zalridex.android.events.tracking.items.MediaItemHolder;
import ch.zalridex.android.events.tracking.items.OfferDraft;
import ch.zalridex.android.events.tracking.items.OfferPausedEvent;
import ch.zalridex.android.events.tracking.items.OfferRecord;
import ch.zalridex.android.callback.HolderCallback;
import ch.zalridex.android.callback.MessageCallback;
import ch.zalridex.android.callback.RefreshListener;
import ch.zalridex.android.callback.ViewHolderCallback;
import ch.zalridex.android.listing.Listing;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.job.ChangeStatusJob;
import ch.zalridex.android.job.DeleteOfferJob;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.ui.ListController;
import ch.zalridex.android.ui.StartupDataLoader;
import ch.zalridex.android.util.AppPreferences;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.fragment.MyOffersFragment;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class OfferListActivity extends NavigationActivity implements RefreshListener, ViewHolderCallback, HolderCallback {

    /**
     * Set only at the end of onCreate, so it stays null when onCreate finishes early because the
     * offer list is missing or empty.
     */
    private ListController offerListController;
    // Offers taken out of the list while their deletion runs, keyed by their former position
    private final SparseArray<Offer> pendingOffers = new SparseArray<>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the early finish() calls below, so the unregister in onDestroy always
        // has a registration to undo.
        MainThreadBus.getInstance().register(this);
        setContentView(R.layout.activity_offer_list);
        com.norbsoft.typefacehelper.TypefaceHelper.typeface(this);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        final RecyclerView recyclerView = findViewById(R.id.offer_list_recycler);
        final OfferAdapter adapter = new OfferAdapter();
        final ArrayList<Offer> offers = getIntent() != null ? getIntent().getParcelableArrayListExtra("ch.zalridex.android.extra_offer") : null;
        // A null intent or a missing extra gives null. Both null and an empty list close the
        // activity, because the title below reads the article of the first offer.
        if (offers == null) {
            finish();
            return;
        }

        if (offers.isEmpty()) {
            finish();
            return;
        }

        setTitle(getString(R.string.offers_for_article_title, offers.get(0).article.title));
        // With stable ids the view holders report the adapter's id, which onHolderAttached and
        // onViewAttached pass on to their jobs. Without stable ids RecyclerView reports NO_ID.
        adapter.setHasStableIds(true);
        adapter.setListener(this);
        adapter.setOffers(offers);

        offerListController = new ListController(recyclerView, null, adapter, this);
    }

    @Override
    protected void onDestroy() {
        MainThreadBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewDetached(final OfferAdapter.OfferViewHolder holder) {
        offerListController.onItemReset(holder);
    }

    /**
     * Posts the ItemViewHolder event only once ItemCache holds categories, because
     * onOfferClickEvent looks up the offer's category there. If the cache is already filled, the
     * event is posted at once. If the cache is empty but AppPreferences has stored categories,
     * those are copied into the cache first. If both are empty, a full sync runs and the event is
     * posted from onDismiss. onMessage shows only a connection error and posts nothing.
     */
    @Override
    public void onOfferClick(final Offer offer, final View view) {
        if (ItemCache.getItems() == null || ItemCache.getItems().isEmpty()) {
            List<Listing> categories = AppPreferences.getCategoriesFull(OfferListActivity.this);
            if (categories.isEmpty()) {
                StartupDataLoader.create(OfferListActivity.this).syncAll(new MessageCallback() {
                    @Override
                    public void onDismiss() {
                        MainThreadBus.getInstance().post(ItemViewHolder.obtain(offer, view));
                    }

                    @Override
                    public void onMessage(final String message) {
                        DialogUtils.showHtmlDialog(OfferListActivity.this, getString(R.string.error_internet_connection), (DialogInterface.OnClickListener) null);
                    }
                });
            } else {
                ItemCache.setItems(categories);
                MainThreadBus.getInstance().post(ItemViewHolder.obtain(offer, view));
            }
        } else {
            MainThreadBus.getInstance().post(ItemViewHolder.obtain(offer, view));
        }
    }

    /**
     * An item id of 0 is ignored. The listing is looked up before the request so that the response
     * handler can choose how to open the offer. It is null when no cached category matches.
     */
    @com.squareup.otto.Subscribe
    public void onOfferClickEvent(final ItemViewHolder event) {
        if (isFinishing()) return;
        if (event.getItem().id == 0) return;

        final Listing listing = ItemCache.findItem(ItemCache.getItems(), event.getItem().category);

        ApiClient.getInstance().getService().getOffer(event.getItem().id, Credentials.backendOverride).enqueue(new RetryCallback<Offer>() {
            @Override
            public void onFailure(final Throwable t) {
                if (t instanceof NoInternetException) {
                    DialogUtils.showErrorMessage(OfferListActivity.this, R.string.error_internet_connection);
                } else {
                    DialogUtils.showErrorMessage(OfferListActivity.this, R.string.error_generic);
                }
            }

            @Override
            public void onResponse(final retrofit2.Call<Offer> call, final Response<Offer> response) {
                if (response.isSuccessful()) {
                    final Offer offer = response.body();
                    if (offer != null) {
                        // Listing type 3 opens through openAddOpenArticle. Any other type, or a
                        // null listing, goes to openOffer with the clicked view. An unsuccessful
                        // response or a null body does nothing.
                        if (listing != null && listing.type == 3) {
                            openAddOpenArticle(offer, listing, null);
                        } else {
                            openOffer(offer, event.getView(), null);
                        }
                    }
                }
            }
        });
    }

    /**
     * One job is queued per attach, so a holder attached again queues another ChangeStatusJob with
     * the same id.
     */
    @Override
    public void onHolderAttached(final RecyclerView.ViewHolder vh) {
        final ChangeStatusJob job = new ChangeStatusJob(vh.getItemId(), true);
        ZalridexApp.getInstance().getJobManager().addJobInBackground(job);
    }

    @Override
    public void onHolderDetached(final RecyclerView.ViewHolder vh) {

    }

    @Override
    public void onViewAttached(final OfferAdapter.OfferViewHolder vh) {
        // As in onHolderAttached, each attach queues a new job, here with 0L as the second
        // argument.
        final DeleteOfferJob job = new DeleteOfferJob(vh.getItemId(), 0L);
        ZalridexApp.getInstance().getJobManager().addJobInBackground(job);
    }

    /**
     * The index and the offer are read before removeById, because after removal the id would no
     * longer be found. For example, offer 42 at position 3 is stored as {3: offer 42} and then
     * leaves the list. The loops in onOfferDeletedEvent skip any entry stored under key -1.
     */
    @com.squareup.otto.Subscribe
    public void onOfferQueuedForDelete(final ArticleRef event) {
        if (isFinishing()) return;

        pendingOffers.put(offerListController.indexOfId(event.getArticleId()), offerListController.getItemById(event.getArticleId()));
        offerListController.removeById(event.getArticleId());
    }

    @Override
    public void onRefreshStart() {
    }

    @Override
    public void onRefreshEnd() {
    }

    /**
     * When isSold() is false, the parked offer goes back to its old index and a connection error
     * is shown. When isSold() is true and isSponsored() is false, it also goes back, and the
     * event's description is shown, or the generic error text if the description is null or empty.
     * When both are true, the parked entry is dropped and the offer is removed by id, or the
     * activity finishes if the list is already empty.
     */
    @com.squareup.otto.Subscribe
    public void onOfferDeletedEvent(final OfferDraft event) {
        if (isFinishing()) return;

        if (!event.isSold()) {
            for (int i = 0; i < pendingOffers.size(); i++) {
                final int index = pendingOffers.keyAt(i);
                if (index == -1) continue;

                // With pendingOffers {3: offer 42} and an event for offer 42, the offer is
                // reinserted at position 3 with selected cleared. Key 3 is then removed, and break
                // stops the loop right after the SparseArray changes.
                if (pendingOffers.get(index).id == event.getOfferId()) {
                    final Offer pending = pendingOffers.get(index);
                    pending.selected = false;
                    offerListController.insertItem(index, pending);
                    pendingOffers.remove(index);
                    break;
                }
            }
            DialogUtils.showErrorMessage(this, R.string.error_internet_connection);
        } else {
            if (!event.isSponsored()) {
                for (int i = 0; i < pendingOffers.size(); i++) {
                    final int index = pendingOffers.keyAt(i);
                    if (index == -1) continue;

                    if (pendingOffers.get(index).id == event.getOfferId()) {
                        final Offer pending = pendingOffers.get(index);
                        pending.selected = false;
                        offerListController.insertItem(index, pending);
                        pendingOffers.remove(index);
                        break;
                    }
                }
                if (event.getDescription() == null || event.getDescription().isEmpty()) {
                    event.setDescription(getString(R.string.error_generic));
                }
                DialogUtils.showInfoMessage(this, event.getDescription());
            } else {
                // These two static calls run only in this branch, before the list is touched,
                // whether or not the list turns out to be empty.
                MyOffersFragment.markStale();
                CreateOfferActivity.onRetry();
                if (!offerListController.isEmpty()) {
                    for (int i = 0; i < pendingOffers.size(); i++) {
                        final int index = pendingOffers.keyAt(i);
                        if (index == -1) continue;

                        if (pendingOffers.get(index).id == event.getOfferId()) {
                            pendingOffers.remove(index);
                            break;
                        }
                    }
                    offerListController.removeById(event.getOfferId());
                } else {
                    // An empty list means nothing is left to show. The activity finishes without
                    // clearing pendingOffers.
                    finish();
                }
            }
        }
    }

    /**
     * Events whose shouldUpdateList() is false are ignored. A successful status change toggles the
     * offer between ACTIVE and PAUSED by swapping in a changed copy. Any other outcome passes the
     * unchanged offer as both arguments to swapItems and shows a message.
     */
    @com.squareup.otto.Subscribe
    public void onOfferPausedEvent(final OfferPausedEvent event) {
        if (isFinishing()) return;
        if (!event.shouldUpdateList()) return;

        if (event.isSuccessful()) {
            if (event.isStatusChanged()) {
                MyOffersFragment.markStale();
                CreateOfferActivity.onRetry();
                final Offer offer = offerListController.getItemById(event.getOfferId());
                if (offer != null) {
                    if (offer.status.equalsIgnoreCase("ACTIVE")) {
                        // The copy is changed, not the listed object, so after the
                        // ACTIVE-to-PAUSED swap offer.status still reads ACTIVE. The PAUSED check
                        // below then does not fire and swap it back. Any status other than these
                        // two leaves the list as it is.
                        final Offer copy = new Offer(offer);
                        copy.status = "PAUSED";
                        offerListController.swapItems(offer, copy);
                    }
                    if (offer.status.equalsIgnoreCase("PAUSED")) {
                        final Offer copy = new Offer(offer);
                        copy.status = "ACTIVE";
                        offerListController.swapItems(offer, copy);
                    }
                }
            } else {
                final Offer offer = offerListController.getItemById(event.getOfferId());
                if (offer != null) {
                    offerListController.swapItems(offer, offer);
                    DialogUtils.showInfoMessage(this, R.string.error_pausing_offer);
                }
            }
        } else {
            final Offer offer = offerListController.getItemById(event.getOfferId());
            if (offer != null) {
                offerListController.swapItems(offer, offer);
                DialogUtils.showErrorMessage(this, R.string.error_internet_connection);
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onEditOfferEvent(final MediaItemHolder event) {
        if (isFinishing()) return;

        // When isTracked() is false, getOwner() supplies the info message, and a null owner falls
        // back to the connection error.
        if (event.isTracked()) {
            onRefreshStart();
        } else {
            if (event.getOwner() == null) {
                DialogUtils.showErrorMessage(this, R.string.error_internet_connection);
            } else {
                DialogUtils.showInfoMessage(this, event.getOwner().getMessage());
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onEditCustomArticleEvent(final OfferRecord event) {
        if (isFinishing()) return;

        if (event.isTracked()) {
            // Unlike onEditOfferEvent, onRefreshStart is deferred here by 1500 ms.
            new Handler().postDelayed(this::onRefreshStart, 1500);
        } else {
            if (event.getOwner() == null) {
                DialogUtils.showErrorMessage(this, R.string.error_internet_connection);
            } else {
                DialogUtils.showInfoMessage(this, event.getOwner().getMessage());
            }
        }
    }
}
