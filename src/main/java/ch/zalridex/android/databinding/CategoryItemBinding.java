/*
 * Shows a Listing as a row: its name in a text view, and an icon that is visible only when the
 * listing has a children list. setCategory() stores the listing, sets bit 0x2 and requests a
 * rebind; invalidateAll() sets 0x4. executeBindings() copies and clears the bits under the lock.
 * When either bit is set, it writes the name and the icon visibility together.
 */
package ch.zalridex.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.zalridex.android.listing.Listing;

import java.util.List;

public class CategoryItemBinding extends android.databinding.ViewDataBinding {
  
  private static final android.databinding.ViewDataBinding.IncludedLayouts sBindingComponent = null;
  
  private static final SparseIntArray sViewsWithIds;
  static {
    // All three views are tagged in the layout, so no id lookup is needed.
    sViewsWithIds = null;
  }
  
  // views
  private final LinearLayout rootLayout;
  public final TextView nameText;
  public final ImageView iconImage;
  private Listing category;
  
  private long dirtyFlags = -1;
  public CategoryItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    final Object[] bindings = mapBindings(bindingComponent, root, 3, sBindingComponent, sViewsWithIds);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.nameText = (TextView) bindings[1];
    this.nameText.setTag(null);
    this.iconImage = (ImageView) bindings[2];
    this.iconImage.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 marks a new category and 0x4 a full rebind; both lie in the 0x6 mask executeBindings() checks.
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
  public void setCategory(Listing category) {
    this.category = category;
    synchronized(this) {
      // ORed under the lock, so a pending full rebind is kept.
      dirtyFlags |= 0x2L;
    }
    // 3 is also the id that setVariable() maps to this setter.
    notifyPropertyChanged(3);
    super.requestRebind();
  }
  
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // Read once so the whole pass sees one listing.
    Listing category = this.category;
    boolean categoryIGtNull = false;
    int categoryIGtNullViewVISIBLEViewINVISIBLE = 0;
    java.lang.String categoryB = null;
    List<Listing> categoryI = null;
    if ((dirtyFlags & 0x6L) != 0) {
      // A null category leaves both name and children null, so the name is cleared and the icon
      // hidden.
      if (category != null) {
        // read category.name
        categoryB = category.name;
        // read category.children
        categoryI = category.children;
      }
      categoryIGtNull = ((categoryI) != (null));
      if ((dirtyFlags & 0x6L) != 0) {
        if (categoryIGtNull) {
          dirtyFlags |= 0x10L;
        } else {
          dirtyFlags |= 0x8L;
        }
      }
      // Only a null list hides the icon: an empty children list is still non-null and shows it.
      // INVISIBLE keeps the icon's space in the row, unlike GONE.
      categoryIGtNullViewVISIBLEViewINVISIBLE = ((categoryIGtNull) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
    }
    if ((dirtyFlags & 0x6L) != 0) {
      android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, categoryB);
      // Name and visibility are always written together in one pass.
      this.iconImage.setVisibility((int) categoryIGtNullViewVISIBLEViewINVISIBLE);
    }
  }
  @Override
  public boolean setVariable(int variableId, Object variable) {
    switch (variableId) {
      case 3:
        // A value of another type throws ClassCastException here.
        setCategory((Listing) variable);
        return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  public static CategoryItemBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
    // A view from another layout fails here with a RuntimeException that names the tag it found.
    if (!"layout/category_item_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new CategoryItemBinding(bindingComponent, view);
  }
}
