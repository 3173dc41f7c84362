package ch.a.a.webclient;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.TimerTask;

/**
 * Fires when a page took longer than the client's delay to load: stops loading and reports a
 * timeout error on the client's thread.
 */
final class TimeoutTask extends TimerTask {

    TimeoutTask(DelegatingWebClient client) {

        this.client = client;
    }

    @Override
    public void run() {

        DelegatingWebClient.getHandler(client).post(() -> {
            String url = DelegatingWebClient.getCurrentUrl(client);
            if (url != null) {
                WebView view = DelegatingWebClient.getWebView(client);
                client.onReceivedError(view, WebViewClient.ERROR_TIMEOUT, "timeout", url);
            }
        });
    }

    private final DelegatingWebClient client;
}
