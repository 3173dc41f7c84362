/*
 * Binds one review card. It shows the review's title, comment, date, rating and shipping time, the
 * reviewer's name, rating count and positive share, and a block of statistics for a separate
 * member. Each setter sets its own dirty bit (0x1 rating, 0x2 member, 0x4 listener), and
 * invalidateAll() sets 0x8. executeBindings() copies and clears these bits, then redraws the
 * review texts for 0x9 and the member statistics for 0xa, and attaches the click listener only for
 * 0x8. Within the member part, derived bits chosen by whether the member is null decide which
 * statistics are computed. Taps on the rating block go to DeviceInfo.onTradeClick() with the
 * review's trade.
 */
package ch.zalridex.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.model3.Review;
import ch.zalridex.android.model3.UserProfile;
import ch.zalridex.android.util.DeviceInfo;

public class CardRatingBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener  {
  
  private static final android.databinding.ViewDataBinding.IncludedLayouts sBindingComponent = null;
  
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.load_more_progress, 15);
    sViewsWithIds.put(R.id.card_content_my_rating_container, 16);
    sViewsWithIds.put(R.id.card_content_member_container, 17);
    // These four views carry no layout tag and take slots 15 to 18, after the tagged views 0 to
    // 14.
    sViewsWithIds.put(R.id.profile_card_rating_stars, 18);
  }
  
  // views
  public final TextView memberLabel;
  public final FrameLayout memberContainer;
  public final LinearLayout myRatingContainer;
  public final ProgressBar loadMoreProgress;
  private final FrameLayout rootLayout;
  private final TextView buyerCountText;
  private final TextView myRatingCountText;
  private final TextView myRatingPositiveText;
  private final TextView myRatingPercentText;
  private final TextView deliveryText;
  private final LinearLayout ratingContainer;
  private final TextView ratingAverageText;
  private final TextView countText;
  private final TextView positiveText;
  public final LinearLayout ratingStars;
  public final TextView commentText;
  public final TextView dateText;
  public final TextView ratingText;
  public final TextView shippingText;
  private Review rating;
  private UserProfile member;
  private DeviceInfo listener;
  private final android.view.View.OnClickListener clickListener;
  
  /**
   * All bits stay set until the constructor's invalidateAll() replaces them with 0x8.
   */
  private long dirtyFlags = -1;
  public CardRatingBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // 19 slots: the 15 tagged views plus the 4 found by id.
    final Object[] bindings = mapBindings(bindingComponent, root, 19, sBindingComponent, sViewsWithIds);
    this.memberLabel = (TextView) bindings[10];
    this.memberLabel.setTag(null);
    this.memberContainer = (FrameLayout) bindings[17];
    this.myRatingContainer = (LinearLayout) bindings[16];
    this.loadMoreProgress = (ProgressBar) bindings[15];
    this.rootLayout = (FrameLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.buyerCountText = (TextView) bindings[1];
    this.buyerCountText.setTag(null);
    this.myRatingCountText = (TextView) bindings[2];
    this.myRatingCountText.setTag(null);
    this.myRatingPositiveText = (TextView) bindings[3];
    this.myRatingPositiveText.setTag(null);
    this.myRatingPercentText = (TextView) bindings[4];
    this.myRatingPercentText.setTag(null);
    this.deliveryText = (TextView) bindings[5];
    this.deliveryText.setTag(null);
    this.ratingContainer = (LinearLayout) bindings[6];
    this.ratingContainer.setTag(null);
    this.ratingAverageText = (TextView) bindings[7];
    this.ratingAverageText.setTag(null);
    this.countText = (TextView) bindings[8];
    this.countText.setTag(null);
    this.positiveText = (TextView) bindings[9];
    this.positiveText.setTag(null);
    this.ratingStars = (LinearLayout) bindings[18];
    this.commentText = (TextView) bindings[14];
    this.commentText.setTag(null);
    this.dateText = (TextView) bindings[12];
    this.dateText.setTag(null);
    this.ratingText = (TextView) bindings[13];
    this.ratingText.setTag(null);
    this.shippingText = (TextView) bindings[11];
    this.shippingText.setTag(null);
    setRootTag(root);
    // listeners
    clickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
    invalidateAll();
  }
  public void invalidateAll() {
    synchronized(this) {
        // Assigns the full-rebind bit. 0x8 lies in both the 0x9 and 0xa masks, and it also
        // attaches the click listener.
        dirtyFlags = 0x8L;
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
  public void setRating(Review rating) {
    this.rating = rating;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(13);
    super.requestRebind();
  }
  public Review getRating() {
    return rating;
  }
  public void setMember(UserProfile member) {
    this.member = member;
    synchronized(this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }
  public void setListener(DeviceInfo listener) {
    this.listener = listener;
    synchronized(this) {
      // executeBindings() never tests the listener bit 0x4. Clicks read this field directly at tap
      // time.
      dirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(18);
    super.requestRebind();
  }
  
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // Fields are read once into locals so one pass uses one consistent review and member.
    Review rating = this.rating;
    java.lang.String ratingDate = null;
    java.lang.String ratingValue = null;
    UserProfile ratingMember = null;
    java.lang.String ratingComment = null;
    java.lang.String ratingMemberName = null;
    java.lang.String ratingShippingTime = null;
    java.lang.String dateTextValue = null;
    java.lang.String ratingTextValue = null;
    java.lang.String shippingTextValue = null;
    java.lang.String ratingAverageTextValue = null;
    java.lang.String countTextValue = null;
    java.lang.String positiveTextValue = null;
    boolean memberJavaLangObjectNull = false;
    java.lang.String memberBuyerCount = null;
    java.lang.String memberDeliveryDays = null;
    java.lang.String memberPositivePercent = null;
    java.lang.String memberMyRatingCount = null;
    java.lang.String memberMyPositiveCount = null;
    UserProfile member = this.member;
    if ((dirtyFlags & 0x9L) != 0) {
      if (rating != null) {
        ratingDate = rating.date;
        ratingValue = rating.rating;
        ratingMember = rating.reviewer;
        ratingComment = rating.comment;
        ratingMemberName = rating.title;
        ratingShippingTime = rating.delivery;
      }
      // A null review still builds these texts: each becomes its prefix, a colon and "null".
      dateTextValue = dateText.getResources().getString(R.string.date_prefix) + ": " + ratingDate;
      ratingTextValue = ratingText.getResources().getString(R.string.rating_prefix) + ": " + ratingValue;
      shippingTextValue = shippingText.getResources().getString(R.string.shipping_time) + ": " + ratingShippingTime;
      java.lang.String ratingMemberUserName = null;
      int ratingMemberRatingCount = 0;
      double ratingMemberPositivePercent = 0.0;
      // Reviewer fields default to null, 0 and 0.0, which gives, for example, "(0) " as the count
      // text.
      if (ratingMember != null) {
        ratingMemberUserName = ratingMember.nickname;
        ratingMemberRatingCount = ratingMember.ratingAbsolute;
        ratingMemberPositivePercent = ratingMember.ratingPercentage;
      }
      ratingAverageTextValue = ratingMemberUserName + " ";
      countTextValue = "(" + ratingMemberRatingCount + ") ";
      // For a reviewer with 95.5 percent, the text is " 95.5% " followed by the positive string.
      positiveTextValue = " " + ratingMemberPositivePercent + "% " + positiveText.getResources().getString(R.string.positive);
    }
    if ((dirtyFlags & 0xaL) != 0) {
      // Null-ness is computed once and decides which derived bits are added below.
      memberJavaLangObjectNull = ((member) == (null));
      if ((dirtyFlags & 0xaL) != 0) {
        if (memberJavaLangObjectNull) {
          dirtyFlags |= 0x20L;
          dirtyFlags |= 0x80L;
          dirtyFlags |= 0x200L;
          dirtyFlags |= 0x800L;
          dirtyFlags |= 0x2000L;
        } else {
          // A present member marks the five statistics to compute: 0x10 my rating count, 0x40
          // buyer count, 0x100 delivery, 0x400 percent and 0x1000 positive count.
          dirtyFlags |= 0x10L;
          dirtyFlags |= 0x40L;
          dirtyFlags |= 0x100L;
          dirtyFlags |= 0x400L;
          dirtyFlags |= 0x1000L;
        }
      }
    }
    if ((dirtyFlags & 0x40L) != 0) {
      // Buyer count and my rating count both come from ratingAbsolute.
      memberBuyerCount = java.lang.String.valueOf((member != null) ? (member.ratingAbsolute) : (0));
    }
    if ((dirtyFlags & 0x100L) != 0) {
      double memberDeliveryDaysValue = (member != null) ? (member.avgDeliveryTime) : (0d);
      // the plural form follows the delivery days rounded up
      memberDeliveryDays = memberDeliveryDaysValue + " " + deliveryText.getResources().getQuantityString(R.plurals.days, (int) java.lang.Math.ceil(memberDeliveryDaysValue));
    }
    if ((dirtyFlags & 0x400L) != 0) {
      // String.valueOf on a double always prints a decimal part, so 97 percent shows "97.0%".
      memberPositivePercent = java.lang.String.valueOf((member != null) ? (member.ratingPercentage) : (0d)) + "%";
    }
    if ((dirtyFlags & 0x10L) != 0) {
      // These values are computed only for a present member. For a null member, the dash branch
      // below overrides every one of them.
      memberMyRatingCount = java.lang.String.valueOf((member != null) ? (member.ratingAbsolute) : (0));
    }
    if ((dirtyFlags & 0x1000L) != 0) {
      memberMyPositiveCount = java.lang.String.valueOf((member != null) ? (member.ratingPositive) : (0));
    }
    if ((dirtyFlags & 0xaL) != 0) {
      // without a member every statistic shows a dash
      if (memberJavaLangObjectNull) {
        memberMyRatingCount = java.lang.String.valueOf('-');
        memberBuyerCount = java.lang.String.valueOf('-');
        memberDeliveryDays = java.lang.String.valueOf('-');
        memberPositivePercent = java.lang.String.valueOf('-');
        memberMyPositiveCount = java.lang.String.valueOf('-');
      }
    } else {
      // Without a member bit these values are never shown, because the member views below are
      // written only under 0xa.
      memberMyPositiveCount = null;
      memberPositivePercent = null;
      memberDeliveryDays = null;
      memberBuyerCount = null;
      memberMyRatingCount = null;
    }
    if ((dirtyFlags & 0x9L) != 0) {
      // memberLabel shows the review's title, not a field of the member.
      android.databinding.adapters.TextViewBindingAdapter.setText(this.memberLabel, ratingMemberName);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.ratingAverageText, ratingAverageTextValue);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.countText, countTextValue);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.positiveText, positiveTextValue);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.commentText, ratingComment);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.dateText, dateTextValue);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.ratingText, ratingTextValue);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.shippingText, shippingTextValue);
    }
    // Written under the same mask that chose between values and dashes, so the five views always
    // change together.
    if ((dirtyFlags & 0xaL) != 0) {
      android.databinding.adapters.TextViewBindingAdapter.setText(this.buyerCountText, memberBuyerCount);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.myRatingCountText, memberMyRatingCount);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.myRatingPositiveText, memberMyPositiveCount);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.myRatingPercentText, memberPositivePercent);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.deliveryText, memberDeliveryDays);
    }
    if ((dirtyFlags & 0x8L) != 0) {
      // Attached once on a full rebind. The listener object looks up the current values at click
      // time.
      this.ratingContainer.setOnClickListener(clickListener);
    }
  }
  // Listener Stub Implementations
  @Override
  public final void _internalCallbackOnClick(final int sourceId, android.view.View callbackArg_0) {
    // localize variables for thread safety
    // listener
    DeviceInfo listener = this.listener;
    // rating != null
    boolean ratingJavaLangObjectNull = false;
    // rating
    Review rating = this.rating;


    ratingJavaLangObjectNull = (((rating) != (null)));
    // The tap is ignored unless both the listener and the rating are set. sourceId is not
    // consulted.
    if (listener != null) {


      if (ratingJavaLangObjectNull) {

        // Passes the tapped view and the review's trade.
        listener.onTradeClick(callbackArg_0, rating.trade);
      }
    }
  }
  @Override
  public boolean setVariable(int variableId, Object variable) {
    switch (variableId) {
      // These ids match the ones each setter passes to notifyPropertyChanged(). Other ids return
      // false.
      case 13:
        setRating((Review) variable);
        return true;
      case 7:
        setMember((UserProfile) variable);
        return true;
      case 18:
        setListener((DeviceInfo) variable);
        return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  public static CardRatingBinding bind(View view) {
    return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  public static CardRatingBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
    // A view from another layout fails here with a RuntimeException that names the tag it found.
    if (!"layout/card_rating_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new CardRatingBinding(bindingComponent, view);
  }
}
