/*
 * Each endpoint appends a path to the base, so a base set through the property must end in a
 * slash. The constants are computed once when the class loads, so setting the property later has
 * no effect.
 */
package com.dalrinex.webservices;

/**
 * The order service's endpoints. The base URL is a setting, the system property "dalrinex.api",
 * which defaults to the service on this machine.
 */
public class ApiUrls {

    private static final String BASE = System.getProperty("dalrinex.api", "http://localhost:8080/");

    public static final String orderDetail = BASE + "orderDetail";
    public static final String notifyOrder = BASE + "notifyOrder/";
    public static final String updateLocation = BASE + "updateLocation";
}
