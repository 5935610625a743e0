/*
 * Builds a hint popup through TooltipBuilder. The builder collects the anchor, text, side, arrow
 * and dismissal options. build() lays out a vertical LinearLayout of text and optional arrow
 * inside a wrap-content PopupWindow, and show() positions it against the anchor on a later pass of
 * the UI thread. The popup keeps a live link to the builder: layout options are fixed when build()
 * runs, but the anchor, gravity, autoHide and both listeners are read again at show or dismiss
 * time. Every close route ends in the dismiss listener.
 */
package com.dalrinex.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A first-time hint: a PopupWindow holding the text, with an arrow that points at its anchor.
 */
public class Tooltip {

    public interface TooltipShowListener {
        void onShow(Tooltip tooltip);
    }

    public interface TooltipDismissListener {
        void onDismiss(Tooltip tooltip);
    }

    /**
     * One color for the text background and the arrow glyph, so the arrow reads as part of the
     * bubble.
     */
    private static final int COLOR = Color.parseColor("#1F4E79");
    /**
     * Delay before an autoHide hint closes itself, counted from the moment it is shown.
     */
    private static final long AUTO_HIDE_MILLIS = 5000;

    private final TooltipBuilder builder;
    private final PopupWindow popupWindow;

    private Tooltip(final TooltipBuilder builder) {
        this.builder = builder;
        LinearLayout content = new LinearLayout(builder.context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(builder.context);
        textView.setText(builder.text);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(COLOR);
        textView.setPadding(24, 16, 24, 16);
        content.addView(textView);
        if (builder.withArrow) {
            // Below the text when the hint sits above its anchor, above the text otherwise.
            TextView arrow = new TextView(builder.context);
            arrow.setText(builder.gravity == Gravity.TOP ? "▼" : "▲");
            arrow.setTextColor(COLOR);
            arrow.setGravity(Gravity.CENTER_HORIZONTAL);
            // Index 1 puts the arrow after the text, for a bubble above its anchor. Index 0 puts
            // it first, for a bubble below. Any gravity other than TOP counts as below.
            content.addView(arrow, builder.gravity == Gravity.TOP ? 1 : 0,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Wrap-content size. The real size is measured in show() before the popup is placed.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (builder.cancelOnTouch) {
            // Consumes every touch the popup receives and closes the hint. With cancelOnTouch off,
            // touches reach the content as usual.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    return true;
                }
            });
        }
        // Set unconditionally, so every close, including the popup closing itself, reaches the
        // builder's listener. The listener is read at dismiss time, so one set on the builder
        // after build() still fires.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (builder.dismissListener != null) {
                    builder.dismissListener.onDismiss(Tooltip.this);
                }
            }
        });
    }

    /**
     * Shows the hint once its anchor is in a window and laid out, centred on the anchor, above it
     * for Gravity.TOP and below it otherwise.
     */
    public void show() {
        final View anchor = builder.anchor;
        // Measuring right away could read zero width and position on an anchor not yet laid out.
        // Posting defers the work until after the anchor's pending layout.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                View content = popupWindow.getContentView();
                // UNSPECIFIED lets the content take its natural size, which both the centring and
                // the placement above the anchor need.
                content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                // Centres horizontally. With the anchor at x 100, anchor width 200 and content
                // width 120: 100 + (200 - 120) / 2 = 140. Content wider than the anchor gives a
                // negative offset and starts left of the anchor.
                int x = location[0] + (anchor.getWidth() - content.getMeasuredWidth()) / 2;
                // Above: the popup's bottom meets the anchor's top, so anchor y 500 and content
                // height 80 give 420. Otherwise the popup's top sits at 500 plus the anchor's
                // height.
                int y = builder.gravity == Gravity.TOP ? location[1] - content.getMeasuredHeight() : location[1] + anchor.getHeight();
                // NO_GRAVITY makes x and y the popup's top-left in the window coordinates that
                // getLocationInWindow returned.
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
                if (builder.autoHide) {
                    // This timer is not cancelled when the hint closes earlier. When it fires
                    // later, dismiss() finds the popup closed and does nothing.
                    anchor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, AUTO_HIDE_MILLIS);
                }
                // Runs after showAtLocation, so the listener sees isShowing() as true.
                if (builder.showListener != null) {
                    builder.showListener.onShow(Tooltip.this);
                }
            }
        });
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * The isShowing guard means repeated calls from touch, timer and caller close the window, and
     * fire the dismiss listener, only once.
     */
    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public static class TooltipBuilder {

        private final Context context;
        private View anchor;
        private String text;
        /**
         * Defaults to below the anchor. Only Gravity.TOP flips both the placement and the arrow.
         */
        private int gravity = Gravity.BOTTOM;
        /**
         * These three flags start false: no arrow, touches pass through, and the hint has no
         * timeout.
         */
        private boolean withArrow;
        private boolean cancelOnTouch;
        private boolean autoHide;
        private TooltipShowListener showListener;
        private TooltipDismissListener dismissListener;

        public TooltipBuilder(Context context) {
            this.context = context;
        }

        /**
         * show() uses the anchor without a null check, so one must be set before show.
         */
        public TooltipBuilder anchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public TooltipBuilder text(String text) {
            this.text = text;
            return this;
        }

        public TooltipBuilder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public TooltipBuilder withArrow(boolean withArrow) {
            this.withArrow = withArrow;
            return this;
        }

        public TooltipBuilder cancelOnTouch(boolean cancelOnTouch) {
            this.cancelOnTouch = cancelOnTouch;
            return this;
        }

        public TooltipBuilder autoHide(boolean autoHide) {
            this.autoHide = autoHide;
            return this;
        }

        public TooltipBuilder onShow(TooltipShowListener showListener) {
            this.showListener = showListener;
            return this;
        }

        public TooltipBuilder onDismiss(TooltipDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        /**
         * Each call makes a new popup from the builder's current values. The builder stays linked
         * to that popup.
         */
        public Tooltip build() {
            return new Tooltip(this);
        }
    }
}
