/*
 * A single Robolectric test that serves as a manual launcher. It starts the BookingService, opens
 * WelcomeActivity, and waits for two things: that the flipper shows its menu child and that the
 * pickup offices have arrived. It then prints the menu buttons' labels, which logo the menu shows
 * and every office name. It asserts nothing; it fails only when one of the waits runs past its
 * time limit.
 */
package zalronex.android.pepecar;

import static zalronex.android.pepecar.TestSupport.waitFor;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zalronex.android.pepecar.activities.WelcomeActivity;
import zalronex.android.pepecar.utils.GlobalVariablesClass;

/**
 * The README's start command (left out of the test run): starts the booking-service stand-in,
 * opens WelcomeActivity in Robolectric against it, steps past the splash and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Booking service stand-in at " + TestSupport.bookingService().url());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewFlipper flipper = (ViewFlipper) welcome.findViewById(R.id.welcome_ViewflipperGeneral);
        // Child 0 of the flipper is the splash and child 1 is the menu; waitFor keeps the main
        // looper running so the splash can end.
        waitFor("the menu", () -> flipper.getDisplayedChild() == 1);
        waitFor("the pickup offices", () -> !GlobalVariablesClass.pickuplocations_Response.getPickupLocationsNames().isEmpty());

        System.out.println("WelcomeActivity shows its menu:");
        System.out.println("  [" + ((Button) welcome.findViewById(R.id.welcome_ButtonReservation)).getText() + "]");
        System.out.println("  [" + ((Button) welcome.findViewById(R.id.welcome_ButtonReservationManagement)).getText() + "]");
        ImageView logo = (ImageView) welcome.findViewById(R.id.welcome_presentationMenuLogo);
        // The comparison is by reference: only the very drawable object stored in
        // GlobalVariablesClass counts as served, and any other one counts as the layout's default.
        System.out.println("  menu image: " + (logo.getDrawable() == GlobalVariablesClass.initialMenuImage
                ? "served by the stand-in" : "the layout's own logo"));
        System.out.println("Pickup offices from the service:");
        for (String office : GlobalVariablesClass.pickuplocations_Response.getPickupLocationsNames()) {
            System.out.println("  " + office);
        }
    }
}
