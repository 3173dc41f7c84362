package ch.zalridex.android.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcelable;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.activity.AddOpenArticleActivity;
import ch.zalridex.android.activity.TabsActivity;
import ch.zalridex.android.events.MainThreadBus;
import ch.zalridex.android.events.tracking.items.ItemHolder;
import ch.zalridex.android.events.tracking.items.OfferCreation;
import ch.zalridex.android.events.tracking.items.OfferRecord;
import ch.zalridex.android.events.tracking.links.ArticleLink;
import ch.zalridex.android.events.tracking.links.LinkParams;
import ch.zalridex.android.job.UploadImageJob;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.model.article.KeyValue;
import ch.zalridex.android.model.article.OfferRequest;
import ch.zalridex.android.listing.Listing;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.network.NotificationHelper;
import ch.zalridex.android.util.AppPreferences;

import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps track of the photo uploads belonging to an "Add article" or "Edit article"
 * operation and submits the article job once all uploads have finished, without
 * blocking the UI.
 */
public class BackgroundIntercom extends Service {

    /**
     * Held from the article request until every pending photo upload has finished. It is reset to
     * null by submitCallback once submitted.
     */
    private ArticleSubmitter articleSubmitter;
    private OfferRequest pendingArticle;
    /**
     * This is static, so the count outlives this service instance after stopSelf() for as long as
     * the process lives. Each upload request adds one and each upload result subtracts one.
     */
    private static int pendingUploadCount = 0;
    /**
     * Maps a local photo path to its remote title. A null value marks an upload that was requested
     * but has not reported back yet.
     */
    private final HashMap<String, String> uploadedImages = new HashMap<>();
    /**
     * Runs right after the jobs are queued. Dropping the submitter stops a later upload result
     * from submitting the same article a second time.
     */
    private final ArticleSubmitter.SubmitCallback submitCallback =
            new ArticleSubmitter.SubmitCallback() {
                @Override
                public void onSubmitted() {
                    lastUploadResult = EMPTY_UPLOAD_RESULT;
                    articleSubmitter = null;
                }
            };
    /**
     * Shared placeholder meaning "no upload result since the last submit".
     */
    private static final ArticleLink EMPTY_UPLOAD_RESULT = new ArticleLink(false, null, null, null);
    private static ArticleLink lastUploadResult = EMPTY_UPLOAD_RESULT;

    @Override
    public void onCreate() {
        super.onCreate();
        MainThreadBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainThreadBus.getInstance().unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The inherited onStartCommand returns a sticky mode, so the system may restart the
        // service with a null intent. There is nothing to do in that case.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        if (flags == START_FLAG_REDELIVERY) {
            // Redelivered intents are not processed again
            return super.onStartCommand(intent, flags, startId);
        }

        // Var to be passed further into relevant constructor
        long articleId;
        // Action 0 queues a photo upload, 1 creates an article and 2 edits one. A missing extra
        // yields -1, which falls into the default branch and is ignored.
        int action = intent.getIntExtra("ch.zalridex.android.extra_service_type", -1);
        OfferRequest post;
        Uri photo;
        Listing category;
        String itemId;
        return_value:
        {
            switch (action) {
                case 0:
                    // Starting a new upload discards any article already waiting. That article is
                    // only submitted if its request is sent again afterwards.
                    articleSubmitter = null;

                    // The photo extra must be present, because its path is used as the key in
                    // uploadedImages.
                    photo = intent.getParcelableExtra("ch.zalridex.android.extra_photo_path");
                    itemId = intent.getStringExtra("ch.zalridex.android.extra_image_item_id");
                    category = intent.getParcelableExtra("ch.zalridex.android.extra_category_id");

                    // Remember its input value to replace with upload output
                    uploadedImages.put(photo.getPath(), null);

                    // Create and upload a job
                    ZalridexApp.getInstance()
                            .getJobManager()
                            .addJobInBackground(new UploadImageJob(photo, itemId, category));

                    // Notify the user about upload
                    NotificationHelper.showSimpleNotification(this,
                            getString(R.string.notification_upload_photo_in_progress),
                            android.R.drawable.stat_sys_upload, null,
                            644);

                    // Keep track of upload events
                    ++pendingUploadCount;

                    break return_value;

                case 1:
                    post = intent.getParcelableExtra("ch.zalridex.android.extra_article_post");
                    category = intent.getParcelableExtra("ch.zalridex.android.extra_category_id");

                    // Create and store a job until all images are uploaded
                    articleSubmitter = new ArticleSubmitter(post, category, submitCallback);
                    // With uploads still pending, submission is deferred to onUploadImageComplete,
                    // which runs it when the count reaches zero.
                    if (pendingUploadCount == 0) {

                        // Replace image paths with those of uploaded files
                        // (if at least had been one upload)
                        replaceLocalImagePaths(articleSubmitter.getArticle(), uploadedImages);

                        // otherwise run right away
                        articleSubmitter.submit();
                    }

                    // Keep the request to build the pre-create preview from
                    pendingArticle = post;

                    // Post the pre-create event so the preview can be shown right away
                    MainThreadBus.getInstance().post(producePreCreateEvent());


                    break return_value;

                case 2:
                    // A missing id defaults to 0. Since 0 is not -1, ArticleSubmitter still treats
                    // the request as an edit.
                    articleId = intent.getLongExtra("ch.zalridex.android.extra_article_id", 0);
                    post = intent.getParcelableExtra("ch.zalridex.android.extra_article_post");
                    category = intent.getParcelableExtra("ch.zalridex.android.extra_category_id");

                    // Create and store a job until all images are uploaded
                    articleSubmitter = new ArticleSubmitter(articleId, post, category,
                            submitCallback);
                    if (pendingUploadCount == 0) {

                        // Replace image paths with those of uploaded files
                        // (if at least had been one upload)
                        replaceLocalImagePaths(articleSubmitter.getArticle(), uploadedImages);

                        // otherwise run right away
                        articleSubmitter.submit();
                    }

                    break return_value;

                default:
                    /*UNHANDLED*/
                    break return_value;

            }
        }

