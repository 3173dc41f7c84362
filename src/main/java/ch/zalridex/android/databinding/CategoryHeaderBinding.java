/*
 * Shows a Listing's name as a header title. executeBindings() copies and clears the dirty bits
 * under the lock. When bit 0x1 or the full-rebind bit 0x4 is set, it writes category.name into
 * titleText, or null when no category is held. setVariable() accepts no variable id, and bind()
 * requires the root to carry the category_header layout tag.
 */
package ch.zalridex.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.zalridex.android.listing.Listing;

public class CategoryHeaderBinding extends android.databinding.ViewDataBinding {
  
  private static final android.databinding.ViewDataBinding.IncludedLayouts sBindingComponent = null;
  
  private static final SparseIntArray sViewsWithIds;
  static {
    // No views are located by id; both views come from layout tags.
    sViewsWithIds = null;
  }
  
  // views
  private final LinearLayout rootLayout;
  public final TextView titleText;
  private Listing category;
  
  private long dirtyFlags = -1;
  public CategoryHeaderBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // Two slots: the tagged root at 0 and the title at 1.
    final Object[] bindings = mapBindings(bindingComponent, root, 2, sBindingComponent, sViewsWithIds);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.titleText = (TextView) bindings[1];
    this.titleText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  public void invalidateAll() {
    synchronized(this) {
        // Sets the full-rebind bit 0x4, which lies in the 0x5 mask executeBindings() checks.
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
  
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    Listing category = this.category;
    java.lang.String categoryB = null;
    if ((dirtyFlags & 0x5L) != 0) {
      // A null category yields null, which clears the title text.
      categoryB = ((category != null) ? (category.name) : null);
    }
    if ((dirtyFlags & 0x5L) != 0) {
      android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, categoryB);
    }
  }
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Returns false for every id, so no variable can be set through the generic path.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  public static CategoryHeaderBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
    // A view from another layout fails here with a RuntimeException that names the tag it found.
    if (!"layout/category_header_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new CategoryHeaderBinding(bindingComponent, view);
  }
}
