package ch.a.a.webclient;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class SafeWebView extends WebView {

    public SafeWebView(Context context) {

        super(context);
        super.setWebViewClient(client);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {

        DelegatingWebClient.setDelegateFor(this.client, client);
    }

    void setProgress(int progress) {

        DelegatingWebClient.setDelayFor(client, progress);
    }

    @Override
    public void loadDataWithBaseURL(String baseURL, String data, String mimeType, String encoding, String historyUrl) {

        super.loadDataWithBaseURL(baseURL, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void stopLoading() {

        DelegatingWebClient.cancelTimerFor(client);
        super.stopLoading();
    }

    static boolean hasSpecialPrefix(String url) {

        return url != null && (url.startsWith(SafeWebView.prefixes[1]) || url.startsWith(SafeWebView.prefixes[0]));
    }

    @Override
    public void loadUrl(String url) {

        if (SafeWebView.hasSpecialPrefix(url))
            DelegatingWebClient.setCurrentUrlFor(client, url);
        super.loadUrl(url);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {

        super.loadData(data, mimeType, encoding);
    }

    void reportError(String text, int errorCode) {

        DelegatingWebClient.setPendingScriptFor(client, text, errorCode);
    }

    private DelegatingWebClient client = new DelegatingWebClient(this, this, null);
    private static final String[] prefixes;

    // Decodes the XOR-obfuscated prefix table.
    static {
        String[] decoded = new String[2];
        String encoded = "";
        int stage = -1;
        int slot = 0;
        String[] result;
        outer:
        do {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int phase = length != 1 ? 1 : 0;
            do {
                if (phase == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    do {
                        buffer[pos] = (char)(buffer[pos] ^ (keyIndex % 5 != 0 ? keyIndex % 5 != 1 ? keyIndex % 5 != 2 ? keyIndex % 5 != 3 ? 4 : 116 : 25 : 51 : 28));
                        keyIndex++;
                        pos++;
                    } while (length == 0);
                    phase = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (stage) {
                        default:
                            decoded[slot] = value;
                            slot = 1;
                            encoded = "";
                            stage = 0;
                            continue outer;
                        case 0:
                            decoded[slot] = value;
                            result = decoded;
                            break outer;
                    }
                }
                phase = 0;
            } while (true);
        } while (true);
        prefixes = result;
    }
}
