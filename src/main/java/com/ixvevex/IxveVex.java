/*
 * A calendar view that puts a CalendarAdapter into a grid inflated from general_layout, and holds
 * no selection state of its own. The adapter keeps the chosen dates in its two-element Clicked
 * array. Taps on the next and previous arrows move the adapter's month, then update the month and
 * year labels. getDates reads the adapter's pair and orders it with the adapter's compare,
 * earliest first.
 */
package com.ixvevex;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

public class IxveVex extends RelativeLayout {

    private GridView gv;
    private CalendarAdapter adapter;


    public IxveVex(Context c, AttributeSet attrs) {
        super(c, attrs);
        build(c);
    }

    public IxveVex(Context c) {
        super(c);
        build(c);
    }

    private void build(Context c) {

        LayoutInflater li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.general_layout, null);

        gv = (GridView) v.findViewById(R.id.calendar);
        // The adapter's constructor already picks an initial four-day range and may move to the
        // next month, so the labels must read the adapter rather than today's date.
        adapter = new CalendarAdapter(c);

        //para poder actualizar la fecha en el post del inflado
        final Handler handler = new Handler();
        // findViewById on this layout only finds textMonth once v has been added at addView below,
        // so the label update is posted to run after build returns.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                TextView tv = (TextView) findViewById(R.id.textMonth);
                tv.setText(adapter.getCurrentMonthAsString());
                tv = (TextView) findViewById(R.id.textYear);
                tv.setText(adapter.getYearAsString());
            }
        };
        handler.post(r);

        gv.setAdapter(adapter);

        addView(v);//añado vista a mi vista

        ImageView img;
        // The lookup succeeds here because addView has already attached the inflated tree.
        img = (ImageView) findViewById(R.id.buttonNextMonth);
        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextMonth rebuilds all 42 cells and notifies the grid, so the labels are re-read
                // afterwards to match the adapter's new month.
                adapter.nextMonth();

                TextView tv;
                tv = (TextView) findViewById(R.id.textMonth);
                tv.setText(adapter.getCurrentMonthAsString());
                tv = (TextView) findViewById(R.id.textYear);
                tv.setText(adapter.getYearAsString());
            }
        });

        img = (ImageView) findViewById(R.id.buttonPreviousMonth);
        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.previousMonth();

                TextView tv;
                tv = (TextView) findViewById(R.id.textMonth);
                tv.setText(adapter.getCurrentMonthAsString());
                tv = (TextView) findViewById(R.id.textYear);
                tv.setText(adapter.getYearAsString());
            }
        });

    }

    /**
     * Gets the dates selected by the user
     *
     * @return an empty list if nothing is selected, otherwise the start and end dates.
     */
    public List<DatesResults> getDates() {
        // The result is always either empty or exactly two entries, start then end; a single
        // selection is returned twice.
        List<DatesResults> listado = new LinkedList<>();
        CalendarAdapter.Clicked[] dates = adapter.getDates();
        // Both are converted even when unselected, but an unselected one is never added to the
        // list.
        DatesResults d1 = getDateFromClicked(dates[0]);
        DatesResults d2 = getDateFromClicked(dates[1]);
        int resultado;
        if (dates[0].isClicked() || dates[1].isClicked()) {
            if (dates[0].isClicked()) {

                if (!dates[1].isClicked()) {
                    listado.add(d1);
                    listado.add(d1);
                    return listado;
                }
                // compare returns 0 when the first date is later, 1 when the second is, and 2 on a
                // tie; for example 12 May then 9 May gives 0, so the list becomes 9 May, 12 May.
                resultado = adapter.compare(dates[0], dates[1]);
                if (resultado == 0) {
                    listado.add(d2);
                    listado.add(d1);
                    return listado;
                } else if (resultado == 1) {
                    listado.add(d1);
                    listado.add(d2);
                    return listado;
                } else if (resultado == 2) {
                    listado.add(d1);
                    listado.add(d1);
                    return listado;
                }
            }

            // Every path in the block above returns, so this block runs only when dates[0] is
            // unselected and ends in the else branch.
            if (dates[1].isClicked()) {
                if (dates[0].isClicked()) {
                    resultado = adapter.compare(dates[1], dates[0]);
                    if (resultado == 0) {
                        listado.add(d1);
                        listado.add(d2);
                    } else if (resultado == 1) {
                        listado.add(d2);
                        listado.add(d1);
                    } else if (resultado == 2) {
                        listado.add(d2);
                        listado.add(d2);
                    }
                } else {
                    listado.add(d2);
                    listado.add(d2);
                }
            }
        }
        return listado;
    }

    /**
     * Converts a Clicked object into a DateResults object
     */
    private DatesResults getDateFromClicked(CalendarAdapter.Clicked c1) {
        // Fields are copied as the adapter stores them, so month comes from Calendar.MONTH and is
        // zero-based, with January as 0.
        return new DatesResults(c1.day, c1.month, c1.year);
    }

    public static class DatesResults {
        public int day;
        public int month;
        public int year;

        public DatesResults(int day, int month, int year) {
            this.day = day;
            this.month = month;
            this.year = year;
        }

        public DatesResults() {
        }
    }
}
