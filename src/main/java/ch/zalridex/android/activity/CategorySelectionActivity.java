/*
 * Hosts a CategorySelectionFragment under a fixed tag and passes the intent's collectibles and
 * selection-mode flags to it as arguments. The toolbar's up arrow first lets the fragment handle
 * back, and the activity's own back runs only when the fragment declines.
 */
package ch.zalridex.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import ch.zalridex.android.R;
import ch.zalridex.android.fragment.CategorySelectionFragment;

public class CategorySelectionActivity
        extends NavigationActivity
{
    private CategorySelectionFragment categoryFragment;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.category_selection_host);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(v ->
        {
            // When handleBack returns false, the activity's back handling runs.
            if(categoryFragment != null && !categoryFragment.handleBack())
                onBackPressed();
        });

        String title = getString(R.string.select_category);
        setScreenTitle(title);

        // After a recreation the fragment manager already holds the restored fragment under this
        // tag, and reusing it avoids adding a second copy.
        categoryFragment = (CategorySelectionFragment) getSupportFragmentManager()
                .findFragmentByTag("CATEGORY_SELECTION_FRAGMENT");
        if(categoryFragment != null)
            return;

        categoryFragment = new CategorySelectionFragment();
        Bundle args = new Bundle();
        // Each flag is false when the intent lacks it.
        args.putBoolean("ch.zalridex.android.extra_collectibles"
                      , getIntent().getBooleanExtra("ch.zalridex.android.extra_collectibles", false));
        args.putBoolean("ch.zalridex.extra_cat_select_mode"
                      , getIntent().getBooleanExtra("ch.zalridex.extra_cat_select_mode", false));

        categoryFragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.root_fragment, categoryFragment, "CATEGORY_SELECTION_FRAGMENT");
        transaction.commit();
    }
}
