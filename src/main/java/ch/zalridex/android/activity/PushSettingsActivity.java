/*
 * Builds the notification settings screen as a title followed by switches, each bound to one push
 * preference in AppPreferences.PushSettings. Every switch starts from the stored value and writes
 * its new state back as soon as it is toggled, so there is no save step.
 */
package ch.zalridex.android.activity;

import android.os.Bundle;

import ch.zalridex.android.R;
import ch.zalridex.android.util.AppPreferences;

import com.norbsoft.typefacehelper.TypefaceHelper;

public class PushSettingsActivity extends SettingsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Clears whatever the parent put into the container, so only the rows added here remain,
		// in this order.
		container.removeAllViews();
		addTitleItem(container, getString(R.string.notifications_title));
		// Each call passes the label, a listener that stores the toggle, and the stored value as
		// the switch's initial state.
		addSwitchItem(container, getString(R.string.notifications_push_when_item_sold),
				(buttonView, isChecked) -> AppPreferences.PushSettings.setPushEnabled(this, isChecked),
				AppPreferences.PushSettings.isPushEnabled(this));
		addSwitchItem(container, getString(R.string.notifications_push_when_item_received),
				(buttonView, isChecked) -> AppPreferences.PushSettings.setReceptionEnabled(this, isChecked),
				AppPreferences.PushSettings.isReceptionEnabled(this));
		addSwitchItem(container, getString(R.string.notifications_push_when_price_reduced),
				(buttonView, isChecked) -> AppPreferences.PushSettings.setPriceReductionEnabled(this, isChecked),
				AppPreferences.PushSettings.isPriceReductionEnabled(this));
		addSwitchItem(container, getString(R.string.notifications_push_when_address_change),
				(buttonView, isChecked) -> AppPreferences.PushSettings.setAddressChangeEnabled(this, isChecked),
				AppPreferences.PushSettings.isAddressChangeEnabled(this));
		addSwitchItem(container, getString(R.string.notifications_push_when_item_sent),
				(buttonView, isChecked) -> AppPreferences.PushSettings.setSentEnabled(this, isChecked),
				AppPreferences.PushSettings.isSentEnabled(this));
		addSwitchItem(container, getString(R.string.notifications_push_price_proposal),
				(buttonView, isChecked) -> AppPreferences.PushSettings.setProposalEnabled(this, isChecked),
				AppPreferences.PushSettings.isProposalEnabled(this));
		addSwitchItem(container, getString(R.string.notifications_push_new_free_gift),
				(buttonView, isChecked) -> AppPreferences.PushSettings.setFreeGiftEnabled(this, isChecked),
				AppPreferences.PushSettings.isFreeGiftEnabled(this));

		TypefaceHelper.typeface(this);
	}

}
