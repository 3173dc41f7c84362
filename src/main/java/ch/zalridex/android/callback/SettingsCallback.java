/*
 * Delivers product data at three levels, BaseProduct, Product and ProductDetails, plus an index, a
 * count and an enabled flag, each through its own call; the count is a boxed Integer, so it may
 * arrive as null.
 */
package ch.zalridex.android.callback;

import ch.zalridex.android.model.media.BaseProduct;
import ch.zalridex.android.model.media.Product;
import ch.zalridex.android.model.media.ProductDetails;

public interface SettingsCallback {
    void onBaseProduct(BaseProduct product);
    void onProduct(Product product);
    void onDetails(ProductDetails details);
    void onIndex(int index);
    void onCount(Integer count);
    void onEnabled(boolean enabled);
}
