package ch.zalridex.android.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import ch.zalridex.android.R;
import ch.zalridex.android.activity.AddressDialogActivity;
import ch.zalridex.android.activity.MemberOffersActivity;
import ch.zalridex.android.activity.TabsActivity;

import com.bumptech.glide.Glide;

/**
 * The handler the data-bound cards call: image loading and the cards' click actions. One shared
 * instance, as it holds no state.
 */
public class DeviceInfo {

    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    /**
     * Loads the image at url into the view; a null url clears it.
     */
    public static void loadImage(ImageView imageView, String url) {
        if (url == null) {
            Glide.clear(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    /**
     * Copies the text to the clipboard and says so.
     */
    public void copyText(View view, String text) {
        Context context = view.getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the trade on the profile tab.
     */
    public void onTradeClick(View view, long tradeId) {
        Intent intent = new Intent(view.getContext(), TabsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ch.zalridex.android.extra_trade_id", tradeId);
        view.getContext().startActivity(intent);
    }

    /**
     * Opens the member's offers.
     */
    public void onUserClick(View view, String username) {
        Intent intent = new Intent(view.getContext(), MemberOffersActivity.class);
        intent.putExtra("ch.zalridex.android.extra_username", username);
        view.getContext().startActivity(intent);
    }

    /**
     * The offer card's seller: the same as onUserClick.
     */
    public void onSellerClick(View view, String username) {
        onUserClick(view, username);
    }

    /**
     * Clicks on the offer card's title, price and thumbnail: the card's own handlers act on them.
     */
    public void onClick(View view) {
    }

    /**
     * Writes an email to the address shown on the card.
     */
    public void onNameClick(View view, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        view.getContext().startActivity(intent);
    }

    /**
     * The address card's star label: the server offers no favourites, so nothing is sent.
     */
    public void onFavoriteClick(View view, long memberId) {
    }

    /**
     * The own address card's button: change the delivery address.
     */
    public void onProgressClick(View view) {
        view.getContext().startActivity(new Intent(view.getContext(), AddressDialogActivity.class));
    }
}
