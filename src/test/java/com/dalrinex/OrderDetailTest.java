/*
 * Drives the order detail activity through ScreenTest.open against the local order service and
 * checks what the screen shows for order ids from stubs/orders.json. It checks field texts, status
 * and payment colours, the deals list and the empty state. Each open builds a new activity and
 * returns only once the progress bar is gone, so every assertion after it reads a loaded screen.
 * When a test opens twice, the later assertions check the second activity.
 */
package com.dalrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class OrderDetailTest extends ScreenTest {

    @Test
    public void anOrderOpensAndShowsItsFields() {
        open("BUS1");
        assertEquals("Bus Order", text(R.id.title));
        assertEquals("Order ID: BUS1", text(R.id.orderId));
        // The time is matched by pattern rather than by fixed text, so any two-digit hour and
        // minute with AM or PM passes; only the date part is pinned.
        assertTrue(text(R.id.orderDate).matches("Date: 01 Jan 2026 : \\d\\d:\\d\\d [AP]M"));
        assertEquals("Pune > Mumbai", text(R.id.sourceDestination));
        assertEquals("Boarding point: Shivaji Nagar Bus Stand", text(R.id.bordingPoint));
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.passengerDetails)).getChildCount());
        assertEquals("Credit earned: 10", text(R.id.nikiCreditEarned));
        assertEquals("BUS50", text(R.id.nikiPromoCodeApplied));
        assertEquals("Acme Travels", text(R.id.fullFilledBy));
        assertEquals("Fulfilled by Acme", text(R.id.poweredByOrder));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ordersBottomlayout).getVisibility());

        // Clicks every ImageButton directly under the toolbar instead of looking one up by id; the
        // test only needs one of those clicks to finish the activity.
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int index = 0; index < toolbar.getChildCount(); index++) {
            if (toolbar.getChildAt(index) instanceof ImageButton) {
                toolbar.getChildAt(index).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedLoadShowsTheNoOrdersText() {
        open("UNKNOWN");
        // With an order id that fails to load, the screen falls back to the no-orders text and
        // hides the deals list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoOrdersFound).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.dealsListView).getVisibility());
    }

    @Test
    public void theDealsListShowsTheOrdersDeals() {
        open("DEAL1");
        ListView list = activity.findViewById(R.id.dealsListView);
        // The list carries header views, so its adapter is a HeaderViewListAdapter; unwrapping it
        // makes the count and positions cover only the deals, here two.
        ListAdapter deals = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(2, deals.getCount());
        // A null convertView makes the adapter build a fresh row for the second deal, whose two
        // text views hold its title and its code.
        View row = deals.getView(1, null, list);
        assertEquals("Free muffin", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("CAFE-2", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void theStatusColourFollowsTheStatus() {
        open("BUS1");
        // Three orders with different statuses give three different text colours on the same
        // orderStatus view.
        assertEquals(Color.parseColor("#15D300"), ((TextView) activity.findViewById(R.id.orderStatus)).getCurrentTextColor());
        open("FOOD1");
        assertEquals(Color.parseColor("#FE6D5D"), ((TextView) activity.findViewById(R.id.orderStatus)).getCurrentTextColor());
        open("CAB1");
        assertEquals(Color.parseColor("#F5A623"), ((TextView) activity.findViewById(R.id.orderStatus)).getCurrentTextColor());
    }

    @Test
    public void thePaymentMethodIsTintedByPaymentStatusAndPaidIsAmountLessCredit() {
        open("BUS1");
        assertPaymentLine("Amount Paid (UPI )", "UPI", "#15D300");
        // Paid is the total less the credit used: 250 - 50 gives 200.0, printed as a double, while
        // the total keeps no decimals.
        assertEquals("₹ 200.0", text(R.id.amountPaid));
        assertEquals("50.0", text(R.id.creditUsed));
        assertEquals("₹ 250", text(R.id.totalAmountPaid));
        open("FOOD1");
        assertPaymentLine("Amount Paid (Wallet )", "Wallet", "#FE6D5D");
        assertEquals("₹ 100.0", text(R.id.amountPaid));
    }

    private void assertPaymentLine(String line, String method, String color) {
        Spanned text = (Spanned) ((TextView) activity.findViewById(R.id.paymentMethod)).getText();
        assertEquals(line, text.toString());
        // Only the first ForegroundColorSpan is checked, and its range must cover just the method
        // name, e.g. "UPI" inside "Amount Paid (UPI )".
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.parseColor(color), span.getForegroundColor());
        assertEquals(method, text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
    }

    @Test
    public void aLaterFieldOverwritesAnEarlierOneInTheSameView() {
        open("MOVIE1");
        // MOVIE1's theatre, booking, screen and movie land in views named for other fields, so
        // each id is checked by its label. For FOOD1 the boarding-point view shows the items
        // heading, and the item rows go into itemsLayout.
        assertEquals("Theatre: Acme Cinemas", text(R.id.customerId));
        assertEquals("Booking ID: MB-9", text(R.id.orderUniqueId));
        assertEquals("Screen: Audi 3", text(R.id.orderParam1));
        assertEquals("Movie: The Long Road", text(R.id.operator));
        open("FOOD1");
        assertEquals("Items", text(R.id.bordingPoint));
        assertEquals("2 Tea", ((TextView) ((ViewGroup) activity.findViewById(R.id.itemsLayout)).getChildAt(0)).getText().toString());
    }
}
