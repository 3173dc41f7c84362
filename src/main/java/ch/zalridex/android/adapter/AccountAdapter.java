/*
 * Shows a list of Transaction records in a RecyclerView, one row per entry, formatted as points or
 * as money according to the PriceType given at construction. getItemViewType derives a view type
 * from each transaction's pending flag, and createAccountViewHolder builds the same layout for
 * both types but marks pending holders as loading, so bindItem shows only their loading view. The
 * backing list is the caller's own ArrayList, and addItem, addItems, removeItem and clearItems
 * change it without calling any notify method, so the RecyclerView sees those changes only once
 * the caller notifies it. Clicking a row that carries a trade id hands a new TradeOffer to the
 * WishlistCallback.
 */
package ch.zalridex.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.zalridex.android.R;
import ch.zalridex.android.callback.WishlistCallback;
import ch.zalridex.android.databinding.AccountItemBinding;
import ch.zalridex.android.model3.Transaction;
import ch.zalridex.android.model.trade.TradeOffer;
import ch.zalridex.android.ui.PagedList;
import ch.zalridex.android.util.FormatUtils;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;

public class AccountAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list, kept as the same reference rather than a copy, so changes made through
     * either side appear here.
     */
    private final ArrayList<Transaction> items;
    /**
     * Chooses the formatting in bindItem: points prints a decimal followed by the points label,
     * money prints a currency-formatted amount.
     */
    private final PagedList.PriceType type;
    /**
     * Receives a TradeOffer when a row with a trade id is clicked.
     */
    private final WishlistCallback listener;

    public AccountAdapter(ArrayList<Transaction> items, PagedList.PriceType type, WishlistCallback listener) {
        this.items = items;
        this.type = type;
        this.listener = listener;

        // With stable ids on, RecyclerView matches rows across updates by getItemId, which here is
        // simply the position.
        setHasStableIds(true);
    }

    @Override
    public int getItemViewType(int position) {
        // 2 marks a pending transaction and -1 every other one; createAccountViewHolder handles
        // exactly these two values.
        return items.get(position).pending ? 2 : -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAccountViewHolder(parent, viewType);
    }

    public AccountViewHolder createAccountViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Would stay null for any view type other than -1 or 2, but getItemViewType never produces
        // another.
        AccountViewHolder holder = null;

        switch (viewType) {
            case -1:
                holder = new AccountViewHolder(inflater.inflate(R.layout.konto_item, parent, false));
                break;
            case 2:
                holder = new AccountViewHolder(inflater.inflate(R.layout.konto_item, parent, false));
                // The loading flag is fixed when the holder is created, and RecyclerView reuses
                // holders only within one view type, so pending rows keep it.
                holder.setLoading(true);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAccountViewHolder((AccountViewHolder) holder, position);
    }

    public void bindAccountViewHolder(AccountViewHolder holder, int position) {
        Transaction transaction = items.get(position);
        holder.bindItem(transaction);
    }

    @Override
    public long getItemId(int position) {
        // The id follows the slot, not the transaction: after removing item 0, the transaction
        // that had id 1 now gets id 0.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Appends only; no notify call is made here.
     */
    public void addItem(Transaction item) {
        items.add(item);
    }

    public void addItems(ArrayList<Transaction> transactions) {
        items.addAll(transactions);
    }

    /**
     * Removes the first element equal to item by Transaction.equals, and does nothing if none
     * matches.
     */
    public void removeItem(Transaction item){
        items.remove(item);
    }

    public void clearItems() {
        items.clear();
    }

    public class AccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final AccountItemBinding binding;
        /**
         * Set to true only by createAccountViewHolder for view type 2.
         */
        private boolean loading = false;

        public AccountViewHolder(View itemView) {
            super(itemView);
            binding = AccountItemBinding.bind(itemView);
            TypefaceHelper.typeface(itemView);
        }

        public void bindItem(Transaction transaction) {
            // Loading rows hide the content and skip all binding, so the binding's item stays
            // unset for them.
            if (loading) {
                binding.contentLayout.setVisibility(View.GONE);
                binding.loadingView.setVisibility(View.VISIBLE);
                return;
            }

            binding.contentLayout.setVisibility(View.VISIBLE);
            binding.loadingView.setVisibility(View.GONE);

            binding.setItem(transaction);
            // -1 means no trade is attached, and this call adds no click listener for such a row.
            if(transaction.trade != -1)
                itemView.setOnClickListener(this);

            String balance = "";
            String change = "";

            // balance and change stay empty strings if type matches neither case.
            switch (type) {
                case points:
                    // Balance gets a space and the points string appended, while change is shown
                    // as a bare number.
                    balance = FormatUtils.formatDecimal(transaction.balance) + " " + binding.getRoot().getResources().getString(R.string.points);
                    change = FormatUtils.formatDecimal(transaction.change);
                    break;
                case money:
                    balance = FormatUtils.formatPriceWithCurrency(transaction.balance, itemView.getResources().getString(R.string.currency_symbol));
                    change = FormatUtils.formatPriceWithCurrency(transaction.change, itemView.getResources().getString(R.string.currency_symbol));
                    break;
            }

            binding.setBalance(balance);
            binding.setChange(change);
            // Applies the bound values now instead of on the next frame, so the row shows its data
            // before RecyclerView measures it.
            binding.executePendingBindings();
        }

        public void setLoading(boolean loading){
            this.loading = loading;
        }

        @Override
        public void onClick(View view) {
            // Reads the trade id back from the bound transaction, that is, from the transaction
            // this holder was last bound to.
            listener.onAdd(new TradeOffer(binding.getItem().trade));
        }
    }
}
