/*
 * Shows one order fetched from the server by the id in the launching intent, and lets the user act
 * on it. onCreate wires the toolbar, the deals list with its header and footer, and the detail
 * views, then starts a background load. When the load returns, the parsed order goes to the deals
 * adapter and to bindOrderDetail, which fills or reveals views and builds the action icons and
 * passenger rows. Each action icon leads to a helper that dials, emails, opens maps or a web page,
 * returns a repeat request to the caller, or runs a background request whose reply is shown as a
 * toast. One-time hint tooltips are recorded in preferences, and the tooltip on screen is kept in
 * a field so that any user interaction, or the activity's destruction, closes it.
 */
package com.dalrinex.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.Gson;
import com.dalrinex.R;
import com.dalrinex.adapters.DealsAdapter;
import com.dalrinex.tooltip.Tooltip;
import com.dalrinex.utils.AnalyticsTracker;
import com.dalrinex.utils.AppPreferences;
import com.dalrinex.utils.DebugLog;
import com.dalrinex.utils.NetworkUtils;
import com.dalrinex.models.OrderDetail;
import com.dalrinex.models.Response;
import com.dalrinex.models.User;
import com.dalrinex.webservices.ApiClient;
import com.dalrinex.webservices.ApiUrls;
import com.dalrinex.widgets.NikiCustomTextView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class NikiOrderDetailActivity extends NikiBaseActivity implements DealsAdapter.DealsAdapterListener {

    /**
     * Log tag used by the load task for the raw response and for the parsed order.
     */
    private String TAG = NikiOrderDetailActivity.class.getName();

    private NikiCustomTextView titleText;
    private LinearLayout passengerLayout;
    private ProgressBar progressBar;
    private NikiCustomTextView noOrdersText;
    private NikiCustomTextView dateText;
    private NikiCustomTextView domainText;
    private NikiCustomTextView statusText;
    private NikiCustomTextView orderIdText;
    private NikiCustomTextView sourceDestinationText;
    private NikiCustomTextView amountPaidText;
    private NikiCustomTextView creditUsedText;
    private NikiCustomTextView totalAmountText;
    private NikiCustomTextView creditEarnedText;
    private NikiCustomTextView orderDetailsText;
    private NikiCustomTextView departureText;
    private NikiCustomTextView boardingPointText;
    private NikiCustomTextView landmarkText;
    private NikiCustomTextView operatorText;
    private NikiCustomTextView customerIdText;
    private NikiCustomTextView paymentMethodText;
    private NikiCustomTextView supportText;
    private LinearLayout actionIconsLayout;
    private LinearLayout paymentLayout;
    private LinearLayout itemsLayout;
    private NikiCustomTextView sendInvoiceText;
    private LinearLayout bottomLayout;
    /**
     * Read from the "orderId" intent extra in onCreate and null if that extra is missing. It is
     * sent as "sessionId" when loading the detail, appended to the notify URL for invoices, put in
     * the support email subject and sent with destination updates.
     */
    private String orderId;
    private NikiCustomTextView pickupTimeText;
    private NikiCustomTextView hotelNameText;
    private NikiCustomTextView hotelInvoiceText;
    private NikiCustomTextView travelDetailsText;
    private Button repeatButton;
    private NikiCustomTextView cancellationText;
    private NikiCustomTextView orderUniqueIdText;
    private NikiCustomTextView orderParam1Text;
    private NikiCustomTextView orderParam2Text;
    private NikiCustomTextView showDateTimeText;
    private NikiCustomTextView fulfilledByLabel;
    private NikiCustomTextView fulfilledByText;
    private NikiCustomTextView dealSummaryText;
    private NikiCustomTextView poweredByText;
    private NikiCustomTextView promoCodeText;
    private NikiCustomTextView promoLabelText;
    /**
     * Gets the order's deals from the load task. This activity is also the adapter's listener, so
     * the adapter can ask for the voucher hint through onUpdateTip.
     */
    private DealsAdapter dealsAdapter;
    private ListView dealsListView;
    /**
     * The tooltip now on screen. The show callback sets it and the dismiss callback clears it, so
     * dismissTooltip can close it from any lifecycle or touch event.
     */
    private Tooltip tooltip;
    /**
     * Set to true only when the deals hint is shown while binding. onUpdateTip checks it so the
     * voucher hint does not appear on the same screen as the deals hint.
     */
    private boolean dealsTooltipShown = false;

    /**
     * Sets up the screen and starts the load. The detail views start out as the layout defines
     * them, and bindOrderDetail later reveals the ones the order has data for.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Called right after super.onCreate so that the enter and exit animations apply to the
        // transition into this screen.
        overridePendingTransition(R.anim.com_dalrinex_activity_right_in, R.anim.com_dalrinex_activity_close_scale);
        setContentView(R.layout.niki_order_details);
        Toolbar toolBar = findViewById(R.id.toolbar);
        titleText = toolBar.findViewById(R.id.title);
        titleText.setText("Order Detail");
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.ic_niki_back);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishes without calling setResult, so a caller that started this screen for a
                // result gets RESULT_CANCELED with no repeat message.
                finish();
            }
        });

        //Deals
        dealsListView = findViewById(R.id.dealsListView);
        // This activity is passed as the adapter's listener so that onUpdateTip below receives the
        // adapter's hint requests.
        dealsAdapter = new DealsAdapter(this, this);

        //Header and footer
        View header = getLayoutInflater().inflate(R.layout.order_header, dealsListView, false);
        View footer = getLayoutInflater().inflate(R.layout.order_footer, dealsListView, false);
        // Header and footer are added before setAdapter because older Android versions do not
        // allow header views to be added after the adapter is set.
        dealsListView.addFooterView(footer);
        dealsListView.addHeaderView(header);

        dealsListView.setAdapter(dealsAdapter);

        //order view
        domainText = findViewById(R.id.orderDomainName);
        poweredByText = findViewById(R.id.poweredByOrder);
        statusText = findViewById(R.id.orderStatus);
        dateText = findViewById(R.id.orderDate);
        orderIdText = findViewById(R.id.orderId);
        paymentMethodText = findViewById(R.id.paymentMethod);
        amountPaidText = findViewById(R.id.amountPaid);
        creditUsedText = findViewById(R.id.creditUsed);
        totalAmountText = findViewById(R.id.totalAmountPaid);
        creditEarnedText = findViewById(R.id.nikiCreditEarned);
        passengerLayout = findViewById(R.id.passengerDetails);
        sourceDestinationText = findViewById(R.id.sourceDestination);
        orderDetailsText = findViewById(R.id.orderDetails);
        departureText = findViewById(R.id.departureDetails);
        boardingPointText = findViewById(R.id.bordingPoint);
        landmarkText = findViewById(R.id.landmark);
        operatorText = findViewById(R.id.operator);
        customerIdText = findViewById(R.id.customerId);
        actionIconsLayout = findViewById(R.id.actionIconsLayout);
        paymentLayout = findViewById(R.id.payMentLayout);
        itemsLayout = findViewById(R.id.itemsLayout);
        supportText = findViewById(R.id.support);
        sendInvoiceText = findViewById(R.id.sendInvoice);

        supportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the orderId field when the click happens. By then onCreate has filled it
                // from the intent, even though this listener is created first.
                emailSupport(orderId);
                AnalyticsTracker.trackEvent(NikiOrderDetailActivity.this, "Order Support");
            }
        });

        sendInvoiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first. The confirmation toast appears as soon as the
                // request is started, because NotifyOrderTask neither reports nor checks the
                // server reply.
                if (NetworkUtils.isNetworkAvailable(NikiOrderDetailActivity.this)) {
                    postOrderAction(orderId);
                    Toast.makeText(NikiOrderDetailActivity.this, "Invoice has been sent to registered email", Toast.LENGTH_SHORT).show();
                    AnalyticsTracker.trackEvent(NikiOrderDetailActivity.this, "Send Invoice");
                } else {
                    Toast.makeText(NikiOrderDetailActivity.this, "No Internet connectivity", Toast.LENGTH_SHORT).show();
                }

            }
        });
        bottomLayout = findViewById(R.id.ordersBottomlayout);
        noOrdersText = findViewById(R.id.txtNoOrdersFound);

        progressBar = findViewById(R.id.progressBarOrder);
        repeatButton = findViewById(R.id.repeatOrder);
        travelDetailsText = findViewById(R.id.travellDetails);
        pickupTimeText = findViewById(R.id.pickUpTime);
        // Read here, before the load starts below. Every click handler reads the field later, when
        // the user taps, so it is already set for them.
        orderId = getIntent().getStringExtra("orderId");
        hotelNameText = findViewById(R.id.hotelName);
        cancellationText = findViewById(R.id.cancellationCharges);
        hotelInvoiceText = findViewById(R.id.hotelInvoiceId);
        orderUniqueIdText = findViewById(R.id.orderUniqueId);
        orderParam1Text = findViewById(R.id.orderParam1);
        orderParam2Text = findViewById(R.id.orderParam2);
        showDateTimeText = findViewById(R.id.showdateTime);
        fulfilledByLabel = findViewById(R.id.labelFulfilledBy);
        fulfilledByText = findViewById(R.id.fullFilledBy);
        dealSummaryText = findViewById(R.id.dealSummary);
        promoCodeText = findViewById(R.id.nikiPromoCodeApplied);
        promoLabelText = findViewById(R.id.nikiPromoCodeAppliedLbl);

        // Runs the load off the main thread. onPostExecute hides progressBar whether the load
        // succeeds or fails.
        new LoadOrderDetailTask().execute(orderId);
    }

    /**
     * Fills the screen from one parsed order. The order of the checks matters: several views are
     * shared between order kinds, and a later non-null field overwrites an earlier one's text.
     * Views are only revealed, and item rows, action icons and passenger rows are appended rather
     * than replaced, so the method is meant to run once per screen. The whole body is in one try,
     * so any exception stops binding every field after it.
     */
    private void bindOrderDetail(final OrderDetail detailArgument) {

        try {

            // The repeat button shows only for a non-null, non-empty repeat message. A tap sends
            // that message back to the caller through returnRepeatOrder, which also closes this
            // screen.
            if (detailArgument.getRepeatMessage() != null && !detailArgument.getRepeatMessage().isEmpty()) {
                repeatButton.setVisibility(View.VISIBLE);
                repeatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        returnRepeatOrder(detailArgument.getRepeatMessage());
                    }
                });
            } else {
                repeatButton.setVisibility(View.GONE);
            }

            if (detailArgument.getPoweredBy() != null) {
                try {
                    String fulfilledBy = getString(R.string.fulfilled_by);
                    // The merchant name is appended to the fulfilled-by prefix, and only that
                    // appended part is colored. For example, a prefix of 13 characters and
                    // merchant "Foo" color characters 13 to 16. A missing or malformed color
                    // string makes Color.parseColor throw. The inner catch keeps the rest of
                    // binding going, but then the text is not set and the view's visibility is
                    // unchanged.
                    String poweredByLine = fulfilledBy + detailArgument.getPoweredBy().getMerchant();
                    Spannable wordToSpan = new SpannableString(poweredByLine);
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.parseColor(detailArgument.getPoweredBy().getColor())), fulfilledBy.length(), poweredByLine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    poweredByText.setText(wordToSpan);
                    DebugLog.log("PoweredBy", detailArgument.getPoweredBy().getMerchant());
                    poweredByText.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                poweredByText.setVisibility(View.GONE);
            }

            // The title and the details heading are both built from the domain, so a null domain
            // shows as "null" in both.
            titleText.setText(detailArgument.getDomain() + " " + getString(R.string.order));
            orderDetailsText.setText(detailArgument.getDomain() + " " + getString(R.string.Details));
            domainText.setText(detailArgument.getDomain());
            statusText.setText(detailArgument.getOrderStatus());

            // The status is compared in lower case, and the first match wins in the order success,
            // failed, pending. For example, "Success - Pending Refund" gets the success color. A
            // status matching none of them keeps the layout's text color.
            if (detailArgument.getOrderStatus() != null) {

                if (detailArgument.getOrderStatus().toLowerCase().contains("success")) {
                    statusText.setTextColor(Color.parseColor("#15D300"));
                } else if (detailArgument.getOrderStatus().toLowerCase().contains("failed")) {

                    statusText.setTextColor(Color.parseColor("#FE6D5D"));
                } else if (detailArgument.getOrderStatus().toLowerCase().contains("pending")) {
                    statusText.setTextColor(Color.parseColor("#F5A623"));
                }
            }

            // This invoice line is overwritten further down by the deal title when the order has
            // one.
            if (detailArgument.getOyoInvoiceId() != null) {
                hotelInvoiceText.setText(getString(R.string.oyo) + detailArgument.getOyoInvoiceId());
                hotelInvoiceText.setVisibility(View.VISIBLE);
            }

            orderIdText.setText(getString(R.string.order_id) + detailArgument.getOrderId());
            // Locale.US keeps English month names and the AM/PM marker whatever the device
            // language is. The pattern gives a two-digit day, a short month name, a four-digit
            // year, a colon, and then 12-hour time.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy : hh:mm a", Locale.US);
            dateText.setText(getString(R.string.order_date) + sdf.format(detailArgument.getCompletedTime()));

            // operatorText is shared: it may be set here, then by the stay dates, the drop
            // location and the movie. The last non-null one of these wins.
            if (detailArgument.getOperator() != null) {
                operatorText.setText(getString(R.string.operator) + detailArgument.getOperator());
                operatorText.setVisibility(View.VISIBLE);
            }

            // customerIdText is shared with the guest count and the theatre, which come later and
            // overwrite this text when present.
            if (detailArgument.getCustomerId() != null) {

                customerIdText.setVisibility(View.VISIBLE);
                customerIdText.setText(getString(R.string.phoneno) + detailArgument.getCustomerId());
            }

            // travelDetailsText is shared with the event name and the deal merchant. The deal
            // merchant is checked last, so it wins when several are present.
            if (detailArgument.getTravelAgent() != null) {
                travelDetailsText.setText(getResources().getString(R.string.travels) + detailArgument.getTravelAgent());
                travelDetailsText.setVisibility(View.VISIBLE);
            }

            if (detailArgument.getEventName() != null) {
                travelDetailsText.setText(getString(R.string.event) + detailArgument.getEventName());
                travelDetailsText.setVisibility(View.VISIBLE);

            }

            if (detailArgument.getEventVenue() != null) {
                // The venue goes into boardingPointText. The boarding address, the cab type and
                // the items heading come later and can overwrite it.
                boardingPointText.setText(getString(R.string.venue) + detailArgument.getEventVenue());
                boardingPointText.setVisibility(View.VISIBLE);
            }

            // Shown only for a positive ticket count. A hotel name later overwrites this view.
            if (detailArgument.getTicketCount() > 0) {
                hotelNameText.setText(getString(R.string.no_of_ticket) + detailArgument.getTicketCount());
                hotelNameText.setVisibility(View.VISIBLE);
            }

            if (detailArgument.getEventDate() != null) {
                // The event date and duration are joined with a comma, so a missing duration
                // prints as "null" after it. A pickup time later overwrites this view.
                pickupTimeText.setText(getString(R.string.event_date) + detailArgument.getEventDate() + ", " + detailArgument.getEventDuration());
                pickupTimeText.setVisibility(View.VISIBLE);
            }

            if (detailArgument.getBordingPointDetail() != null) {

                if (detailArgument.getBordingPointDetail().getTime() != null) {
                    // The departure line puts the order's travel time in front of the boarding
                    // point's own time, separated by one space.
                    departureText.setText(getString(R.string.departure_details) + detailArgument.getTravelTime() + " " + detailArgument.getBordingPointDetail().getTime());
                    departureText.setVisibility(View.VISIBLE);
                }

                if (detailArgument.getBordingPointDetail().getAddress() != null) {
                    boardingPointText.setText(getString(R.string.boarding_point) + detailArgument.getBordingPointDetail().getAddress());
                    boardingPointText.setVisibility(View.VISIBLE);
                }

                if (detailArgument.getBordingPointDetail().getLandMark() != null) {
                    landmarkText.setText(getString(R.string.boarding_land_mark) + detailArgument.getBordingPointDetail().getLandMark());
                    landmarkText.setVisibility(View.VISIBLE);
                }
            }

            if (detailArgument.getPickupTime() != null) {
                // Overwrites any event date line in the same view.
                pickupTimeText.setText(getString(R.string.pickup_time) + detailArgument.getPickupTime());
                pickupTimeText.setVisibility(View.VISIBLE);
            }

            if (detailArgument.getHotelName() != null) {
                hotelNameText.setText(getString(R.string.hotel) + detailArgument.getHotelName());
                hotelNameText.setVisibility(View.VISIBLE);
            }

            if (detailArgument.getCabType() != null) {
                // Overwrites the venue or boarding address in the shared view. The items heading
                // can still replace it.
                boardingPointText.setText(getString(R.string.cab_type) + detailArgument.getCabType());
                boardingPointText.setVisibility(View.VISIBLE);
            }

            if (detailArgument.getPickupLocation() != null) {
                // landmarkText takes the last non-null of pickup location, pickup address,
                // delivery location and hotel address, checked in that order. For example, an
                // order with both a pickup location and a hotel address shows the hotel address.
                // Each label is followed by a newline so the value sits on its own line.
                landmarkText.setText(getString(R.string.pickup) + "\n" + detailArgument.getPickupLocation());
                landmarkText.setVisibility(View.VISIBLE);
            }

            if (detailArgument.getPickupAddress() != null) {
                landmarkText.setText(getString(R.string.pickup_addr) + "\n" + detailArgument.getPickupAddress());
                landmarkText.setVisibility(View.VISIBLE);
            }
            if (detailArgument.getDeliveryLocation() != null) {

                landmarkText.setText(getString(R.string.delivery_location) + "\n" + detailArgument.getDeliveryLocation());
                landmarkText.setVisibility(View.VISIBLE);
            }

            if (detailArgument.getHotelAddress() != null) {
                landmarkText.setText(getString(R.string.hotel_address) + "\n" + detailArgument.getHotelAddress());
                landmarkText.setVisibility(View.VISIBLE);
            }

            if (detailArgument.getCheckInDate() != null) {
                // The check-in and check-out dates are joined with " - ". A missing check-out
                // prints as "null".
                operatorText.setText(getString(R.string.stay_duration) + detailArgument.getCheckInDate() + " - " + detailArgument.getCheckOutDate());
                operatorText.setVisibility(View.VISIBLE);
            }

            if (detailArgument.getDrop() != null) {
                operatorText.setText(getString(R.string.drop_location) + "\n" + detailArgument.getDrop());
                operatorText.setVisibility(View.VISIBLE);
            }

            if (detailArgument.getNoOfGuests() != null) {

                // Overwrites the customer id line. A theatre further down overwrites this in turn.
                customerIdText.setText(getString(R.string.guest_accomodation) + detailArgument.getNoOfGuests());
                customerIdText.setVisibility(View.VISIBLE);
            }

            // Shown only when the charge is positive. The text ends with " )" after the amount.
            if (detailArgument.getCancellationCharge() > 0) {
                cancellationText.setText(getString(R.string.cancellation_charges) + detailArgument.getCancellationCharge() + " )");
                cancellationText.setVisibility(View.VISIBLE);
            }
            if (detailArgument.getUniqueId() != null) {
                // The unique id is shown as it is. A booking id further down replaces it, with a
                // label.
                orderUniqueIdText.setText(detailArgument.getUniqueId());
                orderUniqueIdText.setVisibility(View.VISIBLE);
            }

            // Free-form lines shown only when non-empty. The screen and seat lines further down
            // overwrite them in the same views.
            if (detailArgument.getOtherParam1() != null && !detailArgument.getOtherParam1().isEmpty()) {
                orderParam1Text.setText(detailArgument.getOtherParam1());
                orderParam1Text.setVisibility(View.VISIBLE);
            }
            if (detailArgument.getOtherParam2() != null && !detailArgument.getOtherParam2().isEmpty()) {
                orderParam2Text.setText(detailArgument.getOtherParam2());
                orderParam2Text.setVisibility(View.VISIBLE);
            }
            if (detailArgument.getTheatre() != null) {
                customerIdText.setText(getString(R.string.theatre) + detailArgument.getTheatre());
                customerIdText.setVisibility(View.VISIBLE);
            }
            if (detailArgument.getMovie() != null) {
                operatorText.setText(getString(R.string.movie_order) + detailArgument.getMovie());
                operatorText.setVisibility(View.VISIBLE);
            }

            if (detailArgument.getBookingId() != null) {

                orderUniqueIdText.setText(getString(R.string.booking_id) + detailArgument.getBookingId());
                orderUniqueIdText.setVisibility(View.VISIBLE);
            }

            if (detailArgument.getScreen() != null) {
                orderParam1Text.setVisibility(View.VISIBLE);
                orderParam1Text.setText(getString(R.string.screen_audi) + detailArgument.getScreen());
            }

            if (detailArgument.getSeats() != null) {
                orderParam2Text.setVisibility(View.VISIBLE);
                orderParam2Text.setText(getString(R.string.seats) + detailArgument.getSeats());
            }

            if (detailArgument.getShowTime() != null) {
                showDateTimeText.setText(getString(R.string.date_time) + detailArgument.getShowTime());
                showDateTimeText.setVisibility(View.VISIBLE);
            }

            // Unlike most blocks here, this one also hides its label and value together when the
            // field is absent.
            if (detailArgument.getFulfieldBy() != null) {
                fulfilledByLabel.setVisibility(View.VISIBLE);
                fulfilledByText.setText(detailArgument.getFulfieldBy());
                fulfilledByText.setVisibility(View.VISIBLE);
            } else {
                fulfilledByLabel.setVisibility(View.GONE);
                fulfilledByText.setVisibility(View.GONE);
            }

            if (detailArgument.getDealBy() != null) {
                travelDetailsText.setText(getString(R.string.merchant_name) + detailArgument.getDealBy());
                travelDetailsText.setVisibility(View.VISIBLE);
            }

            if (detailArgument.getDealTitle() != null) {
                hotelInvoiceText.setText(getString(R.string.deal) + detailArgument.getDealTitle());
                hotelInvoiceText.setVisibility(View.VISIBLE);
            }

            if (detailArgument.getDealSummary() != null) {
                dealSummaryText.setVisibility(View.VISIBLE);
                dealSummaryText.setText(detailArgument.getDealSummary());
            }

            if (detailArgument.getItems() != null && detailArgument.getItems().size() > 0) {
                // When there are items, the shared boarding view turns into an items heading,
                // replacing any venue, boarding address or cab type. Each item is then appended as
                // a new row.
                boardingPointText.setText(getString(R.string.items));
                boardingPointText.setVisibility(View.VISIBLE);
                itemsLayout.setVisibility(View.VISIBLE);
                for (int indexOfItem = 0; indexOfItem < detailArgument.getItems().size(); indexOfItem++) {
                    TextView textView = new TextView(this);
                    Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/GothamRoundedBook.ttf");
                    textView.setMaxLines(2);
                    textView.setTypeface(typeFace);
                    textView.setPadding(0, 0, 0, 0);
                    textView.setTextSize(13f);
                    textView.setTextColor(Color.parseColor("#8b8b8b"));
                    // Each row reads as quantity, a space, then name. For example, quantity 2 and
                    // "Veg Roll" give "2 Veg Roll".
                    textView.setText(detailArgument.getItems().get(indexOfItem).getQuantity() + " " + detailArgument.getItems().get(indexOfItem).getName());
                    itemsLayout.addView(textView);
                }
            }

