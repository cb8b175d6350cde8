/*
 * Robolectric tests of the calendar's adapter and its IxveVex view: how days compare, the initial
 * weekend range, selecting a range by taps, and disabling past days. Each test gets a new adapter
 * on an Activity that has been set up. The helpers render one cell with getView and read its
 * background back as the drawable resource it was made from.
 */
package com.ixvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CalendarAdapterTest {

    private Activity activity;
    private CalendarAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new CalendarAdapter(activity);
    }

    /**
     * Uses English month names, which match the literal "September" asserted below.
     */
    private static String monthName(Calendar date) {
        return new DateFormatSymbols(Locale.ENGLISH).getMonths()[date.get(Calendar.MONTH)];
    }

    private static View cell(ListAdapter cells, GridView grid, int position) {
        return cells.getView(position, null, grid);
    }

    private static int background(ListAdapter cells, GridView grid, int position) {
        // The shadow of the drawable gives the resource id it was created from, which is how
        // start, middle, end and single cells are told apart.
        return shadowOf(cell(cells, grid, position).getBackground()).getCreatedFromResId();
    }

    @Test
    public void compareOrdersByYearThenMonthThenDay() {
        // compare returns 1 when the first day is earlier, 0 when it is later and 2 when both are
        // the same day. The pairs cross a year end, a month end and one day, and the months are
        // 0-based.
        assertEquals(1, adapter.compare(adapter.new Clicked(31, 11, 2024), adapter.new Clicked(1, 0, 2025)));
        assertEquals(0, adapter.compare(adapter.new Clicked(1, 5, 2025), adapter.new Clicked(30, 4, 2025)));
        assertEquals(0, adapter.compare(adapter.new Clicked(10, 4, 2025), adapter.new Clicked(9, 4, 2025)));
        assertEquals(2, adapter.compare(adapter.new Clicked(9, 4, 2025), adapter.new Clicked(9, 4, 2025)));
    }

    @Test
    public void theInitialRangeRunsFromTheNextFridayToItsMondayAndShowsThatMonth() throws Exception {
        Calendar friday = Calendar.getInstance();
        // A do-while always moves at least one day forward, so when today is a Friday the expected
        // start is the Friday a week later.
        do {
            friday.add(Calendar.DAY_OF_MONTH, 1);
        } while (friday.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY);
        Calendar monday = (Calendar) friday.clone();
        monday.add(Calendar.DAY_OF_MONTH, 3);

        CalendarAdapter.Clicked[] range = adapter.getDates();
        assertTrue(range[0].equal(friday.get(Calendar.DAY_OF_MONTH), friday.get(Calendar.MONTH), friday.get(Calendar.YEAR)));
        assertTrue(range[1].equal(monday.get(Calendar.DAY_OF_MONTH), monday.get(Calendar.MONTH), monday.get(Calendar.YEAR)));
        // The month and year shown follow the Monday, which differs from the Friday when the
        // weekend crosses a month end.
        assertEquals(monthName(monday), adapter.getCurrentMonthAsString());
        assertEquals(String.valueOf(monday.get(Calendar.YEAR)), adapter.getYearAsString());

        // On Wednesday 27 August 2025 the Friday is the 29th of a 31-day month: the range ends on
        // Monday 1 September, which is the month shown.
        for (String name : new String[]{"currentDate", "workingCalendar"}) {
            // Both the adapter's idea of today and the calendar it shows are overwritten, so the
            // recomputation below does not depend on the real clock.
            Field field = CalendarAdapter.class.getDeclaredField(name);
            field.setAccessible(true);
            Calendar wednesday = Calendar.getInstance();
            wednesday.set(2025, Calendar.AUGUST, 27);
            field.set(adapter, wednesday);
        }
        Method calculateInitialRank = CalendarAdapter.class.getDeclaredMethod("calculateInitialRank");
        calculateInitialRank.setAccessible(true);
        // The constructor already ran this private method with the real date, so it is called
        // again through reflection before the range is read.
        calculateInitialRank.invoke(adapter);
        range = adapter.getDates();
        assertTrue(range[0].equal(29, Calendar.AUGUST, 2025));
        assertTrue(range[1].equal(1, Calendar.SEPTEMBER, 2025));
        assertEquals("September", adapter.getCurrentMonthAsString());
    }

    @Test
    public void twoTapsInEitherOrderMakeARangeDrawnFromStartToEnd() {
        IxveVex calendar = new IxveVex(activity);
        // Moving two months ahead puts every cell tapped below in the future, so none of them is
        // disabled as a past day.
        calendar.findViewById(R.id.buttonNextMonth).performClick();
        calendar.findViewById(R.id.buttonNextMonth).performClick();
        GridView grid = (GridView) calendar.findViewById(R.id.calendar);
        ListAdapter cells = grid.getAdapter();
        // The later cell is tapped first, yet the start is still cell 10 and the end cell 20, so
        // the range is ordered by date and not by the order of the taps.
        cell(cells, grid, 20).performClick();
        cell(cells, grid, 10).performClick();

        List<IxveVex.DatesResults> dates = calendar.getDates();
        assertEquals(((TextView) cell(cells, grid, 10).findViewById(R.id.dayText)).getText().toString(), String.valueOf(dates.get(0).day));
        assertEquals(((TextView) cell(cells, grid, 20).findViewById(R.id.dayText)).getText().toString(), String.valueOf(dates.get(1).day));
        assertEquals(R.drawable.cell_selected_start, background(cells, grid, 10));
        assertEquals(R.drawable.cell_selected_middle, background(cells, grid, 15));
        assertEquals(R.drawable.cell_selected_end, background(cells, grid, 20));
        assertEquals(R.drawable.cell_normal, background(cells, grid, 25));

        // A third tap starts a new selection: the tapped day alone is marked single and the
        // earlier range goes back to normal.
        cell(cells, grid, 30).performClick();
        assertEquals(R.drawable.cell_selected_single, background(cells, grid, 30));
        assertEquals(R.drawable.cell_normal, background(cells, grid, 15));
    }

    @Test
    public void daysBeforeTodayAreDisabled() {
        Calendar today = Calendar.getInstance();
        // Steps back to today's month, because the adapter may open on a later month when the
        // initial range ends there.
        while (!adapter.getCurrentMonthAsString().equals(monthName(today))) {
            adapter.previousMonth();
        }
        GridView grid = new GridView(activity);
        int first = 0;
        while (!((TextView) cell(adapter, grid, first).findViewById(R.id.dayText)).getText().toString().equals("1")) {
            first++;
        }
        // For example, with day 1 at position 3 and today the 15th, today's cell is 3 + 15 - 1 =
        // 17.
        int todayCell = first + today.get(Calendar.DAY_OF_MONTH) - 1;
        assertFalse(cell(adapter, grid, todayCell - 1).isEnabled());
        assertTrue(cell(adapter, grid, todayCell).isEnabled());
        assertTrue(cell(adapter, grid, todayCell + 1).isEnabled());
    }
}