        // The shared return also covers unknown actions.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * When an image file has been uploaded, remember its remote name and pass the
     * result to the event bus.
     * If no more pending upload requests are left and an article is waiting,
     * the article gets submitted; otherwise the user is notified that the upload is done.
     *
     * @param result a corresponding upload result
     */
    @Subscribe
    public void onUploadImageComplete(ArticleLink result) {

        // Keep track of pending uploads
        uploadedImages.put(result.getUri().getPath(), result.getTitle());
        --pendingUploadCount;

        lastUploadResult = result;

        // Notify the bus about it
        MainThreadBus.getInstance().post(new LinkParams(result));

        // Run the submitter when last upload has completed
        if (pendingUploadCount == 0) {

            // No article request has arrived yet. The user is told the photos are ready, and
            // tapping the notification opens the add screen with the upload's category.
            if (articleSubmitter != null) {

                // Replace image paths with those of uploaded files
                replaceLocalImagePaths(articleSubmitter.getArticle(), uploadedImages);

                String message;
                if (articleSubmitter.isEdit()) {
                    message = getString(R.string.notification_edit_article_started);
                } else {
                    message = getString(R.string.notification_create_article_started);
                }

                // Send the accumulated jobs
                articleSubmitter.submit();

                // Mark that an article upload is in progress
                AppPreferences.putBoolean(this, "open_item_uploading_in_progress", true);
                // Every upload-related notification uses id 644, so each one replaces the previous
                // one instead of stacking.
                NotificationHelper.showSimpleNotification(this, message,
                        android.R.drawable.stat_sys_upload, null,
                        644);
            } else {
                Intent postIntent = new Intent(this, AddOpenArticleActivity.class);
                postIntent.putExtra("ch.zalridex.android.extra_category_id", (Parcelable) result.getCategory());
                PendingIntent intent = PendingIntent.getActivity(this, 0,
                        postIntent, 0);

                NotificationHelper.showSimpleNotification(this,
                        getString(R.string.notification_upload_photo_done),
                        R.drawable.ic_logo, intent,
                        644);
            }
        }
    }

    /**
     * Replace local paths in an Article Object with remote titles received
     * from API in response to POSTing a corresponding picture.
     *
     * @param article       OfferRequest object
     * @param uploadedLinks hashmap of string pairs : on the left, local image paths (keys),
     *                      on the right - image titles (values)
     */
    private void replaceLocalImagePaths(OfferRequest article, HashMap<String, String> uploadedLinks) {
        // Matched paths are replaced with their uploaded titles.
        // Local paths (starting with "/") without an uploaded title are removed,
        // as their upload has not succeeded.
        final ArrayList<Integer> pathsToRemove = new ArrayList<>();

        // Entries that match an upload are replaced by their remote title. Local entries (starting
        // with "/") with no title, whether failed or still pending, are dropped, and any other
        // entry is kept. Example: ["/a.jpg", "t0", "/b.jpg"] with {"/a.jpg": "t1"} becomes ["t1",
        // "t0"]. set() is allowed inside the loop because it does not change the list size.
        // Removal inside a for-each would throw ConcurrentModificationException for standard
        // lists, so it is deferred.
        if (article.images != null) {

            for (int i = 0; i < article.images.size(); i++) {
                String path = article.images.get(i);

                String replacement = uploadedLinks.get(path);

                if (replacement != null) {
                    article.images.set(i, replacement);
                } else if (path.startsWith("/")) {
                    pathsToRemove.add(i);
                }
            }

            // Remove from the end so that the remaining indexes stay valid
            for (int index = pathsToRemove.size() - 1; index >= 0; index--) {
                // The cast selects remove(int index) instead of remove(Object).
                article.images.remove((int) pathsToRemove.get(index));
            }
        }

        if (article.newImages != null) {
            // The index list is reused, so indexes from the previous list must not carry over.
            pathsToRemove.clear();

            for (int i = 0; i < article.newImages.size(); i++) {
                String path = article.newImages.get(i);

                String replacement = uploadedLinks.get(path);

                if (replacement != null) {
                    article.newImages.set(i, replacement);
                } else if (path.startsWith("/")) {
                    pathsToRemove.add(i);
                }
            }

            for (int index = pathsToRemove.size() - 1; index >= 0; index--) {
                article.newImages.remove((int) pathsToRemove.get(index));
            }
        }

        if (article.replacementImages != null) {
            pathsToRemove.clear();

            for (KeyValue path : article.replacementImages) {
                // Replacement images are matched on their value. The key is kept and a new
                // KeyValue is stored carrying the remote title.
                String replacement = uploadedLinks.get(path.value);

                if (replacement != null) {
                    article.replacementImages.set(article.replacementImages.indexOf(path),
                            new KeyValue(path.key, replacement));
                } else if (path.value.startsWith("/")) {
                    pathsToRemove.add(article.replacementImages.indexOf(path));
                }
            }

            for (int index = pathsToRemove.size() - 1; index >= 0; index--) {
                article.replacementImages.remove((int) pathsToRemove.get(index));
            }
        }
    }

