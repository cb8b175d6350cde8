/*
 * Drives MainActivity through the car hire search under Robolectric. The flow runs from choosing
 * offices, through dates and times, to the quote list and its filter drawer. Each test moves
 * between ViewFlipper screens using menu items, back key events and clicks. It checks screen(),
 * error dialogs and toasts. Work that finishes later, such as filled adapters, shown dialogs or
 * answered searches, is awaited with waitFor polling a condition rather than asserted at once. The
 * date and time fragments, currency, deviceID and pickup locations are static fields of
 * GlobalVariablesClass and outlive a test. The quote test therefore resets deviceID when done,
 * while the filter test leaves currency at GBP.
 */
package zalronex.android.pepecar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static zalronex.android.pepecar.TestSupport.closeDateDialog;
import static zalronex.android.pepecar.TestSupport.errorDialogText;
import static zalronex.android.pepecar.TestSupport.menuItem;
import static zalronex.android.pepecar.TestSupport.openCarHire;
import static zalronex.android.pepecar.TestSupport.waitFor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import bookingservice.BookingService;
import zalronex.android.pepecar.R;
import zalronex.android.pepecar.TestSupport;
import zalronex.android.pepecar.classesDeclaration.CustomClasses.MyDate;
import zalronex.android.pepecar.customAdapters.QuoteDisplay;
import zalronex.android.pepecar.customControls.CustomDatePickerFragment;
import zalronex.android.pepecar.utils.GlobalVariablesClass;

/** Car hire, screens 0 to 4: offices, dates and times, the quote list and its filters. */
@RunWith(RobolectricTestRunner.class)
public class CarHireSearchTest {

