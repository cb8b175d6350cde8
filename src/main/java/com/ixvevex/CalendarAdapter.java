package com.ixvevex;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Extended BaseAdapter class to fill the calendar.
 * <p>
 * Componed of MDate objects. MDate belongsCurrentMonth from
 * days of the current
 * month belongsCurrentMonth set to true.
 */
public class CalendarAdapter extends BaseAdapter {
    private Context context;
    /**
     * Day numbers for the 6 x 7 grid, filled row by row. refreshDays copies them into dataString
     * in the same order, so index i*7+j of dataString and dataDate is grid position i*7+j.
     */
    private int data[][];
    private List<String> dataString;
    private List<MDate> dataDate;
    /**
     * Captured once at construction. The today highlight and the cutoff that disables past days do
     * not move while the adapter lives.
     */
    private Calendar currentDate;
    /**
     * This is the month being shown. nextMonth, previousMonth and calculateInitialRank mutate this
     * same instance in place rather than copying it.
     */
    private Calendar workingCalendar;
    /**
     * The two selection ends, stored in click order rather than date order. Readers sort them with
     * compare, and either end may be unset.
     */
    private Clicked clickeds[];


    /**
     * Constructor
     *
     * @param c
     */
    public CalendarAdapter(Context c) {
        context = c;
        data = new int[6][7];
        dataString = new LinkedList<>();
        dataDate = new LinkedList<>();
        currentDate = Calendar.getInstance();
        workingCalendar = Calendar.getInstance();
        clickeds = new Clicked[2];
        clickeds[0] = new Clicked();
        clickeds[1] = new Clicked();

        // calculateInitialRank may advance workingCalendar to the next month, so the grid must be
        // built afterwards. It also needs clickeds to exist already.
        calculateInitialRank();
        refreshDays();
    }

    /**
     * @return the number of items in the Adapter
     */
    @Override
    public int getCount() {
        // Fixed at 6 rows by 7 columns. Leading days (1 to 7) plus at most 31 days of the month
        // leave at least 4 trailing cells, so every month fits.
        return 42;
    }

    /**
     * Empty
     *
     * @return the data of an item
     */
    @Override
    public Object getItem(int position) {
        // Cells are not exposed as items; selections are read through getDates.
        return null;
    }

    /**
     * Empty
     *
     * @return the id of an item
     */
    @Override
    public long getItemId(int pos) {
        return 0;
    }

    private class Holder {
        RelativeLayout layout;
        TextView text;
    }

