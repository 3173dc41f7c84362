/*
 * Binds a user profile, a starred flag and a click listener onto a card of text views, layouts and
 * a progress button. Each setter stores its variable, ORs in a dirty bit and requests a rebind.
 * executeBindings() later takes and clears all bits under the lock, derives the shown values and
 * writes only the views whose masks are dirty. Clicks on three views go through numbered callbacks
 * into _internalCallbackOnClick(int, View), which forwards them to the current listener with
 * fields read from the current profile at click time.
 */
package ch.zalridex.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.model3.UserProfile;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;
import ch.zalridex.android.util.DeviceInfo;

public class TransactionDetailsAddressCardBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a view id to a slot in the bindings array, so mapBindings finds that view by id rather
     * than by a binding tag.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final CircularProgressButton progressButton;
    private final LinearLayout starsLayout;
    private final TextView detailsText;
    private final TextView subtitleText;
    private final TextView timeText;
    private final TextView noteText;
    public final LinearLayout titleLayout;
    public final LinearLayout actionsLayout;
    public final TextView favoriteText;
    public final TextView nameText;
    /**
     * Starts with every bit set, so hasPendingBindings() reports pending work until the constructor's invalidateAll
     * narrows it to 8.
     */
    private long dirtyFlags = -1;
    private Boolean starred;
    private DeviceInfo listener;
    private UserProfile transaction;
    private final View.OnClickListener starClickListener;
    private final View.OnClickListener nameClickListener;
    private final View.OnClickListener progressClickListener;

    static {
        // The view with this id lands in bindings[9], which becomes actionsLayout below.
        sViewsWithIds.put(R.id.transaction_details_address_card_stars, 9);
    }

    public TransactionDetailsAddressCardBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Ten slots cover indices 0 to 9: the tagged views plus the one found by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.progressButton = (CircularProgressButton) bindings[8];
        // Clears the binding tag set on the view so it can hold an ordinary tag; the same applies
        // to each tagged view below.
        this.progressButton.setTag(null);
        this.starsLayout = (LinearLayout) bindings[2];
        this.starsLayout.setTag(null);
        this.detailsText = (TextView) bindings[4];
        this.detailsText.setTag(null);
        this.subtitleText = (TextView) bindings[5];
        this.subtitleText.setTag(null);
        this.timeText = (TextView) bindings[6];
        this.timeText.setTag(null);
        this.noteText = (TextView) bindings[7];
        this.noteText.setTag(null);
        this.titleLayout = (LinearLayout) bindings[0];
        this.titleLayout.setTag(null);
        // Found by id, not by a binding tag, so there is no tag to clear here.
        this.actionsLayout = (LinearLayout) bindings[9];
        this.favoriteText = (TextView) bindings[3];
        this.favoriteText.setTag(null);
        this.nameText = (TextView) bindings[1];
        this.nameText.setTag(null);
        setRootTag(root);
        // The ids 1, 2 and 3 must match the cases in _internalCallbackOnClick(int, View), or a click goes to the wrong
        // handler or is ignored.
        this.starClickListener = new android.databinding.generated.callback.OnClickListener(this, 2);
        this.nameClickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        this.progressClickListener = new android.databinding.generated.callback.OnClickListener(this, 3);
        // Sets bit 8 and requests a rebind, so the first pass attaches the click listeners and
        // fills every view.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs. Bit 8 is part of every mask tested in executeBindings() (8, 9 and
            // 12), so it covers all the earlier bits.
            this.dirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Bit 1 joins bit 8 in mask 9, so a new value reruns only the visibility swap; null counts as
     * false through safeUnbox.
     */
    public void setStarred(Boolean starred) {
        this.starred = starred;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        // Id 15 is the same id that setVariable maps back to setStarred.
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    /**
     * No mask in executeBindings() tests bit 2. The listener is read only when a click arrives, so changing it
     * updates no view.
     */
    public void setListener(DeviceInfo listener) {
        this.listener = listener;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    /**
     * Bit 4 joins bit 8 in mask 12, which refreshes all texts and the subtitle visibility.
     */
    public void setTransaction(UserProfile transaction) {
        this.transaction = transaction;
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    // Each dirty bit marks a changed variable or a branch of a binding expression that still has to be evaluated.
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Bits are taken and cleared in one locked step, so a setter that runs during this
            // pass sets fresh bits for the next pass.
            this.dirtyFlags = 0;
        }
        Boolean starred = this.starred;
        DeviceInfo listener = this.listener;
        boolean userAddressStreetEmpty = false;
        UserProfile transaction = this.transaction;
        String userAddressStreet = null;
        int starsLayoutVisibility;
        int progressButtonVisibility;
        if ((dirtyFlags & 9) != 0) {
            boolean starredValue = safeUnbox(starred);
            if ((dirtyFlags & 9) != 0) {
                if (starredValue) {
                    // These branch bits are set for either starred value.
                    dirtyFlags |= 32 | 32768;
                } else {
                    dirtyFlags |= 16 | 16384;
                }
            }
            // 8 is View.GONE and 0 is View.VISIBLE. For example, starred true hides starsLayout
            // and nameText and shows the progress button; false or null does the reverse.
            starsLayoutVisibility = starredValue ? 8 : 0;
            progressButtonVisibility = starredValue ? 0 : 8;
        } else {
            starsLayoutVisibility = 0;
            progressButtonVisibility = 0;
        }
        String userAddressCareOf;
        String userEmail;
        int userAddressStreetEmpty2;
        String userAddress;
        boolean userAddressCareOfNull;
        String nameText;
        // When transaction is null every field reads as null.
        if ((dirtyFlags & 12) != 0) {
            String userFirstName;
            String userLastName;
            if (transaction != null) {
                userEmail = transaction.email;
                userAddressCareOf = transaction.careOf;
                userFirstName = transaction.firstName;
                userLastName = transaction.lastName;
                userAddress = transaction.address;
                userAddressStreet = transaction.street;
            } else {
                userAddressStreet = null;
                userLastName = null;
                userFirstName = null;
                userEmail = null;
                userAddressCareOf = null;
                userAddress = null;
            }
            userAddressCareOfNull = userAddressCareOf == null;
            // String concatenation writes a null first or last name as the text null.
            String nameText2 = userFirstName + " ";
            // An int flag: 1 when street is null, 0 otherwise.
            userAddressStreetEmpty2 = userAddressStreet == null ? 1 : 0;
            if ((dirtyFlags & 12) != 0) {
                // A null careOf takes bit 128, so only a present careOf reaches the trim test
                // under bit 64.
                if (userAddressCareOfNull) {
                    dirtyFlags |= 128;
                } else {
                    dirtyFlags |= 64;
                }
            }
            if ((dirtyFlags & 12) != 0) {
                // A null street takes bit 8192 and goes straight to the PO box; a present one
                // takes 4096 and is trimmed.
                if (userAddressStreetEmpty2 != 0) {
                    dirtyFlags |= 8192;
                } else {
                    dirtyFlags |= 4096;
                }
            }
            nameText = nameText2 + userLastName;
        } else {
            userAddress = null;
            userAddressCareOf = null;
            nameText = null;
            userAddressCareOfNull = false;
            userEmail = null;
            userAddressStreetEmpty2 = 0;
        }
        boolean userAddressCareOfEmpty = false;
        // A careOf of only spaces trims to empty and counts as empty.
        if ((dirtyFlags & 64) != 0) {
            String trimmedCareOf;
            if (userAddressCareOf != null) {
                trimmedCareOf = userAddressCareOf.trim();
            } else {
                trimmedCareOf = null;
            }
            if (trimmedCareOf != null) {
                userAddressCareOfEmpty = trimmedCareOf.isEmpty();
            }
        }
        String userAddressStreetOrPoBox;
        // 12288 is 4096 | 8192, so either street branch enters here.
        if ((dirtyFlags & 12288) != 0) {
            if ((dirtyFlags & 8192) != 0 && transaction != null) {
                userAddressStreetOrPoBox = transaction.poBox;
            } else {
                userAddressStreetOrPoBox = null;
            }
            // A street that is blank after trimming takes bit 2048 and falls back to the PO box;
            // any other street takes 1024.
            if ((dirtyFlags & 4096) != 0) {
                if (transaction != null) {
                    userAddressStreet = transaction.street;
                }
                String trimmedStreet;
                if (userAddressStreet != null) {
                    trimmedStreet = userAddressStreet.trim();
                } else {
                    trimmedStreet = null;
                }
                if (trimmedStreet != null) {
                    userAddressStreetEmpty = trimmedStreet.isEmpty();
                }
                if ((dirtyFlags & 4096) != 0) {
                    if (userAddressStreetEmpty) {
                        dirtyFlags |= 2048;
                    } else {
                        dirtyFlags |= 1024;
                    }
                }
            }
        } else {
            userAddressStreetEmpty = false;
            userAddressStreetOrPoBox = null;
        }

        int userAddressCareOfEmptyString;
        if ((dirtyFlags & 12) != 0) {
            // A null careOf also counts as empty, so the subtitle is hidden when careOf is null or
            // blank.
            if (userAddressCareOfNull) {
                userAddressCareOfEmpty = true;
            }
            if ((dirtyFlags & 12) != 0) {
                if (userAddressCareOfEmpty) {
                    dirtyFlags |= 512;
                } else {
                    dirtyFlags |= 256;
                }
            }
            userAddressCareOfEmptyString = userAddressCareOfEmpty ? 8 : 0;
        } else {
            userAddressCareOfEmptyString = 0;
        }
        // Reached only for a present but blank street, for example "  ".
        if ((dirtyFlags & 2048) != 0) {
            if (transaction != null) {
                userAddressStreetOrPoBox = transaction.poBox;
            }
        }
        String userAddressOrPoBox = null;
        // Picks the trimmed-empty fallback or the street itself. For "Main 1" the street is shown;
        // for "  " the PO box is shown.
        if ((dirtyFlags & 4096) != 0) {
            if (userAddressStreetEmpty) {
                userAddressOrPoBox = userAddressStreetOrPoBox;
            } else {
                userAddressOrPoBox = userAddressStreet;
            }
        }
        if ((dirtyFlags & 12) != 0) {
            // A null street keeps the PO box chosen under bit 8192; a present street takes the
            // result of the choice above.
            if (userAddressStreetEmpty2 == 0) {
                userAddressStreetOrPoBox = userAddressOrPoBox;
            }
        } else {
            userAddressStreetOrPoBox = null;
        }
        // Only invalidateAll sets bit 8, so the listeners are attached on a full rebind and not on
        // each setter call.
        if ((dirtyFlags & 8) != 0) {
            this.progressButton.setOnClickListener(this.progressClickListener);
            this.favoriteText.setOnClickListener(this.starClickListener);
            this.nameText.setOnClickListener(this.nameClickListener);
        }
        if ((dirtyFlags & 9) != 0) {
            this.progressButton.setVisibility(progressButtonVisibility);
            this.starsLayout.setVisibility(starsLayoutVisibility);
            // nameText shares starsLayout's visibility, so it hides whenever the stars layout
            // does.
            this.nameText.setVisibility(starsLayoutVisibility);
        }
        if ((dirtyFlags & 12) != 0) {
            // The local nameText holds the full name and goes to detailsText, while the nameText
            // view receives the email below.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.detailsText, nameText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, userAddressCareOf);
            this.subtitleText.setVisibility(userAddressCareOfEmptyString);
            // Shows the street, or the PO box when the street is null or blank.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.timeText, userAddressStreetOrPoBox);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.noteText, userAddress);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, userEmail);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int callbackId, View inView) {
        // Callback ids come from the OnClickListener objects built in the constructor.
        switch (callbackId) {
            case 1: {
                UserProfile transaction = this.transaction;
                DeviceInfo listener = this.listener;
                // Both the listener and the profile are needed because the email is read from the
                // profile at click time.
                if (listener != null && transaction != null) {
                    listener.onNameClick(inView, transaction.email);
                }
                break;
            }
            case 2: {
                UserProfile transaction = this.transaction;
                DeviceInfo listener = this.listener;
                if (listener != null && transaction != null) {
                    // The memberId passed is the profile's value at the moment of the click.
                    listener.onFavoriteClick(inView, transaction.memberId);
                }
                break;
            }
            case 3: {
                DeviceInfo listener = this.listener;
                // Needs only the listener, so this click is forwarded even before a profile is
                // set.
                if (listener != null) {
                    listener.onProgressClick(inView);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Each case uses the same variable id its setter passes to notifyPropertyChanged; any
        // other id is rejected with false.
        switch (variableId) {
            case 15:
                setStarred((Boolean) variable);
                return true;
            case 5:
                setListener((DeviceInfo) variable);
                return true;
            case 12:
                setTransaction((UserProfile) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static TransactionDetailsAddressCardBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static TransactionDetailsAddressCardBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; any other tag, including null, throws.
        if ("layout/transaction_details_address_card_view_0".equals(view.getTag())) {
            return new TransactionDetailsAddressCardBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
