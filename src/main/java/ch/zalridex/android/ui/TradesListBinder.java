package ch.zalridex.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.callback.WishlistCallback;
import ch.zalridex.android.model.trade.TradeOffer;
import ch.zalridex.android.util.ViewUtils;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;

/**
 * A binder to display an itemized list of {@link TradeOffer} items to the user
 */
public class TradesListBinder implements View.OnClickListener {

    private final ViewGroup conflictContainer; // Used to show trade conflicts, orders, and outgoing trades
    private final ViewGroup summaryContainer;  // Used to show summary counts of trades and orders
    private WishlistCallback listener;         // Callback triggered on item click

    /**
     * Creates a TradesListBinder to manage and display trade-related sections
     */
    public TradesListBinder(ViewGroup conflictsContainer, ViewGroup summaryContainer, WishlistCallback listener) {
        // Both containers are cleared only here, and the render methods only append. Calling a
        // render method twice on one binder duplicates its rows.
        this.conflictContainer = conflictsContainer;
        this.summaryContainer = summaryContainer;

        // Clear any existing views
        conflictsContainer.removeAllViews();
        summaryContainer.removeAllViews();

        setListener(listener);
    }

    /**
     * Renders trade data in structured conflict and summary sections
     *
     * @param sentTrades     a list of trades to be confirmed/outgoing
     * @param orderedTrades  a list of confirmed/ordered trades
     * @param conflictTrades a list of trades with conflicts requiring resolution
     */
    public void renderTradeSections(final ArrayList<TradeOffer> sentTrades,
                                    final ArrayList<TradeOffer> orderedTrades,
                                    final ArrayList<TradeOffer> conflictTrades) {

        // When all three lists are empty, only the conflict container is hidden. The summary
        // container is not touched.
        if (sentTrades.isEmpty() && orderedTrades.isEmpty() && conflictTrades.isEmpty()) {
            conflictContainer.setVisibility(View.GONE);
            return;
        } else {
            conflictContainer.setVisibility(View.VISIBLE);
        }

        LayoutInflater inflater = LayoutInflater.from(conflictContainer.getContext());

        // Draw conflict section
        if (!conflictTrades.isEmpty()) {
            // Inflated without a parent, so the layout params from the XML root are not applied.
            // Item margins are set afterwards through ViewUtils.
            View header = inflater.inflate(R.layout.trades_title_text, null);
            ((TextView) header.findViewById(R.id.trades_header_title)).setText(R.string.trade_confirm_conflict);
            conflictContainer.addView(header);

            // Sections always appear as conflicts, then to send, then ordered, whatever the order
            // of the parameters.
            for (TradeOffer trade : conflictTrades) {
                View item = inflater.inflate(R.layout.item_with_right_text, null);
                item.setBackgroundColor(conflictContainer.getResources().getColor(R.color.white));
                ((TextView) item.findViewById(R.id.item_text)).setText(trade.article.title);

                ViewUtils.setMarginsExceptBottom(item, R.dimen.small_margin);
                conflictContainer.addView(item);

                // A single TradeOffer tag makes onClick report one trade.
                item.setTag(trade);
                item.setOnClickListener(this);
            }
        }

        // Draw outgoing trade section
        if (!sentTrades.isEmpty()) {
            View header = inflater.inflate(R.layout.trades_title_text, null);
            ((TextView) header.findViewById(R.id.trades_header_title)).setText(R.string.trade_confirm_to_send);
            conflictContainer.addView(header);

            for (TradeOffer trade : sentTrades) {
                View item = inflater.inflate(R.layout.item_with_right_text, null);
                item.setBackgroundColor(conflictContainer.getResources().getColor(R.color.white));
                ((TextView) item.findViewById(R.id.item_text)).setText(trade.article.title);

                ViewUtils.setMarginsExceptBottom(item, R.dimen.small_margin);
                conflictContainer.addView(item);

                item.setTag(trade);
                item.setOnClickListener(this);
            }
        }

        // Draw ordered trade section
        if (!orderedTrades.isEmpty()) {
            View header = inflater.inflate(R.layout.trades_title_text, null);
            ((TextView) header.findViewById(R.id.trades_header_title)).setText(R.string.trade_confirm_ordered);
            conflictContainer.addView(header);

            for (TradeOffer trade : orderedTrades) {
                View item = inflater.inflate(R.layout.item_with_right_text, null);
                item.setBackgroundColor(conflictContainer.getResources().getColor(R.color.white));
                ((TextView) item.findViewById(R.id.item_text)).setText(trade.article.title);

                ViewUtils.setMarginsExceptBottom(item, R.dimen.small_margin);
                conflictContainer.addView(item);

                item.setTag(trade);
                item.setOnClickListener(this);
            }
        }

        TypefaceHelper.typeface(conflictContainer);
    }

