/*
 * Pages through a list of image URLs, creating one ImageView per page and loading its image as a
 * bitmap with Glide. The view itself is the page key: instantiateItem adds it to the container and
 * destroyItem removes it again. enableSquareMode and setClickListener affect only pages created
 * after they are called.
 */
package ch.zalridex.android.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ch.zalridex.android.util.widget.SquareImageView;
import ch.zalridex.android.util.widget.ZoomImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    private final ArrayList<String> imageUrls;
    /**
     * false gives zoomable pages, true gives SquareImageView pages.
     */
    private boolean squareMode = false;
    private View.OnClickListener clickListener;

    public ImagePagerAdapter(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void enableSquareMode(){
        squareMode = true;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image;
        if(squareMode){
            image = new SquareImageView(container.getContext());
            ((SquareImageView) image).setUseWidth(true);
        }
        else{
            image = new ZoomImageView(container.getContext());
        }
        // The listener is read at creation, so a later setClickListener does not reach pages that
        // already exist.
        image.setOnClickListener(clickListener);
        // Effectively final copy so the anonymous target below can capture it.
        ImageView target = image;
        Glide.with(container.getContext())
                .load(imageUrls.get(position))
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        target.setImageBitmap(resource);
                    }
                });
        container.addView(image);
        return image;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Works because instantiateItem returned the same view it added.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches only when the key is the very same view object.
        if (view != null && object != null)
            return view.equals(object);
        return false;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
