/*
 * Shows the signed-in user's profile tab: a profile card, a menu of rows chosen by config flags,
 * and sections of open trades. It can slide over to a detail panel holding either one trade or a
 * list of trade articles. refreshProfile is the main path: it rebuilds the menu, checks whether
 * the user has any offers, fetches profile data through ConfigManager, rebinds the card and the
 * balance rows, and then calls loadTrades, which hands the trades to TradesListBinder. The fields
 * showingDetails, currentTitle, lastTrades and scrollState carry the panel state across hiding,
 * back presses and returns from a single trade. The logout row clears the local token and signs
 * out of Facebook, Google and Intercom before opening the login screen.
 */
package ch.zalridex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.zalridex.android.ConfigLoader;
import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.activity.HelpAndSupportSettingsActivity;
import ch.zalridex.android.adapter.ArticleSimpleAdapter;
import ch.zalridex.android.callback.WishlistCallback;
import ch.zalridex.android.databinding.CardProfileViewBinding;
import ch.zalridex.android.device.DeviceIdentifier;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.model.trade.Order;
import ch.zalridex.android.model.trade.TradeBook;
import ch.zalridex.android.model.trade.TradeOffer;
import ch.zalridex.android.model3.UserProfile;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.network.NotificationHelper;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.ui.RatingBadges;
import ch.zalridex.android.ui.StartupDataLoader;
import ch.zalridex.android.ui.TradesListBinder;
import ch.zalridex.android.ui.TransactionCards;
import ch.zalridex.android.util.AppPreferences;
import ch.zalridex.android.util.DeviceInfo;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.FormatUtils;
import ch.zalridex.android.util.ViewUtils;

import com.crashlytics.android.Crashlytics;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;

/**
 * Implementing WishlistCallback lets TradesListBinder and ArticleSimpleAdapter report taps back
 * through onAdd, onSetAll, onClear and onRemoveById. The Google client callbacks are used only for
 * the sign-out that runs during logout.
 */
