/*
 * End-to-end Robolectric tests of the last car-hire steps against the BookingService from
 * TestSupport. They cover a quote's payment options, filling the reservation form through its
 * pickers, booking with pay-on-arrival or with a card, a refused booking, and the order of the
 * form's validation errors. Each test opens MainActivity from the welcome screen, searches the
 * default quotes and picks a car by its name. The private helpers then use the form as a customer
 * would and wait on the looper for each screen. Results are checked on screen and in the requests
 * the service recorded.
 */
package zalronex.android.pepecar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalronex.android.pepecar.TestSupport.chooseBirthday;
import static zalronex.android.pepecar.TestSupport.errorDialogText;
import static zalronex.android.pepecar.TestSupport.menuItem;
import static zalronex.android.pepecar.TestSupport.openCarHire;
import static zalronex.android.pepecar.TestSupport.screen;
import static zalronex.android.pepecar.TestSupport.searchQuotes;
import static zalronex.android.pepecar.TestSupport.waitFor;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import bookingservice.BookingService;
import zalronex.android.pepecar.R;
import zalronex.android.pepecar.TestSupport;
import zalronex.android.pepecar.customAdapters.QuoteDisplay;

/** Car hire, screens 5 to 7: quote details, the reservation form and the booking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough for every payment row to be laid out

public class CarHireBookingTest {

    private MainActivity main;
    private BookingService service;

    @Before
    public void setUp() throws Exception {
        // The service is shared across tests, so the assertions below read the last reservation
        // and never a fixed index.
        service = TestSupport.bookingService();
        main = openCarHire();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void fill(int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
    }

    /** Taps the car in the quote list and waits for its payment options. */
    private ListView details(String car) {
        ListView quotes = searchQuotes(main);
        for (int i = 0; i < quotes.getAdapter().getCount(); i++) {
            // Every row with that name is clicked, since the loop does not stop at the first
            // match, so the car names are expected to be unique in the list.
            if (((QuoteDisplay) quotes.getAdapter().getItem(i)).carNameText.equals(car)) {
                quotes.performItemClick(null, i, 0);
            }
        }
        ListView payments = (ListView) main.findViewById(R.id.quotedetailsListviewPayments);
        ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.quotedetailsViewflipper);
        // The inner flipper and the payment list fill only after a request. Waiting until every
        // row has a child view lets getChildAt reach each row, which the tall screen set in Config
        // allows.
        waitFor("the payment options", () -> screen(main) == main.vfLAYOUT_QUOTEDETAILS && flipper.getDisplayedChild() == 1
                && payments.getAdapter() != null && payments.getChildCount() == payments.getAdapter().getCount());
        return payments;
    }

    /** Selects the payment row at that position and waits for the form and its countries. */
    private void select(ListView payments, int row) {
        // Uses the row's own select button, not an item click on the list.
        payments.getChildAt(row).findViewById(R.id.paymentoptionButtonSelect).performClick();
        AutoCompleteTextView countries = (AutoCompleteTextView) main.findViewById(R.id.reservationCountryText);
        // The form counts as ready only once its country field has an adapter.
        waitFor("the reservation form", () -> screen(main) == main.vfLAYOUT_RESERVATION && countries.getAdapter() != null);
    }

    private void birthday(int year, int month, int day) {
        chooseBirthday(main, R.id.reservationBirthday, year, month, day);
    }

    private void pick(int field, int which) {
        main.findViewById(field).performClick();
        waitFor("the choice list", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // which is the 0-based row in the order the dialog lists its items.
        dialog.getListView().performItemClick(null, which, 0);
        waitFor("the choice list to close", () -> !dialog.isShowing());
    }

    private void fillCustomer() {
        fill(R.id.reservationFirstNameText, "Ana");
        fill(R.id.reservationLasttNameText, "Garcia");
        fill(R.id.reservationEmailText, "ana@example.com");
        fill(R.id.reservationRepeatEmailText, "ana@example.com");
        fill(R.id.reservationPhoneText, "600123456");
        fill(R.id.reservationCountryText, "spain");
        // Month 5 is June, because the picker's months are 0-based.
        birthday(1985, 5, 20);
        ((CheckBox) main.findViewById(R.id.reservationCheckboxAcceptTerms)).setChecked(true);
    }

    private void fillCard() {
        fill(R.id.reservationPassport, "X1234567");
        fill(R.id.reservationCardHolder, "Ana Garcia");
        fill(R.id.reservationCardNumber, "4111111111111111");
        fill(R.id.reservationCardCVN, "123");
        // Rows are chosen by index; a later test expects row 5 of the months to read 06 and row 3
        // of the years to give the expiry year it checks.
        pick(R.id.reservationCreditCardType, 0);
        pick(R.id.reservationCardExpiresMonth, 5);
        pick(R.id.reservationCardExpiresYear, 3);
    }

    private void confirm() {
        main.findViewById(R.id.reservationButtonConfirm).performClick();
        // Waiting for the final screen covers both a successful booking and a refusal.
        waitFor("the final screen", () -> screen(main) == main.vfLAYOUT_FINALSTEP);
    }

    @Test
    public void detailsListOnePriceRowPerPaymentOption() {
        ListView payments = details("Fiat 500");
        assertEquals("Fiat 500", text(main.findViewById(R.id.viewFlipperGeneral), R.id.quotedetailsTextviewInfoCarnameText));
        for (int icon : new int[]{R.id.quotedetailsImageDoor, R.id.quotedetailsImagePax, R.id.quotedetailsImageAC, R.id.quotedetailsImageTransmition}) {
            assertNotNull(((ImageView) main.findViewById(icon)).getDrawable());
        }
        // 3 days of 25 EUR paid at the Malaga desk, 81 USD online; partial payment is 20 per cent.
        View ppm = payments.getChildAt(0);
        assertEquals(main.getString(R.string.text_EnsureReservationNow), text(ppm, R.id.paymentoptionTopText));
        // The partial payment is 20 per cent of 81 USD, which is 16.2. The rest is 80 per cent of
        // 75 EUR, which is 60 EUR, or 64.8 USD at the same rate of 81 / 75 = 1.08.
        assertEquals("16.2$", text(ppm, R.id.paymentoptionPriceText));
        assertEquals("Pay 60.0€ on arrival", text(ppm, R.id.paymentoptionOtherPriceText));
        assertEquals("aprox 64.8$on arrival", text(ppm, R.id.paymentoptionAproxOtherPriceText));
        View fpm = payments.getChildAt(1);
        assertEquals(main.getString(R.string.text_PayOnlineNow), text(fpm, R.id.paymentoptionTopText));
        assertEquals("81.0$", text(fpm, R.id.paymentoptionPriceText));
        // A row that is paid fully online has no second approximate price.
        assertEquals(View.GONE, fpm.findViewById(R.id.paymentoptionAproxPriceText).getVisibility());
        View poa = payments.getChildAt(2);
        assertEquals(main.getString(R.string.paymentoptionPOA), text(poa, R.id.paymentoptionTopText));
        assertEquals("75.0€", text(poa, R.id.paymentoptionPriceText));
        assertEquals("aprox 81.0$", text(poa, R.id.paymentoptionAproxPriceText));

        // Back on the details screen returns to the quotes list instead of leaving the activity.
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(main.vfLAYOUT_CARQUOTES, screen(main));
    }

    @Test
    public void theFormShowsTheOptionsPricesAndItsPickersFillTheFields() {
        select(details("Fiat 500"), 1);
        CheckBox insurance = (CheckBox) main.findViewById(R.id.reservationCheckBoxCancellationInsurance);
        assertEquals(View.VISIBLE, insurance.getVisibility());
        // Cancellation insurance starts checked for this option, so the first price shown includes
        // it.
        assertTrue(insurance.isChecked());
        // 81 USD plus 3 days of cancellation insurance at 2.5 EUR (8.1 USD).
        assertEquals("89.1$", text(main.findViewById(R.id.viewFlipperGeneral), R.id.reservationPriceText));
        // Unchecking removes 8.1 USD: 3 days at 2.5 EUR make 7.5 EUR, and 7.5 × 1.08 = 8.1.
        insurance.performClick();
        assertEquals("81.0$", text(main.findViewById(R.id.viewFlipperGeneral), R.id.reservationPriceText));
        assertEquals(View.VISIBLE, main.findViewById(R.id.reservationCreditCardDetailsLayout).getVisibility());

        TextView terms = (TextView) main.findViewById(R.id.reservatioinTermsTextView);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        waitFor("the conditions", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The conditions are read as the dialog's message, and the later section is checked to
        // start on a new line.
        String conditions = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(conditions.startsWith("The driver must be at least 21"));
        assertTrue(conditions.contains("\nCancellation protection refunds"));
        ShadowDialog.getLatestDialog().dismiss();

        birthday(1985, 5, 20);
        assertEquals("20/06/1985", text(main.findViewById(R.id.viewFlipperGeneral), R.id.reservationBirthday));
        // The label shows day/month/year while the value for the service is year-month-day, both
        // taken from the same MyDate.
        assertEquals("1985-06-20", main.reservationBirthdayDate.getDateForService());
        fillCard();
        assertEquals("VISA", main.reservationEdittextCreditCardType.getText().toString());
        assertEquals("06", main.reservationEdittextExpiresMonth.getText().toString());
        assertEquals("2029", main.reservationEdittextExpiresYear.getText().toString());

        ToggleButton none = (ToggleButton) main.findViewById(R.id.reservationBS0to2_0);
        ToggleButton one = (ToggleButton) main.findViewById(R.id.reservationBS0to2_1);
        // The baby-seat toggles of one age group act like radio buttons, and a second tap on the
        // chosen count falls back to zero.
        one.performClick();
        assertTrue(one.isChecked() && !none.isChecked());
        one.performClick();
        assertTrue(none.isChecked() && !one.isChecked());

        AutoCompleteTextView countries = (AutoCompleteTextView) main.findViewById(R.id.reservationCountryText);
        assertEquals("Spain", countries.getAdapter().getItem(0));

        TextView flight = (TextView) main.findViewById(R.id.reservationFlightText);
        // The flight field holds its label as real text, clears it when focused and gets it back
        // when it loses focus while empty.
        flight.requestFocus();
        assertEquals("", flight.getText().toString());
        countries.requestFocus();
        assertEquals(main.getString(R.string.reservation_FlightNumber), flight.getText().toString());
    }

    @Test
    public void aPayOnArrivalBookingEndsOnTheReservationNumberAndVoucher() {
        select(details("Seat Leon"), 0);
        // Pay-on-arrival needs no card, so the card section is hidden and fillCard is not called.
        assertEquals(View.GONE, main.findViewById(R.id.reservationCreditCardDetailsLayout).getVisibility());
        fillCustomer();
        confirm();

        // The last recorded reservation belongs to this test, because the shared service keeps the
        // earlier ones.
        BookingService.Reservation booked = service.reservations.get(service.reservations.size() - 1);
        assertEquals("POA", booked.request.get("selectedpaymentoption"));
        assertEquals("1985-06-20", booked.birthday);
        // The untouched flight field is sent empty, not with its label text.
        assertEquals("", booked.request.get("flighthotelinfo"));
        View finalStep = main.findViewById(R.id.viewFlipperGeneral);
        assertEquals(main.getString(R.string.reservation_Succesful), text(finalStep, R.id.finalstepTextviewMessage));
        assertEquals(booked.id, text(finalStep, R.id.finalstepReservationNumberText));
        // A successful booking hides the call button that the refusal test expects to see.
        assertEquals(View.GONE, main.findViewById(R.id.finalstepCallButton).getVisibility());
        WebView voucher = (WebView) main.findViewById(R.id.finalstepImagePDF);
        assertEquals(View.VISIBLE, voucher.getVisibility());
        // The voucher URL carries the reservation id, the URL-encoded email and the birthday in
        // the service's format.
        assertTrue(shadowOf(voucher).getLastLoadedUrl().contains("idreservation=" + booked.id + "&email=ana%40example.com&birthdate=1985-06-20"));

        // On the final screen the next action closes the activity.
        main.onOptionsItemSelected(menuItem(R.id.action_bar_next));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aCardBookingSendsTheCardAndTheChosenInsurance() {
        select(details("Fiat 500"), 1);
        fillCustomer();
        fillCard();
        ((ToggleButton) main.findViewById(R.id.reservationBS2to5_1)).performClick();
        // One seat for ages two to five is chosen before confirming and is sent as 1.
        confirm();

        BookingService.Reservation booked = service.reservations.get(service.reservations.size() - 1);
        assertEquals(booked.id, text(main.findViewById(R.id.viewFlipperGeneral), R.id.finalstepReservationNumberText));
        assertEquals("FPM", booked.request.get("selectedpaymentoption"));
        assertEquals("4111111111111111", booked.request.get("cardnumber"));
        assertEquals("VISA", booked.request.get("cardtype"));
        assertEquals("2029", booked.request.get("cardyearexpires"));
        assertEquals("true", booked.request.get("cancellationinsurance"));
        assertEquals("1", booked.request.get("babyseats2to5years"));
        assertEquals("ES", booked.request.get("countrycode"));
        // No log message may contain the passport number or the email.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("X1234567") || log.msg.contains("ana@example.com")));
    }

    @Test
    public void aRefusedBookingShowsTheServiceMessageAndTheCallButton() {
        select(details("Seat Leon"), 0);
        fillCustomer();
        // With the service's quotes emptied, the booking refers to an unknown quote, so the
        // service refuses it and its own message is shown.
        service.quotes.clear();
        confirm();

        View finalStep = main.findViewById(R.id.viewFlipperGeneral);
        assertEquals(main.getString(R.string.reservation_Failed), text(finalStep, R.id.finalstepTextviewMessage));
        assertEquals("The quote does not exist or has expired", text(finalStep, R.id.finalstepSentEmailText));
        assertEquals(View.GONE, main.findViewById(R.id.finalstepReservationNumberLayout).getVisibility());
        View call = main.findViewById(R.id.finalstepCallButton);
        assertEquals(View.VISIBLE, call.getVisibility());
        call.performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The call button dials straight away with ACTION_CALL instead of only opening the dialer.
        assertEquals("tel:555010000", dial.getDataString());
    }

    @Test
    public void theFormIsValidatedFieldByFieldInOrder() {
        select(details("Fiat 500"), 1);
        // Each step gives the expected error, the field that fixes it and a valid value for that
        // field; the list must follow the order in which the form checks its fields.
        List<Object[]> steps = List.of(
                new Object[]{R.string.reservation_error_IntroduceName, R.id.reservationFirstNameText, "Ana"},
                new Object[]{R.string.reservation_error_IntroduceLastName, R.id.reservationLasttNameText, "Garcia"},
                new Object[]{R.string.reservation_error_Email, R.id.reservationEmailText, "ana@example.com"},
                new Object[]{R.string.reservation_error_EmailMatch, R.id.reservationRepeatEmailText, "ana@example.com"},
                new Object[]{R.string.reservation_error_Phone, R.id.reservationPhoneText, "6001234567"},
                new Object[]{R.string.reservation_error_Country, R.id.reservationCountryText, "spain"});
        // Wrong values are filled in first, so each later check has a fault to report: an
        // incomplete email, a repeat that differs only in letter case (so the match check is
        // case-sensitive), a phone number with a letter and an unknown country.
        fill(R.id.reservationEmailText, "ana@");
        fill(R.id.reservationRepeatEmailText, "ANA@example.com");
        fill(R.id.reservationPhoneText, "60012345A");
        fill(R.id.reservationCountryText, "Atlantis");
        for (Object[] step : steps) {
            main.findViewById(R.id.reservationButtonConfirm).performClick();
            assertEquals(main.getString((Integer) step[0]), errorDialogText());
            // The valid value is filled only after the error is read, so the next click gets past
            // this check and reaches the next one.
            fill((Integer) step[1], (String) step[2]);
        }
        main.findViewById(R.id.reservationButtonConfirm).performClick();
        assertEquals(main.getString(R.string.reservation_error_Birthday), errorDialogText());
        // The first day of one year is refused and the last day of the year before is accepted, so
        // the age limit falls between those two days.
        birthday(1993, 0, 1);
        main.findViewById(R.id.reservationButtonConfirm).performClick();
        assertEquals(main.getString(R.string.reservation_error_Birthday), errorDialogText());
        birthday(1992, 11, 31);
        main.findViewById(R.id.reservationButtonConfirm).performClick();
        assertEquals(main.getString(R.string.reservation_error_Terms), errorDialogText());
        ((CheckBox) main.findViewById(R.id.reservationCheckboxAcceptTerms)).setChecked(true);

        // Passport comes first. Then a 15-digit card number is refused and 16 digits are accepted,
        // and a 4-digit CVN is refused and 3 digits are accepted.
        List<Object[]> card = List.of(
                new Object[]{R.string.reservation_error_Passport, R.id.reservationPassport, "X1234567"},
                new Object[]{R.string.reservation_error_CardNumber, R.id.reservationCardNumber, "411111111111111"},
                new Object[]{R.string.reservation_error_CardNumber, R.id.reservationCardNumber, "4111111111111111"},
                new Object[]{R.string.reservation_error_CardCVN, R.id.reservationCardCVN, "1234"},
                new Object[]{R.string.reservation_error_CardCVN, R.id.reservationCardCVN, "123"});
        for (Object[] step : card) {
            main.findViewById(R.id.reservationButtonConfirm).performClick();
            assertEquals(main.getString((Integer) step[0]), errorDialogText());
            fill((Integer) step[1], (String) step[2]);
        }
        main.findViewById(R.id.reservationButtonConfirm).performClick();
        assertEquals(main.getString(R.string.reservation_error_CardType), errorDialogText());
        // The type and the expiry month are picked but the expiry year is left empty, so the
        // expiration check fails next.
        pick(R.id.reservationCreditCardType, 1);
        pick(R.id.reservationCardExpiresMonth, 0);
        main.findViewById(R.id.reservationButtonConfirm).performClick();
        assertEquals(main.getString(R.string.reservation_error_CardExpiration), errorDialogText());
        assertEquals(main.vfLAYOUT_RESERVATION, screen(main));
        // None of the refused attempts reached the service as a reservation.
        assertTrue(service.reservations.stream().noneMatch(r -> "ana@example.com".equals(r.email) && r.birthday.equals("1992-12-31")));
    }
}
