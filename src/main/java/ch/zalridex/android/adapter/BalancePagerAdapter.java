/*
 * Provides a two-page ViewPager where page 0 lists points and page 1 lists money, each page being
 * a PagedList built over the container. instantiateItem creates and shows the PagedList and
 * returns it as the page key, and isViewFromObject, destroyItem and getItemPosition recognize that
 * key by its type. Page titles read the current balances from ConfigManager each time the pager
 * asks for them.
 */
package ch.zalridex.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import ch.zalridex.android.callback.WishlistCallback;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.ui.PagedList;
import ch.zalridex.android.util.FormatUtils;

public class BalancePagerAdapter extends PagerAdapter {
    private final String pointsLabel;
    private final String currencySymbol;
    private final WishlistCallback listener;

    public BalancePagerAdapter(String pointsLabel, String currencySymbol, WishlistCallback listener) {
        this.pointsLabel = pointsLabel;
        this.currencySymbol = currencySymbol;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page keys are PagedList objects, so the view is compared with the list's own view; any
        // other key is compared with the view directly.
        if (view != null && object != null) {
            if (object instanceof PagedList)
                return ((PagedList) object).getView().equals(view);
            return view.equals(object);
        }
        return false;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PagedList list = null;
        switch (position){
            // getCount limits positions to 0 and 1; any other position leaves list null and
            // returns null.
            case 0 : list = new PagedList(container.getContext(),container, PagedList.PriceType.points,listener); break;
            case 1 : list = new PagedList(container.getContext(),container, PagedList.PriceType.money,listener); break;
        }
        if(list != null)
            list.show();
        return list;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if(object instanceof PagedList)
            ((PagedList)object).hide();
    }

    @Override
    public int getItemPosition(Object object) {
        if(object instanceof PagedList){
            // Returning the fixed index for the list's type keeps the page in that slot on
            // notifyDataSetChanged; other keys fall back to the default.
            switch (((PagedList) object).getType()){
                case points: return 0;
                case money: return 1;
            }
        }
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        switch (position){
            // Balances come from the shared config at call time, so a title changes only when the
            // pager requests it again.
            case 0 : title = FormatUtils.formatDecimal(ConfigManager.getConfig().pointsBalance) + " " + pointsLabel; break;
            case 1 : title = FormatUtils.formatPriceWithCurrency(ConfigManager.getConfig().moneyBalance,currencySymbol) ; break;
        }
        return title;
    }
}
