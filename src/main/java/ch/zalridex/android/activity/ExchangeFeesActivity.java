/*
 * Shows the exchange fees layout under a toolbar whose up arrow runs the normal back handling; it
 * sets up views only and holds no state.
 */
package ch.zalridex.android.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import ch.zalridex.android.R;

import com.norbsoft.typefacehelper.TypefaceHelper;

public class ExchangeFeesActivity extends NavigationActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_fees);
        TypefaceHelper.typeface(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }
}
