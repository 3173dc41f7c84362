package ch.a.a.webclient;

import android.app.Dialog;
import android.content.Context;

class OwnerDialog extends Dialog {

    @Override
    public void onBackPressed() {

        engine.cancel();
    }

    OwnerDialog(WebViewHost host, Context context, int theme, WebBridge engine) {

        super(context, theme);
        this.host = host;
        this.engine = engine;
    }

    final WebViewHost host;
    final WebBridge engine;
}
