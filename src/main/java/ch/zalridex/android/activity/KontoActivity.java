/*
 * Shows the account balance as tabbed pages: a BalancePagerAdapter built with the points and
 * currency labels fills the pager, and the tab layout mirrors its pages. Of the WishlistCallback
 * methods only onAdd acts. It opens the tabs screen for the chosen trade after flagging a pending
 * shortcut on the app instance, while the other three ignore their calls.
 */
package ch.zalridex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.adapter.BalancePagerAdapter;
import ch.zalridex.android.callback.WishlistCallback;
import ch.zalridex.android.model.trade.TradeOffer;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;

public class KontoActivity extends NavigationActivity implements WishlistCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konto);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Logs the screen-open event to analytics.
        ZalridexApp.getInstance().getAnalytics().logEvent("and_KONTO_screen_OPENED", null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // Sets the action bar title to the activity title with the helper's typeface applied.
        com.norbsoft.typefacehelper.ActionBarHelper.setTitle(getSupportActionBar(), TypefaceHelper.typeface(getTitle()));
        ViewPager viewPager = findViewById(R.id.konto_pager);
        viewPager.setAdapter(new BalancePagerAdapter(getString(R.string.points), getString(R.string.currency_symbol), this));
        TabLayout tabLayout = findViewById(R.id.konto_tabs);
        tabLayout.setupWithViewPager(viewPager);
        TypefaceHelper.typeface(this);
    }

    @Override
    public void onAdd(TradeOffer exchangeOffer) {
        //handle trade selection
        if (exchangeOffer != null){
            // A null trade, or a trade whose id is -1, opens nothing.
            if (exchangeOffer.id != -1L){
                ZalridexApp app = ZalridexApp.getInstance();
                // The pending shortcut flag is set before TabsActivity is started with the trade
                // id extra.
                app.setPendingShortcut(true);
                Intent intent = new Intent(this, TabsActivity.class);
                intent.putExtra("ch.zalridex.android.extra_trade_id", exchangeOffer.id);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onSetAll(ArrayList<TradeOffer> tradeOffers) {

    }

    @Override
    public void onClear() {

    }

    @Override
    public void onRemoveById(long tradeId) {

    }
}
