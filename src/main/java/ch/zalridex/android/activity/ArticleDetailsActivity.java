/*
 * Reads an Article from the intent extra, closes if it is absent or null, and otherwise fills the
 * details container with views built in code, with the article title as screen title. With data
 * pairs, a details heading and one key/value row per pair come first, then a description heading
 * and text if there is a description. Without pairs, only the description section appears. Every
 * shown string goes through HtmlUtils.normalize, then HtmlUtils.unescape, then Html.fromHtml.
 */
package ch.zalridex.android.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.model.article.StringPair;
import ch.zalridex.android.util.HtmlUtils;
import ch.zalridex.android.util.ViewUtils;

import com.norbsoft.typefacehelper.TypefaceHelper;

/**
 * Shows the details and the description of the article passed in the intent.
 */
public class ArticleDetailsActivity extends LocalizedBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_article_details);

		TypefaceHelper.typeface(this);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(view -> onBackPressed());
		// A missing extra and a null parcel both end the activity before any view is filled, so
		// showArticleDetails never receives null.
		if (getIntent().hasExtra("ch.zalridex.android.extra_article")) {
			final Article article = getIntent().getParcelableExtra("ch.zalridex.android.extra_article");
			if (article == null) {
				finish();
				return;
			}
			showArticleDetails(article);
			setTitle(article.title);
			// The typeface is applied again because the first call ran before the rows and text
			// views below were added to the layout.
			TypefaceHelper.typeface(this);
		} else {
			finish();
		}
	}

	/**
	 * Adds the detail rows and the description of the article to the details container.
	 */
	private void showArticleDetails(final Article article) {
		final ViewGroup detailsContainer = findViewById(R.id.article_details_container);

		// The two branches decide the order. With data empty and a description "abc", the result
		// is description heading then text. With two pairs and no description, it is details
		// heading then two rows.
		if (article.data == null || article.data.isEmpty()) {
			if (article.description != null && !article.description.isEmpty()) {
				addSectionTitle(getString(R.string.post_custom_article_description_title), detailsContainer);
				addDescription(article.description, detailsContainer);
			}
		}
		if (article.data != null && !article.data.isEmpty()) {

			addSectionTitle(getString(R.string.article_details_screen_details_label), detailsContainer);

			for (StringPair pair : article.data) {
				addDetailRow(pair.key, pair.value, detailsContainer);
			}

			if (article.description != null && !article.description.isEmpty()) {
				addSectionTitle(getString(R.string.post_custom_article_description_title), detailsContainer);
				addDescription(article.description, detailsContainer);
			}
		}
	}

	/**
	 * Appends a row with the title on the left and the body on the right, from item_article_details.xml.
	 */
	private void addDetailRow(final String rowTitle, final String rowBody, final ViewGroup parentView) {
		final String finalTitle = HtmlUtils.unescape(HtmlUtils.normalize(rowTitle));
		final String finalBody = HtmlUtils.unescape(HtmlUtils.normalize(rowBody));
		// Inflated with a null parent, so the root's layout_* attributes from XML are not applied;
		// ViewUtils sets margins afterwards.
		final View view = getLayoutInflater().inflate(R.layout.item_article_details, null);
		view.setBackgroundColor(getResources().getColor(R.color.white));

		TextView tv = view.findViewById(R.id.item_text);
		tv.setText(Html.fromHtml(finalTitle));

		TextView tvRight = view.findViewById(R.id.item_right_text);
		// The right-hand text view is made visible here so the row shows both key and value.
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText(Html.fromHtml(finalBody));

		ViewUtils.setMarginsExceptBottom(view, R.dimen.small_margin);
		parentView.addView(view);
	}

	/**
	 * Appends the article description to the parentView.
	 */
	private void addDescription(final String description, final ViewGroup parentView) {
		final String finalDescription = HtmlUtils.unescape(HtmlUtils.normalize(description));
		final TextView view = new TextView(this);
		view.setTextColor(getResources().getColor(R.color.black));
		view.setBackgroundColor(getResources().getColor(R.color.white));

		view.setText(Html.fromHtml(finalDescription));

		// getDimension returns pixels as a float; the cast truncates it, and the same value pads
		// all four sides.
		final int margin = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
		view.setPadding(margin, margin, margin, margin);
		// COMPLEX_UNIT_PX is used because the resource dimension is already converted to pixels; a
		// scaled unit would scale it a second time.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_size_default));

		ViewUtils.setMarginsExceptBottom(view, R.dimen.small_margin);
		parentView.addView(view);
	}

	/**
	 * Appends a section title row, with TextView in trades_title_text.xml.
	 */
	private void addSectionTitle(final String addTitle, final ViewGroup parentView) {
		// Section titles come from string resources but still take the same HTML pipeline as
		// article data.
		final String finalTitle = HtmlUtils.unescape(HtmlUtils.normalize(addTitle));
		final View view = getLayoutInflater().inflate(R.layout.trades_title_text, null);

		final TextView titleView = view.findViewById(R.id.trades_header_title);
		titleView.setTextColor(getResources().getColor(R.color.black));
		titleView.setText(Html.fromHtml(finalTitle));
		parentView.addView(view);
	}

}
