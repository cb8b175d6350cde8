package zalronex.android.pepecar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import bookingservice.BookingService;

/** Starts the booking-service stand-in and waits for the app's background work. */
public final class TestSupport {

    private static BookingService service;

    private TestSupport() {
    }

    /** The stand-in, started once and named in the app's service settings. */
    public static BookingService bookingService() throws IOException {
        if (service == null) {
            service = new BookingService(0);
            System.setProperty("pepecar.service.url", service.url());
            System.setProperty("pepecar.soap.url", service.url() + "AffService.svc");
        }
        return service;
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
