/*
 * Checks WelcomeActivity under Robolectric. The first test covers the normal start: the
 * ViewFlipper is on child 0 right after setup and moves to child 1 later, the pickup office names
 * fill the shared static response, and each button starts its own activity, which is then built
 * from the captured intent. The second test removes the active network and checks two things: the
 * reservation button shows an error dialog instead of starting an activity, and the dialog's
 * positive button finishes the activity. Before each test, setUp calls
 * TestSupport.bookingService() and puts a new PickupLocations_Response in the static field, so no
 * test sees the object left by another.
 */
package zalronex.android.pepecar.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static zalronex.android.pepecar.TestSupport.waitFor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import zalronex.android.pepecar.R;
import zalronex.android.pepecar.TestSupport;
import zalronex.android.pepecar.classesDeclaration.LocationClasses.PickupLocations_Response;
import zalronex.android.pepecar.utils.GlobalVariablesClass;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.bookingService();
        GlobalVariablesClass.pickuplocations_Response = new PickupLocations_Response();
    }

    @Test
    public void splashThenMenuWhileOfficesLoadAndButtonsOpenBothActivities() {
        // setup() runs the create, start, resume and visible steps, so the layout and its views
        // exist before findViewById is called.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewFlipper flipper = (ViewFlipper) welcome.findViewById(R.id.welcome_ViewflipperGeneral);
        assertEquals(0, flipper.getDisplayedChild());

        // Child 1 shows only some time after setup, so this condition is waited for rather than
        // asserted at once.
        waitFor("the menu", () -> flipper.getDisplayedChild() == 1);
        // The office list fills separately from the flipper change, so it gets its own wait; the
        // test expects exactly five names, with this one first.
        waitFor("the pickup offices", () -> GlobalVariablesClass.pickuplocations_Response.getPickupLocationsNames().size() == 5);
        assertEquals("Airport, Malaga, Spain", GlobalVariablesClass.pickuplocations_Response.getPickupLocationsNames().get(0));

        welcome.findViewById(R.id.welcome_ButtonReservation).performClick();
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so the
        // later call after the second click sees only the management intent.
        Intent carHire = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), carHire.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, carHire).setup().get();
        // Building MainActivity from the captured intent checks that the intent is enough to
        // create it; the eight flipper children confirm its full layout was inflated.
        assertEquals(8, ((ViewFlipper) main.findViewById(R.id.viewFlipperGeneral)).getChildCount());

        welcome.findViewById(R.id.welcome_ButtonReservationManagement).performClick();
        Intent management = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ReservationManagementActivity.class.getName(), management.getComponent().getClassName());
        ReservationManagementActivity account = Robolectric.buildActivity(ReservationManagementActivity.class, management).setup().get();
        assertEquals(5, ((ViewFlipper) account.findViewById(R.id.management_ViewFlipperGeneral)).getChildCount());
    }

    @Test
    public void withoutNetworkTheErrorDialogClosesTheApp() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class);
        // The network is cleared on the controller's activity before setup() runs, so the activity
        // has no active network from its first lifecycle call.
        ConnectivityManager connectivity = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WelcomeActivity welcome = controller.setup().get();

        welcome.findViewById(R.id.welcome_ButtonReservation).performClick();
        waitFor("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(welcome.getString(R.string.error_NoConnection), shadowOf(dialog).getMessage().toString());
        // Null here means the click started no activity while the connection was missing.
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // isFinishing turns true once finish() has been called, so this confirms the positive
        // button closes the activity.
        waitFor("the app to close", welcome::isFinishing);
    }
}
