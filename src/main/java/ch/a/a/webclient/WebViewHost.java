package ch.a.a.webclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;

public class WebViewHost {

    public WebViewHost(TextProvider textProvider, Context context) {

        this(textProvider);
        if (context == null)
            throw new IllegalArgumentException(WebViewHost.messages[3]);
        this.context = context;
    }

    void attach(WebView webView, Handler handler) {

        if (dialog != null) {
            SafeOps.dismissSafely(dialog);
            if (!WebViewHost.debugEnabled)
                return;
        }
        SafeOps.removeViewSafely(webView, container, handler);
    }

    Activity getActivity() {

        if (activity == null && context instanceof Activity)
            activity = (Activity)context;
        if (activity == null)
            throw new IllegalStateException(WebViewHost.messages[1]);
        return activity;
    }

    void show(WebView webView) {

        if (dialog != null) {
            dialog.requestWindowFeature(1);
            dialog.setContentView(webView);
            dialog.show();
            if (!WebViewHost.debugEnabled)
                return;
        }
        container.addView(webView);
    }

    Context getContext() {

        return context;
    }

    void prepareDialog(WebBridge engine) {

        if (engine == null)
            throw new IllegalArgumentException(WebViewHost.messages[0]);
        if (container == null)
            dialog = new OwnerDialog(this, context, android.R.style.Theme, engine);
    }

    TextProvider getConfig() {

        return config;
    }

    private WebViewHost(TextProvider provider) {

        if (provider == null)
            throw new IllegalArgumentException(WebViewHost.messages[4]);
        config = provider;
    }

    private Context context;
    private Activity activity;
    private TextProvider config;
    private ViewGroup container;
    private Dialog dialog;
    public static boolean debugEnabled;
    private static final String[] messages;

    // Decodes the XOR-obfuscated message table.
    static {
        String[] decoded = new String[5];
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
                        buffer[pos] = (char)(buffer[pos] ^ (keyIndex % 5 != 0 ? keyIndex % 5 != 1 ? keyIndex % 5 != 2 ? keyIndex % 5 != 3 ? 108 : 111 : 26 : 46 : 117));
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
                            slot = 2;
                            encoded = "";
                            stage = 1;
                            continue outer;
                        case 1:
                            decoded[slot] = value;
                            slot = 3;
                            encoded = "";
                            stage = 2;
                            continue outer;
                        case 2:
                            decoded[slot] = value;
                            slot = 4;
                            encoded = "";
                            stage = 3;
                            continue outer;
                        case 3:
                            decoded[slot] = value;
                            result = decoded;
                            break outer;
                    }
                }
                phase = 0;
            } while (true);
        } while (true);
        messages = result;
    }
}
