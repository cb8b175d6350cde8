/*
 * Shared helpers for the Robolectric tests. bookingService starts one BookingService and points
 * the app's service URLs and HTTP proxy at it, so it must run before any activity makes a request;
 * openFromWelcome calls it and also resets the shared date and time fragments. The other helpers
 * drive the app through its own buttons, dialogs and menu items. Because that work is posted to
 * the main looper or done in the background, each helper then polls with waitFor until the
 * expected screen or dialog is there instead of assuming it finished at once.
 */
package zalronex.android.pepecar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.view.MenuItem;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ContentHandler;
import java.net.URI;
import java.net.URLConnection;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import bookingservice.BookingService;
import zalronex.android.pepecar.activities.MainActivity;
import zalronex.android.pepecar.activities.WelcomeActivity;
import zalronex.android.pepecar.customControls.CustomDatePickerFragment;
import zalronex.android.pepecar.customControls.CustomTimePickerFragment;
import zalronex.android.pepecar.utils.GlobalVariablesClass;

/** Starts the booking-service stand-in and waits for the app's background work. */
public final class TestSupport {

    /**
     * Created on first use and shared afterwards, so reservations and devices recorded by earlier
     * tests stay in it.
     */
    private static BookingService service;

    private TestSupport() {
    }

    /**
     * The stand-in, started once and named in the app's service settings and as the HTTP proxy
     * that reaches the asset hosts (loopback bypasses it). The JVM is also made to answer
     * URL.getContent() for images with the stream, as Android does.
     */
    public static BookingService bookingService() throws IOException {
        if (service == null) {
            try {
                // URLConnection accepts this factory only once per JVM and throws an Error on a
                // second attempt, which is why that Error is caught and ignored.
                URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                    @Override
                    public Object getContent(URLConnection connection) throws IOException {
                        return connection.getInputStream();
                    }
                });
            } catch (Error alreadySet) {
                // Another Robolectric sandbox in this JVM has set it.
            }
            // The port actually used is read back from url() for both the service properties and
            // the proxy port.
            service = new BookingService(0);
            System.setProperty("pepecar.service.url", service.url());
            System.setProperty("pepecar.soap.url", service.url() + "AffService.svc");
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(URI.create(service.url()).getPort()));
        }
        return service;
    }

    /** Runs the action while the stand-in is stopped, then starts a new one on the same port. */
    public static void withServiceStopped(Runnable action) throws IOException {
        // The port is kept so the new service listens where the system properties already point,
        // and the finally block restarts it even when the action throws.
        int port = URI.create(service.url()).getPort();
        service.stop();
        try {
            action.run();
        } finally {
            service = new BookingService(port);
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Each round first advances the main looper by 20 ms so posted and delayed work can run,
        // then checks the condition, then sleeps 20 ms of real time so background threads can
        // progress.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // For example, a condition that never holds fails after about 20 seconds with a
                // message naming what was awaited.
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the welcome screen, then the activity its button starts, as the app does. */
    public static <T extends Activity> T openFromWelcome(int button, Class<T> activity) throws IOException {
        bookingService();
        // New fragments replace those left by an earlier test, whose dialogs and stored choices
        // would otherwise carry over.
        GlobalVariablesClass.datetimeFragmentDates = new CustomDatePickerFragment();
        GlobalVariablesClass.datetimeFragmentTimes = new CustomTimePickerFragment();
        // Clears the latest dialog recorded by the shadow, so later waits see only dialogs from
        // this test.
        ShadowAlertDialog.reset();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(button).performClick();
        // The button only starts an intent, so the target activity is built separately from that
        // same intent.
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        T opened = Robolectric.buildActivity(activity, intent).setup().get();
        waitFor("the pickup offices", () -> !GlobalVariablesClass.pickuplocations_Response.getPickupLocations().isEmpty());
        // The icons load during the splash that this skips; the partner logos come last.
        waitFor("the icons", () -> GlobalVariablesClass.pepeImageNotA7 != null);
        return opened;
    }

    public static MainActivity openCarHire() throws IOException {
        return openFromWelcome(R.id.welcome_ButtonReservation, MainActivity.class);
    }

    public static int screen(MainActivity main) {
        return ((ViewFlipper) main.findViewById(R.id.viewFlipperGeneral)).getDisplayedChild();
    }

    /**
     * Searches the quotes as a customer would: Malaga airport with the same-place box, the date
     * dialog's initial Friday-to-Monday range, the default times. Returns the quote list.
     */
    public static ListView searchQuotes(MainActivity main) {
        AutoCompleteTextView field = (AutoCompleteTextView) main.findViewById(R.id.pickuplocationsAutocompleteField);
        // Waits for the adapter because the office names reach the field asynchronously.
        waitFor("the office adapter", () -> field.getAdapter() != null);
        field.setText("Airport, Malaga, Spain");
        // The next item of the action bar moves on from the location step and opens the date
        // dialog, which the fragment shows later on the looper.
        main.onOptionsItemSelected(menuItem(R.id.action_bar_next));
        waitFor("the date dialog", () -> GlobalVariablesClass.datetimeFragmentDates.getDialog() != null);
        closeDateDialog();
        main.findViewById(R.id.datetimeButtonGetquotes).performClick();
        ListView list = (ListView) main.findViewById(R.id.carquotesListviewQuotes);
        // Waits for the quotes screen and its adapter together, since either may be ready first.
        waitFor("the quote list", () -> screen(main) == main.vfLAYOUT_CARQUOTES && list.getAdapter() != null);
        return list;
    }

    /** Sets a birthday through the picker that the button opens. */
    public static void chooseBirthday(FragmentActivity activity, int button, int year, int month, int day) {
        activity.findViewById(button).performClick();
        waitFor("the birthday picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is 0-based here, so month 5 selects June.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the fragment tagged BDFragment is removed, so the next step does not find an
        // old picker.
        waitFor("the birthday picker to close", () -> activity.getSupportFragmentManager().findFragmentByTag("BDFragment") == null);
    }

    /** Accepts the date dialog and waits for it to go. */
    public static void closeDateDialog() {
        ((AlertDialog) GlobalVariablesClass.datetimeFragmentDates.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // isAdded becomes false only after the fragment manager has handled the dismissal on the
        // main looper.
        waitFor("the date dialog to close", () -> !GlobalVariablesClass.datetimeFragmentDates.isAdded());
    }

    /** An action-bar item with the given id, as the options menu hands it to the activity. */
    public static MenuItem menuItem(int id) {
        // A dynamic proxy that answers only getItemId and returns null for every other method, so
        // callers must use nothing else; a method with a primitive result would throw when null is
        // unboxed.
        return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[]{MenuItem.class},
                (proxy, method, args) -> method.getName().equals("getItemId") ? id : null);
    }

    /** Waits for an error dialog (UtilsClass.createErrorDialog) and returns its text. */
    public static String errorDialogText() {
        // Both checks are needed because the latest dialog may be one that was already dismissed.
        waitFor("an error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) dialog.findViewById(R.id.errorText)).getText().toString();
        // Dismissed before returning, so the next call cannot match this same dialog again.
        dialog.dismiss();
        return text;
    }
}
