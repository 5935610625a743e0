/*
 * Checks the hint popups on the order screen: which text each order type gets, where the hint
 * sits, that it shows once, what dismisses it and what is logged under the AnalyticsTracker tag. A
 * hint counts as new only if the application's latest popup window changes, so "not shown again"
 * is checked with assertSame against the earlier popup. Preference values set during a test carry
 * over to its later opens.
 */
package com.dalrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrinex.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

public class TooltipTest extends ScreenTest {

    /** The latest hint, once the screen's list has been laid out and a hint could be up. */
    private PopupWindow hint() {
        // Waits for the action row to be laid out, then lets 100 ms of looper time pass before
        // reading the latest popup.
        waitUntil(() -> activity.findViewById(R.id.actionIconsLayout).isLaidOut());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(PopupWindow hint) {
        return ((TextView) ((ViewGroup) hint.getContentView()).getChildAt(0)).getText().toString();
    }

    private static boolean logged(String event) {
        return ShadowLog.getLogsForTag("AnalyticsTracker").stream().anyMatch(log -> log.msg.equals(event));
    }

    @Test
    public void aHintShowsAboveItsButtonOnceEver() {
        open("CAB1");
        PopupWindow hint = hint();
        assertTrue(hint.isShowing());
        assertEquals(activity.getString(R.string.cab_tooltip), text(hint));
        assertTrue(logged("Tooltip appeared: " + activity.getString(R.string.cab_tooltip)));
        int[] button = new int[2];
        action("Destination").getLocationInWindow(button);
        WindowManager.LayoutParams position = (WindowManager.LayoutParams) hint.getContentView().getRootView().getLayoutParams();
        // The hint sits directly above its button: its top y plus its measured height equals the
        // button's top in the window.
        assertEquals(button[1], position.y + hint.getContentView().getMeasuredHeight());

        open("CAB1");
        // Reopening the same order leaves the old popup as the latest, so no second hint was
        // shown.
        assertSame(hint, hint());
    }

    @Test
    public void showOnMapsHintsOnlyForMovieAndHotelOrders() {
        open("MOVIE1");
        assertEquals(activity.getString(R.string.tooltip_movie), text(hint()));
        open("HOTEL1");
        assertEquals(activity.getString(R.string.tooltip_hotel), text(hint()));
        PopupWindow hotelHint = hint();
        open("EVENT1");
        // EVENT1 shows no hint, so the latest popup is still the hotel one.
        assertSame(hotelHint, hint());
    }

    @Test
    public void aTouchOrClosingTheScreenDismissesTheHint() {
        open("MOVIE1");
        PopupWindow hint = hint();
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(hint.isShowing());
        assertTrue(logged("Tooltip disappeared"));

        open("HOTEL1");
        hint = hint();
        // A touch on the popup's own root view dismisses it too, not just a touch on the activity.
        hint.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(hint.isShowing());

        open("CAB1");
        hint = hint();
        controller.pause().stop().destroy();
        assertFalse(hint.isShowing());
    }

    @Test
    public void theVoucherHintShowsOnceAndNotWhileTheDealsHintIsUp() {
        open("DEAL1");
        assertEquals(activity.getString(R.string.tooltip_deal), text(hint()));
        assertFalse(logged("Tooltip appeared: " + activity.getString(R.string.user_voucher_for_deal)));

        // Setting this key to false lets the voucher hint show on the next open, once row 1 of the
        // deals list is selected.
        AppPreferences.getInstance(activity).putBoolean("tooltip_order_deals_VOUCHER", false);
        open("DEAL1");
        ((ListView) activity.findViewById(R.id.dealsListView)).setSelection(1);
        PopupWindow voucherHint = hint();
        assertEquals(activity.getString(R.string.user_voucher_for_deal), text(voucherHint));
        open("DEAL1");
        ((ListView) activity.findViewById(R.id.dealsListView)).setSelection(1);
        assertSame(voucherHint, hint());
    }
}