    /**
     * Callback that is executed when an article edit job completes.
     *
     * @param creation      result of the edit job.
     */
    @Subscribe
    public void onEditCustomArticleEvent(OfferRecord creation) {
        // Once the item editing job has completed, successfully or not:
        // - reset the flag that shows whether there is an upload job in progress
        // - clear the images to be ready for the next upload
        // - notify the user about the result
        // - stop the service

        AppPreferences.putBoolean(this, "open_item_uploading_in_progress", false);
        // pendingArticle is left as is here, because edit requests never set it.
        uploadedImages.clear();

        // Show different messages depending on the success of the job
        if (creation.isTracked()) {

            Intent postIntent = new Intent(this, TabsActivity.class);
            postIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent intent = PendingIntent.getActivity(this, 0, postIntent, 0);

            NotificationHelper.showSimpleNotification(this,
                    getString(R.string.edit_offer_success), R.drawable.ic_logo,
                    intent, 644);
        } else {
            NotificationHelper.showSimpleNotification(this,
                    getString(R.string.edit_offer_generic_error),
                    android.R.drawable.stat_sys_warning, null,
                    644);
        }

        // Stop the service once the job has finished
        stopSelf();
    }


    /**
     * Callback that is executed when an article creation job completes.
     *
     * @param creation      result of the creation job.
     */
    @Subscribe
    public void onCustomArticleCreated(OfferCreation creation) {
        // Once the item creation job has completed, successfully or not:
        // - clear the pending article
        // - reset the flag that shows whether there is an upload job in progress
        // - clear the images to be ready for the next upload
        // - notify the user about the result
        // - stop the service

        pendingArticle = null;

        AppPreferences.putBoolean(this, "open_item_uploading_in_progress", false);
        uploadedImages.clear();

        // Show different messages depending on the success of the job
        if (creation.isTracked()) {

            Intent postIntent = new Intent(this, TabsActivity.class);
            postIntent.putExtra("ch.zalridex.android.extra_fragment_to_show_tag", "FRAGMENT_TAG_OFFERS");
            postIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent intent = PendingIntent.getActivity(this, 0, postIntent, 0);

            NotificationHelper.showSimpleNotification(this,
                    getString(R.string.create_offer_success), R.drawable.ic_logo,
                    intent, 644);
        } else {
            NotificationHelper.showSimpleNotification(this,
                    getString(R.string.post_article_generic_error),
                    android.R.drawable.stat_sys_warning, null,
                    644);
        }

        // Stop the service once the job has finished
        stopSelf();
    }

    /**
     * Produces the current upload state for new subscribers.
     *
     * @return the uploaded images, mapped from local path to remote title
     */
    @Produce
    public LinkParams produceUploadEvent() {
        // Otto calls this when a subscriber registers, handing it the current path-to-title map
        // without waiting for the next upload.
        return new LinkParams(uploadedImages);
    }

    /**
     * Get a pre-made object of an item being currently uploaded for
     * immediate display, without waiting for it to complete all the jobs it requires.
     *
     * Generated here based on the cached {@link #pendingArticle} field.
     *
     * @return either a holder without an offer or one holding the preview offer
     */
    @Produce
    public ItemHolder producePreCreateEvent() {
        ItemHolder holder;

        // A holder with no offer tells subscribers there is nothing to preview. This happens
        // before any create request and after a creation result.
        if (pendingArticle == null) {
            holder = new ItemHolder(null);
        } else {
            Article article = Article.fromResponse(pendingArticle);
            Offer offer = new Offer();
            offer.article = article;
            offer.price = pendingArticle.price;
            holder = new ItemHolder(offer);
        }

        return holder;
    }
}