    /**
     * Replaced before every test by setUp, so the shown screen never carries over between tests,
     * unlike the static GlobalVariablesClass fields.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = openCarHire();
    }

    /**
     * Compared against the activity's vfLAYOUT_* constants to tell which step of the flow is
     * showing.
     */
    private int screen() {
        return TestSupport.screen(main);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, which fails the test at that line.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Copies the adapter's items in position order so a whole list can be checked with one
     * assertEquals against List.of; an empty adapter yields an empty list.
     */
    private static List<Object> items(ListAdapter adapter) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    private AutoCompleteTextView pickupField() {
        AutoCompleteTextView field = (AutoCompleteTextView) main.findViewById(R.id.pickuplocationsAutocompleteField);
        // The office adapter is attached later than the activity opens; callers use getAdapter()
        // right after this returns, which would be null before then.
        waitFor("the office adapter", () -> field.getAdapter() != null);
        return field;
    }

    private void next() {
        // Calls the options handler directly with a stub item instead of tapping a rendered action
        // bar.
        main.onOptionsItemSelected(menuItem(R.id.action_bar_next));
    }

    /**
     * Only the hours change; minutes stay as the pickers hold them, so setTimes(10, 11) means one
     * hour apart on the same dates.
     */
    private void setTimes(int pickupHour, int dropoffHour) {
        main.findViewById(R.id.datetimeButtonTimes).performClick();
        // The dialog belongs to the shared fragment in GlobalVariablesClass and may appear after
        // performClick returns.
        waitFor("the time dialog", () -> GlobalVariablesClass.datetimeFragmentTimes.getDialog() != null
                && GlobalVariablesClass.datetimeFragmentTimes.getDialog().isShowing());
        AlertDialog dialog = (AlertDialog) GlobalVariablesClass.datetimeFragmentTimes.getDialog();
        ((TimePicker) dialog.findViewById(R.id.timePickerPickup)).setCurrentHour(pickupHour);
        ((TimePicker) dialog.findViewById(R.id.timePickerDropoff)).setCurrentHour(dropoffHour);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for removal matters: otherwise the next setTimes would see the old dialog as
        // non-null and set hours on a closing one.
        waitFor("the time dialog to close", () -> !GlobalVariablesClass.datetimeFragmentTimes.isAdded());
    }

    /**
     * Builds a fresh row with a null convertView, so the value does not depend on which rows the
     * ListView has laid out.
     */
    private String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void pickupOfficeIsFilteredAsTypedAndSearchTakesExactPartialOrNoMatch() {
        AutoCompleteTextView field = pickupField();
        field.setText("airport");
        // "airport" matches regardless of case and not only at the start, which is why Gatwick
        // Airport is among the three; filtering finishes later, hence the wait.
        waitFor("the filtered offices", () -> field.getAdapter().getCount() == 3);
        assertEquals(List.of("Airport, Malaga, Spain", "Airport, Madrid, Spain", "Gatwick Airport, London, United Kingdom"),
                items(field.getAdapter()));

        field.setText("Nowhere");
        // The search action with a name matching no office raises an error dialog rather than a
        // list.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(main.getString(R.string.error_NotExistingLocation), errorDialogText());

        field.setText("madrid");
        // A partial match ("madrid") shows the candidate list and the textViewMaybe hint instead
        // of an error.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView matches = (ListView) main.findViewById(R.id.pickuplocationsListviewLocationselector);
        waitFor("the partial matches", () -> matches.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.textViewMaybe).getVisibility());
        assertEquals(List.of("Airport, Madrid, Spain"), items(matches.getAdapter()));

        // With the same-office box left as it starts, picking the pickup also fills drop-off, as
        // the next two assertions show.
        matches.performItemClick(null, 0, 0);
        waitFor("the date screen", () -> screen() == main.vfLAYOUT_DATETIME);
        assertEquals("Airport, Madrid, Spain", text(R.id.datetimeTextviewInfopickuplocation));
        assertEquals("Airport, Madrid, Spain", text(R.id.datetimeTextviewInfodropofflocation));
        // Reaching the date screen opens the date dialog by itself; closeDateDialog dismisses it
        // before the next step.
        assertTrue(GlobalVariablesClass.datetimeFragmentDates.isAdded());
        closeDateDialog();

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.vfLAYOUT_PICKUP, screen());
        // An exact full office name lets Next skip the candidate list.
        field.setText("Airport, Malaga, Spain");
        next();
        waitFor("the date screen", () -> screen() == main.vfLAYOUT_DATETIME);
        assertEquals("Airport, Malaga, Spain", text(R.id.datetimeTextviewInfopickuplocation));
        closeDateDialog();