    /**
     * Sets the layout and return it.
     *
     * @param position    position of the item to set.
     * @param convertView A recycled view that is no longer visible.
     *                    If null a new view is created.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Holder h;

        if (convertView == null) {
            h = new Holder();

            // The adapter's Context must be an Activity, or this cast fails.
            LayoutInflater li = ((Activity) context).getLayoutInflater();
            v = li.inflate(R.layout.calendar_item, parent, false);

            h.text = (TextView) v.findViewById(R.id.dayText);
            h.layout = (RelativeLayout) v.findViewById(R.id.calendar_item_layout);

            v.setTag(h);
        } else {
            h = (Holder) v.getTag();
        }

        // Every style is reset first, because a recycled view keeps the selection, colour and
        // disabled state of the date it showed before.
        h.text.setTextColor(context.getResources().getColor(R.color.textNormal));
        h.layout.setBackgroundResource(R.drawable.cell_normal);
        h.layout.setEnabled(true);
        h.text.setEnabled(true);

        MDate tDate = new MDate(dataDate.get(position).day, dataDate.get(position).month,
                dataDate.get(position).year, dataDate.get(position).belongsCurrentMonth);

        //Si la fecha esta entre las seleccionadas se pinta 'seleccionada'
        if (isBetween(clickeds[0], clickeds[1], tDate)) {

            if (clickeds[0].isClicked() && clickeds[1].isClicked()) {//si hay 2 seleccionadas
                // compare returns 0 when clickeds[0] is the later date, so the ends are swapped to
                // draw the start before the end.
                int res = compare(clickeds[0], clickeds[1]);
                Clicked start, end;
                if (res == 0) {
                    start = clickeds[1];
                    end = clickeds[0];
                } else {
                    start = clickeds[0];
                    end = clickeds[1];
                }
                // When both ends are on the same date this branch matches first, so a one-day
                // range draws as a start cell.
                if (isBetween(start, start, tDate))
                    h.layout.setBackgroundResource(R.drawable.cell_selected_start);
                else if (isBetween(end, end, tDate))
                    h.layout.setBackgroundResource(R.drawable.cell_selected_end);
                else
                    h.layout.setBackgroundResource(R.drawable.cell_selected_middle);

            } else if (clickeds[0].isClicked() || clickeds[1].isClicked()) {//solo una
                h.layout.setBackgroundResource(R.drawable.cell_selected_single);
            }
        }

        // Order matters here. Today's colour overrides the other-month colour, and the past-date
        // block below overrides both and any selection background.
        if (!dataDate.get(position).belongsCurrentMonth) {
            h.text.setTextColor(context.getResources().getColor(R.color.textNoMonth));
        }

        if (dataDate.get(position).year == currentDate.get(Calendar.YEAR) &&
                dataDate.get(position).month == currentDate.get(Calendar.MONTH) &&
                dataDate.get(position).day == currentDate.get(Calendar.DAY_OF_MONTH)) {

            h.text.setTextColor(context.getResources().getColor(R.color.textCurrentDay));
        }


        // Dates before currentDate are greyed and disabled. A disabled layout delivers no click,
        // so past days cannot be selected, but today itself stays enabled.
        if (dataDate.get(position).year < currentDate.get(Calendar.YEAR)) {
            h.layout.setEnabled(false);
            h.text.setEnabled(false);
            h.text.setTextColor(context.getResources().getColor(R.color.textBeforeCurrentDate));
            h.layout.setBackgroundResource(R.drawable.cell_no_date);
        } else if (dataDate.get(position).year == currentDate.get(Calendar.YEAR)) {
            if (dataDate.get(position).month < currentDate.get(Calendar.MONTH)) {
                h.layout.setEnabled(false);
                h.text.setEnabled(false);
                h.text.setTextColor(context.getResources().getColor(R.color.textBeforeCurrentDate));
                h.layout.setBackgroundResource(R.drawable.cell_no_date);
            } else if (dataDate.get(position).month == currentDate.get(Calendar.MONTH)) {
                if (dataDate.get(position).day < currentDate.get(Calendar.DAY_OF_MONTH)) {
                    h.layout.setEnabled(false);
                    h.text.setEnabled(false);
                    h.text.setTextColor(context.getResources().getColor(R.color.textBeforeCurrentDate));
                    h.layout.setBackgroundResource(R.drawable.cell_no_date);
                }
            }
        }

        h.text.setText(dataString.get(position));

        //listener para determinar eventos al pinchar
        h.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((clickeds[0].isClicked() && clickeds[1].isClicked()) ||
                        (!clickeds[0].isClicked() && !clickeds[1].isClicked())) {

                    //en caso de que ya haya 2 cogidos o ninguno
                    clickeds[0].erase();
                    clickeds[1].erase();
                    clickeds[0].set(dataDate.get(position).day, dataDate.get(position).month,
                            dataDate.get(position).year);
                    notifyDataSetChanged();

                } else { //en caso de que sea el segundo

                    clickeds[1].set(dataDate.get(position).day, dataDate.get(position).month,
                            dataDate.get(position).year);
                    // Clicking the same date twice drops the second end, which leaves a single-day
                    // selection.
                    if (compare(clickeds[0], clickeds[1]) == 2)
                        clickeds[1].erase();
                    notifyDataSetChanged();
                }

            }
        });

        return v;
    }


    /**
     * Refresh data of the adapter with the correct values.
     * Uses the month shown by workingCalendar.
     */
    private void refreshDays() {
        //limpiamos, por si estamos actualizando
        dataDate.clear();
        dataString.clear();
        //variables
        int numberDay = workingCalendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = workingCalendar.get(Calendar.DAY_OF_WEEK);
        Calendar auxiliar = Calendar.getInstance();
        // Day 1 is set first so that moving this calendar, created at today's date, to another
        // month cannot overflow a 29th to 31st into the month after.
        auxiliar.set(Calendar.DAY_OF_MONTH, 1);
        auxiliar.set(Calendar.YEAR, workingCalendar.get(Calendar.YEAR));
        auxiliar.set(Calendar.MONTH, workingCalendar.get(Calendar.MONTH));
        // The helper maps January to 11, so the year is stepped back only in that case.
        int previousMonth = previousMonth(workingCalendar);
        int previousYear = workingCalendar.get(Calendar.YEAR);

        if (previousMonth == 11) //si el mes anterior es diciembre entonces el año es anterior
            previousYear--;

        auxiliar.set(Calendar.YEAR, previousYear);
        auxiliar.set(Calendar.MONTH, previousMonth);
        int nDaysPreviousMonth = auxiliar.getActualMaximum(Calendar.DAY_OF_MONTH);
        //si bisiesto calcular el ultimo dia y coger el 28 o el 29
        if (auxiliar.get(Calendar.MONTH) == 1) {
            // Gregorian leap rule: divisible by 4, except century years not divisible by 400. A
            // year divisible by 100 but not by 400 gets 28.
            if (auxiliar.get(Calendar.YEAR) % 4 == 0 && (auxiliar.get(Calendar.YEAR) % 100 != 0 || auxiliar.get(Calendar.YEAR) % 400 == 0))
                nDaysPreviousMonth = 29;
            else
                nDaysPreviousMonth = 28;
        }

        int nDaysCurrentMonth = workingCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        //algoritmo
        int resto = numberDay % 7;
        // This is the number of leading previous-month cells, equal to the Sunday-based column of
        // day 1. For example, the 10th on a Saturday (7) gives resto 3 and 7 - 3 = 4, so day 1 is
        // a Thursday in column 4.
        int diaPrimeroPosicion = (dayOfWeek - 1) - (resto - 1);
        if (diaPrimeroPosicion < 0)
            diaPrimeroPosicion += 7;

        int firstDay = nDaysPreviousMonth - (diaPrimeroPosicion - 1);
        // A value of 0 or 7 means day 1 is a Sunday. Both give 7 leading days, so the month starts
        // on the second row. For example, the 10th on a Tuesday (3) gives 3 - 3 = 0.
        if (diaPrimeroPosicion == 0)
            firstDay = nDaysPreviousMonth - 6;

        // One counter runs through three phases: the previous-month tail, this month, then the
        // next month. Each overflow resets it to 1 and moves on to the next phase.
        Boolean previuosMonthB = false; // true cuando los dias del mes anterior ya se han leido
        Boolean currentMonthB = false; // true cuando los dias del mes actual ya se han leido
        //fin algoritmo

        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                if ((firstDay > nDaysPreviousMonth) && !previuosMonthB) {
                    firstDay = 1;
                    previuosMonthB = true;
                } else if ((firstDay > nDaysCurrentMonth) && !currentMonthB && previuosMonthB) {
                    firstDay = 1;
                    currentMonthB = true;
                }

                data[i][j] = firstDay;

                if (!previuosMonthB) //si mes anterior
                    dataDate.add(new MDate(firstDay, auxiliar.get(Calendar.MONTH),
                            auxiliar.get(Calendar.YEAR), false));
                else if (currentMonthB && previuosMonthB) {// si mes siguiente (siguiente de workingCalendar)
                    // Trailing cells belong to the following month, and December wraps to January
                    // of the next year.
                    int nextMonth = workingCalendar.get(Calendar.MONTH) + 1;
                    int Year = workingCalendar.get(Calendar.YEAR);
                    if (nextMonth > 11) {
                        nextMonth = 0;
                        Year++;
                    }
                    dataDate.add(new MDate(firstDay, nextMonth,
                            Year, false));
                } else //si mes actual
                    dataDate.add(new MDate(firstDay, workingCalendar.get(Calendar.MONTH),
                            workingCalendar.get(Calendar.YEAR), true));

                firstDay++;
            }
        }

        //convert dataInt to dataString
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                String s = String.valueOf(data[i][j]);
                dataString.add(s);
            }
        }
    }

    /**
     * Updates data of the adapter to the next month.
     * Based on workingCalendar attribute.
     * Updates attributes for the current workingCalendar.
     * Calls on refreshDays()
     * Calls notifyDataSetChanged to notify that the adapter was modified.
     */
    public void nextMonth() {
        // now aliases workingCalendar, so these sets change it in place.
        Calendar now;
        now = workingCalendar;
        int nextM = workingCalendar.get(Calendar.MONTH) + 1;
        if (nextM > 11) {
            nextM = 0;
            now.set(Calendar.YEAR, workingCalendar.get(Calendar.YEAR) + 1);
        }
        now.set(Calendar.MONTH, nextM);
        // Day 10 is pinned before the fields are recomputed, so the date is valid in every month
        // and a 31st cannot roll into the month after. It also gives refreshDays a known day from
        // which to derive the layout.
        now.set(Calendar.DAY_OF_MONTH, 10);//actualizamos la fecha de ejemplo para que actualize los datos de initico
        workingCalendar = now;
        refreshDays();
        notifyDataSetChanged();
    }


    /**
     * Updates data of the adapter to the previousMonth month.
     * When finished the adapter belongsCurrentMonth to the previousMonth workingCalendar.
     * Based on workingCalendar attribute.
     * Updates attributes
     * Calls on refreshDays()
     * Calls notifyDataSetChanged to notify that the adapter was modified.
     */
    public void previousMonth() {
        Calendar now;
        now = workingCalendar;
        int previousM = workingCalendar.get(Calendar.MONTH) - 1;
        if (previousM < 0) {
            previousM = 11;
            now.set(Calendar.YEAR, workingCalendar.get(Calendar.YEAR) - 1);
        }
        now.set(Calendar.MONTH, previousM);
        // Same day-10 pinning as in nextMonth.
        now.set(Calendar.DAY_OF_MONTH, 10);//actualizamos la fecha de ejemplo para que actualize los datos de initico
        workingCalendar = now;
        refreshDays();
        notifyDataSetChanged();
    }

    /**
     * Gets string of the month of workingCalendar.
     *
     * @return String used for the title in the calendar in case of a month or
     * null if is another value of the month variable.
     */
    public String getCurrentMonthAsString() {
        String month;
        switch (workingCalendar.get(Calendar.MONTH)) {
            case Calendar.JANUARY:
                month = context.getString(R.string.January);
                break;
            case Calendar.FEBRUARY:
                month = context.getString(R.string.February);
                break;
            case Calendar.MARCH:
                month = context.getString(R.string.March);
                break;
            case Calendar.APRIL:
                month = context.getString(R.string.April);
                break;
            case Calendar.MAY:
                month = context.getString(R.string.May);
                break;
            case Calendar.JUNE:
                month = context.getString(R.string.June);
                break;
            case Calendar.JULY:
                month = context.getString(R.string.July);
                break;
            case Calendar.AUGUST:
                month = context.getString(R.string.August);
                break;
            case Calendar.SEPTEMBER:
                month = context.getString(R.string.September);
                break;
            case Calendar.OCTOBER:
                month = context.getString(R.string.October);
                break;
            case Calendar.NOVEMBER:
                month = context.getString(R.string.November);
                break;
            case Calendar.DECEMBER:
                month = context.getString(R.string.December);
                break;
            default:
                month = null;
                break;
        }
        return month;
    }

    /**
     * Gets string of the year of workingCalendar.
     *
     * @return String of the year.
     */
    public String getYearAsString() {
        return String.valueOf(workingCalendar.get(Calendar.YEAR));
    }

    /**
     * Gets clickeds variable, the one with the currents clicked dates.
     *
     * @return Clicked[2]
     */
    public Clicked[] getDates() {
        // This returns the live array, so changing its entries changes the adapter's selection.
        return clickeds;
    }


    /**
     * Months are Calendar's 0-based values. February (1) has no case and keeps the initial 0,
     * which is January.
     */
    private int previousMonth(Calendar c) {
        int i = 0;
        switch (c.get(Calendar.MONTH)) {
            case 0:
                i = 11;
                break;
            case 2:
                i = 1;
                break;
            case 3:
                i = 2;
                break;
            case 4:
                i = 3;
                break;
            case 5:
                i = 4;
                break;
            case 6:
                i = 5;
                break;
            case 7:
                i = 6;
                break;
            case 8:
                i = 7;
                break;
            case 9:
                i = 8;
                break;
            case 10:
                i = 9;
                break;
            case 11:
                i = 10;
                break;
        }
        return i;
    }

    /**
     * Inclusive range test. With both ends set their order does not matter; with one end set only
     * that date matches; with none set nothing matches.
     */
    private Boolean isBetween(Clicked c1, Clicked c2, MDate date) {
        Boolean b;
        Clicked mayor;
        Clicked menor;
        Clicked cdate = new Clicked(date.day, date.month, date.year);

        if (c1.isClicked() && c2.isClicked()) {
            int res = compare(c1, c2);

            if (res == 0) {
                mayor = c1;
                menor = c2;
            } else if (res == 1) {
                mayor = c2;
                menor = c1;
            } else {
                // Both ends are on the same date, so only that date is inside.
                res = compare(c1, cdate);
                if (res == 2)
                    return true;
                else
                    return false;
            }

            // A date is outside when it is before the earlier end or after the later end; both
            // ends count as inside.
            if (compare(cdate, menor) == 1)
                b = false;
            else if (compare(mayor, cdate) == 1)
                b = false;
            else
                b = true;

        } else if (!c1.isClicked() && !c2.isClicked()) {//si no hay ninguno estara entre
            b = false;
        } else if (c1.isClicked()) {//si solo hay uno es ese
            if (compare(c1, cdate) == 2)
                b = true;
            else
                b = false;
        } else if (c2.isClicked()) {
            if (compare(c2, cdate) == 2)
                b = true;
            else
                b = false;
        } else {
            b = null;
        }
        return b;

    }


    /**
     * Compares 2 Clicked dates.
     *
     * @param c1
     * @param c2
     * @return 0 if c1 bigger, 1 if c2 bigger and 2 if tie.
     */
    public int compare(Clicked c1, Clicked c2) {
        // Only day, month and year are compared and the clicked flag is ignored, so an erased end
        // (all -1) compares as earlier than any real date.
        int resultado;
        if (c1.year > c2.year)
            resultado = 0;
        else if (c1.year < c2.year)
            resultado = 1;
        else {
            if (c1.month > c2.month)
                resultado = 0;
            else if (c1.month < c2.month)
                resultado = 1;
            else {
                if (c1.day > c2.day)
                    resultado = 0;
                else if (c1.day < c2.day)
                    resultado = 1;
                else
                    resultado = 2;
            }
        }
        return resultado;
    }

    /**
     * Calculates first and last day to select.
     * Get current date
     * Calculates a range of 4 days after the current day and sets clickeds to it.
     * Calls notifyDataSetChange()
     */
    private void calculateInitialRank() {
        //fecha actual
        int nDaysMonth = currentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (currentDate.get(Calendar.MONTH) == 1) {
            if (currentDate.get(Calendar.YEAR) % 4 == 0 && (currentDate.get(Calendar.YEAR) % 100 != 0 || currentDate.get(Calendar.YEAR) % 400 == 0))
                nDaysMonth = 29;
            else
                nDaysMonth = 28;
        }
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7.
        int dayOfWeek = currentDate.get(Calendar.DAY_OF_WEEK);
        int dayOfMonth = currentDate.get(Calendar.DAY_OF_MONTH);
        int aSumar;
        // aSumar reaches the next Friday strictly after today: Sunday to Thursday add 6 -
        // dayOfWeek, Friday adds a week, and Saturday adds 6. The range runs from that Friday to
        // Monday (first + 3).
        if (dayOfWeek < 6)//jueves-->sumas viernes sabdo domingo
            aSumar = 6 - dayOfWeek;
        else if (dayOfWeek == 6)//viernes-->sumas sabado domingo lunes martres
            aSumar = 7;
        else //sabado sumas lunes martes miercoles
            aSumar = 6;

        int first = dayOfMonth + aSumar;
        int last = first + 3;

        //actualizar valores
        if (first > nDaysMonth) {//si la primera fecha es mayor que los dias del mes, se va al siguiente
            // Here the Friday falls in the next month. For example, Thursday the 30th of a 30-day
            // month gives first 31, which becomes days 1 to 4 of the next month, and that month
            // becomes the shown month.
            first = first - nDaysMonth;
            last = first + 3;
            //nos vamos al mes siguiente
            Calendar now;
            now = workingCalendar;
            int nextM = workingCalendar.get(Calendar.MONTH) + 1;
            if (nextM > 11) {
                nextM = 0;
                now.set(Calendar.YEAR, workingCalendar.get(Calendar.YEAR) + 1);
            }
            now.set(Calendar.MONTH, nextM);
            now.set(Calendar.DAY_OF_MONTH, 10);//actualizamos la fecha de ejemplo para que actualize los datos de initico
            workingCalendar = now;
            refreshDays();
        } else if (last > nDaysMonth) {//si esta en los ultimos valores del mes
            // Here the Friday is in the month's last three days, so the range ends on the Monday
            // of the next month. The start is stored before workingCalendar advances, so it keeps
            // the old month.
            last = last - nDaysMonth;
            clickeds[0].set(first, workingCalendar.get(Calendar.MONTH), workingCalendar.get(Calendar.YEAR));
            //siguiente mes
            Calendar now;
            now = workingCalendar;
            int nextM = workingCalendar.get(Calendar.MONTH) + 1;
            if (nextM > 11) {
                nextM = 0;
                now.set(Calendar.YEAR, workingCalendar.get(Calendar.YEAR) + 1);
            }
            now.set(Calendar.MONTH, nextM);
            now.set(Calendar.DAY_OF_MONTH, 10);//actualizamos la fecha de ejemplo para que actualize los datos de initico
            workingCalendar = now;
            refreshDays();
            clickeds[1].set(last, workingCalendar.get(Calendar.MONTH), workingCalendar.get(Calendar.YEAR));
            notifyDataSetChanged();
            return;
        }

        clickeds[0].set(first, workingCalendar.get(Calendar.MONTH), workingCalendar.get(Calendar.YEAR));
        clickeds[1].set(last, workingCalendar.get(Calendar.MONTH), workingCalendar.get(Calendar.YEAR));
        notifyDataSetChanged();
    }

    /**
     * One selection end, with a 0-based month as in Calendar.MONTH. The no-arg form starts unset
     * with every field at 0, and erase unsets it and puts -1 in every field.
     */
    protected class Clicked {
        public int day;
        public int month;
        public int year;
        private Boolean clicked;

        public Clicked(int day, int month, int year) {
            this.day = day;
            this.month = month;
            this.year = year;
            clicked = true;
        }

        public void set(int day, int month, int year) {
            this.day = day;
            this.month = month;
            this.year = year;
            clicked = true;
        }

        public Clicked() {
            clicked = false;
        }

        public void erase() {
            day = -1;
            month = -1;
            year = -1;
            clicked = false;
        }

        public Boolean isClicked() {
            return clicked;
        }

        public Boolean equal(int day, int month, int year) {
            if (this.day == day && this.month == month && this.year == year)
                return true;
            return false;
        }
    }

    /**
     * The date of one grid cell. belongsCurrentMonth is false for the leading and trailing cells
     * taken from the adjacent months.
     */
    private class MDate {
        public int day;
        public int month;
        public int year;
        public Boolean belongsCurrentMonth;

        public MDate(int day, int month, int year, Boolean belongsCurrentMonth) {
            this.day = day;
            this.month = month;
            this.year = year;
            this.belongsCurrentMonth = belongsCurrentMonth;
        }

        public MDate() {
        }
    }
}
