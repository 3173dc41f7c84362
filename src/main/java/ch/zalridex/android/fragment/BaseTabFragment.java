/*
 * Abstract base for the fragments shown as tabs: on attach it keeps a typed reference to the host
 * when the host is a TabsActivity, and asks ConfigManager for config, storing its nickname as the
 * user name when config arrives. The host reference is cleared on detach. Subclasses supply back
 * handling, a tag and a reload action, and use isViewReady to guard callbacks that may arrive
 * after the view or activity is gone.
 */
package ch.zalridex.android.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import ch.zalridex.android.activity.TabsActivity;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.util.AppPreferences;

public abstract class BaseTabFragment extends Fragment {
    /**
     * Null while detached or when hosted by another activity, so every subclass use is
     * null-checked or assumes the host is present.
     */
    TabsActivity tabsActivity;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);

        if (ctx instanceof TabsActivity) {
            this.tabsActivity = (TabsActivity) ctx;
        }

        ConfigManager.fetchConfig(config -> {
            // A null config keeps the previously stored user name.
            if (config != null) {
                AppPreferences.setUsername(ctx, config.nickname);
                Credentials.backendUrl = config.nickname;
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.tabsActivity = null;
    }

    /**
     * False before onCreateView returns, after the view is destroyed, or once detached;
     * asynchronous callbacks bail out on false.
     */
    boolean isViewReady() {
        return getActivity() != null && getView() != null;
    }

    public abstract boolean handleBack();

    public abstract String getFragmentTag();

    public abstract void reload();

}
