/*
 * Hosts the IxveVex range calendar in a dialog whose only button is OK, and turns the calendar's
 * selection into MyDate values on request. A new calendar is built in each onCreateDialog, so
 * getDates reads whichever view was built last. Before the first dialog is created it returns an
 * empty list.
 */
package zalronex.android.pepecar.customControls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.ixvevex.IxveVex;

import java.util.LinkedList;
import java.util.List;

import zalronex.android.pepecar.classesDeclaration.CustomClasses.MyDate;

/**
 * Dialog with the range calendar for the pickup and drop-off dates. One instance is shared through
 * GlobalVariablesClass, so the last calendar shown keeps the choice that datetimeValidate reads.
 */
public class CustomDatePickerFragment extends SherlockDialogFragment {

	private IxveVex calendar;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		calendar = new IxveVex(getActivity());
		return new AlertDialog.Builder(getActivity())
				.setView(calendar)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	/**
	 * Read by MainActivity through reflection. Empty when nothing is chosen, otherwise
	 * [pickup, drop-off] with the calendar's 0-based months turned into MyDate's 1-based ones.
	 */
	public List<MyDate> getDates() {
		List<MyDate> dates = new LinkedList<MyDate>();
		if (calendar != null) {
			for (IxveVex.DatesResults d : calendar.getDates()) {
				// For example, day 5 of calendar month 0 becomes a MyDate with day 5 and month 1.
				dates.add(new MyDate(d.day, d.month + 1, d.year));
			}
		}
		return dates;
	}
}
