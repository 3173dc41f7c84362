/*
 * Supplies one OffersForArticleFragment page per article in a list for a ViewPager. Instances come
 * only from the static create factory, which sets the article list and username. setScreenTitle
 * may be called afterwards, and each page built later carries the article, username and title
 * current at that time in its argument bundle.
 */
package ch.zalridex.android.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ch.zalridex.android.activity.OffersForArticleFragment;
import ch.zalridex.android.model.article.Article;

import java.util.ArrayList;

public class ArticlePagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Article> articles;

    private String username;

    private String screenTitle;

    private ArticlePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The list is held by reference rather than copied, so getCount and getItem reflect later
     * changes the caller makes to it.
     */
    public static ArticlePagerAdapter create(ArrayList<Article> articles, FragmentManager fm, String username) {
        ArticlePagerAdapter adapter = new ArticlePagerAdapter(fm);
        adapter.articles = articles;
        adapter.username = username;
        return adapter;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built for each requested page. screenTitle is read at this moment, so
        // it must be set before a page is created to reach that page; until then it is null.
        Fragment offerFragment = new OffersForArticleFragment();
        Bundle args = new Bundle();
        args.putParcelable("ch.zalridex.android.extra_article", articles.get(position));
        args.putString("ch.zalridex.android.extra_username", username);
        args.putString("ch.zalridex.android.extra_screen_title", screenTitle);
        offerFragment.setArguments(args);
        return offerFragment;
    }

    public void setScreenTitle(String screenTitle) {
        this.screenTitle = screenTitle;
    }

}