        // Home on this screen finishes the activity rather than stepping back.
        main.onOptionsItemSelected(menuItem(android.R.id.home));
        assertTrue(main.isFinishing());
    }

    @Test
    public void dropoffOfficesComeFromTheServiceAndNextNeedsAnExactName() {
        ((CheckBox) main.findViewById(R.id.pickuplocationsCheckboxSame)).setChecked(false);
        pickupField().setText("Airport, Malaga, Spain");
        next();
        waitFor("the drop-off screen", () -> screen() == main.vfLAYOUT_DROPOFF);
        ListView offices = (ListView) main.findViewById(R.id.dropoffListviewLocationselector);
        waitFor("the drop-off offices", () -> offices.getVisibility() == View.VISIBLE && offices.getAdapter() != null);
        // The drop-off list is the service's answer in its order, not a filter of the pickup list.
        assertEquals(List.of("Airport, Malaga, Spain", "Maria Zambrano station, Malaga, Spain", "Airport, Madrid, Spain"),
                items(offices.getAdapter()));

        ((AutoCompleteTextView) main.findViewById(R.id.dropofflocationsAutocompleteField)).setText("madrid");
        waitFor("the filtered drop-off offices", () -> offices.getAdapter().getCount() == 1);
        // The filtered list holds one office, but the typed text "madrid" is not an exact name, so
        // Next refuses with an error.
        next();
        assertEquals(main.getString(R.string.error_SelectLocation_ListBelow), errorDialogText());

        // Position 0 of the filtered list is the Madrid office.
        offices.performItemClick(null, 0, 0);
        waitFor("the date screen", () -> screen() == main.vfLAYOUT_DATETIME);
        assertEquals("Airport, Malaga, Spain", text(R.id.datetimeTextviewInfopickuplocation));
        assertEquals("Airport, Madrid, Spain", text(R.id.datetimeTextviewInfodropofflocation));
        assertTrue(GlobalVariablesClass.datetimeFragmentDates.isAdded());

        main.onOptionsItemSelected(menuItem(R.id.action_bar_previous));
        assertEquals(main.vfLAYOUT_DROPOFF, screen());
    }

    @Test
    public void datesFromTheCalendarAndHalfHourTimesAreCheckedBeforeTheSearch() {
        // Before any dates are chosen the quote button only shows a toast.
        main.findViewById(R.id.datetimeButtonGetquotes).performClick();
        assertEquals(main.getString(R.string.error_SelectPickupDropoffDates), ShadowToast.getTextOfLatestToast());
        pickupField().setText("Airport, Malaga, Spain");
        next();
        CustomDatePickerFragment dates = (CustomDatePickerFragment) GlobalVariablesClass.datetimeFragmentDates;
        waitFor("the date dialog", () -> dates.getDialog() != null && dates.getDialog().isShowing());
        List<MyDate> initial = dates.getDates();
        Calendar friday = Calendar.getInstance();
        // MyDate months start at 1, Calendar's at 0, hence the minus one.
        friday.set(initial.get(0).getYear(), initial.get(0).getMonth() - 1, initial.get(0).getDay());
        // The preselected pickup date is a Friday after now, whatever day the test runs.
        assertEquals(Calendar.FRIDAY, friday.get(Calendar.DAY_OF_WEEK));
        assertTrue(friday.after(Calendar.getInstance()));

        AlertDialog dialog = (AlertDialog) dates.getDialog();
        TextView month = (TextView) dialog.findViewById(R.id.textMonth);
        String shown = month.getText().toString();
        dialog.findViewById(R.id.buttonNextMonth).performClick();
        dialog.findViewById(R.id.buttonNextMonth).performClick();
        // Two next-month clicks must change the month label.
        assertTrue(!shown.equals(month.getText().toString()));
        GridView grid = (GridView) dialog.findViewById(R.id.calendar);
        // Clicking one cell twice makes pickup and drop-off the same day, as checked two lines
        // down.
        grid.getAdapter().getView(17, null, grid).performClick();
        grid.getAdapter().getView(17, null, grid).performClick();
        String day = ((TextView) grid.getAdapter().getView(17, null, grid).findViewById(R.id.dayText)).getText().toString();
        assertEquals(day, String.valueOf(dates.getDates().get(0).getDay()));
        assertTrue(dates.getDates().get(0).equals(dates.getDates().get(1)));
        closeDateDialog();

        main.findViewById(R.id.datetimeButtonTimes).performClick();
        waitFor("the time dialog", () -> GlobalVariablesClass.datetimeFragmentTimes.getDialog() != null);
        TimePicker pickup = (TimePicker) GlobalVariablesClass.datetimeFragmentTimes.getDialog().findViewById(R.id.timePickerPickup);
        // Minutes only take 0 or 30: setting 1 gives 30 and setting 29 gives 0.
        pickup.setCurrentMinute(1);
        assertEquals(30, (int) pickup.getCurrentMinute());
        pickup.setCurrentMinute(29);
        assertEquals(0, (int) pickup.getCurrentMinute());
        ((AlertDialog) GlobalVariablesClass.datetimeFragmentTimes.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the time dialog to close", () -> !GlobalVariablesClass.datetimeFragmentTimes.isAdded());

        setTimes(10, 10);
        main.findViewById(R.id.datetimeButtonGetquotes).performClick();
        // Equal dates at 10 and 10 rent for zero hours, so the search is refused with a toast and
        // the screen stays.
        assertEquals(main.getString(R.string.error_RentForAtLeastOneHour), ShadowToast.getTextOfLatestToast());
        assertEquals(main.vfLAYOUT_DATETIME, screen());

        setTimes(10, 11);
        main.findViewById(R.id.datetimeButtonGetquotes).performClick();
        // At 10 to 11 the search starts; depending on how soon the answer arrives the screen is
        // either loading or quotes.
        waitFor("the search", () -> screen() == main.vfLAYOUT_LOADING || screen() == main.vfLAYOUT_CARQUOTES);
    }

    @Test
    public void quoteSearchShowsTheCarsWithPricesAndIsRecordedForTheDevice() throws Exception {
        // Its recorded searches are read back below.
        BookingService service = TestSupport.bookingService();
        // A value no other search uses, so this test's search can be picked out of everything the
        // service recorded.
        GlobalVariablesClass.deviceID = "device-quotes";
        ListView list = TestSupport.searchQuotes(main);
        assertEquals(5, list.getAdapter().getCount());
        // Friday 10:00 to Monday 10:00 is 3 days of 25 EUR, shown in the locale's currency (USD).
        assertEquals("Fiat 500", row(list, 0, R.id.carquotes_list_item_carName));
        // The total is shown with one decimal and the daily rate with two: 81.0 over 3 days is
        // 27.00 a day.
        assertEquals("81.0$", row(list, 0, R.id.carquotes_list_item_carPrice));
        assertEquals("27.00$" + main.getString(R.string.indicator_Day), row(list, 0, R.id.carquotes_list_item_carPriceByDay));
        assertEquals(main.getString(R.string.text_paymenttype_POA), row(list, 0, R.id.carquotes_list_item_paymenttype1Text));
        assertEquals(main.getString(R.string.text_paymenttype_FPM), row(list, 0, R.id.carquotes_list_item_paymenttype2Text));
        assertEquals(main.getString(R.string.text_paymenttype_PPM), row(list, 0, R.id.carquotes_list_item_paymenttype3Text));
        assertTrue(text(R.id.carquotesTextviewLayoutInfoPickupText).startsWith("Airport, Malaga, Spain, "));
        // Every row must have its door, passenger and partner logo images drawn.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int icon : new int[]{R.id.carquotes_list_item_doorImage, R.id.carquotes_list_item_paxImage, R.id.carquotes_list_item_partnerLogo}) {
                assertNotNull(((ImageView) row.findViewById(icon)).getDrawable());
            }
        }
        // A row bound to a quote without a partner logo shows the logo again when reused.
        ((QuoteDisplay) list.getAdapter().getItem(0)).carPartnerImage = null;
        // A null convertView binds a fresh row; with no partner image the logo is hidden.
        View reused = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, reused.findViewById(R.id.carquotes_list_item_partnerLogo).getVisibility());
        // Passing that hidden-logo view as convertView for row 1 must show the logo again, so
        // binding resets visibility both ways.
        reused = list.getAdapter().getView(1, reused, list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.carquotes_list_item_partnerLogo).getVisibility());

        // The search is recorded by the service after the list appears, so it is polled.
        waitFor("the recorded search", () -> service.searches.stream().anyMatch(s -> "device-quotes".equals(s.get("deviceid"))));
        Map<String, String> search = service.searches.stream().filter(s -> "device-quotes".equals(s.get("deviceid"))).findFirst().get();
        assertEquals("Malaga", search.get("pickup"));
        // Reset so later searches in other tests are not tagged with this id.
        GlobalVariablesClass.deviceID = "";

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.vfLAYOUT_DATETIME, screen());
        // Clearing recorded dialogs makes getLatestDialog report only this search's dialogs.
        ShadowDialog.reset();
        main.findViewById(R.id.datetimeButtonGetquotes).performClick();
        waitFor("the progress dialog", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the date screen", () -> screen() == main.vfLAYOUT_DATETIME);

        // No quotes for a drop-off in another country: back on the dates, saying so.
        main.dropofflocationsSelectedLocation = GlobalVariablesClass.pickuplocations_Response.getPickupLocations().get(3);
        ShadowDialog.reset();
        main.findViewById(R.id.datetimeButtonGetquotes).performClick();
        // Waits past the progress dialog for the answer's own dialog.
        waitFor("the answer", () -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals(main.getString(R.string.error_NoCarQuotesFound), errorDialogText());
        // After the error is read, no dialog from the search, progress included, is still showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(main.vfLAYOUT_DATETIME, screen());
    }

    @Test
    public void theScreenIsKeptOnOnlyWhileCarHireIsShown() {
        // A separate activity built here rather than through openCarHire; setup runs it through
        // create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Leaving the foreground releases the wake lock; restart and resume take it again, and
        // destroy releases it for good.
        controller.pause().stop();
        assertTrue(!lock.isHeld());
        controller.restart().resume();
        assertTrue(lock.isHeld());
        controller.pause().stop().destroy();
        assertTrue(!lock.isHeld());
    }

    @Test
    public void closingTheFilterDrawerFiltersTheQuotesAndANewCurrencyReloadsThem() {
        ListView list = TestSupport.searchQuotes(main);
        // Filtering replaces the adapter, so a different instance is the sign the filter has run.
        ListAdapter all = list.getAdapter();

        SlidingDrawer drawer = (SlidingDrawer) main.findViewById(R.id.filterDrawer);
        ExpandableListView categories = (ExpandableListView) main.findViewById(R.id.filterExpandableListviewCarCategories);
        // Filters are applied when the drawer closes, not as each box changes.
        drawer.open();
        // Ticks the first car category, then the airport desk box, narrowing five quotes to two.
        categories.getExpandableListAdapter().getChildView(0, 0, false, null, categories).findViewById(R.id.expandableCheckboxChild).performClick();
        ((CheckBox) main.findViewById(R.id.filterCheckboxAirportdesk)).setChecked(true);
        drawer.close();
        waitFor("the filtered list", () -> list.getAdapter() != all);
        assertEquals(main.getString(R.string.indicator_FiltersApplied), ShadowToast.getTextOfLatestToast());
        assertEquals("Seat Leon", row(list, 0, R.id.carquotes_list_item_carName));
        assertEquals("Toyota Auris Hybrid", row(list, 1, R.id.carquotes_list_item_carName));
        assertEquals(2, list.getAdapter().getCount());

        // Without pay on arrival the Seat Leon, which offers nothing else, is left out.
        ListAdapter filtered = list.getAdapter();
        ExpandableListView payments = (ExpandableListView) main.findViewById(R.id.filterExpandableListviewPaymentTypes);
        drawer.open();
        // Clicks the first payment type, pay on arrival, so a quote offering only that is dropped.
        payments.getExpandableListAdapter().getChildView(0, 0, false, null, payments).findViewById(R.id.expandableCheckboxChild).performClick();
        ((RadioButton) main.findViewById(R.id.filterRadioCurrencyGBP)).setChecked(true);
        drawer.close();
        waitFor("the prices in pounds", () -> list.getAdapter() != filtered);
        assertEquals("GBP", GlobalVariablesClass.currency);
        assertEquals(1, list.getAdapter().getCount());
        // 3 days of 50 EUR for the Toyota is 150 EUR, 127.5 GBP.
        assertEquals("Toyota Auris Hybrid", row(list, 0, R.id.carquotes_list_item_carName));
        // Like the dollar total, the pound total has one decimal with the sign after it.
        assertEquals("127.5£", row(list, 0, R.id.carquotes_list_item_carPrice));
    }
}
