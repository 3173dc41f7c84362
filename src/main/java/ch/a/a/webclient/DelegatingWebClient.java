/*
 * Wraps a WebViewClient so that each callback is passed on to an optional delegate, while the
 * page-lifecycle callbacks also run a load timeout and inject a script. onPageStarted records the
 * URL and restarts a Timer that runs a TimeoutTask after delayMillis. onPageFinished cancels that
 * timer when the finished URL matches, and the error, HTTP-auth and SSL-error callbacks cancel it
 * in every case. When a pending script is set, onPageFinished formats it with a width ratio and
 * runs it in the WebView. Other classes in the package reach the private state only through the
 * static ...For accessors, and the timer methods synchronize on this instance.
 */
package ch.a.a.webclient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;

import app.net.FormatUtils;

class DelegatingWebClient extends WebViewClient {
	/**
	 * Set once by the static block below; it is put in front of the formatted script only below
	 * API 19, where the script is run through loadUrl.
	 */
	private static final String scriptPrefix;
	// Decodes the XOR-masked script prefix
	static {
		final String string = "";
		final char[] array = string.toCharArray();
		int pos = 0;
		int len = array.length;
		if(len > pos) {
			do {
				// The key is picked from five constants by pos % 5, so it repeats every five
				// characters; running the same pass twice gives back the input.
				array[pos] ^= (pos % 5) != 0 ?
						(pos % 5) != 1 ?
						(pos % 5) != 2 ? (pos % 5) != 3 ?
								13 : 29 : 81 : 99 : 125;
				pos++;
			} while(len > pos);
		}
		// intern() lets equal decoded strings share one instance.
		scriptPrefix = new String(array).intern();
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		if(delegate != null)
			delegate.doUpdateVisitedHistory(view, url, isReload);
	}
	/**
	 * Forwards the resource load notification to the delegate.
	 * @param view App's webview
	 * @param url String Resource to be loaded
	 */
	@Override
	public void onLoadResource(WebView view, String url) {
		if(delegate != null) {
			delegate.onLoadResource(view, url);
		}
	}
	/**
	 * Asks the host application if the browser should resend data as
	 * a POST request or not.
	 * @param view App's webview
	 * @param dontResend Message The message to use if the request shouldn't be resent
	 * @param resend Message The message to use if the request should be resent
	 */
	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		if(delegate != null)
			delegate.onFormResubmission(view, dontResend, resend);
	}
	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		if(delegate != null)
			delegate.onScaleChanged(view, oldScale, newScale);
	}
	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		if(delegate != null)
			return delegate.shouldOverrideKeyEvent(view, event);
		// With no delegate, returning false lets the WebView handle the key event itself.
		return false;
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if(delegate != null)
			return delegate.shouldOverrideUrlLoading(view, url);
		// With no delegate, returning false lets the WebView load the URL itself.
		return false;
	}
	@Override
	public synchronized void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The URL is recorded first so that onPageFinished can tell whether a finished load is
		// this one; restartTimer drops any timeout still running from an earlier load.
		currentUrl = url;
		restartTimer();
		if(delegate != null) {
			delegate.onPageStarted(view, url, favicon);
		}
	}
	@SuppressLint("NewApi")
	@Override
	public synchronized void onPageFinished(WebView view, String url) {
		boolean debug = WebViewHost.debugEnabled;
		// Only a finish for the tracked page, or for a #fragment of it, stops the timeout;
		// finishes for other URLs leave it running.
		if(isSamePage(currentUrl, url)) {
			currentUrl = null;
			cancelTimer();
		}
		// pendingScript is not cleared here, so it is injected again on every later finished page
		// until setPendingScript replaces it.
		if (pendingScript != null) {
			// Inject the pending script scaled to the view width
			Context ctx = webView.getContext();
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			
			int width = webView.getWidth();
			float painting = dm.density;
			
			// content starts as the stored maxWidth; below KitKat, or in debug, it becomes the
			// view width in dp, e.g. 1080 px at density 3.0 gives 360.
			float content = scriptIndex;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Kitkat+
				if(debug)
					content = width / painting;
			} else {
				// Pre-Kitkat: scale by the view width
				content = width / painting;
			}
			// formatRatio gets the configured width, the chosen width and the script, and its
			// result is the code that gets run.
			String modified = FormatUtils.formatRatio(scriptIndex, content, pendingScript);
			
			// evaluateJavascript exists only from API 19, so older devices run the script by
			// loading scriptPrefix followed by the script as a URL.
			if (Build.VERSION.SDK_INT < 19) {
				// Pre-Kitkat, in this case
				webView.loadUrl(scriptPrefix + modified);
				if(debug)
					webView.evaluateJavascript(modified, null);
			} else {
				// Enter Javascript with Kitkat+ way
				webView.evaluateJavascript(modified, null);
			}
		}
		if(delegate != null) {
			delegate.onPageFinished(view, url);
		}
	}
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// A load error ends the attempt, so the timeout is cancelled and loading is stopped before
		// the delegate sees the error.
		cancelTimer();
		webView.stopLoading();
		if(delegate != null) {
			delegate.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	@Override
	public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
		if(delegate != null) {
			delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
		}
	}
	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		if(delegate != null) {
			delegate.onUnhandledKeyEvent(view, event);
		}
	}
	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		// The auth request waits on its handler, so the timeout is cancelled and cannot fire while
		// the request is still open.
		cancelTimer();
		if(delegate != null) {
			delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		cancelTimer();
		if(delegate != null) {
			delegate.onReceivedSslError(view, handler, error);
		}
	}
	private boolean isSamePage(String mainUrl, String loadedUrl) {
		return (mainUrl != null
				&& loadedUrl != null
				&& (mainUrl.equals(loadedUrl)
						|| (loadedUrl.startsWith(mainUrl) 
								&& loadedUrl.charAt(mainUrl.length()) == '#')));
	}
	private synchronized void setDelay(int value) {
		delayMillis = value;
	}
	/**
	 * Cancelling first keeps at most one Timer per client; a delay of zero or less turns the
	 * timeout off and leaves timer null.
	 */
	private synchronized void restartTimer() {
		cancelTimer();
		if(delayMillis > 0) {
			timer = new Timer();
			TimeoutTask task = new TimeoutTask(this);
			timer.schedule(task, delayMillis);
		}
	}
	private synchronized void cancelTimer() {
		if(timer != null) {
			// A cancelled Timer cannot schedule again, so it is dropped and restartTimer creates a
			// new one.
			timer.cancel();
			timer = null;
		}
	}
	private void setDelegate(WebViewClient delegate) {
		this.delegate = delegate;
	}
	/**
	 * Sets the tracked URL and restarts the timeout as onPageStarted does, but does not call the
	 * delegate.
	 */
	private void setCurrentUrl(String url) {
		currentUrl = url;
		restartTimer();
	}
	/**
	 * maxWidth becomes the default width passed to formatRatio in onPageFinished.
	 */
	private void setPendingScript(String script, int maxWidth) {
		pendingScript = script;
		scriptIndex = maxWidth;
	}

	// Static accessors for other classes of the package
	static void cancelTimerFor(DelegatingWebClient client) {
		client.cancelTimer();
	}
	static String getCurrentUrl(DelegatingWebClient client) {
		return client.currentUrl;
	}
	static WebView getWebView(DelegatingWebClient client) {
		return client.webView;
	}
	static Handler getHandler(DelegatingWebClient client) {
		return client.handler;
	}
	static void setPendingScriptFor(DelegatingWebClient client, String script, int maxWidth) {
		client.setPendingScript(script, maxWidth);
	}
	static void setDelegateFor(DelegatingWebClient client, WebViewClient delegate) {
		client.setDelegate(delegate);
	}
	static void setDelayFor(DelegatingWebClient client, int value) {
		client.setDelay(value);
	}
	static void setCurrentUrlFor(DelegatingWebClient client, String url) {
		client.setCurrentUrl(url);
	}

	final SafeWebView owner;
	private WebViewClient delegate;
	private String currentUrl;
	private String pendingScript;
	/**
	 * The width given with the pending script; onPageFinished uses it as the first formatRatio
	 * argument and as the default content width.
	 */
	private int scriptIndex;
	private Timer timer;
	private int delayMillis;
	private WebView webView;
	private Handler handler;
	private DelegatingWebClient(SafeWebView owner, WebView webView) {
		super();
		this.owner = owner;
		this.webView = webView;
		// new Handler() binds to the Looper of the thread that builds the client, so construction
		// must happen on a thread that has one.
		handler = new Handler();
	}
	/**
	 * Package-visible constructor; the tag is not stored and only leads to the private
	 * constructor.
	 */
	DelegatingWebClient(SafeWebView owner, WebView webView, ViewAccessTag tag) {
		this(owner, webView);
	}
}