//            payment details
            if (detailArgument.getBillingInfo() != null) {
                // The payment section, with its amounts, credits and promo code, is revealed only
                // when billing info is present.
                paymentLayout.setVisibility(View.VISIBLE);

                // The payment method in its line is tinted by payment status: green for success, red for
                // failed (the same colors as the order status). Any other status gets plain text.
                if (detailArgument.getBillingInfo().getPaymentStatus() != null) {
                    String paidVia = getString(R.string.paid_via);
                    // The span covers exactly the payment method name: it starts at the prefix
                    // length and ends after the method's length. For example, a 9-character prefix
                    // and method "UPI" color characters 9 to 12. A null method makes the length
                    // call throw, and the outer catch then skips all later binding.
                    String paymentLine = paidVia + detailArgument.getBillingInfo().getPaymentMethod() + " )";
                    if (detailArgument.getBillingInfo().getPaymentStatus().toLowerCase().contains("success")) {
                        Spannable successSpan = new SpannableString(paymentLine);
                        successSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#15D300")), paidVia.length(), paidVia.length() + detailArgument.getBillingInfo().getPaymentMethod().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        paymentMethodText.setText(successSpan);
                    } else if (detailArgument.getBillingInfo().getPaymentStatus().toLowerCase().contains("failed")) {
                        Spannable failedSpan = new SpannableString(paymentLine);
                        failedSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FE6D5D")), paidVia.length(), paidVia.length() + detailArgument.getBillingInfo().getPaymentMethod().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        paymentMethodText.setText(failedSpan);
                    } else {
                        paymentMethodText.setText(getString(R.string.paid_via) + detailArgument.getBillingInfo().getPaymentMethod() + ")");
                    }

                } else {
                    paymentMethodText.setText(getString(R.string.paid_via) + detailArgument.getBillingInfo().getPaymentMethod() + ")");
                }

                if (detailArgument.getBillingInfo().getAmount() != null) {
                    // Amount paid is the amount string parsed as a float, minus the credit used.
                    // For example, "500" with 50 credit shows "₹ 450.0". A non-numeric amount
                    // throws NumberFormatException, which ends binding for every later field.
                    Float amountPaidFloat = Float.parseFloat(detailArgument.getBillingInfo().getAmount()) - detailArgument.getBillingInfo().getCreditUsed();
                    amountPaidText.setText("₹ " + amountPaidFloat);
                } else {
                    amountPaidText.setText("₹ 0");
                }

                // Credit used is shown as a bare number without the currency sign. The total below
                // is the amount string as received.
                creditUsedText.setText(detailArgument.getBillingInfo().getCreditUsed() + "");
                if (detailArgument.getBillingInfo().getAmount() != null) {
                    totalAmountText.setText("₹ " + detailArgument.getBillingInfo().getAmount());
                } else {

                    totalAmountText.setText("₹ 0");
                }

                // Credit earned shows only when it is non-empty. The promo label and code are
                // revealed together only when a code was applied.
                if (detailArgument.getBillingInfo().getCreditEarned() != null && !detailArgument.getBillingInfo().getCreditEarned().isEmpty()) {
                    creditEarnedText.setText(getString(R.string.niki_credit_earned) + detailArgument.getBillingInfo().getCreditEarned());
                    creditEarnedText.setVisibility(View.VISIBLE);
                }

                if (detailArgument.getBillingInfo().getAppliedPromocode() != null) {

                    promoLabelText.setVisibility(View.VISIBLE);
                    promoCodeText.setVisibility(View.VISIBLE);
                    promoCodeText.setText(detailArgument.getBillingInfo().getAppliedPromocode());
                }
            }
            if (detailArgument.getSource() != null) {
                // The source and destination are joined by " > ". A missing destination prints as
                // "null", for example "Pune > null".
                sourceDestinationText.setText(detailArgument.getSource() + " > " + detailArgument.getDestination());
                sourceDestinationText.setVisibility(View.VISIBLE);
            }
            //action icons
            if (detailArgument.getButtons() != null && detailArgument.getButtons().size() > 0) {

                // Each button becomes a vertical icon-over-label block in actionIconsLayout. The
                // icon is chosen by a case-insensitive match on the action. An unknown action
                // still gets its label, and a tap on it only records analytics.
                for (int buttonIndex = 0; buttonIndex < detailArgument.getButtons().size(); buttonIndex++) {

                    // A final copy of the loop index, so the click listener can look up its own
                    // button when tapped.
                    final int index = buttonIndex;

                    LinearLayout mainLayout = new LinearLayout(this);
                    mainLayout.setOrientation(LinearLayout.VERTICAL);
                    ImageView imageView = new ImageView(this);
                    imageView.setPadding(30, 20, 30, 20);
                    TextView textView = new TextView(this);
                    Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/GothamRoundedBook.ttf");
                    textView.setMaxLines(2);
                    textView.setTypeface(typeFace);
                    textView.setPadding(0, 0, 0, 0);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(9f);
                    textView.setTextColor(Color.parseColor("#8b8b8b"));

                    if (detailArgument.getButtons().get(buttonIndex).getAction().equalsIgnoreCase("call")) {
                        imageView.setImageResource(R.drawable.ic_com_dalrinex_ic_call);
                    } else if (detailArgument.getButtons().get(buttonIndex).getAction().equalsIgnoreCase("cancelBus")) {

                        imageView.setImageResource(R.drawable.ic_com_dalrinex_cancel_ticket);
                    } else if (detailArgument.getButtons().get(buttonIndex).getAction().equalsIgnoreCase("bookReturn")) {

                        imageView.setImageResource(R.drawable.ic_com_dalrinex_book_return);
                    } else if (detailArgument.getButtons().get(buttonIndex).getAction().equalsIgnoreCase("cancelCab") || detailArgument.getButtons().get(buttonIndex).getAction().equalsIgnoreCase("cancelHotel")) {

                        imageView.setImageResource(R.drawable.ic_com_dalrinex_cancel_ticket);
                    } else if (detailArgument.getButtons().get(buttonIndex).getAction().equalsIgnoreCase("trackRide")) {

                        imageView.setImageResource(R.drawable.ic_navigate);
                    } else if (detailArgument.getButtons().get(buttonIndex).getAction().equalsIgnoreCase("showOnMaps")) {
                        imageView.setImageResource(R.drawable.ic_navigate);
                    } else if (detailArgument.getButtons().get(buttonIndex).getAction().equalsIgnoreCase("updateDestination")) {
                        imageView.setImageResource(R.drawable.track_ride);
                    } else if (detailArgument.getButtons().get(buttonIndex).getAction().equalsIgnoreCase("email")) {
                        imageView.setImageResource(R.drawable.ic_niki_email_support);
                    } else if (detailArgument.getButtons().get(buttonIndex).getAction().equalsIgnoreCase("redeemableLocations")) {
                        imageView.setImageResource(R.drawable.ic_navigate);
                    }
                    textView.setText(detailArgument.getButtons().get(buttonIndex).getName());
                    mainLayout.addView(imageView);
                    mainLayout.addView(textView);
                    actionIconsLayout.addView(mainLayout);

                    // A hint is anchored on this icon only for showOnMaps on movie or hotel
                    // domains, for updateDestination, and for redeemableLocations. Each kind has
                    // its own preference key set right after showing, so each hint appears once as
                    // long as preferences are kept. Before showing, the list is set to stack from
                    // the bottom and to always scroll to its end.
                    if (detailArgument.getButtons().get(buttonIndex).getAction().equalsIgnoreCase("showOnMaps")) {
                        if (detailArgument.getDomain() != null && detailArgument.getDomain().toLowerCase().contains("movie")) {
                            if (!AppPreferences.getInstance(this).getBoolean("tooltip_order_movie")) {
                                dealsListView.setStackFromBottom(true);
                                dealsListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                showTooltip(mainLayout, getString(R.string.tooltip_movie));
                                AppPreferences.getInstance(this).putBoolean("tooltip_order_movie", true);
                            }
                        } else if (detailArgument.getDomain() != null && detailArgument.getDomain().toLowerCase().contains("hotel")) {
                            if (!AppPreferences.getInstance(this).getBoolean("tooltip_order_hotel")) {
                                dealsListView.setStackFromBottom(true);
                                dealsListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                showTooltip(mainLayout, getString(R.string.tooltip_hotel));
                                AppPreferences.getInstance(this).putBoolean("tooltip_order_hotel", true);
                            }
                        }
                    } else if (detailArgument.getButtons().get(buttonIndex).getAction().equalsIgnoreCase("updateDestination")) {
                        imageView.setImageResource(R.drawable.track_ride);
                        if (!AppPreferences.getInstance(this).getBoolean("tooltip_order_cab")) {
                            dealsListView.setStackFromBottom(true);
                            dealsListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                            showTooltip(mainLayout, getString(R.string.cab_tooltip));
                            AppPreferences.getInstance(this).putBoolean("tooltip_order_cab", true);
                        }
                    } else if (detailArgument.getButtons().get(buttonIndex).getAction().equalsIgnoreCase("redeemableLocations")) {
                        imageView.setImageResource(R.drawable.ic_navigate);
                        if (!AppPreferences.getInstance(this).getBoolean("tooltip_order_deals")) {
                            dealsListView.setStackFromBottom(true);
                            // Marks the deals hint as shown on this screen, so the adapter's
                            // voucher hint is held back.
                            dealsTooltipShown = true;
                            dealsListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                            showTooltip(mainLayout, getString(R.string.tooltip_deal));
                            AppPreferences.getInstance(this).putBoolean("tooltip_order_deals", true);
                            // The voucher key is also set here, so the voucher hint is treated as
                            // seen once the deals hint has been shown.
                            AppPreferences.getInstance(this).putBoolean("tooltip_order_deals" + "_VOUCHER", true);
                        }
                    }


                    // The listener looks up the button again by its captured index at tap time. It
                    // logs the action name first and then sends the tap to the matching helper.
                    // The value carries different things: phone numbers, a URL, a recipient
                    // address or a location payload, depending on the action.
                    mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            AnalyticsTracker.trackEvent(NikiOrderDetailActivity.this, detailArgument.getButtons().get(index).getAction());
                            if (detailArgument.getButtons().get(index).getAction().equalsIgnoreCase("call")) {

                                dialPhone(detailArgument.getButtons().get(index).getValue());
                            } else if (detailArgument.getButtons().get(index).getAction().equalsIgnoreCase("cancelBus")) {

                                // The passenger count selects the wording of the singular or
                                // plural cancel prompt. The button value is the cancellation URL.
                                showCancelBusDialog(detailArgument.getPassengerList().size(), detailArgument.getButtons().get(index).getValue());
                            } else if (detailArgument.getButtons().get(index).getAction().equalsIgnoreCase("bookReturn")) {

                                returnRepeatOrder(detailArgument.getButtons().get(index).getValue());
                            } else if (detailArgument.getButtons().get(index).getAction().equalsIgnoreCase("cancelCab") || detailArgument.getButtons().get(index).getAction().equalsIgnoreCase("cancelHotel")) {

                                cancelCabOrHotel(detailArgument.getButtons().get(index).getValue());
                            } else if (detailArgument.getButtons().get(index).getAction().equalsIgnoreCase("showOnMaps")) {

                                // The order's latitude and longitude strings are parsed inside
                                // openMaps, which catches parse failures.
                                openMaps(detailArgument.getLatitude(), detailArgument.getLongitude());
                            } else if (detailArgument.getButtons().get(index).getAction().equalsIgnoreCase("trackRide")) {

                                if (detailArgument.getButtons().get(index).getValue() != null) {
                                    // For trackRide the value is opened as a web page in the
                                    // in-app web view, and only when it is non-null.
                                    startActivity(NikiWebViewActivity.createIntent(NikiOrderDetailActivity.this, detailArgument.getButtons().get(index).getValue()));
                                }
                            } else if (detailArgument.getButtons().get(index).getAction().equalsIgnoreCase("updateDestination")) {
                                openPlacePicker();
                            } else if (detailArgument.getButtons().get(index).getAction().equalsIgnoreCase("email")) {
                                // For email the value is the recipient, and the external order id
                                // goes into the subject line.
                                sendSupportEmail(detailArgument.getButtons().get(index).getValue(), detailArgument.getExternalOrderId());
                            }else if(detailArgument.getButtons().get(index).getAction().equalsIgnoreCase("redeemableLocations")){
                                Intent intent = new Intent(NikiOrderDetailActivity.this, NikiRedeemptionLocations.class);
                                // The raw value string is passed on unchanged under
                                // "redemptionLocations" for the next screen to read.
                                intent.putExtra("redemptionLocations", detailArgument.getButtons().get(index).getValue());
                                startActivity(intent);
                            }
                        }
                    });
                }
            }

            //passenger details
            if (detailArgument.getPassengerList() != null && detailArgument.getPassengerList().size() > 0) {
                // Each passenger gets a horizontal row with the name and the seat number. Both
                // views share one LayoutParams with weight 1, so they split the row evenly. An
                // order without passengers hides the passenger container.
                for (int passengerIndex = 0; passengerIndex < detailArgument.getPassengerList().size(); passengerIndex++) {

                    LinearLayout innerLayout = new LinearLayout(this);
                    TextView textView = new TextView(this);
                    Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/GothamRoundedLight.ttf");
                    textView.setMaxLines(2);
                    textView.setTypeface(typeFace);
                    textView.setPadding(0, 5, 0, 0);
                    textView.setTextSize(13f);
                    textView.setTextColor(Color.parseColor("#8b8b8b"));
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.person, 0, 0, 0);
                    textView.setCompoundDrawablePadding(10);
                    textView.setText(detailArgument.getPassengerList().get(passengerIndex).getName());

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    textView.setLayoutParams(params);
                    innerLayout.addView(textView);

                    TextView seatTextView = new TextView(this);
                    seatTextView.setMaxLines(2);
                    seatTextView.setTypeface(typeFace);
                    seatTextView.setTextSize(13f);
                    seatTextView.setPadding(0, 5, 0, 0);
                    seatTextView.setTextColor(Color.parseColor("#8b8b8b"));
                    seatTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.seat, 0, 0, 0);
                    seatTextView.setCompoundDrawablePadding(10);
                    seatTextView.setText(detailArgument.getPassengerList().get(passengerIndex).getSeatNumber());

                    seatTextView.setLayoutParams(params);
                    innerLayout.addView(seatTextView);
                    passengerLayout.addView(innerLayout);
                }
            } else {
                // Hidden only on this branch. When passengers exist, the container keeps the
                // visibility the layout gave it.
                passengerLayout.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Opens the place picker with request code 111, which onActivityResult matches. If Play
     * services are missing or need repair, the error is only logged and nothing visible happens.
     */
    private void openPlacePicker() {
        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            Intent intent = builder.build(this);
            startActivityForResult(intent, 111);
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only a successful place picker result with code 111. The chosen place's coordinates
     * are sent as strings together with orderId.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            if (resultCode == RESULT_OK && requestCode == 111) {
                Place place = PlacePicker.getPlace(data, this);
                if (place != null) {
                    // String.valueOf turns each double into its decimal text. For example, 18.52
                    // is sent as "18.52".
                    sendLocationUpdate(orderId, String.valueOf(place.getLatLng().latitude), String.valueOf(place.getLatLng().longitude));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Always shows a chooser. The given address goes in the recipient list and the reference id in
     * the subject. Any failure is swallowed without logging.
     */
    private void sendSupportEmail(String email, String orderRefId) {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            i.putExtra(Intent.EXTRA_SUBJECT, "Contact Mera Events Support for Order Reference No. " + orderRefId);
            startActivity(Intent.createChooser(i, "Contact Support"));
        } catch (Exception ex) {

        }
    }

    /**
     * Both coordinates are parsed as doubles first, so a null or non-numeric value throws and is
     * only logged. When the maps app is installed, a directions URL pinned to its package is used.
     * Otherwise a geo URI is offered to any app that handles it.
     */
    private void openMaps(String lat, String lng) {
        try {
            if (isMapsInstalled()) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=" + Double.parseDouble(lat)
                                + "," + Double.parseDouble(lng)));
                intent.setPackage("com.google.android.apps.maps");
                startActivity(intent);
            } else {
                // Locale.ENGLISH keeps a dot as the decimal separator, which the URI needs. %f
                // prints six decimals, so 18.5 becomes "18.500000".
                String geoUri = String.format(Locale.ENGLISH, "geo:%f,%f", Double.parseDouble(lat), Double.parseDouble(lng));
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports whether the maps package is known to the package manager. getApplicationInfo throws
     * NameNotFoundException when it is not, and that becomes false.
     */
    public boolean isMapsInstalled() {
        PackageManager pm = getPackageManager();
        try {
            pm.getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Starts the invoice request and does not wait for it. Nothing here learns whether it
     * succeeded.
     */
    private void postOrderAction(String sessionId) {
        new NotifyOrderTask().execute(sessionId);
    }

    private void emailSupport(String sessionId) {
        try {
            User user = AppPreferences.getInstance(this).getUser();
            String merchantName = AppPreferences.getInstance(this).getString("niki-sdk-merchant-name");
            composeGmail("support@acme.example", "Acme Support @" + merchantName + " #" + user.getEmail() + "#" + sessionId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a plain-text email intent. It is aimed directly at a Gmail activity when one is found,
     * and otherwise goes to the system's default handling.
     */
    public void composeGmail(String to, String subject) {

        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.setType("text/plain");

            List<ResolveInfo> infos = getPackageManager().queryIntentActivities(emailIntent, 0);

            ResolveInfo gmailResolveInfo = null;

            // prefer the Gmail client when it is installed
            for (ResolveInfo resolveInfo : infos) {
                // The loop does not stop at the first hit, so when several activities match, the
                // last one in the list is used. A match is a package ending in ".gm" or an
                // activity name containing "gmail".
                if (resolveInfo.activityInfo.packageName.endsWith(".gm") || resolveInfo.activityInfo.name.toLowerCase().contains("gmail")) {
                    gmailResolveInfo = resolveInfo;
                }
            }

            if (gmailResolveInfo != null) {
                emailIntent.setClassName(gmailResolveInfo.activityInfo.packageName, gmailResolveInfo.activityInfo.name);
            }

            // If no activity can handle the intent, startActivity throws and the catch below only
            // logs it.
            startActivity(emailIntent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The button value is the full request URL. It is sent with no parameters, and the reply is
     * shown as a toast by OrderActionTask.
     */
    private void cancelCabOrHotel(String url) {

        new OrderActionTask().execute(url);
    }

    /**
     * Runs the same request path as the cab and hotel cancel. It is reached only after the user
     * confirms in the cancel dialog.
     */
    private void cancelBusTicket(String url) {
        new OrderActionTask().execute(url);
    }

    /**
     * The three values go under the keys "orderId", "latitude" and "longitude", all as strings, to
     * the update-location endpoint.
     */
    private void sendLocationUpdate(String orderRefId, String latitude, String longitude) {

        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderRefId);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        new UpdateLocationTask().execute(params);
    }

    /**
     * Returns RESULT_OK with the message under "repeatOrder". setResult has to come before finish
     * so that the caller receives it.
     */
    private void returnRepeatOrder(String repeatMessage) {

        Intent intent = new Intent();
        intent.putExtra("repeatOrder", repeatMessage);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The value may hold several numbers separated by commas. One entry opens the dialer with it,
     * which needs no call permission. Two entries open a two-choice dialog. Three or more offer
     * only the first three. For example, "A,B" shows two choices. A choice calls this method again
     * with one number, which then dials directly.
     */
    private void dialPhone(String phoneNumbers) {

        try {
            String[] phoneArray = phoneNumbers.split(",");

            if (phoneArray.length == 1) {
                Uri uri = Uri.parse("tel:" + phoneNumbers);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            } else {

                if (phoneArray.length == 2) {
                    showPhoneSelection(phoneArray[0], phoneArray[1], null);
                } else {

                    showPhoneSelection(phoneArray[0], phoneArray[1], phoneArray[2]);
                }
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Number 3 is optional. Its row is revealed only when it is non-null. Each choice dials and
     * then closes the dialog.
     */
    private void showPhoneSelection(final String number1, final String number2, final String number3) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.niki_dialog_phone_selection, null);

        final NikiCustomTextView phoneOneText = layout.findViewById(R.id.phone1);
        phoneOneText.setText(number1);
        final NikiCustomTextView phoneTwoText = layout.findViewById(R.id.phone2);
        phoneTwoText.setText(number2);

        final NikiCustomTextView phoneThreeText = layout.findViewById(R.id.phone3);
        LinearLayout linearLayout = layout.findViewById(R.id.layOutPhone3);
        if (number3 != null) {
            phoneThreeText.setText(number3);
            linearLayout.setVisibility(View.VISIBLE);
        }

        phoneOneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPhone(number1);
                dialog.dismiss();
            }
        });
        phoneTwoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPhone(number2);
                dialog.dismiss();
            }
        });

        phoneThreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPhone(number3);
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        dialog.show();
        // The window background is made transparent after show, so only the inflated layout's own
        // background is visible around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Asks for confirmation before cancelling a bus ticket. The passenger count chooses between
     * two prompt strings. Yes starts the cancel request for the given URL and closes the dialog.
     * No only closes it.
     */
    private void showCancelBusDialog(int passengers, final String url) {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/GothamRoundedMedium.ttf");
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.niki_dialogbox_cancel, null);
        TextView message = layout.findViewById(R.id.tvMessage);

        if (passengers > 1) {

            message.setText(getString(R.string.want_to_cancel_bus_ticket));
        } else {

            message.setText(getString(R.string.can_bus_tickets));
        }

        Button okButton = layout.findViewById(R.id.btnYes);
        okButton.setTypeface(typeface);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelBusTicket(url);
                dialog.dismiss();

            }
        });

        Button noButton = layout.findViewById(R.id.btnNo);
        noButton.setTypeface(typeface);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Called by the deals adapter with the view to anchor on. The voucher hint shows only when the
     * deals hint was not shown on this screen.
     */
    @Override
    public void onUpdateTip(View anchorView) {
        // The voucher hint appears only if the deals hint was not shown on this screen. When it
        // appears, true is stored under the voucher key, so it shows once ever.
        if (!dealsTooltipShown) {
            showTooltip(anchorView, getString(R.string.user_voucher_for_deal));
            AppPreferences.getInstance(this).putBoolean(
                    "tooltip_order_deals" + "_VOUCHER", true);
        }
    }

    /**
     * Loads the order detail for one id and parses it with Gson. Any failure, or a null response,
     * gives null, and onPostExecute then shows the no-orders text instead of the detail.
     */
    private class LoadOrderDetailTask extends AsyncTask<String, Void, OrderDetail> {
        @Override
        protected OrderDetail doInBackground(String... params) {
            try {
                HashMap<String, String> data = new HashMap<String, String>();
                // The order id is sent under the key "sessionId".
                data.put("sessionId", params[0]);

                String response = ApiClient.request(ApiUrls.orderDetail, data, NikiOrderDetailActivity.this);
                if (response == null)
                    return null;

                DebugLog.log(TAG, response);

                Gson gson = new Gson();
                return gson.fromJson(response, OrderDetail.class);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        /**
         * Runs on the main thread. It hides the progress bar in both cases. On success it gives
         * deals to the adapter before binding, and then reveals the bottom layout and the list.
         */
        @Override
        protected void onPostExecute(OrderDetail orderDetail) {
            super.onPostExecute(orderDetail);

            progressBar.setVisibility(View.GONE);
            if (orderDetail != null) {
                DebugLog.log(TAG, orderDetail.toString());
                // Deals are set only when the list is non-empty. Otherwise the adapter keeps
                // whatever it already has.
                if (orderDetail.getDeals() != null && orderDetail.getDeals().size() > 0) {
                    dealsAdapter.setDeals(orderDetail.getDeals());
                }
                bindOrderDetail(orderDetail);
                bottomLayout.setVisibility(View.VISIBLE);
                dealsListView.setVisibility(View.VISIBLE);
            } else {
                noOrdersText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the destination chosen in the place picker. A non-cancelable progress dialog blocks
     * the screen until the reply comes.
     */
    private class UpdateLocationTask extends AsyncTask<HashMap<String, String>, Void, Response> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(NikiOrderDetailActivity.this);
            progressDialog.setMessage(getString(R.string.please_wait));
            // Not cancelable, so the user cannot dismiss the dialog by pressing back while the
            // request runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Response doInBackground(HashMap<String, String>... params) {

            try {
                String jsonResponse = ApiClient.request(ApiUrls.updateLocation, params[0], NikiOrderDetailActivity.this);
                DebugLog.log("Order cancel", "response--" + jsonResponse);
                if (jsonResponse == null)
                    return null;

                JSONObject jsonObj = new JSONObject(jsonResponse);
                if (jsonObj == null)
                    return null;

                // Only the "success" and "message" keys are read, each only when present. Any
                // other field in the reply is ignored.
                Response response = new Response();
                if (jsonObj.has("success"))
                    response.setIsError(jsonObj.getBoolean("success"));
                if (jsonObj.has("message"))
                    response.setMessage(jsonObj.getString("message"));

                return response;

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * Shows the server message, or a generic not-completed text when the request or parsing
         * failed. The dialog is closed after the toast.
         */
        @Override
        protected void onPostExecute(Response response) {
            super.onPostExecute(response);
            if (response != null) {
                Toast.makeText(NikiOrderDetailActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(NikiOrderDetailActivity.this, getString(R.string.request_not_complete), Toast.LENGTH_SHORT).show();
            }

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Runs a cancel request against a full URL taken from a button value, under the same blocking
     * progress dialog and with the same toast handling as the location update.
     */
    private class OrderActionTask extends AsyncTask<String, Void, Response> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(NikiOrderDetailActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Response doInBackground(String... params) {

            try {

                // The URL is passed whole, and the parameter map is null.
                String jsonResponse = ApiClient.request(params[0], null, NikiOrderDetailActivity.this);
                DebugLog.log("Order cancel", "response--" + jsonResponse);
                if (jsonResponse == null)
                    return null;

                JSONObject jsonObj = new JSONObject(jsonResponse);
                if (jsonObj == null)
                    return null;

                Response response = new Response();
                if (jsonObj.has("success"))
                    response.setIsError(jsonObj.getBoolean("success"));
                if (jsonObj.has("message"))
                    response.setMessage(jsonObj.getString("message"));

                return response;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Response response) {
            super.onPostExecute(response);
            if (response != null) {
                Toast.makeText(NikiOrderDetailActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(NikiOrderDetailActivity.this, getString(R.string.request_not_complete), Toast.LENGTH_SHORT).show();
            }

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Requests an invoice email by appending the order id to the notify URL. The reply is
     * discarded and failures are only logged.
     */
    private class NotifyOrderTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                ApiClient.request(ApiUrls.notifyOrder + params[0], null, NikiOrderDetailActivity.this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Shows a hint above the anchor view, with an arrow. The hint closes when touched and also
     * hides on its own. The show and dismiss callbacks keep the tooltip field current. The
     * "appeared" event is logged once the show call returns without throwing.
     */
    private void showTooltip(View targetView, String message) {
        try {
            new Tooltip.TooltipBuilder(this)
                    .anchor(targetView)
                    .text(message)
                    .gravity(Gravity.TOP)
                    .withArrow(true)
                    .cancelOnTouch(true)
                    .autoHide(true)
                    .onShow(new Tooltip.TooltipShowListener() {
                        @Override
                        public void onShow(Tooltip tooltip) {
                            NikiOrderDetailActivity.this.tooltip = tooltip;
                        }
                    })
                    .onDismiss(new Tooltip.TooltipDismissListener() {
                        @Override
                        public void onDismiss(Tooltip tooltip) {
                            NikiOrderDetailActivity.this.tooltip = null;
                            AnalyticsTracker.trackTooltipEvent(NikiOrderDetailActivity.this, "Tooltip disappeared");
                        }
                    })
                    .build()
                    .show();

            AnalyticsTracker.trackTooltipEvent(NikiOrderDetailActivity.this, "Tooltip appeared", message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Closes any open tooltip when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissTooltip();
    }

    /**
     * Called for every key, touch or trackball event the activity receives, so any interaction at
     * all closes an open hint.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        dismissTooltip();
    }

    /**
     * Does nothing when no tooltip is set or it is already hidden. The field is cleared after
     * dismissing.
     */
    private void dismissTooltip() {
        if (tooltip != null && tooltip.isShowing()) {
            tooltip.dismiss();
            tooltip = null;
        }
    }
}
