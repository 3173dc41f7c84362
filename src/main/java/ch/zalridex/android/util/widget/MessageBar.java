/*
 * Each MessageBar owns one horizontal LinearLayout that is built once in make, with a white text
 * view that takes up the free width. setColor and setAction change that layout. The show methods
 * add it to a container, and dismiss removes it again. The same layout is added each time, so a
 * bar can only sit in one container at a time: Android's addView throws for a view that already
 * has a parent.
 */
package ch.zalridex.android.util.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message strip shown at the bottom of a container, with an optional action button. show and
 * showFor take it away after a while; showPersistent keeps it until the action is tapped.
 */
public class MessageBar {

    /**
     * In milliseconds.
     */
    private static final int DEFAULT_DURATION = 3500;

    private final LinearLayout view;
    private final TextView textView;

    private MessageBar(Activity activity, CharSequence message) {
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels: at density 2 that is 32 px on every side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        // A clickable layout consumes taps, so they don't fall through to the views under the bar.
        view.setClickable(true);
        textView = new TextView(activity);
        textView.setTextColor(Color.WHITE);
        textView.setText(message);
        // Width 0 with weight 1 gives the text all the space left over, so an action button added
        // later keeps its own width at the end of the row.
        view.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    public static MessageBar make(Activity activity, int messageResId) {
        return new MessageBar(activity, activity.getString(messageResId));
    }

    public static MessageBar make(Activity activity, String message) {
        return new MessageBar(activity, message);
    }

    public void setColor(int color) {
        view.setBackgroundColor(color);
    }

    public View getView() {
        return view;
    }

    /**
     * Adds a button that runs the listener and takes the bar away.
     */
    public void setAction(int buttonResId, View.OnClickListener listener) {
        Button button = new Button(view.getContext());
        button.setText(buttonResId);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        // The bar is removed before the listener runs, so the listener sees the container without
        // it.
        button.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onClick(v);
        });
        view.addView(button);
    }

    public void show(ViewGroup container) {
        showFor(container, DEFAULT_DURATION);
    }

    public void showFor(ViewGroup container, int durationMs) {
        showPersistent(container);
        // The timer is not cancelled. If the action already removed the bar, the delayed dismiss
        // finds no parent and does nothing.
        view.postDelayed(this::dismiss, durationMs);
    }

    public void showPersistent(ViewGroup container) {
        // Only a FrameLayout honours Gravity.BOTTOM. Other containers get a full-width bar
        // appended at the end, and where it appears depends on that container.
        if (container instanceof FrameLayout) {
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        } else {
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void dismiss() {
        // Checking the parent means a second dismiss, or one after the bar was never shown, does
        // nothing.
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
    }
}