public class ProfileFragment extends BaseTabFragment implements WishlistCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Activity title captured in onViewCreated. switchPanel shows it again when leaving the detail
     * panel, so it must be set before any switchPanel(false, ...) call.
     */
    private CharSequence title;
    /**
     * True while the detail panel is in front. onHiddenChanged uses it to restore the back button
     * and to skip reload, so coming back to the tab does not throw away an open trade.
     */
    private boolean showingDetails;
    /**
     * Last title shown on screen, applied again when the tab becomes visible. It stays null until
     * a panel change first sets it.
     */
    private String currentTitle;
    /**
     * Cards of the most recent single-trade view, kept so onRequestPermissionsResult can resume
     * their download.
     */
    private TransactionCards detailsBinder;
    /**
     * Set by the article list's selection listener when a row is tapped. handleBack uses it to
     * rebuild that list instead of returning to the profile. onSetAll resets it to null.
     */
    private ArrayList<TradeOffer> lastTrades;
    /**
     * Scroll position of the article list, saved when a row is tapped and restored once after
     * onSetAll rebuilds the list, then cleared.
     */
    private Parcelable scrollState;

    /**
     * Built only during logout. onConnected uses it to sign out of Google.
     */
    private GoogleApiClient googleClient;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Progress is shown at once; loadTrades or the single-trade request hides it again.
        tabsActivity.setProgressVisible(true);

        // Captured here so switchPanel can restore it later.
        this.title = getActivity().getTitle();

        int notificationId = 0;
        long tradeId = 0L;

        Bundle args = getArguments();
        if(args != null) {
            tradeId = args.getLong("ch.zalridex.android.extra_trade_id", 0L);
            notificationId = args.getInt("ch.zalridex.android.extra_notification_id", 0);

            // Logged only for launches from a notification. The app instance and its analytics are
            // null-checked before use.
            if(notificationId != 0 && ZalridexApp.getInstance() != null &&
                    ZalridexApp.getInstance().getAnalytics() != null) {
                Bundle b = new Bundle();
                b.putString("trade_id", String.valueOf(tradeId));
                ZalridexApp.getInstance().getAnalytics().logEvent("android_notification_opened", b);
            }
        }

        // A trade id of 0, which is also the default when the extra is missing, means no trade was
        // requested.
        if(tradeId == 0L) {
            refreshProfile();
        } else {
            showTransactionDetails(tradeId, false);
        }

        if(notificationId != 0) {
            NotificationHelper.cancelNotifications(tabsActivity, notificationId);
        }

        // Pull-to-refresh reruns the same load path as the first display.
        getRefreshLayout().setOnRefreshListener(this::refreshProfile);
        TypefaceHelper.typeface(view);
    }

    /**
     * Requests the user's offers with the arguments shown. An empty list reveals the "no offers"
     * header with its add-offer button, and a non-empty list hides it. The header is hidden first,
     * so a failed request or an unsuccessful response leaves it hidden.
     */
    private void updateNoOffersHeader() {
        final View v = getView().findViewById(R.id.no_offers_header_layout);
        v.setVisibility(View.GONE);

        ApiClient.getInstance().getService().getMyOffers(0L, 1L, Credentials.backendOverride, null, null)
                .enqueue(new RetryCallback<ArrayList<Offer>>() {
                    @Override
                    public void onFailure(Throwable cause) {
                        // Nothing to do here
                    }

                    @Override
                    public void onResponse(retrofit2.Call<ArrayList<Offer>> call, retrofit2.Response<ArrayList<Offer>> response) {
                        // The response can arrive after the view is gone, so isViewReady is
                        // checked first. A null body or an unsuccessful response changes nothing.
                        if(isViewReady() && response.isSuccessful() && response.body() != null) {
                            if(response.body().isEmpty()) {
                                if(v != null) {
                                    v.setVisibility(View.VISIBLE);
                                    // The tap can come much later, so the view is checked again
                                    // before the sell screen opens.
                                    v.findViewById(R.id.no_offers_add_offer).setOnClickListener(l -> {
                                        if (isViewReady()) {
                                            tabsActivity.showSell();
                                        }
                                    });
                                }
                            } else {
                                if(v != null) {
                                    v.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    /**
     * Runs in two phases. The menu rows are built at once, without the points and balance rows, so
     * the screen is not empty while loading. When profile data arrives, the container is cleared
     * and rebuilt with the optional points and balance rows placed above the menu. loadTrades runs
     * even when the profile data is null, so the trade sections still refresh. Nothing happens
     * while the view is not ready.
     */
    private void refreshProfile() {
        if(isViewReady()) {
            updateNoOffersHeader();

            ViewGroup profileItemsLayout =
                    (ViewGroup) getActivity().findViewById(R.id.profile_item_list_container);
            // Clearing first keeps repeated refreshes from stacking duplicate rows.
            profileItemsLayout.removeAllViews();
            addItems(profileItemsLayout);
            getRefreshLayout().setRefreshing(true);
            tabsActivity.setProgressVisible(true);

            // This callback may run after the view is destroyed, so every step is guarded by
            // isViewReady.
            ConfigManager.fetchConfig(profileData -> {
                if(isViewReady()) {
                    getRefreshLayout().setRefreshing(false);
                    if(profileData != null) {
                        // The nickname is stored in preferences before the card is bound.
                        AppPreferences.setUsername(tabsActivity, profileData.nickname);
                        Credentials.backendUrl = profileData.nickname;

                        bindProfileCard(profileData);

                        ViewGroup profileItemsLayout1 =
                                (ViewGroup) getActivity().findViewById(R.id.profile_item_list_container);
                        // The rows added before the fetch are removed again, so the points and
                        // balance rows can go first.
                        profileItemsLayout1.removeAllViews();

                        // Each row is added only if its config flag is set. The balance row and
                        // the load-money row in addItems share showMoneyBalance.
                        if (ConfigLoader.settings.showPoints) {
                            addPointsItem(profileData.pointsBalance, profileItemsLayout1);
                        }

                        if (ConfigLoader.configuration.showMoneyBalance) {
                            addBalanceItem(profileData.moneyBalance, profileItemsLayout1);
                        }

                        addItems(profileItemsLayout1);
                    }
                    loadTrades();
                }
            });
        }
    }

    /**
     * The call order here is the on-screen order of the menu rows. The row for loading money
     * depends on the same showMoneyBalance flag as the balance row.
     */
    private void addItems(ViewGroup profileItemsLayout1) {
        // Either buy-points flag is enough to add the row, which then appears above load money.
        if (ConfigLoader.settings.showBuyPoints || ConfigLoader.settings.showBuyPointsAlt) {
            addBuyPointsItem(profileItemsLayout1);
        }

        if(ConfigLoader.configuration.showMoneyBalance) {
            addLoadMoneyItem(profileItemsLayout1);
        }

        addAccountItem(profileItemsLayout1);
        addRatingsItem(profileItemsLayout1);
        addSettingsItem(profileItemsLayout1);
        addProfileItem(profileItemsLayout1);
        addHelpItem(profileItemsLayout1);
        addLogoutItem(profileItemsLayout1);
    }

    /**
     * All the menu-row builders follow this template. They inflate item_with_right_text with no
     * parent, so its root layout attributes are not applied, and the spacing comes from
     * ViewUtils.setMarginsExceptBottom instead. They hide the right arrow, apply the typeface,
     * append the row and set its click action. This row opens the profile settings.
     */
    private void addProfileItem(ViewGroup profileItemsLayout) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View profileItem = inflater.inflate(R.layout.item_with_right_text, null);

        profileItem.setBackgroundResource(R.drawable.item_white_edge_drawable);

        TextView title = profileItem.findViewById(R.id.item_text);
        title.setText(R.string.settings_profile_title);

        final View imageView = profileItem.findViewById(R.id.item_right_arrow);
        imageView.setVisibility(View.GONE);

        ViewUtils.setMarginsExceptBottom(profileItem, R.dimen.small_margin);

        TypefaceHelper.typeface(profileItem);
        profileItemsLayout.addView(profileItem);

        profileItem.setOnClickListener(v -> tabsActivity.openProfileSettings());
    }

    /**
     * Same row template; a tap opens the ratings screen.
     */
    private void addRatingsItem(ViewGroup profileItemsLayout) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View profileItem = inflater.inflate(R.layout.item_with_right_text, null);

        profileItem.setBackgroundResource(R.drawable.item_white_edge_drawable);

        TextView title = profileItem.findViewById(R.id.item_text);
        title.setText(R.string.ratings_title);

        final View imageView = profileItem.findViewById(R.id.item_right_arrow);
        imageView.setVisibility(View.GONE);

        ViewUtils.setMarginsExceptBottom(profileItem, R.dimen.small_margin);

        TypefaceHelper.typeface(profileItem);
        profileItemsLayout.addView(profileItem);

        profileItem.setOnClickListener(v -> tabsActivity.openRatings());
    }

    /**
     * Same row template; a tap opens the account settings.
     */
    private void addAccountItem(ViewGroup profileItemsLayout) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View accountItem = inflater.inflate(R.layout.item_with_right_text, null);

        accountItem.setBackgroundResource(R.drawable.item_white_edge_drawable);

        TextView title = accountItem.findViewById(R.id.item_text);
        title.setText(R.string.konto_title);

        final View imageView = accountItem.findViewById(R.id.item_right_arrow);
        imageView.setVisibility(View.GONE);

        ViewUtils.setMarginsExceptBottom(accountItem, R.dimen.small_margin);

        TypefaceHelper.typeface(accountItem);
        profileItemsLayout.addView(accountItem);

        accountItem.setOnClickListener(v -> tabsActivity.openAccountSettings());
    }

    @Override
    public void reload() {
        if(isViewReady()) {
            if(getView().findViewById(R.id.content_trade_details_root).getVisibility() == View.VISIBLE) {
                switchPanel(false, true);
            }
            refreshProfile();
            ((ScrollView) getView().findViewById(R.id.profile_root)).smoothScrollTo(0,0);
        }
    }

    /**
     * Same row template; the settings title opens the push settings screen.
     */
    private void addSettingsItem(ViewGroup profileItemsLayout) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View pushItem = inflater.inflate(R.layout.item_with_right_text, null);

        pushItem.setBackgroundResource(R.drawable.item_white_edge_drawable);

        TextView title = pushItem.findViewById(R.id.item_text);

        title.setText(getString(R.string.settings_title));

        final View imageView = pushItem.findViewById(R.id.item_right_arrow);
        imageView.setVisibility(View.GONE);

        ViewUtils.setMarginsExceptBottom(pushItem, R.dimen.small_margin);

        TypefaceHelper.typeface(pushItem);
        profileItemsLayout.addView(pushItem);

        pushItem.setOnClickListener(v -> tabsActivity.openPushSettings());
    }

    /**
     * Same row template with a bold title; a tap opens the buy-points screen.
     */
    private void addBuyPointsItem(ViewGroup profileItemsLayout) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View buyPointsItem = inflater.inflate(R.layout.item_with_right_text, null);

        buyPointsItem.setBackgroundResource(R.drawable.item_white_edge_drawable);

        TextView title = buyPointsItem.findViewById(R.id.item_text);
        // The bold style is set on the title before TypefaceHelper is applied to the row further
        // down.
        title.setTypeface(null, Typeface.BOLD);
        title.setText(getString(R.string.title_buy_points));

        final View imageView = buyPointsItem.findViewById(R.id.item_right_arrow);
        imageView.setVisibility(View.GONE);

        ViewUtils.setMarginsExceptBottom(buyPointsItem, R.dimen.small_margin);

        TypefaceHelper.typeface(buyPointsItem);
        profileItemsLayout.addView(buyPointsItem);

        buyPointsItem.setOnClickListener(v -> tabsActivity.openBuyPoints());
    }

    /**
     * Same row template with a bold title; a tap opens the load-money screen. It is added only
     * when showMoneyBalance is set.
     */
    private void addLoadMoneyItem(ViewGroup profileItemsLayout) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View loadMoneyItem = inflater.inflate(R.layout.item_with_right_text, null);

        loadMoneyItem.setBackgroundResource(R.drawable.item_white_edge_drawable);

        TextView title = loadMoneyItem.findViewById(R.id.item_text);

        title.setText(getString(R.string.title_load_money));
        title.setTypeface(null, Typeface.BOLD);

        final View imageView = loadMoneyItem.findViewById(R.id.item_right_arrow);
        imageView.setVisibility(View.GONE);

        ViewUtils.setMarginsExceptBottom(loadMoneyItem, R.dimen.small_margin);

        TypefaceHelper.typeface(loadMoneyItem);
        profileItemsLayout.addView(loadMoneyItem);

        loadMoneyItem.setOnClickListener(v -> tabsActivity.openLoadMoney());
    }

    /**
     * Unlike the menu rows, this row uses a plain white background and shows the right-hand text
     * in blue. The text is the number formatted by FormatUtils.formatDecimal, a space, and the
     * points label. A tap opens the buy-points screen.
     */
    private void addPointsItem(double points, ViewGroup profileItemsLayout) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View pointsItem = inflater.inflate(R.layout.item_with_right_text, null);

        pointsItem.setBackgroundColor(getResources().getColor(R.color.white));
        TextView title = pointsItem.findViewById(R.id.item_text);
        title.setText(R.string.points);
        final View imageView = pointsItem.findViewById(R.id.item_right_arrow);
        imageView.setVisibility(View.GONE);

        TextView textView = pointsItem.findViewById(R.id.item_right_text);
        textView.setVisibility(View.VISIBLE);
        textView.setTextColor(getResources().getColor(R.color.blue));
        textView.setText(FormatUtils.formatDecimal(points) + " " + getString(R.string.points));

        pointsItem.setOnClickListener((v) -> tabsActivity.openBuyPoints());

        ViewUtils.setMarginsExceptBottom(pointsItem, R.dimen.small_margin);

        TypefaceHelper.typeface(pointsItem);
        profileItemsLayout.addView(pointsItem);
    }

    /**
     * Shows the balance formatted by FormatUtils with the currency symbol string, in black on
     * white. A tap opens the load-money screen.
     */
    private void addBalanceItem(double balance, ViewGroup profileItemsLayout) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View balanceItem = inflater.inflate(R.layout.item_with_right_text, null);

        balanceItem.setBackgroundColor(getResources().getColor(R.color.white));

        TextView title = balanceItem.findViewById(R.id.item_text);
        title.setText(R.string.current_chf_balance);
        final View imageView = balanceItem.findViewById(R.id.item_right_arrow);
        imageView.setVisibility(View.GONE);

        TextView textView = balanceItem.findViewById(R.id.item_right_text);
        textView.setVisibility(View.VISIBLE);
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setText(FormatUtils.formatPriceWithCurrency(balance, getString(R.string.currency_symbol)));

        balanceItem.setOnClickListener((v) -> tabsActivity.openLoadMoney());

        ViewUtils.setMarginsExceptBottom(balanceItem, R.dimen.small_margin);

        TypefaceHelper.typeface(balanceItem);
        profileItemsLayout.addView(balanceItem);
    }

    /**
     * Logout runs in this order: reset the backend override, unregister the device, clear the
     * access token, sign out of Facebook, start the Google sign-out, clear the startup session,
     * log out of Intercom, and open the login screen.
     */
    private void addLogoutItem(ViewGroup profileItemsLayout) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View logoutItem = inflater.inflate(R.layout.item_with_right_text, null);

        logoutItem.setBackgroundResource(R.drawable.item_white_edge_drawable);

        TextView title = logoutItem.findViewById(R.id.item_text);
        title.setText(R.string.logout);
        final View imageView = logoutItem.findViewById(R.id.item_right_arrow);
        imageView.setVisibility(View.GONE);

        ViewUtils.setMarginsExceptBottom(logoutItem, R.dimen.small_margin);
        profileItemsLayout.addView(logoutItem);

        logoutItem.setOnClickListener(v -> {
            Credentials.backendOverride = "";

            // Unregistering is fire-and-forget. Both callbacks ignore the result, so logout goes
            // on without waiting for the server.
            String deviceId = DeviceIdentifier.getDeviceId(tabsActivity);
            ApiClient.getInstance().getService().unregisterDevice(deviceId).enqueue(new retrofit2.Callback<ApiResponse>() {
                @Override
                public void onResponse(retrofit2.Call<ApiResponse> call, retrofit2.Response<ApiResponse> response) {
                    // No operation
                }

                @Override
                public void onFailure(retrofit2.Call<ApiResponse> call, Throwable t) {
                    // No operation
                }
            });
            // The access token is cleared locally right away, whatever the server returns.
            AppPreferences.setAccessToken(getActivity(), null);

            /*
             * Facebook
             */
            FacebookSdk.sdkInitialize(getActivity().getApplicationContext(), () -> LoginManager.getInstance().logOut());

            /*
             * Google
             */
            connectGoogleClient();

            // The Google sign-out does not complete here. connectGoogleClient only builds the
            // client, and the sign-out happens in onConnected, which may run after the login
            // screen has opened.
            StartupDataLoader.clearSession((Context) getActivity());

            /*
             * Clear Intercom data
             */
            Intercom.client().logout();

            /*
             * Show login screen
             */
            tabsActivity.openLogin();
        });

        // The typeface is applied after the click listener is set; the order has no effect on
        // either.
        TypefaceHelper.typeface(logoutItem);
    }

    /**
     * Same row template. Unlike the other rows, it starts HelpAndSupportSettingsActivity itself
     * instead of going through tabsActivity.
     */
    private void addHelpItem(ViewGroup profileItemsLayout) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View helpItem = inflater.inflate(R.layout.item_with_right_text, null);

        helpItem.setBackgroundResource(R.drawable.item_white_edge_drawable);

        TextView title = helpItem.findViewById(R.id.item_text);
        title.setText(R.string.help_and_support_title);
        final View imageView = helpItem.findViewById(R.id.item_right_arrow);
        imageView.setVisibility(View.GONE);

        ViewUtils.setMarginsExceptBottom(helpItem, R.dimen.small_margin);

        profileItemsLayout.addView(helpItem);

        helpItem.setOnClickListener(v -> startActivity(new Intent(tabsActivity, HelpAndSupportSettingsActivity.class)));

        TypefaceHelper.typeface(helpItem);
    }

    /**
     * Reuses the binding already attached to the card, if there is one, and binds only on the
     * first call, so repeated refreshes share one binding. executePendingBindings applies the
     * profile at once, so the address and delivery-time rows are hidden after that binding pass
     * has run. The rating stars are then built into their container.
     */
    private void bindProfileCard(UserProfile profileData) {
        // Init binding

        final View profileLayout = getView().findViewById(R.id.profile_card_view);

        CardProfileViewBinding cardViewBinding = (CardProfileViewBinding) android.databinding.DataBindingUtil.getBinding(profileLayout);
        if (cardViewBinding == null) {
            cardViewBinding = CardProfileViewBinding.bind(profileLayout);
        }

        cardViewBinding.setItem(profileData);
        cardViewBinding.setListener(DeviceInfo.getInstance());
        cardViewBinding.executePendingBindings();

        profileLayout.setBackgroundColor(getResources().getColor(R.color.lightGray));
        profileLayout.findViewById(R.id.profile_card_address).setVisibility(View.GONE);
        profileLayout.findViewById(R.id.profile_card_delivery_time).setVisibility(View.GONE);

        ViewGroup ratingContainer =
                (ViewGroup) profileLayout.findViewById(R.id.profile_card_rating_stars);
        new RatingBadges(ratingContainer, profileData, false);
    }

    @Override
    public boolean handleBack() {
        boolean returnValue = false;
        if(isViewReady()) {
            if(ZalridexApp.getInstance().consumePendingShortcut()) {
                tabsActivity.finish();
                returnValue = true;
            } else if(getView().findViewById(R.id.content_trade_details_root).getVisibility() == View.VISIBLE) {
                if(lastTrades == null) {
                    if(getArguments() != null) {
                        refreshProfile();
                    }
                    switchPanel(false, true);
                } else {
                    // lastTrades is non-null only if the open trade was reached from the article
                    // list. onSetAll rebuilds the list, restores its scroll position and resets
                    // lastTrades.
                    onSetAll(lastTrades);
                }
                returnValue = true;
            }
        }
        return returnValue;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            tabsActivity.setBackButtonVisible(showingDetails);
            if(currentTitle != null) {
                tabsActivity.setScreenTitle(currentTitle);
            }
            if(!showingDetails) {
                reload();
            }
        }
    }

    @Override
    public String getFragmentTag() {
        return "FRAGMENT_TAG_PROFILE";
    }

    /**
     * Loads the open trades. On response, progress is hidden on the UI thread, and only a
     * successful response redraws the trade sections. On failure, a NoInternetException shows the
     * connection error and any other cause shows the generic error. Both callbacks do nothing once
     * the view is gone.
     */
    private void loadTrades() {
        ApiClient.getInstance().getService().getOpenTrades(Credentials.backendOverride)
                .enqueue(new RetryCallback<ArrayList<TradeOffer>>() {
                    @Override
                    public void onResponse(retrofit2.Call<ArrayList<TradeOffer>> call, retrofit2.Response<ArrayList<TradeOffer>> response) {
                        if (isViewReady()) {
                            getActivity().runOnUiThread(() -> tabsActivity.setProgressVisible(false));

                            if (response.isSuccessful()) {
                                ArrayList<TradeOffer> trades = response.body();
                                showTradeSections(trades);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if(isViewReady()) {
                            getActivity().runOnUiThread(()-> {
                                tabsActivity.setProgressVisible(false);
                                if(t instanceof NoInternetException) {
                                    DialogUtils.showErrorMessage(tabsActivity,
                                            R.string.error_internet_connection);
                                } else {
                                    DialogUtils.showErrorMessage(tabsActivity,
                                            R.string.error_generic);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshProfile();
    }

    /**
     * TradeBook sorts the trades into active, completed, disputed, cancelled and pending, and
     * saves them through the context. The first three are drawn as sections and the last two as a
     * summary. Passing this fragment as the callback routes taps on trades back into onAdd,
     * onSetAll, onClear and onRemoveById.
     */
    private void showTradeSections(ArrayList<TradeOffer> trades) {
        TradeBook book = new TradeBook(trades);
        book.saveTrades(getContext());

        TradesListBinder tradesBinder = new TradesListBinder(
                (ViewGroup) getView().findViewById(R.id.profile_trades_primary),
                (ViewGroup) getView().findViewById(R.id.profile_trades_secondary),
                this
        );

        tradesBinder.renderTradeSections(book.activeTrades, book.completedTrades, book.disputedTrades);
        tradesBinder.renderSummary(book.cancelledTrades, book.pendingTrades);
    }

    @Override
    public void onAdd(TradeOffer offer) {
        showTransactionDetails(offer.id, true);
    }

    @Override
    public void onSetAll(final ArrayList<TradeOffer> articles) {
        // Reset so that a back press from this list returns to the profile instead of rebuilding
        // the list again.
        this.lastTrades = null;
        ViewGroup content = getView().findViewById(R.id.content_trade_details_root);
        content.removeAllViews();

        final RecyclerView articlesView = new RecyclerView(getContext());
        articlesView.setPadding(0,0,0, (int) getResources()
                .getDimension(R.dimen.bottom_bar_scrollview_padding));
        articlesView.setClipToPadding(false);

        content.addView(articlesView);

        ArticleSimpleAdapter adapter = new ArticleSimpleAdapter(this, articles);
        // When a row is tapped, remembers the list and its scroll position. A later back press
        // from the opened trade then rebuilds this list where it was.
        adapter.setSelectionListener(new WishlistCallback() {
            @Override
            public void onAdd(TradeOffer offer) {
                ProfileFragment.this.lastTrades = articles;
                LinearLayoutManager lm = (LinearLayoutManager) articlesView.getLayoutManager();
                ProfileFragment.this.scrollState = lm.onSaveInstanceState();
            }

            @Override
            public void onSetAll(ArrayList<TradeOffer> articles) {
                // Nothing for now
            }

            @Override
            public void onClear() {

            }

            @Override
            public void onRemoveById(long tradeId) {
                // No operation
            }
        });
        articlesView.setLayoutManager(new LinearLayoutManager(getContext()));
        articlesView.setAdapter(adapter);

        // Restores the scroll position after the view has processed the new adapter, then clears
        // it so only one rebuild uses it. A null state, as on first display, leaves the list at
        // the top.
        articlesView.post(() -> {
            ((LinearLayoutManager) articlesView.getLayoutManager()).onRestoreInstanceState(scrollState);
            scrollState = null;
        });

        String title = getString(R.string.trade_ordered_title);
        int description = R.string.transaction_ordered_articles_disclaimer;
        if(articles.get(0).openStatus == 4) {
            title = getString(R.string.trade_sent_title);
            description = R.string.transaction_sent_articles_disclaimer;
        }

        TextView descriptionView = new TextView(getContext());
        descriptionView.setText(description);
        // getDimension already returns pixels, so the size is given in pixels to avoid scaling it
        // a second time.
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_size_default));
        int padding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        descriptionView.setPadding(padding, padding, padding, padding);
        descriptionView.setTextColor(getResources().getColor(R.color.blackLight));
        descriptionView.setBackgroundColor(getResources().getColor(R.color.lightGray));

        TypefaceHelper.typeface(descriptionView);
        // Index 0 places the description above the list.
        content.addView(descriptionView, 0);

        // Stored so onHiddenChanged can show this title again.
        currentTitle = title;
        tabsActivity.setScreenTitle(currentTitle);
        switchPanel(true, true);
    }

    @Override
    public void onClear() {
        handleBack();
        if(isViewReady()) {
            if(getView().findViewById(R.id.content_trade_details_root).getVisibility() == View.VISIBLE) {
                switchPanel(false, true);
            }

            refreshProfile();
        }
    }

    @Override
    public void onRemoveById(long tradeId) {
        retrofit2.Call<Offer> getSingleOfferCall = ApiClient.getInstance()
                .getService()
                .getOffer(tradeId, Credentials.backendOverride);

        final android.app.Dialog progress = DialogUtils.createProgressDialog(getContext());
        progress.show();

        getSingleOfferCall.enqueue(new RetryCallback<Offer>() {
            @Override
            public void onFailure(Throwable cause) {
                progress.dismiss();
                reload();
            }

            @Override
            public void onResponse(retrofit2.Call<Offer> call, retrofit2.Response<Offer> response) {
                progress.dismiss();
                if(response.isSuccessful()) {
                    tabsActivity.openOffer(response.body(), (View) null, null);
                }
                reload();
            }
        });
    }

    /**
     * Always marks the details as showing and reveals the back button; a trade id of 0 changes
     * nothing else. Otherwise it builds a scrolling vertical layout, hands it to new
     * TransactionCards kept in detailsBinder, slides the panel in and sets the title to the
     * transaction title, a space and the id, such as "... 42". It then fetches the trade to fill
     * the cards.
     */
    private void showTransactionDetails(long tradeId, boolean animated) {
        showingDetails = true;
        tabsActivity.setBackButtonVisible(true);
        if(tradeId != 0) {
            ViewGroup content =
                    (ViewGroup) getView().findViewById(R.id.content_trade_details_root);
            content.removeAllViews();

            final ScrollView detailsScrollView = new ScrollView(getContext());
            detailsScrollView.setPadding(0,0,0, (int) getResources()
                    .getDimension(R.dimen.bottom_bar_scrollview_padding));
            detailsScrollView.setClipToPadding(false);
            // Fill-viewport stretches short content to the full height, so the gray background
            // covers the whole panel.
            detailsScrollView.setFillViewport(true);
            detailsScrollView.setBackgroundColor(getResources().getColor(R.color.lightGray));

            LinearLayout detailsLayout = new LinearLayout(getContext());
            detailsLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            detailsLayout.setOrientation(LinearLayout.VERTICAL);
            detailsLayout.setPadding(0,0,0,(int) getResources().getDimension(R.dimen.small_margin));

            detailsScrollView.addView(detailsLayout);

            content.addView(detailsScrollView);

            // The local reference ties this response to these cards, even if a later call replaces
            // detailsBinder.
            final TransactionCards cards = detailsBinder = new TransactionCards(detailsLayout, this, tabsActivity.getAttachedContext());

            switchPanel(true, animated);
            tabsActivity.setProgressVisible(true);
            currentTitle = getString(R.string.transaction_title) + " " + tradeId;
            tabsActivity.setScreenTitle(currentTitle);

            /*
             * Load data, populate screen later
             */
            ApiClient.getInstance()
                    .getService()
                    .getTrade(tradeId, Credentials.backendOverride)
                    .enqueue(new RetryCallback<Order>() {
                        @Override
                        public void onResponse(retrofit2.Call<Order> call, retrofit2.Response<Order> response) {
                            if(isViewReady()) {
                                // Progress is hidden on the UI thread. Only a successful response
                                // fills the cards; a failure only hides progress, with no message.
                                getActivity().runOnUiThread(()-> tabsActivity.setProgressVisible(false));
                                if(response.isSuccessful()) {
                                    Order order = response.body();
                                    cards.populate(order);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable cause) {
                            if(isViewReady()) {
                                getActivity().runOnUiThread(()-> tabsActivity.setProgressVisible(false));
                            }
                        }
                    });
        }
    }

    /**
     * Opening a panel slides the details in from the right while the profile leaves to the left;
     * closing reverses this. Example: with a 1080 px wide screen, the details start at x 1080 and
     * move to 0 while the profile moves to -1080. Views are set GONE in the end actions, so the
     * outgoing panel stays visible while it slides. Opening acts only when the details are GONE,
     * so opening again while they show causes no animation. Closing always runs.
     */
    private void switchPanel(boolean showDetails, boolean animated) {
        final View main = getView().findViewById(R.id.profile_root);
        final ViewGroup details = getView().findViewById(R.id.content_trade_details_root);

        if(showDetails) {
            showingDetails = true;
            tabsActivity.setBackButtonVisible(true);
            if(details.getVisibility() == View.GONE) {
                if(animated) {
                    details.setTranslationX(ViewUtils.getScreenWidth());
                    details.setVisibility(View.VISIBLE);
                    details.animate().translationX(0f).start();
                    main.animate().translationX(-ViewUtils.getScreenWidth()).withEndAction(()-> main.setVisibility(View.GONE)).start();
                } else {
                    details.setTranslationX(0f);
                    details.setVisibility(View.VISIBLE);
                    main.setVisibility(View.GONE);
                }
            }
        } else {
            showingDetails = false;
            tabsActivity.setBackButtonVisible(false);
            // The captured activity title is restored, so onViewCreated must have run before the
            // first close.
            currentTitle = title.toString();
            tabsActivity.setScreenTitle(title.toString());

            if(animated) {
                main.setTranslationX(-ViewUtils.getScreenWidth());
                main.setVisibility(View.VISIBLE);
                main.animate().translationX(0f).start();
                details.animate().translationX(ViewUtils.getScreenWidth()).withEndAction(()-> details.setVisibility(View.GONE)).start();
            } else {
                main.setTranslationX(0f);
                main.setVisibility(View.VISIBLE);
                details.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 95 &&
                detailsBinder != null && detailsBinder.webstampDownloader != null) {
            detailsBinder.webstampDownloader.download(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 93) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    handleBack();
                    break;
            }
        }
    }

    /**
     * Looks up the refresh layout on each call and applies the color scheme again. All four colors
     * are the same, so the spinner stays one color.
     */
    private SwipeRefreshLayout getRefreshLayout() {
        final SwipeRefreshLayout layout =
                (SwipeRefreshLayout) getView().findViewById(R.id.profile_swipe_refresh);
        layout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary
        );
        return layout;
    }

    /**
     * Builds a Google client that asks for email and an ID token. enableAutoManage ties the client
     * to the activity, which connects it, and onConnected then signs out. Any exception while
     * building is logged to Crashlytics and leaves googleClient null, so no sign-out takes place.
     */
    private void connectGoogleClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(Credentials.getGBackend())
                .build();

        try {
            googleClient = new GoogleApiClient.Builder(tabsActivity)
                    .enableAutoManage(tabsActivity, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addConnectionCallbacks(this)
                    .build();
        } catch(Exception e) {
            googleClient = null;
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Don't care
    }

    @Override
    public void onConnected(Bundle bundle) {
        if(googleClient != null) {
            Auth.GoogleSignInApi.signOut(googleClient);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Don't care
    }
}
