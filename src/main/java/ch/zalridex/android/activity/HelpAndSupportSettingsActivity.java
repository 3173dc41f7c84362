/*
 * Builds the help and support settings list from arrow items added to the inherited container.
 * Accounts whose configured country is ch get a live chat entry first; the help, customer service
 * and terms entries follow for everyone. The live chat icon doubles as an unread badge, refreshed
 * on create and on every resume from the Intercom unread count.
 */
package ch.zalridex.android.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import ch.zalridex.android.FontPaths;
import ch.zalridex.android.R;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.util.widget.BadgeDrawable;

import com.norbsoft.typefacehelper.TypefaceHelper;

import io.intercom.android.sdk.Intercom;

/**
 * Settings screen with the help and support actions
 */
public class HelpAndSupportSettingsActivity extends SettingsActivity {

    private ImageView liveChatIcon;
    /**
     * Padding of the live chat icon as first created, or -1 while that row is absent.
     */
    private int defaultPadding = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // equalsIgnoreCase accepts both CH and ch; country must not be null here.
        if (ConfigManager.getConfig().country.equalsIgnoreCase("ch")){
            //only swiss users get the live chat
            liveChatIcon = addArrowItem(container, "Live Chat", view -> Intercom.client().displayMessenger());
            // Keeps the icon's original bottom padding so updateUnreadBadge can restore it when
            // the count returns to zero.
            defaultPadding = liveChatIcon.getPaddingBottom();
            updateUnreadBadge(Intercom.client().getUnreadConversationCount());
        }
        addArrowItem(container, getString(R.string.help_activity_title), view -> openWebPage(87));
        addArrowItem(container, getString(R.string.contact_customer_service_activity_title), view -> openContactSupport());
        addArrowItem(container, getString(R.string.tos_activity_title), view -> openWebPage(88));
        TypefaceHelper.typeface(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the badge reflects conversations read or received in the
        // meantime; it does nothing without the live chat row.
        updateUnreadBadge(Intercom.client().getUnreadConversationCount());
    }

    /**
     * At zero unread it restores the padded arrow icon. Otherwise it removes the padding and draws
     * an orange number badge, which switches to the text 99+ above 99. Example: 5 shows 5, while
     * 120 shows 99+.
     */
    private void updateUnreadBadge(int unreadConversationCount){
        if (liveChatIcon != null){
            if (unreadConversationCount == 0){
                // The saved bottom padding is applied to all four sides.
                liveChatIcon.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
                liveChatIcon.setImageResource(R.drawable.ic_arrow_right);
            } else {
                liveChatIcon.setPadding(0, 0, 0, 0);
                Typeface typeface = Typeface.createFromAsset(container.getContext().getAssets(), FontPaths.getLightFontPath());
                // The dimension is cut to whole pixels by the int cast.
                int textSize = (int)container.getResources().getDimension(R.dimen.bottom_bar_text_small);
                BadgeDrawable.BadgeDrawableBuilder badgeDrawableBuilder = new BadgeDrawable.BadgeDrawableBuilder()
                        .setStyle(BadgeDrawable.STYLE_NUMBER)
                        .setBackgroundColor(container.getResources().getColor(R.color.orange))
                        .setCount(unreadConversationCount)
                        .setTextColor(container.getResources().getColor(R.color.white))
                        .setTextSize((float) textSize)
                        .setTypeface(typeface);
                if (unreadConversationCount > 99){
                    badgeDrawableBuilder.setStyle(BadgeDrawable.STYLE_TEXT).setText("99+");
                }
                BadgeDrawable badgeDrawable = badgeDrawableBuilder.build();
                liveChatIcon.setImageDrawable(badgeDrawable);
                liveChatIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