    /**
     * Assigns the click listener to handle taps on trade list items
     */
    private void setListener(WishlistCallback listener) {
        this.listener = listener;
    }

    /**
     * Called when a trade item is clicked
     * Passes trade data back to the assigned listener
     */
    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if (listener == null) return;

        Object tagged = v.getTag();
        if (tagged instanceof TradeOffer) {
            listener.onAdd((TradeOffer) tagged);
        } else if (tagged instanceof ArrayList) {
            listener.onSetAll((ArrayList<TradeOffer>) tagged);
        }
    }

    /**
     * Draws a compact summary view of how many trades and how many ordered items exist
     */
    public void renderSummary(final ArrayList<TradeOffer> sentTrades,
                              final ArrayList<TradeOffer> orderedTrades) {

        // If both lists are empty, nothing is added and the container's visibility stays as it
        // was.
        LayoutInflater inflater = LayoutInflater.from(summaryContainer.getContext());

        if (!sentTrades.isEmpty()) {
            summaryContainer.setVisibility(View.VISIBLE);

            View item = inflater.inflate(R.layout.item_with_right_text, null);
            item.setBackgroundColor(summaryContainer.getResources().getColor(R.color.white));

            // Hide arrow and display trade count on right label
            item.findViewById(R.id.item_right_arrow).setVisibility(View.GONE);
            ((TextView) item.findViewById(R.id.item_text)).setText(R.string.trade_sent_title);

            TextView rightText = item.findViewById(R.id.item_right_text);
            rightText.setVisibility(View.VISIBLE);
            // Shows the number of sent trades, e.g. "3" for three entries.
            rightText.setText(String.valueOf(sentTrades.size()));

            ViewUtils.setMarginsExceptBottom(item, R.dimen.small_margin);
            summaryContainer.addView(item);

            // A click passes the whole list to the listener
            item.setTag(sentTrades);
            item.setOnClickListener(this);
        }

        if (!orderedTrades.isEmpty()) {
            summaryContainer.setVisibility(View.VISIBLE);

            View item = inflater.inflate(R.layout.item_with_right_text, null);
            item.setBackgroundColor(summaryContainer.getResources().getColor(R.color.white));

            // Hide arrow and display order count on right label
            item.findViewById(R.id.item_right_arrow).setVisibility(View.GONE);
            ((TextView) item.findViewById(R.id.item_text)).setText(R.string.trade_ordered_title);

            TextView rightText = item.findViewById(R.id.item_right_text);
            rightText.setVisibility(View.VISIBLE);
            // Shows the number of ordered trades, counted the same way as the sent ones.
            rightText.setText(String.valueOf(orderedTrades.size()));

            ViewUtils.setMarginsExceptBottom(item, R.dimen.small_margin);
            summaryContainer.addView(item);

            // A click passes the whole list to the listener
            item.setTag(orderedTrades);
            item.setOnClickListener(this);
        }

        TypefaceHelper.typeface(summaryContainer);
    }
}
