/*
 * Shares a link to the app's website on Facebook. shareToFacebook waits for the SDK to initialize,
 * then shareLink opens a share dialog, maps its result onto the two-method ShareCallback and logs
 * analytics events. The CallbackManager created for each share is held in a static field, and
 * getCallbackManager exposes it so the hosting activity can pass its activity results to it.
 * isShareSupported and isFacebookInstalled let callers decide beforehand whether to offer sharing.
 */
package ch.zalridex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.network.ApiEnvironment;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class FacebookShare {

    public interface ShareCallback {

        void onSuccess();
        void onCancel();

    }

    /**
     * Replaced on every share, so only the most recent dialog's callback can receive results.
     */
    private static CallbackManager facebookCallbackManager = null;


    /**
     * The url is concatenated to ApiEnvironment.getWebsiteUrl() exactly as given. The Handler
     * binds to the calling thread's Looper, so this must be called from a thread that has one,
     * such as the UI thread.
     */
    public static void shareToFacebook(Activity activity, String url, ShareCallback callback) {

        // share once the Facebook SDK has been initialized
        Handler handler = new Handler();
        // The handler was created on the calling thread, so posting to it moves shareLink out of
        // the SDK callback and back onto that thread.
        FacebookSdk.sdkInitialize(activity.getApplicationContext(), () -> {
            handler.post(() -> {
                shareLink(activity, ApiEnvironment.getWebsiteUrl() + url, callback);
            });
        });
    }


    private static void shareLink(Activity activity, String contentUrl, ShareCallback callback) {
        facebookCallbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result shareResult) {
                if (callback != null) {
                    callback.onSuccess();
                }

                ZalridexApp.getInstance().getAnalytics().logEvent("and_FB_share_SUCCESS", null);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }

                ZalridexApp.getInstance().getAnalytics().logEvent("and_FB_share_CANCEL", null);
            }

            @Override
            public void onError(FacebookException e) {
                // ShareCallback has no error method, so a failure reaches the caller as onCancel
                // and is logged with the same analytics event as a cancel; only Crashlytics
                // receives the exception itself.
                if (callback != null) {
                    callback.onCancel();
                }

                Crashlytics.logException(e);
                ZalridexApp.getInstance().getAnalytics().logEvent("and_FB_share_CANCEL", null);
            }
        });
        // When the dialog cannot show link content, nothing opens and neither callback method is
        // ever called.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(contentUrl))
                    .build();

            shareDialog.show(linkContent);

            ZalridexApp.getInstance().getAnalytics().logEvent("and_FB_share_DIALOG_OPENED", null);
        }
    }

    public static CallbackManager getCallbackManager() {
        return facebookCallbackManager;
    }

    public static boolean isShareSupported(Context context, int apiLevel) {
        // supported only below API level 30 and when the Facebook app is installed
        return (apiLevel < 30 && isFacebookInstalled(context));
    }

    public static boolean isFacebookInstalled(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // getApplicationInfo throws NameNotFoundException when the package is absent, and that
            // exception is turned into false.
            pm.getApplicationInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

}
