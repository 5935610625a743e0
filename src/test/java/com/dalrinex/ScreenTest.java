/*
 * Base for the screen tests. A static block starts the Python order service once per JVM and
 * points the dalrinex.api property at it. Then open builds the order detail activity from an
 * Intent carrying orderId and pumps the main looper until loading is over. Subclasses read the
 * result through activity, text and action, and drive the lifecycle further through controller.
 */
package com.dalrinex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrinex.activities.NikiOrderDetailActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Opens the screen as its host does, against the order service's stand-in, which is started once
 * for the whole run (stubs/order_service.py on a free port).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    static {
        // A preset dalrinex.api, e.g. one given with -D, skips starting the service and is used as
        // it is.
        if (System.getProperty("dalrinex.api") == null) {
            try {
                Process service = new ProcessBuilder("python3", "stubs/order_service.py", "stubs/orders.json", "0")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                Runtime.getRuntime().addShutdownHook(new Thread(service::destroy));
                String line = new BufferedReader(new InputStreamReader(service.getInputStream())).readLine();
                System.setProperty("dalrinex.api", "http://localhost:" + line.split(" ")[2] + "/");
            } catch (Exception ex) {
                // A failure here fails class initialisation, so every test in a subclass errors
                // instead of running without a service.
                throw new ExceptionInInitializerError(ex);
            }
        }
    }

    protected ActivityController<NikiOrderDetailActivity> controller;
    protected NikiOrderDetailActivity activity;

    protected NikiOrderDetailActivity open(String orderId) {
        controller = Robolectric.buildActivity(NikiOrderDetailActivity.class, new Intent().putExtra("orderId", orderId));
        activity = controller.setup().get();
        // The progress bar going to GONE marks the end of loading, whether the load succeeded or
        // failed.
        waitUntil(() -> activity.findViewById(R.id.progressBarOrder).getVisibility() == View.GONE);
        return activity;
    }

    /** Runs the main looper, a frame at a time, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The loop runs at most 500 rounds, each advancing looper time by 20 ms and sleeping 10 ms
        // of real time, so the wait gives up after about 5 s.
        for (int tries = 0; tries < 500 && !condition.getAsBoolean(); tries++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        }
        // The check after the loop turns a timeout into a failure rather than a silent return.
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The action button column whose label is the given name. */
    protected View action(String name) {
        ViewGroup icons = activity.findViewById(R.id.actionIconsLayout);
        for (int index = 0; index < icons.getChildCount(); index++) {
            ViewGroup column = (ViewGroup) icons.getChildAt(index);
            // Each column must be a ViewGroup whose second child is the TextView label; any other
            // shape throws ClassCastException.
            if (((TextView) column.getChildAt(1)).getText().toString().equals(name)) {
                return column;
            }
        }
        throw new AssertionError("no action " + name);
    }
}
