/*
 * Drives ReservationManagementActivity, opened from the welcome screen, through its outer
 * ViewFlipper pages. Page 0 is the search form, 2 the reservation list, 3 a detail page whose
 * inner flipper shows voucher (0) or invoice (2), and 4 the cancellation outcome. setUp books two
 * reservations straight through ServiceCommunication under a fresh random email, one 10 to 6 days
 * past and one 20 to 24 days ahead. Each test therefore finds exactly those two rows, past first.
 * findReservations fills the form and waits for both rows, and cancel walks a row through the
 * cancellation page. The tests read BookingService's stored reservations to check what reached the
 * service.
 */
package zalronex.android.pepecar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalronex.android.pepecar.TestSupport.chooseBirthday;
import static zalronex.android.pepecar.TestSupport.errorDialogText;
import static zalronex.android.pepecar.TestSupport.menuItem;
import static zalronex.android.pepecar.TestSupport.openFromWelcome;
import static zalronex.android.pepecar.TestSupport.waitFor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import bookingservice.BookingService;
import zalronex.android.pepecar.R;
import zalronex.android.pepecar.TestSupport;
import zalronex.android.pepecar.classesDeclaration.QuoteClasses.CarQuotesList_Response;
import zalronex.android.pepecar.classesDeclaration.QuoteClasses.Quote;
import zalronex.android.pepecar.utils.ServiceCommunication;

