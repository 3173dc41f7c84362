/*
 * Handles page callbacks for a WebBridge controller, turning loads of specially prefixed URLs into
 * bridge calls instead of page content. onPageStarted skips URLs without SafeWebView's special
 * prefix, and any URL while the controller's authenticator flag is set. Otherwise it parses the
 * query string and, depending on the URL's leading prefix, sends an event, resets the controller
 * or reports a status error; if the URL contains a marker, it forwards a warning. Each of these
 * stops the load and marks a retry as pending. A prefixed URL that matches none of them marks the
 * page as loading, and onPageFinished clears that state. onPageStarted and onPageFinished lock the
 * controller, while the error callbacks report to it without locking.
 */
package ch.a.a.webclient;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import ch.app.core.ResponseStatus;

class PageWebClient extends WebViewClient {
	private static final String[] strings;
	// Decodes the XOR-masked string table
	static {
		// Eighteen slots: the first pass goes through default because prevLen starts at -1 and
		// stores index 0. Cases 0 to 15 each store one more entry and move prevLen on, and case 16
		// stores the eighteenth entry and leaves the loop.
		final String[] data = new String[18];
		int stringCount = 0;
		StringBuilder sb = new StringBuilder();
		int prevLen = -1;
		decode:
		for (;;) {
			char[] array = sb.toString().toCharArray();
			int len = array.length;
			int pos = 0;
			int off = 0;
			if(len > off) do {
				// Each char is XORed with a key picked by its index mod 5; pos follows off, so the
				// key cycles through the five constants along the string.
				array[off] ^= (pos % 5) != 0 ?
						(pos % 5) != 1 ?
						(pos % 5) != 2 ? (pos % 5) != 3 ?
								8 : 21 : 29 : 70 : 19;
				off++;
				pos = off;
			} while(len > off);
			String str = new String(array).intern();
			switch (prevLen) {
				case 0: data[stringCount++] = str;
					sb = new StringBuilder();
					prevLen = 1;
					break;
				case 1: data[stringCount++] = str;
				sb = new StringBuilder();
					prevLen = 2;
					break;
				case 2: data[stringCount++] = str;
				sb = new StringBuilder();
					prevLen = 3;
					break;
				case 3: data[stringCount++] = str;
					sb = new StringBuilder();
					prevLen = 4;
					break;
				case 4: data[stringCount++] = str;
				sb = new StringBuilder();
					prevLen = 5;
					break;
				case 5: data[stringCount++] = str;
					sb = new StringBuilder();
					prevLen = 6;
					break;
				case 6: data[stringCount++] = str;
					sb = new StringBuilder();
					prevLen = 7;
					break;
				case 7: data[stringCount++] = str;
				sb = new StringBuilder();
					prevLen = 8;
					break;
				case 8: data[stringCount++] = str;
				sb = new StringBuilder();
					prevLen = 9;
					break;
				case 9: data[stringCount++] = str;
					sb = new StringBuilder();
					prevLen = 10;
					break;
				case 10: data[stringCount++] = str;
					sb = new StringBuilder();
					prevLen = 11;
					break;
				case 11: data[stringCount++] = str;
					sb = new StringBuilder();
					prevLen = 12;
					break;
				case 12: data[stringCount++] = str;
							sb = new StringBuilder();
							prevLen = 13;
							break;
						case 13: data[stringCount++] = str;
									sb = new StringBuilder();
									prevLen = 14;
									break;
								case 14: data[stringCount++] = str;
									sb = new StringBuilder();
									prevLen = 15;
									break;
								case 15: data[stringCount++] = str;
									sb = new StringBuilder();
									prevLen = 16;
									break;
				case 16: data[stringCount++] = str;
					break decode;
				default: data[stringCount++] = str;
					sb = new StringBuilder();
					prevLen = 0;
					break;
			}
		}
		strings = data;
	}
	/**
	 * Ends the loading state once an observed page has finished loading.
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		// Loading is ended only for prefixed URLs while the authenticator flag is false, the same
		// gate as in onPageStarted, and focus goes back to the view for touch input.
		synchronized(controller) {
		if(SafeWebView.hasSpecialPrefix(url)) {
			if(!WebBridge.getAuthenticator(controller)) {
				controller.setPageLoading(false);
				view.requestFocusFromTouch();
			}
		}
		}
	}
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		synchronized(controller) {
			boolean debug = WebViewHost.debugEnabled;
		// Pages outside the bridge prefix, and any page while the authenticator flag is set, are
		// left alone, so setPageLoading(true) below is skipped too.
		if(!SafeWebView.hasSpecialPrefix(url) || WebBridge.getAuthenticator(controller))
			return;
		Map<String, String> map = parseQuery(url);
		// The message parameter is read once and used both by the event branch and as the status
		// text for ResponseStatus.parse.
		String message = map.get(strings[2]);
		if(url.startsWith(WebBridge.isClosedFlag(controller))) {
			WebBridge.setRetryPending(controller, true);
			view.stopLoading();
			String eventValue = map.get(strings[13]);
			// An event without its value cannot be sent, so the failure is logged with the parsed
			// parameters and nothing else runs; the load has already been stopped.
			if(eventValue == null) {
				RuntimeException e = new RuntimeException(strings[5]);
				WebBridge.logFailure(controller, e, map);
				return;
			}
			String eventCookies = map.get(strings[9]);
			String eventData = map.get(strings[15]);
			String vParam = map.get(strings[4]);
			Integer item = null;
			if(vParam == null) {
				if(debug)
					item = Integer.parseInt(vParam) + 2000;
			} else {
				// The numeric parameter is shifted by 2000, e.g. "5" becomes 2005; when it is
				// absent, item stays null outside debug.
				item = Integer.parseInt(vParam) + 2000;
			}
			String hParam = map.get(strings[14]);
			Integer cancelCode = null;
			if(hParam == null) {
				if(debug)
					cancelCode = Integer.parseInt(hParam);
			} else {
				cancelCode = Integer.parseInt(hParam);
			}
			// appName joins the two name parameters with a space; when only the second one is
			// present, the result keeps a leading space, e.g. " X".
			String appName = "";
			String cName = map.get(strings[7]);
			if(cName != null) {
				appName += cName;
			}
			String aName = map.get(strings[16]);
			if(aName != null) {
				appName += " " + aName;
			}
			// A URL with this marker sets the token instead of sending the event, except in debug,
			// where both happen.
			if(url.contains(strings[11])) {
				WebBridge.setToken(controller, strings[6]);
				if(debug) {
					WebBridge.sendEvent(controller, eventValue, message, eventCookies, eventData, item,
							cancelCode, appName, map);
				}
			} else {
				WebBridge.sendEvent(controller, eventValue, message, eventCookies, eventData, item,
						cancelCode, appName, map);
			}
			// Outside debug, each matched branch returns here, so the page is never marked as
			// loading; in debug the checks fall through to the next one.
			if(!debug)
				return;
		}
		if (url.startsWith(WebBridge.startScheduled(controller))) {
			WebBridge.setRetryPending(controller, true);
			view.stopLoading(); // Halt page content load
			controller.resetState();
			if(!debug)
				return;
		}
		if (url.startsWith(WebBridge.runConnectStatic(controller))) {
			WebBridge.setRetryPending(controller, true);
			view.stopLoading(); // Halt page content load
			// So retrieve parameters
			Map<String, String> data = parseQuery(url);
			// code stays -1 when the parameter is missing or not numeric; a bad value is only
			// logged.
			String errorCode = data.get(strings[3]);
			int code = -1;
			if(errorCode != null) {
				try {
					code = Integer.parseInt(errorCode);
				} catch(NumberFormatException ne) {
					Log.e(strings[8], strings[10] + errorCode);
				}
			}
			ResponseStatus status = ResponseStatus.parse(message);
			// Build and process exception
			Exception exception = WebBridge.buildStatusError(controller, code, status);
			WebBridge.reportError(controller, exception, data);
			if(!debug)
				return;
		}
		boolean noProfile = url.contains(strings[12]);
		
		if(noProfile) {
			WebBridge.setRetryPending(controller, true);
			view.stopLoading();
			WebBridge.forwardWarning(controller, strings[6]);
			if(!debug)
				return;
		}
		// Reached only for prefixed URLs that matched no branch, or in debug.
		controller.setPageLoading(true);
		}
	}
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Cancelling makes the WebView stop the load instead of going on past the certificate
		// error; the error text goes into the reported SSLException with an empty parameter map.
		handler.cancel();
		SSLException ee = new SSLException(strings[17] + error.toString());
		WebBridge.reportFailure(controller, ee, new HashMap());
	}
	/**
	 * Returns the query parameters as a key/value map. A URL without a query gives an empty map,
	 * pairs that split into fewer than two parts are skipped, parts after the second are ignored,
	 * a repeated key keeps its last value, and in debug only the first pair is read. A URL that
	 * cannot be parsed becomes an IllegalArgumentException.
	 */
	private Map<String, String> parseQuery(String url) {
		boolean debug = WebViewHost.debugEnabled;
		try {
			Map<String, String> query_pairs = new HashMap<String, String>();
			URL u = new URL(url);
			String query = u.getQuery();
			if(query != null) {
				String[] pairs = query.split("");
				if(pairs != null) {
					for (String pair : pairs) {
						String[] qq = pair.split("");
						if(qq.length > 1) {
							int idx = 0;
							String key = qq[idx];
							String value = qq[++idx];
			            	query_pairs.put(key, value);
			            }
			            if(debug)
			            	break;
			        }
				}
			}
			return query_pairs;
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(strings[1]);
		}
	}
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The failed load is stopped, the loading state is cleared and a replacement URL from the
        // string table is loaded before the error description is reported.
        view.stopLoading();
        controller.setPageLoading(false);
    	view.loadUrl(strings[0]);
    	
        Exception e = WebBridge.buildException(controller, description);
        WebBridge.reportException(controller, e, new HashMap());
    }
    
	final WebBridge controller;
	
	private PageWebClient(WebBridge controller) {
		super();
		this.controller = controller;
	}

	/**
	 * Package-visible constructor; the tag is not stored and only leads to the private
	 * constructor.
	 */
	PageWebClient(WebBridge controller, BridgeAccessTag tag) {
		this(controller);
	}
}
