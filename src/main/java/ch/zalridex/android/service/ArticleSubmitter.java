/*
 * Holds one article request with its listing and, on submit(), queues a create or edit job on the
 * application's job manager and then calls back. getArticle() returns the same request object, so
 * the caller can rewrite its images before submit() runs.
 */
package ch.zalridex.android.service;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.job.CreateCustomarticleJob;
import ch.zalridex.android.job.EditCustomarticleJob;
import ch.zalridex.android.model.article.OfferRequest;
import ch.zalridex.android.listing.Listing;

import com.birbit.android.jobqueue.JobManager;

class ArticleSubmitter {

    public interface SubmitCallback {
        void onSubmitted();
    }

    private final boolean edit;
    private final SubmitCallback callback;
    /**
     * -1 marks creation: only the edit constructor overwrites it, and submit() picks the create
     * job while it is still -1.
     */
    private long articleId = -1;
    private OfferRequest article = null;
    private final Listing category;

    /**
     * For article editing
     */
    public ArticleSubmitter(long articleId, OfferRequest article, Listing category, SubmitCallback callback) {
        this.articleId = articleId;
        this.article = article;
        this.category = category;
        this.callback = callback;

        edit = true;
    }

    /**
     * For article creation
     */
    public ArticleSubmitter(OfferRequest article, Listing category, SubmitCallback callback) {
        this.article = article;
        this.category = category;
        this.callback = callback;

        edit = false;
    }

    public void submit() {
        JobManager jobManager = ZalridexApp.getInstance().getJobManager();

        if (articleId == -1) {
            // Create a new offer
            jobManager.addJobInBackground(new CreateCustomarticleJob(article, category,
                    article.confirmed, 1500L));
        } else {
            // Edit an existing offer
            jobManager.addJobInBackground(new EditCustomarticleJob(articleId, article, category,
                    1500L));
        }

        // Runs right after queuing, before the job has done anything, so it cannot report the
        // job's success.
        callback.onSubmitted();
    }

    public boolean isEdit() {
        return edit;
    }

    public OfferRequest getArticle() {
        return article;
    }
}