/** Finding a customer's reservations, their voucher, cancellation and invoice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough for every reservation row to be laid out
public class ReservationManagementTest {

    /**
     * Created anew for each test from the welcome button.
     */
    private ReservationManagementActivity account;
    private BookingService service;
    /**
     * Random per test, so reservations booked by earlier tests never show in this test's list.
     */
    private String email;
    /**
     * Reservation numbers returned by book, compared with what the rows and pages display.
     */
    private String pastReservation;
    private String futureReservation;

    @Before
    public void setUp() throws Exception {
        service = TestSupport.bookingService();
        account = openFromWelcome(R.id.welcome_ButtonReservationManagement, ReservationManagementActivity.class);
        email = "ana+" + UUID.randomUUID() + "@example.com";
        // The list tests expect the past booking as row 0 and the coming one as row 1.
        pastReservation = book(-10, -6);
        futureReservation = book(20, 24);
    }

    /** Books the Seat Leon at Malaga airport, paid on arrival, through the app's service client. */
    private String book(int pickupInDays, int dropoffInDays) throws Exception {
        // The quoted '%2F' prints an already percent-encoded slash between fields, the form the
        // client is given here; "10%3A00" is likewise an encoded 10:00.
        SimpleDateFormat format = new SimpleDateFormat("dd'%2F'MM'%2F'yyyy");
        Calendar pickup = Calendar.getInstance();
        // Offsets count from now, so negative values put the rental in the past.
        pickup.add(Calendar.DAY_OF_MONTH, pickupInDays);
        Calendar dropoff = Calendar.getInstance();
        dropoff.add(Calendar.DAY_OF_MONTH, dropoffInDays);
        ServiceCommunication client = new ServiceCommunication();
        CarQuotesList_Response quotes = new CarQuotesList_Response();
        quotes.processServiceResponse(client.askCarQuotesList("en", "101", "101", format.format(pickup.getTime()), "10%3A00",
                format.format(dropoff.getTime()), "10%3A00", "EUR"));
        // Relies on the service listing the Seat Leon third.
        Quote leon = quotes.getCarQuotesList().get(2);
        // The birthdate 1985-06-20 is what birthday(1985, 5, 20) enters, since that month is
        // zero-based.
        List<String> answer = client.makeReservation(leon.getIdquote(), "Ana", "en", "Garcia", "1985-06-20", "ES", "", email,
                "600123456", "", "0", "0", "0", "POA", "", "", "", "", "", "", "false", "false", leon.getIdquoteslist());
        // Element 0 is "true" on success and element 1 the new reservation number.
        assertEquals("true", answer.get(0));
        return answer.get(1);
    }

    private int page() {
        return ((ViewFlipper) account.findViewById(R.id.management_ViewFlipperGeneral)).getDisplayedChild();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Month is zero-based: (1985, 5, 21) shows as "21/06/1985".
     */
    private void birthday(int year, int month, int day) {
        chooseBirthday(account, R.id.management_initial_ButtonBirthday, year, month, day);
    }

    /** Finds the customer's reservations and returns the row of each, [past, future]. */
    private View[] findReservations() {
        ((EditText) account.findViewById(R.id.management_initial_EditextEmail)).setText(email);
        birthday(1985, 5, 20);
        account.findViewById(R.id.management_initial_ButtonGetReservations).performClick();
        ListView list = (ListView) account.findViewById(R.id.management_reservations_ListviewReservations);
        // getChildAt needs both rows laid out; the tall h2000dp screen makes room for them.
        waitFor("the reservations", () -> page() == 2 && list.getAdapter() != null && list.getChildCount() == 2);
        return new View[]{list.getChildAt(0), list.getChildAt(1)};
    }

    private void cancel(View row) {
        row.findViewById(R.id.reservation_info_list_item_ButtonCancelReservation).performClick();
        waitFor("the cancellation page", () -> page() == 3);
        ((EditText) account.findViewById(R.id.management_final_cancelation_EdittextReason)).setText("Change of plans & dates");
        account.findViewById(R.id.management_final_cancelation_ButtonCancelReservation).performClick();
        // Page 4 shows whether cancelling succeeded or not; callers read its message.
        waitFor("the outcome page", () -> page() == 4);
    }

    @Test
    public void reservationsAreFoundByEmailAndBirthday() {
        // Searching with an empty form fails on the email first.
        account.findViewById(R.id.management_initial_ButtonGetReservations).performClick();
        assertEquals(account.getString(R.string.reservation_error_Email), errorDialogText());
        ((EditText) account.findViewById(R.id.management_initial_EditextEmail)).setText(email);
        // The Next menu item validates like the button and now fails on the missing birthday.
        account.onOptionsItemSelected(menuItem(R.id.reservation_management_action_bar_next));
        assertEquals(account.getString(R.string.reservation_error_Birthday), errorDialogText());

        // One day off the booked birthday finds nothing and returns to page 0.
        birthday(1985, 5, 21);
        assertEquals("21/06/1985", text(account.findViewById(R.id.management_ViewFlipperGeneral), R.id.management_initial_ButtonBirthday));
        account.findViewById(R.id.management_initial_ButtonGetReservations).performClick();
        assertEquals(account.getString(R.string.text_NoReservationsRetrieved), errorDialogText());
        waitFor("the first page", () -> page() == 0);

        View[] rows = findReservations();
        View page = account.findViewById(R.id.management_ViewFlipperGeneral);
        assertEquals(email, text(page, R.id.management_reservations_TextViewEmail));
        assertEquals("20/06/1985", text(page, R.id.management_reservations_TextViewBirthday));
        assertEquals(pastReservation, text(rows[0], R.id.reservation_info_list_item_TextViewReservationNumber));
        assertTrue(text(rows[0], R.id.reservation_info_list_item_TextViewPickup).startsWith("Airport, Malaga, Spain\n"));
        assertEquals("OK", text(rows[0], R.id.reservation_info_list_item_TextViewState));
        // A past reservation offers an invoice but no cancellation; a coming one has a voucher and
        // no invoice.
        assertEquals(View.VISIBLE, rows[0].findViewById(R.id.reservation_info_list_item_ButtonGetInvoice).getVisibility());
        assertEquals(View.GONE, rows[0].findViewById(R.id.reservation_info_list_item_ButtonCancelReservation).getVisibility());
        assertEquals(View.GONE, rows[1].findViewById(R.id.reservation_info_list_item_ButtonGetInvoice).getVisibility());
        assertEquals(View.VISIBLE, rows[1].findViewById(R.id.reservation_info_list_item_ButtonVoucher).getVisibility());

        account.onOptionsItemSelected(menuItem(R.id.reservation_management_action_bar_previous));
        waitFor("the first page", () -> page() == 0);
        // Back on the first page finishes the activity.
        account.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(account.isFinishing());
    }

    @Test
    public void aSearchThatCannotReachTheServiceSaysSoAndReturnsToTheFirstPage() throws Exception {
        ((EditText) account.findViewById(R.id.management_initial_EditextEmail)).setText(email);
        birthday(1985, 5, 20);
        // Clears recorded dialogs so the latest one belongs to this search.
        ShadowDialog.reset();
        // The click and the error check run while the service is stopped.
        TestSupport.withServiceStopped(() -> {
            account.findViewById(R.id.management_initial_ButtonGetReservations).performClick();
            waitFor("the answer", () -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
            assertEquals(account.getString(R.string.error_NoConnection), errorDialogText());
        });
        waitFor("the first page", () -> page() == 0);
    }

    @Test
    public void theVoucherOfAComingReservationIsShown() {
        View[] rows = findReservations();
        rows[1].findViewById(R.id.reservation_info_list_item_ButtonVoucher).performClick();
        waitFor("the voucher", () -> page() == 3);
        // Inner child 0 is the voucher view.
        assertEquals(0, ((ViewFlipper) account.findViewById(R.id.management_final_viewFlipper)).getDisplayedChild());
        assertEquals(futureReservation, text(account.findViewById(R.id.management_ViewFlipperGeneral), R.id.management_final_TextViewReservationNumber));
        WebView voucher = (WebView) account.findViewById(R.id.management_final_voucherWebView);
        // The voucher is loaded with the reservation, email and ISO birthdate as query values, the
        // email encoded, + as %2B and @ as %40.
        assertTrue(shadowOf(voucher).getLastLoadedUrl().contains("?idreservation=" + futureReservation + "&email=" + email.replace("+", "%2B").replace("@", "%40") + "&birthdate=1985-06-20"));

        // Back from the voucher returns to the list, and the same button opens it again.
        account.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        waitFor("the list", () -> page() == 2);
        rows[1].findViewById(R.id.reservation_info_list_item_ButtonVoucher).performClick();
        waitFor("the voucher", () -> page() == 3);
        // Next on the voucher page finishes the activity.
        account.onOptionsItemSelected(menuItem(R.id.reservation_management_action_bar_next));
        waitFor("the activity to close", account::isFinishing);
    }

    @Test
    public void aCancelledReservationIsCancelledOnTheServiceAndCannotBeCancelledTwice() {
        cancel(findReservations()[1]);
        View page = account.findViewById(R.id.management_ViewFlipperGeneral);
        assertEquals(account.getString(R.string.text_CancelationSucessful), text(page, R.id.management_infofinal_TextViewMessage));
        // A successful cancellation says an email was sent and hides the call button.
        assertEquals(View.VISIBLE, account.findViewById(R.id.management_infofinal_TextViewEmailSent).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.management_infofinal_ButtonCall).getVisibility());
        BookingService.Reservation cancelled = service.reservations.stream().filter(r -> r.id.equals(futureReservation)).findFirst().get();
        assertTrue(cancelled.cancelled);
        assertEquals("Change of plans & dates", cancelled.cancellationReason);

        // Back returns to the form, which still holds email and birthday, so the search runs
        // without re-entering them.
        account.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        account.findViewById(R.id.management_initial_ButtonGetReservations).performClick();
        ListView list = (ListView) account.findViewById(R.id.management_reservations_ListviewReservations);
        waitFor("the reservations", () -> page() == 2 && list.getChildCount() == 2);
        // A cancelled reservation shows the state "NO OK" but still offers cancellation.
        assertEquals("NO OK", text(list.getChildAt(1), R.id.reservation_info_list_item_TextViewState));
        cancel(list.getChildAt(1));
        // Cancelling it again reports an incomplete cancellation and offers the call button
        // instead.
        assertEquals(account.getString(R.string.text_CancelationIncomplete), text(page, R.id.management_infofinal_TextViewMessage));
        assertEquals(View.VISIBLE, account.findViewById(R.id.management_infofinal_ButtonCall).getVisibility());
    }

    @Test
    public void theInvoiceOfAPastReservationIsAskedForByPhone() {
        findReservations()[0].findViewById(R.id.reservation_info_list_item_ButtonGetInvoice).performClick();
        waitFor("the invoice page", () -> page() == 3);
        // Inner child 2 is the invoice view.
        assertEquals(2, ((ViewFlipper) account.findViewById(R.id.management_final_viewFlipper)).getDisplayedChild());
        assertEquals(pastReservation, text(account.findViewById(R.id.management_ViewFlipperGeneral), R.id.management_final_TextViewReservationNumber));

        account.findViewById(R.id.management_final_invoice_ButtonCall).performClick();
        // The call button starts an ACTION_CALL intent, recorded by the shadow instead of
        // dialling.
        Intent call = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:900000000", call.getDataString());
    }
}
