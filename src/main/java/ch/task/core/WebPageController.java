/*
 * Runs one payment. start moves the status from NOT_STARTED to STARTED, picks the transport from
 * the testing flag and runs a TaskRunnable on a new thread. send asks the transport for a result,
 * and process reads it: paid ends COMPLETED, a URL or token becomes the pending step, and anything
 * else ends ERROR. startScheduled shows a URL step through webStep, and runConnectStatic confirms
 * a token step. complete is the single way out: the first call while STARTED records the outcome
 * and informs the listener, and later calls do nothing. The static accessors expose the state to
 * TaskRunnable and the other same-package helpers.
 */
package ch.task.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * One payment process: sends the payment with its method to the provider's service (the
 * transport) on a background thread (TaskRunnable), follows the answer (paid, refused, or a step on
 * the provider's web page, which the Android side shows through webStep) and reports the outcome to
 * its Listener.
 */
public class WebPageController {

    /**
     * handler may be null; when set, it becomes the only entry of the list sent when no step is
     * pending. webStep may be null until a URL step arrives.
     */
    public WebPageController(SessionOptions options, ClientMarker handler, Runnable webStep) {

        if (options == null)
            throw new IllegalArgumentException("options");
        this.options = options;
        this.handler = handler;
        this.webStep = webStep;
        if (handler != null)
            listeners.add(handler);
    }

    public synchronized void start() {

        // A second start throws even after the process has ended, because the status never returns
        // to NOT_STARTED.
        if (status != SessionStatus.NOT_STARTED)
            throw new IllegalStateException("payment process already started");
        status = SessionStatus.STARTED;
        transport = BillingService.getInstance(testing);
        // A new thread for each process, so the caller does not wait for the transport.
        new Thread(new TaskRunnable(this)).start();
    }

    public synchronized boolean isActive() {

        return status == SessionStatus.STARTED;
    }

    public SessionStatus getStatus() {

        return status;
    }

    public Exception getError() {

        return error;
    }

    public TaskState getTaskState() {

        return stats;
    }

    public void setTesting(boolean testing) {

        this.testing = testing;
    }

    public void setListener(Listener listener) {

        this.listener = listener;
    }

    /** The provider's web page for the current step, or null when there is none. */
    public ResultHolder getPendingStep() {

        return authenticator;
    }

    /** Ends the process with the outcome of the web step, or of the user's cancel. */
    public void complete(SessionStatus outcome, Exception failure) {

        // Check and set happen under the lock, so of two racing ends, for example a user cancel
        // and a page outcome, only the first one changes status and error.
        synchronized (this) {
            if (status != SessionStatus.STARTED)
                return;
            status = outcome;
            error = failure;
        }
        // The listener is called outside the lock, on the thread that ended the process.
        if (listener != null)
            listener.onEvent(this);
    }

    private void process(ResultHolder result) {

        if (result.isPaid()) {
            // Saves the used card as the active channel only when the task state is paused, the
            // handler is a Schedule and the answer carries an alias.
            if (stats.isPaused() && handler instanceof Schedule && result.getAlias() != null)
                activeChannel = ((Schedule)handler).createState(new NamePair(result.getAlias(),
                    result.getMaskedNumber()));
            complete(SessionStatus.COMPLETED, null);
        } else if (result.getUrl() != null || result.getToken() != null) {
            // A URL step marks closed as true and a token-only step marks it false. TaskRunnable
            // then runs inline on this thread, not on a new one.
            authenticator = result;
            closed = result.getUrl() != null;
            new TaskRunnable(this).run();
        } else {
            // A refusal carries the provider's message and code, with DEFAULT as the type when
            // there is no handler.
            complete(SessionStatus.ERROR, new SessionException(result.getMessage(), result.getCode(),
                handler == null ? StateRegistry.DEFAULT : handler.getState()));
        }
    }

    private void send(List<ClientMarker> methods) {

        ResultHolder result = transport.request(options, stats, methods, clientId);
        // Set only after request returns; if request throws, neither this flag nor process is
        // reached.
        retryPending = true;
        process(result);
    }

    static ResultHolder getAuthenticator(WebPageController owner) {

        return owner.authenticator;
    }

    static boolean isClosedFlag(WebPageController owner) {

        return owner.closed;
    }

    /** Shows the provider's web page of the pending step; without one, the payment is sent first. */
    static void startScheduled(WebPageController owner) {

        // With no URL step pending, the payment is sent with the handler list, which is empty when
        // the handler is null.
        if (owner.authenticator == null || owner.authenticator.getUrl() == null) {
            owner.send(owner.listeners);
            return;
        }
        owner.closed = false;
        // A URL step with no host for the page ends the process as ERROR rather than waiting
        // forever.
        if (owner.webStep == null) {
            owner.complete(SessionStatus.ERROR, new TaskException("no web page host"));
            return;
        }
        owner.webStep.run();
    }

    /** Confirms the pending step with its token. */
    static void runConnectStatic(WebPageController owner) {

        ResultHolder step = owner.authenticator;
        // The step is cleared before confirming so a later call cannot confirm the same token
        // twice. The step must exist, because its token is read unchecked.
        owner.authenticator = null;
        ResultHolder result = owner.transport.confirm(step.getToken());
        owner.retryPending = true;
        owner.process(result);
    }

    static BillingService getTransport(WebPageController owner) {

        return owner.transport;
    }

    static SessionOptions getOptions(WebPageController owner) {

        return owner.options;
    }

    static TaskState getStatsOf(WebPageController owner) {

        return owner.stats;
    }

    static List<ClientMarker> getListeners(WebPageController owner) {

        // Returns the live list, not a copy.
        return owner.listeners;
    }

    static String getClientId(WebPageController owner) {

        return owner.clientId;
    }

    static void setRetryPending(WebPageController owner, boolean pending) {

        owner.retryPending = pending;
    }

    static void processResultStatic(WebPageController owner, ResultHolder result) {

        owner.process(result);
    }

    static ClientMarker getHandler(WebPageController owner) {

        return owner.handler;
    }

    /** Pays with a card given in full. */
    static void connectFromMessage(WebPageController owner, SessionOptions options, Schedule card) {

        try {
            // Only IllegalArgumentException is turned into an ERROR outcome, and then nothing is
            // sent; any other exception propagates to the caller.
            card.validate();
        } catch (IllegalArgumentException e) {
            owner.complete(SessionStatus.ERROR, e);
            return;
        }
        owner.send(Collections.<ClientMarker>singletonList(card));
    }

    static void setConnectedState(WebPageController owner, ConnectedState card) {

        owner.activeChannel = card;
    }

    /** Pays with a card registered under an alias. */
    static void tryConnectStatic(WebPageController owner, SessionOptions options, ConnectedState card) {

        owner.send(Collections.<ClientMarker>singletonList(card));
    }

    static ArticleDraft getActiveChannel(WebPageController owner) {

        return owner.activeChannel;
    }

    static void setActiveChannel(WebPageController owner, ArticleDraft method) {

        owner.activeChannel = method;
    }

    /** Pays with the alias method set as the active channel. */
    static void scheduleStatic(WebPageController owner) {

        // The active channel must be set first; a null channel is sent as a one-element list
        // holding null.
        owner.send(Collections.<ClientMarker>singletonList(owner.activeChannel));
    }

    private final SessionOptions options;
    private final ClientMarker handler;
    private final Runnable webStep;
    private final TaskState stats = new TaskState();
    private final List<ClientMarker> listeners = new ArrayList<ClientMarker>();
    /**
     * A fresh random id for each controller, sent with every request.
     */
    private final String clientId = UUID.randomUUID().toString();
    /**
     * volatile because getStatus, getError and the testing flag are read and written without the
     * lock.
     */
    private volatile SessionStatus status = SessionStatus.NOT_STARTED;
    private volatile Exception error;
    private volatile boolean testing;
    private Listener listener;
    private BillingService transport;
    private ResultHolder authenticator;
    private boolean closed;
    private boolean retryPending;
    private ArticleDraft activeChannel;
}
