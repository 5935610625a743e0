/*
 * Robolectric tests drive the order screen through the ScreenTest helpers open, action, text and
 * waitUntil, and its activity field. Each test clicks one order action and checks what follows:
 * the result handed back, the intent started, the dialog shown or the toast raised. Orders are
 * chosen by id, such as BUS1 or CAB1. Some tests read or change order state on the service at
 * ApiUrls and wait for replies that arrive off the main thread, so they depend on that service
 * being reachable.
 */
package com.dalrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrinex.activities.NikiRedeemptionLocations;
import com.dalrinex.activities.NikiWebViewActivity;
import com.dalrinex.utils.AppPreferences;
import com.dalrinex.webservices.ApiClient;
import com.dalrinex.webservices.ApiUrls;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class OrderActionsTest extends ScreenTest {

    /**
     * Pops the next started intent from the shadow's queue, so each call consumes one. Returns
     * null when nothing was started.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Waits, through waitUntil, until the latest toast has exactly this text. Used for actions
     * whose reply arrives from background work.
     */
    private void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void repeatAndBookReturnHandTheirMessageBack() {
        // Repeat order ends the screen with RESULT_OK and hands the repeat message back in the
        // "repeatOrder" extra.
        open("BUS1").findViewById(R.id.repeatOrder).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Book a bus from Pune to Mumbai", shadowOf(activity).getResultIntent().getStringExtra("repeatOrder"));
        assertTrue(activity.isFinishing());

        open("BUS1");
        // Book Return hands back the reverse trip's message through the same extra.
        action("Book Return").performClick();
        assertEquals("Book a bus from Mumbai to Pune", shadowOf(activity).getResultIntent().getStringExtra("repeatOrder"));
    }

    @Test
    public void supportComposesTheEmailInGmailOnlyWithAStoredUser() {
        // With no user stored, support starts nothing and the screen stays open.
        open("BUS1").findViewById(R.id.support).performClick();
        assertNull(started());
        assertFalse(activity.isFinishing());

        // Stores the user's JSON and a merchant name. Both appear in the subject checked below.
        activity.getSharedPreferences(AppPreferences.FILE, 0).edit().putString("user", "{\"email\":\"asha@mail.example\"}")
                .putString("niki-sdk-merchant-name", "Acme Shop").commit();
        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new ActivityInfo();
        gmail.activityInfo.packageName = "com.google.android.gm";
        gmail.activityInfo.name = "com.google.android.gm.ComposeActivityGmail";
        // Registers a Gmail compose activity that accepts ACTION_SEND with text/plain, so the
        // support action can find it and aim its intent at that package.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), gmail);
        activity.findViewById(R.id.support).performClick();
        Intent email = started();
        assertEquals("support@acme.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject joins the support label, the stored merchant name after '@', the user's
        // email between '#' signs, and the order id.
        assertEquals("Acme Support @Acme Shop #asha@mail.example#BUS1", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("com.google.android.gm", email.getComponent().getPackageName());
    }

    @Test
    public void sendInvoiceAsksTheServiceWithANetworkAndToastsWithoutOne() throws Exception {
        // Counts are read from the service before and after the click, so the test holds whatever
        // count the server started at.
        int before = invoiceRequests("EVENT1");
        open("EVENT1").findViewById(R.id.sendInvoice).performClick();
        // The toast appears at once on click, before the request finishes, hence the wait on the
        // count that follows.
        assertEquals("Invoice has been sent to registered email", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> invoiceRequests("EVENT1") == before + 1);

        // With the active network removed, the same click shows a toast and sends nothing.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.sendInvoice).performClick();
        assertEquals("No Internet connectivity", ShadowToast.getTextOfLatestToast());
    }

    private int invoiceRequests(String orderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionId", orderId);
        try {
            // Reads the order through the detail endpoint with its id as sessionId. Any failure,
            // including a null reply from a failed request, becomes a test failure.
            return new JSONObject(ApiClient.request(ApiUrls.orderDetail, params, activity)).optInt("invoiceRequests");
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    @Test
    public void callDialsOneNumberAndOffersAPickerForTwoOrThree() {
        // An order with one number dials it directly. ACTION_DIAL opens the dialler without
        // placing the call.
        open("CAB1");
        action("Driver").performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:3333333333", dial.getDataString());

        // With two numbers, a picker dialog appears with the third row hidden. Choosing a number
        // dials it and closes the picker.
        open("BUS1");
        action("Call").performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, picker.findViewById(R.id.layOutPhone3).getVisibility());
        picker.findViewById(R.id.phone2).performClick();
        assertEquals("tel:2222222222", started().getDataString());
        assertFalse(picker.isShowing());

        // With three numbers, the third row is visible and dials its own number.
        open("MOVIE1");
        action("Call").performClick();
        picker = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.layOutPhone3).getVisibility());
        picker.findViewById(R.id.phone3).performClick();
        assertEquals("tel:6666666666", started().getDataString());
    }

    @Test
    public void cancelBusAsksInTheWordingForItsPassengersThenCancels() {
        // The confirmation message depends on the order: BUS1 gets want_to_cancel_bus_ticket and
        // BUS2 gets can_bus_tickets. No just closes the dialog.
        open("BUS1");
        action("Cancel").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.want_to_cancel_bus_ticket), ((TextView) dialog.findViewById(R.id.tvMessage)).getText());
        dialog.findViewById(R.id.btnNo).performClick();
        assertFalse(dialog.isShowing());

        open("BUS2");
        action("Cancel").performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.can_bus_tickets), ((TextView) dialog.findViewById(R.id.tvMessage)).getText());
        // Yes cancels on the service. Reopening reads the new status, while BUS1, whose dialog was
        // declined, stays Success.
        dialog.findViewById(R.id.btnYes).performClick();
        waitForToast("Order BUS2 cancelled");
        open("BUS2");
        assertEquals("Cancelled", text(R.id.orderStatus));
        open("BUS1");
        assertEquals("Success", text(R.id.orderStatus));
    }

    @Test
    public void cancelHotelRequestsItsUrlBehindTheProgressDialogAndToastsTheReply() {
        open("HOTEL1");
        action("Cancel").performClick();
        // Hotel cancellation shows a ProgressDialog while the request runs and closes it once the
        // reply's toast appears.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitForToast("Order HOTEL1 cancelled");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A second cancel of the same order yields the request_not_complete message.
        action("Cancel").performClick();
        waitForToast(activity.getString(R.string.request_not_complete));
    }

    @Test
    public void showOnMapsOpensMapsDirectionsWhenInstalledElseAGeoUri() {
        open("MOVIE1");
        // Without the maps app installed, Directions falls back to a geo: URI with six decimal
        // places.
        action("Directions").performClick();
        assertEquals("geo:18.560000,73.810000", started().getDataString());

        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        // Once the maps package is installed, the intent targets that package and carries the
        // coordinates as given in a directions URL.
        shadowOf(activity.getPackageManager()).installPackage(maps);
        action("Directions").performClick();
        Intent directions = started();
        assertEquals("com.google.android.apps.maps", directions.getPackage());
        assertEquals("http://maps.google.com/maps?daddr=18.56,73.81", directions.getDataString());
    }

    @Test
    public void trackRideShowsTheRideInAWebView() {
        open("CAB1");
        action("Track").performClick();
        Intent track = started();
        assertEquals(NikiWebViewActivity.class.getName(), track.getComponent().getClassName());
        // Builds the web view screen from the started intent itself, so the extra the order screen
        // wrote must match the key NikiWebViewActivity reads.
        Activity page = Robolectric.buildActivity(NikiWebViewActivity.class, track).setup().get();
        // setContentView put the WebView straight into the content frame, so it is child 0.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://track.example/CAB1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void updateDestinationPostsThePickedPlace() {
        open("CAB1");
        action("Destination").performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The destination picker is started for result with request code 111.
        assertEquals(111, picker.requestCode);
        // A cancelled pick sends nothing and shows no dialog.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(ShadowDialog.getLatestDialog());

        action("Destination").performClick();
        picker = shadowOf(activity).getNextStartedActivityForResult();
        // A result carrying latitude and longitude as double extras is posted, and the service's
        // reply is shown as a toast.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 12.97).putExtra("longitude", 77.59));
        waitForToast("Destination of order CAB1 set to 12.97, 77.59");
    }

    @Test
    public void emailOpensAMailChooserToTheButtonsAddress() {
        open("EVENT1");
        action("Email").performClick();
        // The started intent is a chooser, so the mail intent sits inside its EXTRA_INTENT.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("tickets@events.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject ends with the order's external id.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("EXT-42"));
    }

    @Test
    public void redeemableLocationsListsTheDealsLocations() {
        open("DEAL1");
        action("Outlets").performClick();
        // Built from the started intent, so the locations JSON passes through the same extra that
        // the list screen parses. Its second row is checked to confirm that order is kept.
        Activity locations = Robolectric.buildActivity(NikiRedeemptionLocations.class, started()).setup().get();
        ListView list = (ListView) ((ViewGroup) locations.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2 High Street, Pune", list.getAdapter().getItem(1));
    }
}
