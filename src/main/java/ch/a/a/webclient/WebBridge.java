/*
 * Connects a WebPageController payment process to an Android host. When the process reaches a
 * web-page step, its callback posts showStep to the main thread. showStep builds a
 * JavaScript-enabled WebView with a PageWebClient, hands it to the host and loads the step's URL.
 * The static accessors give the page client the step's return addresses and let it end the process
 * through finish, which sets the finished flag before calling complete. Call setPaused and
 * setListener before start: start picks the transport from the testing flag, and complete reports
 * only to the listener set at that moment.
 */
package ch.a.a.webclient;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import ch.app.core.ResponseStatus;
import ch.task.core.ClientMarker;
import ch.task.core.Listener;
import ch.task.core.ResultHolder;
import ch.task.core.SessionException;
import ch.task.core.SessionOptions;
import ch.task.core.SessionStatus;
import ch.task.core.TaskException;
import ch.task.core.TaskState;
import ch.task.core.WebPageController;

import java.util.Map;

/**
 * The Android side of a payment process: runs the process (WebPageController) and, when the
 * provider asks for a step on its web page, shows that page in the host's dialog or container;
 * PageWebClient reads the page's return address back into the outcome.
 */
final class WebBridge {

    /**
     * A null host throws. A null target is allowed, and buildStatusError then gives the exception
     * no method type.
     */
    WebBridge(WebViewHost host, SessionOptions options, ClientMarker target) {

        if (host == null)
            throw new IllegalArgumentException("host");
        this.host = host;
        this.target = target;
        // The web-step lambda runs on the process's thread and only posts showStep. The handler
        // field it uses is initialised before the constructor body runs.
        this.process = new WebPageController(options, target, () -> handler.post(this::showStep));
    }

    SessionStatus getStatus() {

        return process.getStatus();
    }

    void prepare() {

        host.prepareDialog(this);
    }

    void start() {

        process.start();
    }

    Exception getError() {

        return process.getError();
    }

    /** Sends the payment to the provider's test system when true. */
    void setPaused(boolean testing) {

        // Takes effect only before start, because start reads the flag once to choose the
        // BillingService instance.
        process.setTesting(testing);
    }

    TaskState getTaskState() {

        return process.getTaskState();
    }

    void setListener(Listener listener) {

        // Wraps the caller's listener. closeStep is posted to the main thread first, then the
        // listener is called on whatever thread ended the process.
        process.setListener(finished -> {
            handler.post(this::closeStep);
            listener.onEvent(finished);
        });
    }

    /** Asks the user whether to give up the payment; if so, ends it as cancelled. */
    void cancel() {

        // Only the positive button ends the payment (through resetState). The negative button has
        // no listener, so the dialog just closes.
        TextProvider texts = host.getConfig();
        new AlertDialog.Builder(host.getContext())
            .setTitle(texts.getTitleText(host.getContext()))
            .setMessage(texts.getSubtitleText(host.getContext()))
            .setPositiveButton(texts.getPositiveText(host.getContext()), (dialog, which) -> resetState())
            .setNegativeButton(texts.getNegativeText(host.getContext()), null)
            .show();
    }

    void setPageLoading(boolean loading) {

        // Hands any current delayer to SafeOps.runSafely and drops it before a new one is made, so
        // the bridge holds at most one delayer.
        if (progress != null)
            SafeOps.runSafely(progress);
        progress = null;
        if (loading) {
            // Shows the dialog only for page loads that take longer than 500 ms.
            progress = new ProgressDelayer(host.getContext(), handler, 500);
            progress.show();
        }
    }

    /**
     * Sets finished even when complete ignores the call because the process has already ended.
     */
    void resetState() {

        finished = true;
        process.complete(SessionStatus.CANCELED, null);
    }

    private void showStep() {

        // Only reached through the web-step callback, which WebPageController runs only for a
        // pending step with a URL, so step and its URL are set here.
        step = process.getPendingStep();
        webView = new SafeWebView(host.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageWebClient(this, null));
        host.show(webView);
        webView.loadUrl(step.getUrl());
    }

    private void closeStep() {

        // Stops the loading indicator, then returns the WebView to the host with the main handler.
        // The reference is cleared so a second closeStep leaves the view alone.
        setPageLoading(false);
        if (webView != null) {
            host.attach(webView, handler);
            webView = null;
        }
    }

    private void finish(SessionStatus outcome, Exception error) {

        // finished is set before complete, so it already reads true when the listener runs.
        finished = true;
        process.complete(outcome, error);
    }

    static boolean getAuthenticator(WebBridge bridge) {

        return bridge.finished;
    }

    /**
     * These three accessors read the current step, so they need showStep to have run first. They
     * return its success, cancel and error addresses.
     */
    static String isClosedFlag(WebBridge bridge) {

        return bridge.step.getSuccessUrl();
    }

    static String startScheduled(WebBridge bridge) {

        return bridge.step.getCancelUrl();
    }

    static String runConnectStatic(WebBridge bridge) {

        return bridge.step.getErrorUrl();
    }

    /**
     * Overwrites finished directly, without ending the process.
     */
    static void setRetryPending(WebBridge bridge, boolean handled) {

        bridge.finished = handled;
    }

    /**
     * Ends the process as ERROR with the given error. reportError, reportFailure and
     * reportException do the same.
     */
    static void logFailure(WebBridge bridge, Exception error, Map<String, String> parameters) {

        bridge.finish(SessionStatus.ERROR, error);
    }

    static void setToken(WebBridge bridge, String warning) {

        bridge.warning = warning;
    }

    /**
     * Ends the process as COMPLETED with no error, whatever transaction details are passed.
     */
    static void sendEvent(WebBridge bridge, String transactionId, String message, String cookies, String data,
        Integer code, Integer cancelCode, String appName, Map<String, String> parameters) {

        bridge.finish(SessionStatus.COMPLETED, null);
    }

    /**
     * Builds the exception without ending the process. For example, code 5 with status text "
     * Declined " parsed by ResponseStatus gives a SessionException "Declined" with code 5 and the
     * target's type, or null when there is no target.
     */
    static Exception buildStatusError(WebBridge bridge, int code, ResponseStatus status) {

        return new SessionException(status.getMessage(), code,
            bridge.target == null ? null : bridge.target.getState());
    }

    static void reportError(WebBridge bridge, Exception error, Map<String, String> parameters) {

        bridge.finish(SessionStatus.ERROR, error);
    }

    /**
     * Wraps the warning text in a TaskException and ends the process with it as ERROR.
     */
    static void forwardWarning(WebBridge bridge, String warning) {

        bridge.finish(SessionStatus.ERROR, new TaskException(warning));
    }

    static void reportFailure(WebBridge bridge, Exception error, Map<String, String> parameters) {

        bridge.finish(SessionStatus.ERROR, error);
    }

    /**
     * Only builds the exception; the process keeps running.
     */
    static Exception buildException(WebBridge bridge, String description) {

        return new TaskException(description);
    }

    static void reportException(WebBridge bridge, Exception error, Map<String, String> parameters) {

        bridge.finish(SessionStatus.ERROR, error);
    }

    private final WebViewHost host;
    private final ClientMarker target;
    private final WebPageController process;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ResultHolder step;
    private WebView webView;
    private ProgressDelayer progress;
    /**
     * volatile so that a write on the main thread is seen when the flag is read on another thread.
     */
    private volatile boolean finished;
    private String warning;
}
