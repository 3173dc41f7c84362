/*
 * Fills a seller profile card from a UserProfile: nickname with rating count, positive percentage,
 * address and average delivery time. It also forwards taps on the profile area to a DeviceInfo.
 * setItem() and setListener() store their values and set dirty bits. executeBindings() redraws the
 * texts when the item bit (0x2) or the full-rebind bit (0x4) is set, and attaches the click
 * listener only on a full rebind. The click callback reads item and listener at tap time, so a
 * listener set later still receives clicks without a rebind.
 */
package ch.zalridex.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.model3.UserProfile;
import ch.zalridex.android.util.DeviceInfo;

public class CardProfileViewBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener  {
  
  private static final android.databinding.ViewDataBinding.IncludedLayouts sBindingComponent = null;
  
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // The stars layout has no layout tag, so it is found by id and placed in slot 6, after the six
    // tagged views 0 to 5.
    sViewsWithIds.put(R.id.profile_card_rating_stars, 6);
  }
  
  // views
  private final LinearLayout profileLayout;
  private final TextView salesText;
  private final TextView positiveText;
  public final TextView memberText;
  public final TextView deliveryText;
  public final LinearLayout ratingStars;
  public final LinearLayout rootLayout;
  private UserProfile item;
  private DeviceInfo viewModel;
  private final android.view.View.OnClickListener clickListener;
  
  private long dirtyFlags = -1;
  public CardProfileViewBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    final Object[] bindings = mapBindings(bindingComponent, root, 7, sBindingComponent, sViewsWithIds);
    this.profileLayout = (LinearLayout) bindings[1];
    this.profileLayout.setTag(null);
    this.salesText = (TextView) bindings[2];
    this.salesText.setTag(null);
    this.positiveText = (TextView) bindings[3];
    this.positiveText.setTag(null);
    this.memberText = (TextView) bindings[4];
    this.memberText.setTag(null);
    this.deliveryText = (TextView) bindings[5];
    this.deliveryText.setTag(null);
    this.ratingStars = (LinearLayout) bindings[6];
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // listeners
    clickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
    invalidateAll();
  }
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 is the full-rebind bit. It is also the only bit that attaches the click listener;
        // the item bit alone does not.
        dirtyFlags = 0x4L;
    }
    requestRebind();
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
  public void setListener(DeviceInfo viewModel) {
    this.viewModel = viewModel;
    synchronized(this) {
      // executeBindings() never tests bit 0x1, so this change redraws nothing. The new value takes
      // effect on the next tap.
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(9);
    super.requestRebind();
  }
  public void setItem(UserProfile item) {
    this.item = item;
    synchronized(this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(12);
    super.requestRebind();
  }
  
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.lang.String itemUserName = null;
    double itemDeliveryDays = 0.0;
    int itemRatingCount = 0;
    java.lang.String itemMemberInfo = null;
    double itemPositivePercent = 0.0;
    java.lang.String salesTextValue = null;
    java.lang.String positiveTextValue = null;
    java.lang.String deliveryTextValue = null;
    UserProfile item = this.item;
    // A null item leaves nickname and address null and the numbers at zero. The texts then read,
    // for example, "null (0) " and " 0.0% " followed by the positive string.
    if ((dirtyFlags & 0x6L) != 0) {
      if (item != null) {
        itemUserName = item.nickname;
        itemDeliveryDays = item.avgDeliveryTime;
        itemRatingCount = item.ratingAbsolute;
        itemMemberInfo = item.address;
        itemPositivePercent = item.ratingPercentage;
      }
      // the plural form follows the delivery days rounded up
      java.lang.String daysText = deliveryText.getResources().getQuantityString(R.plurals.days, (int) java.lang.Math.ceil(itemDeliveryDays));
      // For example, nickname "ab" with 12 ratings gives "ab (12) ".
      salesTextValue = itemUserName + " (" + itemRatingCount + ") ";
      positiveTextValue = " " + itemPositivePercent + "% " + positiveText.getResources().getString(R.string.positive);
      // The raw double is printed before the plural, so 2.5 days shows "2.5" followed by the
      // plural form chosen for 3.
      deliveryTextValue = itemDeliveryDays + " " + daysText + " " + deliveryText.getResources().getString(R.string.avg_delivery_time);
    }
    if ((dirtyFlags & 0x4L) != 0) {
      // Set only on a full rebind; after that the same listener object stays attached.
      this.profileLayout.setOnClickListener(clickListener);
    }
    if ((dirtyFlags & 0x6L) != 0) {
      android.databinding.adapters.TextViewBindingAdapter.setText(this.salesText, salesTextValue);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.positiveText, positiveTextValue);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.memberText, itemMemberInfo);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.deliveryText, deliveryTextValue);
    }
  }
  // Listener Stub Implementations
  @Override
  public final void _internalCallbackOnClick(final int sourceId, android.view.View callbackArg_0) {
    // localize variables for thread safety
    // item
    UserProfile item = this.item;
    // viewModel
    DeviceInfo viewModel = this.viewModel;
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;
    // viewModel != null
    viewModelJavaLangObjectNull = (((viewModel) != (null)));
    // item != null
    boolean itemJavaLangObjectNull = false;


    itemJavaLangObjectNull = (((item) != (null)));
    // The tap is ignored unless both the listener and the item are non-null. sourceId is not
    // consulted.
    if (viewModelJavaLangObjectNull) {


      if (itemJavaLangObjectNull) {

        // Passes the tapped view and the profile's nickname.
        viewModel.onUserClick(callbackArg_0, item.nickname);
      }
    }
  }
  @Override
  public boolean setVariable(int variableId, Object variable) {
    switch (variableId) {
      // 9 and 12 are the same ids the two setters pass to notifyPropertyChanged(). Any other id
      // returns false.
      case 9:
        setListener((DeviceInfo) variable);
        return true;
      case 12:
        setItem((UserProfile) variable);
        return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  public static CardProfileViewBinding bind(View view) {
    return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  public static CardProfileViewBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
    // A view from another layout fails here with a RuntimeException that names the tag it found.
    if (!"layout/card_profile_view_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new CardProfileViewBinding(bindingComponent, view);
  }
}
