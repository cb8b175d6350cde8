/*
 * Shows a spinner-only date dialog and, when a date is set, stores it as a MyDate on the target
 * activity and writes its text onto that activity's label. The who string picks the target: "main"
 * and "account" each cast the context to their own activity, and any other value makes onDateSet
 * do nothing. The cast fails if the context is not the activity that matches who.
 */
package zalronex.android.pepecar.customControls;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import com.actionbarsherlock.app.SherlockDialogFragment;

import zalronex.android.pepecar.activities.MainActivity;
import zalronex.android.pepecar.activities.ReservationManagementActivity;
import zalronex.android.pepecar.classesDeclaration.CustomClasses.MyDate;

/**
 * Birthday picker without the calendar view. "main" writes the date into MainActivity's
 * reservation form, "account" into ReservationManagementActivity's search.
 */
public class CustomDatePickerFragmentNoCalendar extends SherlockDialogFragment implements DatePickerDialog.OnDateSetListener {

	private Context context;
	private String who;

	public CustomDatePickerFragmentNoCalendar(Context context, String who) {
		this.context = context;
		this.who = who;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Opens on the first day of 1980, since month 0 is the first month in DatePickerDialog's
		// 0-based months.
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, 1980, 0, 1);
		dialog.getDatePicker().setCalendarViewShown(false);
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Converts to MyDate's 1-based months. For example, choosing June gives monthOfYear 5 and
		// a MyDate month of 6.
		MyDate date = new MyDate(dayOfMonth, monthOfYear + 1, year);
		if (who.equals("main")) {
			MainActivity activity = (MainActivity) context;
			activity.reservationBirthdayDate = date;
			activity.reservationEdittextBirthday.setText(date.getDate());
		} else if (who.equals("account")) {
			ReservationManagementActivity activity = (ReservationManagementActivity) context;
			activity.initialMyDateBirthday = date;
			activity.initialButtonBirthday.setText(date.getDate());
		}
	}
}
