/*
 * Reports a tap on an image together with the image list, tapped view and index, and reports a new
 * price for an Offer.
 */
package ch.zalridex.android.callback;

import android.view.View;

import ch.zalridex.android.offer.Offer;

import java.util.List;

public interface PriceListener {
    void onImageClick(List<String> images, View imageView, int pos);
    void onPriceChanged(Offer offer, double price);
}
