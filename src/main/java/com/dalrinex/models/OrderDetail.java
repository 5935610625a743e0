/*
 * Holds one order as deserialized by Gson. The field names must match the reply's JSON keys
 * exactly, since no annotation renames them, and the nested static classes model the sub-objects.
 * Everything is read-only through getters. A field absent for the order's domain keeps its Java
 * default: null for objects, strings and lists, and 0 for the primitives. For ticketCount and
 * cancellationCharge, callers therefore cannot tell a zero from a missing key.
 */
package com.dalrinex.models;

import java.util.List;

/**
 * One order as the order service sends it, read by Gson field by field. Which fields are set
 * depends on the order's domain (bus, cab, hotel, movie, event, food, deal).
 */
public class OrderDetail {

    private PoweredBy poweredBy;
    /**
     * A boxed Long, so an absent value stays null instead of reading as 0.
     */
    private Long completedTime;
    private int ticketCount;
    private BordingPointDetail bordingPointDetail;
    private float cancellationCharge;
    /**
     * Lists are null, not empty, when their key is missing. Callers iterating items, buttons,
     * passengerList or deals must check for null first.
     */
    private List<Item> items;
    private BillingInfo billingInfo;
    /**
     * Each button carries three strings, an action, a label and a value, kept exactly as sent.
     */
    private List<Button> buttons;
    private List<Passenger> passengerList;
    private List<Deal> deals;
    private String repeatMessage;
    private String domain;
    private String orderStatus;
    private String oyoInvoiceId;
    private String orderId;
    private String operator;
    private String customerId;
    private String travelAgent;
    private String eventName;
    private String eventVenue;
    private String eventDate;
    private String eventDuration;
    /**
     * Times, dates and counts in this block, and below, arrive as text and are kept unparsed.
     */
    private String travelTime;
    private String pickupTime;
    private String hotelName;
    private String cabType;
    private String pickupLocation;
    private String pickupAddress;
    private String deliveryLocation;
    private String hotelAddress;
    private String checkInDate;
    private String checkOutDate;
    private String drop;
    private String noOfGuests;
    private String uniqueId;
    private String otherParam1;
    private String otherParam2;
    private String theatre;
    private String movie;
    private String bookingId;
    private String screen;
    private String seats;
    private String showTime;
    private String fulfieldBy;
    private String dealBy;
    private String dealTitle;
    private String dealSummary;
    private String source;
    private String destination;
    /**
     * Coordinates are kept as strings. A caller needing numbers must parse them and handle null or
     * malformed text.
     */
    private String latitude;
    private String longitude;
    private String externalOrderId;

    public PoweredBy getPoweredBy() {
        return poweredBy;
    }

    public Long getCompletedTime() {
        return completedTime;
    }

    public int getTicketCount() {
        return ticketCount;
    }

    public BordingPointDetail getBordingPointDetail() {
        return bordingPointDetail;
    }

    public float getCancellationCharge() {
        return cancellationCharge;
    }

    public List<Item> getItems() {
        return items;
    }

    public BillingInfo getBillingInfo() {
        return billingInfo;
    }

    public List<Button> getButtons() {
        return buttons;
    }

    public List<Passenger> getPassengerList() {
        return passengerList;
    }

    public List<Deal> getDeals() {
        return deals;
    }

    public String getRepeatMessage() {
        return repeatMessage;
    }

    public String getDomain() {
        return domain;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOyoInvoiceId() {
        return oyoInvoiceId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOperator() {
        return operator;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getTravelAgent() {
        return travelAgent;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventVenue() {
        return eventVenue;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getEventDuration() {
        return eventDuration;
    }

    public String getTravelTime() {
        return travelTime;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getCabType() {
        return cabType;
    }

    public String getPickupLocation() {
        return pickupLocation;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getDeliveryLocation() {
        return deliveryLocation;
    }

    public String getHotelAddress() {
        return hotelAddress;
    }

    public String getCheckInDate() {
        return checkInDate;
    }

    public String getCheckOutDate() {
        return checkOutDate;
    }

    public String getDrop() {
        return drop;
    }

    public String getNoOfGuests() {
        return noOfGuests;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getOtherParam1() {
        return otherParam1;
    }

    public String getOtherParam2() {
        return otherParam2;
    }

    public String getTheatre() {
        return theatre;
    }

    public String getMovie() {
        return movie;
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getScreen() {
        return screen;
    }

    public String getSeats() {
        return seats;
    }

    public String getShowTime() {
        return showTime;
    }

    public String getFulfieldBy() {
        return fulfieldBy;
    }

    public String getDealBy() {
        return dealBy;
    }

    public String getDealTitle() {
        return dealTitle;
    }

    public String getDealSummary() {
        return dealSummary;
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getExternalOrderId() {
        return externalOrderId;
    }

    /**
     * The merchant behind the order, as a name and a color string, both left as sent.
     */
    public static class PoweredBy {

        private String merchant;
        private String color;

        public String getMerchant() {
            return merchant;
        }

        public String getColor() {
            return color;
        }
    }

    /**
     * Where and when a bus boards, as three strings.
     */
    public static class BordingPointDetail {

        private String time;
        private String address;
        private String landMark;

        public String getTime() {
            return time;
        }

        public String getAddress() {
            return address;
        }

        public String getLandMark() {
            return landMark;
        }
    }

    /**
     * amount and creditEarned are strings while creditUsed is a float. When absent, only
     * creditUsed reads 0; the others read null.
     */
    public static class BillingInfo {

        private String paymentStatus;
        private String paymentMethod;
        private String amount;
        private float creditUsed;
        private String creditEarned;
        private String appliedPromocode;

        public String getPaymentStatus() {
            return paymentStatus;
        }

        public String getPaymentMethod() {
            return paymentMethod;
        }

        public String getAmount() {
            return amount;
        }

        public float getCreditUsed() {
            return creditUsed;
        }

        public String getCreditEarned() {
            return creditEarned;
        }

        public String getAppliedPromocode() {
            return appliedPromocode;
        }
    }

    /**
     * One line of the order: a name with its quantity, which is 0 when the key is absent.
     */
    public static class Item {

        private int quantity;
        private String name;

        public int getQuantity() {
            return quantity;
        }

        public String getName() {
            return name;
        }
    }

    public static class Button {

        private String action;
        private String name;
        private String value;

        public String getAction() {
            return action;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * One passenger's name and seat, both strings and null when absent.
     */
    public static class Passenger {

        private String name;
        private String seatNumber;

        public String getName() {
            return name;
        }

        public String getSeatNumber() {
            return seatNumber;
        }
    }
}
