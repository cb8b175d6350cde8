/*
 * Keeps a pickup and a drop-off time across openings of the dialog. Each onCreateDialog builds two
 * 24-hour pickers seeded from the stored times. Only the OK button copies the pickers' values
 * back, so closing the dialog any other way leaves the stored times, and what getTimes returns,
 * unchanged.
 */
package zalronex.android.pepecar.customControls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.Arrays;
import java.util.List;

import zalronex.android.pepecar.R;
import zalronex.android.pepecar.classesDeclaration.CustomClasses.MyTime;
import zalronex.android.pepecar.customListeners.Custom_30minIntervalListener;

/**
 * Dialog with one time picker for the pickup and one for the drop-off, in 30-minute steps. The
 * times are kept when the dialog is accepted; until then both are 10:00.
 */
public class CustomTimePickerFragment extends SherlockDialogFragment {

	private MyTime pickupTime = new MyTime(10, 0);
	private MyTime dropoffTime = new MyTime(10, 0);

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.custom_time_picker, null);
		final TimePicker pickup = preparePicker(view, R.id.timePickerPickup, pickupTime);
		final TimePicker dropoff = preparePicker(view, R.id.timePickerDropoff, dropoffTime);
		return new AlertDialog.Builder(getActivity())
				.setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// New MyTime objects replace the stored ones instead of changing them, so
						// a list that getTimes returned earlier still holds the earlier times.
						pickupTime = new MyTime(pickup.getCurrentHour(), pickup.getCurrentMinute());
						dropoffTime = new MyTime(dropoff.getCurrentHour(), dropoff.getCurrentMinute());
					}
				})
				.create();
	}

	/**
	 * Finds the picker by id in the inflated layout, so both ids must exist in custom_time_picker.
	 * The interval listener is attached after the seed values are set, so setting them does not go
	 * through it.
	 */
	private TimePicker preparePicker(View view, int id, MyTime time) {
		TimePicker picker = (TimePicker) view.findViewById(id);
		picker.setIs24HourView(true);
		picker.setCurrentHour(time.getHour());
		picker.setCurrentMinute(time.getMinute());
		picker.setOnTimeChangedListener(new Custom_30minIntervalListener());
		return picker;
	}

	/**
	 * Read by MainActivity through reflection: always [pickup, drop-off].
	 */
	public List<MyTime> getTimes() {
		return Arrays.asList(pickupTime, dropoffTime);
	}
}
